package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.UploadNewVersionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** Uploads: a new version of a sent document picked on the device, from its row menu in Sent items; files from a folder's "+". */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {

    @Test
    public void newVersionUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FolderAndDocumentListActivity sent = sentItems(app);
        // Android binds the app's upload service for the upload manager
        com.solmetro.valnoro.upload.UploadService service = org.robolectric.Robolectric.buildService(com.solmetro.valnoro.upload.UploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, com.solmetro.valnoro.upload.UploadService.class), service.onBind(null));
        File picked = new File(app.getExternalFilesDir(null), "report.pdf");
        Files.write(picked.toPath(), ScreensTestSupport.pdf("Quarterly report, revised"));

        ScreensTestSupport.row(sent, "report.pdf").findViewById(R.id.btnShowMenu).performClick();
        android.view.View newVersion = ShadowDialog.getLatestDialog().findViewById(R.id.upload_new_version_fod_row_menu_button);
        assertEquals(android.view.View.VISIBLE, newVersion.getVisibility());
        newVersion.performClick();
        Intent chooser = shadowOf(sent).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the user picks the revised file
        shadowOf(sent).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ScreensTestSupport.waitFor(() -> shadowOf(sent).peekNextStartedActivity() != null);
        UploadNewVersionActivity confirm = ScreensTestSupport.next(sent, UploadNewVersionActivity.class);
        Button upload = (Button) ((LinearLayout) ((android.view.ViewGroup) confirm.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        upload.performClick();
        ScreensTestSupport.waitFor(() -> versions() == 2);
    }

    /** The picker answers the new-version request with no file: the list tells that it can't open it and stays. */
    @Test
    public void newVersionWithNoFilePicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FolderAndDocumentListActivity sent = sentItems(app);
        ScreensTestSupport.row(sent, "report.pdf").findViewById(R.id.btnShowMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_new_version_fod_row_menu_button).performClick();
        shadowOf(sent).receiveResult(shadowOf(sent).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        ScreensTestSupport.waitFor(() -> {
            android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return message != null && app.getString(R.string.upload_error_filename).equals(message.getText().toString());
        });
        assertEquals(false, sent.isFinishing());
    }

    /** In a subfolder, "+" then Upload file: the picked file (a content Uri), uploaded to the workspace through the share dialog, lands in that folder. */
    @Test
    public void plusUploadLandsInFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        FolderAndDocumentListActivity q1 = ScreensTestSupport.openQ1(app, account);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.solmetro.valnoro.upload.UploadService service = org.robolectric.Robolectric.buildService(com.solmetro.valnoro.upload.UploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, com.solmetro.valnoro.upload.UploadService.class), service.onBind(null));
        ScreensTestSupport.onWifi(app);
        File picked = new File(app.getExternalFilesDir(null), "minutes.pdf");
        Files.write(picked.toPath(), ScreensTestSupport.pdf("Minutes"));

        shadowOf(q1).clickMenuItem(R.id.action_plus);
        android.widget.ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_menu_list_view);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == R.id.bottom_menu_upload_file)
                items.performItemClick(null, i, i);
        Intent chooser = shadowOf(q1).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the picker answers with a content Uri
        Uri content = androidx.core.content.FileProvider.getUriForFile(app, com.solmetro.valnoro.watchdoxapi.utils.ContentUtils.AUTHORITY, picked);
        shadowOf(q1).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(content));
        android.app.AlertDialog share = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.radioWorkspace).performClick();
        share.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        q1.findViewById(R.id.folder_selection_select).performClick();
        ScreensTestSupport.waitFor(() -> ShareJobTest.document("/Q1", "minutes.pdf") != null);
    }

    /** The drawer's Sent items, holding a document Ann sent, with a file picker installed. */
    private static FolderAndDocumentListActivity sentItems(Application app) throws Exception {
        Account account = ScreensTestSupport.signIn(app);
        // Ann has sent Reports' report.pdf to Bob (the row menu offers a new version for sent files only)
        String guid = ShareJobTest.document("/Q1", "report.pdf").path("guid").asText();
        ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/rooms/copy/exchange", "{\"documentGuid\":\"" + guid + "\",\"userRecipients\":[\"bob@example.com\"]}");
        ScreensTestSupport.onWifi(app);
        com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager api = ScreensTestSupport.home(app, account);
        Activity home = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // the drawer's Sent items
        FolderAndDocumentListActivity.startActivity(home, "-2", null, "", "Sent items", null, null, api.getWebOnlyApiClient().getUserData(), false, false, "");
        FolderAndDocumentListActivity sent = ScreensTestSupport.next(home, FolderAndDocumentListActivity.class);
        android.widget.ListView rows = sent.findViewById(android.R.id.list);
        ScreensTestSupport.waitFor(() -> rows.getChildCount() > 0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a file picker is installed
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.example.files", "org.example.files.Pick"));
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.addDataType("*/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.example.files", "org.example.files.Pick"), pick);
        return sent;
    }

    /** The versions of the copy that Ann sent. */
    private static int versions() {
        try {
            for (JsonNode d : ScreensTestSupport.call(ScreensTestSupport.EMAIL, "GET", "/documents?filter=SHARED_BY_ME", null).path("items"))
                if ("report.pdf".equals(d.path("name").asText())) return d.path("numOfVersions").asInt();
            return 0;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
