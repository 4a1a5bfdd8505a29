package com.solmetro.valnoro.collab;

import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.AppStart;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.EnterEmailFragment;
import com.solmetro.valnoro.TestServer;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** Starts the replacement document server for the collaboration jobs and signs ann in as a container sign-in does. */
final class CollabTestSupport {
    static final String ANN = "ann@example.com";
    static Process server;
    static int port;
    static String token;

    static synchronized void startServer() throws Exception {
        if (server != null) return;
        File dir = Files.createTempDirectory("collab").toFile();
        String seed = "{\"users\":[" + user(ANN, "Ann Owner") + "," + user("bob@example.com", "Bob") + "," + user("carl@example.com", "Carl") + "," + user("dave@example.com", "Dave")
                + "," + user("erin@example.com", "Erin") + "," + user("frank@example.com", "Frank") + "," + user("gina@example.com", "Gina") + "," + user("hal@example.com", "Hal") + "," + user("ivy@example.com", "Ivy") + "],"
                + "\"workspaces\":[{\"name\":\"Projects\",\"owner\":\"" + ANN + "\",\"members\":{\"gina@example.com\":\"CONTRIBUTOR\"},\"folders\":[\"Plans\"],"
                + "\"documents\":[{\"folder\":\"Plans\",\"name\":\"plan.pdf\",\"text\":\"the plan\"},{\"folder\":\"Plans\",\"name\":\"brief.pdf\",\"text\":\"the brief\"}]},"
                // a workspace in an external repository, its items named by their paths there
                + "{\"name\":\"Contracts\",\"owner\":\"" + ANN + "\",\"repository\":\"Team share\",\"path\":\"/sites/legal\",\"folders\":[\"Drafts\"],"
                + "\"documents\":[{\"folder\":\"Drafts\",\"name\":\"draft.txt\",\"text\":\"a draft\"},{\"name\":\"top.txt\",\"text\":\"top\"}]}],"
                + "\"repositories\":[{\"name\":\"Team share\",\"type\":\"CMIS\"}]}";
        TestServer started = TestServer.start(dir, seed);
        server = started.process;
        port = started.port;
    }

    private static String user(String email, String name) {
        return "{\"email\":\"" + email + "\",\"fullName\":\"" + name + "\",\"password\":\"pw\",\"containerToken\":\"container-" + email + "\"}";
    }

    static String site() {
        return "localhost:" + port;
    }

    /** The account that ann's container sign-in leaves: the server's token, kept by the account manager. */
    static Account signIn(Context context) throws Exception {
        startServer();
        com.valnoro.api.sdk.Util.setIsDynamicsApp(com.valnoro.good.GDUtils.isBlackBerryDynamicsApp(context));
        token = tokenOf(ANN);
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, ANN, site());
        AccountManager am = AccountManager.get(context);
        am.addAccountExplicitly(account, "refresh", null);
        am.setUserData(account, "authType", "OAUTH");
        am.setUserData(account, "server_url", "https://" + site());   // as the sign-in keeps it (ValnoRoAuthActivity hands OAuthActivity "https://" + server)
        am.setAuthToken(account, "com.solmetro.valnoro.authenticator", token);
        ValnoRoAccountManager.setActiveAccount(account, context);
        // ann has allowed the app her contacts, as the screens that suggest recipients ask at their start
        org.robolectric.Shadows.shadowOf((android.app.Application) context.getApplicationContext()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "7d1e3a5c2b4f6089");
        if (java.security.Security.getProvider("BC") == null) java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        com.solmetro.valnoro.security.ValnoroSecureDataCrypter crypter = com.solmetro.valnoro.security.ValnoroSecureDataCrypter.getInstance();
        if (!crypter.isInitialized()) crypter.init(context, ValnoRoAccountManager.getDefaultPasscode(context, account));
        return account;
    }

    /** The guid of the seeded document plan.pdf in Projects/Plans, as ann's listing gives it. */
    static String planGuid() throws Exception {
        return guidOf("plan.pdf");
    }

    /** The guid of a seeded document in Projects/Plans (brief.pdf is for the access requests alone). */
    static String guidOf(String name) throws Exception {
        for (JsonNode room : call("GET", "/rooms", null).path("items")) {
            if (!"Projects".equals(room.path("name").asText())) continue;
            for (JsonNode item : call("GET", "/rooms/" + room.path("id").asText() + "/root/Plans", null).path("items")) {
                if (name.equals(item.path("name").asText())) return item.path("guid").asText();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** One call to the server's API as ann (before sign-in, without a token). */
    static JsonNode call(String method, String path, String body) throws Exception {
        return callAs(token, method, path, body);
    }

    /** The server's token for another seeded user's container sign-in. */
    static String tokenOf(String email) throws Exception {
        return TestServer.token(site(), null, "container-" + email);
    }

    static JsonNode callAs(String bearer, String method, String path, String body) throws Exception {
        return TestServer.call(site(), null, bearer, method, path, body);
    }

    /** A finger's tap on the middle of the shown view (one of no size takes none) once the screen has settled, and what the tap posted. */
    static void touch(View view) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppStart.touch(view);
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap on the dialog's shown text. */
    static void tap(Dialog dialog, String text) {
        ShadowLooper.idleMainLooper();
        View label = AppStart.findText(dialog.getWindow().getDecorView(), text);
        assertTrue(text + " is shown", label != null && label.getHeight() > 0);
        touch(label);
    }

    /** Lets the main looper run what the screens posted, and the background tasks finish. */
    /** What the start and the home page keep before a list opens: the user data in the app's cache and the workspaces in the drawer's. */
    static ValnoRoApiManager homeKept(Context context, Account account) throws Exception {
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        api.getSyncedCacheApiClient().getUserData();
        ValnoroUtils.listRoomsByType(api.getSyncedCacheApiClient(), true, false, true);
        ValnoroUtils.updateWorkspacesInSingleton(context, account);
        return api;
    }

    /** The address typed into the screen's address field (its EnterEmailFragment), then its Share. */
    static void share(FragmentActivity screen, String address) throws Exception {
        MultiAutoCompleteTextView to = ((EnterEmailFragment) screen.getSupportFragmentManager().findFragmentById(R.id.enter_mail_fragment)).getView().findViewById(R.id.mactvTo);
        to.append(address);
        to.append(" ");
        screen.findViewById(R.id.btnShare).performClick();
        idle();
    }

    static void idle() throws Exception {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }
}
