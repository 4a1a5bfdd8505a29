package com.solmetro.valnoro.activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,
        AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {
    private String mWorkspace;
    private String mFolder;
    private String mWorkspaceFolder;
    private String mTitle;
    private String mFilePath;
    private String mCmisPath;
    private String mDropboxUserFolder;
    private String mFolderCapabilities;
    private String mConnectorUuid;

    private FolderAndDocumentListAdapter mAdapter;
    private Context mContext;
    protected boolean mDownloadAlertDialogStatus;
    private UserDataJson mInitUpdatedUserDetails = null;
    private Sort mSort = Sort.BY_NAME;
    private boolean isLaunchedFromUri = false;
    private boolean mForceRefresh = false;
    private DocumentLinkHandler.LinkAction mFileLinkAction = DocumentLinkHandler.LinkAction.VIEW;
    private boolean activityFinished = false;
    private boolean mFolderMarkedForOffline;
    private WorkspaceInfoJson mWorkspaceInfo;
    private boolean fromHomePage;

    /**
     * Reads the folder state from the intent extras, which must not be null, then picks a sort, a
     * title and the adapter contents. Link launches (a non-empty "back_stack_path") and plain
     * browsing take separate branches.
     */
    private void init() {
        mAdapter = new FolderAndDocumentListAdapter(this, getValnoRoAPIClient(), this);

        Bundle extras = getIntent().getExtras();
        mFilePath = extras.getString("back_stack_path");
        mUserDetails = (UserDataJson) extras.getSerializable("user_detail");
        getNavListAdapter().updateList(mUserDetails);
        mInitUpdatedUserDetails = mUserDetails;
        mWorkspace = extras.getString("workspace");
        mFolder = extras.getString("folder");
        mWorkspaceFolder = extras.getString("workspacefolder");
        mTitle = extras.getString("title");
        mFolderCapabilities = extras.getString("folder_capabilities");
        mCmisPath = extras.getString("cmis_folder");
        mDropboxUserFolder = extras.getString("dropbox_user_folder");
        mConnectorUuid = extras.getString("connector_uuid");
        // This uses mFolder as it arrived in the intent, before the CMIS handling below can
        // replace it with a numeric id.
        mFolderMarkedForOffline = checkFolderMarkedForOffline(mWorkspace, mFolder, null);

        if (extras.containsKey("file_link_action")) {
            mFileLinkAction = (DocumentLinkHandler.LinkAction) extras.getSerializable("file_link_action");
        }
        SharedPreferences sharedPreferences = ValnoroSDKUtils.getSharedPreferences(this);

        // handle sort
        String sortSettingSave = sharedPreferences.getString("lastSort", "byName_a_z");
        // The short keys "byName" and "byDate" map to the same sorts as their suffixed forms. An
        // unrecognized value keeps the BY_NAME default.
        if (sortSettingSave.equals("byName") || sortSettingSave.equals("byName_a_z")) {
            mSort = Sort.BY_NAME;
        } else if (sortSettingSave.equals("byDate") || sortSettingSave.equals("byDate_newest_oldest")) {
            mSort = Sort.BY_DATE;
        } else if (sortSettingSave.equals("byName_z_a")) {
            mSort = Sort.BY_NAME_DEC;
        } else if (sortSettingSave.equals("byDate_oldest_newest")) {
            mSort = Sort.BY_DATE_DEC;
        }

        // In the non-link branch below, favorites are first reset to BY_NAME and then set back to
        // a starred-date sort when the server offers folder favorites.
        if (isFavoriteFilesOnly() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
            mSort = Sort.BY_STARRED_DATE;
        }

        try {
            ValnoroUtils.ensureWorkspaceInDb(mWorkspace, this, getAccount());
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }

        //if cmis
        if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace) && mWorkspaceInfo == null) {
            mWorkspaceInfo = ValnoroSdkCmis.getWorkspace(mWorkspace);
            int errorCode = (getIntent().getExtras() == null) ? 0 : getIntent().getExtras().getInt("error_code", 0);

            if (errorCode == 10608) {
                mTitle = mWorkspaceInfo.getName();
                CommonExceptionHandler.handleError(this, ResultCode.FOLDER_NOT_FOUND, null,
                        false);
            }

            if (mTitle == null) {
                if (mFolder == null || mFolder != null && mFolder.equals("/")) {
                    if (mCmisPath == null) {
                        mTitle = mWorkspaceInfo.getName();
                    }
                }
            }
            try {
                if (mFolder != null && !mFolder.equals("/")) {
                    if (mCmisPath == null) {
                        String workspaceRootCmisPath = ValnoroSdkCmis.getWorkspaceCmisPath(mWorkspace);
                        // The two halves are joined directly when the root already ends in "/" or
                        // the folder starts with one, and with "/" otherwise. Root "/sites/a" with
                        // folder "x" gives "/sites/a/x"; root "/" with folder "/x" gives "//x",
                        // which the check below trims to "/x".
                        if ((workspaceRootCmisPath.lastIndexOf("/") == workspaceRootCmisPath.length() - 1) || (mFolder.indexOf("/") == 0)) {
                            mCmisPath = workspaceRootCmisPath + mFolder;
                        } else {
                            mCmisPath = workspaceRootCmisPath + "/" + mFolder;
                        }

                        if (mCmisPath.startsWith("//")) {
                            mCmisPath = mCmisPath.substring(1);
                        }
                        // From here on mFolder holds a numeric id built from the workspace CMIS
                        // guid plus ":" and the path, not a path. Any exception in this block is
                        // swallowed, so mFolder and mCmisPath can be left as they were.
                        mFolder = Util.getIntegerFromString(ValnoroSdkCmis.getWorkspaceCmisGuid(mWorkspace) + ":" + mCmisPath).toString();
                    }
                }
            } catch (Exception e) {
                // ignored
            }

            if (mCmisPath == null && mFilePath != null) {
                String guid = DocumentLinkHandler.getGuid(mFilePath);
                // This derives the folder from the linked document's guid. "a/b/c.doc" gives
                // mCmisPath "a/b" and, if no title is set yet, the title "b". A guid whose only
                // "/" is at index 0 is skipped.
                if (guid != null && guid.lastIndexOf("/") > 0) {
                    mCmisPath = guid.substring(0, guid.lastIndexOf("/"));
                    if (mTitle == null) {
                        mTitle = mCmisPath.substring(mCmisPath.lastIndexOf("/") + 1);
                    }
                }

            }

            // Any nonzero error code makes the workspace name the title, overriding any title
            // derived above.
            if (errorCode != 0)
                mTitle = mWorkspaceInfo.getName();
        } else if ((mWorkspace != Constants.SEARCH_REQUEST) && !TextUtils.isEmpty(mFilePath) && !TextUtils.isEmpty(mWorkspace) &&
                ValnoroSingleton.getAllWorkspaces() != null) {
            if (mFolder != null && !TextUtils.isEmpty(mFolder) && mFolder.endsWith("/") &&
                    NetworkHelper.isDataNetworkAvailable(mContext, true)) {
                try {
                    GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                    getFolderInfoJson.setPath(mFolder);
                    // Only real workspace ids are queried, so inbox and sent items are excluded. A
                    // workspace id that is not numeric fails in parseInt and is logged by the
                    // generic catch.
                    if (mWorkspace != null && !mWorkspace.equals("-1") && !mWorkspace.equals("-2")) {
                        getFolderInfoJson.setRoomId(Integer.parseInt(mWorkspace));
                        ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().getFolderInfo(getFolderInfoJson);
                    }

                } catch (ValnoroSDKException e) {
                    if (e.getErrorCode() == 354) {
                        // folder not found: fall back to the workspace root
                        mFolder = null;
                        mTitle = null;
                        CommonExceptionHandler.handleError(this, ResultCode.FOLDER_NOT_FOUND, null,
                                false);
                    } else {
                        WDLog.getLog().printStackTrace(e);
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }
        if (IManageUtil.isImanage(mWorkspace)) {
            // For iManage workspaces, the path from "folder_guid" replaces any CMIS path computed
            // above.
            mCmisPath = ValnoroSdkCmis.getPathFromGuid(extras.getString("folder_guid"));
        }

        boolean updatedTitle = true;

        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(mTitle);
        } else {
            // The workspace name is fetched for the title only at a workspace root. Workspace "0"
            // is never looked up.
            if (mFolder == null || mFolder != null && mFolder.equals("/")) {
                if (mWorkspace != null) {
                    if (mWorkspaceInfo == null) {
                        try {
                            if (mWorkspace.compareTo("0") != 0) {
                                mWorkspaceInfo = ValnoRoComponentManager.getValnoRoApiManager(this, getAccount()).
                                        getWebAndCacheApiClient().getWorkspaceInfo(mWorkspace);
                                getSupportActionBar().setTitle(mWorkspaceInfo.getName());
                            }
                        } catch (ValnoroSDKException e) {
                            // Every error code except 351 leaves updatedTitle true. Only 351 stops
                            // the linked document from opening later.
                            if (e.getErrorCode() != 351) {
                                updatedTitle = true;
                            } else {
                                updatedTitle = false;
                            }
                            WDLog.getLog().printStackTrace(e);
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    } else {
                        setTitle(getText(R.string.loading));
                    }
                } else {
                    setTitle(getText(R.string.loading));
                }
            } else {
                setTitle(getText(R.string.loading));
            }
        }

        String documentGuid = null;
        FolderOrDocument folderOrDocument = null;
        if ((mWorkspace != Constants.SEARCH_REQUEST) && !TextUtils.isEmpty(mFilePath)) {

            isLaunchedFromUri = true;
            mForceRefresh = extras.getBoolean("force_refresh", false);
            folderOrDocument = (FolderOrDocument) extras.getSerializable("document_detail");
            // A link with workspace "0" or "" is placed in sent items ("-2") when the document has
            // FULL access and in the inbox ("-1") otherwise, sorted by date. The "document_detail"
            // extra must be present here or this dereference fails.
            if (mWorkspace.equals("0") || mWorkspace.equals("")) {
                mWorkspace = folderOrDocument.getAccessLevel() == DocumentAccessLevel.FULL ? "-2" : "-1";
                mSort = Sort.BY_DATE;
            }
            if (mWorkspace.equals("-1")) {
                setTitle(getString(R.string.inbox));
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.inbox));
            }
            if (mWorkspace.equals("-2")) {
                setTitle(getString(R.string.sent_items));
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.sent_items));
            }
            if (mWorkspace.equals("-3")) {
                setTitle(getString(R.string.save_for_offline));
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.save_for_offline));
            }
            if (mWorkspace.equals("-4")) {
                setTitle(getString(R.string.favorites));
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.favorites));
            }
            if (mWorkspace.equals("-6")) {
                setTitle(getString(R.string.pending_acknowledgement));
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.pending_acknowledgement));
            }
            if (mWorkspace.equals("-5")) {
                setTitle(getString(R.string.recent_items));
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle(getString(R.string.recent_items));
            }

            documentGuid = DocumentLinkHandler.getGuid(mFilePath);
            if (documentGuid != null) {
                if (ValnoroSdkCmis.isWorkspaceCmis(folderOrDocument.getRoom()) && documentGuid.indexOf("/") >= 0) {

                    try {
                        // Decoding and then encoding gives one form whether or not the guid
                        // arrived encoded. Both "a/b" and "a%2Fb" become "a%2Fb". The result must
                        // match folderOrDocument.getGuid() in the check that opens the document
                        // further down.
                        String tempURLDecode = URLDecoder.decode(documentGuid, "utf-8");
                        documentGuid = URLEncoder.encode(tempURLDecode, "utf-8");
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }
            if (!TextUtils.isEmpty(mWorkspace) && ValnoroSingleton.getAllWorkspaces() != null) {
                // A root folder "/" clears mFilePath, so the adapter loads the workspace root
                // instead of the linked file's path.
                if (!TextUtils.isEmpty(mFolder) && mFolder.equalsIgnoreCase("/")) {
                    mFilePath = null;
                }

                mAdapter.update(mWorkspace, mFolder, mSort, true, mForceRefresh, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
                setListAdapter(mAdapter);
            } else if (mWorkspace != Constants.SEARCH_REQUEST && TextUtils.isEmpty(mFolder) && mWorkspace.equals("0")) {

                if (folderOrDocument != null) {
                    if (ValnoroUtils.isOutbox(folderOrDocument)) {
                        mWorkspace = "-2";
                        setTitle(getString(R.string.sent_items));
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setTitle(getString(R.string.sent_items));
                    } else if (ValnoroUtils.isInbox(folderOrDocument)) {
                        mWorkspace = "inbox";
                        setTitle(getString(R.string.inbox));
                        if (getSupportActionBar() != null)
                            getSupportActionBar().setTitle(getString(R.string.inbox));
                    }
                    mFolder = null;
                    if (isExchange(mWorkspace)) {
                        mAdapter.update(mWorkspace, mFolder, mSort, true, mForceRefresh, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
                        setListAdapter(mAdapter);
                    }
                }
            } else if (ValnoroSingleton.getAllWorkspaces() == null) {
                // Without the workspace list, the link cannot be resolved, so the activity closes.
                finish();
            }
        } else {
            // In a search, mFolder carries the query text shown in the result title. Search
            // results sort by score.
            if (mWorkspace == Constants.SEARCH_REQUEST && !hasActiveSearch()) {
                if (ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null
                        && !invalidOriginatingFilterType()) {
                    updateAdvancedSearchSubTitle();
                } else {
                    mSort = Sort.BY_SCORE;
                    TextView searchTitle = ((TextView) findViewById(R.id.search_title));
                    searchTitle.setVisibility(View.VISIBLE);
                    searchTitle.setText(getResources().getString(R.string.search_title_search_result, mFolder));
                }
            }
            // These overrides run in order, so a later match replaces an earlier one.
            if (isRecentFilesOnly() || isPendingAcknowledgementFilesOnly()) {
                if (sortSettingSave.equals("byDate_oldest_newest")) {
                    mSort = Sort.BY_DATE_DEC;
                } else {
                    mSort = Sort.BY_MODIFIED_DATE;
                }
            }
            if (isInbox() || isSentItems()) {
                mSort = Sort.BY_DATE;
            }
            if (isFavoriteFilesOnly() || isAllOfflineFilesOnly()) {
                mSort = Sort.BY_NAME;
            }
            if (isFavoriteFilesOnly() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) != null) {
                if (sortSettingSave.equals("byDate_oldest_newest")) {
                    mSort = Sort.BY_STARRED_DATE_DEC;
                } else {
                    mSort = Sort.BY_STARRED_DATE;
                }
            }

            mAdapter.update(mWorkspace, mFolder, mSort, false, false, mWorkspaceFolder, mFilePath, mCmisPath, mConnectorUuid);
            // This path is not a link launch, so the flag is cleared even if an earlier step set
            // it.
            isLaunchedFromUri = false;
            setListAdapter(mAdapter);

            // The filtered-list refresh runs after the adapter is attached.
            if (isAllOfflineFilesOnly()) {
                updateDocuemntFilteredList();
            }
            if (isFavoriteFilesOnly()) {
                updateDocuemntFilteredList();
            }
            if (isPendingAcknowledgementFilesOnly()) {
                updateDocuemntFilteredList();
            }
        }

        boolean isReachable = NetworkHelper.isDataNetworkAvailable(this);
        setServerReachable(isReachable);

        // The linked document opens only when its guid matches the document detail passed in.
        // updatedTitle is false only after the workspace lookup failed with error code 351, and in
        // that case nothing opens.
        if (!TextUtils.isEmpty(documentGuid) && folderOrDocument != null
                && folderOrDocument.getGuid().equals(documentGuid) && updatedTitle) {

            String commentsString = extras.getString("document_link_comments");
            Boolean hasReply = extras.getBoolean("document_link_comments_reply");
            Boolean fromExternalVideoApp = extras.getBoolean("VIDEO_FROM_DOWNLOADED_FILE", false);
            handleViewOrDownloadDocument(folderOrDocument, null, mUserDetails, commentsString, hasReply, fromExternalVideoApp);
            // This finishes only for single-character workspace ids such as "0", and only when the
            // download alert status is set.
            if (mWorkspace != Constants.SEARCH_REQUEST && mWorkspace.length() <= 1 && mDownloadAlertDialogStatus) {
                finish();
            }
            if (extras.getBoolean("from_home_page") == Boolean.TRUE) {
                fromHomePage = true;
                if (fromExternalVideoApp) finish();
            }

        }
        // The virtual lists "-1" to "-6" have no workspace info. For other workspaces a failure is
        // only logged and mWorkspaceInfo stays null.
        if (mWorkspace != null &&
                !mWorkspace.equals("-1") &&
                !mWorkspace.equals("-2") &&
                !mWorkspace.equals("-3") &&
                !mWorkspace.equals("-4") &&
                !mWorkspace.equals("-5") &&
                !mWorkspace.equals("-6")) {
            try {
                ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(this, getValnoRoAPIClient().getAccount());
                if (mWorkspaceInfo == null)
                    mWorkspaceInfo = valnoRoApiManager.getWebAndCacheApiClient().getWorkspaceInfo(mWorkspace);

            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    private void updateAdvancedSearchSubTitle() {
        mSort = Sort.BY_SCORE;
        TextView searchTitle = ((TextView) findViewById(R.id.search_title));
        findViewById(R.id.lay_empty_search).setVisibility(View.GONE);
        Resources resources = getResources();
        if (shouldShowAdvancedSearchFilterLabels()) {
            searchTitle.setVisibility(View.GONE);
            searchTitle.setText(resources.getString(R.string.filter_title_labels));
            searchTitle.setTextColor(getResources().getColor(R.color.filter_title_gray));
            int dps = 10;
            final float scale = getResources().getDisplayMetrics().density;
            // This converts dp to px and rounds to the nearest pixel. 10 dp at density 2.0 gives
            // 20.5, which truncates to 20 px.
            int padding_in_px = (int) (dps * scale + 0.5f);
            searchTitle.setPadding(padding_in_px, padding_in_px, searchTitle.getPaddingRight(), searchTitle.getPaddingBottom());
        } else {
            searchTitle.setVisibility(View.VISIBLE);
            searchTitle.setText(resources.getString(R.string.search_title_search_result, mFolder));
            searchTitle.setPadding(0, 0, 0, 0);

            // re-enable the More menu item
            if (mMenu != null)
                ValnoroUtils.setMenuIconState(true, mMenu.findItem(R.id.action_more));
        }
    }

    /**
     * The adapter may not exist yet, so the state is stored on the activity first and passed to
     * the adapter only when it exists.
     */
    public void setServerReachable(boolean isServerReachable) {
        this.isServerReachable = isServerReachable;
        if (mAdapter != null) {
            mAdapter.setServerReacable(this.isServerReachable);
        }
        updateBottomMenuIsReachable(this.isServerReachable);
    }

    /**
     * Opens the folder of the given document link path.
     *
     * @param path document link path.
     */
    private void openFilePath(String path) {
        // The sub-path is parsed in CMIS form when the room is a CMIS workspace.
        String room = DocumentLinkHandler.getRoom(path);
        startActivity(this, room, DocumentLinkHandler.getCurrentSubFilePath(path, ValnoroSdkCmis.isWorkspaceCmis(room)),
                null, DocumentLinkHandler.getFolder(path), path, null, mUserDetails, true);
    }

    @Override
    public void onBackPressed() {
        if (mAdapter.hasSelections()) {
            mAdapter.clearSelections();
            showMultiSelectionActionBar(false, 0);
        } else if (!isInRoot() && isDrawerOpen()) {
            closeDrawer();
        } else if (isInRoot()) {
            NavigationListAdapter.clearSelections();
            finish();
        } else {
            handleBackPath();
            activityFinished = true;
        }
    }

    private void handleBackPath() {
        if (isInRoot()) {
            NavigationListAdapter.resetItemSelected();
        }
        // finish() does not end the method. The link navigation below still runs, and finish() is
        // called again at the end.
        if (TextUtils.isEmpty(mWorkspace)) {
            setResult(56);
            finish();
        }
        if (ValnoroSingleton.getAllWorkspaces() == null && !isExchange(mWorkspace)) {
            finish();
        }
        // This moves to the parent of the linked path. It opens that folder while it still has a
        // subfolder and otherwise opens the room root "/".
        if (!TextUtils.isEmpty(mFilePath) && DocumentLinkHandler.containsSubFolder(mFilePath)) {
            String path = DocumentLinkHandler.getPathWithPrecedingFileAddress(mFilePath);
            if (DocumentLinkHandler.containsSubFolder(path)) {
                openFilePath(path);
            } else {
                startActivity(this, DocumentLinkHandler.getRoom(mFilePath), "/", null,
                        null, path, null, mUserDetails, false);
            }
        }
        finish();
    }

    private void handleRemoveItemFromOffline(final FolderOrDocument selectedFod) {
        handleRemoveItemFromOffline(selectedFod, true);
    }

}
