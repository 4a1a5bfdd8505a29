package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.async.RequestPermissionTask;
import com.solmetro.valnoro.dialog.NewFileDialog;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.upload.UploadTask;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.enums.SearchContext;
import com.valnoro.api.sdk.enums.SearchFilter;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.ArrayList;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity
        implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener
{
   private String mCmisPath;
   private FolderAndDocumentListAdapter mAdapter;
   private String mWorkspace;
   private String mWorkspaceFolder;
   private String mConnectorUuid;
   private NewFileDialog mRenameFileDialog = null;
   private String mFolder;
   private boolean searchSubmitted = false;


    private static void showComments(final AbstractBaseListActivity activity, final UserDataJson userDetails, final Account account,  String workspace, final String workspaceFolder, final FolderOrDocument document, final String commentLink, final Boolean commentLinkReply, DocumentVersionJson versionJson) {
        // Commenting is allowed only when permissions exist and the comment flag is Boolean.TRUE.
        // Null permissions or a null flag both lead to the request dialog.
        boolean allowCommenting = document.getPermissionsJson() != null && document.getPermissionsJson().getComment() == Boolean.TRUE;
        if (allowCommenting) {
            Intent i = new Intent(activity, CommentsActivity.class);
            i.putExtra("guid", document.getGuid());
            i.putExtra("document-name", document.getName());
            if (versionJson != null) {
                i.putExtra("document_version", versionJson);
            }
            i.putExtra("document_detail", document);
            // When workspace is null, workspaceFolder is sent in its place.
            i.putExtra("workspace", workspace == null ? workspaceFolder : workspace);
            i.putExtra("document_detail", document);
            i.putExtra("activeAccount", account);
            i.putExtra("user_detail", userDetails);

            if (commentLink != null) {
                i.putExtra("document_link_comments", commentLink);
                i.putExtra("document_link_comments_reply", commentLinkReply);
            }
            activity.startActivity(i);
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            alertDialog.setMessage(activity.getString(R.string.comment_request_permission));
            alertDialog.setTitle(activity.getString(R.string.document_no_view_permission_positive_button));
            // The button is registered with an empty Message only so that it exists. The real
            // click handler is attached in onShow instead, so a click doesn't auto-dismiss the
            // dialog, and the dialog is handed to RequestPermissionTask.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.comment_request_button), new Message());
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // getButton only returns the button once the dialog is shown, which is why the
                    // listener is attached here rather than before show().
                    Button button = ((AlertDialog) dialogInterface)
                            .getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new RequestPermissionTask(activity, RequestPermissionTask.PermissionType.DOCUMENT, document.getGuid(), document.getFolder(), false, account, alertDialog, PermissionRequestTypeExternalInterface.COMMENT, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Back and outside touches are ignored, so the user must pick request or cancel.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * The server is asked for fresh document info only when online and comment permission isn't
     * already granted. If the fetch fails, newDocData keeps the original document, so showComments
     * falls back to the request-permission dialog.
     */
    private static void updateDocumentInfoAndShowComments(final AbstractBaseListActivity activity, final UserDataJson userDetails, final Account account, final String wks, final String workspaceFolder, final FolderOrDocument document, final String commentLink, final Boolean commentLinkReply, final DocumentVersionJson versionJson) {
         if (NetworkHelper.isDataNetworkAvailable(activity) &&
                ( document.getPermissionsJson() == null
                 ||   document.getPermissionsJson().getComment() != Boolean.TRUE)) {
             new AsyncTask<Void,Void,Void>(){

                FolderOrDocument newDocData=document;

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        ValnoRoApiManager apiManager= ValnoRoComponentManager.getValnoRoApiManager();
                        DocumentJson _DocumentJson = apiManager.getSyncedCacheApiClient().getDocumentInfo(document.getGuid());
                        newDocData = new WDFile(_DocumentJson);
                    }
                    catch (Exception e) { WDLog.getLog().printStackTrace(e); }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // onPostExecute runs on the UI thread, so starting an activity or showing a
                    // dialog from here is allowed.
                    showComments(activity, userDetails, account, wks, workspaceFolder, newDocData, commentLink, commentLinkReply, versionJson);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        else {
             showComments(activity, userDetails, account, wks, workspaceFolder, document, commentLink, commentLinkReply, versionJson);
        }
    }

    /**
     * Returns silently, with no dialog, when offline, when the item isn't a WDFolder with a
     * Dropbox shared folder id, or when its external repository uuid is missing.
     */
    public void dropboxAcceptInvitation(final FolderOrDocument document) {
        if (!NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this))
        {
            return;
        }
        if (document == null || !(document instanceof WDFolder) || !hasDropboxSharedFolderId(document))
        {
            return;
        }
        final WDFolder folder = (WDFolder) document;
        if (folder.getFolderJson() == null || folder.getFolderJson().getExternalIdentifier() == null
                || folder.getFolderJson().getExternalIdentifier().getExternalRepositoryUuid() == null) {
            return;
        }

        LayoutInflater i = LayoutInflater.from(FolderAndDocumentListActivity.this);
        View dropboxView = i.inflate(R.layout.dropbox_accept_invitation_layout, null);

        //set time invited
        TextView timeInvitedTextView = (TextView)dropboxView.findViewById(R.id.timeInvited);
        String date = FolderAndDocumentListAdapter.getModifiedDateString(FolderAndDocumentListActivity.this, folder);
        if (!TextUtils.isEmpty(date)) {
            timeInvitedTextView.setText(date);
            timeInvitedTextView.setVisibility(View.VISIBLE);
        }

        TextView nameTextView = (TextView)dropboxView.findViewById(R.id.name);
        String name = document.getSharedFolderModifiedBy();
        if (name != null) {
            nameTextView.setText(name);
            nameTextView.setVisibility(View.VISIBLE);
            dropboxView.findViewById(R.id.name_email).setVisibility(View.VISIBLE);
        }

        TextView emailTextView = (TextView)dropboxView.findViewById(R.id.email);
        String email = document.getSharedFolderEmail();
        if (email != null) {
            emailTextView.setText(String.format("(%1$s)",email));
            emailTextView.setVisibility(View.VISIBLE);
            dropboxView.findViewById(R.id.name_email).setVisibility(View.VISIBLE);
        }

        //set message
        TextView messageTextView = (TextView)dropboxView.findViewById(R.id.message);
        String folderName = document.getName();
        // A null folder name is formatted as an empty string, so the message never shows "null".
        String content = getString(R.string.dropbox_accept_invitation_message_body, ((folderName == null) ? "" : folderName));
        if (!TextUtils.isEmpty(content)) {
            messageTextView.setText(content);
        }

        // Computed once from mWorkspaceFolder when the dialog is built. The Accept handler uses
        // this captured value.
        final String dropboxUserFolder = calculateDropboxUserFolderIfExisting(mWorkspaceFolder);

        new AlertDialog.Builder(FolderAndDocumentListActivity.this)
                .setView(dropboxView)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.dropbox_accept_invitation_accept_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AsyncTask<Void, Void, FolderJson> acceptInvitationTask = new DropboxAcceptInvitationTask(folder, dropboxUserFolder);
                        acceptInvitationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Returns the text before "'s Dropbox", e.g. "abc's Dropbox/x" gives "abc". Returns null for a
     * null or empty path, when the marker is missing, or when it sits at index 0, so the result is
     * never empty.
     */
    private String calculateDropboxUserFolderIfExisting(String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return null;
        }
        int dropboxIndex = path.indexOf("'s Dropbox");
        if (dropboxIndex <=0)
        {
            return null;
        }
        return path.substring(0, dropboxIndex);
    }

    public int getTotalNumberOfItemsInList() {
        return this.mAdapter.getNumberOfTotalItems();
    }

    /**
     * Makes a server request on the calling thread for the read-confirmation flag of the room's
     * root "/" folder. Returns false when the workspace is unknown, the flag is null or false, or
     * anything throws, including a non-numeric room id.
     */
    public boolean doesRequireReadConfirmation() {
        boolean readConfirmationRequired = false;
        WorkspaceInfoJson room = ValnoroSdkCmis.getWorkspace(this.mWorkspace);
        if (room != null) {
            try {
                ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();
                GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                getFolderInfoJson.setRoomId(Integer.parseInt(room.getId()));
                getFolderInfoJson.setPath("/");
                FolderJson foldeData = apiManager.getWebOnlyApiClient().getFolderInfo(getFolderInfoJson);
                if (foldeData.getReadConfirmationRequired() != null && foldeData.getReadConfirmationRequired().equals(Boolean.TRUE)) {
                    readConfirmationRequired = true;
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        return readConfirmationRequired;
    }

    /**
     * Returns true only when the no-Wi-Fi dialog was shown. A non-null forceUpload means the
     * dialog was already answered: TRUE forces the upload and toasts, FALSE returns false without
     * a toast.
     */
    private boolean needNoWifiDialogStartUpload(final UploadTask uploadTask, Boolean forceUpload) {


        //if forceUpload!=null that mean showing the dialog already done.
        if (forceUpload != null) {
            if (forceUpload.equals(Boolean.TRUE)) {
                uploadTask.forceUpload();
            } else
                return false;
        } else {
            // Offline, or not restricted to Wi-Fi, means no dialog is needed; the upload stays
            // enqueued and only a toast is shown.
            if (!NetworkHelper.isDataNetworkAvailable(this) || !ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {
                Toast.makeText(this, getString(R.string.so_upload_enqueued_toast), Toast.LENGTH_LONG).show();
                return false;
            }

            String title = getString(R.string.no_wifi_dialog_title);
            String msg = getString(R.string.no_wifi_dialog_text);

            AlertDialog alertDialog = new AlertDialog.Builder(this)

                    .setMessage(msg).setTitle(title)
                    .setCancelable(false)
                    .setNegativeButton(getResources().getString(R.string.button_wait), new DialogInterface.OnClickListener() {
                        // Wait does nothing, so the task is left as it is, unforced.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.button_transfer), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadTask.forceUpload();
                            Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.so_upload_enqueued_toast), Toast.LENGTH_LONG).show();

                        }
                    })
                    .create();
            alertDialog.setCancelable(false);
            alertDialog.show();
            return true;
        }
        Toast.makeText(this, getString(R.string.so_upload_enqueued_toast), Toast.LENGTH_LONG).show();
        return false;
    }
    /**
     * Same decision as needNoWifiDialogStartUpload, but every path ends in
     * TryToUploadAndDisplayToastIfNeeded. Wait and the no-dialog path pass FALSE, Transfer passes
     * TRUE.
     */
    private boolean needNoWifiDialogStartMultiUpload(final ArrayList<String> arrayUris, final boolean afterActionDeleteSourceFile,final boolean notifyRecipients) {

        if (!NetworkHelper.isDataNetworkAvailable(this) || !ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {
            TryToUploadAndDisplayToastIfNeeded(arrayUris, afterActionDeleteSourceFile,notifyRecipients, Boolean.FALSE);
            return false;
        }

        String title = getString(R.string.no_wifi_dialog_title);
        String msg = getString(R.string.no_wifi_dialog_text);

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(msg).setTitle(title)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.button_wait),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TryToUploadAndDisplayToastIfNeeded(arrayUris, afterActionDeleteSourceFile, notifyRecipients, Boolean.FALSE);
                    }})
                .setPositiveButton(getResources().getString(R.string.button_transfer), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TryToUploadAndDisplayToastIfNeeded(arrayUris, afterActionDeleteSourceFile, notifyRecipients, Boolean.TRUE);
                    }})
                .create();

