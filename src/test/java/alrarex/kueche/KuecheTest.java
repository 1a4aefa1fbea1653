/*
 * Each test starts with kitchen 815 written to storage as a zip, with gyroscope and accelerometer
 * sensors added to the shadow SensorManager before the activity is set up, and then loads that
 * kitchen through the number dialog. The tests check that the menu offers only the parts in the
 * zip and that tapping a thumbnail picks the wall texture. They also check that drag and
 * two-finger gestures end up in the renderer's model-view matrix, that the light slider sets both
 * light colours, and that the gyroscope turns the kitchen in 3D mode until a touch ends it.
 */
package alrarex.kueche;

import static alrarex.kueche.Bedienung.ladeKueche;
import static alrarex.kueche.Bedienung.legeKleineKuecheAn;
import static alrarex.kueche.Bedienung.tippe;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** A small kitchen on storage (walls with two textures, a floor with one), loaded through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class KuecheTest {

    MainActivity activity;
    SensorManager sensorManager;
    /**
     * Kept as a field so that the 3D test can send events from this same sensor.
     */
    Sensor gyroskop = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);

    @Before
    public void ladeKleineKueche() throws Exception {
        legeKleineKuecheAn("815");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The sensors are added before setup(), so they already exist when the activity starts.
        sensorManager = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(gyroskop);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        activity = controller.setup().get();
        ladeKueche(activity, "815");
    }

    @Test
    public void ladenSchliesstDenDialogUndDasMenueZeigtNurVorhandeneTeile() {
        // The latest dialog is the loading dialog; at 100 all four parts were stepped through.
        ProgressDialog lesen = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, lesen.getProgress());
        assertFalse(lesen.isShowing());

        tippe(activity.button_einstellungen);
        View[] menue = {activity.button3d, activity.button_draw1, activity.button_draw2, activity.button_draw3,
                activity.button_draw4, activity.button_light};
        // The zip has no front or carcass files, so those two buttons stay hidden while the floor
        // button shows.
        assertArrayEquals(new int[]{View.VISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE},
                sichtbarkeit(menue));
        // A second tap on the settings button hides the whole menu.
        tippe(activity.button_einstellungen);
        assertArrayEquals(new int[]{View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE},
                sichtbarkeit(menue));
    }

    private static int[] sichtbarkeit(View[] views) {
        int[] werte = new int[views.length];
        for (int i = 0; i < views.length; i++)
            werte[i] = views[i].getVisibility();
        return werte;
    }

    @Test
    public void einTippAufDasZweiteVorschaubildWaehltDieWandtextur() {
        tippe(activity.button_einstellungen);
        tippe(activity.button_draw1);
        // Two thumbnails, one for each wall texture in the zip.
        assertEquals(2, activity.auswahl_zeile.getChildCount());
        tippe(activity.auswahl_zeile.getChildAt(1));
        assertEquals(1, activity.renderer1.index_wandfarbe);
        // Picking a thumbnail empties the row again.
        assertEquals(0, activity.auswahl_zeile.getChildCount());
    }

    @Test
    public void ziehenDrehtZweiFingerVerschiebenUndZoomen() {
        View view = activity.mView;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        // 100 pixels to the right turn 60 degrees; 200 down would tilt 120, which stops at 90.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 510, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 710, 0));
        // The first two-finger move only takes its positions; apart zooms in, both right pans.
        view.dispatchTouchEvent(zweiFinger(400, 600));
        view.dispatchTouchEvent(zweiFinger(300, 700));
        view.dispatchTouchEvent(zweiFinger(350, 750));
        // Drawing a frame rebuilds modelViewMatrix from the values the gestures left in daten.
        activity.renderer1.onDrawFrame(null);

        float[] modelView = activity.renderer1.modelViewMatrix;
        // cos 60° from the 60-degree turn about y.
        assertEquals(0.5f, modelView[0], 1e-5f);
        // sin 90° from the tilt about x, which stopped at 90.
        assertEquals(1f, modelView[6], 1e-5f);
        // The translation column: x here, and z two lines below.
        assertEquals(0.035f, modelView[12], 1e-5f);
        assertEquals(-1.95f, modelView[14], 1e-5f);
    }

    /**
     * Builds one ACTION_MOVE event with two pointers, ids 0 and 1, both at y = 800 and at the
     * given x positions. The sequence 400/600, 300/700, 350/750 first widens the gap from 200 to
     * 400 and then moves both fingers 50 to the right.
     */
    private static MotionEvent zweiFinger(float x1, float x2) {
        MotionEvent.PointerProperties[] finger = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] orte = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        finger[1].id = 1;
        orte[0].x = x1;
        orte[1].x = x2;
        orte[0].y = orte[1].y = 800;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, finger, orte, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void derLichtreglerSetztUmgebungsUndStreulicht() {
        tippe(activity.button_einstellungen);
        tippe(activity.button_light);
        // The first child of the row is the label and the second is the slider.
        assertEquals(" Lichtstärke  ", ((TextView) activity.auswahl_zeile.getChildAt(0)).getText().toString());
        SeekBar regler = (SeekBar) activity.auswahl_zeile.getChildAt(1);
        // The slider starts at 60.
        assertEquals(60, regler.getProgress());
        regler.setProgress(40);
        // A setting of 40 gives 0.4 in the red, green and blue components of both light colours;
        // only those three components are compared.
        assertArrayEquals(new float[]{0.4f, 0.4f, 0.4f}, java.util.Arrays.copyOf(activity.daten1.lightAmbient, 3), 1e-6f);
        assertArrayEquals(new float[]{0.4f, 0.4f, 0.4f}, java.util.Arrays.copyOf(activity.daten1.lightDiffuse, 3), 1e-6f);
    }

    @Test
    public void im3DModusDrehtDasGyroskopBisEineBeruehrungIhnBeendet() {
        tippe(activity.button_einstellungen);
        tippe(activity.button3d);
        // In 3D mode the settings button and the menu are hidden.
        assertEquals(View.INVISIBLE, activity.button_einstellungen.getVisibility());
        assertEquals(View.INVISIBLE, activity.button_draw1.getVisibility());

        // 0.05 rad/s around x is 5 after scaling, inside the dead zone of 8; 0.5 is past it.
        for (float rate : new float[]{0.05f, 0.5f})
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(gyroskop).setValues(new float[]{rate, 0f, 0f}).build(), gyroskop);
        // Only the second event turns the kitchen: a rotation rate about x changes mAngleY.
        assertEquals(-0.1f, activity.daten1.mAngleY, 1e-6f);

        tippe(activity.mView);
        // A touch on the 3D view leaves 3D mode and shows the settings button again.
        assertEquals(0, activity.daten1.modus_3d);
        assertEquals(View.VISIBLE, activity.button_einstellungen.getVisibility());
    }
}
