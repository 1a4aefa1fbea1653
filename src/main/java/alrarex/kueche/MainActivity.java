/*
 * Lets a user enter a kitchen number, downloads the matching zip over HTTPS into the 3Dmodels
 * folder on external storage, unpacks it and shows the kitchen in a GLSurfaceView drawn by
 * CustomRenderer, with a touch menu to pick wall, floor, front and carcass textures and the light
 * strength. onCreate builds the hidden menu, registers the gyroscope and the accelerometer, and
 * shows the number dialog. The dialog's OK button starts DownloadFileFromURL, whose onPostExecute
 * unpacks the zip, opens the reading dialog and installs the renderer. A timer polls
 * daten1.fertig_geladen every 100 ms; once the flag is true, it closes that dialog and lays the
 * menu over the GL view. The touch listeners, the sensor listener, the timer and the renderer all
 * share the daten1 object, and renderer1 exists only after a zip was unpacked.
 */
package alrarex.kueche;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

public class MainActivity extends Activity {

    static final String TAG = "PAAR";
    /**
     * Dialog id of the download progress bar in onCreateDialog; the reading dialog uses the
     * literal id 2.
     */
    public static final int progress_bar_type = 0;
    Context c1;
    GLSurfaceView mView;
    CustomRenderer renderer1;
    TextView textView;
    Timer timer1;
    ImageButton button_einstellungen, button_light, button_ansicht;
    Button button_draw1, button_draw2, button_draw3, button_draw4, button_draw5, button3d;
    LinearLayout auswahl_zeile, menu_leiste;
    CameraView cameraView;
    /**
     * zeige_perspektive is set true at the top of onCreate and selects the branch that builds the
     * GL view and the menu in code.
     */
    boolean kamera_verwenden = true, zeige_perspektive;

