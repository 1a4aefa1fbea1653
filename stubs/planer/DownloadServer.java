/*
 * Stand-in for the kitchen planner's download server, which can't be reached from here: an HTTPS
 * server on loopback that answers GET /Perspektiven/<n>.zip with kitchen <n> zipped from its folder
 * <kuechen>/<n> (stubs/kuechen holds the sample kitchen 4711), and 404 for a number it doesn't have.
 * MainActivity is pointed at it with the system property kueche.server.
 */
package planer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DownloadServer {

    private final File kuechen;
    private final HttpsServer server;
    // Requests received so far, answered or not.
    public volatile int anfragen = 0;
    // When 0 or more, each answer breaks off after that many bytes, as a dropped connection does.
    public volatile int abbruchNach = -1;

    /** Serves the kitchens in kuechen over TLS with the key in the PKCS12 file schluessel. */
    public DownloadServer(File kuechen, File schluessel, char[] passwort) throws Exception {
        this.kuechen = kuechen;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(schluessel)) {
            keyStore.load(in, passwort);
        }
        KeyManagerFactory keyManager = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManager.init(keyStore, passwort);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManager.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/Perspektiven/", this::antworte);
        server.start();
    }

    /** The value for kueche.server: scheme, host and port, without a path. */
    public String adresse() {
        return "https://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void antworte(HttpExchange exchange) throws IOException {
        anfragen++;
        String name = exchange.getRequestURI().getPath().substring("/Perspektiven/".length());
        File ordner = new File(kuechen, name.replace(".zip", ""));
        if (!name.matches("\\d+\\.zip") || !ordner.isDirectory()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            packe(out, ordner, "");
        }
        // A known length, so the app's progress bar can count up to it.
        exchange.sendResponseHeaders(200, zip.size());
        try (OutputStream body = exchange.getResponseBody()) {
            if (abbruchNach >= 0) {
                body.write(zip.toByteArray(), 0, abbruchNach);
                body.flush();
                // The server closes a connection whose handler throws.
                throw new IOException("Verbindung abgebrochen");
            }
            zip.writeTo(body);
        }
    }

    private void packe(ZipOutputStream out, File ordner, String pfad) throws IOException {
        File[] dateien = ordner.listFiles();
        Arrays.sort(dateien);
        for (File datei : dateien) {
            if (datei.isDirectory()) {
                packe(out, datei, pfad + datei.getName() + "/");
            } else {
                out.putNextEntry(new ZipEntry(pfad + datei.getName()));
                Files.copy(datei.toPath(), out);
                out.closeEntry();
            }
        }
    }
}
