package com.solmetro.valnoro.core;

import android.accounts.Account;
import android.content.Context;

import com.solmetro.valnoro.TestServer;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.io.File;
import java.nio.file.Files;

/**
 * The core jobs' tests: starts the replacement document server (one workspace "Reports" with the
 * folder Q1 and report.pdf in it, and "Contracts" in an external repository with draft.txt) and signs Ann in as the container sign-in leaves her account.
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
                + "\"documents\":[{\"folder\":\"Q1\",\"file\":\"report.pdf\",\"name\":\"report.pdf\"}]},"
                + "{\"name\":\"Contracts\",\"owner\":\"" + EMAIL + "\",\"repository\":\"Team share\",\"path\":\"/sites/legal\",\"documents\":[{\"name\":\"draft.txt\",\"text\":\"a draft\"}]}],"
                + "\"repositories\":[{\"name\":\"Team share\",\"type\":\"CMIS\"}]}";
        TestServer started = TestServer.start(dir, seed);
        server = started.process;
        site = "https://" + started.site();
    }

    /** Ann's account as the container sign-in leaves it (token from the container token, secure store open). */
    public static Account signIn(Context context) throws Exception {
        start();
        String host = site.substring("https://".length());
        String token = TestServer.token(host, null, CONTAINER_TOKEN);
        // The server as the sign-in keeps it: "https://" + the site typed in.
        Account account = TestServer.signIn(context, EMAIL, host, site, token, "5c0e3a1d2b4f6789");
        ValnoroSDKUtils.getSharedPreferences(context).edit().putString("last_used_server_url", host)
                .putString("LAST_USED_ACCOUNT_NAME", account.name).commit();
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
        return TestServer.pdf(text);
    }
}
