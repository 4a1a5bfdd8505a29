/*
 * Provides a search action view that, on submit, opens FolderAndDocumentListActivity with a search
 * request carrying the query, workspace ID, file path, connector UUID and the user's details. When
 * no user details were supplied, a background task fetches them first behind a non-cancelable
 * progress dialog and starts the search only if the fetch returns data. The query hint depends on
 * whether the server reports an advanced search value and on the calling activity's filter state.
 * When advanced search is absent or the originating filter is invalid, expanding the view covers
 * the content with a gray layer and hides the visible menu items, and collapsing hides the layer
 * and shows those same items again.
 */
package com.solmetro.valnoro.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.view.CollapsibleActionView;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.Constants;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseDrawerActivity;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.api.sdk.json.UserDataJson;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The search bar with gray background
 */
public class DocumentSearchBar extends SearchView implements CollapsibleActionView {

    private static final String TAG = DocumentSearchBar.class.getName();

    public static final int SEARCH_REQUEST_CODE = 56;

    /**
     * Created on the first expand that needs it and afterwards only shown or hidden, never
     * removed.
     */
    private LinearLayout mGrayLayout = null;

    /**
     * Holds menu positions, not item IDs, of the items visible when the layer was last shown;
     * restoring relies on the menu keeping the same items in the same order.
     */
    private Set<Integer> myShownMenuItems = new HashSet<>();

    private String mWorkspaceID;

    /**
     * Null means the details must be fetched before a search can start; it is set once a fetch
     * returns data.
     */
    private UserDataJson mUserDetails;

    private Menu mMenu;
    private String mFilePath;
    private AbstractBaseDrawerActivity mCallingActivity;
    private ValnoRoAPIClient mApiClient;
    private String mConnectorUuid;
    /**
     * Only the latest fetch is kept so that a visibility change can cancel it.
     */
    private GetUserDetailsForSearchTask mGetUserDetailsTask;
    private MenuItem mSearchItem;
    private Resources mRes;

    public DocumentSearchBar(AbstractBaseDrawerActivity callingActivity, ValnoRoAPIClient apiClient, Menu menu, Context context, MenuItem searchMenuItem, String filePath, String workspaceID,
                             UserDataJson userDetails) {
        super(context);
        mFilePath = filePath;
        mWorkspaceID = workspaceID;
        mSearchItem = searchMenuItem;
        mUserDetails = userDetails;
        mRes = getResources();
        mCallingActivity = callingActivity;
        mApiClient = apiClient;
        // Advanced search counts as available whenever the server value is non-null, whatever it
        // holds.
        String advancedSearch = ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH);
        boolean hasAdvancedSearch = advancedSearch != null;
        boolean isInvalidOriginatingFilter = false;
        boolean isInRecentLocations = false;
        boolean isInOfflineAccess = false;
        // Filter state is read only from FolderAndDocumentListActivity; for any other activity all
        // three flags stay false, which with advanced search gives the new hint.
        if (mCallingActivity instanceof FolderAndDocumentListActivity) {
            FolderAndDocumentListActivity folderAndDocumentListActivity = (FolderAndDocumentListActivity) mCallingActivity;
            isInvalidOriginatingFilter = folderAndDocumentListActivity.invalidOriginatingFilterType();
            isInRecentLocations = folderAndDocumentListActivity.isInRecentLocations();
            isInOfflineAccess = folderAndDocumentListActivity.isInOfflineAccess();
        }

        // Example: with advanced search, an invalid filter, in recent locations and not offline,
        // the first test fails and the second picks search_text_hint; without advanced search the
        // plain search_hint is used whatever the flags say.
        if (hasAdvancedSearch && (!isInvalidOriginatingFilter || isInOfflineAccess)) {
            setQueryHint(mRes.getString(R.string.search_hint_new));
        } else if (hasAdvancedSearch && isInRecentLocations) {
            setQueryHint(mRes.getString(R.string.search_text_hint));
        } else {
            setQueryHint(mRes.getString(R.string.search_hint));
        }
        setOnQueryTextListener(new OnSearchListener());
        String language = Locale.getDefault().getLanguage();
        mMenu = menu;

