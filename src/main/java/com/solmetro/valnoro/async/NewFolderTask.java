/*
 * Creates a folder from the name typed into a NewFolderDialog and maps the outcome to a ResultCode
 * that picks the message shown in the dialog. The background step first rejects names already in
 * the activity's list or containing special characters. It then creates the folder in one of two
 * ways: a CMIS workspace goes through the web-only client and then reloads the parent listing into
 * the synced cache, and any other room goes through the synced-cache client. After the folder is
 * created, it records last usage and asks the activity to cache. When the task closes, it
 * dismisses the dialog and refreshes the activity's list on a separate AsyncTask.
 */
package com.solmetro.valnoro.async;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.common.ErrorCodes;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.dialog.NewFolderDialog;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;

import java.lang.ref.WeakReference;
import java.util.List;

public class NewFolderTask extends BaseProgressTask {


    private NewFolderDialog mDialog;
    private Account mAccount;
    private String mRoomID;
    private CreateFolderJson mCreateFolderJSon;
    private ValnoroSDKException mError = null;
    private String mNewName;
    /**
     * Held weakly so a running task does not keep a closed activity alive. The name checks and
     * the post-work steps check it for null.
     */
    private WeakReference<FolderAndDocumentListActivity> mFolderAndDocAct;


    public NewFolderTask(FolderAndDocumentListActivity activity, Account account, String roomID, CreateFolderJson createFolderJSon, NewFolderDialog dialog, String newName) {
        super(dialog);
        mFolderAndDocAct = new WeakReference<FolderAndDocumentListActivity>(activity);
        mAccount = account;
        mRoomID = roomID;
        mCreateFolderJSon = createFolderJSon;
        mDialog = dialog;
        mNewName = newName;
    }

    @Override
    protected ResultCode doInBackground(String... args) {

        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mFolderAndDocAct.get(), mAccount);
        FolderJson folder = null;

        try {

            FolderAndDocumentListActivity activity = mFolderAndDocAct.get();
            // A duplicate name is thrown as an SDK exception rather than returned, so it reaches
            // the error-code switch below and comes back as FOLDER_ALREADY_EXISTS. The check is
            // skipped when the activity is gone.
            if (activity != null && activity.getAdapter().isNameAlreadyInList(mNewName)) {
                throw new ValnoroSDKException(ResultCode.FOLDER_ALREADY_EXISTS.name(), "", ErrorCodes.NEW_API_FOLDER_ALREADY_EXISTS);
            }
            //check if forbidden words in name
            if (ValnoroUtils.nameContainsSpecialCharacters((mNewName))) {
                // Both results come from the same failed character check. Landscape gets the
                // generic invalid-name message, while portrait gets the message about special
                // characters.
                if (activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    return ResultCode.INVALID_FOLDER_NAME;
                }else {
                    return ResultCode.INVALID_FOLDER_NAME_SPECIAL_CHARACTERS;
                }
            } else {
                if (ValnoroSdkCmis.isWorkspaceCmis(mRoomID)) {
                    // The full path of the new folder is used to work out its parent. For
                    // "/a/b/New", lastIndexOf("/") is 4, so the parent is "/a/b". For "/New" it is
                    // 0, which gives an empty folder path and no folder id.
                    folder = valnoRoApiManager.getWebOnlyApiClient().createFoldersInFolder(mCreateFolderJSon);
                    String folderParentURL = folder.getFullPath();

                    GetFolderInfoJson folderInfoJson = new GetFolderInfoJson();
                    folderInfoJson.setPath(folderParentURL);
                    // parseInt throws NumberFormatException, which is an IllegalArgumentException,
                    // when the workspace id is not numeric. That is caught below and returned as
                    // NETWORK_ERROR.
                    folderInfoJson.setRoomId(Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(mRoomID)));
                    folderInfoJson.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(mRoomID));
                    ListDocumentsVdrJson listDocumentsVdrJson = new ListDocumentsVdrJson();

                    // For iManage, the folder-info lookup uses a path built from the new folder's
                    // uuid, and the listing request gets no folder path.
                    if (!IManageUtil.isImanage(mRoomID))
                        listDocumentsVdrJson.setFolderPath(folderParentURL.substring(0, folderParentURL.lastIndexOf("/")));
                    else {
                        folderInfoJson.setPath(ValnoroSdkCmis.getPathFromGuid(folder.getUuid()));
                    }
                    // The parent listing asks for the first page of 100 items, sorted by document
                    // name in ascending order.
                    listDocumentsVdrJson.setPageSize(100);
                    listDocumentsVdrJson.setPageNumber(0);
                    listDocumentsVdrJson.setOrderAscending(true);
                    listDocumentsVdrJson.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);

