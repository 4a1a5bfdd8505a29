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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** New folder, rename, move and delete from a workspace's folder list reach the server and show in the list. */
@RunWith(RobolectricTestRunner.class)
public class FolderChangesJobTest {

    private FolderAndDocumentListActivity reports() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ListsTestSupport.signIn(context);
        return ListsTestSupport.open(ListsTestSupport.workspaceList(context, account), "Reports");
    }

    @Test
    public void newFolderFromThePlusMenu() throws Exception {
        FolderAndDocumentListActivity reports = reports();
        shadowOf(reports).clickMenuItem(R.id.action_plus);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.bottom_sheet_menu_list_view);
        for (int n = 0; n < items.getAdapter().getCount(); n++) {
            if (((MenuItem) items.getAdapter().getItem(n)).getItemId() == R.id.bottom_menu_new_folder) items.performItemClick(null, n, n);
        }
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etNewFolderName)).setText("Drafts");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ListsTestSupport.waitFor(() -> ListsTestSupport.names(reports.getListAdapter()).contains("Drafts"));
        assertTrue(ListsTestSupport.names(reports.getListAdapter()).contains("Drafts"));
        assertTrue(serverNames("/").contains("Drafts"));
    }

    @Test
    public void renameFromTheRowMenu() throws Exception {
        FolderAndDocumentListActivity reports = reports();
        Dialog menu = rowMenu(reports, "Minutes");
        menu.findViewById(R.id.rename_fod_row_menu_button).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etRename)).setText("Minutes 2026");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ListsTestSupport.waitFor(() -> ListsTestSupport.names(reports.getListAdapter()).contains("Minutes 2026"));
        assertEquals(Arrays.asList("Archive", "Budget", "Minutes 2026", "agenda.txt", "notes.txt"), ListsTestSupport.names(reports.getListAdapter()));
        assertTrue(serverNames("/").contains("Minutes 2026"));
        assertFalse(serverNames("/").contains("Minutes"));
    }

    /** Taps the menu button of the row of that name: its row menu. */
    static Dialog rowMenu(FolderAndDocumentListActivity list, String name) {
        int position = ListsTestSupport.names(list.getListAdapter()).indexOf(name);
        ListView rows = list.getListView();
        rows.getChildAt(position - rows.getFirstVisiblePosition()).findViewById(R.id.btnShowMenu).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /** The names of the folders and documents in that folder of Reports, as the server lists them. */
    static List<String> serverNames(String path) throws Exception {
        List<String> names = new ArrayList<>();
        for (JsonNode room : ListsTestSupport.call("GET", "/rooms", null).path("items")) {
            if (!"Reports".equals(room.path("name").asText())) continue;
            for (JsonNode item : ListsTestSupport.call("GET", "/rooms/" + room.path("id").asText() + "/root" + path, null).path("items")) {
                names.add(item.path("name").asText());
            }
        }
        return names;
    }
}
