/*
 * Drives a home-page section for documents awaiting read confirmation, built on the shared section
 * base adapter. performAction fetches the first page of matching documents, and performPostAction
 * stores the reported total as the pending count on the cache-only API client, then refreshes the
 * header. updateSectionTitle reads that stored count back, so fetch and post-action must run
 * before the title can show a server total. showAll hands the listener the same inverted sort flag
 * that the fetch uses.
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
import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;

public class HomePageReadackSectionAdapter extends HomePageFodTypeSectionBaseAdapter {

    public HomePageReadackSectionAdapter(ValnoRoApiManager apiManager,
                                         ValnoRoAPIClient oldApiClient,
                                         HomePageActivity activity,
                                         HomePageListener homePageListener,
                                         ExpandedListView listView,
                                         View sectionHeaderView,
                                         View sectionFooterView,
                                         View sectionFooterView1,
                                         View sectionProgressView,
                                         View sectionContainerView,
                                         TextView sectionTitleTextView,
                                         ImageView expandIconImageView, Boolean isSortDescending) {
        super(apiManager, oldApiClient, activity, homePageListener, listView,
                sectionHeaderView, sectionFooterView, sectionFooterView1, sectionProgressView, sectionContainerView,
                sectionTitleTextView, expandIconImageView, isSortDescending);
    }

    @Override
    public ItemListJson performAction(ValnoRoApiClient apiClient) throws ValnoroSDKException {
    	// Requests offset 0 with a page size of 10, ordered by last update. Ascending is the
    	// inverse of mIsSortDescending, so a descending section passes false.
    	return FolderAndDocumentListAdapter.getListDocumentsReadConfirmedUnreadNoOfflineCheck(apiClient, ApiDocumentOrderVDR.LAST_UPDATED, !mIsSortDescending, 0, 10, null, false);
    }

    @Override
    public void performPostAction(ItemListJson itemList) throws ValnoroSDKException {
        // A null list yields null, which skips the store and refresh below. A list whose items are
        // null stores 0. Otherwise the list's total is stored, so a total of 7 caches 7 even if
        // fewer items came back.
        Integer readackCount = itemList != null ? (itemList != null && itemList.getItems() != null ? itemList.getTotal() : 0) : null;
        if (readackCount != null) {
            mApiManager.getCacheOnlyApiClient().setPendingReadAckLastCount(readackCount);
            updateSectionTitle();
        }
    }

    @Override
    public int getSortSectionSortByResId() {
        return R.string.home_page_section_readack_sort_by;
    }

    @Override
    public int getSortSectionTitleResId() {
        return R.string.home_page_readack_section_no_items_header_title;
    }

    @Override
    public void showAll() {
        if (mHomePageListener != null) {
            mHomePageListener.onShowAll("-6", R.string.pending_acknowledgement, !mIsSortDescending);
        }
    }

    @Override
    public void updateSectionTitle() {
        final int total;
        ValnoRoApiClient apiClient = null;
        try {
            // If the cache-only client throws, the trace is printed and the method returns at the
            // null check, leaving the title unchanged.
            apiClient = mApiManager.getCacheOnlyApiClient();
        } catch (ValnoroSDKException e) {
            e.printStackTrace();
        }
        if (apiClient == null) {
            return;
        }
        Integer pendingReadAckCount = apiClient.getPendingReadAckLastCount();
        // A cached count above zero wins. A null or zero cache falls back to the loaded row count,
        // so a cached 0 with 3 loaded rows shows 3.
        if (pendingReadAckCount != null && pendingReadAckCount > 0) {
            total = pendingReadAckCount;
        } else {
            total = this.getNumObjects();
        }

        if (mActivity != null) {
            // View text is set through runOnUiThread so the change runs on the main thread, as
            // Android requires for views.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        // Any positive total is formatted into the header. Zero shows the no-items
                        // title instead.
                        if (total > 0) {
                            mSectionTitleTextView.setText(mActivity.getString(
                                    R.string.home_page_readack_section_header_title,
                                            String.valueOf(total)));
                        } else {
                            mSectionTitleTextView.setText(mActivity.getString(R.string.home_page_readack_section_no_items_header_title));
                        }
                    }
                }
            });
        }
    }

    @Override
    public String getSortPrefKey() {
        return "lastSortHPReadAck";
    }

    @Override
    public boolean shouldHideSectionOnEmpty() {
        return true;
    }
}
