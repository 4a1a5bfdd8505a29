package com.solmetro.valnoro.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.model.FolderOrDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * New folder, rename, move and delete from a workspace's folder list (Design: Old, Plans with brief.txt,
 * Sketches, logo.txt; each test changes its own items), lock (Reports' notes.txt) and hide from the Inbox
 * reach the server and show in the list; a document deleted at the server (Reports' Budget/plan.txt) leaves the
 * folder opened again; a changed document of a folder saved offline on its own (Reports' Budget/Q1/q1.txt) is copied again;
 * folders made, renamed and moved in an external workspace (Contracts in the repository Team share) too; a folder saved offline
 * (Design's Photos) and renamed at the server shows its new name in Saved for offline, the main thread held for no step of it.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderChangesJobTest {

    private FolderAndDocumentListActivity design() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return ListsTestSupport.open(ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context)), "Design");
    }

    @Test
    public void newFolderFromThePlusMenu() throws Exception {
        FolderAndDocumentListActivity design = design();
        newFolder(design, "Drafts");
        assertTrue(serverNames("/").contains("Drafts"));
    }

    @Test
    public void renameFromTheRowMenu() throws Exception {
        FolderAndDocumentListActivity design = design();
        // a sibling's name is refused with the app's message, and the folder keeps its own
        AlertDialog taken = rename(design, "Sketches", "Plans");
        assertTrue(ListsTestSupport.waitFor(() -> ListsTestSupport.texts(taken.getWindow().getDecorView()).contains("A folder with this name already exists.")));
        assertEquals(1, Collections.frequency(serverNames("/"), "Plans"));
        taken.dismiss();
        rename(design, "Sketches", "Sketches 2026");
        assertFalse(ListsTestSupport.names(design.getListAdapter()).contains("Sketches"));
        assertTrue(serverNames("/").contains("Sketches 2026"));
        assertFalse(serverNames("/").contains("Sketches"));
    }

    @Test
    public void moveFromTheRowMenuToAnotherFolder() throws Exception {
        FolderAndDocumentListActivity design = design();
        tap(rowMenu(design, "logo.txt").findViewById(R.id.move_fod_row_menu_button));
        ShadowLooper.idleMainLooper();
        // a folder is picked: the document's own folder is no target, another one is
        assertTrue(design.findViewById(R.id.folder_selection_bar).isShown());
        assertFalse(design.findViewById(R.id.folder_selection_select).isEnabled());
        FolderAndDocumentListActivity plans = ListsTestSupport.open(design, "Plans");
        TextView moveHere = plans.findViewById(R.id.folder_selection_select);
        assertEquals(plans.getString(R.string.lists_move_here), moveHere.getText().toString());
        assertTrue(moveHere.isEnabled());
        tap(moveHere);

        ListsTestSupport.waitFor(() -> ListsTestSupport.names(plans.getListAdapter()).contains("logo.txt"));
        assertEquals(Arrays.asList("brief.txt", "logo.txt"), ListsTestSupport.names(plans.getListAdapter()));
        assertFalse(plans.findViewById(R.id.folder_selection_bar).isShown());
        assertTrue(serverNames("/Plans").contains("logo.txt"));
        assertFalse(serverNames("/").contains("logo.txt"));
    }

    @Test
    public void deleteFromTheRowMenuAfterConfirming() throws Exception {
        FolderAndDocumentListActivity design = design();
        tap(rowMenu(design, "Old").findViewById(R.id.delete_fod_row_menu_button));
        ShadowLooper.idleMainLooper();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ListsTestSupport.texts(confirm.getWindow().getDecorView()).contains("Delete the folder Old and everything in it?"));
        tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));

        ListsTestSupport.waitFor(() -> !ListsTestSupport.names(design.getListAdapter()).contains("Old"));
        assertFalse(ListsTestSupport.names(design.getListAdapter()).contains("Old"));
        assertTrue(ListsTestSupport.names(design.getListAdapter()).contains("Plans"));
        assertFalse(serverNames("/").contains("Old"));
    }

    @Test
    public void lockFromTheRowMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FolderAndDocumentListActivity reports = ListsTestSupport.open(ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context)), "Reports");
        Dialog menu = rowMenu(reports, "notes.txt");
        tap(menu.findViewById(R.id.lock_fod_row_menu_button_switch));
        // the lock is asked for as the row menu closes
        menu.dismiss();
        ListsTestSupport.waitFor(() -> "The file is locked.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The file is locked.", ShadowToast.getTextOfLatestToast());
        for (JsonNode room : ListsTestSupport.call("GET", "/rooms", null).path("items"))
            for (JsonNode d : ListsTestSupport.call("GET", "/rooms/" + room.path("id").asText() + "/root", null).path("items"))
                if ("notes.txt".equals(d.path("name").asText())) assertEquals(ListsTestSupport.ANN, d.path("lockingUserAddress").asText());
    }

    @Test
    public void documentDeletedElsewhereLeavesTheReopenedFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ListsTestSupport.signIn(context);
        FolderAndDocumentListActivity budget = ListsTestSupport.open(ListsTestSupport.open(ListsTestSupport.workspaceList(context, account), "Reports"), "Budget");
        assertEquals(Arrays.asList("Q1", "plan.txt"), ListsTestSupport.names(budget.getListAdapter()));
        // plan.txt deleted at the server, as from another device; the folder opened again asks what changed since (listRoomsUpdates)
        for (JsonNode room : ListsTestSupport.call("GET", "/rooms", null).path("items")) {
            if (!"Reports".equals(room.path("name").asText())) continue;
            for (JsonNode d : ListsTestSupport.call("GET", "/rooms/" + room.path("id").asText() + "/root/Budget", null).path("items"))
                if ("plan.txt".equals(d.path("name").asText()))
                    ListsTestSupport.call("POST", "/rooms/" + room.path("id").asText() + "/documents/delete", "{\"documentGuids\":[\"" + d.path("guid").asText() + "\"]}");
        }
        FolderAndDocumentListActivity again = ListsTestSupport.open(ListsTestSupport.open(ListsTestSupport.workspaceList(context, account), "Reports"), "Budget");
        ListsTestSupport.waitFor(() -> ListsTestSupport.names(again.getListAdapter()).equals(Arrays.asList("Q1")));
        assertEquals(Arrays.asList("Q1"), ListsTestSupport.names(again.getListAdapter()));
    }

    @Test
    public void folderSavedOfflineOnItsOwnTakesAChangedDocument() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ListsTestSupport.signIn(context);
        com.solmetro.valnoro.activity.WorkspaceListActivity workspaces = cachingDevice(context, account);

        // Reports/Budget/Q1 saved offline from its row menu: q1.txt is copied to the device
        FolderAndDocumentListActivity budget = ListsTestSupport.open(ListsTestSupport.open(workspaces, "Reports"), "Budget");
        tap(rowMenu(budget, "Q1").findViewById(R.id.save_offline_fod_row_menu_button));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        String room = null, q1 = null;
        for (JsonNode r : ListsTestSupport.call("GET", "/rooms", null).path("items"))
            if ("Reports".equals(r.path("name").asText())) room = r.path("id").asText();
        for (JsonNode d : ListsTestSupport.call("GET", "/rooms/" + room + "/root/Budget/Q1", null).path("items")) q1 = d.path("guid").asText();
        String guid = q1;
        assertTrue(ListsTestSupport.waitFor(() -> "q1".equals(offlineCopy(context, account, guid))));

        // its second version uploaded elsewhere (as UploadTask does), then Q1 opened again: the copy is the new one
        com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient web = com.solmetro.valnoro.utils.ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient();
        String upload = web.generateGuid(room).getGuid();
        ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder chunk = ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder.create();
        chunk.addTextBody("documentName", "q1.txt");
        chunk.addTextBody("start", "0");
        chunk.addBinaryBody("data", new java.io.ByteArrayInputStream("q1, second version".getBytes()), ch.boye.httpclientandroidlib.entity.ContentType.APPLICATION_OCTET_STREAM, "q1.txt");
        com.solmetro.valnoro.watchdoxapi.impl.APIRequestFactory.uploadFileToWorkspace(account, upload, room, chunk, null).execute(context);
        web.documentUploadComplete(upload, room);
        com.valnoro.api.sdk.json.SubmitVersionVdrJson version = new com.valnoro.api.sdk.json.SubmitVersionVdrJson();
        version.setDocGuid(guid);
        version.setContentGuid(upload);
        web.submitVersion(version);
        ListsTestSupport.open(budget, "Q1");
        assertTrue(ListsTestSupport.waitFor(() -> "q1, second version".equals(offlineCopy(context, account, guid))));
    }

    @Test
    public void savedForOfflineListTakesAFolderRenamedElsewhereWhileTheScreenAnswers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ListsTestSupport.signIn(context);
        String room = null;
        for (JsonNode r : ListsTestSupport.call("GET", "/rooms", null).path("items"))
            if ("Design".equals(r.path("name").asText())) room = r.path("id").asText();
        ListsTestSupport.call("POST", "/rooms/" + room + "/folders/create", "{\"path\":\"/\",\"name\":\"Photos\"}");
        com.solmetro.valnoro.activity.WorkspaceListActivity workspaces = cachingDevice(context, account);
        tap(rowMenu(ListsTestSupport.open(workspaces, "Design"), "Photos").findViewById(R.id.save_offline_fod_row_menu_button));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Photos renamed at the server, as from another device
        try {
            ListsTestSupport.call("POST", "/rooms/" + room + "/folders/rename", "{\"path\":\"/Photos\",\"newFolderName\":\"Photos 2026\"}");
        } catch (com.fasterxml.jackson.core.JsonParseException success) {   // its answer is the bare word success
        }
        // the drawer's Saved for offline checks each item with the server and reloads on a change; no step holds the main thread for it
        FolderAndDocumentListActivity.startActivity(workspaces, "-3", null, "", "-3", null, null,
                com.solmetro.valnoro.utils.ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().getUserData(), false, false, "");
        long start = System.nanoTime();
        FolderAndDocumentListActivity saved = org.robolectric.Robolectric.buildActivity(FolderAndDocumentListActivity.class, shadowOf(workspaces).getNextStartedActivity()).setup().get();
        long longest = System.nanoTime() - start;
        for (int i = 0; i < 100 && !ListsTestSupport.names(saved.getListAdapter()).contains("Photos 2026"); i++) {
            start = System.nanoTime();
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            longest = Math.max(longest, System.nanoTime() - start);
            Thread.sleep(50);
        }
        assertEquals(Arrays.asList("Photos 2026"), ListsTestSupport.names(saved.getListAdapter()));
        assertTrue(longest / 1_000_000 + " ms", longest < 3_000_000_000L);   // the refresh waits 3 s, the main thread not
    }

    @Test
    public void folderRemovedFromOfflineFromItsRowMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FolderAndDocumentListActivity design = ListsTestSupport.open(cachingDevice(context, ListsTestSupport.signIn(context)), "Design");
        FolderOrDocument plans = (FolderOrDocument) design.getListAdapter().getItem(ListsTestSupport.names(design.getListAdapter()).indexOf("Plans"));
        com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient cache = com.solmetro.valnoro.utils.ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();
        tap(rowMenu(design, "Plans").findViewById(R.id.save_offline_fod_row_menu_button));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(ListsTestSupport.waitFor(() -> cache.isMarkedForOffline(Integer.valueOf(plans.getRoom()), Integer.valueOf(plans.getId()))));
        // its row menu's switch turned off and Remove confirmed: Plans is no longer saved
        tap(rowMenu(design, "Plans").findViewById(R.id.save_offline_fod_row_menu_button));
        ShadowLooper.idleMainLooper();
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(ListsTestSupport.waitFor(() -> !cache.isMarkedForOffline(Integer.valueOf(plans.getRoom()), Integer.valueOf(plans.getId()))));
    }

    @Test
    public void hideFromTheInboxAfterConfirming() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        android.app.Activity workspaces = ListsTestSupport.workspaceList(context, ListsTestSupport.signIn(context));
        HomeJobTest.sendCopies(1);
        FolderAndDocumentListActivity inbox = ListsTestSupport.filter(workspaces, "-1", names -> names.contains("memo1.txt"));
        tap(rowMenu(inbox, "memo1.txt").findViewById(R.id.hide_fod_row_menu_button));
        ShadowLooper.idleMainLooper();
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));

        ListsTestSupport.waitFor(() -> !ListsTestSupport.names(inbox.getListAdapter()).contains("memo1.txt"));
        assertFalse(ListsTestSupport.names(inbox.getListAdapter()).contains("memo1.txt"));
        assertEquals(0, ListsTestSupport.call("GET", "/documents?filter=SHARED_WITH_ME", null).path("total").asInt());
    }

    @Test
    public void foldersMadeRenamedAndMovedInAnExternalWorkspace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ListsTestSupport.signIn(context);
        // Contracts in the repository Team share holding Top.docx
        String repository = ListsTestSupport.call("POST", "/organizations/external/settings/simple/list", "{}").path("items").get(0).path("externalRepositoryUuid").asText();
        JsonNode contracts = ListsTestSupport.call("POST", "/transient/workspace/create", "{\"name\":\"Contracts\",\"path\":\"/sites/legal\",\"externalRepositoryGuid\":\"" + repository + "\"}");
        String made = "{\"workspaceGuid\":\"" + contracts.path("uuid").asText() + "\",\"folder\":\"/sites/legal%s\",\"documentName\":\"%s\"}";
        ListsTestSupport.call("POST", "/transient/workspace/document/new/create", String.format(made, "", "Top.docx"));
        FolderAndDocumentListActivity list = ListsTestSupport.filter(ListsTestSupport.workspaceList(context, account), contracts.path("id").asText(), names -> names.contains("Top.docx"));

        newFolder(list, "Signed");
        ListsTestSupport.call("POST", "/transient/workspace/document/new/create", String.format(made, "/Signed", "Deal.docx"));
        newFolder(list, "Drafts");
        rename(list, "Drafts", "Drafts 2026");
        tap(rowMenu(list, "Drafts 2026").findViewById(R.id.move_fod_row_menu_button));
        ShadowLooper.idleMainLooper();
        FolderAndDocumentListActivity signed = ListsTestSupport.open(list, "Signed");
        tap(signed.findViewById(R.id.folder_selection_select));
        ListsTestSupport.waitFor(() -> ListsTestSupport.names(signed.getListAdapter()).contains("Drafts 2026"));
        assertEquals(Arrays.asList("Drafts 2026", "Deal.docx"), ListsTestSupport.names(signed.getListAdapter()));
    }

    /** A device on Wi-Fi with room to spare, the app installed on its internal storage: the workspace list, its caching service bound. */
    static com.solmetro.valnoro.activity.WorkspaceListActivity cachingDevice(Context context, Account account) throws Exception {
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 16_000_000, 5_000_000, 5_000_000);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.sourceDir = "/data/app/" + context.getPackageName() + "-1/base.apk";
        com.solmetro.valnoro.activity.WorkspaceListActivity workspaces = ListsTestSupport.workspaceList(context, account);
        // Android binds the app's caching service when the screen's update manager asks
        workspaces.getBackgroundUpdateManager();
        com.solmetro.valnoro.service.download.BackgroundUpdateService service = org.robolectric.Robolectric.setupService(com.solmetro.valnoro.service.download.BackgroundUpdateService.class);
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(context, com.solmetro.valnoro.service.download.BackgroundUpdateService.class), service.onBind(null));
        return workspaces;
    }

    /** Add > New folder in the folder list, the name typed in the dialog and Create; once the list shows it. */
    static void newFolder(FolderAndDocumentListActivity list, String name) throws Exception {
        shadowOf(list).clickMenuItem(R.id.action_plus);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_menu_list_view);
        for (int n = 0; n < items.getAdapter().getCount(); n++) {
            if (((MenuItem) items.getAdapter().getItem(n)).getItemId() == R.id.bottom_menu_new_folder) items.performItemClick(null, n, n);
        }
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etNewFolderName)).setText(name);
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(ListsTestSupport.waitFor(() -> ListsTestSupport.names(list.getListAdapter()).contains(name)));
    }

    /** Rename from the row's menu, the new name typed in its dialog; once the list shows it, that dialog. */
    static AlertDialog rename(FolderAndDocumentListActivity list, String name, String newName) throws Exception {
        tap(rowMenu(list, name).findViewById(R.id.rename_fod_row_menu_button));
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView field = dialog.findViewById(R.id.etRename);
        assertEquals(name, field.getText().toString());
        field.setText(newName);
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(ListsTestSupport.waitFor(() -> ListsTestSupport.names(list.getListAdapter()).contains(newName)));
        return dialog;
    }

    /** Taps the menu button of the row of that name: its row menu. */
    static Dialog rowMenu(FolderAndDocumentListActivity list, String name) {
        int position = ListsTestSupport.names(list.getListAdapter()).indexOf(name);
        ListsTestSupport.row(list.getListView(), position).findViewById(R.id.btnShowMenu).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** A tap on a view that the user sees. */
    static void tap(android.view.View view) {
        assertTrue(view.isShown());
        view.performClick();
    }

    /** The text of the document's offline copy (encrypted under its licence's key, as Open with reads it), or null while there is none. */
    static String offlineCopy(Context context, Account account, String guid) {
        try (java.io.InputStream copy = new javax.crypto.CipherInputStream(com.solmetro.valnoro.storage.DocumentStorage.getEncryptedFile(context, account, guid),
                com.solmetro.valnoro.security.SecurityUtils.createServerDecryptCipher(com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory.getValnoRoApiClient(context, account), guid))) {
            return new String(copy.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception none) {
            return null;
        }
    }

    /** The names of the folders and documents in that folder of Design, as the server lists them. */
    static List<String> serverNames(String path) throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonNode room : ListsTestSupport.call("GET", "/rooms", null).path("items")) {
            if (!"Design".equals(room.path("name").asText())) continue;
            for (JsonNode item : ListsTestSupport.call("GET", "/rooms/" + room.path("id").asText() + "/root" + path, null).path("items")) {
                names.add(item.path("name").asText());
            }
        }
        return names;
    }
}