        alertDialog.setCancelable(false);
        alertDialog.show();
        return true;
    }

    /**
     * Tries each URI in order and gathers non-null messages, one per line, into a single toast. An
     * empty list or all-null results show nothing. The multi flag is true only for two or more
     * URIs.
     */
    private void TryToUploadAndDisplayToastIfNeeded(final ArrayList<String> arrayUris, final boolean afterActionDeleteSourceFile, final boolean notifyRecipients, final Boolean forceUpload) {
        String message = "";
        for (int i = 0; i < arrayUris.size(); i++) {
            String newMessage = TryToUpload(arrayUris.get(i), afterActionDeleteSourceFile, notifyRecipients, arrayUris.size() > 1, forceUpload);
            if (newMessage != null)
                message += newMessage + "\n";
        }

        if (!message.isEmpty())
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public boolean shouldShowAdvancedSearchFilterLabels() {
        // Labels need the advanced search server value, search mode, a valid origin, an adapter,
        // and search text the adapter finds too short. They also need either no submitted search
        // or an empty mFolder.
        return ServerDependentValues.getValue(ServerDependentValues.Value.ADVANCED_SEARCH) != null && inSearchMode() && !invalidOriginatingFilterType() && mAdapter != null && mAdapter.isSearchTextTooShort(mFolder) && (!isSearchSubmitted() || TextUtils.isEmpty(mFolder));
    }

    /**
     * The ids "-3" to "-6" are the special listings rejected as a search origin; "-3" and "-5" are
     * the ones isInOfflineAccess and isInRecentLocations test.
     */
    private boolean invalidOriginatingFilterType(String workspaceFolder) {
        return workspaceFolder != null && (
                workspaceFolder.equals("-3") ||
                        workspaceFolder.equals("-4") ||
                        workspaceFolder.equals("-5") ||
                        workspaceFolder.equals("-6")
        );
    }

    public boolean invalidOriginatingFilterType() {
        // mWorkspaceFolder counts only while in search mode; mWorkspace is always checked.
        return invalidOriginatingFilterType(mWorkspace) || (isInSearchMode() && invalidOriginatingFilterType(mWorkspaceFolder));
    }


    public boolean isInRecentLocations() {
        return "-5".equals(mWorkspace);
    }

    public boolean isInOfflineAccess() {
        return "-3".equals(mWorkspace);
    }

    // Gets the selected search context
    public SearchContext getSearchContext() {
        if (mConnectorUuid != null) {
            return SearchContext.TRANSIENT;
        }
        if (mWorkspaceFolder != null) {
            if (mWorkspaceFolder.equals("-1")) {
                return SearchContext.INBOX;
            } else if (mWorkspaceFolder.equals("-2")) {
                return SearchContext.SENT_ITEMS;
            } else if (getFolderJson() == null) {
                return SearchContext.WORKSPACE;
            } else {
                return SearchContext.FOLDER;
            }
        } else {
            return SearchContext.GLOBAL;
        }
    }

    // Gets the search filter options; every filter is offered in each search context
    public SearchFilter[] getSearchFilterValues() {
        getSearchContext();
        return SearchFilter.values();
    }

    public boolean isSearchSubmitted() {
        return searchSubmitted;
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    private void setSelectAllVisibility() {
        if (mMenu != null && mMenu.findItem(R.id.select_all) != null) {
            boolean moreThanOneDocuments = mAdapter.getCount() > 0;
            // A favorites-only list holding 100 or more items hides Select All as well.
            boolean limitError = this.isFavoriteFilesOnly() && this.getTotalNumberOfItemsInList() >= 100;
            mMenu.findItem(R.id.select_all).setVisible(moreThanOneDocuments && !isAllSelected() && !mAdapter.hasWorkspaces() && !limitError);
        }
    }

    public void newFoldeeCreated() {
        this.asyncRefreshList();

    }

    @Override
    public boolean isRoot() {
        return false;
    }

    public void createNewOnlineDoc(NewFileDialog.NewFileType newFileType) {
        mRenameFileDialog = new NewFileDialog(this, newFileType);
        mRenameFileDialog.show();
    }

    @Override
    public void createNewFile(String newName) {

        Log.d("----1----","screateNewFile: 222 " + newName);
        final DocumentJson newDocumentJson = new DocumentJson();
        newDocumentJson.setName(newName);
        newDocumentJson.setDocumentName(newName);
        newDocumentJson.setFilename(newName);
        WDFile newFileAsWdFile = new WDFile(newDocumentJson);
        if (!checkRestrictions(newFileAsWdFile, false)) {
            return;
        }
        // For an iManage workspace with no path yet, the path comes from the workspace's external
        // id.
        if (IManageUtil.isImanage(mWorkspace) && mCmisPath == null) {
            mCmisPath = ValnoroSdkCmis.getWorkspace(mWorkspace).getExternalIdentifier().getExternalId();
            String.valueOf(Util.getIntegerFromString(mCmisPath));
        }

        Intent launchIntent = new Intent(this, OfficeOnlineActivity.class);
        // mWorkspace must resolve to a workspace, since its uuid is read unconditionally when the
        // intent is filled.
        WorkspaceInfoJson nextWorkSpace = ValnoroSingleton.getWorkspace(mWorkspace);
        {
            // Folder GUIDs are sent only to servers that support them and only for non-CMIS
            // workspaces. With no mFolder the root folder uuid is used. Otherwise the folder is
            // read from cache only, and a missing folder or uuid leaves the extra unset.
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && !ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
                ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();
                try {
                    if(mFolder==null) launchIntent.putExtra("folder", nextWorkSpace.getRootFolderUuid());
                    else {
                        FolderJson folderJson = apiManager.getCacheOnlyApiClient().getFolder(mWorkspace, mFolder);
                        if (folderJson != null && folderJson.getUuid() != null)
                            launchIntent.putExtra("folder", folderJson.getUuid());
                    }
                } catch (ValnoroSDKException e) {
                    e.printStackTrace();
                }
            }
        }

        // CMIS workspaces pass a path instead of a GUID, defaulting to "/" when none is known.
        if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
            launchIntent.putExtra("folder", mCmisPath != null ? mCmisPath : "/");
        }
        launchIntent.putExtra("new_file_name", newName);
        launchIntent.putExtra("Workspace", nextWorkSpace.getUuid());
        // The result comes back in onActivityResult under OFFICE_ONLINE.
        startActivityForResult(launchIntent, AbstractBaseListActivity.OFFICE_ONLINE);

    }

    private void UpdateLastUsage(FolderOrDocument folder) {
        String path = folder.getFullPath();
        Integer parentFolderId = null;
        // A parent id is sent only when the last slash is past index 1. For example "/a/b" has it
        // at 2 and gets one, while "/a" has it at 0 and doesn't.
        if (path != null && (folder.getFullPath().lastIndexOf("/") > 1)) {
            parentFolderId = folder.getParentFolderId();
        }
        String workspace = folder.getRoom();
        String foldercmis = null;
        // CMIS rooms and a null room use the CMIS workspace id. iManage always sends the parent
        // id. Other CMIS rooms send the folder path with a trailing file name removed, e.g.
        // "/x/y/f.doc" with file name "f.doc" becomes "/x/y".
        if (ValnoroSdkCmis.isWorkspaceCmis(folder.getRoom()) || folder.getRoom() == null)
        {
            if (IManageUtil.isImanage(folder.getRoom())) {
                workspace = ValnoroSdkCmis.getWorkspaceCmisId(folder.getRoom());
                parentFolderId = folder.getParentFolderId();
            }
            else {
                foldercmis = folder.getCmisFolder();
                if (folder.getFilename() != null && foldercmis.endsWith(folder.getFilename()))
                    foldercmis = foldercmis.substring(0, foldercmis.lastIndexOf("/"));
                workspace = ValnoroSdkCmis.getWorkspaceCmisId(folder.getRoom());
            }
        }
        ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), folder.getGuid(), workspace, parentFolderId, foldercmis);
    }
}
