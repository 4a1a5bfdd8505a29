package com.solmetro.valnoro.core;

import android.accounts.Account;
import android.content.Context;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.authenticator.WDAndroidAccountManager;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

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

/**
 * The core jobs' tests: starts the replacement document server (one workspace "Reports" with the
 * folder Q1 and report.pdf in it) and signs Ann in as the container sign-in leaves her account.
 */
public final class CoreServer {
    public static final String EMAIL = "ann@example.com";
    static final String CONTAINER_TOKEN = "container-ann";
    public static Process server;
    public static File dir;
    public static String site;

    private CoreServer() {
    }

    static synchronized void start() throws Exception {
        if (server != null) return;
        dir = Files.createTempDirectory("core").toFile();
        Files.write(new File(dir, "report.pdf").toPath(), pdf("Quarterly report"));
        String seed = "{\"users\":[{\"email\":\"" + EMAIL + "\",\"fullName\":\"Ann Reader\",\"password\":\"pw\",\"containerToken\":\"" + CONTAINER_TOKEN + "\"}],"
                + "\"workspaces\":[{\"name\":\"Reports\",\"owner\":\"" + EMAIL + "\",\"members\":{},\"folders\":[\"Q1\"],"
                + "\"documents\":[{\"folder\":\"Q1\",\"file\":\"report.pdf\",\"name\":\"report.pdf\"}]}]}";
        Files.write(new File(dir, "seed.json").toPath(), seed.getBytes(StandardCharsets.UTF_8));
        File jar = new File("stubs/server/target/docserver.jar");
        if (!jar.exists()) {
            new ProcessBuilder("mvn", "-q", "-o", "-f", "stubs/server/pom.xml", "package", "-DskipTests").inheritIO().start().waitFor();
        }
        server = new ProcessBuilder("java", "-jar", jar.getAbsolutePath(), "--port", "0", "--data", dir.getPath(),
                "--truststore", new File(dir, "trust.p12").getPath(), "--seed", new File(dir, "seed.json").getPath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        Pattern listening = Pattern.compile("listening on (https://localhost:\\d+)");
        for (String line; site == null && (line = out.readLine()) != null; ) {
            Matcher m = listening.matcher(line);
            if (m.find()) site = m.group(1);
        }
        new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } }).start();
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
    }

    /** Ann's account as the container sign-in leaves it (token from the container token, secure store open). */
    public static Account signIn(Context context) throws Exception {
        start();
        String host = site.substring("https://".length());
        com.valnoro.api.sdk.Util.setIsDynamicsApp(com.valnoro.good.GDUtils.isBlackBerryDynamicsApp(context));
        HttpsURLConnection c = (HttpsURLConnection) new URL(site + "/api/3.0/authentication/token/good/create").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream o = c.getOutputStream()) {
            o.write(("{\"goodToken\":\"" + CONTAINER_TOKEN + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        String token = body.replaceAll("(?s).*\"token\"\\s*:\\s*\"([^\"]+)\".*", "$1");
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, EMAIL, host);
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5c0e3a1d2b4f6789");
        if (java.security.Security.getProvider("BC") == null) java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        ValnoRoAccountManager.setActiveAccount(account, context);
        WDAndroidAccountManager am = WDAndroidAccountManager.get(context);
        am.addAccountExplicitly(account, "refresh", null);
        am.setUserData(account, "authType", "OAUTH");
        // As the sign-in keeps it: "https://" + the site typed in.
        am.setUserData(account, "server_url", site);
        ValnoroSecureDataCrypter crypter = ValnoroSecureDataCrypter.getInstance();
        if (!crypter.isInitialized()) crypter.init(context, ValnoRoAccountManager.getDefaultPasscode(context, account));
        am.setAuthToken(account, "com.solmetro.valnoro.authenticator", token);
        ValnoroSDKUtils.getSharedPreferences(context).edit().putString("last_used_server_url", host)
                .putString("LAST_USED_ACCOUNT_NAME", account.name).commit();
        com.valnoro.api.sdk.APIRunner.setApiAddress(site + "/api");
        ValnoRoComponentManager.invalidateApiManager();
        ValnoRoComponentManager.getValnoRoApiManager(context, account);
        return account;
    }

    /** The workspace of that name, as the workspace list reads it (and caches it). */
    public static WorkspaceInfoJson workspace(String name) throws Exception {
        for (BaseJson item : ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().listRooms(false, false, true).getItems()) {
            if (name.equals(((WorkspaceInfoJson) item).getName())) return (WorkspaceInfoJson) item;
        }
        return null;
    }

    /** Waits up to the given time for the condition. */
    public static boolean waitFor(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Counted in real sleeps: the test's clock is Robolectric's.
        for (long waited = 0; waited < millis; waited += 50) {
            if (condition.getAsBoolean()) return true;
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** A small one-page PDF with a line of text. */
    static byte[] pdf(String text) {
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        String s = "BT /F1 24 Tf 30 340 Td (" + text + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [4 0 R] /Count 1 >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents 5 0 R >>",
                "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream"};
        int[] offs = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offs[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offs) sb.append(String.format("%010d 00000 n \n", o));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
