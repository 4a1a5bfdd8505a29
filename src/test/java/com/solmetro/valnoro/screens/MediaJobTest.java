package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.HandsetViewerActivity;
import com.solmetro.valnoro.activity.ImageActivity;
import com.solmetro.valnoro.activity.OfficeOnlineActivity;
import com.solmetro.valnoro.activity.VideoActivity;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.async.DownloadOriginalFileTask;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.upload.UploadService;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.CreateTransientWorkspaceJson;
import com.valnoro.api.sdk.json.ListSimpleDataExternalRepositoriesSettingsJson;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Media opened from the folder list as a user opens them (the viewer's document loader fetches the original with the user's
 * keys): a picture opens full screen with its name (a tap on it hides the name); a video opens in the player, which plays
 * the downloaded file; a letter, which the app can't show, is handed to another app, or edited in the server's web editor,
 * as is a new document made from a folder's Add menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaJobTest {

    @Test
    public void opensImageAndTapHidesItsName() throws Exception {
        ImageActivity screen = Robolectric.buildActivity(ImageActivity.class, openFromTheFolderList("harbour.png", ImageActivity.class)).setup().visible().get();

        ImageView viewport = screen.findViewById(R.id.image_viewport);
        assertEquals(400, ((BitmapDrawable) viewport.getDrawable()).getBitmap().getWidth());
        assertEquals("harbour.png", ((TextView) screen.findViewById(R.id.image_title)).getText().toString());
        View bar = screen.findViewById(R.id.image_metadata);
        assertEquals(View.VISIBLE, bar.getVisibility());
        ScreensTestSupport.shot(screen.getWindow(), "screens-image");

        float x = viewport.getWidth() / 2f, y = viewport.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        viewport.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        viewport.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void opensDownloadedVideo() throws Exception {
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, openFromTheFolderList("clip.mp4", VideoActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        PlayerView player = screen.findViewById(R.id.video_view);
        assertNotNull(player.getPlayer());
        // The player plays the downloaded file.
        File played = new File(player.getPlayer().getCurrentMediaItem().localConfiguration.uri.getPath());
        assertEquals("a short film", new String(Files.readAllBytes(played.toPath())));
    }

    @Test
    public void streamedVideoPlaysAgainWhenTheAppComesBack() throws Exception {
        // the intent that the folder list builds for a video it streams: the document, no downloaded file
        Intent streamed = openFromTheFolderList("clip.mp4", VideoActivity.class);
        streamed.removeExtra(VideoActivity.VIDEO_FROM_DOWNLOADED_FILE);
        streamed.removeExtra(VideoActivity.FILE_PATH);
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, streamed).setup();
        PlayerView view = screen.get().findViewById(R.id.video_view);
        ScreensTestSupport.waitFor(() -> view.getPlayer() != null);
        Player first = view.getPlayer();
        // the app goes to the background and comes back: the player streams the document again
        screen.pause().stop().restart().resume();
        ScreensTestSupport.waitFor(() -> view.getPlayer() != first);
        assertEquals("https", view.getPlayer().getCurrentMediaItem().localConfiguration.uri.getScheme());
        screen.pause().stop();
    }

    @Test
    public void letterIsOpenedWithAnotherApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // another app on the device views files (of the types the device knows)
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        ComponentName viewer = new ComponentName("org.example.office", "org.example.office.Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        views.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, views);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        FolderAndDocumentListActivity media = tap("letter.docx");
        // this app can't show it: it offers to open it with another app, which gets the file through the app's FileProvider
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreensTestSupport.waitFor(() -> shadowOf(media).peekNextStartedActivity() != null);
        Intent view = shadowOf(media).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.solmetro.valnoro.content.provider", view.getData().getAuthority());
        // the provider serves the downloaded letter under its name
        try (android.database.Cursor file = app.getContentResolver().query(view.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("letter.docx", file.getString(file.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals("a letter".length(), file.getLong(file.getColumnIndex(android.provider.OpenableColumns.SIZE)));
        }
    }

    @Test
    public void letterIsNotDownloadedWithoutExternalStorage() throws Exception {
        FolderAndDocumentListActivity media = media();
        FolderOrDocument letter = null;
        for (int n = 0; n < media.getListAdapter().getCount(); n++) {
            FolderOrDocument item = (FolderOrDocument) media.getListAdapter().getItem(n);
            if ("letter.docx".equals(item.getName())) letter = item;
        }
        // the device's external storage is gone (no app folder there): the list's Download ends with the app's message
        ShadowEnvironment.setExternalStorageState("unknown");
        new DownloadOriginalFileTask(letter, false, null, media, media.getValnoRoAPIClient(), false).execute();
        ScreensTestSupport.waitFor(() -> media.getString(R.string.download_fail_due_to_insufficient_memory).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openWithDownloadIsRemovedWhenTheListPausesBeforeItsIdIsKnown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FolderAndDocumentListActivity media = media();
        FolderOrDocument letter = null;
        for (int n = 0; n < media.getListAdapter().getCount(); n++) {
            FolderOrDocument item = (FolderOrDocument) media.getListAdapter().getItem(n);
            if ("letter.docx".equals(item.getName())) letter = item;
        }
        // the device's download manager has served another download (its ids start at 1, Robolectric's at 0)
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(android.net.Uri.parse("https://example.com/other.zip")));
        DownloadOriginalFileTask task = new DownloadOriginalFileTask(letter, false, null, media, media.getValnoRoAPIClient(), false);
        task.execute();
        ShadowDownloadManager downloads = shadowOf(manager);
        for (int i = 0; i < 150 && downloads.getRequestCount() == 1; i++) Thread.sleep(100);
        // the download has started; marked for open-with, the list pauses before the task has told it its id
        task.setOpenWith(true);
        task.pause();
        ScreensTestSupport.waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void letterIsEditedOnline() throws Exception {
        FolderAndDocumentListActivity media = media();
        ScreensTestSupport.row(media, "letter.docx").findViewById(R.id.btnShowMenu).performClick();
        ShadowLooper.idleMainLooper();
        View edit = ShadowDialog.getLatestDialog().findViewById(R.id.edit_smartoffice_row_menu_button);
        assertTrue(edit.isShown());
        edit.performClick();
        // the server's web editor, at the document's editor address on the server
        OfficeOnlineActivity office = ScreensTestSupport.next(media, OfficeOnlineActivity.class);
        WebView page = (WebView) ((android.view.ViewGroup) office.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://" + ScreensTestSupport.site() + "/") && url.endsWith(((WDFile) office.getIntent().getSerializableExtra("doc4edit")).getGuid() + "/edit"));
    }

    @Test
    public void newDocumentIsMadeInTheFolderAndEditedOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        ScreensTestSupport.onWifi(app);
        FolderAndDocumentListActivity q1 = ScreensTestSupport.openQ1(app, account);
        OfficeOnlineActivity office = newDocument(q1, "Minutes");
        // made in Reports/Q1 on the server, its editor address loaded
        String guid = ShareJobTest.document("/Q1", "Minutes.docx").path("guid").asText();
        assertTrue(loaded(office).endsWith(guid + "/edit"));
        // back on the list, which is read again (the rights checked after the edit), the document is listed
        backToTheList(q1, office, "Minutes.docx");
        // the name taken: the server's suggested name
        OfficeOnlineActivity again = newDocument(q1, "Minutes");
        String second = ShareJobTest.document("/Q1", "Minutes (1).docx").path("guid").asText();
        assertTrue(loaded(again).endsWith(second + "/edit"));
    }

    @Test
    public void newDocumentInAnExternalWorkspaceComesBackListed() throws Exception {
        FolderAndDocumentListActivity list = externalWorkspace("Contracts");
        OfficeOnlineActivity office = newDocument(list, "Minutes");
        // back from the editor, the last use is kept in the repository's folder (the document's path there) and the document is listed
        backToTheList(list, office, "Minutes.docx");
    }

    @Test
    public void documentUploadedToAnExternalWorkspaceOpensInTheViewer() throws Exception {
        FolderAndDocumentListActivity root = externalWorkspace("Leases");
        Application app = RuntimeEnvironment.getApplication();
        // its folder Signed (made on the server), tapped
        String workspace = root.getIntent().getStringExtra("workspace");
        ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/rooms/" + workspace + "/folders/create", "{\"name\":\"Signed\"}");
        FolderAndDocumentListActivity list = signed(app, s -> s.findViewById(R.id.lay_empty).isShown());
        // Add > Upload file, a picked PDF, "Upload to a workspace" and Save here: it goes up through the upload service, which Android binds
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class), Robolectric.buildService(UploadService.class).create().get().onBind(null));
        File picked = new File(app.getExternalFilesDir(null), "lease.pdf");
        Files.write(picked.toPath(), ScreensTestSupport.pdf("Lease terms"));
        shadowOf(list).clickMenuItem(R.id.action_plus);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_menu_list_view);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.bottom_menu_upload_file) items.performItemClick(null, i, i);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picked)));
        android.app.AlertDialog share = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.radioWorkspace).performClick();
        share.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        list.findViewById(R.id.folder_selection_select).performClick();
        // in the workspace on the server, then tapped in its list: the viewer draws it from its licence and protected PDF, asked by its path in the repository
        ScreensTestSupport.waitFor(() -> { try {
            return ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/transient/workspace/folders/documents/list", "{\"workspaceGuid\":\"" + workspace + "\",\"folderPath\":\"/Signed\"}").toString().contains("lease.pdf");
        } catch (Exception e) { throw new AssertionError(e); } });
        FolderAndDocumentListActivity signed = signed(app, s -> ((ListView) s.findViewById(android.R.id.list)).getChildCount() > 0);
        ListView rows = signed.findViewById(android.R.id.list);
        View row = ScreensTestSupport.row(rows, "lease.pdf");
        rows.performItemClick(row, rows.indexOfChild(row) + rows.getFirstVisiblePosition(), 0);
        HandsetViewerActivity viewer = ScreensTestSupport.next(signed, HandsetViewerActivity.class);
        ScreensTestSupport.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            com.solmetro.valnoro.activity.ViewerFragment shown = (com.solmetro.valnoro.activity.ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder);
            return shown != null && shown.isDocumentLoaded();
        });
        assertTrue(ValnoroSdkCmis.isDocumentCmis(viewer.getDocument().getGuid()));
    }

    /** The folder Signed of the workspace Leases, opened from the workspace's list, once it shows what the condition asks. */
    private static FolderAndDocumentListActivity signed(Application app, java.util.function.Predicate<android.app.Activity> shown) throws Exception {
        FolderAndDocumentListActivity leases = ScreensTestSupport.openWorkspace(app, ValnoRoAccountManager.getActiveAccount(app), "Leases");
        ListView folders = leases.findViewById(android.R.id.list);
        folders.performItemClick(folders.getChildAt(0), 0, 0);
        FolderAndDocumentListActivity signed = ScreensTestSupport.next(leases, FolderAndDocumentListActivity.class);
        ScreensTestSupport.waitFor(() -> shown.test(signed));
        return signed;
    }

    /** A workspace in the organisation's repository (as the app's start lists it), made as its New workspace screen makes it, and its empty folder list. */
    private static FolderAndDocumentListActivity externalWorkspace(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        ScreensTestSupport.onWifi(app);
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(app, account);
        ValnoroSingleton.setExternalRepositories(ValnoroUtils.listExternalRepositories(api.getSyncedCacheApiClient(), new ListSimpleDataExternalRepositoriesSettingsJson()));
        CreateTransientWorkspaceJson workspace = new CreateTransientWorkspaceJson();
        workspace.setName(name);
        workspace.setPath("/sites/" + name.toLowerCase());
        workspace.setDomain("LEGAL");
        workspace.setExternalRepositoryGuid(ValnoroSdkCmis.getExternalRepos().values().iterator().next().getExternalRepositoryUuid());
        api.getSyncedCacheApiClient().getWorkspaceInfo(api.getWebOnlyApiClient().createRoom(workspace).getId());
        FolderAndDocumentListActivity list = ScreensTestSupport.openWorkspace(app, account, name, s -> s.findViewById(R.id.lay_empty).isShown());
        assertTrue(ValnoroSdkCmis.isWorkspaceCmis(list.getIntent().getStringExtra("workspace")));
        return list;
    }

    /** Navigate up from the web editor: the list gets the editor's result and lists the document. */
    private static void backToTheList(FolderAndDocumentListActivity list, OfficeOnlineActivity office, String name) throws Exception {
        office.finish();
        shadowOf(list).receiveResult(office.getIntent(), shadowOf(office).getResultCode(), shadowOf(office).getResultIntent());
        ScreensTestSupport.waitFor(() -> { try { return ScreensTestSupport.row(list, name) != null; } catch (AssertionError e) { return false; } });
    }

    /** Add > New document in the folder list, the name typed in the dialog and OK; the web editor, once it loads an address. */
    private static OfficeOnlineActivity newDocument(FolderAndDocumentListActivity list, String name) throws Exception {
        shadowOf(list).clickMenuItem(R.id.action_plus);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_menu_list_view);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.bottom_menu_new_document) items.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etFileName)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OfficeOnlineActivity office = ScreensTestSupport.next(list, OfficeOnlineActivity.class);
        ScreensTestSupport.waitFor(() -> loaded(office) != null);
        return office;
    }

    /** The address that the web editor loaded last. */
    private static String loaded(OfficeOnlineActivity office) {
        return shadowOf((WebView) ((android.view.ViewGroup) office.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    /** Taps the document in the workspace Media and waits until its viewer hands it on to the screen of that type; that screen's intent. */
    private static Intent openFromTheFolderList(String name, Class<?> screen) throws Exception {
        FolderAndDocumentListActivity media = tap(name);
        HandsetViewerActivity viewer = ScreensTestSupport.next(media, HandsetViewerActivity.class);
        // the viewer's clock goes on (it starts loading 100 ms after it is made)
        ScreensTestSupport.waitFor(() -> { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); return shadowOf(viewer).peekNextStartedActivity() != null; });
        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Signs in (on Wi-Fi) and opens the workspace Media. */
    private static FolderAndDocumentListActivity media() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        ScreensTestSupport.onWifi(app);
        return ScreensTestSupport.openWorkspace(app, account, "Media");
    }

    /** Opens the workspace Media and taps the document; the folder list. */
    private static FolderAndDocumentListActivity tap(String name) throws Exception {
        FolderAndDocumentListActivity media = media();
        ListView list = media.findViewById(android.R.id.list);
        View row = ScreensTestSupport.row(list, name);
        list.performItemClick(row, list.indexOfChild(row) + list.getFirstVisiblePosition(), 0);
        return media;
    }
}
