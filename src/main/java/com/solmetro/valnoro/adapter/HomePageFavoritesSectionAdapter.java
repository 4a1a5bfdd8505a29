/*
 * Home-page section that lists favorite documents ordered by last update. It plugs its fetch call,
 * title and sort settings into the folder-and-document section base, which runs the fetch against
 * the cache and the server and draws the rows.
 */
package com.solmetro.valnoro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.HomePageActivity;
import com.solmetro.valnoro.view.ExpandedListView;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;

public class HomePageFavoritesSectionAdapter extends HomePageFodTypeSectionBaseAdapter {

	public HomePageFavoritesSectionAdapter(ValnoRoApiManager apiManager, ValnoRoAPIClient valnoroApi, HomePageActivity activity,
                                           HomePageListener homePageListener, ExpandedListView list, View contentLayout,
			View emptyLayout, View loadingAnimation, View menuHeader, View menuFooter, TextView sectionTitleTextView,
			ImageView sortSetupImgBtn, Boolean isSortDescending) {
		super(apiManager, valnoroApi, activity, homePageListener, list, contentLayout, emptyLayout,
				loadingAnimation, menuHeader, menuFooter, sectionTitleTextView, sortSetupImgBtn, isSortDescending);
    }

    @Override
    public ItemListJson performAction(ValnoRoApiClient apiClient) throws ValnoroSDKException {
        // The same call serves whichever client the base passes in, cache-only or synced. The
        // direction flag handed on is the inverse of mIsSortDescending, as in showAll.
        return FolderAndDocumentListAdapter.getListFavoriteDocumentsNoOfflineCheck(apiClient, ApiDocumentOrderSDS.LAST_UPDATED, !mIsSortDescending, 0, 10, null);
    }

    @Override
    public void performPostAction(ItemListJson json) throws ValnoroSDKException {
        // do nothing
    }

    @Override
	public void showAll() {
		if (mHomePageListener != null) {
			// "-4" is the same section id that the base adapter passes when it builds row menus.
			mHomePageListener.onShowAll("-4", R.string.favorites, !mIsSortDescending);
		}
	}

	@Override
	public void updateSectionTitle() {
		// The title is set on the UI thread, so this may be called from a background thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mActivity != null) {
					mSectionTitleTextView.setText(mActivity.getString(R.string.home_page_favorites_section_header_title));
				}
			}
		});
	}

	@Override
	public boolean shouldHideSectionOnEmpty() {
		// Returning false keeps the section on screen, with its empty layout, when there are no
		// favorites.
		return false;
	}

	@Override
	public String getSortPrefKey() {
		return "lastSortHPFavorites";
	}

	@Override
	public int getSortSectionSortByResId() {
		return R.string.home_page_section_favorites_sort_by;
	}

	@Override
	public int getSortSectionTitleResId() {
		return R.string.home_page_favorites_section_header_title;
	}
}