        try {
            // For a Japanese default locale the query text size is set to 17 in scaled pixels; any
            // failure to find or cast the text view is swallowed and the default size stays.
            if (language.equals("ja")) {
                SearchAutoComplete view = (SearchAutoComplete) findViewById(R.id.search_src_text);
                view.setTextSize(17);
            }
        } catch (Exception e) {
        }
    }

    public void setConnectorUuid(String connectorUuid) {
        mConnectorUuid = connectorUuid;
    }

    @Override
    public void onActionViewExpanded() {
        super.onActionViewExpanded();
        boolean isInvalidOriginatingFilter = false;
        if (mCallingActivity instanceof FolderAndDocumentListActivity) {
            FolderAndDocumentListActivity folderAndDocumentListActivity = (FolderAndDocumentListActivity) mCallingActivity;
            isInvalidOriginatingFilter = folderAndDocumentListActivity.invalidOriginatingFilterType();
        }
        // The gray layer is used only when advanced search is missing or the originating filter is
        // invalid; otherwise expanding just runs the SearchView default.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) == null || isInvalidOriginatingFilter) {
            showGrayLayer(true);
        }
    }

    @Override
    public void onActionViewCollapsed() {
        super.onActionViewCollapsed();
        boolean isInvalidOriginatingFilter = false;
        if (mCallingActivity instanceof FolderAndDocumentListActivity) {
            FolderAndDocumentListActivity folderAndDocumentListActivity = (FolderAndDocumentListActivity) mCallingActivity;
            isInvalidOriginatingFilter = folderAndDocumentListActivity.invalidOriginatingFilterType();
        }
        // Same test as on expand, so the layer is hidden and the menu items shown again in the
        // same case where they were hidden.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) == null || isInvalidOriginatingFilter) {
            showGrayLayer(false);
        }
    }

    private void showGrayLayer(boolean flag) {
        if (flag) {
            if (mGrayLayout == null) {
                AbstractBaseDrawerActivity parentActivity = mCallingActivity;
                // The first child of the activity's content view is cast to ViewGroup and must be
                // one; the layer is added as its last child, filling it.
                ViewGroup parentLayout = (ViewGroup) parentActivity.findViewById(android.R.id.content);
                ViewGroup firstContentChild = (ViewGroup) parentLayout.getChildAt(0);

                mGrayLayout = new LinearLayout(parentActivity);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mGrayLayout.setBackgroundColor(parentActivity.getResources().getColor(R.color.search_list_background_color));
                mGrayLayout.setLayoutParams(params);
                mGrayLayout.setOrientation(LinearLayout.VERTICAL);

                firstContentChild.addView(mGrayLayout);

                // Tapping the gray area hides it and collapses the search item, which in turn runs
                // onActionViewCollapsed and brings the menu items back.
                mGrayLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mGrayLayout.setVisibility(View.GONE);
                        collapseView();
                    }
                });
            } else {
                mGrayLayout.setVisibility(VISIBLE);
            }
            // Hiding takes a snapshot of which items are visible first, see showMenuItems.
            showMenuItems(false);
        } else {
            if (mGrayLayout != null) {
                mGrayLayout.setVisibility(GONE);
            }
            showMenuItems(true);
        }
    }

    private void saveShownMenuItems() {
        // Clearing first keeps only the current snapshot; for example, a three-item menu with
        // items 0 and 2 visible gives {0, 2}.
        myShownMenuItems.clear();
        for (int i = 0; i < mMenu.size(); ++i) {
            if (mMenu.getItem(i).isVisible()) {
                myShownMenuItems.add(i);
            }
        }
    }

    public void showMenuItems(boolean flag) {
        // The snapshot is taken only when hiding, so showing restores just those items and leaves
        // items that were already hidden still hidden.
        if (!flag) {
            saveShownMenuItems();
        }
        for (Integer index : myShownMenuItems) {
            mMenu.getItem(index).setVisible(flag);
        }
    }

    /**
     * Query listener that starts the search on submit and collapses the search view.
     */
    private class OnSearchListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The search starts before the view collapses; returning true tells SearchView the
            // submit was handled.
            onSearchRequest(query);
            collapseView();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves text changes to SearchView, so nothing is searched while
            // typing.
            return false;
        }
    }

    public void onSearchRequest(String query) {
        if (mUserDetails == null) {
            // The progress dialog appears as soon as the task is built, before execute runs.
            mGetUserDetailsTask = new GetUserDetailsForSearchTask(mApiClient, query);
            mGetUserDetailsTask.execute();
        } else {
            startSearchActivity(query);
        }
    }

    private void startSearchActivity(String query) {
        // search_text_hint is passed here whichever hint the bar actually showed.
        FolderAndDocumentListActivity.startActivity(mCallingActivity, Constants.SEARCH_REQUEST
                , query, mWorkspaceID, mRes.getString(R.string.search_text_hint), mFilePath,
                null, mUserDetails, false, true, null, null,
                mConnectorUuid, null);
    }

    /**
     * Reports whether the gray layer is showing, not whether the SearchView itself is visible.
     */
    public boolean isSearchBarVisible() {
        return (mGrayLayout != null && mGrayLayout.getVisibility() == View.VISIBLE);
    }

    public void collapseView() {
        MenuItemCompat.collapseActionView(mSearchItem);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Any visibility change of this view or an ancestor cancels a pending fetch; onCancelled
        // then dismisses the spinner and the search is dropped.
        if (mGetUserDetailsTask != null) {
            mGetUserDetailsTask.cancel(true);
            mGetUserDetailsTask = null;
        }
    }

    private class GetUserDetailsForSearchTask extends AsyncTask<Void, Void, UserDataJson> {

        private ValnoRoAPIClient mApiClient;
        private ProgressDialog mSpinner;
        private String mPrefix;

        public GetUserDetailsForSearchTask(ValnoRoAPIClient apiClient, String prefix) {
            mApiClient = apiClient;
            mPrefix = prefix;
            // Not cancelable by the user; it closes only in onCancelled or onPostExecute.
            mSpinner = new ProgressDialog(mCallingActivity, 0);
            mSpinner.setCancelable(false);
            mSpinner.setMessage(mCallingActivity.getString(R.string.loading));
            mSpinner.show();
        }

        @Override
        protected UserDataJson doInBackground(Void... arg0) {
            // Any failure is logged and gives null, which onPostExecute treats as no search.
            UserDataJson userData = null;
            try {
                userData = ValnoRoComponentManager.getValnoRoApiManager(mCallingActivity, mApiClient.getAccount())
                        .getSyncingWebAndUpdateCacheApiClient().getUserData();
            } catch (Exception e) {
                Log.e(TAG, "Unable to get user details for search component");
                WDLog.getLog().printStackTrace(e);
            }

            return userData;
        }

        @Override
        protected void onCancelled() {
            mSpinner.dismiss();
        }

        @Override
        protected void onPostExecute(UserDataJson userData) {
            mSpinner.dismiss();
            if (isCancelled()) {
                return;
            }
            // When the fetch gives null, mUserDetails stays null and the next submit tries the
            // fetch again.
            if (userData != null) {
                // Keeping the result lets later searches from this bar skip the fetch.
                mUserDetails = userData;
                startSearchActivity(mPrefix);
            }
        }
    }
}
