package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ValnoroPreferencesActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.service.download.BackgroundUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Offline: the workspace Reports saved for offline from its row menu (which then shows it saved)
 * caches its documents (a text one as its encrypted copy); the settings pause and resume the caching; offline the document opens; later
 * its row menu's Remove offline deletes it; saved again, the settings' Clear offline files leaves the list
 * showing it not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobTest {

    @Test
    public void workspaceSavedOfflineAndCachingPausedAndResumed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        // a 64 GB device, half of it free
        WorkspaceListActivity workspaces = saveReportsOffline(app, account, 8_000_000);
        // the list drawn again, the row's menu shows it saved
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        ScreensTestSupport.row(workspaces, "Reports").findViewById(R.id.btnShowMenu).performClick();
        assertTrue(((android.widget.CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.save_offline_workspace_row_menu_button_switch)).isChecked());
        ShadowDialog.getLatestDialog().dismiss();
        com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient cache = com.solmetro.valnoro.utils.ValnoRoComponentManager.getValnoRoApiManager(app, account).getCacheOnlyApiClient();
        String guid = guid("/Q1", "report.pdf"), notes = guid("", "notes.txt");
        ScreensTestSupport.waitFor(() -> {
            try {
                return cache.getDocumentLastUpdate(guid, true) != null && cache.getDocumentLastUpdate(notes, true) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(com.solmetro.valnoro.storage.DocumentStorage.getProtectedFile(app, account, guid).read() >= 0);
        // and the text document's encrypted copy, which Open with reads under its licence's key, holds its text
        try (java.io.InputStream copy = new javax.crypto.CipherInputStream(com.solmetro.valnoro.storage.DocumentStorage.getEncryptedFile(app, account, notes),
                com.solmetro.valnoro.security.SecurityUtils.createServerDecryptCipher(com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory.getValnoRoApiClient(app, account), notes))) {
            assertEquals("Meeting notes", new String(copy.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        }

        // Settings: Pause, then Resume
        ValnoroPreferencesActivity settings = Robolectric.buildActivity(ValnoroPreferencesActivity.class).setup().get();
        TextView pause = settings.findViewById(R.id.setting_pause_caching);
        assertEquals(settings.getString(R.string.setting_pause_download), pause.getText().toString());
        pause.performClick();
        ScreensTestSupport.waitFor(() -> settings.getString(R.string.setting_resume_download).contentEquals(pause.getText()));
        assertTrue(shown(app, settings.getString(R.string.download_paused)));
        pause.performClick();
        ScreensTestSupport.waitFor(() -> settings.getString(R.string.setting_pause_download).contentEquals(pause.getText()));
        assertTrue(!shown(app, settings.getString(R.string.download_paused)));

        // Offline, the saved PDF opens from the device (its licence and the user's keys were kept)
        com.solmetro.valnoro.activity.FolderAndDocumentListActivity q1 = ScreensTestSupport.openQ1(app, account);
        ScreensTestSupport.offline(app);
        ShareJobTest.press(ScreensTestSupport.row(q1, "report.pdf"));
        com.solmetro.valnoro.activity.HandsetViewerActivity viewer = ScreensTestSupport.next(q1, com.solmetro.valnoro.activity.HandsetViewerActivity.class);
        for (int i = 0; i < 150 && !(viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder) instanceof com.solmetro.valnoro.activity.ViewerFragment
                && ((com.solmetro.valnoro.activity.ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder)).isDocumentLoaded()); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);   // the viewer's frames go on
            Thread.sleep(50);
        }
        assertTrue(((com.solmetro.valnoro.activity.ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder)).isDocumentLoaded());
        ScreensTestSupport.onWifi(app);

        // Another day (a new process, no caching under way): "Remove offline" deletes the stored document
        ScreensTestSupport.home(app, ScreensTestSupport.signIn(app));
        WorkspaceListActivity later = Robolectric.buildActivity(WorkspaceListActivity.class).setup().visible().get();
        ScreensTestSupport.waitFor(() -> ((android.widget.ListView) later.findViewById(android.R.id.list)).getChildCount() > 1);
        ScreensTestSupport.row(later, "Reports").findViewById(R.id.btnShowMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remove_offline_workspace_row_menu_button).performClick();
        ScreensTestSupport.waitFor(() -> {
            try {
                com.solmetro.valnoro.storage.DocumentStorage.getProtectedFile(app, account, guid).close();
                return false;
            } catch (java.io.IOException gone) {
                return true;
            }
        });
        // and the workspace is no longer marked, so the caching does not take it again
        for (com.valnoro.api.sdk.json.WorkspaceInfoJson w : com.solmetro.valnoro.api.ValnoroSingleton.getAllWorkspaces())
            if ("Reports".equals(w.getName()))
                assertTrue(!com.solmetro.valnoro.utils.ValnoRoComponentManager.getValnoRoApiManager(app, account).getCacheOnlyApiClient().isMarkedForOffline(Integer.valueOf(w.getId()), null));

        // Saved again and kept, then the settings' "Clear offline files": the list shows it no longer saved
        ScreensTestSupport.row(later, "Reports").findViewById(R.id.btnShowMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_offline_workspace_row_menu_button).performClick();
        ScreensTestSupport.waitFor(() -> {
            try {
                return com.solmetro.valnoro.utils.ValnoRoComponentManager.getValnoRoApiManager(app, account).getCacheOnlyApiClient().getDocumentLastUpdate(guid, true) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        ValnoroPreferencesActivity wipe = Robolectric.buildActivity(ValnoroPreferencesActivity.class).setup().get();
        wipe.findViewById(R.id.clear_offline_cache).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ScreensTestSupport.waitFor(() -> {
            ScreensTestSupport.row(later, "Reports").findViewById(R.id.btnShowMenu).performClick();
            boolean saved = ((android.widget.CompoundButton) ShadowDialog.getLatestDialog().findViewById(R.id.save_offline_workspace_row_menu_button_switch)).isChecked();
            ShadowDialog.getLatestDialog().dismiss();
            return !saved;
        });
    }

    @Test
    public void nearlyFullDeviceStopsTheCaching() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        // a 64 GB device with 8 MB left
        saveReportsOffline(app, account, 2_000);
        // the caching stops with its notice, and nothing is stored
        ScreensTestSupport.waitFor(() -> shown(app, app.getString(R.string.increase_storage_limit)));
        assertTrue(com.solmetro.valnoro.utils.ValnoRoComponentManager.getValnoRoApiManager(app, account).getCacheOnlyApiClient()
                .getDocumentLastUpdate(guid("/Q1", "report.pdf"), true) == null);
    }

    /** Taps Save for offline in the workspace Reports' row menu, on Wi-Fi, on a 64 GB device with that many 4 KB blocks free. */
    private static WorkspaceListActivity saveReportsOffline(Application app, Account account, int freeBlocks) throws Exception {
        ScreensTestSupport.onWifi(app);
        for (java.io.File volume : new java.io.File[] {android.os.Environment.getDataDirectory(), android.os.Environment.getExternalStorageDirectory()})
            org.robolectric.shadows.ShadowStatFs.registerStats(volume, 16_000_000, freeBlocks, freeBlocks);
        // where a device installs the app (the storage is read from its place), and its default notification sound
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = "/data/app/" + app.getPackageName() + "/base.apk";
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ScreensTestSupport.home(app, account);

        WorkspaceListActivity workspaces = Robolectric.buildActivity(WorkspaceListActivity.class).setup().visible().get();
        ScreensTestSupport.waitFor(() -> ((android.widget.ListView) workspaces.findViewById(android.R.id.list)).getChildCount() > 1);
        // Android binds the app's caching service when the screen's update manager asks
        workspaces.getBackgroundUpdateManager();
        BackgroundUpdateService service = Robolectric.buildService(BackgroundUpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundUpdateService.class), service.onBind(null));
        ScreensTestSupport.row(workspaces, "Reports").findViewById(R.id.btnShowMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_offline_workspace_row_menu_button).performClick();
        return workspaces;
    }

    /** Whether the app's notifications show the text. */
    private static boolean shown(Application app, String text) {
        for (android.app.Notification n : shadowOf((NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (text.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))
                    || text.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) return true;
        }
        return false;
    }

    /** The guid of the document of that name in the folder (its path) of the workspace Reports. */
    private static String guid(String folder, String name) throws Exception {
        for (com.fasterxml.jackson.databind.JsonNode w : ScreensTestSupport.call(ScreensTestSupport.EMAIL, "GET", "/rooms", null).path("items"))
            if ("Reports".equals(w.path("name").asText()))
                for (com.fasterxml.jackson.databind.JsonNode d : ScreensTestSupport.call(ScreensTestSupport.EMAIL, "GET", "/rooms/" + w.path("id").asText() + "/root" + folder, null).path("items"))
                    if (name.equals(d.path("name").asText())) return d.path("guid").asText();
        throw new AssertionError(name + " not listed");
    }
}
