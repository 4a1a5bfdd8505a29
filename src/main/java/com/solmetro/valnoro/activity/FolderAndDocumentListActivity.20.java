package com.solmetro.valnoro.activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.AbsListView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.EmbeddedNotificationsFilter;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.EditCollaborationJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.HideNotificationJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.MountDropboxSharedFolderJson;
import com.valnoro.api.sdk.json.MoveJson;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List screen for a folder or workspace. It also holds the background tasks for accepting Dropbox
 * invitations, toggling collaboration, moving the current selection and clearing shared-with-me
 * notifications.
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {
    /**
     * Used as the page size for synced-cache listings. Only page 0 is requested, so at most this
     * many entries are loaded per folder.
     */
    public static Integer PAGE_SIZE = 100;

    private Context mContext;

    private String mFolder;
    private String mWorkspace;
    private FolderAndDocumentListAdapter mAdapter;
    private Sort mSort = Sort.BY_NAME;

    private String mDropboxUserFolder;

    private String mCmisPath;

    /**
     * Mounts a shared Dropbox folder, loads its parent and itself into the synced cache, then
     * opens it. A null result always means failure.
     */
    private class DropboxAcceptInvitationTask extends AsyncTask<Void,Void,FolderJson> {

        private String mDropboxUserFolder;
        private WDFolder mSharedFolder;
        private ProgressDialog  mSpinner;

        public DropboxAcceptInvitationTask(WDFolder sharedFolder, String dropboxUserFolder) {
            mSharedFolder = sharedFolder;
            mDropboxUserFolder = dropboxUserFolder;
        }

        @Override
        protected void onPreExecute()  {
            mSpinner = new ProgressDialog(FolderAndDocumentListActivity.this);

            Resources resources = FolderAndDocumentListActivity.this.getResources();
            String message = resources.getString(R.string.please_wait);
            mSpinner.setMessage(message);
            mSpinner.setIndeterminate(true);
            // The dialog cannot be cancelled, so the user stays put until the mount ends.
            // onPostExecute dismisses it on both outcomes.
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        // Loads the listing of the given folder into the synced cache
        private void getSyncedCacheListDocuments(ValnoRoApiManager valnoRoApiManager, String room, String path) throws ValnoroSDKException {
            ListDocumentsVdrJson listDocuments = new ListDocumentsVdrJson();
            listDocuments.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);
            listDocuments.setFolders(true);
            listDocuments.setPageNumber(0);
            listDocuments.setPageSize(PAGE_SIZE);
            listDocuments.setDocumentFilter(VdrDocumentFilter.ALL);
            listDocuments.setOrderAscending(!Boolean.valueOf(mSort.getAscending()));
            listDocuments.setFolderPath(path);
            // The folder id is derived from the string room + ":" + path. For room "r1" and path
            // "/a/b" the input is "r1:/a/b".
            Integer folderId = Util.getIntegerFromString(room + ":" + path);
            listDocuments.setFolderId(folderId);
            valnoRoApiManager.getSyncedCacheApiClient().listDocuments(room, listDocuments);

        }

        @Override
        protected FolderJson doInBackground(Void... args) {
            try {
                MountDropboxSharedFolderJson mountDropboxSharedFolderJson = new MountDropboxSharedFolderJson();
                mountDropboxSharedFolderJson.setExternalRepositoryGuid((mSharedFolder.getFolderJson()).getExternalIdentifier().getExternalRepositoryUuid());
                mountDropboxSharedFolderJson.setSharedFolderId(mSharedFolder.getSharedFolderId());
                ValnoRoApiManager valnoRoApiManagerInstance = ValnoRoComponentManager.getValnoRoApiManager();
                String path = valnoRoApiManagerInstance.getWebOnlyApiClient().mountDropboxSharedFolder(mountDropboxSharedFolderJson).getPath_lower();
                // A null path falls through to return null, which shows the failure toast.
                if(path != null) {
                    String room = mSharedFolder.getRoom();

                    GetFolderInfoJson folderInfo = new GetFolderInfoJson();
                    folderInfo.setRoomGuid(room);
                    folderInfo.setPath(path);
                    FolderJson folderInfoResponse = valnoRoApiManagerInstance.getSyncedCacheApiClient().getFolderInfo(folderInfo);

                    // For "/a/b", pos is 2 and the parent "/a" is listed first. For "/a", pos is
                    // 0, so no parent is listed. With no slash, pos is -1.
                    int pos = path.lastIndexOf("/");
                    if(pos > 0) {
                        String parentPath = path.substring(0, pos);

                        getSyncedCacheListDocuments(valnoRoApiManagerInstance, room, parentPath);
                    }
                    getSyncedCacheListDocuments(valnoRoApiManagerInstance, room, path);
                    return folderInfoResponse;
                }
            } catch (Exception e) {
                // Any failure, including a missing external identifier, ends as null and is
                // reported only through the failure toast.
                WDLog.getLog().printStackTrace(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(FolderJson folderInfo) {
            super.onPostExecute(folderInfo);

            // Dismissed before the adapter check, so the spinner closes even when the UI part is
            // skipped.
            mSpinner.dismiss();
            if (mAdapter == null) {
                return;
            }

            if(folderInfo != null) {
                String name = folderInfo.getName();
                Toast.makeText(mContext, mContext.getString(R.string.dropbox_invitation_accepted_successfully, name != null ? name : ""), Toast.LENGTH_LONG).show();
                Set<WorkspaceCapabilityType> folderCapabilities = folderInfo.getFolderCapabilities();
                // Set before the onResume() call so that call already sees a pending start.
                mPendingStartActivity = true;
                String fullPath = folderInfo.getFullPath();
                onResume();
                // Capabilities are passed as the Set's string form, or null when the server sent
                // none.
                startActivity(mContext, folderInfo.getRoom(), folderInfo.getId().toString(), null, name, "", null, mUserDetails, false, false, folderCapabilities == null ? null : folderCapabilities.toString(), fullPath, null, folderInfo.getUuid(), mDropboxUserFolder);

            } else {
                Toast.makeText(mContext, mContext.getString(R.string.dropbox_unable_to_accept_invitation), Toast.LENGTH_LONG).show();
                onResume();
            }
        }
    }

    /**
     * Sets or clears collaboration for one document. The list refreshes only on full success.
     * Failures are logged with no message.
     */
    private class EditCollaborationTask extends AsyncTask<Void, String, Boolean> {
        String documentGuid;
        boolean collaboration;

        EditCollaborationTask(final String documentGuid, final boolean collaboration) {
            this.documentGuid = documentGuid;
            this.collaboration = collaboration;
        }
        @Override
        protected Boolean doInBackground(Void... args) {
            ValnoRoApiManager valnoRoApiManagerInstance = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getAccount());
            Boolean res = false;
            try {
                EditCollaborationJson editCollaborationJson = new EditCollaborationJson();
                editCollaborationJson.setIsCollaboration(collaboration);
                Set<String> documentGuids = new HashSet<String>();
                documentGuids.add(documentGuid);
                editCollaborationJson.setDocumentGuids(documentGuids);
                BulkOperationResultJson bulkOperationResultJson = valnoRoApiManagerInstance.getWebOnlyApiClient().editCollaboration(editCollaborationJson);
                res = bulkOperationResultJson.isFullSuccess();
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            if(res) {
                asyncRefresh();
            }
        }
    }

    /**
     * Moves the items of the shared folder selection into this screen's folder.
     */
    class MoveTask extends AsyncTask<Void, Void, Boolean> {

        private FolderOrDocument fod;
        private String cmisPath;
        private String roomId;

        int errorCode = 0;
        private List<FolderOrDocument> refreshedList;

        public MoveTask(){}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copied on the UI thread before the background work starts, so doInBackground uses
            // fixed values.
            cmisPath = mCmisPath;
            roomId = mWorkspace;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            ValnoRoApiManager valnoRoApiManagerInstance = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount());
            final MoveJson moveJson = new MoveJson();
            Set<String> folderPathSet = new HashSet<String>();
            Set<Integer> folderIdSet  = new HashSet<Integer>();
            Set<String>  folderGuidSet  = new HashSet<String>();
            Set<String>  documentGuidSet  = new HashSet<String>();
            // CMIS folders go by path, other folders by id and guid, and documents by the path
            // derived from their guid.
            List<FolderOrDocument> foi = (List<FolderOrDocument>) AbstractBaseListActivity.getFolderSelectionInputObject();
            for(int i=0; i<foi.size(); i++) {
                // fod keeps the last selected item after the loop. The failure dialog uses its
                // name and type.
                fod = foi.get(i);
                if(fod.isFolder()) {
                    if(fod.getCmisFolder() != null) {
                        String s = ValnoroSdkCmis.getPathFromGuid(fod.getGuid());
                        folderPathSet.add(s);
                    }
                    else {
                        folderIdSet.add(fod.getId());
                        if(fod.getGuid() != null) {
                            folderGuidSet.add(fod.getGuid());
                        }
                    }
                }
                else {
                    String s = ValnoroSdkCmis.getPathFromGuid(fod.getGuid());
                    documentGuidSet.add(s);
                }
            }

            if(folderPathSet.size() > 0) {
                moveJson.setFolderPaths(folderPathSet);
            }

            // Folder guids are sent only when the server reports support and at least one guid was
            // collected. Otherwise the ids are sent.
            if(ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && folderGuidSet.size() > 0) {
                moveJson.setFolderGuids(folderGuidSet);
            }
            else if (folderIdSet.size() > 0) {
                moveJson.setFolderIds(folderIdSet);
            }

            if(documentGuidSet.size() > 0) {
                moveJson.setDocumentGuids(documentGuidSet);
            }

            // A non-root mFolder must be a decimal integer string, because it is parsed as the
            // target id. Null or "/" is sent as the target path.
            if((mFolder != null) && !(mFolder.equals("/"))) {
                moveJson.setTargetId(Integer.parseInt(mFolder));
            }
            else {
                moveJson.setTargetPath(mFolder);
            }

            // In CMIS the target is always a path. The id is cleared, and a null or "/" path
            // becomes the workspace's CMIS root path.
            if(cmisPath != null || ValnoroSdkCmis.isWorkspaceCmis(roomId)) {
                moveJson.setTargetId(null);
                if(cmisPath == null || cmisPath.equals("/"))
                    cmisPath = ValnoroSdkCmis.getWorkspaceCmisPath(roomId);
                moveJson.setTargetPath(cmisPath);
            }

            try {

                // The refreshed items are fetched here, off the UI thread, and only on full
                // success. onPostExecute only hands them to the adapter.
                BulkOperationResultJson result = valnoRoApiManagerInstance.getWebOnlyApiClient().moveFilesFolders(roomId, moveJson);
                if(result.isFullSuccess()) {
                    refreshedList = mAdapter.refreshList(false).getItems();
                }
                return result.isFullSuccess();
            } catch (ValnoroSDKException e) {
                // Kept so onPostExecute can pick the message for known server errors.
                errorCode = e.getErrorCode();
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if(success == null || FolderAndDocumentListActivity.this == null) {
                return;
            }
            // The comparison is by identity. It holds because the returned boolean is boxed
            // through Boolean.valueOf, which yields Boolean.TRUE.
            if(success == Boolean.TRUE) {
                if(mAdapter != null) {
                    mAdapter.repopulate(refreshedList);
                }
                // The special negative-id workspaces are not cached
                if ( mWorkspace.equals("-3") || mWorkspace.equals("-5") ||
                        mWorkspace.equals("-4") || mWorkspace.equals("-6") ){
                    return;
                }
                backgroundUpdateManager.cacheNow(mWorkspace);
            }
            else
            {
                String message;
                try {
                    // Checks run in priority order: no network first, then a folder name already
                    // in the list, then known error codes. Otherwise the generic message names the
                    // item.
                    String title = getString(R.string.move_failed_title);
                    message = getString(R.string.move_failed_msg, fod.getName());
                    if (!NetworkHelper.isDataNetworkAvailable(FolderAndDocumentListActivity.this)) {
                        message = getString(R.string.composer_error_network);
                    } else if (fod.isFolder() && mAdapter.isNameAlreadyInList(fod.getName())) {
                        message = getString(R.string.move_folder_warning_name_already_exists);
                    } else if (errorCode == 10402) {
                        // Missing Google Drive permissions
                        message = fod.isFolder() ?
                                getString(R.string.external_repository_no_google_drive_permissions_update_folder) :
                                getString(R.string.external_repository_no_google_drive_permissions_update);
                    }

                    CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, message);
                }
                catch (Exception e){
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }
    }

    /**
     * A static class, so it keeps no reference to an enclosing activity. It holds only the Context
     * passed in. Hides the embedded notifications of the given items under the SHARED_WITH_ME
     * filter.
     */
    public static class ClearTask extends AsyncTask<Void, Void, Boolean> {

        private ArrayList<EmbeddedNotificationJson> mSelectedEmbeddedNotifications;
        private ArrayList<FolderOrDocument> mFods;
        private Context mContext;

        public ClearTask(Context context, ArrayList<FolderOrDocument> fods) {
            mContext = context;
            mFods = fods;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                // A null or empty list, or items without notifications, return false without
                // sending any request.
                if((mFods == null) || (mFods.size() == 0)){
                    return false;
                }
                // get selected notifications
                mSelectedEmbeddedNotifications = new ArrayList<EmbeddedNotificationJson>();
                for(int i=0; i<mFods.size(); i++) {
                    EmbeddedNotificationJson embeddedNotification = mFods.get(i).getEmbeddedNotification();
                    if(embeddedNotification != null) {
                        mSelectedEmbeddedNotifications.add(embeddedNotification);
                    }
                }
                if(mSelectedEmbeddedNotifications.size() == 0) {
                    return false;
                }

                // construct the request
                HideNotificationJson hideNotificationJson = new HideNotificationJson();
                hideNotificationJson.setAllNotifications(false);
                hideNotificationJson.setFilter(EmbeddedNotificationsFilter.SHARED_WITH_ME.toString());
                // The set drops duplicate uuids. The toast below still counts notifications, not
                // distinct uuids.
                Set<String> uuids = new HashSet<String>();
                for(EmbeddedNotificationJson embeddedNotification : mSelectedEmbeddedNotifications) {
                    uuids.add(embeddedNotification.getNotificationUuid());
                }
                hideNotificationJson.setNotificationUuids(uuids);

                // send the hide notification request
                ValnoRoApiManager valnoRoApiManagerInstance = ValnoRoComponentManager.getValnoRoApiManager();
                BulkOperationResultJson result = valnoRoApiManagerInstance.getWebOnlyApiClient().hideEmbeddedNotification(hideNotificationJson);
                return result.isFullSuccess();
            }
            catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // success is never null, since doInBackground returns false on every failure path.
            // true also means the notification list was built and is not empty.
            if(success.equals(Boolean.TRUE)) {
                if(mSelectedEmbeddedNotifications.size() == 1) {
                    Toast.makeText(mContext, mContext.getString(R.string.shared_with_me_item_was_cleared_successfully), Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(mContext, mContext.getString(R.string.shared_with_me_items_were_cleared_successfully), Toast.LENGTH_LONG).show();
                }
            }
            // The owning screen is refreshed whether or not the hide succeeded.
            if(mContext instanceof HomePageActivity) {
                ((HomePageActivity) mContext).onResume();
            }
            else if(mContext instanceof SharedWithMeListActivity) {
                ((SharedWithMeListActivity) mContext).onResume();
            }
        }
    }
}
