package alrarex.kueche;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** What the tests do as a user would, and the waiting that the app's threads need under Robolectric. */
class Bedienung {

    /**
     * A relative path, resolved against the working directory of the test run.
     */
    static final File BEISPIEL = new File("stubs/kuechen/4711");

    static File modelle() {
        return new File(Environment.getExternalStorageDirectory(), "3Dmodels");
    }

    /** Puts 3Dmodels/<nummer>.zip on storage; each entry name is followed by a file of the sample kitchen 4711. */
    static void legeZipAn(String nummer, String... namenUndQuellen) throws IOException {
        modelle().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(modelle(), nummer + ".zip")))) {
            // Arguments come in pairs: the entry name, then the source file. An odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < namenUndQuellen.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namenUndQuellen[i]));
                zip.write(Files.readAllBytes(new File(BEISPIEL, namenUndQuellen[i + 1]).toPath()));
            }
        }
    }

    /** Walls with two textures, a floor with one, no front or carcass. */
    static void legeKleineKuecheAn(String nummer) throws IOException {
        // The entries a.png and b.png sort in that order, which sets texture indices 0 and 1.
        legeZipAn(nummer, "waende.dat", "waende.dat", "boden.dat", "boden.dat", "waende/a.png", "waende/1_weiss.png",
                "waende/b.png", "waende/2_gruen.png", "boden/a.png", "boden/1_eiche.png");
    }

    static AlertDialog nummernDialog() {
        // The latest dialog. Once loading starts, that is the ProgressDialog, so the number dialog
        // can only be reached before loading.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static EditText nummernFeld() {
        return finde(nummernDialog().getWindow().getDecorView(), EditText.class);
    }

    static <T extends View> T finde(View view, Class<T> klasse) {
        // Depth first: gives the first match, or null.
        if (klasse.isInstance(view))
            return klasse.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T gefunden = finde(((ViewGroup) view).getChildAt(i), klasse);
            if (gefunden != null)
                return gefunden;
        }
        return null;
    }

    static void gibNummerEin(String nummer) {
        nummernFeld().setText(nummer);
        nummernDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Types the number, taps OK and waits until the kitchen is loaded and the settings button shows. */
    static void ladeKueche(MainActivity activity, String nummer) {
        gibNummerEin(nummer);
        warteBis(() -> activity.renderer1 != null);
        // Robolectric's GLSurfaceView never calls its renderer: the test does what the GL thread would.
        activity.renderer1.onSurfaceCreated(null, null);
        activity.renderer1.onSurfaceChanged(null, 1080, 1920);
        activity.renderer1.onDrawFrame(null);
        warteBis(() -> activity.button_einstellungen.getVisibility() == View.VISIBLE);
    }

    static void warteBis(BooleanSupplier bedingung) {
        // Gives up after 20 seconds.
        long ende = System.currentTimeMillis() + 20000;
        while (!bedingung.getAsBoolean()) {
            assertTrue("Zeit abgelaufen", System.currentTimeMillis() < ende);
            // Runs the tasks posted to the main looper, such as the timer steps that show the
            // menu.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void tippe(View view) {
        // Sends only ACTION_DOWN, with no ACTION_UP after it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }
}
