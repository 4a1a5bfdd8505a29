package com.solmetro.valnoro;

import android.accounts.Account;
import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.authenticator.WDAndroidAccountManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/** The replacement document server (stubs/server) as the jobs' tests start it, and the container sign-in that they give a user. */
public final class TestServer {
    public final File dir;
    public final Process process;
    public final int port;
    /** The launcher services' port (plain HTTP), where the options ask for them (--launcher-port 0), else 0. */
    public final int launcherPort;

    private TestServer(File dir, Process process, int port, int launcherPort) {
        this.dir = dir;
        this.process = process;
        this.port = port;
        this.launcherPort = launcherPort;
    }

    /** Starts the server on a free port with its data in dir, the seed's users and workspaces and the further options; the JVM trusts its certificate. */
    public static TestServer start(File dir, String seed, String... options) throws Exception {
        Files.write(new File(dir, "seed.json").toPath(), seed.getBytes(StandardCharsets.UTF_8));
        File jar = new File("stubs/server/target/docserver.jar");
        if (!jar.exists()) {
            new ProcessBuilder("mvn", "-q", "-o", "-f", "stubs/server/pom.xml", "package", "-DskipTests").inheritIO().start().waitFor();
        }
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of("java", "-jar", jar.getAbsolutePath(), "--port", "0",
                "--data", dir.getPath(), "--truststore", new File(dir, "trust.p12").getPath(), "--seed", new File(dir, "seed.json").getPath()));
        command.addAll(java.util.List.of(options));
        Process server = new ProcessBuilder(command).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        Pattern listening = Pattern.compile("listening on http(s?)://localhost:(\\d+)");
        int port = 0, launcherPort = 0;
        for (String line; port == 0 && (line = out.readLine()) != null; ) {
            Matcher m = listening.matcher(line);
            if (!m.find()) continue;
            if (m.group(1).isEmpty()) launcherPort = Integer.parseInt(m.group(2));
            else port = Integer.parseInt(m.group(2));
        }
        new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } }).start();
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        return new TestServer(dir, server, port, launcherPort);
    }

    public String site() {
        return "localhost:" + port;
    }

    /** Sockets that trust the server's certificate, whatever SSL context an earlier test left as the default. */
    public static SSLSocketFactory trust(File dir) throws Exception {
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

    /** One call to the API of the server at site (with the bearer's token if any, through ssl if given); an empty answer reads as null. */
    public static JsonNode call(String site, SSLSocketFactory ssl, String bearer, String method, String path, String body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + site + "/api/3.0" + path).openConnection();
        if (ssl != null) c.setSSLSocketFactory(ssl);
        c.setRequestMethod(method);
        if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        byte[] out = c.getInputStream().readAllBytes();
        return new ObjectMapper().readTree(out.length == 0 ? "null".getBytes() : out);
    }

    /** The server's token for a container sign-in with the container token. */
    public static String token(String site, SSLSocketFactory ssl, String containerToken) throws Exception {
        return call(site, ssl, null, "POST", "/authentication/token/good/create", "{\"goodToken\":\"" + containerToken + "\"}").path("token").asText();
    }

    /**
     * What a container sign-in keeps (OAuthActivity.onAuthorizationCompleted) for email at site: the account,
     * its server (serverUrl as the part's sign-in keeps it), the secure store opened with the default passcode,
     * the token through the app's account manager, and the API pointed at the server (LaunchActivity).
     */
    public static Account signIn(Context context, String email, String site, String serverUrl, String token, String androidId) throws Exception {
        // As on a device, unbinding a service does not call the connection's onServiceDisconnected.
        org.robolectric.Shadows.shadowOf((android.app.Application) context.getApplicationContext()).setUnbindServiceCallsOnServiceDisconnected(false);
        // As the start (LaunchActivity.init) sets it for a container build.
        com.valnoro.api.sdk.Util.setIsDynamicsApp(com.valnoro.good.GDUtils.isBlackBerryDynamicsApp(context));
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, email, site);
        // A device has an id (the secure store salts its key with it).
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, androidId);
        // A device's BC provider has the key derivation (PBKDF2WithHmacSHA1And8bit) the secure store uses.
        if (java.security.Security.getProvider("BC") == null) java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        // and its key store (Robolectric has none).
        DeviceKeyStore.install();
        ValnoRoAccountManager.setActiveAccount(account, context);
        WDAndroidAccountManager am = WDAndroidAccountManager.get(context);
        am.addAccountExplicitly(account, "refresh", null);
        am.setUserData(account, "authType", "OAUTH");
        am.setUserData(account, "server_url", serverUrl);
        com.solmetro.valnoro.security.ValnoroSecureDataCrypter crypter = com.solmetro.valnoro.security.ValnoroSecureDataCrypter.getInstance();
        if (!crypter.isInitialized()) crypter.init(context, ValnoRoAccountManager.getDefaultPasscode(context, account));
        am.setAuthToken(account, "com.solmetro.valnoro.authenticator", token);
        com.valnoro.api.sdk.APIRunner.setApiAddress("https://" + site + "/api");
        return account;
    }

    /** The app's process-wide singletons start empty, as in a new process (tests share one JVM). */
    public static void freshProcess() throws Exception {
        String[][] fields = {
                {"com.solmetro.valnoro.authenticator.WDAndroidAccountManager", "wdAndroidAccountManager"},
                {"com.solmetro.valnoro.authenticator.ValnoRoAccountManager", "mActiveAccount"},
                {"com.solmetro.valnoro.security.ValnoroSecureDataCrypter", "mDataCrypter"},
                {"com.solmetro.valnoro.utils.ValnoRoComponentManager", "apiManager"},
                {"com.solmetro.valnoro.utils.ValnoRoComponentManager", "wdSQL"},
                {"com.solmetro.valnoro.utils.ValnoRoComponentManager", "lastAccount"},
                {"com.solmetro.valnoro.upload.UploadManager", "uploadManager"},
                {"com.solmetro.valnoro.upload.UploadManager", "uploadService"},
                {"com.solmetro.valnoro.service.download.BackgroundUpdateManager", "backgroundUpdateManager"},
                {"com.solmetro.valnoro.service.download.BackgroundUpdateManager", "backgroundUpdateService"},
                {"com.solmetro.valnoro.adapter.NavigationListAdapter", "mItemSelected"}};
        for (String[] f : fields) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A small PDF with one line of text on each page. */
    public static byte[] pdf(String... pages) {
        return pdf(false, pages);
    }

    /**
     * A small PDF with one line of text on each page and, with outline, an outline entry (bookmark) for each page titled with its text
     * and a link at the foot of page 1 (30..270 x 40..80) to the last page.
     */
    public static byte[] pdf(boolean outline, String... pages) {
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        java.util.List<Integer> offs = new java.util.ArrayList<>();
        int n = pages.length;
        String kids = "";
        for (int i = 0; i < n; i++) kids += (4 + 2 * i) + " 0 R ";
        int outlines = 4 + 2 * n;
        String[] objs = new String[3 + 2 * n + (outline ? n + 1 : 0)];
        objs[0] = "<< /Type /Catalog /Pages 2 0 R" + (outline ? " /Outlines " + outlines + " 0 R" : "") + " >>";
        objs[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>";
        objs[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int i = 0; i < n; i++) {
            boolean link = outline && i == 0;
            objs[3 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R"
                    + (link ? " /Annots [<< /Type /Annot /Subtype /Link /Rect [30 40 270 80] /Border [0 0 0] /Dest [" + (2 + 2 * n) + " 0 R /Fit] >>]" : "") + " >>";
            String s = "BT /F1 24 Tf 30 340 Td (" + pages[i] + ") Tj ET" + (link ? " BT /F1 14 Tf 30 55 Td (Go to the last page) Tj ET" : "");
            objs[4 + 2 * i] = "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream";
        }
        if (outline) {
            objs[outlines - 1] = "<< /Type /Outlines /First " + (outlines + 1) + " 0 R /Last " + (outlines + n) + " 0 R /Count " + n + " >>";
            for (int i = 0; i < n; i++) {
                objs[outlines + i] = "<< /Title (" + pages[i] + ") /Parent " + outlines + " 0 R /Dest [" + (4 + 2 * i) + " 0 R /Fit]"
                        + (i > 0 ? " /Prev " + (outlines + i) + " 0 R" : "") + (i < n - 1 ? " /Next " + (outlines + i + 2) + " 0 R" : "") + " >>";
            }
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
