package com.solmetro.valnoro.activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.DrawerItem;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.DocuSignURLJson;
import com.valnoro.api.sdk.json.DocuSignUploadJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.ArrayList;
import java.util.List;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener,GDStateListener, WifiReceiver.WifiStateReceiverListener {

    protected static final Class TAG = FolderAndDocumentListActivity.class;

    private FolderAndDocumentListAdapter mAdapter;
    private Sort mSort = Sort.BY_NAME;
    private AlertDialog mSortDialog = null;

    private List<FolderOrDocument> mSellectedFoldersOrDocs;

    private String mWorkspace;

    private String mWorkspaceFolder;
    private String mFolder;
    private String mFilePath;
    private boolean refreshDisabled;
    private String mFolderCapabilities;

    private void showSortOptionsDialog() {
        mSortDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View sortDialogLayout = inflater.inflate(R.layout.sort, null);
        mSortDialog.setView(sortDialogLayout);
        mSortDialog.setButton(DialogInterface.BUTTON_POSITIVE, null, (DialogInterface.OnClickListener) null);
        mSortDialog.setButton(DialogInterface.BUTTON_NEGATIVE, null, (DialogInterface.OnClickListener) null);
        mSortDialog.setCancelable(true);

        // The starred-date options appear only in favorites, and only when the server supplies the
        // favorites value.
        if (isFavoriteFilesOnly()) {
            if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
                sortDialogLayout.findViewById(R.id.starred_sortbydate_newest_oldest).setVisibility(View.VISIBLE);
                sortDialogLayout.findViewById(R.id.starred_sortbydate_oldest_newest).setVisibility(View.VISIBLE);
            }
        }

        ((RadioButton) sortDialogLayout.findViewById(R.id.sort_by_score)).setChecked(mSort == Sort.BY_SCORE);
        ((RadioButton) sortDialogLayout.findViewById(R.id.sortbyname_a_z)).setChecked(mSort == Sort.BY_NAME);
        ((RadioButton) sortDialogLayout.findViewById(R.id.sortbydate_newest_oldest)).setChecked(mSort == Sort.BY_DATE || mSort == Sort.BY_MODIFIED_DATE);
        ((RadioButton) sortDialogLayout.findViewById(R.id.sortbyname_z_a)).setChecked(mSort == Sort.BY_NAME_DEC);
        ((RadioButton) sortDialogLayout.findViewById(R.id.sortbydate_oldest_newest)).setChecked(mSort == Sort.BY_DATE_DEC);
        ((RadioButton) sortDialogLayout.findViewById(R.id.starred_sortbydate_newest_oldest)).setChecked(mSort == Sort.BY_STARRED_DATE);
        ((RadioButton) sortDialogLayout.findViewById(R.id.starred_sortbydate_oldest_newest)).setChecked(mSort == Sort.BY_STARRED_DATE_DEC);

        if (mWorkspace != Constants.SEARCH_REQUEST) {
            sortDialogLayout.findViewById(R.id.sort_by_score).setVisibility(View.GONE);
        }

        mSortDialog.show();

        // The listener is attached only after the initial checked states are set. Presetting the
        // buttons therefore does not fire a resort or a preference write.
        RadioGroup radios = (RadioGroup) sortDialogLayout.findViewById(R.id.radGroup1);
        radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.sort_by_score:
                        // Each option re-sorts and persists only when it differs from the current
                        // sort. Every choice closes the dialog.
                        if (mSort != Sort.BY_SCORE) {
                            mSort = Sort.BY_SCORE;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this).edit().putString(getSortPrefKey(), "byName_a_z").commit();
                            resort();
                        }
                        break;

                    case R.id.sortbyname_a_z:
                        if (mSort != Sort.BY_NAME) {
                            mSort = Sort.BY_NAME;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this).edit().putString(getSortPrefKey(), "byName_a_z").commit();
                            resort();
                        }
                        break;

                    case R.id.sortbydate_newest_oldest:
                        if (mSort != Sort.BY_DATE) {
                            mSort = Sort.BY_DATE;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this).edit().putString(getSortPrefKey(), "byDate_newest_oldest").commit();
                            resort();
                        }
                        break;

                    case R.id.sortbyname_z_a:
                        if (mSort != Sort.BY_NAME_DEC) {
                            mSort = Sort.BY_NAME_DEC;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this).edit().putString(getSortPrefKey(), "byName_z_a").commit();
                            resort();
                        }
                        break;

                    case R.id.sortbydate_oldest_newest:
                        if (mSort != Sort.BY_DATE_DEC) {
                            mSort = Sort.BY_DATE_DEC;
                            ValnoroSDKUtils.getSharedPreferences(FolderAndDocumentListActivity.this).edit().putString(getSortPrefKey(), "byDate_oldest_newest").commit();
                            resort();
                        }
                        break;

                    // The starred-date sorts change the sort only for this screen and are never
                    // written to preferences. They dismiss the dialog and return before the shared
                    // dismiss below.
                    case R.id.starred_sortbydate_newest_oldest:
                        if (mSort != Sort.BY_STARRED_DATE) {
                            mSort = Sort.BY_STARRED_DATE;
                            resort();
                        }
                        mSortDialog.dismiss();
                        return;

                    case R.id.starred_sortbydate_oldest_newest:
                        if (mSort != Sort.BY_STARRED_DATE_DEC) {
                            mSort = Sort.BY_STARRED_DATE_DEC;
                            resort();
                        }
                        mSortDialog.dismiss();
                        return;

                }
                mSortDialog.dismiss();
            }
        });
    }

    public void refreshMenu() {
        // This does nothing until the options menu has been created.
        if (mMenu != null) {
            mMenu.close();
            inflateMenu(mMenu);
        }
    }

    private boolean isAllSelected() {
        // Uses <= rather than ==, so an empty adapter counts as all selected (0 items, 0 selected
        // gives true).
        return mAdapter != null && mAdapter.getCount() <= mAdapter.getSelectedItems().size();
    }

    /**
     * Clears the recent list in the cache, then drops selections and hides the multi-selection bar
     * before refilling from refreshList(false). An exception is logged, and the steps after the
     * failing call do not run.
     */
    private void clearRecent() {
        try {
            ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().clearAllRecent();
            mAdapter.clearSelections();
            showMultiSelectionActionBar(false, 0);
            mAdapter.repopulate(mAdapter.refreshList(false).getItems());
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    @Override
    public void OnAsyncRefresh() {
        asyncRefresh();
    }

    private Boolean mSave_or_Remove_AllSelected;
    private boolean mFolderMarkedForOffline;

    private void asyncRefresh() {
        // The list is refreshed off the UI thread. The adapter is repopulated on the UI thread
        // only when no exception occurred and a result came back.
        new AsyncTask<Void, Void, FolderAndDocumentList>() {
            private boolean errorOccured = false;

            protected FolderAndDocumentList doInBackground(final Void... voids) {
                FolderAndDocumentList res = null;
                try {
                    res = mAdapter.refreshList(null);
                } catch (Exception e) {
                    errorOccured = true;
                    WDLog.getLog().printStackTrace(e);
                }
                return res;
            }

            protected void onPostExecute(final FolderAndDocumentList result) {
                // mAdapter is checked again here because it may be gone by the time the background
                // refresh finishes.
                if (mAdapter != null && !errorOccured && result != null) {
                    mAdapter.repopulate(result.getItems());
                    // The workspace is cached only after the refreshed items are in the adapter.
                    backgroundUpdateManager.cacheNow(mWorkspace);
                    // The left pane is refreshed only for inbox and sent items.
                    if (isSentItems() || isInbox()) {
                        refreshLeftPane();
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setFolderMarkedForOffline(boolean isMarked) {
        mFolderMarkedForOffline = isMarked;
        if (mAdapter != null) {
            mAdapter.setFolderMarkedForOffline(isMarked);
        }
    }

    /**
     * Returns false for a null workspace, an unparsable workspace id, or any exception raised
     * while reading the cache.
     */
    public static boolean checkFolderMarkedForOffline(final String workspace, final String s, final FolderOrDocument folderOrDocument) {
        boolean isMarkedForOffline = false;

        try {

            ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
            // Outbox reads the second value of the exchange pair and inbox reads the first.
            // Swapping them would report the other box's offline state.
            if (ValnoroUtils.isOutbox(workspace)) {
                isMarkedForOffline = (Boolean) valnoRoApiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline().second;
            } else if (ValnoroUtils.isInbox(workspace)) {
                isMarkedForOffline = (Boolean) valnoRoApiManager.getCacheOnlyApiClient().isExchangeMarkedForOffline().first;
            } else if (workspace != null) {
                boolean isCmisWorkspace = ValnoroSdkCmis.isWorkspaceCmis(workspace);
                String ws = workspace;
                String folder = s;
                // When the workspace is "-4" or "-6" and the item has both a room and a parent
                // folder id, the offline check uses the item's own room and parent folder instead
                // of the workspace and folder passed in.
                if ((ws.equals("-4") || ws.equals("-6")) && folderOrDocument != null && folderOrDocument.getRoom() != null && folderOrDocument.getParentFolderId() != null) {
                    ws = folderOrDocument.getRoom();
                    folder = String.valueOf(folderOrDocument.getParentFolderId());
                }
                if (isCmisWorkspace) {
                    ws = ValnoroSdkCmis.getWorkspaceCmisId(ws);
                }

                // The workspace id must parse as an integer. If it does not, the lookup is skipped
                // and the result stays false.
                Integer labWorkspace = null;
                try {
                    labWorkspace = Integer.parseInt(ws);
                } catch (NumberFormatException ignored) {
                }
                if (labWorkspace != null) {
                    // A folder id is passed only for non-CMIS workspaces. A non-numeric folder
                    // string throws here, and the outer catch turns that into false.
                    isMarkedForOffline = valnoRoApiManager.getCacheOnlyApiClient().isMarkedForOffline(labWorkspace, folder != null && !isCmisWorkspace ? Integer.valueOf(Integer.parseInt(folder)) : null);
                }

            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return isMarkedForOffline;
    }

    /**
     * Sets the capabilities to an empty string, not null.
     */
    public void cleanFolderCapabilities() {
        mFolderCapabilities = "";
    }

    public void setRefreshDisabled(boolean disabled) {
        this.refreshDisabled = disabled;
    }

    public void handleViewDocumentFromVersionHistoryDialog(WDFile file, DocumentVersionJson version) {
        handleViewOrDownloadDocument(file, version, mUserDetails);
    }

    /**
     * Returns null when either argument is empty or the cache-only client throws. The error is
     * logged at debug level only.
     */
    private FolderJson getFolderJson(String workspace, String folderPath) {
        if (!TextUtils.isEmpty(workspace) && !TextUtils.isEmpty(folderPath)) {
            try {
                return ValnoRoComponentManager.getValnoRoApiManager(this, getAccount()).getCacheOnlyApiClient().getFolder(workspace, folderPath);
            } catch (ValnoroSDKException e) {
                WDLog.getLog().debug(TAG, "error getting folder info");
            }
        }
        return null;
    }

    private String getFolderFullPath(String workspace, String folderPath) {
        FolderJson folderJson = getFolderJson(workspace, folderPath);
        return folderJson == null ? null : folderJson.getFullPath();
    }

    /**
     * Reads mWorkspaceFolder and mFilePath, while getFolderFullPath() uses mWorkspace and mFolder.
     */
    public FolderJson getFolderJson() {
        return getFolderJson(mWorkspaceFolder, mFilePath);

    }

    private String getFolderFullPath() {
        return getFolderFullPath(mWorkspace, mFolder);
    }

    /**
     * In search mode the navigation selection is left unchanged.
     */
    private void setNavigationCurrentLocation () {
        if (isInSearchMode()) {
            return;
        }

        DrawerItem.DrawerItemType drawerItemType = DrawerItem.DrawerItemType.VALNORO;

        WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(mWorkspace);
        if (workspaceInfoJson != null && workspaceInfoJson.getExternalIdentifier() != null) {
            String externalRepositoryUuid = workspaceInfoJson.getExternalIdentifier().getExternalRepositoryUuid();
            // Scans from the last drawer item to the first and selects the first one whose
            // repository id matches. It returns whether or not a match was found, so the type
            // checks below never run for such a workspace.
            for (int i = getNavListAdapter().getCount() - 1; i >= 0; --i) {
                DrawerItem item = (DrawerItem) getNavListAdapter().getItem(i);
                if (item.getExternalRepositoryId() != null && item.getExternalRepositoryId().equals(externalRepositoryUuid)) {
                    getNavListAdapter().setCurrentLocation(item);
                    break;
                }
            }
            return;
        }

        // Later checks override earlier ones. For example, a workspace that is both recent and
        // saved for offline ends up as SAVED_FOR_OFFLINE.
        if (isInbox()) {
            drawerItemType = DrawerItem.DrawerItemType.INBOX;
        }
        if (isSentItems()) {
            drawerItemType = DrawerItem.DrawerItemType.SENT_ITEMS;
        }
        if (isFavoriteFilesOnly()) {
            drawerItemType = DrawerItem.DrawerItemType.FAVORITES;
        }
        if (isPendingAcknowledgementFilesOnly()) {
            drawerItemType = DrawerItem.DrawerItemType.PENDING_ACKNOWLEDGEMENT;
        }
        if (ValnoroUtils.isRecentFilesOnly(mWorkspace)) {
            drawerItemType = DrawerItem.DrawerItemType.RECENT_ITEMS;
        }
        if (ValnoroUtils.isAllOfflineFilesOnly(mWorkspace)) {
            drawerItemType = DrawerItem.DrawerItemType.SAVED_FOR_OFFLINE;
        }
        // The location changes only when an item is already selected and its type differs from the
        // computed one.
        if (NavigationListAdapter.getItemSelected() != null && NavigationListAdapter.getItemSelected().getItemType() != drawerItemType) {
            for (int i = getNavListAdapter().getCount() - 1; i >= 0; --i) {
                DrawerItem item = (DrawerItem) getNavListAdapter().getItem(i);
                if (item.getItemType() == drawerItemType) {
                    getNavListAdapter().setCurrentLocation(item);
                    break;
                }
            }
        }
    }

    private void handleDocuSign() {
        // The dialog is not cancelable, so the user must pick a button. Both buttons dismiss the
        // adapter's context menu dialog.
        new AlertDialog.Builder(FolderAndDocumentListActivity.this)
                .setMessage(R.string.confirm_docu_sign_message)
                .setPositiveButton(R.string.confirm_docusign_button, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The flag is reset to false before the upload starts.
                        mSave_or_Remove_AllSelected = false;
                        DocuSignTask();
                        mAdapter.getContextMenuDialog().dismiss();
                    }
                }
                )
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {
                        mAdapter.getContextMenuDialog().dismiss();
                    }
                }
                )
                .setCancelable(false)
                .show();
    }

    private void DocuSignTask() {
        new AsyncTask<Void, Void, DocuSignURLJson>() {
            private List<FolderOrDocument> selectedFoldersOrDocs;
            private ProgressDialog mSpinner;

            protected void onPreExecute() {
                // The selection is copied on the UI thread before the upload starts. The
                // background work then reads this copy, not mSellectedFoldersOrDocs.
                selectedFoldersOrDocs = new ArrayList<FolderOrDocument>();
                for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                    FolderOrDocument tmpFolderOrDoc = mSellectedFoldersOrDocs.get(i);
                    selectedFoldersOrDocs.add(tmpFolderOrDoc);
                }
                mSpinner = new ProgressDialog(FolderAndDocumentListActivity.this);
                final Resources resources = getResources();
                String spinnerTitle = resources.getString(R.string.performing_docusign_spinner_title);
                mSpinner.setTitle(spinnerTitle);
                mSpinner.setMessage(resources.getString(R.string.composer_spinner_body_text));
                mSpinner.setIndeterminate(true);
                // The spinner cannot be cancelled by the user. onPostExecute always dismisses it
                // first, before any other check.
                mSpinner.setCancelable(false);
                mSpinner.show();
            }

            @Override
            protected DocuSignURLJson doInBackground(Void... voids) {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager();
                DocuSignUploadJson docuSignUploadJson = new DocuSignUploadJson();
                List<String> docIds = new ArrayList<String>();

                for (int i = 0; i < selectedFoldersOrDocs.size(); i++) {
                    docIds.add(selectedFoldersOrDocs.get(i).getGuid());
                }
                docuSignUploadJson.setDocumentGuids(docIds);

                DocuSignURLJson docuSignURLJson = null;
                try {
                    // An SDK failure is logged and null is returned, which shows the failure
                    // toast.
                    docuSignURLJson = valnoRoApiManager.getWebOnlyApiClient().uploadToDocuSign(docuSignUploadJson);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return docuSignURLJson;
            }

            @Override
            protected void onPostExecute(DocuSignURLJson result) {

                mSpinner.dismiss();

                // If mAdapter is null, both the toast and the browser launch are skipped.
                if (mAdapter == null) {
                    return;
                }

                if (result == null) {
                    Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.docusign_failed_toast), Toast.LENGTH_SHORT).show();
                } else {
                    // The sender view URI is passed under the "file_path" extra.
                    startActivity(new Intent(FolderAndDocumentListActivity.this, BrowserActivity.class).putExtra("file_path", result.getSenderViewUri()));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void CacheNow() {
        backgroundUpdateManager.cacheNow(mWorkspace);
    }
}