        /**
         * Holds the progress dialog that onCreateDialog created last. onProgressUpdate sets its
         * percentage and CustomRenderer receives it, so the order of showDialog calls decides
         * which dialog these reach.
         */
        private ProgressDialog pDialog;
    /**
     * Shared state: the menu and mode flags, the light arrays, the error text and the loaded flag
     * in this object are read and written by the listeners, the timer and the renderer it is
     * passed to.
     */
    public daten daten1 = new daten();
    float headingAngle;
    float pitchAngle;
    float rollAngle;
    /**
     * Both the accelerometer branch and the gyroscope branch write these, so they hold whichever
     * reading arrived last.
     */
    float xAxis, yAxis, zAxis;
    /**
     * Kitchen number typed by the user. It names the file <number>.zip and is stored in
     * letzte_datei.dat so that the next start can prefill it.
     */
    String gewaehlteDatei;
    int orientationSensor;
    int accelerometerSensor;
    int gravitySensor;
    SensorManager sensorManager;
    MainActivity mainActivity;
    int index_temp = 0;
    final SensorEventListener sensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Branches on the sensor type of each event; onCreate registers only the gyroscope and
            // the accelerometer with this listener.
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION) {
// angle between the magnetic north direction
// 0-North, 90-East, 180-South, 270-West
                headingAngle = sensorEvent.values[0];
// Rotation around x-axis
// -180-180
                pitchAngle = sensorEvent.values[1];
// Rotation around y-axis
// -90-90
                rollAngle = sensorEvent.values[2];
            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Each accelerometer value is multiplied by 180/π and rounded; for example, 9.81
                // gives 562.07, stored as 562. daten1.drehung receives the values in the order y,
                // x, z.
                xAxis = Math.round(sensorEvent.values[0] / Math.PI * 180);
                yAxis = Math.round(sensorEvent.values[1] / Math.PI * 180);
                zAxis = Math.round(sensorEvent.values[2] / Math.PI * 180);
                daten1.drehung(yAxis, xAxis, zAxis);

            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                Math.round(sensorEvent.values[0]);
                Math.round(sensorEvent.values[1]);
                Math.round(sensorEvent.values[2]);

            } else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                // Gyroscope rates are scaled by 100 and rounded; for example, 0.123 gives 12. As
                // with the accelerometer, drehung2 gets y before x.
                xAxis = Math.round(sensorEvent.values[0] * 100F);
                yAxis = Math.round(sensorEvent.values[1] * 100F);
                zAxis = Math.round(sensorEvent.values[2] * 100F);
                daten1.drehung2(yAxis, xAxis, zAxis);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept so that DownloadFileFromURL can hand the activity itself to CustomRenderer.
        mainActivity = this;
        zeige_perspektive = true;
        // Because zeige_perspektive was just set true, this branch is empty. super.onCreate runs
        // in the second branch below, after the permission check, and the XML layout is not
        // loaded.
        if (zeige_perspektive) {

        } else {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
        }
        // The missing permissions are asked for in one request with request code 1, because a
        // request made while another is open is dropped; the result is never checked here.
        ArrayList<String> rechte = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            rechte.add(Manifest.permission.INTERNET);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            rechte.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            rechte.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!rechte.isEmpty())
            ActivityCompat.requestPermissions(this, rechte.toArray(new String[0]), 1);

        if (zeige_perspektive) {
            super.onCreate(savedInstanceState);

            mView = new GLSurfaceView(this);
            // In 3D mode (modus_3d 1), the first touch leaves that mode, closes the menu, brings
            // back the settings button and consumes the event. Otherwise the event goes to
            // daten1.onTouchEvent, whose result tells the view whether it was handled.
            mView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (daten1.modus_3d == 1) {
                        daten1.modus_3d = 0;
                        daten1.menu = 0;
                        button_einstellungen.setVisibility(View.VISIBLE);
                        return true;
                    }
                    return daten1.onTouchEvent(motionEvent);
                }
            });
            button_einstellungen = new ImageButton(this);
            button_einstellungen.setBackgroundColor(Color.TRANSPARENT);
            button_einstellungen.setImageResource(R.drawable.einstellungen);
            button_einstellungen.setVisibility(View.INVISIBLE);
            // Toggles the menu on ACTION_DOWN only. When menu is 0, it shows the 3D, walls and
            // light buttons, plus floor, front and carcass only when the matching daten1 flag is
            // set. Any other menu value (1 after a picker button, 2 after light) counts as open,
            // so a press hides every button and empties the picker row.
            button_einstellungen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (daten1.menu == 0) {
                            button3d.setVisibility(View.VISIBLE);
                            daten1.waende = true;
                            button_draw1.setVisibility(View.VISIBLE);
                            if (daten1.boden)
                                button_draw2.setVisibility(View.VISIBLE);
                            if (daten1.front)
                                button_draw3.setVisibility(View.VISIBLE);
                            if (daten1.korpus)
                                button_draw4.setVisibility(View.VISIBLE);
                            button_light.setVisibility(View.VISIBLE);
                            daten1.menu = 1;
                        } else {
                            button3d.setVisibility(View.INVISIBLE);
                            button_draw1.setVisibility(View.INVISIBLE);
                            button_draw2.setVisibility(View.INVISIBLE);
                            button_draw3.setVisibility(View.INVISIBLE);
                            button_draw4.setVisibility(View.INVISIBLE);
                            button_draw5.setVisibility(View.INVISIBLE);
                            button_light.setVisibility(View.INVISIBLE);
                            button_ansicht.setVisibility(View.INVISIBLE);
                            auswahl_zeile.removeAllViews();
                            daten1.menu = 0;
                        }
                    }
                    return true;
                }
            });
            button3d = new Button(this);
            button3d.setText("3D");
            // Reacts to every event of a touch, not only ACTION_DOWN. Hiding the views and setting
            // modus_3d to 1 give the same result each time, so the repeats change nothing; the
            // next touch on mView ends the mode.
            button3d.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    button_einstellungen.setVisibility(View.INVISIBLE);
                    button3d.setVisibility(View.INVISIBLE);
                    button_draw1.setVisibility(View.INVISIBLE);
                    button_draw2.setVisibility(View.INVISIBLE);
                    button_draw3.setVisibility(View.INVISIBLE);
                    button_draw4.setVisibility(View.INVISIBLE);
                    button_draw5.setVisibility(View.INVISIBLE);
                    button_light.setVisibility(View.INVISIBLE);

                    daten1.modus_3d = 1;
                    return true;
                }
            });
            button_draw1 = new Button(this);
            button_draw1.setText("Wände");
            // Like the floor, front and carcass buttons, this runs on each touch event and
            // rebuilds the picker row each time. Setting menu to 1 makes the settings button treat
            // the menu as open.
            button_draw1.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    daten1.menu = 1;
                    zeige_wandfarben();
                    return true;
                }
            });
            button_draw2 = new Button(this);
            button_draw2.setText("Boden");
            button_draw2.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    daten1.menu = 1;
                    zeige_bodenfliesen();
                    return true;
                }
            });
            button_draw3 = new Button(this);
            button_draw3.setText("Front");
            button_draw3.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    daten1.menu = 1;
                    zeige_fronten();
                    return true;
                }
            });
            button_draw4 = new Button(this);
            button_draw4.setText("Korpus");
            button_draw4.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    daten1.menu = 1;
                    zeige_korpus();
                    return true;
                }
            });
            button_draw5 = new Button(this);
            button_draw5.setText("AR");
            button_draw5.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    daten1.menu = 1;
                    // Cycles augmented_reality 0 → 1 → 2 → 0 on each press. The camera view is
                    // visible in states 1 and 2 and is hidden again on the step back to 0.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (daten1.augmented_reality == 0) {
                            cameraView.setVisibility(View.VISIBLE);
                            daten1.augmented_reality = 1;

                        } else if (daten1.augmented_reality == 1) {
                            daten1.augmented_reality = 2;

                        } else {
                            cameraView.setVisibility(View.INVISIBLE);

                            daten1.augmented_reality = 0;
                        }
                    }
                    return true;
                }
            });
            button_light = new ImageButton(this);
            button_light.setBackgroundColor(Color.TRANSPARENT);
            button_light.setImageResource(R.drawable.licht);
            button_light.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Menu value 2 marks the light slider as open; the settings button closes it
                    // like any non-zero value.
                    daten1.menu = 2;
                    zeige_licht();
                    return true;
                }
            });
            button_ansicht = new ImageButton(this);
            button_ansicht.setBackgroundColor(Color.TRANSPARENT);
            button_ansicht.setImageResource(R.drawable.licht);
            button_ansicht.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Steps ansicht through 1 to 4 on each press. From 4 the value becomes 5 and
                    // is reset to 1, and a start value of 0 gives 1 on the first press.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        daten1.ansicht++;
                        if (daten1.ansicht == 5)
                            daten1.ansicht = 1;
                    }
                    return true;
                }
            });
            // Picker row under the buttons. The zeige_* methods fill it, and a pick or closing the
            // menu empties it.
            auswahl_zeile = new LinearLayout(this);

            LinearLayout knopf_zeile = new LinearLayout(this);
            menu_leiste = new LinearLayout(this);
            // Vertical, so the button row sits above the picker row auswahl_zeile.
            menu_leiste.setOrientation(LinearLayout.VERTICAL);
            // Every menu button starts hidden and only the settings button can reveal them. The
            // settings button itself appears only once the kitchen has loaded.
            button3d.setVisibility(View.INVISIBLE);
            button_draw1.setVisibility(View.INVISIBLE);
            button_draw2.setVisibility(View.INVISIBLE);
            button_draw3.setVisibility(View.INVISIBLE);
            button_draw4.setVisibility(View.INVISIBLE);
            button_draw5.setVisibility(View.INVISIBLE);
            button_light.setVisibility(View.INVISIBLE);
            button_ansicht.setVisibility(View.INVISIBLE);
            knopf_zeile.addView(button_einstellungen);
            knopf_zeile.addView(button_light);
            knopf_zeile.addView(button3d);
            knopf_zeile.addView(button_draw1);
            knopf_zeile.addView(button_draw2);
            knopf_zeile.addView(button_draw3);
            knopf_zeile.addView(button_draw4);
            knopf_zeile.addView(button_draw5);
            menu_leiste.addView(knopf_zeile);
            menu_leiste.addView(auswahl_zeile);
            // The first check runs after 1000 ms and then every 100 ms. The body is posted to the
            // UI thread because it touches views.
            timer1 = new Timer();
            timer1.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (daten1.fertig_geladen) {
                                // Resetting the flag and cancelling the timer make the menu attach
                                // only once. Dialog 2 is the one that onPostExecute opened before
                                // creating the renderer.
                                daten1.fertig_geladen = false;
                                timer1.cancel();
                                dismissDialog(2);
                                try {
                                    // addContentView throws if menu_leiste already has a parent,
                                    // and the error is shown as a toast instead.
                                    addContentView(menu_leiste, new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                } catch (Exception ex) {
                                    Toast.makeText(getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                                // The settings button stays invisible until this point, so no
                                // picker can open while renderer1 is not set up.
                                button_einstellungen.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }, 1000, 100);

        }
        c1 = this;
        sensorManager =
                (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        orientationSensor = Sensor.TYPE_ORIENTATION;
        accelerometerSensor = Sensor.TYPE_ACCELEROMETER;
        gravitySensor = Sensor.TYPE_GRAVITY;
        // The gyroscope turns the view in 3D mode (drehung2), the accelerometer in AR mode (drehung).
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(accelerometerSensor), SensorManager.SENSOR_DELAY_GAME);
        gewaehlteDatei = "";
        // Prefills the number dialog from the first line of letzte_datei.dat. If the file cannot
        // be read, the IOException is ignored and the field stays empty.
        try {

            File path = Environment.getExternalStorageDirectory();
            File file = new File(path, "3Dmodels/letzte_datei.dat");
            BufferedReader br = new BufferedReader(new FileReader(file));
            gewaehlteDatei = br.readLine();
            br.close();
        } catch (IOException ex) {
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bitte die von Ihrem Küchenplaner erhaltene Nummer eingeben");

// Set up the input
        final EditText input = new EditText(this);
// Only numbers are expected
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Shows the last number, so confirming with OK loads the previous kitchen again, from the
        // stored zip if it is still on the device.
        input.setText(gewaehlteDatei);
        builder.setView(input);
// Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Builds <server>/Perspektiven/<number>.zip from the typed digits (for example,
                // 4711 gives .../Perspektiven/4711.zip) and starts the download task.
                gewaehlteDatei = input.getText().toString();
                // The system property kueche.server points the download at another server.
                String url = System.getProperty("kueche.server", "https://downloads.example") + "/Perspektiven/" + gewaehlteDatei + ".zip";
                new DownloadFileFromURL().execute(url);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On Cancel no download starts, so no renderer or menu is set up and the timer
                // keeps polling until onDestroy.
                dialog.cancel();
            }
        });

        // show() returns at once, so onCreate ends while the dialog is still open; loading starts
        // only from the OK button.
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // The timer waits for a kitchen that may never load; it stops with the activity.
        timer1.cancel();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed-dialog factory for showDialog. Id 0 is the horizontal 0–100 bar for the download
        // and id 2 the bar for reading the model; both also store the new dialog in pDialog, and
        // any other id gives null.
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloade Daten...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            case 2:
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Lese Daten ...");
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(true);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Returns false only when <number>.zip cannot be opened. Any later I/O error is appended to
     * daten1.fehler_meldung and the method still returns true.
     */
    private boolean unpackZip() {
        try {
            File path = Environment.getExternalStorageDirectory();
            File file = new File(path, "3Dmodels/letzte_datei.dat");
            // Saves the current number first, so the next start prefills it even if unpacking
            // fails; write errors are ignored.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            writer.write(gewaehlteDatei);
            writer.close();
        } catch (IOException ex) {
        }
        InputStream is;
        ZipInputStream zis;
        try {
            String filename;
            File path = Environment.getExternalStorageDirectory();
            File file = new File(path, "3Dmodels/" + gewaehlteDatei + ".zip");
            is = new FileInputStream(file);
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            try {
                // The trailing separator keeps a sibling folder such as 3Dmodels_b from passing
                // the prefix test below, because ".../3Dmodels_b/x" does not start with
                // ".../3Dmodels/".
                String basePath = new File(path, "3Dmodels").getCanonicalPath() + File.separator;
                while ((ze = zis.getNextEntry()) != null) {
                    filename = ze.getName();

                    // Need to create directories if not exists, or
                    // it will generate an Exception...
                    if (ze.isDirectory()) {
                        // Directory entries only create their folder and write nothing; file
                        // entries are written below 3Dmodels under their entry path.
                        File fmd = new File(path, "3Dmodels/" + filename);
                        fmd.mkdirs();
                        continue;
                    } else {
                        file = new File(path, "3Dmodels/" + filename);
                        // skip entries that would end up outside the model folder
                        if (!file.getCanonicalPath().startsWith(basePath)) {
                            zis.closeEntry();
                            continue;
                        }
                        try (FileOutputStream fout = new FileOutputStream(file)) {
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // current entry.
                            while ((count = zis.read(buffer)) != -1) {
                                fout.write(buffer, 0, count);
                            }
                        }
                        zis.closeEntry();
                    }

                }
            } catch (IOException exception) {
                // An IOException ends the loop at that entry, so no later entries are extracted.
                daten1.fehler_meldung += (exception.getMessage());
            }
            try {
                // The zip itself stays on the device, so a later download of the same number is
                // skipped and the file is unpacked again.
                zis.close();
            } catch (IOException e) {
                daten1.fehler_meldung += (e.getMessage());
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Without the zip, onPostExecute shows a toast and builds no renderer.
            return false;
        }
    }

    class timer_action extends TimerTask {
        public void run() {

        }
    }

    /**
     * Replaces the picker row with a label and a slider for the light strength.
     */
    private void zeige_licht() {
        auswahl_zeile.removeAllViews();
        TextView text_licht = new TextView(this);
        text_licht.setText(" Lichtstärke  ");
        text_licht.setTextColor(Color.WHITE);
        text_licht.setY(20F);
        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(100);
        // The slider starts at the current ambient red value scaled to 0–100; for example, 0.6
        // gives 60.
        seekBar.setProgress((int) (daten1.lightAmbient[0] * 100F));
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setBackgroundColor(Color.TRANSPARENT);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The slider is three quarters of the screen wide and a tenth of it high, with integer
        // division; for example, 1080 × 1920 gives 810 × 192 px.
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(size.x / 4 * 3, size.y / 10));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Sets diffuse and ambient RGB all to progress/100. For example, 75 puts 0.75 into
                // all six slots, so the light stays grey.
                daten1.lightDiffuse[0] = progress / 100f;
                daten1.lightDiffuse[1] = progress / 100f;
                daten1.lightDiffuse[2] = progress / 100f;
                daten1.lightAmbient[0] = progress / 100f;
                daten1.lightAmbient[1] = progress / 100f;
                daten1.lightAmbient[2] = progress / 100f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        auswahl_zeile.addView(text_licht);
        auswahl_zeile.addView(seekBar);
    }

    public void zeigeBitmap() {
        // The bitmap is passed through the static field CommonResources.bmp rather than through
        // the intent.
        CommonResources.bmp = daten1.erstellteBitmap;
        Intent intent = new Intent(this, BilderActivity.class);
        startActivity(intent);
    }

    /**
     * Shows one square thumbnail per wall colour from renderer1.getBitmaps(1). renderer1 must be
     * set, which holds once the menu buttons are visible. The floor, front and carcass pickers
     * below work the same way with categories 2, 3 and 4.
     */
    private void zeige_wandfarben() {
        int width;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        auswahl_zeile.removeAllViews();
        auswahl_zeile.setBackgroundColor(Color.TRANSPARENT);
        Bitmap bitmap_wande[] = renderer1.getBitmaps(1);

        for (int index = 0; index < bitmap_wande.length; index++) {
            ImageView imageView = new ImageView(this);
            // Each thumbnail is a tenth of the screen width; for example, 108 px on a 1080 px
            // screen.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width / 10, width / 10));
            // The view id carries the array index, so the listener can read which thumbnail was
            // touched.
            imageView.setId(index);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Stores the chosen index on the renderer and closes the row.
                    renderer1.index_wandfarbe = view.getId();
                    auswahl_zeile.removeAllViews();
                    return true;
                }
            });
            imageView.setImageBitmap(bitmap_wande[index]);
            auswahl_zeile.addView(imageView);
        }
    }

    private void zeige_bodenfliesen() {
        int width;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        auswahl_zeile.removeAllViews();
        auswahl_zeile.setBackgroundColor(Color.TRANSPARENT);
        // Category 2 holds the floor tiles; a pick sets renderer1.index_boden.
        Bitmap bitmap_boden[] = renderer1.getBitmaps(2);

        for (int index = 0; index < bitmap_boden.length; index++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width / 10, width / 10));
            imageView.setId(index);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    renderer1.index_boden = view.getId();
                    auswahl_zeile.removeAllViews();
                    return true;
                }
            });
            imageView.setImageBitmap(bitmap_boden[index]);
            auswahl_zeile.addView(imageView);
        }
    }

    private void zeige_fronten() {
        int width;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        auswahl_zeile.removeAllViews();
        auswahl_zeile.setBackgroundColor(Color.TRANSPARENT);
        // Category 3 holds the fronts; a pick sets renderer1.index_front.
        Bitmap bitmap_front[] = renderer1.getBitmaps(3);

        for (int index = 0; index < bitmap_front.length; index++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width / 10, width / 10));
            imageView.setId(index);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    renderer1.index_front = view.getId();
                    auswahl_zeile.removeAllViews();
                    return true;
                }
            });
            imageView.setImageBitmap(bitmap_front[index]);
            auswahl_zeile.addView(imageView);
        }
    }

    private void zeige_korpus() {
        int width;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;

        auswahl_zeile.removeAllViews();
        auswahl_zeile.setBackgroundColor(Color.TRANSPARENT);
        // Category 4 holds the carcass textures; a pick sets renderer1.index_korpus.
        Bitmap bitmap_korpus[] = renderer1.getBitmaps(4);

        for (int index = 0; index < bitmap_korpus.length; index++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width / 10, width / 10));
            imageView.setId(index);
            imageView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    renderer1.index_korpus = view.getId();
                    auswahl_zeile.removeAllViews();
                    return true;
                }
            });
            imageView.setImageBitmap(bitmap_korpus[index]);

            auswahl_zeile.addView(imageView);
        }
    }

    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens the download bar (id 0) on the UI thread before doInBackground starts.
            showDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            File file;
            File path = Environment.getExternalStorageDirectory();
            file = new File(path, "3Dmodels/" + gewaehlteDatei + ".zip");
            // A zip already on the device is reused without network access, and onPostExecute then
            // unpacks it.
            if (file.exists()) return null;
            try {
                URL url = new URL(f_url[0]);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                urlConnection.connect();

                // this will be useful so that you can show a typical 0-100% progress bar
                int lenghtOfFile = urlConnection.getContentLength();

                // Output stream
                file = new File(path, "3Dmodels/");
                // Creates the 3Dmodels folder if needed, so the FileOutputStream below can create
                // the zip inside it.
                if (!file.exists())
                    file.mkdir();
                file = new File(path, "3Dmodels/" + gewaehlteDatei + ".zip");
                // download the file; both streams are closed however the download ends
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(file)) {
                    byte data[] = new byte[1024];
                    long total = 0;

                    // Progress is the bytes received so far times 100, divided by the length from
                    // the server; for example, 500000 of 2000000 bytes gives 25.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // publishing the progress....
                        // After this onProgressUpdate will be called
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                        // writing data to file
                        output.write(data, 0, count);
                    }
                    // A body shorter than the length the server gave means the connection dropped.
                    if (lenghtOfFile >= 0 && total < lenghtOfFile)
                        throw new IOException("Download abgebrochen");

                    // flushing output
                    output.flush();
                }
                // The result string is always null, and onPostExecute does not use it.
                return null;
            } catch (Exception e) {
                // All errors end here and return null, so onPostExecute still runs; a zip that
                // broke off midway is deleted, else the check above would reuse it on every start.
                new File(path, "3Dmodels/" + gewaehlteDatei + ".zip").delete();
                // The error is only logged; onPostExecute then finds no zip and shows the toast.
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            dismissDialog(progress_bar_type);
            // These four folders must exist before unpacking, because FileOutputStream does not
            // create parent folders for the entries written inside them.
            File path = Environment.getExternalStorageDirectory();
            File file = new File(path, "3Dmodels/waende/");
            file.mkdirs();
            file = new File(path, "3Dmodels/boden/");
            file.mkdirs();
            file = new File(path, "3Dmodels/front/");
            file.mkdirs();
            file = new File(path, "3Dmodels/korpus/");
            file.mkdirs();
            // Without a zip there is no kitchen to show, neither a missing one nor the last one.
            if (!unpackZip()) {
                // The toast names the typed number; the screen keeps its previous content and no
                // menu is added.
                Toast.makeText(getBaseContext(), "Keine Küche zur Nummer " + gewaehlteDatei, Toast.LENGTH_LONG).show();
                return;
            }
            // Dialog 2 must be created before the renderer so that pDialog refers to it when it is
            // passed on; the timer closes it once loading is done.
            showDialog(2);
            // The renderer gets daten1, the same object the listeners and the timer use, together
            // with the activity itself.
            renderer1 = new CustomRenderer(daten1, getApplicationContext(), pDialog, mainActivity);
            mView.setRenderer(renderer1);
            // The GL view replaces the content, and the timer later adds the menu on top with
            // addContentView.
            setContentView(mView);
        }

    }

}
