/*
 * Runs MainActivity under Robolectric against a local HTTPS DownloadServer, whose address reaches
 * the app through the system property kueche.server. One test downloads kitchen 4711, then checks
 * that it is unpacked, that its number is remembered and that the menu offers all parts. Another
 * checks that a download cut off midway leaves no zip behind and succeeds on the next start. The
 * other two check that a zip already on storage is used without any request and never writes
 * outside its folder, and that an unknown number unpacks nothing.
 */
package alrarex.kueche;

import static alrarex.kueche.Bedienung.gibNummerEin;
import static alrarex.kueche.Bedienung.ladeKueche;
import static alrarex.kueche.Bedienung.legeZipAn;
import static alrarex.kueche.Bedienung.modelle;
import static alrarex.kueche.Bedienung.tippe;
import static alrarex.kueche.Bedienung.warteBis;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import planer.DownloadServer;

/** MainActivity against the stand-in for the kitchen planner's download server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    DownloadServer server;
    MainActivity activity;

    /**
     * The server listens on a free loopback port, and its key is read from the file the JVM uses
     * as trust store, together with its password.
     */
    @Before
    public void starteServerUndApp() throws Exception {
        server = new DownloadServer(new File("stubs/kuechen"), new File(System.getProperty("javax.net.ssl.trustStore")),
                System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        // Set before any activity is built, so each activity in a test talks to this server.
        System.setProperty("kueche.server", server.adresse());
    }

    @After
    public void stoppeServer() {
        // Cleared, so a later test class does not reach a server that has stopped.
        System.clearProperty("kueche.server");
        server.stop();
    }

    @Test
    public void kueche4711WirdGeladenEntpacktUndGemerkt() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ladeKueche(activity, "4711");

        // The downloaded zip stays on storage next to the unpacked files.
        assertTrue(new File(modelle(), "4711.zip").exists());
        assertTrue(new File(modelle(), "korpus/2_nuss.png").exists());
        // The number just loaded is written to letzte_datei.dat, which the next start offers in
        // the number dialog.
        assertEquals("4711", new String(Files.readAllBytes(new File(modelle(), "letzte_datei.dat").toPath())));
        tippe(activity.button_einstellungen);
        // Kitchen 4711 has floor, front and carcass parts, so all three part buttons show.
        assertEquals(View.VISIBLE, activity.button_draw2.getVisibility());
        assertEquals(View.VISIBLE, activity.button_draw3.getVisibility());
        assertEquals(View.VISIBLE, activity.button_draw4.getVisibility());
        System.out.println("Küche 4711 geladen, auf dem Bildschirm: " + bildschirm());
    }

    @Test
    public void einAbgebrochenerDownloadWirdBeimNaechstenStartNeuGeladen() throws Exception {
        // Each answer now stops after 1000 bytes.
        server.abbruchNach = 1000;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        gibNummerEin("4711");
        warteBis(() -> ShadowToast.getLatestToast() != null);
        // The partly downloaded file is not kept, so the next start downloads the kitchen again.
        assertFalse(new File(modelle(), "4711.zip").exists());

        server.abbruchNach = -1;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ladeKueche(activity, "4711");
        assertTrue(new File(modelle(), "korpus/2_nuss.png").exists());
    }

    /** The buttons of the bar that show, and the thumbnails each part offers. */
    private String bildschirm() {
        StringBuilder text = new StringBuilder("die 3D-Ansicht der Küche; Knöpfe:");
        ViewGroup leiste = (ViewGroup) activity.menu_leiste.getChildAt(0);
        for (int i = 0; i < leiste.getChildCount(); i++) {
            View knopf = leiste.getChildAt(i);
            if (knopf.getVisibility() == View.VISIBLE)
                text.append(' ').append(knopf instanceof Button ? ((Button) knopf).getText() : knopf == activity.button_light ? "Licht" : "Menü");
        }
        // Parts 1 to 4 are numbered as getBitmaps takes them, and TEILE is indexed from 0.
        for (int teil = 1; teil <= 4; teil++)
            text.append("; ").append(CustomRenderer.TEILE[teil - 1]).append(": ").append(activity.renderer1.getBitmaps(teil).length).append(" Texturen");
        return text.toString();
    }

    @Test
    public void einZipAufDemSpeicherWirdOhneAnfrageEntpacktEintraegeNachAussenNicht() throws Exception {
        // The first entry holds the contents of front.dat under a name that points one folder up.
        legeZipAn("4712", "../ausserhalb.dat", "front.dat", "waende.dat", "waende.dat");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ladeKueche(activity, "4712");

        // The zip was already on storage, so the server received no request.
        assertEquals(0, server.anfragen);
        assertTrue(new File(modelle(), "waende.dat").exists());
        // The entry with ../ was not written outside 3Dmodels.
        assertFalse(new File(modelle().getParentFile(), "ausserhalb.dat").exists());
    }

    @Test
    public void eineUnbekannteNummerEntpacktNichtsUndZeigtKeineKueche() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        gibNummerEin("999");
        warteBis(() -> ShadowToast.getLatestToast() != null);

        // The server answered 404, and the app reports the number instead of loading a kitchen.
        assertEquals("Keine Küche zur Nummer 999", ShadowToast.getTextOfLatestToast());
        assertNull(activity.renderer1);
        assertTrue(server.anfragen > 0);
        assertFalse(new File(modelle(), "999.zip").exists());
        // The folder holds exactly these names, so nothing from kitchen 999 appears in it.
        assertArrayEquals(new String[]{"boden", "front", "korpus", "letzte_datei.dat", "waende"}, sortiert(modelle().list()));
    }

    /**
     * Sorts the array in place, because File.list returns names in no fixed order.
     */
    private static String[] sortiert(String[] namen) {
        java.util.Arrays.sort(namen);
        return namen;
    }
}
