package com.solmetro.valnoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.databinding.HomePageActivityBinding;
import com.solmetro.valnoro.view.BottomSheetMenuDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The views the list screens stand on: the "+" bottom menu and the home page's bound layout. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenViewsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
    }

    @Test
    public void bottomMenuListsOnlyVisibleItemsAndHandsTheTappedOneOn() {
        BottomSheetMenuDialog dialog = new BottomSheetMenuDialog(activity, R.menu.list_bottom_menu);
        dialog.getMenu().findItem(R.id.bottom_menu_take_photo).setVisible(false);
        dialog.getMenu().findItem(R.id.bottom_menu_take_video).setVisible(false);
        dialog.refresh();
        final List<Integer> clicked = new ArrayList<>();
        dialog.setOnItemClickListener(new BottomSheetMenuDialog.OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem menuItem) {
                clicked.add(menuItem.getItemId());
            }
        });
        dialog.show();

        ListView list = dialog.findViewById(R.id.bottom_sheet_menu_list_view);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.upload_file_menu_title), ((MenuItem) list.getAdapter().getItem(2)).getTitle());

        list.performItemClick(null, 2, 2);
        assertEquals(1, clicked.size());
        assertEquals(R.id.bottom_menu_upload_file, (int) clicked.get(0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void homePageLayoutBindsEverySectionAndItsProgressView() {
        HomePageActivityBinding binding = HomePageActivityBinding.inflate(LayoutInflater.from(activity));

        assertNotNull(binding.swipeContainer);
        assertNotNull(binding.whatsNewWebview);
        assertNotNull(binding.hpReadackList);
        assertNotNull(binding.hpRecentList);
        assertNotNull(binding.hpFavoritesList);
        assertNotNull(binding.hpSharedWithMeList);
        // each section's progress layout holds its own included progress view, bound as its own binding
        assertSame(binding.hpReadackSectionProgressLayout, binding.hpReadackSectionProgress.getRoot().getParent());
        assertSame(binding.hpSharedWithMeSectionProgressLayout, binding.hpSharedWithMeSectionProgress.getRoot().getParent());
        assertNotNull(binding.included.loadingLabel);
        assertTrue(binding.hpRecentSectionProgress != binding.hpFavoritesSectionProgress);
        assertSame(binding, HomePageActivityBinding.bind(binding.getRoot()));
    }
}
