package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.media.RingtoneManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.TestServer;
import com.solmetro.valnoro.activity.LogoutActivity;
import com.solmetro.valnoro.activity.PINLockActivity;
import com.solmetro.valnoro.activity.ValnoroPreferencesActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.passcode.PasscodeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Settings: every row labelled, the notification choices the server's (one turned off stays so); Wi-Fi-only turned off (confirmed) and the passcode turned on stay so when the screen is opened
 * again; Help, Privacy and the Quick start guide open their pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void wifiOnlyAndPasscodePersist() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreensTestSupport.signIn(app);
        ActivityController<ValnoroPreferencesActivity> settings = open(app);
        // each row says what it is
        for (int id : new int[] {R.id.download_only_via_wifi, R.id.use_passcode, R.id.show_notifications, R.id.clear_offline_cache,
                R.id.drawer_support_btn, R.id.add_account, R.id.sign_out}) {
            assertFalse(((TextView) settings.get().findViewById(id)).getText().toString().isEmpty());
        }
        // the device's notification choices come from the server; then they may be changed
        ScreensTestSupport.waitFor(() -> settings.get().findViewById(R.id.show_notifications_mentions).hasOnClickListeners());
        Switch mentions = settings.get().findViewById(R.id.show_notifications_mentions);
        assertTrue(mentions.isChecked());
        mentions.performClick();   // turned off (confirmed) at the server
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreensTestSupport.waitFor(() -> {
            try {
                return !ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/notifications/user/device/notifications/settings/list",
                        "{\"deviceType\":\"ANDROID\"}").path("commentMentioned").asBoolean(true);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Switch wifiOnly = settings.get().findViewById(R.id.download_only_via_wifi);
        assertTrue(wifiOnly.isChecked());
        wifiOnly.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Switch usePasscode = settings.get().findViewById(R.id.use_passcode);
        usePasscode.performClick();
        Intent pin = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(PINLockActivity.class.getName(), pin.getComponent().getClassName());
        PINLockActivity lock = Robolectric.buildActivity(PINLockActivity.class, pin).setup().get();
        for (int i = 0; i < 2; i++) {
            EditText input = lock.findViewById(R.id.passcode_input);
            input.setText("2468");
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        settings.pause().stop().destroy();

        ValnoroPreferencesActivity reopened = Robolectric.buildActivity(ValnoroPreferencesActivity.class).setup().get();
        assertFalse(((Switch) reopened.findViewById(R.id.download_only_via_wifi)).isChecked());
        assertTrue(((Switch) reopened.findViewById(R.id.use_passcode)).isChecked());
        assertTrue(PasscodeHelper.isPasscodeSet(reopened));
        ScreensTestSupport.waitFor(() -> reopened.findViewById(R.id.show_notifications_mentions).hasOnClickListeners()
                && !((Switch) reopened.findViewById(R.id.show_notifications_mentions)).isChecked());
        // Add account hands over to the start, which adds one
        reopened.findViewById(R.id.add_account).performClick();
        assertTrue(shadowOf(reopened).getNextStartedActivity().getBooleanExtra("ADD_USER_ACCOUNT", false));
    }

    /** Signed in to two sites, Sign out asks which: the account in use goes, the other one stays and takes over. */
    @Test
    public void signOutOfOneOfTwoAccounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreensTestSupport.startServer();
        ScreensTestSupport.freshProcess();
        Account other = TestServer.signIn(app, "bob@example.com", "127.0.0.1:" + ScreensTestSupport.port,
                "https://127.0.0.1:" + ScreensTestSupport.port, "t", "5c0e3a1d2b4f6789");
        Account account = ScreensTestSupport.signIn(app);
        ValnoroPreferencesActivity settings = open(app).get();
        settings.findViewById(R.id.sign_out).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((RadioButton) dialog.findViewById(R.id.radioSignoutActiveAccount)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        LogoutActivity logout = ScreensTestSupport.next(settings, LogoutActivity.class);
        ScreensTestSupport.waitFor(logout::isFinishing);
        assertArrayEquals(new Account[] {other}, AccountManager.get(app).getAccountsByType(account.type));
        assertEquals(other, ValnoRoAccountManager.getActiveAccount(app));
    }

    @Test
    public void helpPrivacyAndQuickStartGuideOpenTheirPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ScreensTestSupport.home(app, ScreensTestSupport.signIn(app));
        ValnoroPreferencesActivity settings = open(app).get();
        // the quick start guide is the organization's, on its server
        String[][] pages = {{"show_help", "https://www.valnoro.com/en/help"}, {"privacy_policy", "https://www.valnoro.com/en/privacy"},
                {"show_qsg", "https://" + ScreensTestSupport.site() + "/help/quick-start"}};
        for (String[] page : pages) {
            settings.findViewById(app.getResources().getIdentifier(page[0], "id", app.getPackageName())).performClick();
            Intent browser = shadowOf(settings).getNextStartedActivity();
            assertEquals(page[1], browser.getStringExtra("file_path"));
        }
    }

    /** The settings as a device shows them: where it installs the app (the settings read the storage from its place), and its default notification sound. */
    private static ActivityController<ValnoroPreferencesActivity> open(Application app) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = "/data/app/" + app.getPackageName() + "/base.apk";
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return Robolectric.buildActivity(ValnoroPreferencesActivity.class).setup();
    }
}
