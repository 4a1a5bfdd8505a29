package com.solmetro.valnoro.screens;

import android.accounts.Account;
import android.content.Context;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.authenticator.WDAndroidAccountManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

/** Starts the replacement document server for the screens' jobs and signs a user in as the app does. */
final class ScreensTestSupport {
    static final String EMAIL = "ann@example.com";
    static final String CONTAINER_TOKEN = "container-ann";
    static Process server;
    static int port;
    static File dir;

    static synchronized void startServer() throws Exception {
        if (server != null) return;
        dir = Files.createTempDirectory("screens").toFile();
        Files.write(new File(dir, "report.pdf").toPath(), pdf("Quarterly report", "Second page"));
        String seed = "{\"serverVersion\":\"3.6.5\",\"users\":[{\"email\":\"" + EMAIL + "\",\"fullName\":\"Ann Reader\",\"password\":\"pw\",\"containerToken\":\"" + CONTAINER_TOKEN + "\"},"
                + "{\"email\":\"bob@example.com\",\"fullName\":\"Bob Sender\",\"password\":\"pw\",\"containerToken\":\"container-bob\"}],"
                + "\"workspaces\":[{\"name\":\"Reports\",\"owner\":\"" + EMAIL + "\",\"members\":{},\"folders\":[\"Q1\"],"
                + "\"documents\":[{\"folder\":\"Q1\",\"file\":\"report.pdf\",\"name\":\"report.pdf\"}]},"
                + "{\"name\":\"Bob's plans\",\"owner\":\"bob@example.com\",\"members\":{},\"folders\":[\"Drafts\"],"
                + "\"documents\":[{\"folder\":\"Drafts\",\"text\":\"budget\",\"name\":\"budget.txt\"},{\"folder\":\"Drafts\",\"text\":\"agenda\",\"name\":\"agenda.txt\"}]}]}";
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
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("listening on https://localhost:(\\d+)").matcher(line);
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

    /** The account that a container sign-in leaves: the server's token for the container token, kept by the account manager. */
    static Account signIn(Context context) throws Exception {
        startServer();
        freshProcess();
        // As the start (LaunchActivity.init) sets it for a container build.
        com.valnoro.api.sdk.Util.setIsDynamicsApp(com.valnoro.good.GDUtils.isBlackBerryDynamicsApp(context));
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + site() + "/api/3.0/authentication/token/good/create").openConnection();
        // The server's certificate, whatever SSL context an earlier test left as the default.
        c.setSSLSocketFactory(trust());
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("{\"goodToken\":\"" + CONTAINER_TOKEN + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String token = new com.fasterxml.jackson.databind.ObjectMapper().readTree(c.getInputStream()).path("token").asText();
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, EMAIL, site());
        // A device has an id (the secure store salts its key with it).
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5c0e3a1d2b4f6789");
        // A device's BC provider has the key derivation (PBKDF2WithHmacSHA1And8bit) the secure store uses.
        if (java.security.Security.getProvider("BC") == null) java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        // What the sign-in keeps (OAuthActivity.onAuthorizationCompleted): the account, its server, the
        // secure store opened with the default passcode, and the token through the app's account manager.
        ValnoRoAccountManager.setActiveAccount(account, context);
        WDAndroidAccountManager am = WDAndroidAccountManager.get(context);
        am.addAccountExplicitly(account, "refresh", null);
        am.setUserData(account, "authType", "OAUTH");
        am.setUserData(account, "server_url", "https://" + site());   // as the sign-in keeps it (ValnoRoAuthActivity hands OAuthActivity "https://" + server)
        com.solmetro.valnoro.security.ValnoroSecureDataCrypter crypter = com.solmetro.valnoro.security.ValnoroSecureDataCrypter.getInstance();
        if (!crypter.isInitialized()) crypter.init(context, ValnoRoAccountManager.getDefaultPasscode(context, account));
        am.setAuthToken(account, "com.solmetro.valnoro.authenticator", token);
        // The start points the API at the account's server (LaunchActivity).
        com.valnoro.api.sdk.APIRunner.setApiAddress("https://" + site() + "/api");
        return account;
    }

