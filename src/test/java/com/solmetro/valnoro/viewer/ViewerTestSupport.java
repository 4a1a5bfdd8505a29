package com.solmetro.valnoro.viewer;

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

/** Starts the replacement document server for the viewer's jobs and signs a user in as the app does. */
final class ViewerTestSupport {
    static final String EMAIL = "ann@example.com";
    static final String CONTAINER_TOKEN = "container-ann";
    static Process server;
    static int port;
    static File dir;
    /** The server's token of the signed-in user. */
    static String token;

    static synchronized void startServer() throws Exception {
        if (server != null) return;
        dir = Files.createTempDirectory("viewer").toFile();
        Files.write(new File(dir, "report.pdf").toPath(), pdf("Quarterly report", "Second page", "Summary of results"));
        Files.write(new File(dir, "memo.pdf").toPath(), pdf("Please read this memo"));
        String seed = "{\"serverVersion\":\"3.6.5\",\"users\":[{\"email\":\"" + EMAIL + "\",\"fullName\":\"Ann Reader\",\"password\":\"pw\",\"containerToken\":\"" + CONTAINER_TOKEN + "\"}],"
                + "\"workspaces\":[{\"name\":\"Reports\",\"owner\":\"" + EMAIL + "\",\"members\":{},\"folders\":[\"Q1\"],"
                + "\"documents\":[{\"folder\":\"Q1\",\"file\":\"report.pdf\",\"name\":\"report.pdf\"}]},"
                + "{\"name\":\"Notices\",\"owner\":\"" + EMAIL + "\",\"members\":{},\"folders\":[\"Memos\"],"
                + "\"documents\":[{\"folder\":\"Memos\",\"file\":\"memo.pdf\",\"name\":\"memo.pdf\"}]}]}";
        // The organization's settings: its users may be asked to confirm reading documents.
        Files.write(new File(dir, "db.json").toPath(), ("{\"policy\":{\"enableReadConfirmation\":true,"
                + "\"exchanges\":{\"enableReadConfirmation\":true},\"workspaces\":{\"enableReadConfirmation\":true}}}").getBytes(StandardCharsets.UTF_8));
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
        java.security.KeyStore trust = java.security.KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(new File(dir, "trust.p12"))) {
            trust.load(in, "changeit".toCharArray());
        }
        javax.net.ssl.TrustManagerFactory tmf = javax.net.ssl.TrustManagerFactory.getInstance(javax.net.ssl.TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        c.setSSLSocketFactory(ssl.getSocketFactory());
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("{\"goodToken\":\"" + CONTAINER_TOKEN + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        token = new com.fasterxml.jackson.databind.ObjectMapper().readTree(body).path("token").asText();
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

    /** One call to the server's API as the signed-in user. */
    static com.fasterxml.jackson.databind.JsonNode call(String method, String path, String body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + site() + "/api/3.0" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        byte[] out = c.getInputStream().readAllBytes();
        return new com.fasterxml.jackson.databind.ObjectMapper().readTree(out.length == 0 ? "null".getBytes() : out);
    }

    /** Lets the main looper run what the screens posted while background work goes on, until done() holds or the time is up. */
    static boolean idleUntil(java.util.function.BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return done.getAsBoolean();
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

    /** A small PDF with one line of text on each page, and an outline entry (bookmark) for each page titled with its text. */
    static byte[] pdf(String... pages) {
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        java.util.List<Integer> offs = new java.util.ArrayList<>();
        int n = pages.length;
        String kids = "";
        for (int i = 0; i < n; i++) kids += (4 + 2 * i) + " 0 R ";
        int outlines = 4 + 2 * n;
        String[] objs = new String[3 + 3 * n + 1];
        objs[0] = "<< /Type /Catalog /Pages 2 0 R /Outlines " + outlines + " 0 R >>";
        objs[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>";
        objs[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int i = 0; i < n; i++) {
            objs[3 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>";
            String s = "BT /F1 24 Tf 30 340 Td (" + pages[i] + ") Tj ET";
            objs[4 + 2 * i] = "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream";
        }
        objs[outlines - 1] = "<< /Type /Outlines /First " + (outlines + 1) + " 0 R /Last " + (outlines + n) + " 0 R /Count " + n + " >>";
        for (int i = 0; i < n; i++) {
            objs[outlines + i] = "<< /Title (" + pages[i] + ") /Parent " + outlines + " 0 R /Dest [" + (4 + 2 * i) + " 0 R /Fit]"
                    + (i > 0 ? " /Prev " + (outlines + i) + " 0 R" : "") + (i < n - 1 ? " /Next " + (outlines + i + 2) + " 0 R" : "") + " >>";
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
