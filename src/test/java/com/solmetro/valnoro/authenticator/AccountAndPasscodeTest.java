package com.solmetro.valnoro.authenticator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.solmetro.gd.GDAndroid;
import com.solmetro.valnoro.TestServer;
import com.solmetro.valnoro.authenticator.oauth.OAuthActivity;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/** Accounts kept in Android's AccountManager, the passcode and the data-at-rest crypter it unlocks, a container account's session renewed. */
@RunWith(RobolectricTestRunner.class)
public class AccountAndPasscodeTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // the device's id, which salts the passcode hash and the crypter's key
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c3e9b7d2468");
        ValnoroSecureDataCrypter.resetDataCrypter(context);
    }

    @Test
    public void accountIsAddedAndReadBackThroughBothManagers() {
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, "ann@example.com", "https://site.example");
        assertTrue(WDAndroidAccountManager.get(context).addAccountExplicitly(account, null, null));
        ValnoRoAccountManager.setActiveAccount(account, context);

        Account[] accounts = AccountManager.get(context).getAccountsByType(AuthConstants.ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals(account, ValnoRoAccountManager.getActiveAccount(context));
        assertEquals("ann@example.com", ValnoRoAccountManager.getMailFromAccountName(context, accounts[0].name));
        assertEquals("site.example", ValnoRoAccountManager.getServerFromAccountName(context, accounts[0].name));
        assertEquals(account, ValnoRoAccountManager.getAccountOfServer(context, "https://site.example"));
    }

    @Test
    public void authenticatorServiceAnswersAddAccountWithTheSignInScreen() throws Exception {
        ValnoRoAuthService service = Robolectric.setupService(ValnoRoAuthService.class);
        assertNotNull(service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));

        Bundle result = new ValnoRoAuthenticator(context).addAccount(null, AuthConstants.ACCOUNT_TYPE, AuthConstants.AUTHTOKEN_TYPE, null, new Bundle());
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(AuthConstants.ADD_VALNORO_ACCOUNT_ACTION, intent.getAction());
        assertEquals(ValnoRoAuthActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void passcodeIsSetVerifiedAndUnlocksTheCrypter() throws Exception {
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, "ann@example.com", "https://site.example");
        byte[] pin = "2580".getBytes(StandardCharsets.UTF_8);
        // as the API client does for an account without a passcode of its own
        ValnoroSecureDataCrypter.getInstance().init(context, ValnoRoAccountManager.getDefaultPasscode(context, account));

        assertTrue(ValnoRoAccountManager.setPin(context, account, pin));
        assertTrue(ValnoRoAccountManager.isPasscodeSet(context));
        assertTrue(ValnoRoAccountManager.getStoredPasscode(context).startsWith("$2a$04$"));
        assertFalse(ValnoRoAccountManager.verifyPIN(context, account, "1111".getBytes(StandardCharsets.UTF_8)));
        assertTrue(ValnoRoAccountManager.verifyPIN(context, account, pin));

        ValnoroSecureDataCrypter crypter = ValnoroSecureDataCrypter.getInstance();
        assertTrue(crypter.isInitialized());
        String secret = "{\"privateKey\":\"MIIE...\"}";
        String stored = crypter.encryptString(context, secret);
        assertNotEquals(secret, stored);
        assertEquals(secret, crypter.decryptString(context, stored));
        byte[] raw = "annotation json".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(raw, crypter.decrypt(context, crypter.encrypt(context, raw)));
    }

    /** A passcode changed with the stored one taken as the old: the change is made and the data stays readable. */
    @Test
    public void passcodeChangedFromTheStoredOneIsChanged() throws Exception {
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, "ann@example.com", "https://site.example");
        ValnoroSecureDataCrypter.getInstance().init(context, ValnoRoAccountManager.getDefaultPasscode(context, account));
        assertTrue(ValnoRoAccountManager.setPin(context, account, "2580".getBytes(StandardCharsets.UTF_8)));
        ValnoroSecureDataCrypter crypter = ValnoroSecureDataCrypter.getInstance();
        String stored = crypter.encryptString(context, "annotation json");

        assertTrue(ValnoRoAccountManager.changePIN(context, account, "1357".getBytes(StandardCharsets.UTF_8)));
        assertEquals("annotation json", crypter.decryptString(context, stored));
    }

    /**
     * An ADFS sign-in with user name and password talks to its servers in the background (the screen is up while the
     * server has not answered) and keeps its HTTP log among the app's own files, not in shared storage.
     */
    @Test
    public void adfsSignInLogStaysInTheAppsFiles() throws Exception {
        // a slow SAML server: it ends the connection 5 s after the sign-in opened it (plain HTTP, which leaves the JVM's
        // default TLS context to the next test's server)
        java.net.ServerSocket slow = new java.net.ServerSocket(0);
        slow.setSoTimeout(15000);
        java.util.concurrent.atomic.AtomicBoolean answered = new java.util.concurrent.atomic.AtomicBoolean();
        Thread server = new Thread(() -> {
            try (java.net.ServerSocket s = slow; java.net.Socket connection = s.accept()) {
                Thread.sleep(5000);
                answered.set(true);
            } catch (Exception e) {
                answered.set(true);   // no connection came
            }
        });
        server.start();
        com.valnoro.api.sdk.Util.setIsDynamicsApp(true);   // as LaunchActivity sets it in the container app
        Intent intent = new Intent(context, OAuthActivity.class).putExtra("authorizationUri", "http://localhost:" + slow.getLocalPort() + "/oauth/authorize")
                .putExtra("server_url", "https://127.0.0.1:1").putExtra("user_name", "ann").putExtra("user_password", "secret").putExtra("isSAML", true);
        Robolectric.buildActivity(OAuthActivity.class, intent).create();
        assertFalse(answered.get());
        server.join();
        File log = new File(context.getFilesDir(), "wd/adfs.log");
        for (int i = 0; i < 150 && !log.exists(); i++) {
            Thread.sleep(100);
        }
        // the screen made the process-wide account manager over this test's context; the next test starts without it, as a new process
        java.lang.reflect.Field accountManager = WDAndroidAccountManager.class.getDeclaredField("wdAndroidAccountManager");
        accountManager.setAccessible(true);
        accountManager.set(null, null);

        assertTrue(log.exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "wd/adfs.log").exists());
    }

    /** A sign-in code handed to the app whose exchange for a token fails (the site out of reach): the user is told and the empty screen closes. */
    @Test
    public void signInCodeThatCouldNotBeExchangedClosesTheScreen() throws Exception {
        ValnoroSDKUtils.getSharedPreferences(context).edit().putString("lastTokenUri", "https://127.0.0.1:1/oauth/token")
                .putString("lastServerUri", "https://127.0.0.1:1").commit();
        OAuthActivity screen = Robolectric.buildActivity(OAuthActivity.class,
                new Intent(context, OAuthActivity.class).putExtra("code", "c0de")).setup().get();
        for (int i = 0; i < 150 && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        // the next test starts without the account manager that the screen made over this test's context
        java.lang.reflect.Field accountManager = WDAndroidAccountManager.class.getDeclaredField("wdAndroidAccountManager");
        accountManager.setAccessible(true);
        accountManager.set(null, null);

        assertEquals(context.getString(R.string.authentication_server_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /** "Don't know your site?" while the site's server is out of reach: no mail was asked for, so the form stays, the user is told and no sign-in waits for that mail. */
    @Test
    public void siteMailThatCouldNotBeRequestedIsNotShownAsSent() throws Exception {
        WhatsYourSiteActivity screen = Robolectric.buildActivity(WhatsYourSiteActivity.class,
                new Intent(context, WhatsYourSiteActivity.class).putExtra("email", "ann@example.com")).setup().get();
        screen.findViewById(R.id.authButton).performClick();
        for (int i = 0; i < 150 && ShadowToast.getLatestToast() == null && screen.findViewById(R.id.checkInboxMessageContainer).getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginLayout).getVisibility());
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.checkInboxMessageContainer).getVisibility());
        assertEquals(context.getString(R.string.authentication_server_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(ValnoroSDKUtils.getSharedPreferences(context).getBoolean("dont_know_site", false));
    }

    /** A container account whose session the server ended: a call made on the main thread gets the container's new token and goes on. */
    @Test
    public void containerRenewsAnEndedSessionForACallOnTheMainThread() throws Exception {
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String site = "localhost:" + port;
        // the server knows the container's token for this site (the stand-in's form; its settings name no user)
        String containerToken = "standin." + Base64.getUrlEncoder().withoutPadding().encodeToString(("\n\n" + site).getBytes(StandardCharsets.UTF_8));
        TestServer.start(Files.createTempDirectory("container").toFile(),
                "{\"users\":[{\"email\":\"ann@example.com\",\"containerToken\":\"" + containerToken + "\"}]}", "--port", String.valueOf(port));
        GDAndroid.getInstance().activityInit(Robolectric.buildActivity(Activity.class).get());
        Account account = TestServer.signIn(context, "ann@example.com", site, "https://" + site, "ended", "5a1f0c3e9b7d2468");
        WDAndroidAccountManager.get(context).setPassword(account, "DynamicsSSOAuth");
        ValnoroSDKUtils.getSharedPreferences(context).edit().putString("last_used_server_url", site).commit();

        assertEquals("ann@example.com", ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient().getUserData().getEmail());
    }
}