    /** Lets the main looper run what the screens posted while background work goes on, until the condition holds (at most 15 s). */
    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** The screen that the activity started last, built and shown. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        android.content.Intent i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        if (i == null || !i.getComponent().getClassName().equals(type.getName())) throw new AssertionError("started " + i);
        return org.robolectric.Robolectric.buildActivity(type, i).setup().visible().get();
    }

    /** What the home page (HomePageActivity) has done before the user goes on: the account's API manager made, the user's details and the workspaces loaded. */
    static com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager home(Context context, Account account) throws Exception {
        com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager api = com.solmetro.valnoro.utils.ValnoRoComponentManager.getValnoRoApiManager(context, account);
        api.getSyncingWebAndUpdateCacheApiClient().getUserData();
        com.solmetro.valnoro.utils.ValnoroUtils.listRoomsByType(api.getSyncedCacheApiClient(), true, false, true);
        com.solmetro.valnoro.utils.ValnoroUtils.updateWorkspacesInSingleton(context, account);
        return api;
    }

    /** The folder list of Reports/Q1, reached as a user does: the workspace Reports, then a tap on its folder Q1. */
    static com.solmetro.valnoro.activity.FolderAndDocumentListActivity openQ1(Context context, Account account) throws Exception {
        com.solmetro.valnoro.activity.FolderAndDocumentListActivity reports = openReports(context, account);
        android.widget.ListView list = reports.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        com.solmetro.valnoro.activity.FolderAndDocumentListActivity q1 = next(reports, com.solmetro.valnoro.activity.FolderAndDocumentListActivity.class);
        android.widget.ListView rows = q1.findViewById(android.R.id.list);
        waitFor(() -> rows.getChildCount() > 0);
        return q1;
    }

    /** The folder list of the workspace Reports, opened as the workspace list opens it. */
    static com.solmetro.valnoro.activity.FolderAndDocumentListActivity openReports(Context context, Account account) throws Exception {
        com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager api = home(context, account);
        String room = null;
        for (com.valnoro.api.sdk.json.WorkspaceInfoJson w : com.solmetro.valnoro.api.ValnoroSingleton.getAllWorkspaces()) if ("Reports".equals(w.getName())) room = w.getId();
        android.app.Activity home = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        com.solmetro.valnoro.activity.FolderAndDocumentListActivity.startActivity(home, room, null, "", "Reports", null, null,
                api.getWebOnlyApiClient().getUserData(), false, false, "");
        com.solmetro.valnoro.activity.FolderAndDocumentListActivity reports = next(home, com.solmetro.valnoro.activity.FolderAndDocumentListActivity.class);
        android.widget.ListView list = reports.findViewById(android.R.id.list);
        waitFor(() -> list.getChildCount() > 0);
        return reports;
    }

    /** The device is connected through Wi-Fi. */
    static void onWifi(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** The window's picture, written to target/NAME.png. */
    static void shot(android.view.Window window, String name) throws Exception {
        android.view.View root = window.getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The row of the list that shows the name. */
    static android.view.View row(android.app.Activity screen, String name) {
        return row((android.widget.ListView) screen.findViewById(android.R.id.list), name);
    }

    static android.view.View row(android.widget.ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView t = list.getChildAt(i).findViewById(com.solmetro.valnoro.R.id.name);
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not listed");
    }

    /** One call to the server's API as the given user (a container sign-in's token). */
    static com.fasterxml.jackson.databind.JsonNode call(String email, String method, String path, String body) throws Exception {
        HttpsURLConnection t = (HttpsURLConnection) new URL("https://" + site() + "/api/3.0/authentication/token/good/create").openConnection();
        t.setSSLSocketFactory(trust());
        t.setRequestMethod("POST");
        t.setDoOutput(true);
        t.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = t.getOutputStream()) {
            o.write(("{\"goodToken\":\"container-" + email.substring(0, email.indexOf('@')) + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String token = new com.fasterxml.jackson.databind.ObjectMapper().readTree(t.getInputStream()).path("token").asText();
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + site() + "/api/3.0" + path).openConnection();
        c.setSSLSocketFactory(trust());
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new com.fasterxml.jackson.databind.ObjectMapper().readTree(c.getInputStream());
    }

    static javax.net.ssl.SSLSocketFactory trust() throws Exception {
        java.security.KeyStore trust = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(new File(dir, "trust.p12"))) {
            trust.load(in, "changeit".toCharArray());
        }
        javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        return ssl.getSocketFactory();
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

    /** A small PDF with one line of text on each page. */
    static byte[] pdf(String... pages) {
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        java.util.List<Integer> offs = new java.util.ArrayList<>();
        int n = pages.length;
        String kids = "";
        for (int i = 0; i < n; i++) kids += (4 + 2 * i) + " 0 R ";
        String[] objs = new String[3 + 2 * n];
        objs[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objs[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>";
        objs[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int i = 0; i < n; i++) {
            objs[3 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>";
            String s = "BT /F1 24 Tf 30 340 Td (" + pages[i] + ") Tj ET";
            objs[4 + 2 * i] = "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream";
        }
        for (int i = 0; i < objs.length; i++) {
            offs.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offs) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
