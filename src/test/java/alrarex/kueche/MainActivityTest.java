/*
 * One test checks that the start prefills the number dialog from letzte_datei.dat, asks for both
 * storage permissions in one request, and closes the dialog on Cancel. The other checks that
 * zeigeBitmap opens BilderActivity with the bitmap shown at its own pixel size, and that a tap
 * finishes that activity. It also checks that BilderActivity shows a LinearLayout instead when
 * CommonResources.bmp is null.
 */
package alrarex.kueche;

import static alrarex.kueche.Bedienung.modelle;
import static alrarex.kueche.Bedienung.nummernDialog;
import static alrarex.kueche.Bedienung.nummernFeld;
import static alrarex.kueche.Bedienung.tippe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startFragtNachDerLetztenNummerUndCancelSchliesst() throws Exception {
        modelle().mkdirs();
        // The number saved by an earlier run, which the dialog should offer.
        Files.write(new File(modelle(), "letzte_datei.dat").toPath(), "4711".getBytes());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // One request for all missing permissions, since the system drops a second one while the first is open.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).containsAll(
                Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        assertTrue(nummernDialog().isShowing());
        assertEquals("4711", nummernFeld().getText().toString());
        nummernDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the queued main-thread work, so the dismissal has taken effect before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(nummernDialog().isShowing());
    }

    @Test
    public void bildansichtZeigtDieBitmapInIhrerGroesseOderLayoutbilder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 30 by 20 pixels, the size the image view should take.
        main.daten1.erstellteBitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        main.zeigeBitmap();

        // Robolectric records the started intent, so the test builds BilderActivity from it by
        // hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BilderActivity.class.getName(), intent.getComponent().getClassName());
        BilderActivity bilder = Robolectric.buildActivity(BilderActivity.class, intent).setup().get();
        ImageView bild = (ImageView) shadowOf(bilder).getContentView();
        assertEquals(30, bild.getLayoutParams().width);
        assertEquals(20, bild.getLayoutParams().height);
        // The view shows the same bitmap instance, not a copy.
        assertSame(main.daten1.erstellteBitmap, ((BitmapDrawable) bild.getDrawable()).getBitmap());
        tippe(bild);
        assertTrue(bilder.isFinishing());

        // BilderActivity falls back to a LinearLayout when this shared field is null.
        CommonResources.bmp = null;
        BilderActivity leer = Robolectric.buildActivity(BilderActivity.class).setup().get();
        assertTrue(shadowOf(leer).getContentView() instanceof LinearLayout);
    }
}
