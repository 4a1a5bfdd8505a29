package com.solmetro.valnoro.activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.storage.SecureStorageManager;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.utils.LogConfig;
import com.solmetro.valnoro.watchdoxapi.utils.ProgressReportingRAF;
import com.solmetro.valnoro.watchdoxapi.utils.ProgressReportingRandomAccessFile;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.MarkOperationSDS;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.DeleteFolderJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionSdsJson;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,
        AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {
    private FolderAndDocumentListAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    private String mWorkspace;

    private class CopyOriginalFileTask extends AsyncTask<Void, Long, Boolean> {
        FolderOrDocument mDocument;
        String mDestinationFilePath;

        public CopyOriginalFileTask(FolderOrDocument document, String fileName) {
            mDocument = document;
            mDestinationFilePath = fileName;
        }


        ProgressReportingRAF outPutFile;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(FolderAndDocumentListActivity.this,
                    getString(R.string.copy_original_document), getString(R.string.please_wait), true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // outPutFile is created on the background thread. A cancel that comes before
                    // that point finds it null and has no effect.
                    if (outPutFile != null) {
                        outPutFile.cancelOperation();
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean res = false;
            File file = new File(mDestinationFilePath);
            LogConfig.logCacheDoc(false, "CopyOriginalFileTask.doInBackground() :: FILE TO copy : " + file);
            try {
                outPutFile = new ProgressReportingRandomAccessFile(mDocument.getGuid(), file, new ProgressReportingRAF.FileProgressListener() {
                    @Override
                    public void onProgress(String fileId, long progress) {
                        publishProgress(progress);
                    }
                });
                res = SecureStorageManager.copyOriginalDocument(FolderAndDocumentListActivity.this,
                        getValnoRoAPIClient().getAccount(), mDocument, outPutFile);
                if (res) {
                    // A copy that returned true still counts as failed if the user cancelled, so a
                    // partial file is never opened.
                    res = !outPutFile.isOperationCancelled();
                }
            } catch (FileNotFoundException e) {
                WDLog.getLog().printStackTrace(e);
            }
            return res;
        }

        /**
         * The dialog is indeterminate, so progress values are not displayed.
         */
        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The dialog may already be gone, for example after cancel or hide, so it is dismissed
            // only while showing.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            if (success) {
                OpenOriginalFile(mDestinationFilePath);
            } else {
                Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.open_original_doc_failed), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Shows the progress dialog again if the task is still running
         */
        public void resume() {
            if (mProgressDialog != null) {
                // The dialog is re-shown only while the copy is still running, so a finished task
                // does not bring back a stale dialog.
                if (getStatus() == Status.RUNNING && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }
        }

        /**
         * Hides the progress dialog while the task is still running
         */
        public void pause() {
            if (mProgressDialog != null) {
                if (getStatus() == Status.RUNNING && mProgressDialog.isShowing()) {
                    mProgressDialog.hide();
                }
            }
        }

    }

    class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        private boolean isFolder;
        boolean isSend;
        boolean isInbox;
        private int nDeletedFilesCount = 0;
        private int errorCode = 0;
        String successMessage;
        private List<FolderOrDocument> refreshedList;

        public DeleteTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            boolean hiddenDocumentsPresent = false;
            for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                FolderOrDocument doc = mSellectedFoldersOrDocs.get(i);
                // Items in room "0" are given a concrete room before deletion. Outside search mode
                // they get the current workspace. In search mode they get "-2" with FULL access
                // and "-1" otherwise. Only "-1" counts as hidden for the message text.
                if (doc.getRoom().equals("0")) {
                    String room;
                    if (!inSearchMode()) {
                        room = mWorkspace;
                    } else if (doc.getAccessLevel() == DocumentAccessLevel.FULL) {
                        room = "-2";
                    } else {
                        room = "-1";
                    }
                    int currentIndex = i;
                    ((WDFile) mSellectedFoldersOrDocs.get(currentIndex)).getDocumentJson().setRoom(room);
                    hiddenDocumentsPresent = room.equals("-1");
                }
            }
            // The message is built here, before doInBackground empties mSellectedFoldersOrDocs, so
            // the item count and the single item's name are still available. For example, three
            // selected items give the plural message with "3".
            String localTag = ((hiddenDocumentsPresent) ? getString(R.string.hiden_document_success_message) : getString(R.string.remove_document_success_message));
            if (mSellectedFoldersOrDocs.size() == 1) {
                successMessage = "'"
                        + mSellectedFoldersOrDocs.get(0).getName() + "'" + localTag;
            } else {
                localTag = ((hiddenDocumentsPresent) ? getString(R.string.hiden_items_success_message, String.valueOf(mSellectedFoldersOrDocs.size()))
                        : getString(R.string.remove_items_success_message, String.valueOf(mSellectedFoldersOrDocs.size())));
                successMessage = localTag;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // This stops before any server call if the task was cancelled before it started.
            if (isCancelled()) {
                return false;
            }
            // This consumes the shared selection list. Each pass removes at least the head item,
            // so the loop ends. On a failed call it returns early, and the items not yet processed
            // stay in the list.
            while (mSellectedFoldersOrDocs.size() > 0) {
                FolderOrDocument f = mSellectedFoldersOrDocs.get(0);
                if (f.isFolder()) {
                    isFolder = true;
                    if (removeFolder(f)) {
                        mSellectedFoldersOrDocs.remove(0);
                    } else {
                        return false;
                    }
                } else {
                    isFolder = false;
                    // Documents are grouped by the head item's room, so each room needs only one
                    // bulk call. For example, rooms A, B, A give one call for both A items, then
                    // one for B.
                    List<FolderOrDocument> filesToRemove = new ArrayList<>();
                    final String room = f.getRoom();
                    for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                        FolderOrDocument item = mSellectedFoldersOrDocs.get(i);
                        if (item.getRoom().equals(room)) {
                            filesToRemove.add(item);
                        }
                    }
                    for (int i = 0; i < mSellectedFoldersOrDocs.size(); i++) {
                        if (mSellectedFoldersOrDocs.get(i).getRoom().equals(room)) {
                            mSellectedFoldersOrDocs.remove(i);
                            // This steps back after a removal so the item shifted into slot i is
                            // not skipped.
                            i--;
                        }
                    }

                    if (!removeFiles(filesToRemove)) {
                        return false;
                    }

                }
            }

            try {
                refreshedList = mAdapter.refreshList(false).getItems();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }

            return true;
        }

        /**
         * This returns true only when the server fully succeeds. A missing room or id fails
         * without a server call. SDK errors record their code for onPostExecute.
         */
        private boolean removeFolder(FolderOrDocument mSelFolderOrDoc) {
            if (mSelFolderOrDoc.getRoom() != null && mSelFolderOrDoc.getId() != null) {
                BulkOperationResultJson bulkResult;
                ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount());
                DeleteFolderJson params = new DeleteFolderJson();
                // CMIS workspaces also need a path. For iManage rooms it comes from the GUID; for
                // other CMIS rooms it is the stored CMIS folder.
                if (ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom())) {
                    if (IManageUtil.isImanage(mSelFolderOrDoc.getRoom())) {
                        params.setPath(ValnoroSdkCmis.getPathFromGuid(mSelFolderOrDoc.getGuid()));
                    } else {
                        params.setPath(mSelFolderOrDoc.getCmisFolder());
                    }
                }
                params.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
                // The numeric folder id is used when the server lacks folder-GUID support, when
                // the room is a CMIS workspace, or when the item has no GUID. Otherwise the GUID
                // is sent.
                if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) == null ||
                        ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom()) ||
                        mSelFolderOrDoc.getGuid() == null) {
                    params.setFolderId(mSelFolderOrDoc.getId());
                } else {
                    params.setFolderGuid(mSelFolderOrDoc.getGuid());
                }
                try {
                    bulkResult = manager.getWebOnlyApiClient().deleteFolder(mSelFolderOrDoc.getRoom(), params);
                    // The local cache is changed only after the server reports full success. A
                    // partial or failed server delete leaves the cached folder in place.
                    if (bulkResult != null && bulkResult.isFullSuccess()) {
                        manager.getCacheOnlyApiClient().deleteFolder(mSelFolderOrDoc.getRoom(), params);
                        return true;
                    }
                } catch (ValnoroSDKException e) {
                    errorCode = e.getErrorCode();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
            return false;
        }

        /**
         * Deletes, or for inbox items hides, one room's documents in a single bulk call. It
         * returns true only on full success.
         */
        private boolean removeFiles(List<FolderOrDocument> documents) {
            ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(FolderAndDocumentListActivity.this, getValnoRoAPIClient().getAccount());
            BulkOperationResultJson bulkResult = null;
            // A set is used so the same document selected twice is sent once. The deleted count is
            // taken from the set size.
            Set<String> uniqDocGuids = new HashSet<>();
            for (int i = 0; i < documents.size(); i++) {
                FolderOrDocument document = documents.get(i);
                // A single item without a GUID fails the whole batch before any server call.
                if (TextUtils.isEmpty(document.getGuid())) {
                    return false;
                }
                uniqDocGuids.add(document.getGuid());
            }
            // The first document's room decides the route for the whole list. The caller only
            // passes documents that share one room.
            isSend = ValnoroUtils.isOutbox(documents.get(0).getRoom());
            isInbox = ValnoroUtils.isInbox(documents.get(0).getRoom());
            try {
                if (!isSend && !isInbox) {
                    DeleteDocumentsSelectionVdrJson deleteDocsJson = new DeleteDocumentsSelectionVdrJson();
                    deleteDocsJson.setDocumentGuids(uniqDocGuids);
                    bulkResult = manager.getWebOnlyApiClient().deleteDocuments(documents.get(0).getRoom(), deleteDocsJson);
                    if (bulkResult != null && !bulkResult.isFullSuccess()
                            && (bulkResult.getProblematicItems() != null && bulkResult.getProblematicItems().size() > 0)) {
                        // Only the first error of the first problematic item is kept for the error
                        // dialog.
                        errorCode = bulkResult.getProblematicItems().get(0).getErrors().get(0).getErrorCode();
                    }
                } else {
                    nDeletedFilesCount = uniqDocGuids.size();
                    if (isSend) {
                        DeleteDocumentsSelectionSdsJson deleteDocsJson = new DeleteDocumentsSelectionSdsJson();
                        deleteDocsJson.setDocumentGuids(uniqDocGuids);
                        deleteDocsJson.setIsPermanent(false);
                        deleteDocsJson.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
                        bulkResult = manager.getWebOnlyApiClient().deleteDocumentsExchange(deleteDocsJson);
                    } else {
                        MarkDocumentsSelectionSdsJson markDocsJson = new MarkDocumentsSelectionSdsJson();
                        markDocsJson.setDocumentGuids(uniqDocGuids);
                        markDocsJson.setOperation(MarkOperationSDS.HIDE.toString());
                        markDocsJson.setValue(true);
                        bulkResult = manager.getWebOnlyApiClient().markDocuments(markDocsJson);
                    }
                }
                // As with folders, the cache is cleared only on full server success.
                if (bulkResult != null && bulkResult.isFullSuccess()) {
                    manager.getCacheOnlyApiClient().removeDocuments(uniqDocGuids);
                    return true;
                }
            } catch (ValnoroSDKException e) {
                errorCode = e.getErrorCode();
            } catch (Exception e) {
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mAdapter == null) {
                return;
            }
            // Selections and the multi-select bar are cleared whether the delete succeeded or
            // failed.
            mAdapter.clearSelections();
            showMultiSelectionActionBar(false, 0);
            if (result != null && result) {
                    if (FolderAndDocumentListActivity.this == null) {
                        return;
                    }
                    if (mAdapter != null) {
                        // refreshedList is null when the post-delete refresh threw. In that case
                        // the list is not repopulated and no success toast is shown.
                        if (refreshedList != null) {
                            mAdapter.repopulate(refreshedList);
                            Toast.makeText(FolderAndDocumentListActivity.this, successMessage, Toast.LENGTH_LONG).show();
                            if (isSend || isInbox) {
                                try {
                                    // This decrements the inbox or outbox count by the number of
                                    // unique documents removed.
                                    ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().setExchangeFileCount(isInbox, -1 * nDeletedFilesCount);
                                } catch (ValnoroSDKException e) {
                                    WDLog.getLog().printStackTrace(e);
                                }
                            }
                            getNavListAdapter().updateList(mUserDetails);
                        }
                    }
                    if (mAdapter != null && isInSearchMode() && refreshedList == null) {
                        mAdapter.repopulate(refreshedList);
                    }
                } else {
                    // These codes select specific error dialogs. Any other failure ends silently.
                    // isFolder tells whether the failed item was a folder, because the loop
                    // returns right after that item.
                    if (errorCode == 10402) {
                        String title = getString(R.string.error_title);
                        String message = getString(R.string.external_repository_no_google_drive_permissions_delete);
                        if (isFolder) {
                            message = getString(R.string.external_repository_no_google_drive_permissions_delete_folder);
                        }
                        CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, message, false);
                    }
                    if (errorCode == 358) {
                        String title = getString(R.string.error_title);
                        String message = getString(R.string.no_upload_permission_to_delete_file_txt);
                        if (isFolder) {
                            message = getString(R.string.no_upload_permission_to_delete_folder_txt);
                        }
                        CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, message, false);
                    }
                    if (errorCode == 104 || errorCode == 10603) {
                        String title = getString(R.string.error_title);
                        String message = getString(R.string.no_upload_permission_to_delete_file_txt);
                        if (isFolder) {
                            message = getString(R.string.external_repository_user_dont_have_permissions);
                        }
                        CommonExceptionHandler.showMessageDialog(FolderAndDocumentListActivity.this, title, message, false);
                    }
                }
            }

    }

    private class FetchFileNameTask extends AsyncTask<Void, Void, String> {
        FolderOrDocument mDocument;

        public FetchFileNameTask(FolderOrDocument document) {
            mDocument = document;
        }

        @Override
        protected String doInBackground(Void... params) {
            String filePath = getFilePathIfCached(mDocument);
            LogConfig.logCacheDoc(false, "FetchFileNameTask.doInBackground :: FILE TO OPEN : " + filePath);
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            // When the file is not cached the path is empty, and nothing is opened or reported.
            if (!TextUtils.isEmpty(filePath)) {
                openOfflineFile(mDocument, filePath);
            }
            super.onPostExecute(filePath);
        }
    }

}
