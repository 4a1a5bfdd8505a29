package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.LaunchActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** A file that another app shares into the app (SEND to LaunchActivity) is uploaded into a workspace folder the user picks. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @Test
    public void sharedFileUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FolderAndDocumentListActivity reports = shareInto(app, "minutes.pdf", "Reports");
        reports.findViewById(R.id.folder_selection_select).performClick();
        ScreensTestSupport.waitFor(() -> document("/", "minutes.pdf") != null);
    }

    /** Another container app transfers a file to the app (ICC transfer-file): the app's listener offers it for upload, and "Save here" uploads it. */
    @Test
    public void transferredFileOffered() throws Exception {
        FolderAndDocumentListActivity reports = shareInto(RuntimeEnvironment.getApplication(), "agenda.pdf", true, "Reports");
        reports.findViewById(R.id.folder_selection_select).performClick();
        ScreensTestSupport.waitFor(() -> document("/", "agenda.pdf") != null);
    }

    static FolderAndDocumentListActivity shareInto(Application app, String name, String... path) throws Exception {
        return shareInto(app, name, false, path);
    }

    /**
     * Another app shares the file (a small PDF) into the app, or sends it through the container;
     * the user chooses to upload it to a workspace and opens the folders on the path, where "Save
     * here" waits.
     */
    static FolderAndDocumentListActivity shareInto(Application app, String name, boolean throughContainer, String... path) throws Exception {
        // the container's policy lets files from the device in
        File policy = File.createTempFile("container", ".json");
        Files.write(policy.toPath(), "{\"policy\": {\"cameraAndGallery\": true}}".getBytes());
        System.setProperty("gd.container.settings", policy.getPath());
        try {
            Account account = ScreensTestSupport.signIn(app);
            ScreensTestSupport.home(app, account);
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
            ScreensTestSupport.onWifi(app);
            File shared = new File(app.getExternalFilesDir(null), name);
            Files.write(shared.toPath(), ScreensTestSupport.pdf("Shared " + name));

            Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
            if (throughContainer) {
                // the file in the sender's container storage, sent to the app's transfer-file service
                com.solmetro.gd.file.File sent = new com.solmetro.gd.file.File("/outbox/" + name);
                sent.getParentFile().mkdirs();
                Files.copy(shared.toPath(), sent.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                GDServiceClient.sendTo(app.getPackageName(), "com.solmetro.gdservice.transfer-file", "1.0.0.0", "transferFile",
                        null, new String[]{"/outbox/" + name}, GDICCForegroundOptions.PreferPeerInForeground);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                send = null;
                for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) send = started;
            }
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, send).setup().get();
            // Android binds the app's upload service for the upload manager that the start made
            com.solmetro.valnoro.upload.UploadService service = Robolectric.buildService(com.solmetro.valnoro.upload.UploadService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, com.solmetro.valnoro.upload.UploadService.class), service.onBind(null));
            ScreensTestSupport.waitFor(() -> shadowOf(launch).peekNextStartedActivity() != null);
            WorkspaceListActivity workspaces = ScreensTestSupport.next(launch, WorkspaceListActivity.class);
            AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(name, ((TextView) share.findViewById(R.id.tvFileName)).getText().toString());
            share.findViewById(R.id.radioWorkspace).performClick();
            share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            ListView list = workspaces.findViewById(android.R.id.list);
            ScreensTestSupport.waitFor(() -> list.getChildCount() > 1);
            android.app.Activity at = workspaces;
            for (String name1 : path) {
                ListView rows = at.findViewById(android.R.id.list);
                ScreensTestSupport.waitFor(() -> rows.getChildCount() > 0);
                press(ScreensTestSupport.row(rows, name1));
                at = ScreensTestSupport.next(at, FolderAndDocumentListActivity.class);
            }
            ListView rows = at.findViewById(android.R.id.list);
            ScreensTestSupport.waitFor(() -> rows.getChildCount() > 0);
            return (FolderAndDocumentListActivity) at;
        } finally {
            System.clearProperty("gd.container.settings");
        }
    }

    /** A short press on a row (the rows take touches). */
    static void press(View row) {
        long down = android.os.SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The server's listing of the named document in the folder (a path under Reports' root), or null. */
    static JsonNode document(String folder, String name) {
        try {
            for (JsonNode w : ScreensTestSupport.call(ScreensTestSupport.EMAIL, "GET", "/rooms", null).path("items")) {
                if (!"Reports".equals(w.path("name").asText())) continue;
                for (JsonNode d : ScreensTestSupport.call(ScreensTestSupport.EMAIL, "GET", "/rooms/" + w.path("id").asText() + "/root" + folder, null).path("items"))
                    if (name.equals(d.path("name").asText())) return d;
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
