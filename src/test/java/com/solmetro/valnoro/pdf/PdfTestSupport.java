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
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.authenticator.WDAndroidAccountManager;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * Starts the replacement document server with a two-page PDF (report.pdf in Reports/Q1) and signs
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
                + "\"documents\":[{\"folder\":\"Q1\",\"file\":\"report.pdf\",\"name\":\"report.pdf\"}]}]}";
        Files.write(new File(dir, "seed.json").toPath(), seed.getBytes(StandardCharsets.UTF_8));
        File jar = new File("stubs/server/target/docserver.jar");
        if (!jar.exists()) {
            new ProcessBuilder("mvn", "-q", "-o", "-f", "stubs/server/pom.xml", "package", "-DskipTests").inheritIO().start().waitFor();
        }
        server = new ProcessBuilder("java", "-jar", jar.getAbsolutePath(), "--port", "0", "--data", dir.getPath(),
                "--truststore", new File(dir, "trust.p12").getPath(), "--seed", new File(dir, "seed.json").getPath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null) {
            Matcher m = Pattern.compile("listening on https://localhost:(\\d+)").matcher(line);
            if (m.find()) { port = Integer.parseInt(m.group(1)); break; }
        }
        new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } }).start();
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
    }

    static String site() {
        return "localhost:" + port;
    }

    /** What ann's sign-in leaves: the account with the server's token, the secure store opened, the API at the server. */
    static Account signIn(Context context) throws Exception {
        startServer();
        freshProcess();
        com.valnoro.api.sdk.Util.setIsDynamicsApp(com.valnoro.good.GDUtils.isBlackBerryDynamicsApp(context));
        token = call(null, "POST", "/authentication/token/good/create", "{\"goodToken\":\"container-ann\"}").path("token").asText();
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, ANN, site());
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "3f1e2a5c7b4d6089");
        if (java.security.Security.getProvider("BC") == null) java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        ValnoRoAccountManager.setActiveAccount(account, context);
        WDAndroidAccountManager am = WDAndroidAccountManager.get(context);
        am.addAccountExplicitly(account, "refresh", null);
        am.setUserData(account, "authType", "OAUTH");
        am.setUserData(account, "server_url", site());
        com.solmetro.valnoro.security.ValnoroSecureDataCrypter crypter = com.solmetro.valnoro.security.ValnoroSecureDataCrypter.getInstance();
        if (!crypter.isInitialized()) crypter.init(context, ValnoRoAccountManager.getDefaultPasscode(context, account));
        am.setAuthToken(account, "com.solmetro.valnoro.authenticator", token);
        com.valnoro.api.sdk.APIRunner.setApiAddress("https://" + site() + "/api");
        return account;
    }

    /** The app's process-wide singletons start empty, as in a new process (tests share one JVM). */
    static void freshProcess() throws Exception {
        String[][] fields = {
                {"com.solmetro.valnoro.authenticator.WDAndroidAccountManager", "wdAndroidAccountManager"},
                {"com.solmetro.valnoro.authenticator.ValnoRoAccountManager", "mActiveAccount"},
                {"com.solmetro.valnoro.security.ValnoroSecureDataCrypter", "mDataCrypter"},
                {"com.solmetro.valnoro.utils.ValnoRoComponentManager", "apiManager"},
                {"com.solmetro.valnoro.utils.ValnoRoComponentManager", "wdSQL"},
                {"com.solmetro.valnoro.utils.ValnoRoComponentManager", "lastAccount"}};
        for (String[] f : fields) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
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
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + site() + "/api/3.0" + path).openConnection();
        c.setRequestMethod(method);
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new ObjectMapper().readTree(c.getInputStream());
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
