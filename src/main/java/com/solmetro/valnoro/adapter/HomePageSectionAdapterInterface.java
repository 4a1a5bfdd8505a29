/*
 * Lists the calls that a home page section adapter provides: T is the type of the list entries and
 * U is the response type that performAction returns. In the recent section, update calls
 * getObjectsFromLocal and asyncRefreshList. performAction is run with both cache-only and
 * synced-cache clients.
 */
package com.solmetro.valnoro.adapter;

import android.view.View;
import android.widget.ListView;

import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.connectors.common.BaseJson;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public interface HomePageSectionAdapterInterface<T extends Serializable, U extends BaseJson> {

    void asyncRefreshList(boolean forceUpdate);

    List<T> getObjectsFromLocal();

    int getMaxLines();

    void myOnClicked(View v);

    void onListItemClick(ListView parent, View view, int position, long id);

    void performPostAction(U response) throws ValnoroSDKException;

    U performAction(ValnoRoApiClient apiClient) throws ValnoroSDKException;

    void update(boolean showErrors, boolean forceUpdate);

    boolean shouldHideSectionOnEmpty();

    void updateSectionTitle();

    void showHideSectionLoadingProgressView(boolean forceVisibility);

    void showAll();

    boolean isReady();

    boolean isFinishedWebLoad();

    void updateAfterSort();

    String getSortPrefKey();

    int getSortSectionSortByResId();

    int getSortSectionTitleResId();

    /**
     * Collects the room ids of the given entries; the recent section uses them to ensure
     * workspaces before it filters by room.
     */
    Set<String> getRoomsSet(List<T> lastDocWithActivityJsons);

}
