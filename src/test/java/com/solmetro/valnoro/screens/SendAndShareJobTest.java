package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.AppStart;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.autocomplete.adapter.AutoCompleteEmailAdapter;
import com.solmetro.valnoro.activity.ComposerActivity;
import com.solmetro.valnoro.activity.EmbeddedNotificationsListActivity;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.ListPermittedEntitiesActivity;
import com.solmetro.valnoro.activity.ManageSentPermissionsActivity;
import com.solmetro.valnoro.activity.SendMessageActivity;
import com.solmetro.valnoro.async.RequestPermissionTask;
import com.solmetro.valnoro.autocomplete.textwatchers.GroupChipTextWatcher;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.json.EntityPermissionJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

/** What a document's row menu in the folder list sends: a copy, a share, a message; the sent copy's recipients; a text document opened in another app, or refused by the container's file app; an extension asked for. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendAndShareJobTest {

    private static final String BOB = "bob@example.com";

    @Test
    public void sendCopySuggestsTypedPeopleAndSendsAndSentItemsListItsRecipients() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = signIn(app);
        FolderAndDocumentListActivity q1 = ScreensTestSupport.openQ1(app, account);
        ComposerActivity composer = fromMenu(q1, "report.pdf", R.id.send_copy_fod_row_menu_button, ComposerActivity.class);
        // two typed letters: the organization's address book (/organizations/autocomplete/exchange) suggests bob
        MultiAutoCompleteTextView to = composer.findViewById(R.id.mactvTo);
        to.setSelection(0);
        to.append("b");
        to.append("o");
        ScreensTestSupport.waitFor(() -> to.getAdapter().getCount() == 1);
        assertEquals(BOB, ((com.solmetro.valnoro.autocomplete.adapter.ContactDetail) to.getAdapter().getItem(0)).getEmail());

        to.setText("");
        to.append(BOB);
        to.append(" ");
        // the composer's permission screen: Allow uploads, so that bob's copy takes his versions
        AppStart.touch(composer.findViewById(R.id.ivPermissionsActions));
        ScreensTestSupport.waitFor(() -> shadowOf(composer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(composer).getNextStartedActivity();
        ManageSentPermissionsActivity choice = Robolectric.buildActivity(ManageSentPermissionsActivity.class, chooser).setup().get();
        choice.findViewById(R.id.permission_allow_upload).performClick();
        shadowOf(composer).receiveResult(chooser, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        send(composer);
        JsonNode received = ScreensTestSupport.call(BOB, "GET", "/documents?filter=SHARED_WITH_ME", null).path("items").get(0);
        assertEquals("report.pdf", received.path("name").asText());
        assertTrue(received.path("collaboration").asBoolean());

        // Sent items, as the drawer opens it: the copy's row menu offers Recipients, which lists bob
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FolderAndDocumentListActivity.startActivity(home, "-2", null, "", "Sent items", null, null, ScreensTestSupport.home(app, account).getWebOnlyApiClient().getUserData(), false, false, "");
        FolderAndDocumentListActivity sent = ScreensTestSupport.next(home, FolderAndDocumentListActivity.class);
        ScreensTestSupport.waitFor(() -> ((ListView) sent.findViewById(android.R.id.list)).getChildCount() > 0);
        ListPermittedEntitiesActivity recipients = fromMenu(sent, "report.pdf", R.id.recipients_fod_row_menu_button, ListPermittedEntitiesActivity.class);
        ListView list = recipients.findViewById(R.id.permitted_entities_list);
        ScreensTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(BOB, ((EntityPermissionJson) list.getAdapter().getItem(0)).getPermittedEntity().getAddress());

        // his row's Manage permissions: the copy's permission, the organization's default for sent documents, is named by its template
        AppStart.touch(list.getChildAt(0).findViewById(R.id.permissions_actions));
        ScreensTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.manage_permissions_recipients_list_button).performClick();
        ManageSentPermissionsActivity permission = ScreensTestSupport.next(recipients, ManageSentPermissionsActivity.class);
        assertEquals(app.getString(R.string.permission_template_print), ((TextView) permission.findViewById(R.id.permission_description)).getText().toString());

        // a finger's tap on his row's actions button, then Revoke: bob can no longer open the copy
        String copy = ScreensTestSupport.call(BOB, "GET", "/documents?filter=SHARED_WITH_ME", null).path("items").get(0).path("guid").asText();
        AppStart.touch(list.getChildAt(0).findViewById(R.id.permissions_actions));
        ScreensTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.revoke_access_recipients_list_button).performClick();
        ScreensTestSupport.waitFor(() -> {
            try {
                ScreensTestSupport.call(BOB, "GET", "/documents/" + copy, null);
                return false;
            } catch (Exception refused) {
                return true;
            }
        });
    }

    @Test
    public void sentCopyAllowsUploadsFromItsRowMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = signIn(app);
        // ann has sent Reports' notes.txt to bob
        ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/rooms/copy/exchange", "{\"documentGuid\":\"" + ShareJobTest.document("/", "notes.txt").path("guid").asText()
                + "\",\"userRecipients\":[\"" + BOB + "\"]}");
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FolderAndDocumentListActivity.startActivity(home, "-2", null, "", "Sent items", null, null, ScreensTestSupport.home(app, account).getWebOnlyApiClient().getUserData(), false, false, "");
        FolderAndDocumentListActivity sent = ScreensTestSupport.next(home, FolderAndDocumentListActivity.class);
        ScreensTestSupport.waitFor(() -> ((ListView) sent.findViewById(android.R.id.list)).getChildCount() > 0);

        // the copy's row menu: Allow uploads, then the menu offers Block uploads, and bob's copy lets him upload
        TextView allow = menu(sent, "notes.txt").findViewById(R.id.collaboration_fod_row_menu_button_txt);
        assertEquals(app.getString(R.string.collaboration_allow_upload), allow.getText().toString());
        ((View) allow.getParent()).performClick();
        ListView rows = sent.findViewById(android.R.id.list);
        ScreensTestSupport.waitFor(() -> {   // the list, refreshed from the server
            for (int n = 0; n < rows.getAdapter().getCount(); n++)
                if (rows.getAdapter().getItem(n) instanceof FolderOrDocument && "notes.txt".equals(((FolderOrDocument) rows.getAdapter().getItem(n)).getName()))
                    return ((FolderOrDocument) rows.getAdapter().getItem(n)).getCollaboration();
            return false;
        });
        assertEquals(app.getString(R.string.collaboration_block_upload),
                ((TextView) menu(sent, "notes.txt").findViewById(R.id.collaboration_fod_row_menu_button_txt)).getText().toString());
        for (JsonNode d : ScreensTestSupport.call(BOB, "GET", "/documents?filter=SHARED_WITH_ME", null).path("items"))
            if ("notes.txt".equals(d.path("name").asText())) assertTrue(d.path("collaboration").asBoolean());
    }

    @Test
    public void annotationsAreSharedWithBob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = signIn(app);
        JsonNode report = ShareJobTest.document("/Q1", "report.pdf");
        // ann has annotated the report (the viewer uploads them so), and the group Reviewers, bob in it, may view it (granted on the report only)
        try {
            ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/documents/" + report.path("guid").asText() + "/annotations/uploadWithDevice", "{\"annotations\":{\"documentPageAnnotations\":[]}}");
        } catch (com.fasterxml.jackson.core.JsonParseException answeredSuccess) {
        }
        ScreensTestSupport.call(ScreensTestSupport.EMAIL, "POST", "/rooms/documents/entity/add", "{\"roomId\":" + report.path("room").asText() + ",\"documentGuids\":[\""
                + report.path("guid").asText() + "\"],\"permittedEntity\":{\"address\":\"Reviewers\",\"entityType\":\"GROUP\"},\"permissionsTemplate\":{\"templateName\":\"ONLINE_VIEW\"},"
                + "\"groupMembers\":{\"membersList\":[{\"entity\":{\"address\":\"" + BOB + "\",\"entityType\":\"USER\"}}]}}");
        FolderAndDocumentListActivity q1 = ScreensTestSupport.openQ1(app, account);
        ComposerActivity composer = fromMenu(q1, "report.pdf", R.id.share_fod_row_menu_button, ComposerActivity.class);
        MultiAutoCompleteTextView to = composer.findViewById(R.id.mactvTo);
        // the groups that may view the report are suggested as their name is typed; Reviewers is picked, and its member bob is told
        to.append("rev");
        ScreensTestSupport.waitFor(() -> to.getAdapter().getCount() == 1);
        assertEquals("Reviewers", ((AutoCompleteEmailAdapter) to.getAdapter()).getItemAt(0).getDisplayName());
        to.onCommitCompletion(new android.view.inputmethod.CompletionInfo(0, 0, null));   // the keyboard's pick of the shown suggestion
        ((TextView) composer.findViewById(R.id.etBody)).setText("See my notes on page 2");
        send(composer);
        ScreensTestSupport.waitFor(() -> messages(BOB).contains("See my notes on page 2"));
    }

    @Test
    public void messageIsSentToAnAddressFollowedByABlank() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FolderAndDocumentListActivity q1 = ScreensTestSupport.openQ1(app, signIn(app));
        SendMessageActivity message = fromMenu(q1, "report.pdf", R.id.send_message_row_menu_button, SendMessageActivity.class);
        Button send = message.findViewById(R.id.btnSend);
        assertFalse(send.isEnabled());   // no recipient, subject or message yet
        ((TextView) message.findViewById(R.id.etSubject)).setText("The report");
        ((TextView) message.findViewById(R.id.etBody)).setText("Please read it");
        ((MultiAutoCompleteTextView) message.findViewById(R.id.mactvTo)).append(BOB + " ");
        assertTrue(send.isEnabled());
        send.performClick();
        ScreensTestSupport.waitFor(() -> messages(BOB).contains("Please read it"));
        assertTrue(post(BOB, "/notifications/embedded/all/list").path("items").findValuesAsText("subject").contains("The report"));   // kept with it
    }

    @Test
    public void personsChipWithNameAndAddressIsSentTheWorkspacesMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        // as the workspace Reports' row menu opens it
        Intent i = new Intent(app, SendMessageActivity.class);
        i.putExtra("workspace", ShareJobTest.document("/", "notes.txt").path("room").asText());
        SendMessageActivity message = Robolectric.buildActivity(SendMessageActivity.class, i).setup().get();
        ((TextView) message.findViewById(R.id.etBody)).setText("Please read the figures");
        ((TextView) message.findViewById(R.id.etSubject)).setText("Figures");
        // a person's chip, as the chip watcher makes it, that shows his name and his address in brackets
        MultiAutoCompleteTextView to = message.findViewById(R.id.mactvTo);
        String chip = "Bob <" + BOB + ">";
        to.setText(chip);
        to.getText().setSpan(new GroupChipTextWatcher(to, null).new ClickSpan(chip, false, false, null, false, false, false, null), 0, chip.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.findViewById(R.id.btnSend).performClick();
        ScreensTestSupport.waitFor(() -> messages(BOB).contains("Please read the figures"));
    }

    @Test
    public void messageForAWorkspaceThatCantBeReadClosesWithAMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app);
        // as a workspace's row menu opens it (no document), for a workspace that the server doesn't have
        Intent i = new Intent(app, SendMessageActivity.class);
        i.putExtra("workspace", "999999");
        SendMessageActivity message = Robolectric.buildActivity(SendMessageActivity.class, i).create().get();
        assertTrue(message.isFinishing());
        assertEquals(app.getString(R.string.unknown_data_population_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textDocumentOpensInAnotherApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = signIn(app);
        // the device has an app that views text, and .txt is text/plain to it
        ComponentName viewer = new ComponentName("com.example.texts", "com.example.texts.Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ScreensTestSupport.onWifi(app);

        FolderAndDocumentListActivity reports = ScreensTestSupport.openReports(app, account);
        menu(reports, "notes.txt").findViewById(R.id.open_with_row_menu_button).performClick();
        Intent[] started = new Intent[1];
        ScreensTestSupport.waitFor(() -> (started[0] = shadowOf(reports).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("com.solmetro.valnoro.content.provider", started[0].getData().getAuthority());
        // the other app reads the document through the app's FileProvider
        InputStream in = app.getContentResolver().openInputStream(started[0].getData());
        assertEquals("Meeting notes", new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
    }

    @Test
    public void documentThatTheContainersFileAppRefusesIsReported() throws Exception {
        // copying out of the app is blocked, so Open with hands the document to the container's one file app, which can't take it
        java.io.File settings = java.io.File.createTempFile("gd_settings", ".json");
        java.nio.file.Files.writeString(settings.toPath(), "{\"config\": {\"copyPasteOn\": true}, \"services\": [{\"service\": \"com.solmetro.gdservice.transfer-file\", "
                + "\"version\": \"1.0.0.0\", \"type\": \"application\", \"name\": \"Files\", \"address\": \"com.example.files\"}]}");
        System.setProperty(com.solmetro.gd.GDAndroid.SETTINGS_PROPERTY, settings.getPath());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Account account = signIn(app);
            shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ScreensTestSupport.onWifi(app);
            FolderAndDocumentListActivity reports = ScreensTestSupport.openReports(app, account);
            menu(reports, "notes.txt").findViewById(R.id.open_with_row_menu_button).performClick();
            ScreensTestSupport.waitFor(() -> app.getString(R.string.sending_multiple_files_error_generic_message)
                    .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty(com.solmetro.gd.GDAndroid.SETTINGS_PROPERTY);
        }
    }

    @Test
    public void extensionIsAskedWithItsOwnButton() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = signIn(app);
        String budget = null;
        for (JsonNode w : ScreensTestSupport.call(BOB, "GET", "/rooms", null).path("items"))
            if ("Bob's plans".equals(w.path("name").asText())) for (JsonNode d : ScreensTestSupport.call(BOB, "GET", "/rooms/" + w.path("id").asText() + "/root/Drafts", null).path("items"))
                if ("budget.txt".equals(d.path("name").asText())) budget = d.path("guid").asText();
        // as the lists ask it for a document whose access has expired
        AppCompatActivity list = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EmbeddedNotificationsListActivity.requestPermission(list, account, RequestPermissionTask.PermissionType.DOCUMENT,
                PermissionRequestTypeExternalInterface.TIME_EXTENSION, budget, "/Drafts", app.getString(R.string.document_no_view_permission_on_device_msg_file));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();   // the dialog is shown
        Button ask = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.extension_request_button), ask.getText().toString());
        ask.performClick();
        ScreensTestSupport.waitFor(() -> post(BOB, "/documents/permissions/requests/list").path("total").asInt() > 0);
        JsonNode request = post(BOB, "/documents/permissions/requests/list").path("items").get(0).path("permissionRequests").get(0);
        assertEquals(ScreensTestSupport.EMAIL, request.path("requesterEmail").asText());
        assertEquals("TIME_EXTENSION", request.path("requestType").asText());
    }

    /** Ann signed in; her device lets the app read its contacts (the composer asks at its start). */
    private static Account signIn(Application app) throws Exception {
        Account account = ScreensTestSupport.signIn(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        return account;
    }

    /** The composer's button, once the composer has checked the document and the recipients; the composer closes when sent. */
    private static void send(ComposerActivity composer) throws Exception {
        ScreensTestSupport.waitFor(() -> composer.findViewById(R.id.btnShare).isEnabled());
        composer.findViewById(R.id.btnShare).performClick();
        ScreensTestSupport.waitFor(composer::isFinishing);
    }

    /** The messages of the user's notifications. */
    private static java.util.List<String> messages(String email) {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (JsonNode n : post(email, "/notifications/embedded/all/list").path("items")) l.add(n.path("message").asText());
        return l;
    }

    private static JsonNode post(String email, String path) {
        try {
            return ScreensTestSupport.call(email, "POST", path, "{}");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Dialog menu(FolderAndDocumentListActivity list, String name) throws Exception {
        ScreensTestSupport.row(list, name).findViewById(R.id.btnShowMenu).performClick();
        ScreensTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The row menu's action (it must be offered), and the screen it starts. */
    private static <T extends android.app.Activity> T fromMenu(FolderAndDocumentListActivity list, String name, int action, Class<T> screen) throws Exception {
        View button = menu(list, name).findViewById(action);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        T opened = ScreensTestSupport.next(list, screen);
        ScreensTestSupport.waitFor(() -> true);
        return opened;
    }
}
