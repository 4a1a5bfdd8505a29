package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.async.DownloadOriginalFileTask;
import com.solmetro.valnoro.async.DownloadPreviousVersionFileTask;
import com.solmetro.valnoro.async.PausableTaskInterface;
import com.solmetro.valnoro.dialog.OpenWithHelper;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.storage.SecureStorageManager;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.solmetro.valnoro.watchdoxapi.utils.LogConfig;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.util.List;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {
    private String mWorkspace;
    private String mWorkspaceFolder;


    private DocumentVersionJson mSelDocVersionJson;
    private FolderAndDocumentListAdapter mAdapter;
    private PausableTaskInterface mDownloadOriginalFileTask;
    private FolderOrDocument mSelFolderOrDoc;
    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    private String mFilePath;
    private FetchFileNameTask mFetchFileTask;
    private ProgressDialog mProgressDialog;
    private DocumentLinkHandler.LinkAction mFileLinkAction = DocumentLinkHandler.LinkAction.VIEW;

    protected boolean mDownloadAlertDialogStatus;


    /**
     * Resolves the local path of a document off the main thread, then opens it on the main thread.
     */
    private class FetchFileNameTask extends AsyncTask<Void, Void, String> {

        FolderOrDocument mDocument;
        public FetchFileNameTask(FolderOrDocument wDocument) {
            mDocument = wDocument;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread because resolving the workspace name can call the
            // web-and-cache API client.
            String filePath = getFilePathIfCached(mDocument);
            LogConfig.logCacheDoc(false, "FetchFileNameTask.doInBackground :: FILE TO OPEN : " + filePath);
            return filePath;
        }

        @Override
        protected void onPostExecute(String fileName) {
            // A null or empty path opens nothing.
            if (!TextUtils.isEmpty(fileName)) {
                openOfflineFile(mDocument, fileName);
            }
            super.onPostExecute(fileName);
        }
    };

    /**
     * Opens, streams, downloads or hands off a document depending on link action, file type, cache
     * state, conversion status and policy. It returns true in every case except when an uncached
     * or cached original is sent to the permission flow for download.
     */
    private boolean viewOrDownloadDocument(FolderOrDocument document, DocumentVersionJson docVersionJson, UserDataJson userDetail, String documentLinkComments, Boolean isReply, Boolean openInHandset) {
        WorkspaceInfoJson workspaceInfo = getWorkspaceInfoFromFod(document);
        WDFolder parentFolder = null;
        if (document.getParentFolderId()!=null) {
            try {
                FolderJson rawParentFolder = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(document.getRoom(), document.getParentFolderId().toString());
                parentFolder = new WDFolder(rawParentFolder);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        boolean canEditInOffice = isActionAllowed(document, ItemActionType.EDITSMARTOFFICE, workspaceInfo, parentFolder);
        // A link action applies once. It is reset to VIEW when used, so later taps follow the
        // normal flow. A DOWNLOAD link on a document without original-download rights keeps its
        // action and falls through to the normal view flow.
        if (mFileLinkAction == DocumentLinkHandler.LinkAction.DOWNLOAD){ //In case the action was download, override download permission
            if (document.canDownloadOriginal()){
                //representing download from link, setting mSelFolderOrDoc variable to allow default flow
                mFileLinkAction = DocumentLinkHandler.LinkAction.VIEW;
                mSelFolderOrDoc = document;
                mDownloadAlertDialogStatus = true;
                // Request code 202 runs openWith on mSelFolderOrDoc once the storage permission is
                // granted.
                checkPermissionAndPerformAction("android.permission.WRITE_EXTERNAL_STORAGE", 202);
                return true;
            }
        }else if(mFileLinkAction == DocumentLinkHandler.LinkAction.EDIT){
            //In case the action was edit from link, override edit permission
            mFileLinkAction = DocumentLinkHandler.LinkAction.VIEW;
            // EDIT is always reset here. When Office editing is not allowed, the document falls
            // through to the normal view flow.
            mSelFolderOrDoc = document;
            if (canEditInOffice){
                Intent intent = new Intent(this, OfficeOnlineActivity.class);
                intent.putExtra("doc4edit", mSelFolderOrDoc);
                startActivityForResult(intent, OFFICE_ONLINE);
                return true;
            }
        }

        // Images and videos count as openable here only while the GD policy does not block copying
        // data out of the app.
        boolean isSupportedInOtherApps = (( document.isViewableImage() || document.isViewableVideo() ) && !GDUtils.isGoodBlockCopyFromApp(this));
        if (isSupportedInOtherApps || document.isViewable()) {
            //open in our apps
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
                // Viewers are started in their own tasks (see the flags near the end of this
                // branch), so more than one app task means a viewer may already be open. The scan
                // below matches a viewer by its base intent and compares the "document_detail"
                // extra with this GUID. A match is brought to front instead of opening a second
                // viewer.
                if (tasks.size()>1) {  //if there is a task of the root path
                    for (ActivityManager.AppTask task : tasks) {
                        if (task.getTaskInfo().baseIntent.toString().contains("ViewerActivity")) {
                            // bring an existing viewer of the same document to front
                            String activityDocGuid = ((WDFile) task.getTaskInfo().baseIntent.getExtras().get("document_detail")).getGuid();
                            if (document.getGuid().equals(activityDocGuid)) {
                                task.moveToFront();
                                return true;
                            }
                        }
                    }
                }
            }

            if (documentLinkComments != null) {
                updateDocumentInfoAndShowComments(this, mUserDetails, getValnoRoAPIClient().getAccount(),
                        mWorkspace, mWorkspaceFolder, document, documentLinkComments, isReply, docVersionJson);
            } else if (document.canSpotlight()) {
                // Documents with spotlight set are not opened. The user gets a permission notice
                // instead.
                Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.external_repository_user_dont_have_permissions), Toast.LENGTH_LONG).show();
                return true;
            } else {
                boolean isDocChachedInternaly = document.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE;
                // stream videos that are not cached, when the server supports it and it is not an audio record
                if (!isDocChachedInternaly && document.isViewableVideo() && !openInHandset && ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORT_VIDEO_STREAMING)!= null && !document.isViewableAudio()) {
                    VideoActivity.startVideo(document, this, getAccount(), null, false, docVersionJson, userDetail, documentLinkComments, isReply);
                } else {
                    Intent intent = new Intent(this, HandsetViewerActivity.class);
                    intent.putExtra("guid", document.getGuid());
                    intent.putExtra("document-name", document.getName());
                    if (docVersionJson != null) {
                        intent.putExtra("document_version", docVersionJson);
                    }
                    intent.putExtra("user_detail", userDetail);
                    intent.putExtra("document_detail", document);
                    // With no workspace, the folder is used. In a filtered list, items can come
                    // from different rooms, so the document's own room is used.
                    intent.putExtra("workspace", mWorkspace == null ? mWorkspaceFolder : isInFilteredList() ? document.getRoom() : mWorkspace);
                    if (documentLinkComments != null) {
                        intent.putExtra("document_link_comments", documentLinkComments);
                        intent.putExtra("document_link_comments_reply", isReply);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Each viewer gets its own task entry, which is what the AppTask scan
                        // above finds on the next tap.
                        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    }
                    startActivityForResult(intent, 5123);
                }
            }
        }

        else {
            boolean isDownloadedAndEncrypted = document.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE;
            // A conversion status of COMPLETED or NOT_INITIATED (any case), or no status at all,
            // leads to the download prompt. Any other status leads to open-with or Office Online
            // below.
            if (( (document.getPdfConversionStatus() != null && "COMPLETED".compareToIgnoreCase(document.getPdfConversionStatus()) == 0) ||
                    document.getPdfConversionStatus() == null || "NOT_INITIATED".compareToIgnoreCase(document.getPdfConversionStatus()) == 0)) {
                // this case we don't present dialog that we cant open it, instead of that we prompt the downloading question
                if (document.canDownloadOriginal()) {
                    // Download is refused only when the policy explicitly sets this flag to false.
                    // A missing policy or a null flag lets it proceed.
                    if (mUserDetails.getOrganizationPolicyJson() != null && mUserDetails.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps() != null && !mUserDetails.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps()) {
                        CommonExceptionHandler.showMessageDialog(this, getString(R.string.error_title), getString(R.string.denydownloadmessage));
                    } else {
                        this.mSelFolderOrDoc = document;
                        // An uncached file goes through the download dialog (201), which also
                        // needs the version. A cached file offers to open the local copy (203).
                        if (!isDownloadedAndEncrypted) {
                            mSelDocVersionJson = docVersionJson;
                            checkPermissionAndPerformAction("android.permission.WRITE_EXTERNAL_STORAGE", 201);
                        } else {
                            checkPermissionAndPerformAction("android.permission.WRITE_EXTERNAL_STORAGE", 203);
                        }
                        // This is the only path that returns false.
                        return false;
                    }
                }
                // Also reached when the original cannot be downloaded, in which case nothing is
                // shown.
                return true;
            } else {
                // Stored before the dialog because code 202 acts on mSelFolderOrDoc after the
                // permission is granted.
                this.mSelFolderOrDoc = document;
                // offer to open the document in another app
                if (isActionAllowed(document, ItemActionType.OPENWITH, workspaceInfo, parentFolder)) {
                    new AlertDialog.Builder(this).setMessage(R.string.fail_open_message)
                            .setPositiveButton(R.string.fail_open_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkPermissionAndPerformAction("android.permission.WRITE_EXTERNAL_STORAGE", 202);
                                }
                            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setCancelable(false).show();
                    return true;
                }
                // use copy original file
                if (NetworkHelper.isDataNetworkAvailable(this, true) && canEditInOffice) {
                    Intent intent = new Intent(this, OfficeOnlineActivity.class);
                    intent.putExtra("doc4edit", document);
                    startActivityForResult(intent, OFFICE_ONLINE);
                } else {
                    Toast.makeText(this, this.getString(R.string.fail_open_notification), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        }
        if (mWorkspace != Constants.SEARCH_REQUEST) {
            // With no workspaces loaded and outside exchange, this list has nothing to show once
            // the document is opened, so it closes.
            if (ValnoroSingleton.getAllWorkspaces() == null && !isExchange(mWorkspace))
                finish();
        }
        return true;
    }

    @Override
    protected void performActionAfterPermissionGranted(int requestCode) {
        super.performActionAfterPermissionGranted(requestCode);

        // Every request code acts on mSelFolderOrDoc, so nothing runs while it is null. That
        // includes 205, which otherwise uses mSellectedFoldersOrDocs.
        if (mSelFolderOrDoc != null) {
            UpdateLastUsage(mSelFolderOrDoc);
            switch (requestCode) {
                case 201:
                    this.confirmOriginalFileDownload(mSelFolderOrDoc, mSelDocVersionJson);
                    // Cleared so a later 201 for another document does not pick up this version.
                    mSelDocVersionJson = null;
                    break;
                case 202:
                    openWith(mSelFolderOrDoc, null, this);
                    break;
                case 203:
                    showDialogForOpenOfflineFile(mSelFolderOrDoc);
                    break;
                case 204:
                    handleUploadNewVersion(mSelFolderOrDoc);
                    break;
                case 205:
                    new OpenWithHelper(mSellectedFoldersOrDocs, this, true).openWith();
                default:
                    break;
            }
        }
    }

    private void showDialogForOpenOfflineFile(final FolderOrDocument document) {
        new AlertDialog.Builder(this).setTitle(R.string.open_secure_file_title).setMessage(getString(R.string.open_secure_file_message))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the GD policy blocks copy, the local file is not looked up and the
                        // document goes through openWith instead.
                        if (GDUtils.isGoodBlockCopyFromApp(FolderAndDocumentListActivity.this)){
                            FolderAndDocumentListActivity.openWith(document, null, FolderAndDocumentListActivity.this);
                        }else {
                            // Only one lookup runs at a time. A second tap while one is running is
                            // ignored.
                            if (mFetchFileTask == null || AsyncTask.Status.RUNNING != mFetchFileTask.getStatus()) {
                                mFetchFileTask = new FetchFileNameTask(document);
                                mFetchFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.no), null).show();
    }

    @Override
    public void WifiStateChanged(boolean isWifiEnabled, boolean isWifiConnectedToNetwork) {
        // Rows are redrawn on Wi-Fi changes. This does nothing before the adapter exists.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void openOfflineFile(FolderOrDocument document, String fileName) {
        // Cleared so the dialog can start a new lookup next time.
        mFetchFileTask = null;
        mFilePath = fileName;
        // try to avoid conflict with selected folder/file, since this is async task
        mSelFolderOrDoc = document;
        // A file already at the path opens directly. An internally cached file goes through
        // openWith, and anything else is copied to the path first.
        if (new File(this.mFilePath).exists()) {
            OpenOriginalFile(this.mFilePath);
        } else  {
            //if the file is in the internal cache it will not be decoded, and we sent the online flag to be opened.
            if (document.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {
                openWith(mSelFolderOrDoc, null, this);
            } else {
                executeCopyTaskInPool(new CopyOriginalFileTask(mSelFolderOrDoc, mFilePath));
            }
        }
    }

    private String getFilePathIfCached(FolderOrDocument document) {
        // getting workspace name.
        return SecureStorageManager.getDocumentPath(this, getWorkspaceName(document), document);

	}

    /**
     *
     * @param fod folder or document
     * @return name of workspace for fod
     */
    private String getWorkspaceName(FolderOrDocument fod){
        return FolderAndDocumentListActivity.getWorkspaceName(fod, this, getAccount());
    }
    /**
     * Static so that callers without this activity can build the storage path with their own
     * context and account.
     */
    public static String getWorkspaceName(FolderOrDocument fod, Context context, Account account) {
        String workspaceName = null;

        // not in a workspace
        if(fod.getRoom() == null || (fod.getRoom()!=null && fod.getRoom().equals("0"))) {
            return "exchange";
        } else {
            try {
                WorkspaceInfoJson room = ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebAndCacheApiClient().getWorkspaceInfo(fod.getRoom());
                if (room!=null) {
                    workspaceName = room.getName();
                }
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        // Null when the lookup throws or finds no room.
        return workspaceName;
    }

    private boolean confirmOriginalFileDownload(final FolderOrDocument document, final DocumentVersionJson docVersionJson) {
        // The dialog below does not block, so this method always returns the false set here; the
        // button handlers update the field later, after the user answers.
        mDownloadAlertDialogStatus = false;
        mFetchFileTask = null;
        //show preview confirm dialog
        new AlertDialog.Builder(FolderAndDocumentListActivity.this)
                .setMessage(getResources().getString(R.string.downloadmessage))
                .setTitle(getResources().getString(R.string.secure_transfer_mode))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Same rule as at the end of viewOrDownloadDocument: with no workspaces
                        // loaded outside exchange, the activity closes.
                        if (ValnoroSingleton.getAllWorkspaces() == null  && !isExchange(mWorkspace))
                            finish();
                    }
                }).setCancelable(false)
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (document == null){
                            return;
                        }
                        if (GDUtils.isGoodBlockCopyFromApp(FolderAndDocumentListActivity.this)){
                            FolderAndDocumentListActivity.openWith(document, docVersionJson, FolderAndDocumentListActivity.this);
                            return;
                        }
                        //prevent creating a new task if the download has already started.
                        if (docVersionJson != null && !docVersionJson.isIsCurrentVersion()) {
                            String workspaceName = FolderAndDocumentListActivity.getWorkspaceName(document,FolderAndDocumentListActivity.this,getValnoRoAPIClient().getAccount());
                            new DownloadPreviousVersionFileTask(FolderAndDocumentListActivity.this, (WDFile) document, docVersionJson.getVersionUuid(), DownloadTypes.ORIGINAL,
                                    SecureStorageManager.getDocumentPath(FolderAndDocumentListActivity.this, workspaceName, document),
                                    FolderAndDocumentListActivity.this.getValnoRoAPIClient(), mProgressDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // The field is set only after the user chooses to download, which is
                            // later than the return at the end of this method.
                            mDownloadAlertDialogStatus = true;
                        } else if(mDownloadOriginalFileTask == null || mDownloadOriginalFileTask.getStatus() != AsyncTask.Status.RUNNING) {
                            mDownloadOriginalFileTask = new DownloadOriginalFileTask(document, false, mProgressDialog, FolderAndDocumentListActivity.this,
                                    getValnoRoAPIClient(), isExchange(mWorkspace));
                            mDownloadOriginalFileTask.execute();
                            mDownloadAlertDialogStatus = true;
                        }
                    }
                }).show();
        return mDownloadAlertDialogStatus;
    }
    private void handleUploadNewVersion(FolderOrDocument selFolderOrDoc) {
        // select file
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any openable file type may be chosen. When no app can pick files, an error is shown
        // instead of the chooser.
        intent.putExtra("CONTENT_TYPE", "*/*");
        intent.setType("*/*");

        if (!ValnoroUtils.isIntentAvailable(this, intent)) {
            CommonExceptionHandler.showMessageDialog(this, getString(R.string.error_title), getString(R.string.no_file_selection_apps));
        } else {
            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.upload_file_menu_title));
            startActivityForResult(chooserIntent, UPLOAD_NEW_VERSION_OF_FILE);
        }
    }
    public static void startActivity(Context context, String room, String roomFolderGuid, String workspaceFolderGuid, String workspaceFolderName,
                                     String parentFolderId, FolderOrDocument document, UserDataJson userDetail, boolean force, boolean openInHandset) {
        startActivity(context, room, roomFolderGuid, workspaceFolderGuid, workspaceFolderName, parentFolderId, document, userDetail, force, openInHandset, null);
    }

    public static void startActivity(Context context, String room, String roomFolderGuid, String workspaceFolderGuid, String workspaceFolderName,
                                     String parentFolderId, FolderOrDocument document, UserDataJson userDetail, boolean force, boolean openInHandset, String documentLinkComments) {
        startActivity(context, room, roomFolderGuid, workspaceFolderGuid, workspaceFolderName, parentFolderId, document, userDetail, force, openInHandset, documentLinkComments, null, null);
    }

    public static void startActivity(Context context, String room, String roomFolderGuid, String workspaceFolderGuid, String workspaceFolderName,
                                     String parentFolderId, FolderOrDocument document, UserDataJson userDetail, boolean force, boolean openInHandset, String documentLinkComments, String deniedLinkToken, String deniedEmail){
        // The link token is passed as null. The denied token and email move to the slots after it.
        startActivity(context, room, roomFolderGuid, workspaceFolderGuid, workspaceFolderName, parentFolderId, document, userDetail, force, openInHandset, documentLinkComments, deniedLinkToken, null, deniedEmail, null);
    }

    public static void startActivity(Context context, String room, String roomFolderGuid, String workspaceFolderGuid, String workspaceFolderName,
                                     String parentFolderId, FolderOrDocument document, UserDataJson userDetail, boolean force, boolean openInHandset, String documentLinkComments, String linkToken, String deniedLinkToken, String deniedEmail){
        startActivity(context, room, roomFolderGuid, workspaceFolderGuid, workspaceFolderName, parentFolderId, document, userDetail, force, openInHandset, documentLinkComments, linkToken, deniedLinkToken, deniedEmail, null);
    }
}
