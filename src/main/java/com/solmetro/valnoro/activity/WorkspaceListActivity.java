package com.solmetro.valnoro.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.adapter.WorkspaceListAdapter;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.model.DrawerItem;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.CheckIManageCredentialJson;
import com.valnoro.api.sdk.json.ListRoomsByTypeJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;

/**
 * The list of the user's workspaces, filtered by the drawer's item (Valnoro workspaces, or those of
 * one external repository). A workspace opens in FolderAndDocumentListActivity; its row menu acts on
 * it (workspaceContextMenuOnClick).
 */
public class WorkspaceListActivity extends AbstractBaseListActivity implements ContentRefreshListener {

    private static final Class TAG = WorkspaceListActivity.class;

    /** Set by other screens when the list is to be read again the next time it shows. */
    private static boolean sRefreshOnResume = false;
    private static final int IMANAGE_SIGN_IN = 39;

    private WorkspaceListAdapter mAdapter;
    private DrawerItem mFilterItem;
    private boolean mRefreshCompleted = false;

    public static void setRefreshOnResume(boolean refreshOnResume) {
        sRefreshOnResume = refreshOnResume;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(mFilterItem != null ? mFilterItem.getDisplayName() : getString(R.string.workspaces));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.wd_ic_menu_black_24dp);
        // Files shared into the app (LaunchActivity) go where the user says, as from the home page.
        ArrayList<String> toUpload = (ArrayList<String>) getIntent().getSerializableExtra(ActivityParamConstants.EXTRA_UPLOAD_FILE_PATHS);
        if (toUpload != null && !toUpload.isEmpty() && mUserDetails != null) {
            ArrayList<Uri> files = new ArrayList<>();
            for (String path : toUpload) {
                files.add(Uri.parse(path));
            }
            startShareViaValnoRoDialog(mUserDetails, files);
        }
    }

    @Override
    protected void afterCreate() {
        setContentView(R.layout.layout_list);
        setUI();
        mFilterItem = NavigationListAdapter.getItemSelected();
        mAdapter = new WorkspaceListAdapter(this, getValnoRoAPIClient(), this, mWorkspaceContextMenuClickListener);
        setListAdapter(mAdapter);
        if (mFilterItem != null) {
            mAdapter.applyWorkspaceFilter(mFilterItem);
            listIManageMatters(mFilterItem);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (justCreated) {
            onResumeAfterCreation(true);
            return;
        }
        if (isAccountChanged()) {
            Intent intent = new Intent(this, WorkspaceListActivity.class);
            intent.putExtra("activeAccount", ValnoRoAccountManager.getActiveAccount(this));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
        }
        refreshLeftPane();
        if (mRefreshCompleted && sRefreshOnResume) {
            sRefreshOnResume = false;
            refreshContent();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    public ListView getListView() {
        return getBaseListView();
    }

    // ---- the drawer's filter

    /**
     * Shows only the workspaces of the drawer's item (a repository type, or all Valnoro workspaces).
     */
    public void applyWorkspaceFilter(DrawerItem item) {
        mFilterItem = item;
        if (item != null) {
            getSupportActionBar().setTitle(item.getDisplayName());
        }
        if (mAdapter != null) {
            mAdapter.applyWorkspaceFilter(item);
        }
        listIManageMatters(item);
    }

    /**
     * An iManage repository's workspaces (matters) are listed once the user has signed in to it;
     * until then its sign-in screen starts (IManageLoginActivity lists them on success).
     */
    private void listIManageMatters(final DrawerItem item) {
        if (item == null || item.getItemType() != DrawerItem.DrawerItemType.IMANAGE && item.getItemType() != DrawerItem.DrawerItemType.IMANAGE_CLOUD) {
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(WorkspaceListActivity.this, getAccount());
                    CheckIManageCredentialJson credential = new CheckIManageCredentialJson();
                    credential.setExternalRepositoryUuid(item.getExternalRepositoryId());
                    if (!Boolean.TRUE.equals(manager.getWebOnlyApiClient().checkForCredential(credential).getHasValidCredential())) {
                        return false;
                    }
                    ListRoomsByTypeJson matters = new ListRoomsByTypeJson();
                    matters.setExternalRepositoryUuid(item.getExternalRepositoryId());
                    manager.getSyncedCacheApiClient().listMatters(matters);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean signedIn) {
                if (signedIn) {
                    ValnoroUtils.updateWorkspacesInSingleton(WorkspaceListActivity.this, getAccount());
                    cleareSelectionAndRefreshList();
                    return;
                }
                Intent intent = new Intent(WorkspaceListActivity.this, IManageLoginActivity.class);
                intent.putExtra("title", item.getDisplayName());
                intent.putExtra(Constants.CONNECTOR_GUID, item.getExternalRepositoryId());
                intent.putExtra("account", getAccount());
                startActivityForResult(intent, IMANAGE_SIGN_IN);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean isRoot() {
        return true;
    }

    // ---- refresh

    @Override
    public void refreshContent() {
        if (isAccountChanged()) {
            finish();
            return;
        }
        setupAutoRefresh(-1);
        // Indeed we are online: the start's hold ends here, as on the home page, so the reload reaches the server
        if (NetworkHelper.isDataNetworkAvailable(this, true)) {
            NetworkHelper.setIsAppInit(false);
            onRefreshStart(true);
            mAdapter.updateList(false);
        } else {
            hideRefreshProgress(true);
        }
    }

    @Override
    public void onRefreshStart(boolean fromAsyncTask) {
        showLoadingProgressView();
    }

    @Override
    public void onRefreshCompleted() {
        if (isDrawerOpen()) {
            doOnDrawerClose = true;
            return;
        }
        mRefreshCompleted = true;
        hideLoadingProgressView();
        hideRefreshProgress(false);
        refreshUserDetails();
        getNavListAdapter().updateList(mUserDetails);
        updateTopBarSignIn();
        supportInvalidateOptionsMenu();
        // Indeed we are online
        if (NetworkHelper.isDataNetworkAvailable(this, true)) {
            NetworkHelper.setIsAppInit(false);
        }
    }

    /**
     * The settings cleared the offline files (event 301): the list shows the workspaces as the cache now holds
     * them, none saved, as the folder list does once it shows again.
     */
    @Override
    public void onValnoRoEventOccurred(int event, Bundle bundle) {
        super.onValnoRoEventOccurred(event, bundle);
        if (event == ValnoRoAppEvents.VALNORO_EVENT_CACHE_WIPE) {
            ValnoroUtils.updateWorkspacesInSingleton(this, getAccount());
            cleareSelectionAndRefreshList();
        }
    }

    @Override
    public void OnAsyncRefresh() {
        asyncRefreshList();
    }

    @Override
    protected void asyncRefreshList() {
        mAdapter.repopulateData();
    }

    @Override
    protected void doOnDrawerClose() {
        onRefreshCompleted();
    }

    @Override
    public void cleareSelectionAndRefreshList() {
        mAdapter.clearSelections();
        showMultiSelectionActionBar(false, 0);
        mAdapter.repopulateData();
    }

    /**
     * The workspaces' document counts changed (an upload ended): they are counted again as their
     * rows show; with notifyNow the rows show at once.
     */
    public void updateWorkspaceFileCount(boolean notifyNow) {
        if (mAdapter != null && mAdapter.getDocumentCountHelper() != null) {
            mAdapter.getDocumentCountHelper().reset();
            if (notifyNow) {
                mAdapter.notifyDataSetChanged();
            } else {
                getBaseListView().invalidateViews();
            }
        }
    }

    public void SetRenamedElement(String newName) {
        mAdapter.RenameWorkspaceView(newName);
    }

    /**
     * Marks an iManage workspace as a favorite, or unmarks it: it is first made known to the app's
     * store, then handled as any workspace.
     */
    public void createIManageWorkspace(final WorkspaceInfoJson workspace, final boolean favorite) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    ValnoroUtils.ensureWorkspaceInDb(workspace.getId(), WorkspaceListActivity.this, getAccount());
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                handleAddFavorites(ValnoRoComponentManager.getValnoRoApiManager(), workspace, favorite);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ---- the message and progress views

    /**
     * The list is empty: says so.
     */
    public void showMessage() {
        findViewById(R.id.lay_empty).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.empty)).setText(R.string.workspace_list_empty);
    }

    public void hideMessage() {
        findViewById(R.id.lay_empty).setVisibility(View.GONE);
    }

    public void showLoadingProgressView() {
        findViewById(R.id.loading_progress_view).setVisibility(View.VISIBLE);
    }

    public void hideLoadingProgressView() {
        findViewById(R.id.loading_progress_view).setVisibility(View.GONE);
    }

    /**
     * While the account has to sign in again, the action bar says so.
     */
    public void updateTopBarSignIn() {
        getSupportActionBar().setSubtitle(NetworkHelper.isAccountInvalidGrant() ? getString(R.string.sign_in) : null);
    }

    // ---- rows

    @Override
    public void onListItemClick(int position) {
        WorkspaceInfoJson workspace = mAdapter.getItem(position);
        if (workspace == null) {
            return;
        }
        FolderAndDocumentListActivity.startActivity(this, workspace.getId(), null, "", workspace.getName(), null, null,
                mUserDetails, false, false, workspace.getRoomCapabilities() != null ? workspace.getRoomCapabilities().toString() : null);
    }

    @Override
    public void offLineSaveRemove(Object item, boolean saveForOffline) {
        WorkspaceInfoJson workspace = (WorkspaceInfoJson) item;
        if (saveForOffline) {
            handleSaveForOffline(ValnoRoComponentManager.getValnoRoApiManager(), true, workspace);
        } else {
            handleRemoveFromOffline(ValnoRoComponentManager.getValnoRoApiManager(), workspace, true, true);
        }
    }

    /**
     * Saves the workspace for offline use; the list then shows the workspaces as the cache now holds
     * them, this one marked (its row, and its menu's switch), whichever menu item asked.
     */
    @Override
    public void handleSaveForOffline(ValnoRoApiManager apiManager, boolean refresh, WorkspaceInfoJson workspace) {
        super.handleSaveForOffline(apiManager, false, workspace);
        ValnoroUtils.updateWorkspacesInSingleton(this, getAccount());
        cleareSelectionAndRefreshList();
    }

    // ---- folder selection and the "+" menu

    @Override
    public boolean isInbox() {
        return false;
    }

    @Override
    public boolean isSentItems() {
        return false;
    }

    @Override
    protected boolean isInSearchMode() {
        return false;
    }

    @Override
    public boolean shouldRightButtonBeEnabled() {
        return false;
    }

    @Override
    protected boolean canCreateSubContainer() {
        return mUserDetails != null && NetworkHelper.isDataNetworkAvailable(this);
    }

    /**
     * Here a new container is a new workspace.
     */
    @Override
    protected void createSubContainer() {
        NewWorkspaceActivity.startNewWorkspaceComposer(this, mUserDetails);
    }

    @Override
    protected void createSubContainerForExtRepo(String connectorId, boolean flag) {
        DrawerItem repository = NavigationListAdapter.getItemSelected();
        if (repository != null && repository.getItemType() == DrawerItem.DrawerItemType.DROPBOX) {   // made by signing in to Dropbox
            startActivityForResult(new Intent(this, DropBoxOAuthActivity.class).putExtra("title", repository.getDisplayName())
                    .putExtra(Constants.CONNECTOR_GUID, connectorId).putExtra("account", getAccount()), NewWorkspaceExtActivity.CREATE_NEW_WORKSPACE_RESULT);
            return;
        }
        NewWorkspaceExtActivity.startNewWorkspaceExtComposer(this, mUserDetails, connectorId, flag);
    }

    @Override
    protected void listActivityButtonClicked(FolderSelectionMode mode, boolean first, boolean second) {
        setFolderSelectionMode(FolderSelectionMode.NONE, null);
    }

    @Override
    public void prepareFilesForUploadFinished(FolderSelectionMode mode) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMANAGE_SIGN_IN && resultCode == RESULT_OK) {
            ValnoroUtils.updateWorkspacesInSingleton(this, getAccount());
            cleareSelectionAndRefreshList();
        } else if (resultCode == RESULT_OK && data != null && data.hasExtra(Constants.CONNECTOR_GUID)) {
            mAdapter.updateList(true);   // a Dropbox workspace (DropBoxOAuthActivity) is made at the server only: read from there
        } else if (resultCode == RESULT_OK && (data != null || requestCode == NewWorkspaceExtActivity.RECONNECT_WORKSPACE_RESULT)) {
            refreshContent();
            listIManageMatters(mFilterItem);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.home_page_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getDrawerToggle() != null && getDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_plus) {
            bottomMenuButtonClicked(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
