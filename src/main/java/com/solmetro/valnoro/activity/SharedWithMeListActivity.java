/*
 * Shows the items shared with the current user as a paged, sortable list, with multi-selection and
 * per-row context menus. Rows are read from the local cache, shown through
 * SharedWithMeListAdapter, and then reloaded in the background from the synced-cache client; a
 * finished refresh rereads the cache and repopulates the adapter. The scroll handler, the refresh
 * tasks and both cache reads share mAdditionalPagesLoaded, the sort fields and the selection list,
 * so a change to any of these shapes the next reload. afterCreate builds the views and adapter
 * that the resume, network and menu callbacks use, so it has to run before them.
 */
package com.solmetro.valnoro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.adapter.SharedWithMeListAdapter;
import com.solmetro.valnoro.adapter.WorkspaceListAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.async.RequestPermissionTask;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.NetworkStateReceiver;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.service.download.BackgroundUpdateProgress;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.enums.SharedWithMeOrder;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.enums.MarkOperationNotification;
import com.valnoro.api.sdk.json.MarkEmbeddedNotificationJson;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.SharedWithMeJson;
import com.valnoro.api.sdk.json.SharedWithMeListResponseJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own listener for network changes, view clicks, swipe-to-refresh and list
 * scrolling.
 */
public class SharedWithMeListActivity extends AbstractBaseListActivity implements NetworkStateReceiver.NetworkStateReceiverListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener {
    /**
     * Rows per page. The server refresh uses it as the request size, and the scroll handler uses
     * it as the boundary at which it asks for another page.
     */
    public static final int PAGE_SIZE = 100;
    /**
     * Request code passed to the permission check in openWithDocument and matched again in
     * performActionAfterPermissionGranted.
     */
    private static final int OPEN_WITH_ACTION = 202;

    private ListView mNotificationsList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout mNoResultsSwipeRefreshLayout;
    private SharedWithMeListAdapter mAdapter;
    /**
     * Current rows. Cache reads and refresh results replace this list as a whole, and it is then
     * handed to the adapter through repopulateData.
     */
    private List<SharedWithMeResponseJson> mSharedWithMe;
    /**
     * Rows the user has ticked. It is also a one-item hand-off: openWithDocument and the context
     * menu clear it and store the single row they act on, so any action that does this ends the
     * visible multi-selection.
     */
    private List<SharedWithMeResponseJson> mSelectedSharedWithMe = new ArrayList<SharedWithMeResponseJson>();

    /**
     * Main-looper handler given to BackgroundUpdateManager. Any message it receives only redraws
     * the rows.
     */
    private Handler mRefreshHandler;
    private Menu mMenu;

    /**
     * Set when a swipe starts a refresh, so that onPostExecute knows it must stop the spinners on
     * both swipe containers.
     */
    private boolean mSwipeRefreshStarted = false;
    private Dialog mContextMenuDialog;

