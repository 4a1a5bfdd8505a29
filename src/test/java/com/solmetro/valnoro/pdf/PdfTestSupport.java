package com.solmetro.valnoro.pdf;

import android.accounts.Account;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.TestServer;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Starts the replacement document server with a two-page PDF (report.pdf in Reports/Q1, and as agreement.pdf in the
 * external workspace Contracts' Drafts) and signs
 * ann in as the app's sign-in leaves her; pdfbox gets its fonts as the app's package gives them.
 */
final class PdfTestSupport {
    static final String ANN = "ann@example.com";
    static Process server;
    static int port;
    static String token;

    static synchronized void startServer() throws Exception {
        if (server != null) return;
        File dir = Files.createTempDirectory("pdf").toFile();
        Files.write(new File(dir, "report.pdf").toPath(), PdfTestDocs.pdf("Quarterly report", "Second page"));
        String seed = "{\"users\":[{\"email\":\"" + ANN + "\",\"fullName\":\"Ann Reader\",\"password\":\"pw\",\"containerToken\":\"container-ann\"}],"
                + "\"workspaces\":[{\"name\":\"Reports\",\"owner\":\"" + ANN + "\",\"members\":{},\"folders\":[\"Q1\"],"
                + "\"documents\":[{\"folder\":\"Q1\",\"file\":\"report.pdf\",\"name\":\"report.pdf\"}]},"
                // a workspace in an external repository, its items named by their paths there
                + "{\"name\":\"Contracts\",\"owner\":\"" + ANN + "\",\"repository\":\"Team share\",\"path\":\"/sites/legal\",\"folders\":[\"Drafts\"],"
                + "\"documents\":[{\"folder\":\"Drafts\",\"file\":\"report.pdf\",\"name\":\"agreement.pdf\"}]}],"
                + "\"repositories\":[{\"name\":\"Team share\",\"type\":\"CMIS\"}]}";
        TestServer started = TestServer.start(dir, seed);
        server = started.process;
        port = started.port;
    }

    static String site() {
        return "localhost:" + port;
    }

    /** What ann's sign-in leaves: the account with the server's token, the secure store opened, the API at the server. */
    static Account signIn(Context context) throws Exception {
        startServer();
        freshProcess();
        token = TestServer.token(site(), null, "container-ann");
        return TestServer.signIn(context, ANN, site(), "https://" + site(), token, "3f1e2a5c7b4d6089");
    }

    /** The app's process-wide singletons start empty, as in a new process (tests share one JVM). */
    static void freshProcess() throws Exception {
        TestServer.freshProcess();
    }

    /** The guid of report.pdf, as ann's listing of Reports/Q1 gives it. */
    static String reportGuid() throws Exception {
        for (JsonNode room : call(token, "GET", "/rooms", null).path("items")) {
            if (!"Reports".equals(room.path("name").asText())) continue;
            for (JsonNode item : call(token, "GET", "/rooms/" + room.path("id").asText() + "/root/Q1", null).path("items")) {
                if ("report.pdf".equals(item.path("name").asText())) return item.path("guid").asText();
            }
        }
        throw new AssertionError("report.pdf not listed");
    }

    static JsonNode call(String bearer, String method, String path, String body) throws Exception {
        return TestServer.call(site(), null, bearer, method, path, body);
    }

    /** pdfbox reads its fonts from the app's assets; the AAR stands in for the app's package here. */
    static void pdfboxAssets(Context app) throws Exception {
        final AssetManager assets = AssetManager.class.newInstance();
        assets.addAssetPath(new File("target/aar/pdfbox-android-2.0.27.0.aar").getAbsolutePath());
        PDFBoxResourceLoader.init(new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return this; }
            @Override public AssetManager getAssets() { return assets; }
        });
    }

    /** Lets the main looper run what the view posted, and the background work finish. */
    static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Whether the view's picture (written to png) comes to show what is looked for within 30 s. */
    static boolean shows(View view, String png, java.util.function.Predicate<Bitmap> shown) throws Exception {
        for (int i = 0; i < 10; i++) {
            if (shown.test(draw(view, png))) return true;
            settle();
        }
        return shown.test(draw(view, png));
    }

    /** The view's picture on screen, written to png. */
    static Bitmap draw(View view, String png) throws Exception {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(shot);
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return shot;
    }

    /** The number of dark (text or ink) pixels in the rows from fromY to toY. */
    static int dark(Bitmap b, int fromY, int toY) {
        int n = 0;
        for (int y = fromY; y < toY; y++) for (int x = 0; x < b.getWidth(); x++) {
            int p = b.getPixel(x, y);
            if (Color.alpha(p) == 255 && Color.red(p) < 60 && Color.green(p) < 60 && Color.blue(p) < 60) n++;
        }
        return n;
    }
}