                    // The root gets no folder id. Any other parent path is keyed as "<workspace
                    // guid>:<path>", converted by Util.getIntegerFromString.
                    if (null != folderParentURL && false == folderParentURL.equals("/")) {
                        int lastSlash = folderParentURL.lastIndexOf("/");
                        if (lastSlash > 0)
                            listDocumentsVdrJson.setFolderId(Util.getIntegerFromString(
                                    ValnoroSdkCmis.getWorkspaceCmisGuid(mRoomID) + ":" + folderParentURL.substring(0, lastSlash)));
                    }

                    // Listing the parent through the synced client fills the cache first, so the
                    // cache-only lookup can find the new folder. The synced lookup is used only
                    // when the cache-only lookup returns null.
                    valnoRoApiManager.getSyncedCacheApiClient().listDocuments(mRoomID, listDocumentsVdrJson);
                    folder = valnoRoApiManager.getCacheOnlyApiClient().getFolderInfo(folderInfoJson);

                    if (folder == null)
                        folder = valnoRoApiManager.getSyncedCacheApiClient().getFolderInfo(folderInfoJson);
                }
                else {
                    folder = valnoRoApiManager.getSyncedCacheApiClient().createFoldersInFolder(mCreateFolderJSon);
                }
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            // The exception is kept in mMError rather than returned here, so it falls through to
            // the switch, which maps it to a result after the try block.
            mError = e;
        }catch (IllegalArgumentException illegalArgumentException){
            return ResultCode.NETWORK_ERROR;
        }

        // Every unlisted SDK error code becomes NETWORK_ERROR. Several name and path codes,
        // including UNEXPECTED_ERROR, are all reported as INVALID_FOLDER_NAME.
        if (mError != null) {
            switch (mError.getErrorCode()) {
                case ErrorCodes.NEW_API_UNPERMITTED_USER:
                    return ResultCode.UNPERMITTED_USER_FOR_WORKSPACE;
                case ErrorCodes.NEW_API_FOLDER_ALREADY_EXISTS:
                    return ResultCode.FOLDER_ALREADY_EXISTS;
                case ErrorCodes.NEW_API_FOLDER_NAME_INVALID:
                case ErrorCodes.NEW_API_BAD_FOLDER_NAME:
                case ErrorCodes.UNEXPECTED_ERROR:
                case ErrorCodes.TRANSIENT_WORKSPACE_UNEXPECTED_ERROR:
                case ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH:
                    return ResultCode.INVALID_FOLDER_NAME;
                case ErrorCodes.INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR:
                    return ResultCode.INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR;
                case ErrorCodes.TRANSIENT_WORKSPACE_ACTION_NOT_ALLOWED:
                case ErrorCodes.USER_NOT_ROOM_ADMIN:
                    return ResultCode.TRANSIENT__USER_DONT_HAVE_PERMISSIONS;
                case ErrorCodes.NAME_TOO_LONG:
                    return ResultCode.FOLDER_NAME_TOO_LONG;
                case ErrorCodes.USER_NOT_ROOM_UPLOADER:
                    return ResultCode.USER_NOT_ROOM_UPLOADER;
                default:
                    return ResultCode.NETWORK_ERROR;
            }
        }

                /* update last usage */
        Integer fileId = null;
        if (folder != null) {
            // fileId stays null when no folder object came back or the folder has no id.
            fileId = (folder.getId() != null) ? folder.getId() : null;
        }

        String roomGuid = String.valueOf(mCreateFolderJSon.getRoomId());
        String folderPath = null;
        if (!ValnoroSdkCmis.isWorkspaceCmis(roomGuid) && (mCreateFolderJSon.getRoomId() != null)) {

        } else {
            // For a CMIS workspace, or when the request has no room id, the folder path is the
            // parent guid, or the workspace path if there is none, followed by exactly one slash
            // and the new name. For example, "/docs" and "Q3" give "/docs/Q3", and "/docs/" gives
            // the same result. roomGuid then becomes the workspace id.
            String parentPath = mCreateFolderJSon.getParentGuid() == null ?
                    ValnoroSdkCmis.getWorkspaceCmisPath(mRoomID) : mCreateFolderJSon.getParentGuid();
            String path = parentPath != null ? parentPath : "";
            path += path.endsWith("/") ? "" : "/";
            folderPath = path + mCreateFolderJSon.getName();
            roomGuid = ValnoroSdkCmis.getWorkspaceCmisId(mCreateFolderJSon.getRoomGuid());
        }

        // The folder path is passed to last usage only when the final room key is recognised as a
        // CMIS workspace. Otherwise the path argument is null.
        if (!ValnoroSdkCmis.isWorkspaceCmis(roomGuid)) {
            ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager()
                    , null, roomGuid, fileId, null);
        } else {
            ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager()
                    , null, roomGuid, fileId, folderPath);
        }

        FolderAndDocumentListActivity activityInst = mFolderAndDocAct.get();

        if (activityInst != null)
            activityInst.CacheNow();

        return ResultCode.SUCCESS;
    }

    @Override
    protected void onPostExecute(ResultCode resultCode) {
        // The soft keyboard is hidden only after a success while the activity still exists. It
        // uses the window token of the dialog's content view.
        super.onPostExecute(resultCode);
        FolderAndDocumentListActivity activity = mFolderAndDocAct.get();
        if (resultCode == ResultCode.SUCCESS && activity != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
        }
    }

    @Override
    protected View getContentView() {
        return mDialog.findViewById(R.id.rlContentView);
    }

    /**
     * Returns the name label inside the dialog content, or null when the content view cannot be
     * found.
     */
    @Override
    protected View getFirstChild() {
        View view = getContentView();
        if (view == null)
            return null;
        return (TextView) view.findViewById(R.id.tvNewFolderNameLabel);
    }

    @Override
    protected Button getNegetiveButton() {
        return mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    protected Button getPositiveButton() {
        return mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Override
    protected int getErrorMessage(ResultCode resultCode) {
        // -1 marks success and means there is no error text.
        switch (resultCode) {
            case SUCCESS:
                return -1;
            case UNPERMITTED_USER_FOR_WORKSPACE:
                return R.string.unpermitted_user_for_workspace;
            case FOLDER_ALREADY_EXISTS:
                return R.string.new_folder_error_name_already_exists;
            case INVALID_FOLDER_NAME:
                return R.string.new_folder_error_invalid_folder_name;
            case INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR:
                return R.string.external_repository_no_google_drive_permissions_create_folder;
            case TRANSIENT__USER_DONT_HAVE_PERMISSIONS:
                return R.string.external_repository_user_dont_have_permissions;
            case INVALID_FOLDER_NAME_SPECIAL_CHARACTERS:
                return R.string.folder_name_error_invalid_characters;
            case FOLDER_NAME_TOO_LONG:
                    return R.string.folder_name_is_too_long;
            case USER_NOT_ROOM_UPLOADER:
                return R.string.do_not_have_the_necessary_permissions;
            case NETWORK_ERROR:
                // When the data network is down, NETWORK_ERROR shows the offline message. When it
                // is up, the case falls through to default and shows the communication error.
                boolean isDataOnline = NetworkHelper.isDataNetworkAvailable(mFolderAndDocAct.get());
                if (!isDataOnline)
                    return R.string.create_folder_offline;
            default:
                return R.string.communication_error;
        }
    }

    @Override
    protected int getSuccessMessage() {
        // Fetching the success text also tells the activity that a new folder exists, if the
        // activity is still alive.
        FolderAndDocumentListActivity activity = mFolderAndDocAct.get();
        if (activity != null)
            activity.newFoldeeCreated();

        return R.string.new_folder_success_text;
    }

    @Override
    protected void closeUIComponent() {
        mDialog.dismiss();
        final FolderAndDocumentListActivity activity = mFolderAndDocAct.get();
        if (activity != null) {
            // The list is rebuilt in two steps. refreshList(false) runs in the background, and
            // repopulate runs afterwards on the UI thread. If the refresh failed, errorOccurred
            // keeps the old items in place instead of passing null. Exceptions thrown while
            // repopulating are ignored.
            new AsyncTask<Void, Void, List<FolderOrDocument>>() {
                private boolean errorOccurred = false;

                @Override
                protected List<FolderOrDocument> doInBackground(Void... voids) {
                    try {
                        return activity.getAdapter().refreshList(false).getItems();
                    } catch (Exception e) {
                        errorOccurred = true;
                        WDLog.getLog().printStackTrace(e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(List<FolderOrDocument> items) {
                    try {
                        if (!errorOccurred && activity.getAdapter() != null) {
                            activity.getAdapter().repopulate(items);
                        }
                    } catch (Exception ignore) {}
                }
            }.execute();
        }
    }

    @Override
    protected LayoutInflater getLayoutInflater() {
        FolderAndDocumentListActivity activity = mFolderAndDocAct.get();
        if (activity != null) {
            return activity.getLayoutInflater();
        }
        return null;
    }

    @Override
    protected void resetNegativeOnClickListenet() {
        // Replaces the negative button's listener with one that only dismisses the dialog.
        mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

    }

    @Override
    protected int getLoadingMessage() {
        return R.string.new_folder_dialog_progress_message;
    }
}
