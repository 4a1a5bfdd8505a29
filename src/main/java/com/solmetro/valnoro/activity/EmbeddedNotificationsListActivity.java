package com.solmetro.valnoro.activity;

import android.Manifest;
import android.accounts.Account;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.EmbeddedNotificationsListAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.async.RequestPermissionTask;
import com.solmetro.valnoro.events.NetworkStateReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.WDMenuDialog;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.MarkOperationNotification;
import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.RoomEntityType;
import com.valnoro.api.sdk.json.AddDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.AddFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.DeleteEmbeddedNotificationJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.DocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestsJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListAllNotificationsJson;
import com.valnoro.api.sdk.json.ListDocumentCommentsJson;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.LockDocumentsRequestJson;
import com.valnoro.api.sdk.json.MarkEmbeddedNotificationJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionRequestUserAndTypeJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermissionsTemplateForFolderRequestJson;
import com.valnoro.api.sdk.json.PermissionsTemplateRequestJson;
import com.valnoro.api.sdk.json.PermissionsToUserForGetPermissionsJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.TransientFolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientFolderPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserDirectMembershipResolveDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own network listener, to show or hide the action controls, as the swipe-refresh
 * listener for both swipe containers, and as the scroll listener that drives paging. Its own
 * View.OnClickListener method is empty; clicks are handled by mContextMenuClickListener and inline
 * listeners.
 */
