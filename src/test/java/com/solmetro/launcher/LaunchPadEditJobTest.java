package com.solmetro.launcher;

import static com.solmetro.launcher.LauncherTestSupport.containerSettings;
import static com.solmetro.launcher.LauncherTestSupport.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.launcher.launchpad.adapter.LaunchpadAdapter;
import com.solmetro.launcher.launchpad.model.LaunchpadItem;
import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.storage.CoachMarkStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** The launch pad's search, reordering and favourites, with the order it stores. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPadEditJobTest {

    private LaunchPadActivity launchPad;

    private void menu(int itemId) {
        launchPad.findViewById(R.id.edit_mode_more_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(itemId);
        if (item.isVisible()) {
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LaunchpadAdapter adapter(RecyclerView list) {
        return (LaunchpadAdapter) list.getAdapter();
    }

    @Test
    public void searchReorderAndFavoritesAreShownAndStored() throws Exception {
        containerSettings(new JSONObject().put("services", new JSONArray()
                .put(service("com.solmetro.gdservice.launcher", "application", "Mail", "com.example.mail", null))
                .put(service("com.solmetro.gdservice.launcher", "application", "Notes", "com.example.notes", null))));
        HostingApp.getInstance().setAuthorized(true);
        launchPad = Robolectric.buildActivity(LaunchPadActivity.class).setup().get();
        menu(R.id.reload);
        menu(R.id.restore_order);
        RecyclerView apps = launchPad.findViewById(R.id.appsRecyclerView);
        RecyclerView favorites = launchPad.findViewById(R.id.favoritesRecyclerView);
        assertEquals(2, adapter(apps).getItemCount());
        assertEquals(0, adapter(favorites).getItemCount());

        EditText search = launchPad.findViewById(R.id.search_edit_text);
        search.setText("note");
        assertEquals(1, adapter(apps).getItemCount());
        assertEquals("Notes", adapter(apps).getItems().get(0).getTitle());
        search.setText("");
        assertEquals(2, adapter(apps).getItemCount());

        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 1000);
        assertTrue(apps.getChildAt(0).performLongClick());
        assertEquals(View.VISIBLE, launchPad.findViewById(R.id.edit_mode_container).getVisibility());
        String first = adapter(apps).getItems().get(0).getApp().getAppId();
        adapter(apps).moveItem(0, 1);
        launchPad.findViewById(R.id.edit_mode_done).performClick();
        List<OrderingItem> stored = CoachMarkStorage.load().items;
        assertEquals(first, stored.get(1).appId);
        assertNotNull(CoachMarkStorage.load().localMarker);

        menu(R.id.enableEditFavorites);
        // the menu's edit modes show the edit bar with Done
        assertEquals(View.VISIBLE, launchPad.findViewById(R.id.edit_mode_container).getVisibility());
        LaunchpadItem notes = adapter(apps).getItems().get(adapter(apps).getItems().get(0).getTitle().equals("Notes") ? 0 : 1);
        launchPad.findViewById(R.id.tvEmptyFavorites).dispatchDragEvent(
                DragEvent.obtain(DragEvent.ACTION_DROP, 0, 0, 0, 0, 0, notes, null, null, null, null, false));
        assertEquals(1, adapter(favorites).getItemCount());
        assertEquals(1, adapter(apps).getItemCount());
        launchPad.findViewById(R.id.edit_mode_done).performClick();
        for (OrderingItem item : CoachMarkStorage.load().items) {
            assertEquals(item.appId.equals("com.example.notes"), item.isFavorite);
        }
    }
}