    private boolean mSelectMode = false;
    private LinearLayout mBottomMarginLayout;
    private RelativeLayout mSelectedBottomMnuPanel;
    private ImageView mMultiSelectionActionButton;
    /**
     * Last state reported by the network receiver. It controls whether the overflow menu item and
     * the multi-selection action button are visible.
     */
    private boolean mNetworkAvailable = true;
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Pages loaded beyond the first; 0 means only page 0. The cache read asks for one page of
     * (n+1)*PAGE_SIZE rows and the server refresh fetches pages 0 to n. Raising it therefore
     * widens every later reload.
     */
    private int mAdditionalPagesLoaded=0;
    private UserDataJson mUserDetails=null;
    /**
     * Filled by the first refresh that finds it null and kept after that.
     */
    private ItemListJson mListPermissionTemplates=null;
    /**
     * Sort direction and key sent with every list request. Each of the four sort-dialog choices
     * sets both fields. Only the direction is stored in preferences, so the key starts at
     * SHARED_DATE each time the activity is created.
     */
    private boolean mIsSortDescending = true;
    private SharedWithMeOrder order = SharedWithMeOrder.SHARED_DATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.home_page_shared_with_me_section_header_title);
        // justCreated makes the first onResume go to onResumeAfterCreation instead of running the
        // normal reload.
        justCreated = true;
    }

    /**
     * Switches between the empty-state layout and the list layout. Exactly one of the two is
     * visible.
     */
    private void showNoResults(boolean bOn){
        findViewById(R.id.no_results_layout).setVisibility(bOn ? View.VISIBLE : View.GONE);
        findViewById(R.id.shared_with_me_list_layout).setVisibility(bOn ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads the cached rows first. It then connects the two swipe containers, one over the list
     * and one over the empty view, to the same onRefresh. Called from afterCreate before the
     * adapter is created, so nothing here may touch mAdapter directly.
     */
    private void init() {
        refreshNotificationsFromLocal();

        mBottomMarginLayout = (LinearLayout) findViewById(R.id.shared_with_me_list_margin);
        mSelectedBottomMnuPanel = (RelativeLayout) findViewById(R.id.selected_bottom_menu_panel_animated);

        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        mNoResultsSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.no_results_swipe_container);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mNoResultsSwipeRefreshLayout.setOnRefreshListener(this);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.gradient_end_color_blue,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mNoResultsSwipeRefreshLayout.setColorSchemeResources(R.color.gradient_end_color_blue,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mMultiSelectionActionButton = (ImageView)findViewById(R.id.selected_action_more);

        // The action button appears only while the network is up; networkChanged keeps it in step
        // after that.
        mMultiSelectionActionButton.setVisibility(mNetworkAvailable ? View.VISIBLE : View.GONE);

        mMultiSelectionActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareMultiRowDialog();
            }
        });


        try {
            // Read from the cache only. If the read fails, mUserDetails stays null and is passed
            // on as null to the screens opened from here.
            mUserDetails = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
        }catch (Exception e){
            WDLog.getLog().printStackTrace(e);
        }

        mRefreshHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Runs on the main looper, so background progress messages can redraw rows without
                // an explicit thread switch. It relies on afterCreate having created mAdapter.
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    /**
     * Reads every loaded page in one cache request, as page 0 with a larger size. For example,
     * with two extra pages loaded the size is (2 + 1) * 100 = 300, which covers the same rows the
     * server refresh fetches as pages 0, 1 and 2.
     */
    private void refreshNotificationsFromLocal() {
        try {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
            SharedWithMeJson sharedWithMeJson = new SharedWithMeJson();
            PaginationJson pagination = new PaginationJson();

            int size=(mAdditionalPagesLoaded + 1) * PAGE_SIZE;
            pagination.setPageSize(size);
            pagination.setPageNumber(0);
            sharedWithMeJson.setPaginationJson(pagination);
            sharedWithMeJson.setOrder(order.toString());
            // The request takes an ascending flag, so the stored descending flag is inverted here.
            sharedWithMeJson.setOrderAscending(!mIsSortDescending);
            SharedWithMeListResponseJson sharedWithMeResponse = valnoRoApiManager.getCacheOnlyApiClient().listSharedWithMe(sharedWithMeJson);
            // A null response empties the list. An exception leaves the previous list in place and
            // only logs the error.
            if(sharedWithMeResponse!=null) {
                mSharedWithMe = getItemsAsList(sharedWithMeResponse.getItems());
            }else{
                mSharedWithMe=new ArrayList<SharedWithMeResponseJson>();
            }

        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Copies the response items into a new ArrayList. A null list or an empty list is returned as
     * is, without copying, so a null item list reaches mSharedWithMe as null.
     */
    private List<SharedWithMeResponseJson> getItemsAsList(List<SharedWithMeResponseJson> retItems){
        if(retItems==null) return retItems;
        if(retItems.size()==0) return retItems;

        List<SharedWithMeResponseJson> retValList=new ArrayList<SharedWithMeResponseJson>();
        for (SharedWithMeResponseJson  objItem: retItems){
            retValList.add(objItem);
        }

        return retValList;
    }

    @Override
    public void networkAvailable() {
        mNetworkAvailable = true;
        NetworkHelper.setServerReachable(this, true);
        networkChanged(true);
    }

    @Override
    public void networkUnavailable() {
        mNetworkAvailable = false;
        NetworkHelper.setServerReachable(this, false);
        networkChanged(false);
    }

    /**
     * Redraws the rows so they can reflect the connection state, and shows the overflow item and
     * the action button only while online. Needs mAdapter and the action button, which afterCreate
     * creates.
     */
    private void networkChanged(boolean isOn){
        mAdapter.notifyDataSetChanged();
        if (mMenu != null){
            mMenu.findItem(R.id.action_more).setVisible(isOn);
        }
        mMultiSelectionActionButton.setVisibility(isOn ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(menu == null) {
            menu = lastMenu;
            lastMenu = null;
        } else {
            lastMenu = menu;
        }

        inflateMenu(menu);

        // mMenu keeps the first menu it sees, so later calls with a different Menu object still
        // change the visibility of items on that first menu.
        if (mMenu == null) {
            mMenu  = menu;
        }
        // Sort, clear, select and select-all start hidden; the overflow item is shown only while
        // online.
        mMenu.findItem(R.id.action_more).setVisible(mNetworkAvailable);
        mMenu.findItem(R.id.sort).setVisible(false);
        mMenu.findItem(R.id.clear).setVisible(false);
        mMenu.findItem(R.id.select).setVisible(false);
        mMenu.findItem(R.id.select_all).setVisible(false);
        return true;
    }

    private void inflateMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        menu.clear();
        inflater.inflate(R.menu.shared_with_me_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;

        case R.id.sort:
            showSortByDialog();
            return true;
        case R.id.clear:
        // Toggling select mode always shows select-all, even when the toggle has just left select
        // mode.
        case R.id.select:
            changeSelectMode();
            mMenu.findItem(R.id.select_all).setVisible(true);
            mAdapter.notifyDataSetChanged();
            return true;
            case R.id.select_all:
                // Selects every loaded row, not only the visible ones, and shows their count on
                // the bottom panel. It then swaps the menu so that only clear stays available.
                mSelectMode = true;
                mSelectedSharedWithMe.clear();
                mSelectedSharedWithMe.addAll(mSharedWithMe);
                displaySelectedBottomPanel(true, mSelectedSharedWithMe.size());
                mAdapter.notifyDataSetChanged();
                item.setVisible(false);
                mMenu.findItem(R.id.select).setVisible(false);
                mMenu.findItem(R.id.clear).setVisible(true);
                return true;
        }
        showSortByDialog();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Formats the sort label and colours the substituted mode text. The position of the %1$s
     * placeholder in the unformatted template marks where that text begins; for example, with a
     * placeholder at index 8 and a mode text of length 4, characters 8 to 12 are coloured.
     */
    private void setSortDescText(TextView view) {
        String originalString = getString(R.string.home_page_section_sort_by);
        String modeString = getString(R.string.home_page_section_shared_with_me_sort_by);
        int modeStringLength = modeString.length();
        int posOfAt = originalString.indexOf("%1$s");
        String resultString = getString(R.string.home_page_section_sort_by, modeString);

        SpannableString spnString = new SpannableString(resultString);
        // The span is applied only when the placeholder was found and the range fits inside the
        // formatted text. The span start assumes the text before the placeholder keeps its length
        // after formatting.
        if (posOfAt > -1 && posOfAt + modeStringLength <= resultString.length()) {
            int color = getResources().getColor(R.color.under_blue);
            spnString.setSpan(new ForegroundColorSpan(color), posOfAt, posOfAt + modeStringLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(spnString);
    }

    private void updateSortButtonImage() {
        // Posted with runOnUiThread so callers on any thread may use it. Without a menu nothing
        // changes. onCreateOptionsMenu does not call this, so after inflation the icon is the one
        // in the menu resource until the next refresh finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMenu != null) {
                    mMenu.findItem(R.id.action_more).setIcon(mIsSortDescending ? R.drawable.wd_ic_sort_descending_black_24dp :
                            R.drawable.wd_ic_sort_ascending_black_24dp);
                }
            }
        });
    }

    private void showSortByDialog() {

        // Posted to a Handler on the calling thread's looper, so the dialog is built after the
        // current menu event returns.
        new Handler().post(new Runnable() {

            @Override
            public void run() {

                final AlertDialog dialog = new AlertDialog.Builder(SharedWithMeListActivity.this).create();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.shared_with_me_sort_dialog, null);
                dialog.setView(dialogView);
                dialog.setCancelable(true);
                RadioButton sortByDate_SelectNewOldDate = (RadioButton) dialogView.findViewById(R.id.sortbydate_newest_oldest);
                RadioButton sortByDate_SelectOldNewDate = (RadioButton) dialogView.findViewById(R.id.sortbydate_oldest_newest);
                RadioButton sortByName_SelectAsc = (RadioButton) dialogView.findViewById(R.id.sortbyname_a_z);
                RadioButton sortByName_SelectDesc = (RadioButton) dialogView.findViewById(R.id.sortbyname_z_a);

                // Pre-checks the radio button that matches the current state: descending with NAME
                // is Z to A, descending with any other key is newest first, and the ascending
                // cases mirror these.
                if (mIsSortDescending) {
                    if (order == SharedWithMeOrder.NAME) {
                        sortByName_SelectDesc.setChecked(true);
                    } else {
                        sortByDate_SelectNewOldDate.setChecked(true);
                    }
                } else {
                    if (order == SharedWithMeOrder.NAME) {
                        sortByName_SelectAsc.setChecked(true);
                    } else {
                        sortByDate_SelectOldNewDate.setChecked(true);
                    }

                }

                RadioGroup radGroup = (RadioGroup) dialogView.findViewById(R.id.radGroup1);
                radGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each choice sets both the direction and the key. A checked id not listed
                        // here leaves both unchanged but still saves and refreshes.
                        switch (checkedId) {
                            case R.id.sortbydate_newest_oldest:
                                mIsSortDescending = true;
                                order = SharedWithMeOrder.SHARED_DATE;
                                break;
                            case R.id.sortbydate_oldest_newest:
                                mIsSortDescending = false;
                                order = SharedWithMeOrder.SHARED_DATE;
                                break;
                            case R.id.sortbyname_a_z:
                                mIsSortDescending = false;
                                order = SharedWithMeOrder.NAME;
                                break;
                            case R.id.sortbyname_z_a:
                                mIsSortDescending = true;
                                order = SharedWithMeOrder.NAME;
                                break;

                        }
                        SharedPreferences preferences = ValnoroSDKUtils.getSharedPreferences(SharedWithMeListActivity.this);
                        // Stores the ascending flag, the inverse of mIsSortDescending; afterCreate
                        // inverts it again when reading it. commit writes synchronously.
                        preferences.edit().putBoolean("lastSortHPSharedWithMe", !mIsSortDescending).commit();
                        // Starts a refresh with the new sort fields, then closes the dialog. Rows
                        // keep their old order until the refresh finishes.
                        asyncRefreshList();
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
    }


    private void changeSelectMode() {
        // Entering or leaving select mode swaps which of select and clear is visible, drops every
        // selection, and shows or hides the bottom panel with a count of 0.
        mSelectMode = !mSelectMode;
        mMenu.findItem(R.id.select).setVisible(!mSelectMode);
        mMenu.findItem(R.id.clear).setVisible(mSelectMode);
        mSelectedSharedWithMe.clear();
        displaySelectedBottomPanel(mSelectMode, 0);
    }

    @Override
    public void onRefresh() {
        // The refresh task finishes on the UI thread after this method returns, so setting the
        // flag after starting it still lets onPostExecute stop the spinners. Hiding the panel also
        // clears the selection.
        asyncRefreshList();
        displaySelectedBottomPanel(false, 0);
        mSwipeRefreshStarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after creation is handled by the base class and skips the reload below.
        if(justCreated) {
            onResumeAfterCreation(true);
            return;
        }

        // A later resume hides the selection panel, shows the cached rows at once, and then starts
        // a server refresh.
        displaySelectedBottomPanel(false, 0);
        refreshNotificationsFromLocal();
        mAdapter.repopulateData(mSharedWithMe);
        asyncRefreshList();

        // The manager is created once, with mRefreshHandler as its redraw channel. The progress
        // listener below is set again on every resume.
        if (backgroundUpdateManager == null) {
            backgroundUpdateManager = BackgroundUpdateManager.getBackgroundUpdateManager(this, getAccount(), mRefreshHandler);
        }
        backgroundUpdateManager.setFileDownloadProgress(new BackgroundUpdateProgress() {

            // Progress can arrive off the UI thread, so each update is posted to it. The adapter
            // is checked for null before use, and download errors are only logged.
            public void setProgress(final String itemId, final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if (null != mAdapter)
                                mAdapter.setRowViewDownloadText(itemId, progress);
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }

                    }
                });
            }

            @Override
            public void setProgress(final String itemId, final long bytesSent, final long totalBytesToSend) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mAdapter)
                            mAdapter.setRowViewUploadText(itemId, bytesSent, totalBytesToSend);

                    }
                });

            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a configuration change the selection panel is hidden, which also clears the
        // selection, and any open row menu is dismissed, since both were laid out for the old
        // configuration.
        super.onConfigurationChanged(newConfig);

        displaySelectedBottomPanel(false, 0);
        if (mContextMenuDialog != null && mContextMenuDialog.isShowing()) {
            mContextMenuDialog.dismiss();
        }
    }

    @Override
    public void asyncRefreshList() {
        new AsyncTask<Void, Void, Boolean>() {
            private List<SharedWithMeResponseJson> fetchedItems;

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // With mAdditionalPagesLoaded at 1, this makes two requests of 100 rows, pages
                    // 0 and 1, and joins their items.
                    for(int i=0;i<=mAdditionalPagesLoaded;i++) {
                        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                        SharedWithMeJson sharedWithMeJson = new SharedWithMeJson();
                        PaginationJson pagination = new PaginationJson();
                        pagination.setPageSize(PAGE_SIZE);
                        pagination.setPageNumber(i);
                        sharedWithMeJson.setPaginationJson(pagination);
                        sharedWithMeJson.setOrder(order.toString());
                        sharedWithMeJson.setOrderAscending(!mIsSortDescending);

                        SharedWithMeListResponseJson sharedWithMeResponse = valnoRoApiManager.getSyncedCacheApiClient().listSharedWithMe(sharedWithMeJson);
                        if(sharedWithMeResponse!=null){
                            // The first page's item list becomes the accumulator, and later pages
                            // are appended to that same list object. A null response adds nothing
                            // for that page.
                            if(i == 0){
                                fetchedItems=sharedWithMeResponse.getItems();
                            }else{
                                fetchedItems.addAll(sharedWithMeResponse.getItems());
                            }
                        }
                        if(mListPermissionTemplates==null){
                            // Requested only while the field is still null, so the templates are
                            // fetched at most once per successful call.
                            mListPermissionTemplates = valnoRoApiManager.getSyncedCacheApiClient().listPermissionTemplates();
                        }
                    }
                    return true;
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean b) {
                super.onPostExecute(b);
                ProgressBar pbar=(ProgressBar)findViewById(R.id.loading_paging_progress_view);
                // GONE marks that no page load is pending; onScroll relies on this when it decides
                // whether to ask for more.
                pbar.setVisibility(View.GONE);
                if (fetchedItems != null)
                    mSharedWithMe = fetchedItems;

                // The rows shown are reread from the local cache with the current page count. This
                // replaces the fetched list whenever the cache read succeeds.
                refreshNotificationsFromLocal();
                mAdapter.repopulateData(mSharedWithMe);
                if (mSwipeRefreshStarted) {
                    // Both containers are stopped because the swipe may have come from either the
                    // list or the empty view.
                    mSwipeRefreshLayout.setRefreshing(false);
                    mNoResultsSwipeRefreshLayout.setRefreshing(false);
                }
                mSwipeRefreshStarted = false;

                // An empty result switches to the no-results layout, and the sort icon is updated
                // from the current direction.
                showNoResults(mSharedWithMe.size() == 0);
                updateSortButtonImage();



            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the selection panel with a count, or hides it and clears the selection. The slide
     * animation runs only when the panel's visibility actually has to change.
     */
    public void displaySelectedBottomPanel(boolean bShow, int selectedCount) {

        if(bShow){
            TextView txt = (TextView)mSelectedBottomMnuPanel.findViewById(R.id.selected_num_txt);
            // The count string is used for 0 and for 2 or more; exactly 1 uses the single-item
            // string.
            if(selectedCount > 1 || selectedCount == 0)
                txt.setText(getString(R.string.number_of_notifications_selected, String.valueOf(selectedCount)));
            else
                txt.setText(getString(R.string.one_notification_selected));
        }else{
            // Hiding always empties the selection and the margin spacer, even when the panel is
            // already hidden.
            mSelectedSharedWithMe.clear();
            mBottomMarginLayout.setVisibility(View.GONE);
        }

        // Returns early when the panel is already in the requested state, after the label or
        // selection has been updated, so repeated calls do not replay the animation.
        if ((mSelectedBottomMnuPanel.getVisibility() == View.VISIBLE && bShow) || (mSelectedBottomMnuPanel.getVisibility() == View.GONE && !bShow)){
            return;
        }

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mSelectedBottomMnuPanel.getLayoutParams();
        // calc the height
        mSelectedBottomMnuPanel.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The measured height is both the slide distance and the negative margin that keeps the
        // hidden panel below the screen edge.
        final int maxHeight = mSelectedBottomMnuPanel.getMeasuredHeight();

        // The layout and animation changes are posted, so they run after the current event has
        // finished.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // Set layout
                mSelectedBottomMnuPanel.setVisibility(bShow ? View.VISIBLE : View.GONE);
                if (!bShow) {

                    // Pushes the panel below the edge by its own height and slides it down by that
                    // height over 400 ms. It is set GONE again when the animation ends.
                    params.bottomMargin = maxHeight * -1;
                    mSelectedBottomMnuPanel.setLayoutParams(params);

                    TranslateAnimation downAnim = new TranslateAnimation(0, 0, 0, maxHeight);
                    downAnim.setDuration(400);
                    downAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mSelectedBottomMnuPanel.setVisibility(View.GONE);

                        }
                    });

                    mSelectedBottomMnuPanel.setAnimation(downAnim);
                } else {
                    // Resets the margin to 0 and slides the panel up from one panel height below
                    // its place over 400 ms.
                    mSelectedBottomMnuPanel.setVisibility(View.VISIBLE);

                    params.bottomMargin = 0;
                    mSelectedBottomMnuPanel.setLayoutParams(params);

                    TranslateAnimation upAnim = new TranslateAnimation(0, 0, maxHeight, 0);
                    upAnim.setDuration(400);

                    upAnim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // The spacer under the list appears 150 ms after the slide ends, so
                            // the list shrinks only once the panel is in place.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    mBottomMarginLayout.setVisibility(View.VISIBLE);
                                }
                            }, 150);
                        }
                    });

                    mSelectedBottomMnuPanel.setAnimation(upAnim);

                }
            }
        });
    }

    public boolean getSelectMode() {
        return mSelectMode;
    }

    public boolean hasSelections() {
        // True only when at least one row is selected.
        return mSelectedSharedWithMe != null && mSelectedSharedWithMe.size() > 0;
    }

    /**
     * Leaves select mode, restores the select and select-all items, hides clear and the panel, and
     * redraws the rows from the data already held. No fetch is made.
     */
    public void clearSelectionAndRefreshList() {
        mMenu.findItem(R.id.select_all).setVisible(true);
        mMenu.findItem(R.id.select).setVisible(true);
        mMenu.findItem(R.id.clear).setVisible(false);
        mSelectedSharedWithMe.clear();
        mSelectMode = false;
        displaySelectedBottomPanel(false, 0);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles one row. Adding a row turns select mode on, but removing the last one does not turn
     * it off, so the panel stays up with a count of 0.
     */
    public void addRemoveSelectedNotification(SharedWithMeResponseJson json) {
        if(!mSelectedSharedWithMe.contains(json)){
            mSelectedSharedWithMe.add(json);
            mSelectMode = true;
        }else{
            mSelectedSharedWithMe.remove(json);
        }

        displaySelectedBottomPanel(mSelectMode, mSelectedSharedWithMe.size());
    }

    public boolean isNotificationSelected(SharedWithMeResponseJson json) {
        return mSelectedSharedWithMe.contains(json);
    }

    /**
     * Opens a folder or workspace in FolderAndDocumentListActivity. For a document it records the
     * usage and then goes through permission, viewing, offline-cache and Wi-Fi checks before it is
     * viewed or downloaded. A null item does nothing.
     */
    public void performItemClick(FolderOrDocument item) {

        if(item == null) return;

        if (!item.isFolder()) {
            DocumentJson itemJson=((WDFile) item).getDocumentJson();
            Map<String, Object> mapData = (Map<String, Object>) itemJson.getMap();
            Integer errorCode=(Integer)mapData.get("transientErrorCode");


            // Documents with either of these transient error codes ignore the tap.
            if(errorCode != null && (errorCode == 10608 || errorCode == 271)){
                return;
            }
        }

        if (item.isFolder()) {


            if(item instanceof  WDWorkspace) {
                WDWorkspace workspace = (WDWorkspace) item;
                FolderAndDocumentListActivity.startActivity(this, workspace.getWorkspaceId(), null, null, workspace.getName(),
                        null, null, mUserDetails, false, false, workspace.getWorkspaceCapabilities().toString());
            }else{
                Set<WorkspaceCapabilityType> folderCapabilities = ((WDFolder) item).getFolderCapabilities();
                FolderAndDocumentListActivity.startActivity(this, item.getRoom(), item.getFullPath(), null, item.getName(),
                        "", null, mUserDetails, false, false, folderCapabilities == null ? null : folderCapabilities.toString(), ((WDFolder) item).getCmisFolder(), item.getGuid());
            }

        } else {

            // A parent folder id is sent only when the path has a slash after index 1. For
            // example, "/a/b.doc" has its last slash at index 2 and sends the parent id, while
            // "/b.doc" has its last slash at index 0 and sends null.
            Integer parentFolderId = item.getFullPath() != null && item.getFullPath().lastIndexOf("/") > 1 ? item.getParentFolderId() : null;
            String workspaceId = item.getRoom();
            String cmisFolderPath = null;
            // For CMIS or room-less items, iManage rooms use the parent folder id and other rooms
            // use the CMIS folder path. A path such as "/docs/report.pdf" that ends with the file
            // name "report.pdf" is cut back to "/docs". The workspace id becomes the CMIS id.
            if (ValnoroSdkCmis.isWorkspaceCmis(item.getRoom()) || item.getRoom() == null) {
                if (item.getRoom() != null && IManageUtil.isImanage(item.getRoom())) {
                    parentFolderId = item.getParentFolderId();
                } else {
                    cmisFolderPath = item.getCmisFolder();
                    if (cmisFolderPath.endsWith(item.getFilename())) {
                        cmisFolderPath = cmisFolderPath.substring(0, cmisFolderPath.lastIndexOf("/"));
                    }
                }
                workspaceId = ValnoroSdkCmis.getWorkspaceCmisId(item.getRoom());
            }

            // The last-usage update happens before the permission checks, so it is also recorded
            // for taps that then stop at a dialog.
            ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), item.getGuid(), workspaceId, parentFolderId, cmisFolderPath);

            // An expired document opens a time-extension permission request instead of the
            // document.
            if((FolderAndDocumentListAdapter.isExpiredDoc(item))){
                EmbeddedNotificationsListActivity.requestPermission(SharedWithMeListActivity.this,getValnoRoAPIClient().getAccount(), RequestPermissionTask.PermissionType.DOCUMENT, PermissionRequestTypeExternalInterface.TIME_EXTENSION,item.getGuid(),item.getFolder(),getString(R.string.document_no_view_permission_on_device_msg_file));
                return;
            }

            // Items with the spotlight permission can only be viewed on the web, so a message is
            // shown instead.
            if (item.getPermissionsJson() != null && item.getPermissionsJson().getSpotlight()) {
                CommonExceptionHandler.showMessageDialog(this, getString(R.string.view_document), getString(R.string.document_view_on_web_only));
                return;
            }

            // If none of the view or download capabilities hold, the user is offered a permission
            // request instead.
            if (item.isViewable() || item.canDownloadOriginal() || item.isBeforeConversionOnDemand() || item.isViewableInSmartOffice()) {


                if (NetworkHelper.isDataNetworkAvailable(this)) {    // SERVER REACHABLE

                    handleViewOrDownloadDocumentWifiCheck(item);

                } else {    // OFFLINE MODE

                    // Offline, a document that is still being cached, or cannot be used offline,
                    // shows an error. A document that is fully cached goes on to the Wi-Fi check,
                    // which then passes straight through because no data network is available.
                    FolderOrDocument.CacheStatus cacheStatus = item.getCacheStatus();
                    if (FolderOrDocument.CacheStatus.IN_PROGRESS.equals(cacheStatus) ||
                            FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus)) {
                        CommonExceptionHandler.handleError(this, ResultCode.DOCUMENT_CACHED_PARTIAL, null);
                    } else if (FolderOrDocument.CacheStatus.NOT_CACHED.equals(cacheStatus) || !item.canSaveForOffline()) {
                        CommonExceptionHandler.handleError(this, ResultCode.DOCUMENT_NOT_FOR_OFFLINE, null);
                    } else {
                        handleViewOrDownloadDocumentWifiCheck(item);
                    }
                }
            }else{
                CommonExceptionHandler.showRequestPermissionDialog(this, null, false, item.getGuid(), null, null, getValnoRoAPIClient().getAccount());
            }
        }
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Only the row's menu button opens a menu: the workspace menu for workspaces and the folder or
     * document menu for everything else, with the lock button hidden. Any other id just dismisses
     * the current menu. A previous menu is dismissed before a new one is built.
     */
    public void prepareRowDialog(int id, final FolderOrDocument itemArg) {
        if(id == R.id.btnShowMenu){
            if (mContextMenuDialog != null)
                mContextMenuDialog.dismiss();
            if(itemArg != null){

                if (itemArg instanceof WDWorkspace) {
                    mContextMenuDialog = new WDMenuDialog(this,R.layout.workspace_row_item_menu_dialog);
                    List<WorkspaceInfoJson> workspaces =new ArrayList<WorkspaceInfoJson>();
                    workspaces.add(((WDWorkspace)itemArg).getWorkspaceJson());
                    WorkspaceListAdapter.prepareRowDialog(this, getAccount(), itemArg, ((WDWorkspace)itemArg).getWorkspaceJson(), mContextMenuDialog, workspaces, mContextMenuClickListener, true);
                }else{
                    mContextMenuDialog = new WDMenuDialog(this,R.layout.folder_and_document_row_item_menu_dialog);
                    List<FolderOrDocument> workspaces =new ArrayList<FolderOrDocument>();
                    workspaces.add(itemArg);
                    // The list holds only the tapped item, so the shared dialog builder acts on a
                    // single row. The "-4" and the trailing flag are passed through as they stand.
                    FolderAndDocumentListActivity.prepareRowDialog(this, getAccount(),mUserDetails, workspaces, itemArg,  mContextMenuDialog, mContextMenuClickListener, "-4", null, true);
                    mContextMenuDialog.findViewById(R.id.lock_fod_row_menu_button).setVisibility(View.GONE);
                }

                mContextMenuDialog.show();
            }
        }else {
            mContextMenuDialog.dismiss();
        }
    }

    private void handleViewOrDownloadDocumentWifiCheck(FolderOrDocument fod){
        // The no-Wi-Fi dialog appears only when data transfer is restricted, a network is
        // available, and the document is not already in the cache. In every other case the
        // document is opened directly.
        if((ValnoroUtils.shouldRestrictInternetDataTransfer(this)) && NetworkHelper.isDataNetworkAvailable(this) && fod.getCacheStatus() != FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE){
            String noWifiTitle = getString(R.string.no_wifi_dialog_title);
            final boolean IsBackgroundRestricted = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this);
            String noWifiText = getString(IsBackgroundRestricted ? R.string.no_wifi_view_action_dialog_os_text : R.string.no_wifi_view_action_dialog_text);
            AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(noWifiText).setTitle(noWifiTitle).setCancelable(false).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create();
            // When the OS restricts background data, the dialog offers only Cancel; otherwise an
            // Open button continues to the document.
            if (!IsBackgroundRestricted) {
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        handleViewOrDownloadDocument(fod);
                    }
                });
            }
            alertDialog.setCancelable(false);
            alertDialog.show();
            return;
        }

        handleViewOrDownloadDocument(fod);
    }

    private void handleViewOrDownloadDocument(FolderOrDocument item){
        // Viewable, audio and video items open in FolderAndDocumentListActivity with the document
        // in the intent. Workspace, folder and title extras are added only when they are
        // non-empty.
        if(item.isViewable() || item.isViewableAudio() || item.isViewableVideo()) {

            String workspaceId = item.getRoom();
            String folderId = null;
            if (item.getParentFolderId() != null) {
                folderId = item.getParentFolderId().toString();
            }
            String title = item.getName();
            Intent documentDetailsActivityIntent = new Intent(this, FolderAndDocumentListActivity.class);
            documentDetailsActivityIntent.putExtra("activeAccount", getValnoRoAPIClient().getAccount());
            documentDetailsActivityIntent.putExtra("back_stack_path", DocumentLinkHandler.getDocumentPath(item.getRoom(), item.getFolder(), item.getGuid()));
            documentDetailsActivityIntent.putExtra("from_home_page", Boolean.TRUE);
            if (item != null) {
                documentDetailsActivityIntent.putExtra("document_detail", item);
            }
            documentDetailsActivityIntent.putExtra("user_detail", mUserDetails);

            if (!TextUtils.isEmpty(workspaceId))
                documentDetailsActivityIntent.putExtra("workspace", workspaceId);

            if (!TextUtils.isEmpty(folderId))
                documentDetailsActivityIntent.putExtra("folder", folderId);

            if (!TextUtils.isEmpty(title)) {
                documentDetailsActivityIntent.putExtra("title", title);
            }
            documentDetailsActivityIntent.putExtra("file_path", item.getViewerUrl());
            documentDetailsActivityIntent.putExtra("force_refresh", false);

            documentDetailsActivityIntent.putExtra("file_link_action", DocumentLinkHandler.LinkAction.VIEW);
            documentDetailsActivityIntent.putExtra("link_is_link_cmis", ValnoroSdkCmis.isWorkspaceCmis(item.getRoom()));

            startActivity(documentDetailsActivityIntent);
        }else{
            // Items that cannot be viewed are opened in another app, but only with the
            // download-original permission. The request carries just the notification, and
            // openWithDocument rebuilds the item from it later.
            if(item.getPermissionsJson()!=null && item.getPermissionsJson().getDownloadOriginal()) {
                SharedWithMeResponseJson selectedJson = new SharedWithMeResponseJson();
                selectedJson.setEmbeddedNotificationJson(item.getEmbeddedNotification());
                openWithDocument(selectedJson);
            }else{
                Toast.makeText(this, getString(R.string.external_repository_user_dont_have_permissions), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the menu for the selected rows. It needs a data network and at least one selected
     * row. Only one of mark-read or mark-unread is shown, and every other action is hidden.
     */
    private void prepareMultiRowDialog() {

        if(!NetworkHelper.isDataNetworkAvailable(this))
            return;

        if(mSelectedSharedWithMe.size() == 0)
            return;

        mContextMenuDialog = new WDMenuDialog(this,R.layout.shared_with_me_row_item_menu_dialog);
        mContextMenuDialog.setTitle(getString(R.string.actions));
        TextView name = (TextView) mContextMenuDialog.findViewById(R.id.file_or_folder_line_txt);
        name.setText(R.string.actions);
        ImageView icon = (ImageView) mContextMenuDialog.findViewById(R.id.ivFileIcon);
        LinearLayout icon_ph = (LinearLayout) mContextMenuDialog.findViewById(R.id.icon_ph);

        icon.setVisibility(View.GONE);
        icon_ph.setVisibility(View.GONE);

        LinearLayout mark_read_row_menu_button = (LinearLayout) mContextMenuDialog.findViewById(R.id.mark_read_row_menu_button);
        LinearLayout mark_unread_row_menu_button = (LinearLayout) mContextMenuDialog.findViewById(R.id.mark_unread_row_menu_button);
        LinearLayout info_folder_row_menu_button = (LinearLayout) mContextMenuDialog.findViewById(R.id.info_folder_row_menu_button);
        LinearLayout goto_location_row_menu_button = (LinearLayout) mContextMenuDialog.findViewById(R.id.goto_location_row_menu_button);
        LinearLayout view_row_menu_button = (LinearLayout) mContextMenuDialog.findViewById(R.id.view_row_menu_button);
        LinearLayout open_with_row_menu_button = (LinearLayout) mContextMenuDialog.findViewById(R.id.open_with_row_menu_button);
        LinearLayout request_again_row_menu_button = (LinearLayout) mContextMenuDialog.findViewById(R.id.request_again_row_menu_button);

        info_folder_row_menu_button.setVisibility(View.GONE);
        goto_location_row_menu_button.setVisibility(View.GONE);
        view_row_menu_button.setVisibility(View.GONE);
        open_with_row_menu_button.setVisibility(View.GONE);
        request_again_row_menu_button.setVisibility(View.GONE);

        // Mark-read is offered when any selected row is unread, meaning it has a null read date;
        // mark-unread only when all are read. For example, with three rows selected and one
        // unread, mark-read is shown.
        boolean markAsRead = false;
        for(SharedWithMeResponseJson json : mSelectedSharedWithMe){
            if(json.getEmbeddedNotificationJson().getReadDate() == null){
                markAsRead = true; break;
            }
        }

        if(markAsRead){
            mark_read_row_menu_button.setVisibility(View.VISIBLE);
            mark_unread_row_menu_button.setVisibility(View.GONE);
        }else{
            mark_read_row_menu_button.setVisibility(View.GONE);
            mark_unread_row_menu_button.setVisibility(View.VISIBLE);
        }

        mark_read_row_menu_button.setOnClickListener(mContextMenuClickListener);
        mark_unread_row_menu_button.setOnClickListener(mContextMenuClickListener);

        mContextMenuDialog.show();
    }

    private void workspaceOnClick(WorkspaceInfoJson folderOrDocumentItem, WDWorkspace workspace, int id) {
        // Clear applies to the given workspace unless it is an iManage CMIS workspace. Every other
        // id goes to the shared workspace menu handler.
        if(id == R.id.clear_shared_with_me_workspace_row_menu_button){
            if(workspace != null){
                // no clear for iManage CMIS workspaces
                if(!(ValnoroSdkCmis.isGuidCmis(workspace.getWorkspaceJson().getUuid()) && IManageUtil.isImanage(workspace.getWorkspaceJson().getId()))) {
                    ArrayList<FolderOrDocument> items = new ArrayList<FolderOrDocument>();
                    items.add(workspace);
                    FolderAndDocumentListActivity.handleClearOperation(this, items);
                }
            }
        }else{
            workspaceContextMenuOnClick(this, getAccount(), id, folderOrDocumentItem,mContextMenuDialog, mUserDetails);
        }
    }

    /** Marks the selected rows' notifications read or unread on the server (as the notifications list does), then reloads the list. */
    private void markSelected(final boolean markAsRead) {
        // The uuids are collected into a set, so rows that share a notification send it once.
        final Set<String> uuids = new HashSet<String>();
        for (SharedWithMeResponseJson json : mSelectedSharedWithMe) {
            uuids.add(json.getEmbeddedNotificationJson().getNotificationUuid());
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    MarkEmbeddedNotificationJson markJson = new MarkEmbeddedNotificationJson();
                    // The operation is always READ. A markAsRead value of false sends false, which
                    // marks the notifications unread.
                    markJson.setOperation(MarkOperationNotification.READ.name());
                    markJson.setUuids(uuids);
                    markJson.setValue(markAsRead);
                    // The call succeeds only when the server reports every item as marked. An
                    // exception also counts as failure.
                    return ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().markEmbeddedNotifications(markJson).isFullSuccess();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                // A failure shows a toast, but the selection is still cleared and the list
                // reloaded, so the rows show the server's real state.
                if (!res) {
                    Toast.makeText(SharedWithMeListActivity.this, getString(markAsRead ? R.string.embedded_notification_failed_mark_as_read : R.string.embedded_notification_failed_mark_as_unread), Toast.LENGTH_LONG).show();
                }
                displaySelectedBottomPanel(false, 0);
                asyncRefreshList();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Handles every row-menu and selection-menu button. Each path dismisses the menu. Mark actions
     * use the selection; other actions rebuild the tapped item from its notification and then
     * either act here or pass the item to FolderAndDocumentListActivity.
     */
    private View.OnClickListener mContextMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FolderOrDocument itemArg = null;
            SharedWithMeResponseJson selectedJson = null;
            Object tag = v.getTag();
            int id = v.getId();
            // The selection menu's mark read / unread acts on the selected rows' notifications.
            if (id == R.id.mark_read_row_menu_button || id == R.id.mark_unread_row_menu_button) {
                // Mark read and mark unread act on all selected rows, never on a tag, so they are
                // handled before any tag is read.
                markSelected(id == R.id.mark_read_row_menu_button);
                mContextMenuDialog.dismiss();
                return;
            }
            if(tag instanceof  WorkspaceInfoJson){
                // A workspace tag with any id goes to workspaceOnClick with no WDWorkspace, so
                // clear does nothing for it there.
                workspaceOnClick((WorkspaceInfoJson)tag, null, id);
            }else{
                if(id == R.id.clear_shared_with_me_workspace_row_menu_button && tag instanceof WDWorkspace){
                    workspaceOnClick(((WDWorkspace)tag).getWorkspaceJson(), (WDWorkspace)tag, id);
                }else if (tag instanceof FolderOrDocument) {
                    // Upload is allowed only when the clicked view's collaboration label reads as
                    // the allow-upload text.
                    boolean isAllowUpload = false;
                    TextView text = (TextView)v.findViewById(R.id.collaboration_fod_row_menu_button_txt);
                    if(text!=null && TextUtils.equals(text.getText(), getString(R.string.collaboration_allow_upload)))
                        isAllowUpload = true;
                    itemArg = (FolderOrDocument)tag;
                    if(itemArg != null){
                        // For every other action the item is rebuilt from its notification through
                        // the cache. This may fetch from the server and returns null on failure,
                        // in which case the menu closes and nothing runs.
                        if(v.getId() != R.id.mark_read_row_menu_button  &&  v.getId() != R.id.mark_unread_row_menu_button &&
                                v.getId() != R.id.delete_row_menu_button  &&  v.getId() != R.id.request_again_row_menu_button){
                            BaseJson objToOperateOn = null;
                            EmbeddedNotificationJson eJson = itemArg.getEmbeddedNotification();
                            if(eJson != null){
                                itemArg = makeSureElementInfoInCache(eJson);
                            }

                            if(itemArg == null){
                                mContextMenuDialog.dismiss();
                                return;
                            }

                            if(itemArg instanceof WDFile){
                                objToOperateOn = ((WDFile)itemArg).getDocumentJson();
                            }else if(itemArg instanceof WDFolder){
                                objToOperateOn = ((WDFolder)itemArg).getFolderJson();
                            }else if(itemArg instanceof WDWorkspace){
                                objToOperateOn = ((WDWorkspace)itemArg).getWorkspaceJson();
                            }

                            // The rebuilt item and its notification are wrapped in a response
                            // JSON. It stays null for item types other than file, folder or
                            // workspace, or when the rebuild is skipped.
                            if(objToOperateOn != null){
                                selectedJson = new SharedWithMeResponseJson();
                                selectedJson.setItemJson(objToOperateOn);
                                selectedJson.setEmbeddedNotificationJson(eJson);
                            }
                        }


                        int fodAction = -1;
                        // Go-to-location, open-with and clear finish here. Upload-new-version and
                        // rename store a pending action and open the containing folder, where that
                        // action is expected to run. Every other id is passed on unchanged.
                        switch (v.getId()) {
                            case R.id.goto_location_row_menu_button: {
                                gotoFolderLocation(itemArg, selectedJson);
                                mContextMenuDialog.dismiss();
                                return;
                            }
                            case R.id.open_with_row_menu_button: {
                                openWithDocument(selectedJson);
                                mContextMenuDialog.dismiss();
                                return;
                            }
                            case R.id.clear_shared_with_me_fod_row_menu_button: {
                                mSelectedSharedWithMe.clear();
                                mSelectedSharedWithMe.add(selectedJson);
                                ArrayList<FolderOrDocument> items = new ArrayList<FolderOrDocument>();
                                items.add(itemArg);
                                FolderAndDocumentListActivity.handleClearOperation(SharedWithMeListActivity.this,  items);
                                mContextMenuDialog.dismiss();
                                return;
                            }
                            case R.id.upload_new_version_fod_row_menu_button: {
                                // open the containing folder with the pending action set
                                fodAction = R.id.open_containing_folder_row_menu_button;
                                ValnoroUtils.setActionToStartWith(new Pair<>(ItemActionType.UPLOAD_NEW_VERSION, itemArg));
                            } break;
                            case R.id.rename_fod_row_menu_button: {
                                fodAction = R.id.open_containing_folder_row_menu_button;
                                ValnoroUtils.setActionToStartWith(new Pair<>(ItemActionType.RENAME, itemArg));
                            } break;
                            case R.id.open_containing_folder_row_menu_button: {
                                fodAction = R.id.open_containing_folder_row_menu_button;
                            } break;
                            default: {
                                fodAction = id;
                            } break;
                        }

                        // The selection is replaced by the single row acted on, which ends any
                        // multi-selection.
                        mSelectedSharedWithMe.clear();
                        mSelectedSharedWithMe.add(selectedJson);


                        String workspaceId = null;
                        // Inbox and outbox items use the ids "-1" and "-2"; others use their room.
                        // The check uses the original tag, not the rebuilt item.
                        if(ValnoroUtils.isInbox((FolderOrDocument)tag)){
                            workspaceId = "-1";
                        }else if(ValnoroUtils.isOutbox((FolderOrDocument)tag)){
                            workspaceId = "-2";
                        }else {
                            workspaceId = ((FolderOrDocument)tag).getRoom();
                        }

                        List<FolderOrDocument> selectedFoldersOrDocs = new ArrayList<FolderOrDocument>();
                        selectedFoldersOrDocs.add(itemArg);

                        FolderAndDocumentListActivity.fodContextMenuOnClick(SharedWithMeListActivity.this, getAccount(), fodAction, workspaceId, null,null,  selectedFoldersOrDocs, itemArg, isAllowUpload,mUserDetails, false);

                    }
                }
            }

            mContextMenuDialog.dismiss();
        }
    };

    /**
     * Stores the row as the only selection, because that is where
     * performActionAfterPermissionGranted reads it back once storage permission is granted.
     */
    private void openWithDocument(SharedWithMeResponseJson objJson){
        mSelectedSharedWithMe.clear();
        mSelectedSharedWithMe.add(objJson);
        checkPermissionAndPerformAction(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,  OPEN_WITH_ACTION);
    }

    @Override
    protected void performActionAfterPermissionGranted(int requestCode) {
        super.performActionAfterPermissionGranted(requestCode);
        SharedWithMeResponseJson selectedJson = mSelectedSharedWithMe.get(0);
        mSelectedSharedWithMe.clear();
        FolderOrDocument itemArg = makeSureElementInfoInCache(selectedJson.getEmbeddedNotificationJson());
        if(itemArg == null)
            return;
        if(OPEN_WITH_ACTION == requestCode) {
            FolderAndDocumentListActivity.openWith(itemArg, null, this);
        }

    }

    @Override
    public boolean shouldRightButtonBeEnabled() {
        return false;
    }

    @Override
    protected boolean canCreateSubContainer() {
        return false;
    }

    @Override
    protected boolean isInSearchMode() {
        return false;
    }

    @Override
    protected void createSubContainer() {
    }

    @Override
    protected void createSubContainerForExtRepo(String tag, boolean setShowToast) {
    }

    /**
     * Builds the screen: the layout, the cached rows from init, the network receiver, the stored
     * sort direction, the adapter and the scroll listener. The adapter is created after init, so
     * init's early cache read is what it shows first.
     */
    @Override
    protected void afterCreate() {
        setContentView(R.layout.list_shared_with_me_layout);
        mSharedWithMe = new ArrayList<SharedWithMeResponseJson>();
        init();

        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);

        mNotificationsList = (ListView) findViewById(R.id.shared_with_me_list);
        SharedPreferences preferences = ValnoroSDKUtils.getSharedPreferences(this);
        // The stored value is the ascending flag, so the default of false gives descending.
        mIsSortDescending = !preferences.getBoolean("lastSortHPSharedWithMe", false);
        mAdapter = new SharedWithMeListAdapter(this, mSharedWithMe);

        showNoResults(mSharedWithMe.size() == 0);
        updateSortButtonImage();

        mNotificationsList.setAdapter(mAdapter);
        mNotificationsList.setOnScrollListener(this);

        // The empty listener makes the panel clickable, so taps on it are taken by the panel
        // rather than passing to the views below.
        findViewById(R.id.selected_bottom_menu_panel_animated_mode1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Opens the place a notification points to. Workspace notifications open the workspace,
     * loading it into the database first when neither store knows it. Other notifications open the
     * folder, looked up in the cache and then through the synced client.
     */
    private void gotoFolderLocation(FolderOrDocument element, SharedWithMeResponseJson selectedJson) {
        EmbeddedNotificationJson notJson = selectedJson.getEmbeddedNotificationJson();
        if (notJson.getNotificationObject().equals("WORKSPACE")){
            try {
                String wsId = notJson.getWorkspaceUuid();
                if ((ValnoroSingleton.getWorkspace(wsId) == null) &&
                        (ValnoroSdkCmis.getWorkspace(wsId) == null)) {
                    ValnoroUtils.ensureWorkspaceInDb(wsId, this, getValnoRoAPIClient().getAccount());
                }
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }

            WorkspaceInfoJson ws;
            String workspaceId;
            if (ValnoroSdkCmis.isWorkspaceCmis(notJson.getWorkspaceUuid())) {
                ws = ValnoroSdkCmis.getWorkspace(notJson.getWorkspaceUuid());
                workspaceId = ValnoroSdkCmis.getWorkspaceCmisId(notJson.getWorkspaceUuid());
            } else {
                ws = ValnoroSingleton.getWorkspace(notJson.getWorkspaceUuid());
                // A regular workspace that still cannot be found opens nothing. A CMIS workspace
                // opens even when its info is null, with null capabilities.
                if (ws == null)
                    return;
                workspaceId = ws.getId();
            }
            String capabilities = ws != null && ws.getRoomCapabilities() != null ? ws.getRoomCapabilities().toString() : null;

            FolderAndDocumentListActivity.startActivity(this, workspaceId, null, null, notJson.getWorkspaceName(),
                    null, null, mUserDetails, false, false, capabilities);

        }else {
            FolderJson jsonFolder = null;
            try {
                // A notification path lets the folder be looked up by path in the item's room;
                // otherwise it is looked up by the item's parent folder id. Each lookup tries the
                // cache-only client first and then the synced cache.
                if (notJson.getPath() != null) {
                    GetFolderInfoJson fJson = new GetFolderInfoJson();
                    fJson.setPath(notJson.getPath());
                    // The CMIS room id must parse as an integer. A failure is caught below, leaves
                    // the folder null, and nothing opens.
                    fJson.setRoomId(Integer.valueOf(ValnoroSdkCmis.getWorkspaceCmisId(element.getRoom())));
                    jsonFolder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolderInfo(fJson);
                    if (jsonFolder == null)
                        jsonFolder = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolderInfo(fJson);
                } else {
                    jsonFolder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(element.getRoom(), element.getParentFolderId().toString());
                    if (jsonFolder == null)
                        jsonFolder = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolder(element.getRoom(), element.getParentFolderId().toString());
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }

            if (jsonFolder == null)
                return;
            String folderId = element.getId().toString();

            FolderAndDocumentListActivity.startActivity(this, element.getRoom(), folderId, null, element.getName(),
                    "", null, mUserDetails, false, false, jsonFolder.getFolderCapabilities().toString(), notJson.getPath(), jsonFolder.getUuid());
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int count=firstVisibleItem+visibleItemCount;

        ProgressBar pbar=(ProgressBar)findViewById(R.id.loading_paging_progress_view);
        // While a page load is pending, the progress bar shows only when the list's end is in view
        // and is INVISIBLE otherwise, so it never returns to GONE here; only the finished refresh
        // does that.
        if(pbar.getVisibility() != View.GONE){
            if(totalItemCount == (firstVisibleItem+visibleItemCount)){
                pbar.setVisibility(View.VISIBLE);
            }else{
                pbar.setVisibility(View.INVISIBLE);
            }
        }

        // Nothing happens unless the visible end falls exactly on a page boundary. For example,
        // the first 90 rows scrolled past plus 10 visible rows gives 100.
        if ((count % PAGE_SIZE) == 0) {

            // At the end of the list, with no load pending and the page count equal to the
            // boundary, the last extra page added no rows; the count is stepped back so the check
            // below requests that page again.
            if(totalItemCount > 0 && mAdditionalPagesLoaded == (firstVisibleItem+visibleItemCount)/PAGE_SIZE && pbar.getVisibility() == View.GONE && totalItemCount == (firstVisibleItem+visibleItemCount)){
                    mAdditionalPagesLoaded--;
            }

            // For example, a count of 0 and a visible end of 100 gives 0 < 1, so the count becomes
            // 1 and pages 0 and 1 are fetched. The progress bar marks the load as pending until
            // onPostExecute hides it.
            if(mAdditionalPagesLoaded < (firstVisibleItem+visibleItemCount)/PAGE_SIZE && pbar.getVisibility() != View.VISIBLE){
                pbar.setVisibility(View.VISIBLE);
                pbar.getIndeterminateDrawable().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
                    mAdditionalPagesLoaded++;
                    asyncRefreshList();
            }

        }
    }

    /**
     * Rebuilds the item a notification refers to. A document becomes a WDFile fetched by id; a
     * folder notification becomes that folder; any other kind becomes the workspace root folder
     * "/". Any failure logs, shows a no-connection toast when offline, and returns null.
     */
    private FolderOrDocument makeSureElementInfoInCache(EmbeddedNotificationJson eJson){
        WorkspaceInfoJson ws=null;
        String wsId = eJson.getWorkspaceUuid();
        FolderOrDocument rretVal=null;
        try {
            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
            // A workspace missing from both stores is loaded into the database before it is read,
            // so the lookups below can find it.
            if (wsId != null) {
                if ((ValnoroSingleton.getWorkspace(wsId) == null) &&
                        (ValnoroSdkCmis.getWorkspace(wsId) == null)) {
                    ValnoroUtils.ensureWorkspaceInDb(wsId, this, getValnoRoAPIClient().getAccount());
                }
                if (ValnoroSdkCmis.isWorkspaceCmis(eJson.getWorkspaceUuid())) {
                    ws = ValnoroSdkCmis.getWorkspace(eJson.getWorkspaceUuid());
                } else {
                    ws = ValnoroSingleton.getWorkspace(eJson.getWorkspaceUuid());
                }
            }
            if(eJson.getDocumentUuid()!=null){
                String docId=eJson.getDocumentUuid();
                ValnoroUtils.ensureWorkspaceInDb(eJson.getWorkspaceUuid(), this, getValnoRoAPIClient().getAccount());

                // CMIS documents are looked up by a transient guid built from the notification's
                // path and workspace, not by the document uuid.
                if (ValnoroSdkCmis.isWorkspaceCmis(eJson.getWorkspaceUuid())) {
                    docId = ValnoroSdkCmis.getTransientGuid(eJson.getPath(),eJson.getWorkspaceUuid());
                }
                DocumentJson doc = valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(docId);
                rretVal= new WDFile(doc, eJson);
            }else{
                // Folder notifications look up the folder by uuid, or by path when there is none.
                // Both this branch and the next need the workspace found above, and its id must
                // parse as an integer.
                if(eJson.getNotificationObject().equals("FOLDER")){
                    String wsIdd = ws.getId();
                    FolderJson retFolder= null;
                    GetFolderInfoJson fJson = new GetFolderInfoJson();
                    fJson.setRoomId(Integer.valueOf(wsIdd));
                    if(eJson.getFolderUuid() != null) {
                        fJson.setFolderGuid(eJson.getFolderUuid());
                    }else{
                        fJson.setPath(eJson.getPath());
                    }
                    retFolder = valnoRoApiManager.getSyncedCacheApiClient().getFolderInfo(fJson);
                    rretVal = new WDFolder(retFolder, eJson);
                }else{
                    String wsIdd = ws.getId();
                    FolderJson retFolder= null;
                    GetFolderInfoJson fJson = new GetFolderInfoJson();
                    fJson.setRoomId(Integer.valueOf(wsIdd));
                    fJson.setPath("/");
                    retFolder = valnoRoApiManager.getSyncedCacheApiClient().getFolderInfo(fJson);
                    rretVal = new WDFolder(retFolder, eJson);
                }
            }
        }catch (Exception e){
            // Any failure in the lookups ends here with a null result, which callers treat as "do
            // nothing".
            WDLog.getLog().printStackTrace(e);
            if (!NetworkHelper.isDataNetworkAvailable(this))
                Toast.makeText(this, R.string.no_connection_available, Toast.LENGTH_LONG).show();
            return null;
        }
        return rretVal;
    }

    @Override
    public void cleareSelectionAndRefreshList() {

    }

    @Override
    public boolean isInbox() {
        return false;
    }

    @Override
    public boolean isSentItems() {
        return false;
    }

    @Override
    public void refreshContent() {

    }

    @Override
    protected void doOnDrawerClose() {

    }

    @Override
    public ListAdapter getListAdapter() {
        return null;
    }

    @Override
    protected void listActivityButtonClicked(
            FolderSelectionMode folderSelectionMode,
            boolean shouldKeepInDbPlaceHolder, boolean moveAndNotCopy) {

    }

    @Override
    public void offLineSaveRemove(Object itemArg, boolean setValue) {

    }

    @Override
    public void onListItemClick(int position) {
    }


    @Override
    public void prepareFilesForUploadFinished(FolderSelectionMode folderSelectionMode) {
    }


    /**
     * Saves an item for offline use or removes it, by marking it in the cache and then starting or
     * undoing background caching on the thread pool. Afterwards the left pane and the list are
     * refreshed. A null item does nothing.
     */
    public void handleSaveOperation(final FolderOrDocument selectedFolderOrDoc, final boolean saveForOffline, boolean showToast) {
        if (null == selectedFolderOrDoc) {
            return;
        }

        String postfix = ": " + selectedFolderOrDoc.getName();

        if (showToast) {
            if (saveForOffline) {
                Toast.makeText(this, getString(R.string.saving_for_offline) + postfix, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.removing_from_offline) + postfix, Toast.LENGTH_SHORT).show();
            }
        }

        (new AsyncTask<Void, Void, Void>() {
            private List<FolderOrDocument> selectedFoldersOrDocs;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Void doInBackground(Void... params) {


                try {
                    if (saveForOffline) {
                        // Folders are marked by id and documents by guid. The last argument is
                        // false when saving and true when removing.
                        ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().markForCache(
                                null, selectedFolderOrDoc.isFolder() ? selectedFolderOrDoc.getId() : null,
                                selectedFolderOrDoc.isFolder() ? null : selectedFolderOrDoc.getGuid(), false);

                        // Room "0" or none caches through cacheNow() with no room, and any other room
                        // caches only that room. The item is marked in the cache before the
                        // background caching starts.
                        if(selectedFolderOrDoc.getRoom() == null || selectedFolderOrDoc.getRoom().equals("0")) {
                            backgroundUpdateManager.cacheNow();
                        }else{
                            backgroundUpdateManager.cacheNow(selectedFolderOrDoc.getRoom());
                        }
                    } else {
                        // Removal first unmarks the item in the cache and then asks the manager to
                        // drop the cached folder or file.
                        if (selectedFolderOrDoc.isFolder()) {
                            ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().markForCache(null,
                                    selectedFolderOrDoc.getId(), null, true);
                            backgroundUpdateManager.removeFolderFromCache(selectedFolderOrDoc.getRoom(), selectedFolderOrDoc.getId());
                        } else {
                            ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().markForCache(null,
                                    null, selectedFolderOrDoc.getGuid(), true);
                            backgroundUpdateManager.removeFileFromCache(selectedFolderOrDoc.getGuid());
                        }
                    }
                } catch (ValnoroSDKException ignored) {
                    WDLog.getLog().printStackTrace(ignored);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs after caching has been started or removed, so the rows can show the new
                // cache state.
                refreshLeftPane();
                asyncRefreshList();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * With a restricted data network, the item is still marked for offline use without a toast. A
     * dialog then explains that the download waits for Wi-Fi; otherwise the save runs with the
     * caller's toast choice.
     */
    public void handleSaveOperationWiFiDialogIfNeeded(final FolderOrDocument fod, boolean showToast) {

        if (NetworkHelper.isDataNetworkAvailable(this) && ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {
            handleSaveOperation(fod, true, false);

            SharedPreferences preferences = ValnoroSDKUtils.getSharedPreferences(this);
            // The download-only-via-Wi-Fi preference defaults to true when it has never been set.
            boolean onlyViaWifi = preferences.getBoolean("download_only_via_wifi", Boolean.TRUE);

            final boolean IsBackgroundRestricted = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this);

            CharSequence noWifiText = getText(R.string.no_wifi_dialog_text);
            AlertDialog.Builder d = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.no_wifi_dialog_title))
                    .setMessage(noWifiText);
            // When the OS also restricts background data and Wi-Fi-only is set, the dialog can
            // only wait. Otherwise a transfer button forces the update over the current network
            // and redraws the rows.
            if (IsBackgroundRestricted && onlyViaWifi) {
                CharSequence dataTransferOsDenied = getText(R.string.no_wifi_wait_only_dialog_text);
                d.setMessage(dataTransferOsDenied);
            } else {
                d.setPositiveButton(R.string.button_transfer, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        backgroundUpdateManager.forceUpdateNoWifi(true);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }

            d.setCancelable(false);
            d.setNegativeButton(getString(R.string.button_wait), null);
            d.show();

        } else {
            handleSaveOperation(fod, true, showToast);
        }
    }

    /**
     * Sets or clears the favourite flag on one item: in its JSON, in the cache with a timestamp,
     * and then on the server through markFavoritesTask. Nothing is sent to the cache when the flag
     * already matches.
     */
    public void addToFavorites(FolderOrDocument itemArg, boolean check){
        try{
            Map<String, List<String>> mpFilesGuids=new HashMap<String,List<String>>();
            Set<String> folderGuids=new HashSet<String>();
            Set<String> workspaceGuids=new HashSet<String>();

            long timeStamp=System.currentTimeMillis();
            // For example, a starred value of null and check true gives false != true, so the item
            // counts as changed; starred TRUE and check true gives no change.
            boolean selectValue = check;
            // compared before the item's own starred flag is updated below
            boolean isChanged = (itemArg.getStarred() == Boolean.TRUE) != selectValue;
            if(itemArg instanceof WDFolder){
                if (isChanged) {
                    folderGuids.add(itemArg.getGuid());
                    ((WDFolder) itemArg).getFolderJson().setStarred(selectValue);
                }
            }else if(itemArg instanceof WDWorkspace){
                if(isChanged){
                    workspaceGuids.add(itemArg.getGuid());
                    ((WDWorkspace) itemArg).getWorkspaceJson().setStarred(selectValue);
                }
            }else{
                if (isChanged) {
                    // Files without a room are grouped under "0"; the grouping is flattened again
                    // in markFavoritesTask.
                    String wsId = itemArg.getRoom() == null ? "0" : itemArg.getRoom();
                    if (!mpFilesGuids.containsKey(wsId)) {
                        mpFilesGuids.put(wsId, new ArrayList<String>());
                    }
                    mpFilesGuids.get(wsId).add(itemArg.getGuid());
                    ((WDFile) itemArg).getDocumentJson().setStarred(selectValue);
                }
            }


            if(isChanged){
                ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().markItemAsFavorite(
                        itemArg instanceof WDWorkspace ? String.valueOf(itemArg.getId()) : null,
                        itemArg instanceof WDFolder ? itemArg.getId() : null,
                        itemArg instanceof WDFile ? itemArg.getGuid() : null,
                        selectValue,
                        timeStamp);

                // The added-to-favourites date uses the same timestamp sent to the cache, and is
                // null when the item is unstarred.
                itemArg.SetAddedToFavorites(selectValue ? new Date(timeStamp) : null);
            }
            // Called whether or not anything changed. With no change the sets stay empty and the
            // request carries only the value.
            markFavoritesTask(workspaceGuids, folderGuids, mpFilesGuids, selectValue);

            refreshLeftPane();
        }catch (Exception ex){

        }
    }

    /**
     * Sends one starred request for all given workspaces, folders and files on the thread pool,
     * redrawing the rows before and refreshing the list after. Errors are only printed.
     */
    private void markFavoritesTask(final Set<String> workspaceGuids, final Set<String> folderGuids, final Map<String, List<String>> mpFilesGuids, final boolean selected) {
        (new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // File guids from every room are merged into one set, so a guid listed under two
                // rooms is sent once.
                Set<String> allFIleGuids = new HashSet<String>();
                for (String key : mpFilesGuids.keySet()) {
                    allFIleGuids.addAll(mpFilesGuids.get(key));
                }

                MarkItemsStarredJson data = new MarkItemsStarredJson();
                // Each guid set is attached only when it is non-empty.
                if(allFIleGuids.size()>0) {
                    data.setDocumentGuids(allFIleGuids);
                }

                if(folderGuids.size()>0){
                    data.setFolderGuids(folderGuids);
                }

                if(workspaceGuids.size()>0){
                    data.setWorkspaceGuids(workspaceGuids);
                }

                data.setValue(selected);
                try {
                    ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().markItemsStarred(data);
                } catch (ValnoroSDKException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mAdapter.notifyDataSetChanged();
                asyncRefreshList();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The new name is not used here; the list is fetched again, and the renamed row shows whatever
     * the reloaded data holds.
     */
    public void SetRenamedElement(String newName){
        asyncRefreshList();
    }
}