public class EmbeddedNotificationsListActivity extends AbstractBaseRoboSherlockFragmentActivity implements NetworkStateReceiver.NetworkStateReceiverListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    /**
     * Rows per page, used both for each server page request and for sizing the single local read.
     * With mAdditionalPagesLoaded at 2 the server is asked for three pages of 100 rows, and the
     * local read asks for one page of 300 rows.
     */
    public static final int PAGE_SIZE = 100;
    /**
     * Two swipe containers exist because either the list layout or the empty-state layout is
     * visible; both get this activity as refresh listener and both spinners are stopped together.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout, mNoResultsSwipeRefreshLayout;
    private Menu mMenu;
    private RelativeLayout mSelectedBottomMnuPanel;
    private LinearLayout mBottomMarginLayout;
    /**
     * mEmbeddedNotifications is replaced as a whole by each local read and must then be handed to
     * the adapter through repopulateData. mSelectedEmbeddedNotifications holds the rows picked in
     * select mode and is also reused as a one-item carrier for the open-with flow, so opening a
     * document drops any current selection.
     */
    private ArrayList<EmbeddedNotificationJson> mEmbeddedNotifications, mSelectedEmbeddedNotifications = new ArrayList<EmbeddedNotificationJson>();
    private EmbeddedNotificationsListAdapter mAdapter;
    /**
     * Created once in onCreate, then registered in onResume and unregistered in onPause, so
     * network callbacks only arrive while the screen is in the foreground.
     */
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Set by onRefresh so that the refresh's onPostExecute knows to stop both swipe spinners; it
     * is reset after every refresh, whoever started it.
     */
    private boolean mSwipeRefreshStarted = false;
    private boolean mSelectMode = false;
    /**
     * Starts true so the overflow item and the multi-select button show before the first network
     * callback arrives; the two network callbacks keep it up to date.
     */
    private boolean mNetworkAvailable = true;
    private ImageView mMultiSelectionActionButton;
    /**
     * Holds whichever menu was built last, single-row or multi-row; the shared listener dismisses
     * it after each action and onConfigurationChanged dismisses it when still showing.
     */
    private Dialog mContextMenuDialog;
    /**
     * Number of pages beyond the first to fetch and show; 0 means one page of PAGE_SIZE rows.
     * onScroll raises it by one when the list end reaches a page boundary, may lower it again when
     * a page brought nothing, and choosing a filter resets it to 0.
     */
    private int mAdditionalPagesLoaded = 0;
    private ListView mNotificationsList;
    private AlertDialog mFilterByDialog = null;
    /**
     * Filter name sent with every server and cache list request; it starts at ALL and only the
     * filter dialog changes it, to one of its six string values.
     */
    private String mFilterBy = "ALL";
    /**
     * Read once from the cache in init and passed as an extra to the viewer, comments, folder list
     * and approve screens; it stays null if that read throws.
     */
    private UserDataJson mUserDetails = null;
    /**
     * Filled by the first refresh that reaches the template call and kept for the activity's life;
     * the manage action refuses to open and the approve task fails while it is still null.
     */
    private ItemListJson mListPermissionTemplates = null;
    /**
     * Request code passed to checkPermissionAndPerformAction and matched again in
     * performActionAfterPermissionGranted to decide that the granted permission was for open-with.
     */
    private static final int OPEN_WITH_ACTION = 202;

    /**
     * Shared handler for every button of both menus. A button carrying a notification tag came
     * from the single-row menu; a button with no tag came from the multi-row menu, which only
     * wires mark read, mark unread and delete, so those act on the current selection.
     */
    private View.OnClickListener mContextMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set by prepareRowDialog; prepareMultiRowDialog never sets one, which is
            // what makes this null for bulk actions.
            EmbeddedNotificationJson embeddedNotificationJson = (EmbeddedNotificationJson) v.getTag();
            ArrayList<EmbeddedNotificationJson> selectedRows = new ArrayList<EmbeddedNotificationJson>();
            FolderOrDocument selFolderOrDoc = null;
            if (embeddedNotificationJson != null) {
                selectedRows.add(embeddedNotificationJson);
                // Mark read, mark unread, delete and request again need only the notification
                // itself. Every other action needs the document or folder record, so it is
                // resolved first; if that fails, makeSureElementInfoInCache has already shown a
                // toast or a permission dialog, and the menu just closes.
                if (v.getId() != R.id.mark_read_row_menu_button && v.getId() != R.id.mark_unread_row_menu_button && v.getId() != R.id.delete_row_menu_button && v.getId() != R.id.request_again_row_menu_button) {
                    selFolderOrDoc = makeSureElementInfoInCache(embeddedNotificationJson);
                    if (selFolderOrDoc == null) {
                        mContextMenuDialog.dismiss();
                        return; // didn't manage to cache the element's info, so we will not continue
                    }
                }
            } else
                selectedRows = mSelectedEmbeddedNotifications;

            /**
             * any other action marks the notification as read immediately on server
             */
            if (v.getId() != R.id.mark_read_row_menu_button && v.getId() != R.id.mark_unread_row_menu_button && v.getId() != R.id.delete_row_menu_button && v.getId() != R.id.info_folder_row_menu_button && v.getId() != R.id.open_with_row_menu_button)
                markNotifications(selectedRows, true, false);

            // By this point approve, deny, lock, manage, reply, view, go to location and request
            // again have already sent a silent mark-as-read for the row. Info and open with have
            // not; open with marks the row in performActionAfterPermissionGranted instead.
            switch (v.getId()) {
                case R.id.mark_read_row_menu_button:
                    markNotifications(selectedRows, true, true);
                    break;
                case R.id.mark_unread_row_menu_button:
                    markNotifications(selectedRows, false, true);
                    break;
                case R.id.delete_row_menu_button:
                    deleteNotifications(selectedRows);
                    break;
                case R.id.deny_row_menu_button:
                    // selFolderOrDoc is non-null for this and the following record-based actions,
                    // because the element lookup above returns early when it fails.
                    startDenyTask(selFolderOrDoc, embeddedNotificationJson);
                    break;
                case R.id.approve_row_menu_button:
                    startApproveTask(selFolderOrDoc, embeddedNotificationJson);
                    break;
                case R.id.lock_row_menu_button:
                    lockDocument(selFolderOrDoc);
                    break;
                case R.id.manage_row_menu_button:
                    managePermissionRequestAction(selFolderOrDoc, embeddedNotificationJson);
                    break;
                case R.id.reply_row_menu_button:
                    replyToNotification(selFolderOrDoc, embeddedNotificationJson);
                    break;
                case R.id.open_with_row_menu_button:
                    openWithDocument(embeddedNotificationJson);
                    break;
                case R.id.view_row_menu_button:
                    viewDocument(selFolderOrDoc);
                    break;
                case R.id.goto_location_row_menu_button:
                    gotoFolderLocation(selFolderOrDoc, embeddedNotificationJson);
                    break;
                case R.id.request_again_row_menu_button:
                    requestAgain(embeddedNotificationJson);
                    break;
                case R.id.info_folder_row_menu_button:
                    showInfoActivity(selFolderOrDoc, embeddedNotificationJson);
                default:
                    break;
            }
            // Closes the menu after every branch, including those that start background work,
            // since that work reports through Toasts and not through the menu.
            mContextMenuDialog.dismiss();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, true);

        setContentView(R.layout.list_embedded_notifications_layout);

        // Created before init so a failing cache read still leaves an empty list in place, in
        // which case the empty-state layout is shown.
        mEmbeddedNotifications = new ArrayList<>();

        setTitle(R.string.embedded_notifications_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Loads the cached rows into mEmbeddedNotifications before the adapter is built, so the
        // first draw shows cached data without waiting for the network.
        init();

        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);

        mNotificationsList = (ListView) findViewById(R.id.embedded_notifications_list);
        // The adapter is given the current list object; later local reads assign a new list, which
        // reaches the screen only through repopulateData.
        mAdapter = new EmbeddedNotificationsListAdapter(this, mEmbeddedNotifications);

        // Chooses the empty-state layout or the list layout from the cached row count, before any
        // server data arrives.
        showNoResults(mEmbeddedNotifications.size() == 0);

        mNotificationsList.setAdapter(mAdapter);
        // Registers this activity's onScroll, which both shows the paging footer and requests
        // further pages.
        mNotificationsList.setOnScrollListener(this);

        // An empty click handler makes the bottom panel clickable, so taps on it are consumed
        // rather than passing to views behind it.
        findViewById(R.id.selected_bottom_menu_panel_animated_mode1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Swaps the empty-state layout and the list layout; after the call exactly one of the two is
     * visible.
     */
    private void showNoResults(boolean showNoResultsLayout) {

        findViewById(R.id.no_results_layout).setVisibility(showNoResultsLayout ? View.VISIBLE : View.GONE);
        findViewById(R.id.embedded_notifications_list_layout).setVisibility(showNoResultsLayout ? View.GONE : View.VISIBLE);

    }

    /**
     * Reads cached rows, binds the bottom panel, its margin layout and both swipe containers,
     * wires the multi-select button, and loads the cached user data. Must run after setContentView
     * because every view here is found by id in that layout.
     */
    private void init() {

        refreshNotificationsFromLocal();

        mBottomMarginLayout = ((LinearLayout) findViewById(R.id.embedded_notifications_list_margin));
        mSelectedBottomMnuPanel = ((RelativeLayout) findViewById(R.id.selected_bottom_menu_panel_animated));
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mNoResultsSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.no_results_swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mNoResultsSwipeRefreshLayout.setOnRefreshListener(this);

        // Both containers get the same four-colour spinner so either one looks the same when it
        // starts a refresh.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.gradient_end_color_blue, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mNoResultsSwipeRefreshLayout.setColorSchemeResources(R.color.gradient_end_color_blue, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mMultiSelectionActionButton = (ImageView) findViewById(R.id.selected_action_more);
        // Reflects the initial network flag; networkChanged changes it later, and the button's
        // click opens the menu for the current selection.
        mMultiSelectionActionButton.setVisibility(mNetworkAvailable ? View.VISIBLE : View.GONE);
        mMultiSelectionActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareMultiRowDialog();
            }
        });

        // A failed cached user read is only logged, leaving mUserDetails null for the rest of the
        // activity.
        try {
            mUserDetails = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

    }

    /**
     * Reads rows from the cache-only client as one page sized to cover every loaded page, under
     * the current filter. It only assigns mEmbeddedNotifications; each caller must pass the new
     * list to the adapter. A null item list gives an empty list, and an exception keeps the
     * previous list.
     */
    private void refreshNotificationsFromLocal() {

        try {
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();

            ListAllNotificationsJson listAllNotificationsJson = new ListAllNotificationsJson();
            PaginationJson paginationJson = new PaginationJson();
            // Page 0 sized to all loaded pages at once, so the result holds every loaded row in
            // order, e.g. mAdditionalPagesLoaded of 1 asks page 0 with 200 rows.
            paginationJson.setPageSize(PAGE_SIZE * (mAdditionalPagesLoaded + 1));
            paginationJson.setPageNumber(0);
            listAllNotificationsJson.setPaginationJson(paginationJson);
            listAllNotificationsJson.setFilter(mFilterBy);

            ItemListJson itemListJson = apiManager.getCacheOnlyApiClient().listAllEmbeddedNotificationsList(listAllNotificationsJson);

            // The cast assumes the cache client returns its items as an ArrayList of
            // EmbeddedNotificationJson; any other list type throws and lands in the catch.
            if (itemListJson.getItems() != null)
                mEmbeddedNotifications = (ArrayList<EmbeddedNotificationJson>) itemListJson.getItems();
            else
                mEmbeddedNotifications = new ArrayList<>();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Called by NetworkStateReceiver when connectivity returns; records the state, tells
     * NetworkHelper the server is reachable, and shows the action controls again.
     */
    @Override
    public void networkAvailable() {
        mNetworkAvailable = true;
        NetworkHelper.setServerReachable(this, true);
        networkChanged(true);
    }

    /**
     * The offline counterpart: hides the overflow item and multi-select button, and
     * prepareRowDialog and prepareMultiRowDialog also refuse to open while offline.
     */
    @Override
    public void networkUnavailable() {
        mNetworkAvailable = false;
        NetworkHelper.setServerReachable(this, false);
        networkChanged(false);

    }

    /**
     * Redraws the rows, then shows or hides the overflow item and the multi-select button. mMenu
     * may still be null when a callback arrives before the options menu is created, hence the
     * check.
     */
    private void networkChanged(boolean available) {
        mAdapter.notifyDataSetChanged();
        if (mMenu != null)
            mMenu.findItem(R.id.action_more).setVisible(available);
        mMultiSelectionActionButton.setVisibility(available ? View.VISIBLE : View.GONE);

    }

    /**
     * Inflates afresh on each call but keeps only the first Menu instance in mMenu, which the
     * select-mode helpers update later. The clear item starts hidden because select mode starts
     * off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateMenu(menu);
        if (mMenu == null)
            mMenu = menu;

        mMenu.findItem(R.id.action_more).setVisible(mNetworkAvailable);
        mMenu.findItem(R.id.clear).setVisible(false);

        return true;
    }

    /**
     * Clearing before inflating keeps items from being duplicated when the system asks for the
     * menu more than once.
     */
    private void inflateMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        menu.clear();
        inflater.inflate(R.menu.embedded_notifications_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Up navigation only finishes this screen.
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.filter_by: {
                showFilterByOptionsDialog();
                return true;
            }
            // select and clear share one toggle: changeSelectMode swaps which of the two shows and
            // empties the selection, and select_all is shown again in both directions.
            case R.id.select:
            case R.id.clear:
                changeSelectMode();
                mMenu.findItem(R.id.select_all).setVisible(true);
                mAdapter.notifyDataSetChanged();
                return true;
            case R.id.select_all: {
                // Forces select mode on and copies every loaded row into the selection, so only
                // rows from the pages loaded so far are included. Afterwards select_all and select
                // are hidden and clear is shown, so the next tap on clear leaves select mode.
                mSelectMode = true;
                mSelectedEmbeddedNotifications.clear();
                mSelectedEmbeddedNotifications.addAll(mEmbeddedNotifications);
                // Shows the panel with the full count, e.g. 150 loaded rows show the plural text
                // with 150.
                displaySelectedBottomPanel(true, mSelectedEmbeddedNotifications.size());
                mAdapter.notifyDataSetChanged();
                item.setVisible(false);
                mMenu.findItem(R.id.select).setVisible(false);
                mMenu.findItem(R.id.clear).setVisible(true);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Flips the mode and always empties the selection; entering shows the panel with a count of 0,
     * leaving hides it. Requires mMenu to be set.
     */
    private void changeSelectMode() {
        mSelectMode = !mSelectMode;
        mMenu.findItem(R.id.select).setVisible(!mSelectMode);
        mMenu.findItem(R.id.clear).setVisible(mSelectMode);

        mSelectedEmbeddedNotifications.clear();
        displaySelectedBottomPanel(mSelectMode, 0);
    }

    /**
     * Swipe-to-refresh entry for either container. Hiding the panel also clears the selection. The
     * flag is read only in onPostExecute, which runs later on this main thread, so setting it
     * after starting the task still takes effect.
     */
    @Override
    public void onRefresh() {
        asyncRefreshList();
        displaySelectedBottomPanel(false, 0);
        mSwipeRefreshStarted = true;
    }

    /**
     * Shows cached rows at once, registers for connectivity broadcasts, then starts a server
     * refresh. Any selection is dropped on every resume, because hiding the panel clears it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        displaySelectedBottomPanel(false, 0);
        refreshNotificationsFromLocal();
        mAdapter.repopulateData(mEmbeddedNotifications);

        // Paired with the unregister in onPause; the receiver is told about connectivity changes
        // through this broadcast.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        asyncRefreshList();

    }

    /**
     * On a handled configuration change the panel is hidden, which clears the selection, and a row
     * or multi-row menu that is still open is dismissed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        displaySelectedBottomPanel(false, 0);
        if (mContextMenuDialog != null && mContextMenuDialog.isShowing()) {
            mContextMenuDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkStateReceiver);
    }

    /**
     * Requests pages 0 through mAdditionalPagesLoaded, each PAGE_SIZE rows, under the current
     * filter, and loads the permission templates the first time. With mAdditionalPagesLoaded at 2
     * that is three list requests. Several refreshes can run at once on the thread pool, from
     * resume, swipe, scroll, filter changes and action results; each ends with its own local
     * re-read.
     */
    private void asyncRefreshList() {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {

                    ArrayList<EmbeddedNotificationJson> serverNotifications = new ArrayList<>();
                    // The bound is read from the shared field on each pass, so a scroll that
                    // changes mAdditionalPagesLoaded while this loop runs can change how many
                    // pages this task asks for.
                    for (int i = 0; i <= mAdditionalPagesLoaded; i++) {
                        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();

                        ListAllNotificationsJson listAllNotificationsJson = new ListAllNotificationsJson();
                        PaginationJson paginationJson = new PaginationJson();
                        paginationJson.setPageSize(PAGE_SIZE);
                        paginationJson.setPageNumber(i);
                        listAllNotificationsJson.setPaginationJson(paginationJson);
                        listAllNotificationsJson.setFilter(mFilterBy);

                        // Uses the synced-cache client, unlike refreshNotificationsFromLocal,
                        // which uses the cache-only client.
                        ItemListJson itemListJson = apiManager.getSyncedCacheApiClient().listAllEmbeddedNotificationsList(listAllNotificationsJson);

                        // A page with null items leaves the list as it was. Page 0 replaces the
                        // list and later pages append. The list built here is local; the rows
                        // shown come from the local re-read in onPostExecute.
                        if (itemListJson.getItems() != null)
                            if (i == 0)
                                serverNotifications = (ArrayList<EmbeddedNotificationJson>) itemListJson.getItems();
                            else
                                serverNotifications.addAll((ArrayList<EmbeddedNotificationJson>) itemListJson.getItems());

                        // Requested inside the page loop but only while the field is null, so once
                        // one task has set it later passes and later refreshes skip the call.
                        if (mListPermissionTemplates == null)
                            mListPermissionTemplates = apiManager.getSyncedCacheApiClient().listPermissionTemplates();
                    }
                    // True only when every page and the template call returned without throwing;
                    // the first exception stops the remaining pages and gives false.
                    return true;

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean doneLoading) {
                super.onPostExecute(doneLoading);

                // Hides the paging footer that onScroll showed, whether or not the fetch
                // succeeded, which also lets onScroll request another page later.
                if (findViewById(R.id.loading_paging_progress_view) != null)
                    findViewById(R.id.loading_paging_progress_view).setVisibility(View.GONE);

                // Re-reads the cache with the same page count and filter and hands the new list to
                // the adapter, so the screen shows exactly what the cache now holds.
                refreshNotificationsFromLocal();
                mAdapter.repopulateData(mEmbeddedNotifications);

                // Only a swipe-started refresh stops the spinners; refreshes from resume, paging
                // or actions leave them as they are.
                if (mSwipeRefreshStarted) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mNoResultsSwipeRefreshLayout.setRefreshing(false);
                }

                mSwipeRefreshStarted = false;

                // Chooses the empty-state or list layout from the reloaded count; both layouts
                // carry a swipe container, so a refresh can start from either.
                showNoResults(mEmbeddedNotifications.size() == 0);

            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Left empty; this screen reloads through onResume, swipe, scroll, the filter dialog and
     * action results.
     */
    @Override
    public void refreshContent() {

    }


    /**
     * Left empty; menu buttons use mContextMenuClickListener and other views use inline listeners.
     */
    @Override
    public void onClick(View view) {

    }


    /**
     * Updates the selection count text and slides the bottom action panel in or out over 400 ms.
     * Hiding also clears the selection, so every caller that hides the panel ends the selection.
     * When the panel is already in the requested state the animation is skipped, but the text
     * update or clearing still happens first.
     */
    public void displaySelectedBottomPanel(final boolean bShow, int selectedRowsNum) {

        if (bShow) {
            TextView txtNumber = (TextView) mSelectedBottomMnuPanel.findViewById(R.id.selected_num_txt);
            // The plural string is used for 0 and for 2 or more rows; only exactly 1 uses the
            // singular string, e.g. 0 shows the plural text with 0.
            if (selectedRowsNum > 1 || selectedRowsNum == 0)
                txtNumber.setText(getString(R.string.number_of_notifications_selected, String.valueOf(selectedRowsNum)));
            else
                txtNumber.setText(getString(R.string.one_notification_selected));
        } else {
            // The margin layout is hidden at once on hide; on show it reappears only after the
            // slide-in animation ends.
            mSelectedEmbeddedNotifications.clear();
            mBottomMarginLayout.setVisibility(View.GONE);
        }

        // Returns when the visibility already matches the request, so a count change during select
        // mode does not replay the slide.
        if ((mSelectedBottomMnuPanel.getVisibility() == View.VISIBLE && bShow) || (mSelectedBottomMnuPanel.getVisibility() == View.GONE && !bShow))
            return;

        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSelectedBottomMnuPanel.getLayoutParams();
        mSelectedBottomMnuPanel.measure(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        // The measured height is used both as the negative bottom margin that parks a hidden panel
        // below the edge and as the slide distance of both animations.
        final int maxHeight = mSelectedBottomMnuPanel.getMeasuredHeight();

        // Created on the main thread, so the posted visibility and layout change runs there after
        // the current event has finished.
        Handler refresh = new Handler();
        refresh.post(new Runnable() {
            public void run() {
                mSelectedBottomMnuPanel.setVisibility(bShow ? View.VISIBLE : View.GONE);

                if (!bShow) {

                    // The margin becomes minus the panel height, e.g. -120 for a 120 px panel, and
                    // the animation moves it from 0 down by that height; the panel is set GONE
                    // again when the animation ends.
                    params.bottomMargin = -1 * maxHeight;
                    mSelectedBottomMnuPanel.setLayoutParams(params);
                    TranslateAnimation anim = new TranslateAnimation(0, 0, 0, maxHeight);
                    anim.setDuration(400);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mSelectedBottomMnuPanel.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    mSelectedBottomMnuPanel.setAnimation(anim);
                } else {
                    // Shown with its margin restored to 0, then animated from its own height below
                    // up to its place, e.g. starting 120 px lower for a 120 px panel.
                    mSelectedBottomMnuPanel.setVisibility(View.VISIBLE);
                    params.bottomMargin = 0;
                    mSelectedBottomMnuPanel.setLayoutParams(params);

                    TranslateAnimation anim = new TranslateAnimation(0, 0, maxHeight, 0);
                    anim.setDuration(400);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The margin layout becomes visible 150 ms after the slide-in ends,
                            // through a second posted runnable.
                            Handler refresh = new Handler();
                            refresh.postDelayed(new Runnable() {
                                public void run() {
                                    mBottomMarginLayout.setVisibility(View.VISIBLE);
                                }
                            }, 150);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    mSelectedBottomMnuPanel.setAnimation(anim);

                }
            }
        });
    }

    /**
     * Exposes select mode to other classes; the menu items, select_all and
     * addRemoveSelectedNotification set it, and changeSelectMode and clearSelectionAndRefreshList
     * can turn it off.
     */
    public boolean getSelectMode() {
        return mSelectMode;
    }

    /**
     * True when at least one row is selected; an empty selection in select mode gives false.
     */
    public boolean hasSelections() {
        return mSelectedEmbeddedNotifications != null && mSelectedEmbeddedNotifications.size() > 0;
    }

    /**
     * Returns the menu to its idle state, with select and select_all shown and clear hidden, ends
     * select mode and hides the panel. It redraws rows but does not reload data. Requires mMenu,
     * so the options menu must already have been created.
     */
    public void clearSelectionAndRefreshList() {
        mMenu.findItem(R.id.select_all).setVisible(true);
        mMenu.findItem(R.id.select).setVisible(true);
        mMenu.findItem(R.id.clear).setVisible(false);

        mSelectedEmbeddedNotifications.clear();
        mSelectMode = false;
        displaySelectedBottomPanel(mSelectMode, 0);

        mAdapter.notifyDataSetChanged();

    }

    /**
     * Toggles a row in the selection, using EmbeddedNotificationJson equality for contains and
     * remove. Adding turns select mode on; removing the last row keeps select mode on, and the
     * panel then shows the plural text with a count of 0.
     */
    public void addRemoveSelectedNotification(EmbeddedNotificationJson item) {
        if (!mSelectedEmbeddedNotifications.contains(item)) {
            mSelectedEmbeddedNotifications.add(item);
            mSelectMode = true;
        } else {
            mSelectedEmbeddedNotifications.remove(item);
        }

        displaySelectedBottomPanel(mSelectMode, mSelectedEmbeddedNotifications.size());
    }

    /**
     * Uses the same equality as the toggle, so a row is shown as selected when an equal object is
     * in the selection.
     */
    public boolean isNotificationSelected(EmbeddedNotificationJson item) {
        return mSelectedEmbeddedNotifications.contains(item);
    }

    /**
     * Builds and shows the menu for one notification, choosing buttons from its read state, action
     * title, action type and document availability. Does nothing offline. When the document is not
     * in the cache it is fetched in the background and the method runs again; if that fetch fails,
     * the dialog built so far is shown with View added.
     */
    public void prepareRowDialog(final EmbeddedNotificationJson embeddedNotification) {

        if (!NetworkHelper.isDataNetworkAvailable(this)) {
            return;
        }

        mContextMenuDialog = new WDMenuDialog(this, R.layout.embedded_notification_row_item_menu_dialog);

        // Sampled after the offline check; it decides whether an uncached document is fetched and
        // whether View and Open with may show.
        final boolean dataNetworkAvailable = NetworkHelper.isDataNetworkAvailable(this);

        ImageView mFileIcon = (ImageView) mContextMenuDialog.findViewById(R.id.ivFileIcon);
        LinearLayout mFileIconPH = (LinearLayout) mContextMenuDialog.findViewById(R.id.icon_ph);

        String notificationTitle;

        // A document name marks a document notification, which gets its file-type icon and name.
        // Otherwise the notification object chooses between the workspace and folder icon and
        // name.
        if (embeddedNotification.getDocumentName() != null) {
            mFileIcon.setVisibility(View.VISIBLE);
            mFileIconPH.setVisibility(View.GONE);
            mFileIcon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(this, embeddedNotification.getDocumentName(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE));
            notificationTitle = embeddedNotification.getDocumentName();
        } else {
            mFileIcon.setVisibility(View.VISIBLE);
            mFileIconPH.setVisibility(View.GONE);
            mFileIcon.setImageResource(embeddedNotification.getNotificationObject().equals("WORKSPACE") ? R.drawable.workspace : R.drawable.folder);

            if (embeddedNotification.getNotificationObject().equals("WORKSPACE"))
                notificationTitle = embeddedNotification.getWorkspaceName();
            else
                notificationTitle = embeddedNotification.getFolderName();
        }

        mContextMenuDialog.setTitle(notificationTitle);

        TextView mLineText = ((TextView) mContextMenuDialog.findViewById(R.id.file_or_folder_line_txt));
        mLineText.setText(notificationTitle);

        LinearLayout mApproveMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.approve_row_menu_button));

        LinearLayout mDenyMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.deny_row_menu_button));

        LinearLayout mReplyMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.reply_row_menu_button));

        LinearLayout mManageMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.manage_row_menu_button));

        LinearLayout mLockRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.lock_row_menu_button));

        LinearLayout mMarkReadRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.mark_read_row_menu_button));

        LinearLayout mMarkUnreadRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.mark_unread_row_menu_button));

        LinearLayout mDeleteRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.delete_row_menu_button));

        LinearLayout mInfoRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.info_folder_row_menu_button));

        LinearLayout mGotoLocationRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.goto_location_row_menu_button));

        LinearLayout mViewRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.view_row_menu_button));

        LinearLayout mOpenWithRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.open_with_row_menu_button));

        LinearLayout mRequestAgainRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.request_again_row_menu_button));

        // Every button carries the notification as its tag; the shared listener reads it back to
        // know which row was chosen and that this is the single-row menu.
        mApproveMenuBtn.setTag(embeddedNotification);
        mDenyMenuBtn.setTag(embeddedNotification);
        mReplyMenuBtn.setTag(embeddedNotification);
        mManageMenuBtn.setTag(embeddedNotification);
        mLockRowMenuBtn.setTag(embeddedNotification);
        mMarkReadRowMenuBtn.setTag(embeddedNotification);
        mMarkUnreadRowMenuBtn.setTag(embeddedNotification);
        mDeleteRowMenuBtn.setTag(embeddedNotification);
        mInfoRowMenuBtn.setTag(embeddedNotification);
        mGotoLocationRowMenuBtn.setTag(embeddedNotification);
        mViewRowMenuBtn.setTag(embeddedNotification);
        mOpenWithRowMenuBtn.setTag(embeddedNotification);
        mRequestAgainRowMenuBtn.setTag(embeddedNotification);

        mApproveMenuBtn.setOnClickListener(mContextMenuClickListener);
        mDenyMenuBtn.setOnClickListener(mContextMenuClickListener);
        mReplyMenuBtn.setOnClickListener(mContextMenuClickListener);
        mManageMenuBtn.setOnClickListener(mContextMenuClickListener);
        mLockRowMenuBtn.setOnClickListener(mContextMenuClickListener);
        mMarkReadRowMenuBtn.setOnClickListener(mContextMenuClickListener);
        mMarkUnreadRowMenuBtn.setOnClickListener(mContextMenuClickListener);
        mDeleteRowMenuBtn.setOnClickListener(mContextMenuClickListener);
        mInfoRowMenuBtn.setOnClickListener(mContextMenuClickListener);
        mGotoLocationRowMenuBtn.setOnClickListener(mContextMenuClickListener);
        mViewRowMenuBtn.setOnClickListener(mContextMenuClickListener);
        mOpenWithRowMenuBtn.setOnClickListener(mContextMenuClickListener);
        mRequestAgainRowMenuBtn.setOnClickListener(mContextMenuClickListener);

        // Exactly one of mark read and mark unread is shown: a row with no read date offers mark
        // read, a read row offers mark unread.
        if (embeddedNotification.getReadDate() == null) {
            mMarkReadRowMenuBtn.setVisibility(View.VISIBLE);
            mMarkUnreadRowMenuBtn.setVisibility(View.GONE);
        } else {
            mMarkReadRowMenuBtn.setVisibility(View.GONE);
            mMarkUnreadRowMenuBtn.setVisibility(View.VISIBLE);
        }

        //disable all first and then we will enable only what we need:
        mReplyMenuBtn.setVisibility(View.GONE);
        mApproveMenuBtn.setVisibility(View.GONE);
        mDenyMenuBtn.setVisibility(View.GONE);
        mManageMenuBtn.setVisibility(View.GONE);
        mLockRowMenuBtn.setVisibility(View.GONE);
        mGotoLocationRowMenuBtn.setVisibility(View.GONE);
        mViewRowMenuBtn.setVisibility(View.GONE);
        mOpenWithRowMenuBtn.setVisibility(View.GONE);
        mRequestAgainRowMenuBtn.setVisibility(View.GONE);


        // A denied request offers Request again instead of Info. Go to location, View and Open
        // with are also hidden for it at the end, after the document checks may have shown them.
        if (embeddedNotification.getActionType() != null && embeddedNotification.getActionType().equals("PERMISSION_REQUEST_DENIED")) {
            mInfoRowMenuBtn.setVisibility(View.GONE);
            mRequestAgainRowMenuBtn.setVisibility(View.VISIBLE);
        }

        // Comment notifications offer Reply; replyToNotification then checks the comment
        // permission.
        if (embeddedNotification.getActionTitle().equals("COMMENT")) {
            mReplyMenuBtn.setVisibility(View.VISIBLE);
        }

        // Pending requests offer Approve and Deny; Manage is added for every action type except
        // COMMENT_PERMISSION_REQUEST, which shows only Approve and Deny.
        if (embeddedNotification.getActionTitle().equals("PENDING_PERMISSION_REQUEST")) {
            mApproveMenuBtn.setVisibility(View.VISIBLE);
            mDenyMenuBtn.setVisibility(View.VISIBLE);
            if (!embeddedNotification.getActionType().equals("COMMENT_PERMISSION_REQUEST"))
                mManageMenuBtn.setVisibility(View.VISIBLE);
        }

        // Unlock notifications offer Lock.
        if (embeddedNotification.getActionTitle().equals("UNLOCK_DOCUMENT")) {
            mLockRowMenuBtn.setVisibility(View.VISIBLE);
        }

        // Notifications without a document id get Go to location. With a document id, View and
        // Open with depend on the document record, fetched if needed.
        if (embeddedNotification.getDocumentUuid() == null) {
            mGotoLocationRowMenuBtn.setVisibility(View.VISIBLE);
        } else {
            //check if document exists in cache or no network connectivity available.
            //if doesn't exist disable both view and open with options
            try {
                String docGuid = embeddedNotification.getDocumentUuid();

                try {
                    // Makes sure the workspace record exists locally before the document lookup; a
                    // failure is logged and the lookup still runs.
                    ValnoroUtils.ensureWorkspaceInDb(embeddedNotification.getWorkspaceUuid(), this, getValnoRoAPIClient().getAccount());
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }


                // For workspaces that ValnoroSdkCmis.isWorkspaceCmis reports, the lookup uses the
                // id that ValnoroSdkCmis.getTransientGuid builds from the path and workspace
                // instead of the document id.
                if (ValnoroSdkCmis.isWorkspaceCmis(embeddedNotification.getWorkspaceUuid())) {
                    docGuid = ValnoroSdkCmis.getTransientGuid(embeddedNotification.getPath(), embeddedNotification.getWorkspaceUuid());
                }

                final String finalDocGuid = docGuid;
                // Held in a one-element array so the background task can write the fetched record
                // into it.
                final DocumentJson[] documentJson = new DocumentJson[]{ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getDocumentInfo(docGuid)};
                // A cache miss with network shows a blocking spinner and fetches through the
                // synced client. The return stops this pass so the half-built dialog is not shown;
                // the task shows or rebuilds it.
                if (documentJson[0] == null && dataNetworkAvailable) {
                    new AsyncTask<Void, Void, DocumentJson>() {
                        private ProgressDialog mSpinner;

                        protected void onPreExecute() {
                            super.onPreExecute();
                            mSpinner = new ProgressDialog(EmbeddedNotificationsListActivity.this);
                            String message = getString(R.string.open_with_processing_title);
                            mSpinner.setTitle(message); // now spinner dialog has a title & a body
                            mSpinner.setMessage(getString(R.string.composer_spinner_body_text));
                            mSpinner.setIndeterminate(true);
                            mSpinner.setCancelable(false);
                            mSpinner.show();
                        }

                        @Override
                        protected DocumentJson doInBackground(Void... params) {
                            try {
                                documentJson[0] = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getDocumentInfo(finalDocGuid);
                                return documentJson[0];
                            } catch (Exception wEx) {
                                WDLog.getLog().printStackTrace(wEx);
                                return null;
                            }
                        }

                        @Override
                        protected void onPostExecute(DocumentJson documentJson) {
                            super.onPostExecute(documentJson);
                            mSpinner.dismiss();
                            // On success the method runs from the top again, with a fresh cache
                            // lookup, and builds a new dialog.
                            if (documentJson != null)
                                prepareRowDialog(embeddedNotification);
                            else {
                                // enable view button for empty state
                                mViewRowMenuBtn.setVisibility(View.VISIBLE);
                                mContextMenuDialog.show();
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Leaves the method; the rest of the button setup runs only when the record
                    // was found in the cache or the device is offline.
                    return;
                }

                WDFile wdFile = null;

                if (documentJson[0] != null)
                    wdFile = new WDFile(documentJson[0]);

                // View and Open with need either a connection or a copy held in cache. View shows
                // when the record is viewable, or when there is no record but the device is
                // online; Open with only when a record exists that allows downloading the
                // original.
                if (dataNetworkAvailable || (wdFile != null && wdFile.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE)) {

                    if (wdFile == null || wdFile.isViewable())
                        mViewRowMenuBtn.setVisibility(View.VISIBLE);

                    if (wdFile != null && wdFile.canDownloadOriginal())
                        mOpenWithRowMenuBtn.setVisibility(View.VISIBLE);

                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }

        }

        // Applied last so it overrides anything the document checks enabled for a denied request.
        if (embeddedNotification.getActionType() != null && embeddedNotification.getActionType().equals("PERMISSION_REQUEST_DENIED")) {
            mGotoLocationRowMenuBtn.setVisibility(View.GONE);
            mViewRowMenuBtn.setVisibility(View.GONE);
            mOpenWithRowMenuBtn.setVisibility(View.GONE);
        }

        mContextMenuDialog.show();
    }

    /**
     * Builds the menu for the current selection with only mark read or mark unread and delete.
     * Nothing opens offline or with an empty selection. Its buttons carry no tag, which tells the
     * shared listener to act on mSelectedEmbeddedNotifications.
     */
    private void prepareMultiRowDialog() {

        if (!NetworkHelper.isDataNetworkAvailable(this)) {
            return;
        }

        if (mSelectedEmbeddedNotifications.size() == 0)
            return;

        // A new dialog from the same layout as the single-row menu, with every row-specific button
        // hidden below.
        mContextMenuDialog = new WDMenuDialog(this, R.layout.embedded_notification_row_item_menu_dialog);

        mContextMenuDialog.setTitle(getString(R.string.actions));

        TextView mLineText = ((TextView) mContextMenuDialog.findViewById(R.id.file_or_folder_line_txt));
        mLineText.setText(R.string.actions);

        ImageView mFileIcon = (ImageView) mContextMenuDialog.findViewById(R.id.ivFileIcon);
        LinearLayout mFileIconPH = (LinearLayout) mContextMenuDialog.findViewById(R.id.icon_ph);

        // Both the file icon and its placeholder are hidden, since the menu covers several rows.
        mFileIcon.setVisibility(View.GONE);
        mFileIconPH.setVisibility(View.GONE);

        LinearLayout mApproveMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.approve_row_menu_button));

        LinearLayout mDenyMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.deny_row_menu_button));

        LinearLayout mReplyMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.reply_row_menu_button));

        LinearLayout mManageMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.manage_row_menu_button));

        LinearLayout mLockRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.lock_row_menu_button));

        LinearLayout mMarkReadRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.mark_read_row_menu_button));

        LinearLayout mMarkUnreadRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.mark_unread_row_menu_button));

        LinearLayout mDeleteRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.delete_row_menu_button));

        LinearLayout mInfoRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.info_folder_row_menu_button));

        LinearLayout mGotoLocationRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.goto_location_row_menu_button));

        LinearLayout mViewRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.view_row_menu_button));

        LinearLayout mOpenWithRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.open_with_row_menu_button));

        LinearLayout mRequestAgainRowMenuBtn = ((LinearLayout) mContextMenuDialog.findViewById(R.id.request_again_row_menu_button));

        mApproveMenuBtn.setVisibility(View.GONE);
        mDenyMenuBtn.setVisibility(View.GONE);
        mReplyMenuBtn.setVisibility(View.GONE);
        mManageMenuBtn.setVisibility(View.GONE);
        mLockRowMenuBtn.setVisibility(View.GONE);
        mInfoRowMenuBtn.setVisibility(View.GONE);
        mGotoLocationRowMenuBtn.setVisibility(View.GONE);
        mViewRowMenuBtn.setVisibility(View.GONE);
        mOpenWithRowMenuBtn.setVisibility(View.GONE);
        mRequestAgainRowMenuBtn.setVisibility(View.GONE);

        // Mark read is offered if any selected row is unread, e.g. two read rows and one unread
        // row offer mark read; only an all-read selection offers mark unread.
        boolean thereIsAtLeastOneItemThatIsNotRead = false;
        for (EmbeddedNotificationJson embeddedNotificationJson : mSelectedEmbeddedNotifications) {
            if (embeddedNotificationJson.getReadDate() == null) {
                thereIsAtLeastOneItemThatIsNotRead = true;
                break;
            }
        }

        if (thereIsAtLeastOneItemThatIsNotRead) {
            mMarkReadRowMenuBtn.setVisibility(View.VISIBLE);
            mMarkUnreadRowMenuBtn.setVisibility(View.GONE);
        } else {
            mMarkReadRowMenuBtn.setVisibility(View.GONE);
            mMarkUnreadRowMenuBtn.setVisibility(View.VISIBLE);
        }
        // Only these three buttons get the listener, matching the three actions the listener can
        // run on a selection.
        mMarkReadRowMenuBtn.setOnClickListener(mContextMenuClickListener);
        mMarkUnreadRowMenuBtn.setOnClickListener(mContextMenuClickListener);
        mDeleteRowMenuBtn.setOnClickListener(mContextMenuClickListener);

        mContextMenuDialog.show();

    }

    /**
     * Sends a new permission request through the web-only client for the item of a denied
     * notification and toasts whether the server reported full success. A document id makes it a
     * document request; otherwise it is a folder request by folder guid within the workspace.
     */
    private void requestAgain(EmbeddedNotificationJson embeddedNotificationJson) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                // falls back to a view request when the type can't be parsed
                PermissionRequestTypeExternalInterface requestType = PermissionRequestTypeExternalInterface.VIEW;

                ValnoRoApiManager mValnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

                try {
                    // Enum.valueOf throws for a null name or one that is not a constant, and the
                    // catch then leaves the default type.
                    requestType = Enum.valueOf(PermissionRequestTypeExternalInterface.class, embeddedNotificationJson.getPermissionRequestType());
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                try {

                    if (embeddedNotificationJson.getDocumentUuid() != null) {
                        AddDocumentPermissionRequestJson addDocumentPermissionRequestJson = new AddDocumentPermissionRequestJson();
                        addDocumentPermissionRequestJson.setDocUUID(embeddedNotificationJson.getDocumentUuid());
                        addDocumentPermissionRequestJson.setRequestType(requestType);

                        BulkOperationResultJson bulkOperationResultJson = mValnoRoApiManager.getWebOnlyApiClient().addDocumentPermissionRequest(addDocumentPermissionRequestJson, false);

                        // Only full success counts; a partial bulk result or an exception shows
                        // the error toast.
                        return bulkOperationResultJson.isFullSuccess();
                    } else {
                        AddFolderPermissionRequestJson addFolderPermissionRequestJson = new AddFolderPermissionRequestJson();

                        PathOrFolderIdJson pathOrFolderIdJson = new PathOrFolderIdJson();
                        pathOrFolderIdJson.setFolderGuid(embeddedNotificationJson.getFolderUuid());

                        addFolderPermissionRequestJson.setFolderPathOrId(pathOrFolderIdJson);

                        addFolderPermissionRequestJson.setRoomGuid(embeddedNotificationJson.getWorkspaceUuid());


                        addFolderPermissionRequestJson.setRequestType(requestType);

                        BulkOperationResultJson bulkOperationResultJson = mValnoRoApiManager.getWebOnlyApiClient().addFolderPermissionRequest(addFolderPermissionRequestJson, false);

                        return bulkOperationResultJson.isFullSuccess();

                    }

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);
                // Long toast either way; the list is not reloaded after a request.
                Toast.makeText(EmbeddedNotificationsListActivity.this, res ? R.string.document_no_view_permission_request_sent : R.string.message_sent_error, Toast.LENGTH_LONG).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Makes the notification the only selected row, then asks for storage permission;
     * performActionAfterPermissionGranted picks the row up from the selection. Any earlier
     * selection is discarded.
     */
    private void openWithDocument(EmbeddedNotificationJson embeddedNotification) {
        mSelectedEmbeddedNotifications.clear();
        mSelectedEmbeddedNotifications.add(embeddedNotification);
        checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, OPEN_WITH_ACTION);
    }

    /**
     * Runs once the base class reports the permission granted. Takes the first selected row, marks
     * it read silently using a copy of the list, because the list is cleared right after while the
     * mark task still reads it, then resolves the element and opens it with
     * FolderAndDocumentListActivity.openWith for OPEN_WITH_ACTION. Assumes the selection holds at
     * least one row.
     */
    @Override
    protected void performActionAfterPermissionGranted(int requestCode) {
        super.performActionAfterPermissionGranted(requestCode);
        final EmbeddedNotificationJson embeddedNotifJson = mSelectedEmbeddedNotifications.get(0);
        markNotifications(new ArrayList<>(mSelectedEmbeddedNotifications), true, false);
        mSelectedEmbeddedNotifications.clear();
        FolderOrDocument selFolderOrDoc = makeSureElementInfoInCache(embeddedNotifJson);
        // No element means makeSureElementInfoInCache has already shown a message, so nothing
        // opens.
        if (selFolderOrDoc == null)
            return;
        if (requestCode == OPEN_WITH_ACTION)
            FolderAndDocumentListActivity.openWith(selFolderOrDoc, null, this);

    }

    /**
     * Opens the viewer for the resolved element with its guid, name, record, workspace and the
     * user data. On Lollipop and later it starts a new document task each time, so each viewed
     * document can appear as its own entry in recents.
     */
    private void viewDocument(final FolderOrDocument selFolderOrDoc) {

        Intent i = new Intent(this, HandsetViewerActivity.class);
        i.putExtra("guid", selFolderOrDoc.getGuid());
        i.putExtra("document-name", selFolderOrDoc.getName());
        i.putExtra("user_detail", mUserDetails);
        i.putExtra("document_detail", selFolderOrDoc);
        i.putExtra("workspace", selFolderOrDoc.getRoom());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }
        startActivity(i);

    }

    /**
     * Opens the folder list at a workspace root or at a folder. Workspace notifications resolve
     * the workspace id and open its root with its capabilities. Other notifications look up the
     * folder by path, or without a path by the element's parent folder id, trying the cache first
     * and the synced client second; nothing opens when no folder is found.
     */
    private void gotoFolderLocation(FolderOrDocument selFolderOrDoc, EmbeddedNotificationJson embeddedNotificationJson) {

        //check if it's workspace notification:
        if (embeddedNotificationJson.getNotificationObject().equals("WORKSPACE")) {
            String mCmisWorkspaceId = embeddedNotificationJson.getWorkspaceUuid();
            //we are checking if workspace is in the DB, in case that it doesn't exist
            if (ValnoroSingleton.getWorkspace(mCmisWorkspaceId) == null && ValnoroSdkCmis.getWorkspace(mCmisWorkspaceId) == null) {
                try {
                    ValnoroUtils.ensureWorkspaceInDb(mCmisWorkspaceId, this, getValnoRoAPIClient().getAccount());
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            String id;
            WorkspaceInfoJson ws;
            // Workspaces that ValnoroSdkCmis reports take their id from
            // ValnoroSdkCmis.getWorkspaceCmisId; others take it from the singleton's workspace
            // record.
            if (ValnoroSdkCmis.isWorkspaceCmis(mCmisWorkspaceId)) {
                ws = ValnoroSdkCmis.getWorkspace(mCmisWorkspaceId);
                id = ValnoroSdkCmis.getWorkspaceCmisId(mCmisWorkspaceId);
            } else {
                ws = ValnoroSingleton.getWorkspace(mCmisWorkspaceId);
                id = ValnoroSingleton.getWorkspace(mCmisWorkspaceId).getId();
            }
            // Capabilities are passed as their string form, or null when the workspace or its
            // capabilities are missing.
            String roomCapabilities = ws != null && ws.getRoomCapabilities() != null ? ws.getRoomCapabilities().toString() : null;

            FolderAndDocumentListActivity.startActivity(this, id, null, null, embeddedNotificationJson.getWorkspaceName(), null, null, mUserDetails, false, false, roomCapabilities);
            return;
        }


        //check if it's folder notification:
        FolderJson fj = null;
        try {
            // The workspace must be in the database before the folder lookups; any exception in
            // this block leaves fj null, so nothing opens.
            ValnoroUtils.ensureWorkspaceInDb(selFolderOrDoc.getRoom(), this, getValnoRoAPIClient().getAccount());
            if (embeddedNotificationJson.getPath() != null) {
                GetFolderInfoJson jsonRequest = new GetFolderInfoJson();
                jsonRequest.setPath(embeddedNotificationJson.getPath());
                // The room id comes from ValnoroSdkCmis.getWorkspaceCmisId and must parse as an
                // integer.
                jsonRequest.setRoomId(Integer.valueOf(ValnoroSdkCmis.getWorkspaceCmisId(selFolderOrDoc.getRoom())));
                fj = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolderInfo(jsonRequest);
                if (fj == null) {
                    try {
                        fj = (ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient()).getFolderInfo(jsonRequest);
                    } catch (ValnoroSDKException ex) {
                        // For this one error code the path is retried with the workspace's
                        // external id in front, e.g. external id ABC and path /Docs give ABC/Docs;
                        // other error codes leave fj null.
                        if (ex.getErrorCode() == 10608) {
                            WorkspaceInfoJson ws = ValnoroSingleton.getWorkspace(embeddedNotificationJson.getWorkspaceUuid());
                            if (ws.getExternalIdentifier() != null) {
                                jsonRequest.setPath(ws.getExternalIdentifier().getExternalId() + embeddedNotificationJson.getPath());
                                fj = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolderInfo(jsonRequest);
                            }
                        }
                    }
                }
            } else {
                // Without a path the element's parent folder id finds the folder, cache first and
                // synced client only on a miss.
                fj = ValnoRoComponentManager.getValnoRoApiManager()
                        .getCacheOnlyApiClient().getFolder(selFolderOrDoc.getRoom(), selFolderOrDoc.getParentFolderId().toString());
                if (fj == null) {
                    fj = ValnoRoComponentManager.getValnoRoApiManager()
                            .getSyncedCacheApiClient().getFolder(selFolderOrDoc.getRoom(), selFolderOrDoc.getParentFolderId().toString());
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        if (fj != null) {
            String pathWOName = embeddedNotificationJson.getPath();
            WorkspaceInfoJson ws = ValnoroSingleton.getWorkspace(embeddedNotificationJson.getWorkspaceUuid());
            // The path passed on gets the external id in front unless it already starts with it;
            // indexOf not 0 means not a prefix, e.g. ABC with /Docs gives ABC/Docs, while ABC/Docs
            // stays as it is.
            if (ws != null && ws.getExternalIdentifier() != null && embeddedNotificationJson.getPath().indexOf(ws.getExternalIdentifier().getExternalId()) != 0) {
                pathWOName = ws.getExternalIdentifier().getExternalId() + embeddedNotificationJson.getPath();
            }
            // Opens at the element's own id and name, with the looked-up folder's capabilities and
            // uuid.
            FolderAndDocumentListActivity.startActivity(this, selFolderOrDoc.getRoom(), selFolderOrDoc.getId().toString(), null, selFolderOrDoc.getName(), "", null, mUserDetails, false, false, fj.getFolderCapabilities().toString(), pathWOName, fj.getUuid());
        }
    }

    /**
     * Locks the single document in its room through the web-only client and toasts the outcome.
     * The room must parse as an integer; otherwise the exception is caught and the failure toast
     * shows.
     */
    private void lockDocument(final FolderOrDocument selFolderOrDoc) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {

                    ValnoRoApiManager mValnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

                    LockDocumentsRequestJson lockDocumentsRequestJson = new LockDocumentsRequestJson();

                    lockDocumentsRequestJson.setRoomId(Integer.valueOf(selFolderOrDoc.getRoom()));

                    Set<String> documentUuids =  new HashSet<>();
                    documentUuids.add(selFolderOrDoc.getGuid());
                    lockDocumentsRequestJson.setDocumentUuids(documentUuids);

                    BulkOperationResultJson bulkOperationResultJson = mValnoRoApiManager.getWebOnlyApiClient().lockDocuments(lockDocumentsRequestJson);

                    return bulkOperationResultJson.isFullSuccess();

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);
                Toast.makeText(EmbeddedNotificationsListActivity.this, res ? R.string.file_lock_success_toast : R.string.file_lock_fail_toast, Toast.LENGTH_SHORT).show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * With comment permission, refreshes the document's comments through the synced client in the
     * background, then opens CommentsActivity; a failed refresh is only logged and the screen
     * still opens. Without it, offers a comment permission request instead.
     */
    private void replyToNotification(final FolderOrDocument selFolderOrDoc, final EmbeddedNotificationJson embeddedNotificationJson) {

        if (selFolderOrDoc.getPermissionsJson().getComment() == Boolean.TRUE) {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    try {
                        ValnoRoApiManager mValnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                        ListDocumentCommentsJson listDocumentCommentsJson = new ListDocumentCommentsJson();
                        listDocumentCommentsJson.setDocumentUuid(selFolderOrDoc.getGuid());
                        mValnoRoApiManager.getSyncedCacheApiClient().listComments(listDocumentCommentsJson);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    Intent intent = new Intent(EmbeddedNotificationsListActivity.this, CommentsActivity.class);
                    intent.putExtra("guid", selFolderOrDoc.getGuid());
                    intent.putExtra("document-name", selFolderOrDoc.getName());
                    intent.putExtra("document_detail", selFolderOrDoc);
                    intent.putExtra("workspace", selFolderOrDoc.getRoom());
                    intent.putExtra("activeAccount", getValnoRoAPIClient().getAccount());
                    intent.putExtra("user_detail", mUserDetails);
                    // When the notification carries comment info, the first comment's uuid and a
                    // reply flag are passed to the comments screen.
                    if (embeddedNotificationJson.getCommentsInfo() != null && embeddedNotificationJson.getCommentsInfo().size() > 0) {
                        intent.putExtra("document_link_comments", embeddedNotificationJson.getCommentsInfo().get(0).getCommentUuid());
                        intent.putExtra("document_link_comments_reply", true);
                    }
                    startActivity(intent);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {
            // The element's folder is passed as the path for the permission dialog.
            requestPermission(this, getValnoRoAPIClient().getAccount(), RequestPermissionTask.PermissionType.DOCUMENT,
                    PermissionRequestTypeExternalInterface.COMMENT, selFolderOrDoc.getGuid(), selFolderOrDoc.getFolder(),
                    getString(R.string.comment_request_permission));
        }
    }

    /**
     * Opens InfoActivity for the notification's workspace, folder or document. The workspace id
     * defaults to "0" when there is no workspace uuid and is sent as an Integer. The title prefers
     * the document name, then the folder name for folder notifications, then the workspace name.
     */
    private void showInfoActivity(FolderOrDocument selFolderOrDoc, EmbeddedNotificationJson embeddedNotificationJson) {
        Intent intent = new Intent(this, InfoActivity.class);
        //get workspace id:
        String workspaceUuid = embeddedNotificationJson.getWorkspaceUuid();
        String workspaceId = "0";
        if (workspaceUuid != null) {
            if (ValnoroSdkCmis.isWorkspaceCmis(workspaceUuid)) {
                workspaceId = ValnoroSdkCmis.getWorkspaceCmisId(workspaceUuid);
            } else {
                workspaceId = ValnoroSingleton.getWorkspace(workspaceUuid).getId();
            }
        }

        String title = embeddedNotificationJson.getWorkspaceName();

        if (embeddedNotificationJson.getNotificationObject().equals("FOLDER")) {
            title = embeddedNotificationJson.getFolderName();
        }

        if (embeddedNotificationJson.getDocumentName() != null)
            title = embeddedNotificationJson.getDocumentName();

        intent.putExtra("workspace", Integer.valueOf(workspaceId));
        // The element record is attached unless the notification is about a workspace or the
        // record could not be resolved.
        if (selFolderOrDoc != null && !embeddedNotificationJson.getNotificationObject().equals("WORKSPACE"))
            intent.putExtra("document_details", selFolderOrDoc);
        intent.putExtra("title", title);
        intent.putExtra("account", getValnoRoAPIClient().getAccount());

        startActivity(intent);

    }

    /**
     * Asks for confirmation with the row count in the message; only the positive button starts
     * deleteNotificationsTask, and setCancelable(false) blocks back presses and outside taps.
     */
    private void deleteNotifications(final ArrayList<EmbeddedNotificationJson> selectedRows) {

        String body = getString(R.string.embedded_notifications_confirm_deletion_message, String.valueOf(selectedRows.size()));
        String title = getString(R.string.confirm_deletion_title);
        String selectButton = getString(R.string.delete);

        AlertDialog.Builder deletionBuilder = new AlertDialog.Builder(this).setMessage(body).setTitle(title).setPositiveButton(selectButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteNotificationsTask(selectedRows);
            }
        }).setNegativeButton(getString(R.string.cancel), null).setCancelable(false);

        deletionBuilder.show();
    }

    /**
     * Deletes all given rows in one web-only call keyed by notification uuid; duplicate rows
     * collapse in the set. On full success the selection is cleared; in every case the list is
     * reloaded so the screen matches the server.
     */
    private void deleteNotificationsTask(final ArrayList<EmbeddedNotificationJson> selectedRows) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    ValnoRoApiManager mValnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

                    DeleteEmbeddedNotificationJson deleteEmbeddedNotificationJson = new DeleteEmbeddedNotificationJson();

                    Set<String> mUuids = new HashSet<>();

                    for (EmbeddedNotificationJson embeddedNotificationJson : selectedRows) {
                        mUuids.add(embeddedNotificationJson.getNotificationUuid());
                    }

                    deleteEmbeddedNotificationJson.setUuids(mUuids);

                    BulkOperationResultJson bulkOperationResultJson = mValnoRoApiManager.getWebOnlyApiClient().deleteEmbeddedNotifications(deleteEmbeddedNotificationJson);

                    return bulkOperationResultJson.isFullSuccess();

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // The message is picked by row count, e.g. one row uses the single-notification
                // string and three rows the plural one.
                if (result.equals(false)) {
                    Toast.makeText(EmbeddedNotificationsListActivity.this, getString(selectedRows.size() == 1 ? R.string.embedded_notification_failed_delete : R.string.embedded_notifications_failed_delete), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(EmbeddedNotificationsListActivity.this, getString(selectedRows.size() == 1 ? R.string.embedded_notification_success_delete : R.string.embedded_notifications_success_delete), Toast.LENGTH_LONG).show();
                    clearSelectionAndRefreshList();
                }
                asyncRefreshList();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marks rows read or unread on the server and, on success, sets their read dates locally,
     * clears the selection and reloads. Only rows whose state would change are sent, e.g. marking
     * two rows read when one is already read sends one uuid. showToast is false for the silent
     * mark that other actions trigger.
     */
    private void markNotifications(final ArrayList<EmbeddedNotificationJson> selectedRows, final boolean markAsRead, final boolean showToast) {

        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {

                    MarkEmbeddedNotificationJson markEmbeddedNotificationJson = new MarkEmbeddedNotificationJson();

                    // The operation is always READ; the direction comes from setValue with
                    // markAsRead.
                    markEmbeddedNotificationJson.setOperation(MarkOperationNotification.READ.name());

                    Set<String> mUuids = new HashSet<>();

                    for (EmbeddedNotificationJson embeddedNotificationJson : selectedRows) {
                        if (markAsRead && embeddedNotificationJson.getReadDate() == null) {
                            mUuids.add(embeddedNotificationJson.getNotificationUuid());
                        } else if (!markAsRead && embeddedNotificationJson.getReadDate() != null) {
                            mUuids.add(embeddedNotificationJson.getNotificationUuid());
                        }
                    }

                    // When no row would change, the task reports success without calling the
                    // server, so the local update and reload below still run.
                    if (mUuids.size() == 0) {
                        return true;
                    }

                    markEmbeddedNotificationJson.setUuids(mUuids);

                    markEmbeddedNotificationJson.setValue(markAsRead);

                    ValnoRoApiManager mValnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();

                    BulkOperationResultJson bulkOperationResultJson = mValnoRoApiManager.getWebOnlyApiClient().markEmbeddedNotifications(markEmbeddedNotificationJson);

                    return bulkOperationResultJson.isFullSuccess();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                return false;

            }

            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);
                if (res.equals(false)) {
                    if (showToast)
                        Toast.makeText(EmbeddedNotificationsListActivity.this, getString(markAsRead ? R.string.embedded_notification_failed_mark_as_read : R.string.embedded_notification_failed_mark_as_unread), Toast.LENGTH_LONG).show();
                } else {

                    // Taken before clearSelectionAndRefreshList, which empties
                    // mSelectedEmbeddedNotifications; for the multi-row menu that is the very list
                    // passed in as selectedRows.
                    final int originalSelectedSize = selectedRows.size();

                    for (EmbeddedNotificationJson embeddedNotificationJson : selectedRows) {
                        // Read dates are set on the row objects before the selection is cleared,
                        // so the multi-row list is still full while it is walked.
                        embeddedNotificationJson.setReadDate(markAsRead ? new Date() : null);
                    }

                    clearSelectionAndRefreshList();

                    if (showToast)
                        Toast.makeText(EmbeddedNotificationsListActivity.this, getString(originalSelectedSize == 1 ? R.string.embedded_notification_success_mark : R.string.embedded_notifications_success_mark), Toast.LENGTH_LONG).show();
                }
                // Reloads after every outcome, success or failure, so the rows match the server.
                asyncRefreshList();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Drives paging. A footer that is not GONE follows whether the last row is on screen. When the
     * visible end lands on a multiple of PAGE_SIZE and no fetch is running, one more page is
     * requested and the footer shown until the refresh ends.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        ProgressBar loadingFooter = (ProgressBar) findViewById(R.id.loading_paging_progress_view);

        if (loadingFooter != null) {
            if (loadingFooter.getVisibility() != View.GONE) {
                if (totalItemCount == firstVisibleItem + visibleItemCount)
                    loadingFooter.setVisibility(View.VISIBLE);
                else
                    loadingFooter.setVisibility(View.INVISIBLE);
            }
        }

        // Only checked when the last visible position is a page boundary, e.g. rows 0 to 99
        // visible gives 100, a multiple of 100.
        if ((firstVisibleItem + visibleItemCount) % PAGE_SIZE == 0) {
            // Trace: after a second page was requested mAdditionalPagesLoaded is 1; if the refresh
            // brought no new rows, the list still ends at 100 and 100 / 100 = 1 equals it, so the
            // counter drops back to 0 and the next check asks for page 1 again.
            if (totalItemCount > 0 && mAdditionalPagesLoaded == (firstVisibleItem + visibleItemCount) / PAGE_SIZE && loadingFooter.getVisibility() == View.GONE && totalItemCount == firstVisibleItem + visibleItemCount) { //we used up all of our space so require future scroll afterwards and refresh the adapter in order to support infinite scroll automatic loader
                mAdditionalPagesLoaded--;
            }
            // A new page is needed when fewer extra pages are loaded than the end position
            // implies, e.g. end 100 gives 1, so with 0 extra pages one more is fetched; a VISIBLE
            // footer means a fetch is already under way and blocks a second one.
            if (mAdditionalPagesLoaded < (firstVisibleItem + visibleItemCount) / PAGE_SIZE) {
                WDLog.getLog().debug(EmbeddedNotificationsListActivity.this.getClass(), "!!!!!!!!!!!!!!!!!!!!!!!!!!! should bring more !!!!!!!!!!!!!!!!!!!!");
                if (loadingFooter.getVisibility() != View.VISIBLE) {
                    loadingFooter.setVisibility(View.VISIBLE);
                    // Tints the footer spinner with a fixed colour before the fetch starts.
                    PorterDuff.Mode mMode = PorterDuff.Mode.MULTIPLY;
                    int mColor = 0xFFFF0000;
                    loadingFooter.getIndeterminateDrawable().setColorFilter(mColor, mMode);
                    // Raised before asyncRefreshList so that the new task's loop includes the
                    // extra page.
                    mAdditionalPagesLoaded++;
                    asyncRefreshList();
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Shows the filter choices with the current filter checked. Both dialog buttons are given no
     * text and no listener, so the dialog closes when a choice is made or when it is cancelled.
     */
    private void showFilterByOptionsDialog() {
        mFilterByDialog = new AlertDialog.Builder(this).create();

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mDialogView = inflater.inflate(R.layout.embedded_notifications_filter, null);
        mFilterByDialog.setView(mDialogView);

        mFilterByDialog.setButton(AlertDialog.BUTTON_POSITIVE, null, (DialogInterface.OnClickListener) null);
        mFilterByDialog.setButton(AlertDialog.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);

        mFilterByDialog.setCancelable(true);

        ((RadioButton) mDialogView.findViewById(R.id.filter_by_all)).setChecked(mFilterBy.equals("ALL"));
        ((RadioButton) mDialogView.findViewById(R.id.filter_by_comments)).setChecked(mFilterBy.equals("COMMENTS"));
        ((RadioButton) mDialogView.findViewById(R.id.filter_by_permission_requests)).setChecked(mFilterBy.equals("PERMISSION_REQUESTS"));
        ((RadioButton) mDialogView.findViewById(R.id.filter_by_read)).setChecked(mFilterBy.equals("READ"));
        ((RadioButton) mDialogView.findViewById(R.id.filter_by_unread)).setChecked(mFilterBy.equals("UNREAD"));
        ((RadioButton) mDialogView.findViewById(R.id.filter_by_shared)).setChecked(mFilterBy.equals("SHARED_WITH_ME"));

        mFilterByDialog.show();

        // picking a filter reloads the list and closes the dialog
        RadioGroup rg = (RadioGroup) mDialogView.findViewById(R.id.radGroup1);
        // Attached after the initial setChecked calls, so restoring the current choice does not
        // start a reload.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.filter_by_all: {
                        mFilterBy = "ALL";
                        break;
                    }
                    case R.id.filter_by_comments: {
                        mFilterBy = "COMMENTS";
                        break;
                    }
                    case R.id.filter_by_permission_requests: {
                        mFilterBy = "PERMISSION_REQUESTS";
                        break;
                    }
                    case R.id.filter_by_read: {
                        mFilterBy = "READ";
                        break;
                    }
                    case R.id.filter_by_unread: {
                        mFilterBy = "UNREAD";
                        break;
                    }
                    case R.id.filter_by_shared: {
                        mFilterBy = "SHARED_WITH_ME";
                        break;
                    }
                }

                // Paging restarts at a single page for the new filter; the reload then reads the
                // cache with that filter too.
                mAdditionalPagesLoaded = 0;

                asyncRefreshList();
                mFilterByDialog.dismiss();
            }
        });
    }

    /**
     * Resolves the notification's target into a WDFile or WDFolder through the synced-cache
     * client: a document by id or transient id, a folder by guid and path, or a workspace by its
     * root folder. Returns null on any failure and then either toasts no connection or offers a
     * VIEW permission request. Runs on the caller's thread, which is the main thread from the menu
     * listener.
     */
    private FolderOrDocument makeSureElementInfoInCache(EmbeddedNotificationJson embeddedNotification) {
        // loads the notification's document or folder info through the synced cache
        FolderOrDocument selFolderOrDoc = null;

        final String roomGuid = embeddedNotification.getWorkspaceUuid();

        try {
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();

            WorkspaceInfoJson workspaceInfoJson = null;
            // Without a workspace uuid workspaceInfoJson stays null, so the folder and workspace
            // branches below throw and take the failure path.
            if (roomGuid != null) {

                WorkspaceInfoJson workspaceInfo = ValnoroSingleton.getWorkspace(roomGuid);
                // Fetched into the database only when neither the singleton nor ValnoroSdkCmis
                // knows the workspace.
                if (workspaceInfo == null && ValnoroSdkCmis.getWorkspace(roomGuid) == null) {
                    ValnoroUtils.ensureWorkspaceInDb(roomGuid, this, getValnoRoAPIClient().getAccount());
                }

                if (ValnoroSdkCmis.isWorkspaceCmis(roomGuid))
                    workspaceInfoJson = ValnoroSdkCmis.getWorkspace(roomGuid);
                else
                    workspaceInfoJson = ValnoroSingleton.getWorkspace(roomGuid);
            }

            FolderOrDocument toAppend;

            if (embeddedNotification.getDocumentUuid() != null) {
                String docGuid = embeddedNotification.getDocumentUuid();

                ValnoroUtils.ensureWorkspaceInDb(embeddedNotification.getWorkspaceUuid(), this, getValnoRoAPIClient().getAccount());

                // The same transient id rule as in prepareRowDialog, so both find the same record.
                if (ValnoroSdkCmis.isWorkspaceCmis(embeddedNotification.getWorkspaceUuid())) {
                    docGuid = ValnoroSdkCmis.getTransientGuid(embeddedNotification.getPath(), embeddedNotification.getWorkspaceUuid());
                }

                DocumentJson documentJson = apiManager.getSyncedCacheApiClient().getDocumentInfo(docGuid);
                toAppend = new WDFile(documentJson);
            } else if (embeddedNotification.getNotificationObject().equals("FOLDER")) {
                String roomId = workspaceInfoJson.getId();

                GetFolderInfoJson requestJson = new GetFolderInfoJson();
                requestJson.setRoomId(Integer.valueOf(roomId));
                boolean isCmis = ValnoroSdkCmis.isWorkspaceCmis(roomId);
                if (isCmis) {
                    if (roomGuid != null) {
                        requestJson.setRoomGuid(roomGuid);
                    }
                }
                requestJson.setPath(embeddedNotification.getPath());

                // The folder guid is added when the notification has one; the path is sent in both
                // cases.
                if (embeddedNotification.getFolderUuid() != null) {
                    requestJson.setFolderGuid(embeddedNotification.getFolderUuid());
                } else {
                    requestJson.setPath(embeddedNotification.getPath());
                }

                FolderJson folderJson = apiManager.getSyncedCacheApiClient().getFolderInfo(requestJson);
                // For these results that carry a room but no room uuid, the request's room id and
                // guid are copied onto the folder record so it refers to the same workspace as the
                // request.
                if (isCmis && folderJson != null && !TextUtils.isEmpty(folderJson.getRoom()) && folderJson.getRoomUUID() == null) {
                    if (requestJson.getRoomId() != null && !TextUtils.isEmpty(requestJson.getRoomGuid())) {
                        folderJson.setRoomUUID(requestJson.getRoomGuid());
                        folderJson.setRoom(requestJson.getRoomId().toString());
                    }
                }

                toAppend = new WDFolder(folderJson);
            } else {
                // Workspace notifications resolve to the workspace's root folder, requested by
                // path "/"; for rooms that IManageUtil.isImanage reports, the path is cleared and
                // the room guid alone names the folder.
                String roomId = workspaceInfoJson.getId();

                // Receive folder id of room
                GetFolderInfoJson requestJson = new GetFolderInfoJson();
                requestJson.setRoomId(Integer.valueOf(roomId));
                boolean isCmis = ValnoroSdkCmis.isWorkspaceCmis(roomId);

                requestJson.setPath("/");
                if (isCmis) {
                    String roomGuidByCmisWorkspaceId = ValnoroSdkCmis.getWorkspaceCmisGuid(roomId);
                    requestJson.setRoomGuid(roomGuidByCmisWorkspaceId);
                    if (IManageUtil.isImanage(roomId)) {
                        requestJson.setPath(null);
                    }
                }

                FolderJson folderJson = apiManager.getSyncedCacheApiClient().getFolderInfo(requestJson);

                toAppend = new WDFolder(folderJson);

            }

            selFolderOrDoc = toAppend;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);

            //try and activate PERMISSION request dialog if user doesn't have list permissions on device and network is enabled.
            if (!NetworkHelper.isDataNetworkAvailable(this)) {
                Toast.makeText(this, R.string.no_connection_available, Toast.LENGTH_LONG).show();
            } else {
                // Document targets offer a VIEW request for the document; folder and workspace
                // targets offer one for the workspace.
                if (embeddedNotification.getDocumentUuid() != null) {
                    requestPermission(this, getValnoRoAPIClient().getAccount(), RequestPermissionTask.PermissionType.DOCUMENT,
                            PermissionRequestTypeExternalInterface.VIEW, embeddedNotification.getDocumentUuid(), embeddedNotification.getPath(),
                            getString(R.string.document_no_view_permission_on_device_msg_file));
                } else {
                    requestPermission(this, getValnoRoAPIClient().getAccount(), RequestPermissionTask.PermissionType.WORKSPACE,
                            PermissionRequestTypeExternalInterface.VIEW, embeddedNotification.getWorkspaceUuid(), embeddedNotification.getPath(),
                            getString(R.string.external_repository_user_dont_have_permissions));
                }
            }
        }

        return selFolderOrDoc;
    }

    /**
     * Denies the one requester's request for the document or folder through the web-only client
     * and, on full success, reloads the matching pending-request list through the synced client. A
     * null or partial result shows the not-found toast. The notification list itself is not
     * reloaded.
     */
    private void startDenyTask(final FolderOrDocument selFolderOrDoc,
                               final EmbeddedNotificationJson permissionRequest) {

        new AsyncTask<Void, Void, BulkOperationResultJson>() {

            String message = null;
            Boolean sendEmail = Boolean.TRUE;

            protected void onPreExecute() {
                super.onPreExecute();
                // Reset before each run: no message to the requester and email turned on.
                message = null;
                sendEmail = true;
            }

            @Override
            protected BulkOperationResultJson doInBackground(Void... params) {
                BulkOperationResultJson result = null;
                try {
                    ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(
                            EmbeddedNotificationsListActivity.this, getValnoRoAPIClient().getAccount());

                    Set<PermissionRequestUserAndTypeJson> permissionsSet = new HashSet<>();

                    PermissionRequestUserAndTypeJson permissionRequestUserAndTypeJson = new PermissionRequestUserAndTypeJson();
                    permissionRequestUserAndTypeJson.setRequesterAddress(permissionRequest.getSenderAddress());

                    // The type comes from the notification's action type through
                    // getPermissionRequestType.
                    permissionRequestUserAndTypeJson.setRequestType(getPermissionRequestType(permissionRequest));

                    permissionsSet.add(permissionRequestUserAndTypeJson);


                    if (permissionRequest.getDocumentUuid() != null) {

                        ResolveActionForDocumentPermissionRequestJson request = new ResolveActionForDocumentPermissionRequestJson();
                        request.setAction(PermissionRequestAdminAction.DENY);
                        request.setApproveByAddingAsDirectUsers(Boolean.FALSE);
                        request.setApproveBySendCopy(Boolean.TRUE);
                        // Prefers the resolved element's guid and falls back to the notification's
                        // document id.
                        request.setDocUUID(selFolderOrDoc.getGuid() != null ? selFolderOrDoc.getGuid() : permissionRequest.getDocumentUuid());
                        request.setExpirationDate(null);
                        request.setGroupAddressToBeApprovedBy(null);
                        request.setMessageToSend(message);
                        request.setSendEmail(sendEmail);
                        request.setSetNeverExpires(Boolean.FALSE);
                        request.setRequesters(permissionsSet);

                        PermissionsTemplateRequestJson permissionsTemplate = new PermissionsTemplateRequestJson();
                        // A deny still carries a template; it is fixed at ONLINE_VIEW here.
                        permissionsTemplate.setTemplateName(PermissionTemplateNameRequest.ONLINE_VIEW);

                        request.setPermissionTemplateToBeApprovedBy(permissionsTemplate);

                        result = apiManager.getWebOnlyApiClient().resolveActionForDocumentPermissionRequest(request);

                        if (result.isFullSuccess()) {
                            ListDocumentsPermissionRequestsJson listPermissionRequestsJson = new ListDocumentsPermissionRequestsJson();
                            // Pending document requests are re-listed only after a fully
                            // successful deny, flagged from the document id.
                            apiManager.getSyncedCacheApiClient().listDocumentsPermissionRequests(listPermissionRequestsJson, ValnoroSdkCmis.isDocumentCmis(permissionRequest.getDocumentUuid()), IManageUtil.isImanageGuid(permissionRequest.getDocumentUuid()));
                        }

                    } else {
                        ResolveActionForFolderPermissionRequestJson request = new ResolveActionForFolderPermissionRequestJson();
                        request.setRequesters(permissionsSet);
                        request.setMessageToSend(message);
                        request.setGroupAddressToBeApprovedBy(null);
                        request.setAction(PermissionRequestAdminAction.DENY);
                        request.setDirectUserPermissionsToBeApprovedBy(null);

                        // Folder requests go by the notification's folder guid when it has one,
                        // otherwise by the resolved folder's numeric id.
                        if (permissionRequest.getFolderUuid() == null)
                            request.setFolderId(selFolderOrDoc.getId());
                        else
                            request.setFolderGuid(permissionRequest.getFolderUuid());

                        request.setRoomGuid(permissionRequest.getWorkspaceUuid());

                        request.setSendEmail(sendEmail);

                        result = apiManager.getWebOnlyApiClient().resolveActionForFolderPermissionRequest(request);
                        if (result.isFullSuccess()) {
                            ListFolderPermissionRequestsJson listPermissionRequestsJson = new ListFolderPermissionRequestsJson();
                            apiManager.getSyncedCacheApiClient().listFolderPermissionRequests(listPermissionRequestsJson, ValnoroSdkCmis.isWorkspaceCmis(permissionRequest.getWorkspaceUuid()), IManageUtil.isImanage(permissionRequest.getWorkspaceUuid()));
                        }
                    }

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                return result;
            }

            protected void onPostExecute(BulkOperationResultJson response) {
                super.onPostExecute(response);
                String toastText = getString(R.string.permission_request_deny_success);
                // Anything but TRUE, including a null response, counts as failure.
                if (response == null || !Boolean.TRUE.equals(response.isFullSuccess())) {
                    toastText = getString(R.string.permission_request_document_not_found);
                }
                Toast.makeText(EmbeddedNotificationsListActivity.this, toastText, Toast.LENGTH_LONG).show();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Works out which rights to grant the requester, then approves with them. It starts from the
     * server's default workspace permissions and overrides them with the requester's existing
     * rights: from room membership inside a workspace, or from exchange defaults and the
     * document's permission list outside one; the aggregated permission details are used whenever
     * the document list gave no match. Those rights choose a template and an expiration. A spinner
     * blocks the screen meanwhile.
     */
    private void startApproveTask(final FolderOrDocument selFolderOrDoc,
                                  final EmbeddedNotificationJson permissionRequest) {

        new AsyncTask<Void, Void, Boolean>() {
            private ProgressDialog spinner;

            protected void onPreExecute() {
                super.onPreExecute();

                spinner = new ProgressDialog(EmbeddedNotificationsListActivity.this);
                String message = getResources().getString(R.string.permission_request_approve_loading_title);
                spinner.setTitle(message); // now spinner dialog has a title & a body
                spinner.setMessage(getResources().getString(R.string.processing));
                spinner.setCancelable(false);
                spinner.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(
                            EmbeddedNotificationsListActivity.this, getValnoRoAPIClient().getAccount());

                    ValnoRoApiClient apiClient = apiManager.getWebOnlyApiClient();

                    DefaultWorkspacePermissionsJson permissionToUser = apiClient.listDefaultWorkspacePermissions();

                    boolean userPermissionsFound = false;
                    if (!TextUtils.isEmpty(permissionRequest.getWorkspaceUuid())) {
                        //check if user is Workspace member; the aggregated permission details are still looked up below
                        ListRoomEntitiesJson listRoomEntitiesJson = new ListRoomEntitiesJson();
                        listRoomEntitiesJson.setAscending(true);
                        listRoomEntitiesJson.setRoomGuid(permissionRequest.getWorkspaceUuid());
                        listRoomEntitiesJson.setFetchMembers(true);
                        PaginationJson paginationJson = new PaginationJson();
                        paginationJson.setPageNumber(0);
                        // A page size of 99999 fetches the members in one request.
                        paginationJson.setPageSize(99999);
                        listRoomEntitiesJson.setPagination(paginationJson);
                        ItemListJson list = apiClient.entityPagedList(listRoomEntitiesJson);
                        for (BaseJson member : list.getItems()) {
                            CountingRoomEntityJson crej = (CountingRoomEntityJson) member;
                            if (crej.getEntityType() == RoomEntityType.USER && permissionRequest.getSenderAddress().equalsIgnoreCase(crej.getAddress())) {
                                permissionToUser.setCanCopy(crej.isPermissionCopyPaste());
                                permissionToUser.setCanDownloadProtected(crej.isPermissionDownloadProtected());
                                permissionToUser.setCanDownloadOriginal(crej.isPermissionDownloadOriginal());
                                permissionToUser.setCanEdit(crej.isPermissionEdit());
                                permissionToUser.setCanPrint(crej.isPermissionPrint());
                                permissionToUser.setIsProgrammaticAccess(crej.isPermissionProgrammaticAccess());
                                permissionToUser.setIsSpotlight(crej.isPermissionSpotlight());
                                permissionToUser.setIsWatermark(crej.isPermissionWatermark());
                                // The member's expiration days are copied only when its membership
                                // has a future expiration date.
                                if (null != crej.getExpirationDate() && crej.getExpirationDate().getTime() > System.currentTimeMillis()) {
                                    permissionToUser.setDefaultExpirationDays(crej.getExpirationDays());
                                }
                                break;
                            }
                        }
                    }
                    // Requests outside a workspace start from the user's exchange defaults, which
                    // need mUserDetails from init; if it is null the exception ends the task with
                    // the failure toast.
                    if (TextUtils.isEmpty(permissionRequest.getWorkspaceUuid())) {
                        permissionToUser.setDefaultExpirationDays(apiManager.getWebOnlyApiClient().listDefaultExchangePermissions().getDefaultExpirationDays());
                        permissionToUser.setCanCopy(mUserDetails.getDefaultExchangePermissions().isCanCopy());
                        permissionToUser.setCanDownloadProtected(mUserDetails.getDefaultExchangePermissions().isCanDownloadProtected());
                        permissionToUser.setCanDownloadOriginal(mUserDetails.getDefaultExchangePermissions().isCanDownloadOriginal());
                        permissionToUser.setCanEdit(mUserDetails.getDefaultExchangePermissions().isCanEdit());
                        permissionToUser.setCanPrint(mUserDetails.getDefaultExchangePermissions().isCanPrint());
                        permissionToUser.setIsProgrammaticAccess(mUserDetails.getDefaultExchangePermissions().isProgrammaticAccess());
                        permissionToUser.setIsSpotlight(mUserDetails.getDefaultExchangePermissions().isSpotlight());
                        permissionToUser.setIsWatermark(mUserDetails.getDefaultExchangePermissions().isWatermark());
                        permissionToUser.setIsComment(mUserDetails.getDefaultExchangePermissions().isComment());

                        ItemListJson list = apiManager.getWebOnlyApiClient().getPermissions(selFolderOrDoc.getGuid() != null ? selFolderOrDoc.getGuid() :
                                permissionRequest.getDocumentUuid());
                        if (list != null && list.getItems() != null) {
                            for (BaseJson member : list.getItems()) {
                                EntityPermissionJson epj = (EntityPermissionJson) member;
                                if (permissionRequest.getSenderAddress().equalsIgnoreCase(epj.getPermittedEntity().getAddress())) {
                                    permissionToUser.setCanCopy(epj.getPermissions().getCopy());
                                    permissionToUser.setCanDownloadProtected(epj.getPermissions().getDownload());
                                    permissionToUser.setCanDownloadOriginal(epj.getPermissions().getDownloadOriginal());
                                    permissionToUser.setCanEdit(epj.getPermissions().getEdit());
                                    permissionToUser.setCanPrint(epj.getPermissions().getPrint());
                                    permissionToUser.setIsProgrammaticAccess(epj.getPermissions().getProgAccess());
                                    permissionToUser.setIsSpotlight(epj.getPermissions().getSpotlight());
                                    permissionToUser.setIsWatermark(epj.getPermissions().getWatermark().equals(Boolean.TRUE));
                                    permissionToUser.setIsComment(epj.getPermissions().isComment().equals(Boolean.TRUE));
                                    userPermissionsFound = true;
                                    break;
                                }
                            }
                        }
                    }
                    // userPermissionsFound is set only by the document permission list, so every
                    // request inside a workspace reaches this lookup.
                    if (!userPermissionsFound) {
                        int roomId = 0;
                        // An empty room leaves roomId at 0; a non-numeric room throws and fails
                        // the task.
                        if (!TextUtils.isEmpty(selFolderOrDoc.getRoom())) {
                            roomId = Integer.parseInt(selFolderOrDoc.getRoom());
                        }
                        boolean isImanageRoom = IManageUtil.isImanage(selFolderOrDoc.getRoom());

                        for (AggregatedPermissionDetailsResponseJson permission : ListPermittedGroupsActivity
                                .getPermissionDetailsJson(apiClient, roomId, isImanageRoom ? null : selFolderOrDoc.getParentFolderId(),
                                        isImanageRoom ? null : selFolderOrDoc.getGuid(), selFolderOrDoc,
                                        ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(roomId)))
                                .getAggregatedPermissionDetailsList()) {
                            String entityType = permission.getPermittedEntityInRoom().getEntityType();
                            if (!TextUtils.isEmpty(entityType) && entityType.equals("USER") && permissionRequest.getSenderAddress().equalsIgnoreCase(permission.getPermittedEntityInRoom().getEntityDisplayedAddress())) {
                                permissionToUser.setCanCopy(Boolean.valueOf(permission.getAggregatedPermissions().getCanCopy()));
                                permissionToUser.setCanDownloadProtected(Boolean.valueOf(permission.getAggregatedPermissions().getCanDownloadProtected()));
                                permissionToUser.setCanDownloadOriginal(Boolean.valueOf(permission.getAggregatedPermissions().getCanDownloadOriginal()));
                                permissionToUser.setCanEdit(Boolean.valueOf(permission.getAggregatedPermissions().getCanEdit()));
                                permissionToUser.setCanPrint(Boolean.valueOf(permission.getAggregatedPermissions().getCanPrint()));
                                permissionToUser.setIsProgrammaticAccess(Boolean.valueOf(permission.getAggregatedPermissions().getIsProgrammaticAccess()));
                                permissionToUser.setIsSpotlight(Boolean.valueOf(permission.getAggregatedPermissions().getIsSpotlight()));
                                permissionToUser.setIsWatermark(Boolean.valueOf(permission.getIsWaterMark()));
                                permissionToUser.setIsComment(Boolean.valueOf(permission.getIsComment()));
                                if (null != permission.getExpirationDate() && permission.getExpirationDate().getTime() > System.currentTimeMillis()) {
                                    if (permission.getExpirationDays() != null) {
                                        permissionToUser.setDefaultExpirationDays(Integer.parseInt(permission.getExpirationDays()));
                                    } else {
                                        // Without expiration days the whole days left are derived
                                        // from the date, rounding down, e.g. 36 hours left gives 1
                                        // day.
                                        int days = (int) ((permission.getExpirationDate().getTime() - (new Date()).getTime()) / 1000 / 60 / 60 / 24);
                                        permissionToUser.setDefaultExpirationDays(days);
                                    }
                                }
                                break;
                            }
                        }

                    }

                    // Copies seven flags from the merged rights into the object that
                    // ValnoroUtils.getPermissionTemplateIndex compares.
                    PermissionsToUserForGetPermissionsJson permissionsJson = new PermissionsToUserForGetPermissionsJson();
                    permissionsJson.setCopy(permissionToUser.getCanCopy());
                    permissionsJson.setDownload(permissionToUser.getCanDownloadProtected());
                    permissionsJson.setDownloadOriginal(permissionToUser.getCanDownloadOriginal());
                    permissionsJson.setEdit(permissionToUser.getCanEdit());
                    permissionsJson.setPrint(permissionToUser.getCanPrint());
                    permissionsJson.setProgAccess(permissionToUser.getIsProgrammaticAccess());
                    permissionsJson.setSpotlight(permissionToUser.getIsSpotlight());

                    // Needs the templates loaded by asyncRefreshList; while they are null the
                    // exception ends the task with the failure toast.
                    ArrayList<PermissionTemplateResponseJson> listTemplates = (ArrayList<PermissionTemplateResponseJson>) mListPermissionTemplates.getItems();

                    // The template is the entry ValnoroUtils.getPermissionTemplateIndex returns
                    // for these permissions. Watermark and comment are not set on the permissions
                    // it is given.
                    PermissionTemplateResponseJson permissionTemplate = listTemplates.get(ValnoroUtils.getPermissionTemplateIndex(listTemplates, permissionsJson));

                    PermissionRequestType permissionRequestType = getPermissionRequestType(permissionRequest);
                    // Comment requests always grant comment, after the template has already been
                    // picked.
                    if (permissionRequestType.equals(PermissionRequestType.COMMENT))
                        permissionToUser.setIsComment(Boolean.TRUE);

                    Date expirationDate = null;
                    // The expiration is today plus the default days, e.g. 30 days from now; with
                    // no default days the date stays null, which the approve methods send as no
                    // expiry.
                    if (null != permissionToUser.getDefaultExpirationDays()) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        cal.add(Calendar.DAY_OF_YEAR, permissionToUser.getDefaultExpirationDays());
                        expirationDate = cal.getTime();
                    }


                    if (permissionRequest.getDocumentUuid() != null) {
                        approveDocumentByPermissions(permissionRequest, permissionToUser, expirationDate, permissionTemplate, selFolderOrDoc);
                    } else {
                        approveFolderByPermissions(selFolderOrDoc, permissionRequest, permissionToUser, expirationDate, permissionTemplate);
                    }


                    // Success means the approve call returned without throwing; both approve
                    // methods return nothing to check.
                    return true;

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return false;
            }

            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                spinner.dismiss();

                Toast.makeText(EmbeddedNotificationsListActivity.this,
                        success ? getText(R.string.permission_request_approve_success)
                                : getText(R.string.permission_request_approve_fail), Toast.LENGTH_LONG).show();

                // Only a successful approval reloads the list.
                if (success) {
                    asyncRefreshList();
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Opens ApprovePermissionRequestActivity with a request record built from the resolved element
     * and the notification, the user data, the room id and the permission templates. The room id
     * stays 0 when the element's room is not numeric. The templates pass through
     * ValnoroUtils.UpdatePermissionTemplateNames first.
     */
    private void managePermissionRequestAction(FolderOrDocument permissionRequest, EmbeddedNotificationJson embeddedNotification) {

        BaseJson permissionRequestJson = getPermissionRequestJson(permissionRequest, embeddedNotification);

        Intent i = new Intent(EmbeddedNotificationsListActivity.this, ApprovePermissionRequestActivity.class);

        i.putExtra("permission_request", permissionRequestJson);
        i.putExtra("user_details", mUserDetails);

        Integer roomId = 0;
        try {
            roomId = Integer.valueOf(permissionRequest.getRoom());
        } catch (Exception e) {

        }

        i.putExtra("room_id", roomId);
        // Uses the templates loaded by asyncRefreshList; nothing opens until they are loaded.
        if (mListPermissionTemplates == null) {
            Toast.makeText(this, R.string.permission_request_approve_fail, Toast.LENGTH_LONG).show();
            return;
        }
        ArrayList<PermissionTemplateResponseJson> items = (ArrayList<PermissionTemplateResponseJson>) mListPermissionTemplates.getItems();
        ValnoroUtils.UpdatePermissionTemplateNames(this, items);
        i.putExtra("permission_templates_list", items);
        i.putExtra("server_supports_active_directory", false);
        i.putExtra("enterprise_type", ValnoroUtils.getEnterpriseType());
        startActivity(i);
    }

    /**
     * Builds one of four request records: document or folder, each either in a transient form for
     * workspaces that ValnoroSdkCmis reports or in a regular form with numeric room and folder
     * ids. Each record holds exactly one pending request with the notification's sender, date,
     * message and request type.
     */
    private BaseJson getPermissionRequestJson(FolderOrDocument permissionRequest, EmbeddedNotificationJson embeddedNotification) {

        //all we need to construct here is a folder permission request json or a document permission request json
        if (embeddedNotification.getDocumentName() != null) {
            if (ValnoroSdkCmis.isWorkspaceCmis(embeddedNotification.getWorkspaceUuid())) {
                TransientDocumentPermissionRequestsResultsJson result = new TransientDocumentPermissionRequestsResultsJson();

                result.setContentType(permissionRequest.getContentType());
                result.setFolderPath(permissionRequest.getFolder());
                result.setName(permissionRequest.getName());
                // Prefers the notification's path and falls back to the element's full path.
                result.setPath((embeddedNotification.getPath() != null) ? embeddedNotification.getPath() : permissionRequest.getFullPath());
                result.setRoomName(embeddedNotification.getWorkspaceName());
                result.setWorkspaceUuid(embeddedNotification.getWorkspaceUuid());

                List<TransientDocumentPendingPermissionRequestJson> pendingPermissionRequests = new ArrayList<TransientDocumentPendingPermissionRequestJson>();

                TransientDocumentPendingPermissionRequestJson transientDocumentPendingPermissionRequest = new TransientDocumentPendingPermissionRequestJson();
                transientDocumentPendingPermissionRequest.setRequestDate(embeddedNotification.getActionDate());
                transientDocumentPendingPermissionRequest.setRequesterEmail(embeddedNotification.getSenderAddress());
                transientDocumentPendingPermissionRequest.setUserMessage(embeddedNotification.getMessage());
                transientDocumentPendingPermissionRequest.setRequestType(getPermissionRequestType(embeddedNotification));
                pendingPermissionRequests.add(transientDocumentPendingPermissionRequest);

                result.setPermissionRequests(pendingPermissionRequests);
                return result;
            } else {
                DocumentPermissionRequestsResultsJson result = new DocumentPermissionRequestsResultsJson();

                result.setContentType(permissionRequest.getContentType());
                result.setFolderId(permissionRequest.getParentFolderId());
                result.setFolderPath(permissionRequest.getFolder());
                result.setGuid(permissionRequest.getGuid());
                result.setLastModifiedDate(permissionRequest.getLastUpdateDate());
                result.setName(permissionRequest.getName());
                // The regular forms require a numeric room; a non-numeric room makes
                // Integer.parseInt throw.
                result.setRoomId(Integer.parseInt(permissionRequest.getRoom()));
                result.setRoomName(embeddedNotification.getWorkspaceName());
                result.setSize(permissionRequest.getDownloadSize());
                result.setUploadedBy(permissionRequest.getLastVersionUploaderUserAddress());

                List<DocumentPendingPermissionRequestJson> pendingPermissionRequests = new ArrayList<DocumentPendingPermissionRequestJson>();

                DocumentPendingPermissionRequestJson documentPendingPermissionRequest = new DocumentPendingPermissionRequestJson();
                documentPendingPermissionRequest.setDocUUID(permissionRequest.getGuid());
                documentPendingPermissionRequest.setRequestDate(embeddedNotification.getActionDate());
                documentPendingPermissionRequest.setRequesterEmail(embeddedNotification.getSenderAddress());
                documentPendingPermissionRequest.setUserMessage(embeddedNotification.getMessage());
                documentPendingPermissionRequest.setRequestType(getPermissionRequestType(embeddedNotification));
                pendingPermissionRequests.add(documentPendingPermissionRequest);

                result.setPermissionRequests(pendingPermissionRequests);
                return result;
            }
        } else {
            if (ValnoroSdkCmis.isWorkspaceCmis(embeddedNotification.getWorkspaceUuid())) {
                TransientFolderPermissionRequestsResultsJson result = new TransientFolderPermissionRequestsResultsJson();
                try {
                    // Workspace notifications get no folder name.
                    if (!embeddedNotification.getNotificationObject().equals("WORKSPACE"))
                        result.setFolderName(permissionRequest.getName());
                    result.setFolderPath("/");
                    String path = permissionRequest.getFullPath();
                    // A leading double slash is cut to one, e.g. //Docs becomes /Docs; any failure
                    // while reading the path sets both path fields to "/".
                    if (path.startsWith("//")) {
                        path = path.substring(1);
                    }
                    result.setPath(path);
                } catch (Exception e) {
                    result.setPath("/");
                    result.setFolderPath("/");
                }
                result.setRoomUuid(embeddedNotification.getWorkspaceUuid());
                result.setRoomName(embeddedNotification.getWorkspaceName());

                List<TransientFolderPendingPermissionRequestJson> pendingPermissionRequests = new ArrayList<TransientFolderPendingPermissionRequestJson>();

                TransientFolderPendingPermissionRequestJson folderPendingPermissionRequest = new TransientFolderPendingPermissionRequestJson();
                folderPendingPermissionRequest.setFolderId(permissionRequest.getId());
                folderPendingPermissionRequest.setRequestDate(embeddedNotification.getActionDate());
                folderPendingPermissionRequest.setRequesterEmail(embeddedNotification.getSenderAddress());
                folderPendingPermissionRequest.setRoomId(Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(permissionRequest.getRoom())));
                folderPendingPermissionRequest.setUserMessage(embeddedNotification.getMessage());
                folderPendingPermissionRequest.setRequestType(getPermissionRequestType(embeddedNotification));
                pendingPermissionRequests.add(folderPendingPermissionRequest);

                result.setPermissionRequests(pendingPermissionRequests);
                return result;
            } else {
                FolderPendingPermissionRequestsJson result = new FolderPendingPermissionRequestsJson();

                result.setFolderId(permissionRequest.getId());
                result.setFolderName(permissionRequest.getName());
                result.setFolderPath(result.getFolderPath() != null ? result.getFolderPath() : "/");
                result.setRoomId(Integer.parseInt(permissionRequest.getRoom()));
                result.setRoomName(embeddedNotification.getWorkspaceName());

                List<FolderPendingPermissionRequestJson> pendingPermissionRequests = new ArrayList<FolderPendingPermissionRequestJson>();

                FolderPendingPermissionRequestJson folderPendingPermissionRequest = new FolderPendingPermissionRequestJson();
                folderPendingPermissionRequest.setFolderId(permissionRequest.getId());
                folderPendingPermissionRequest.setRequestDate(embeddedNotification.getActionDate());
                folderPendingPermissionRequest.setRequesterEmail(embeddedNotification.getSenderAddress());
                folderPendingPermissionRequest.setRoomId(Integer.parseInt(permissionRequest.getRoom()));
                folderPendingPermissionRequest.setUserMessage(embeddedNotification.getMessage());
                folderPendingPermissionRequest.setRequestType(getPermissionRequestType(embeddedNotification));
                pendingPermissionRequests.add(folderPendingPermissionRequest);

                result.setPermissionRequests(pendingPermissionRequests);
                return result;
            }
        }
    }

    /**
     * Maps the notification's action type to a request type: the comment, extension and print
     * request types map to COMMENT, TIME_EXTENSION and PRINT, and any other action type maps to
     * VIEW. A null action type throws.
     */
    private PermissionRequestType getPermissionRequestType(EmbeddedNotificationJson permissionRequest) {

        PermissionRequestType requestType = PermissionRequestType.VIEW;

        if (permissionRequest.getActionType().equals("COMMENT_PERMISSION_REQUEST"))
            requestType = PermissionRequestType.COMMENT;
        else if (permissionRequest.getActionType().equals("EXTENSION_PERMISSION_REQUEST"))
            requestType = PermissionRequestType.TIME_EXTENSION;
        else if (permissionRequest.getActionType().equals("PRINT_PERMISSION_REQUEST"))
            requestType = PermissionRequestType.PRINT;

        return requestType;
    }

    /**
     * Sends an APPROVE for the document to the one requester with the chosen template, watermark,
     * comment and expiration. Inside a workspace the requester is added as a direct user; without
     * a workspace uuid neither direct users nor a sent copy is chosen.
     */
    private void approveDocumentByPermissions(EmbeddedNotificationJson permissionRequest, DefaultWorkspacePermissionsJson
            permissionToUser, Date expirationDate, PermissionTemplateResponseJson permissionTemplate, FolderOrDocument selFolderOrDoc)
            throws ValnoroSDKException {

        final boolean sendEmail = true;

        boolean outsideRoom = permissionRequest.getWorkspaceUuid() == null;

        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();

        ResolveActionForDocumentPermissionRequestJson resolveActionForDocumentPermissionRequest = new ResolveActionForDocumentPermissionRequestJson();
        resolveActionForDocumentPermissionRequest.setAction(PermissionRequestAdminAction.APPROVE);
        resolveActionForDocumentPermissionRequest.setApproveByAddingAsDirectUsers(!outsideRoom);
        resolveActionForDocumentPermissionRequest.setApproveBySendCopy(false);
        resolveActionForDocumentPermissionRequest.setDocUUID(selFolderOrDoc.getGuid() != null ? selFolderOrDoc.getGuid() : permissionRequest.getDocumentUuid());
        resolveActionForDocumentPermissionRequest.setExpirationDate(expirationDate);
        resolveActionForDocumentPermissionRequest.setGroupAddressToBeApprovedBy(null);
        resolveActionForDocumentPermissionRequest.setMessageToSend("");
        resolveActionForDocumentPermissionRequest.setSendEmail(sendEmail);
        // A null expiration date is sent as never expiring.
        resolveActionForDocumentPermissionRequest.setSetNeverExpires(expirationDate == null);

        Set<PermissionRequestUserAndTypeJson> permissionsSet = new HashSet<PermissionRequestUserAndTypeJson>();

        PermissionRequestUserAndTypeJson permissionRequestUserAndTypeJson = new PermissionRequestUserAndTypeJson();
        permissionRequestUserAndTypeJson.setRequesterAddress(permissionRequest.getSenderAddress());

        permissionRequestUserAndTypeJson.setRequestType(getPermissionRequestType(permissionRequest));

        permissionsSet.add(permissionRequestUserAndTypeJson);

        resolveActionForDocumentPermissionRequest.setRequesters(permissionsSet);

        PermissionsTemplateRequestJson permissionsTemplate = new PermissionsTemplateRequestJson();

        permissionsTemplate.setComment(permissionToUser.getIsComment());
        permissionsTemplate.setExpirationDate(expirationDate);

        permissionsTemplate.setWatermark(permissionToUser.getIsWatermark());

        // The template's name must be a PermissionTemplateNameRequest constant, otherwise
        // Enum.valueOf throws and the approval fails.
        PermissionTemplateNameRequest permissionName = Enum.valueOf(PermissionTemplateNameRequest.class, permissionTemplate.getName());

        // For comment requests any FULL_ACCESS text in the permissions JSON replaces the chosen
        // template with FULL_ACCESS.
        if (permissionRequest.getActionType().equals("COMMENT_PERMISSION_REQUEST")) {
            if (permissionToUser.getJson().contains("FULL_ACCESS")) {
                permissionsTemplate.setTemplateName(PermissionTemplateNameRequest.FULL_ACCESS);
            } else {
                permissionsTemplate.setTemplateName(permissionName);
            }
        } else {
            permissionsTemplate.setTemplateName(permissionName);
        }

        resolveActionForDocumentPermissionRequest.setPermissionTemplateToBeApprovedBy(permissionsTemplate);

        apiManager.getWebOnlyApiClient().resolveActionForDocumentPermissionRequest(resolveActionForDocumentPermissionRequest);
    }

    /**
     * Sends an APPROVE for the folder to the one requester as a direct user with the requester's
     * room role, the chosen template, watermark, comment and expiration.
     */
    private void approveFolderByPermissions(final FolderOrDocument selFolderOrDoc, EmbeddedNotificationJson permissionRequest, DefaultWorkspacePermissionsJson
            permissionToUser, Date expirationDate, PermissionTemplateResponseJson permissionTemplate)
            throws ValnoroSDKException {

        final boolean sendEmail = true;

        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();

        ResolveActionForFolderPermissionRequestJson resolveActionForFolderPermissionRequestJson = new ResolveActionForFolderPermissionRequestJson();
        resolveActionForFolderPermissionRequestJson.setAction(PermissionRequestAdminAction.APPROVE);

        // Rooms that IManageUtil.isImanage reports get the room guid; every room then also tries
        // the numeric id, e.g. "42" gives 42, and a non-numeric room sets the guid instead.
        if (IManageUtil.isImanage(permissionRequest.getWorkspaceUuid())) {
            resolveActionForFolderPermissionRequestJson.setRoomGuid(permissionRequest.getWorkspaceUuid());
        }

        try {
            resolveActionForFolderPermissionRequestJson.setRoomId(Integer.parseInt(selFolderOrDoc.getRoom()));
        } catch (Exception e) {
            //if fail to parse take room uuid
            resolveActionForFolderPermissionRequestJson.setRoomGuid(permissionRequest.getWorkspaceUuid());
        }

        try {
            int folderId = selFolderOrDoc.getId();

            // The folder guid is used when the server records folder-guid support and the
            // notification has one; otherwise the element's numeric id. If reading that id throws,
            // the guid is used.
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && permissionRequest.getFolderUuid() != null) {
                resolveActionForFolderPermissionRequestJson.setFolderGuid(permissionRequest.getFolderUuid());
            } else
                resolveActionForFolderPermissionRequestJson.setFolderId(folderId);
        } catch (Exception e) {
            //if fail to parse take folder uuid
            resolveActionForFolderPermissionRequestJson.setFolderGuid(permissionRequest.getFolderUuid());
        }

        UserDirectMembershipResolveDataJson directUserPermissionsToBeApprovedBy = new UserDirectMembershipResolveDataJson();

        // The role comes from the default workspace permissions the approve task started from.
        directUserPermissionsToBeApprovedBy.setRole(permissionToUser.getRoomRole());


        PermissionsTemplateForFolderRequestJson permissionsTemplate = new PermissionsTemplateForFolderRequestJson();

        permissionsTemplate.setExpirationDate(expirationDate);
        permissionsTemplate.setTemplateName(Enum.valueOf(PermissionTemplateNameRequest.class, permissionTemplate.getName()));

        permissionsTemplate.setWatermark(permissionToUser.getIsWatermark());

        permissionsTemplate.setWaterMark(permissionToUser.getIsWatermark());
        permissionsTemplate.setComment(permissionToUser.getIsComment());

        directUserPermissionsToBeApprovedBy.setPermissionsTemplate(permissionsTemplate);

        resolveActionForFolderPermissionRequestJson.setDirectUserPermissionsToBeApprovedBy(directUserPermissionsToBeApprovedBy);
        resolveActionForFolderPermissionRequestJson.setGroupAddressToBeApprovedBy(null);
        resolveActionForFolderPermissionRequestJson.setMessageToSend("");
        resolveActionForFolderPermissionRequestJson.setSendEmail(sendEmail);

        Set<PermissionRequestUserAndTypeJson> permissionsSet = new HashSet<PermissionRequestUserAndTypeJson>();

        PermissionRequestUserAndTypeJson permissionRequestUserAndTypeJson = new PermissionRequestUserAndTypeJson();
        permissionRequestUserAndTypeJson.setRequesterAddress(permissionRequest.getSenderAddress());

        permissionRequestUserAndTypeJson.setRequestType(getPermissionRequestType(permissionRequest));

        permissionsSet.add(permissionRequestUserAndTypeJson);

        resolveActionForFolderPermissionRequestJson.setRequesters(permissionsSet);

        apiManager.getWebOnlyApiClient().resolveActionForFolderPermissionRequest(resolveActionForFolderPermissionRequestJson);
    }

    /**
     * Shows a dialog offering to request a permission of the given type for a document or
     * workspace. The positive button starts RequestPermissionTask, passing it the dialog; Cancel
     * dismisses it.
     */
    public static void requestPermission(final AppCompatActivity activity, final Account account, final RequestPermissionTask.PermissionType
            elementType, final PermissionRequestTypeExternalInterface requestType, final String guid, final String
                                                 path, String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        alertDialog.setMessage(message);

        alertDialog.setTitle(activity.getString(R.string.document_no_view_permission_positive_button));

        // The button names what is asked: comments, an extension of access, or access. It is given
        // an empty Message only so that it exists; its real click handler is attached in onShow.
        int button = requestType == PermissionRequestTypeExternalInterface.COMMENT ? R.string.comment_request_button
                : requestType == PermissionRequestTypeExternalInterface.TIME_EXTENSION ? R.string.extension_request_button
                : R.string.document_no_view_permission_positive_button;
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(button), new Message());

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                // Replacing the button's own listener means a click does not dismiss the dialog by
                // itself.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        new RequestPermissionTask(activity, elementType, guid, path, false, account, alertDialog,
                                requestType, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Back presses and outside taps are both blocked, so only the two buttons respond.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

}
