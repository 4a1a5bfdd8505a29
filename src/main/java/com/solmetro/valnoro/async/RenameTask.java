/*
 * Renames a workspace, folder or document on the server in the background while a rename dialog
 * shows progress, then refreshes the local cache and reports a message. The constructor chosen
 * sets the mode: the first renames a given folder or document, and the second renames the
 * workspace identified by a room ID from whichever list activity started it. onPreExecute trims
 * the name and may hide the dialog buttons, doInBackground validates the name, calls the web API,
 * refreshes cached data and maps any SDK error code to a ResultCode, and onPostExecute either
 * signals the dialog's refresh handler and shows a toast or keeps the dialog open. The host
 * activity is held through weak references and looked up again at each stage.
 */
package com.solmetro.valnoro.async;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.SharedWithMeListActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.common.ErrorCodes;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.dialog.RenameDialog;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.json.DeleteFolderJson;
import com.valnoro.api.sdk.json.EditRoomJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.RenameFolderJson;
import com.valnoro.api.sdk.json.RoomJson;
import com.valnoro.api.sdk.json.UpdateDocumentJson;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Gives BaseProgressTask the dialog's content view, buttons, inflater and message ids through the
 * overridden methods, and holds the rename inputs as fields shared by all three stages of the
 * task.
 */
public class RenameTask extends BaseProgressTask{

	/**
	 * The first constructor sets only mFolderAndDocAct, and the second sets exactly one of these
	 * three, so the others stay null and callers test for null before get(); get() itself may also
	 * return null once the activity is collected.
	 */
	private WeakReference<WorkspaceListActivity> mWorkspaceActivity;
	private WeakReference<FolderAndDocumentListActivity> mFolderAndDocAct;
    private WeakReference<SharedWithMeListActivity> mSharedWithMeAct;
	/**
	 * Null for workspace renames, which is why onPreExecute and onPostExecute check it before use.
	 */
	private FolderOrDocument mSelFolderOrDoc;
	private String mNewName;
	private Account mAccount;
	private RenameDialog mDialog;
	/**
	 * True only from the workspace constructor; it selects the editRoom branch and changes which
	 * activity reference the later stages prefer.
	 */
	private boolean mIsWorkspace;
	/**
	 * For a document rename with no room given, doInBackground fills this from the item's room,
	 * and the later cache refresh and error mapping use the filled value.
	 */
	private String mRoomID;
	private boolean mIsFolder;
	/**
	 * Set only when the rename call throws a ValnoroSDKException; when non-null the cache refresh
	 * steps are skipped and its error code picks the ResultCode.
	 */
	private ValnoroSDKException mError = null;
	/**
	 * Captured in onPreExecute so getErrorMessage can check the network later without looking the
	 * activity up again; it may be null if the activity was already collected.
	 */
	private Context context;
	
    /**
     * When true, a document is renamed through renameDocumentExchange by guid alone, with no room
     * or folder path.
     */
    private boolean mIsExchange;
	
	public RenameTask(boolean isExchange, FolderAndDocumentListActivity activity, FolderOrDocument selFolderOrDoc, String newName, Account account, String roomID, RenameDialog dialog){
	    mFolderAndDocAct = new WeakReference<FolderAndDocumentListActivity>(activity);
	    mSelFolderOrDoc = selFolderOrDoc;
	    mNewName = newName;
	    mAccount = account;
	    mRoomID = roomID;
	    mDialog = dialog;
	    // The item must be non-null here, and its folder flag is fixed for the task's lifetime.
	    mIsFolder = selFolderOrDoc.isFolder();
	    mIsWorkspace = false;
	    mIsExchange = isExchange;     
	}
	
	/**
	 * Workspace constructor: WorkspaceListActivity and SharedWithMeListActivity are detected, and
	 * any other subclass is cast to FolderAndDocumentListActivity, so callers pass one of these
	 * three types; mSelFolderOrDoc stays null.
	 */
	public RenameTask(AbstractBaseListActivity activity, String newName, Account account, String roomID, RenameDialog dialog){
        if (activity instanceof WorkspaceListActivity) {
            mWorkspaceActivity = new WeakReference<WorkspaceListActivity>((WorkspaceListActivity) activity);
        } else if (activity instanceof SharedWithMeListActivity){
            mSharedWithMeAct = new WeakReference<SharedWithMeListActivity>((SharedWithMeListActivity) activity);
        } else {
            mFolderAndDocAct = new WeakReference<FolderAndDocumentListActivity>((FolderAndDocumentListActivity) activity);
        }
        
        mRoomID = roomID;
        mNewName = newName;
        mAccount = account;
        mDialog = dialog;
        mIsWorkspace = true;
    }
	
	
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    
	    // Picks the first non-null reference in the order workspace, folder list, shared list;
	    // exactly one is set by either constructor.
	    WeakReference<? extends AbstractBaseListActivity> activity = mWorkspaceActivity;
        if(activity == null){
            activity = mFolderAndDocAct;
            if (activity == null)
                activity = mSharedWithMeAct;
        }
        context = activity.get();
        if (NetworkHelper.isDataNetworkAvailable(context) && mSelFolderOrDoc != null) {
            // Items inside a CMIS workspace hide both dialog buttons from the start, matching
            // onPostExecute, which keeps the loading screen for them after success.
            if (ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom())) {
         
                // change the positive amd negative button to not show.
                getNegetiveButton().setVisibility(View.GONE);
                getPositiveButton().setVisibility(View.GONE);
                
            }
        }
        // Trimming here, before doInBackground, means validation, the request and the success
        // callbacks all see the same name, so "  Report " becomes "Report".
        if (mNewName!=null){
            mNewName=mNewName.trim();
        }
        
	}
	
    @Override
    protected ResultCode doInBackground(String... input) {
        RoomJson Room =null;
        String result = null;
        
        // Outside workspace mode the workspace reference is never used for the API manager, even
        // if it were set.
        WeakReference<? extends AbstractBaseListActivity> act = mWorkspaceActivity;
		if ((!mIsWorkspace) || (act == null)) {
		    act = mFolderAndDocAct;
		    if (act == null)
		        act = mSharedWithMeAct;
		}
		
      final ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(act.get(), mAccount);
                    
        try {
            
            if (mIsWorkspace) {    
                // Each branch validates the name first and returns a specific code before any
                // network call is made.
                if (ValnoroUtils.nameContainsSpecialCharacters(mNewName)) {
                    return ResultCode.INVALID_WORKSPACE_NAME_SPECIAL_CHARACTERS;
                } else {

                    EditRoomJson request = new EditRoomJson();
                    request.setName(mNewName);
                    // When the server reports no PERMISSION_TEMPLATES value, both personal flags
                    // are nulled so the edit request carries only the name.
                    if(ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TEMPLATES) == null){
                        //The server does not support a change in the security assignment
                        request.setIsPersonal(null);
                        request.setShouldUpdatePersonal(null);
                    }
                    // Falls back to the raw room ID when the workspace lookup throws; the
                    // exception is only logged.
                    String roomGuid = mRoomID;
                    try {
                        roomGuid = ValnoroSdkCmis.getWorkspace(mRoomID).getUuid();
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                    // For workspaces, success is judged later only by this returned room being
                    // non-null.
                    Room = apiManager.getSyncedCacheApiClient().editRoom(roomGuid, request);
                }
                
            } else if (mIsFolder) {
                if (ValnoroUtils.nameContainsSpecialCharacters(mNewName)) {
                    return ResultCode.INVALID_FOLDER_NAME_SPECIAL_CHARACTERS;                    
                } else if(ValnoroUtils.nameCharactersSize(mNewName)) {
                    return ResultCode.FOLDER_NAME_TOO_LONG;
                } else {
                    RenameFolderJson request = new RenameFolderJson();
                    // An unmatched app name makes DeviceType.valueOf throw
                    // IllegalArgumentException, which the catch below turns into NETWORK_ERROR.
                    request.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
                    request.setNewFolderName(mNewName);
                    // The folder guid is sent only when the server supports folder guids and the
                    // guid is not a CMIS one; otherwise the numeric folder ID is sent.
                    if(ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null && !ValnoroSdkCmis.isGuidCmis(mSelFolderOrDoc.getGuid())) {
                        request.setFolderGuid(mSelFolderOrDoc.getGuid());
                    } else {
                        request.setFolderId(mSelFolderOrDoc.getId());
                    }
                    String cmisFolder = mSelFolderOrDoc.getCmisFolder();
                    // For iManage rooms the path comes from the folder's JSON full path and the
                    // guid is always set, even when the numeric ID was chosen above; the item must
                    // then be a WDFolder.
                    if (IManageUtil.isImanage(mRoomID)) {
                        cmisFolder = ((WDFolder) mSelFolderOrDoc).getFolderJson().getFullPath();
                        request.setFolderGuid(mSelFolderOrDoc.getGuid());
                    }
                    // The web client returns a string that counts as success only when it equals
                    // "success" in the mapping below.
                    result = apiManager.getWebOnlyApiClient().renameFolder(mRoomID, request, cmisFolder);
                }
                
            } else {
                if (ValnoroUtils.nameContainsSpecialCharacters(mNewName)) {
                    return ResultCode.INVALID_FILE_NAME_SPECIAL_CHARACTERS;
                } else if(ValnoroUtils.nameCharactersSize(mNewName)) {
                    return ResultCode.FILE_NAME_TOO_LONG;
                } else {
                    UpdateDocumentJson request = new UpdateDocumentJson();
                    request.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
                    request.setNewFileName(mNewName);
                    if(mIsExchange) {
                        result = apiManager.getWebOnlyApiClient().renameDocumentExchange(mSelFolderOrDoc.getGuid(), request);
                    } else {
                        // The filled room ID stays in the field, so the cache refresh and the
                        // Dropbox check use it too.
                        if (mRoomID == null) {
                            mRoomID = mSelFolderOrDoc.getRoom();
                        }
                        String cmisFolder = mSelFolderOrDoc.getCmisFolder();
                        // For iManage rooms the parent path comes from the document's folder UUID;
                        // if that yields nothing, the raw JSON map's "parentItemId" is used and,
                        // when the item has no guid, one is built from its external ID and the
                        // room.
                        if (IManageUtil.isImanage(mRoomID)) {
                            cmisFolder = ValnoroSdkCmis.getPathFromGuid(((WDFile) mSelFolderOrDoc).getDocumentJson().getFolderUuid());
                            if (TextUtils.isEmpty(cmisFolder)) {
                                cmisFolder = (String) ((Map)((WDFile) mSelFolderOrDoc).getDocumentJson().getMap().get("map")).get("parentItemId");
                                String externalId = ((WDFile) mSelFolderOrDoc).getDocumentJson().getExternalRepositoryData().getExternalIdentifier().getExternalId();
                                if (TextUtils.isEmpty(mSelFolderOrDoc.getGuid())) {
                                    mSelFolderOrDoc.setGuid(ValnoroSdkCmis.getTransientGuid(externalId, mRoomID));
                                }
                            }
                        }
                        result = apiManager.getWebOnlyApiClient().renameDocument(mRoomID, mSelFolderOrDoc.getGuid(), request, cmisFolder);
                    }
                }
            }
            
        } catch (ValnoroSDKException e2) {
            WDLog.getLog().printStackTrace(e2);
            mError = e2;
        } catch (IllegalArgumentException e3) {
            return ResultCode.NETWORK_ERROR;
        }
        
        // only after a successful document rename
        if (mError == null && !mIsWorkspace && !mIsFolder) {
        //Update the local db with the new name
        try { 
            // Holds the document's own guid despite the variable name.
            String roomGuid = mSelFolderOrDoc.getGuid();
            if (ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom())) {
                String pathFile = ValnoroSdkCmis.getPathFromGuid(roomGuid);
                // A CMIS guid is built from its path, so the renamed document is fetched under a
                // guid made from the new path: "/Docs/old.txt" renamed to "new.txt" gives
                // "/Docs/new.txt" with the workspace guid taken from the old document guid.
                if (pathFile != null && pathFile.lastIndexOf("/") >= 0) {
                    String pathForNewFileName = pathFile.substring(0, pathFile.lastIndexOf("/")) + "/" + mNewName;
                    String workSpaceGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(roomGuid);
                    roomGuid = ValnoroSdkCmis.getTransientGuid(pathForNewFileName, workSpaceGuid);
                }
            }
            // Fetching through the synced cache client writes the renamed document into local
            // storage; a failure here is only logged and does not change the result.
            apiManager.getSyncedCacheApiClient().getDocumentInfo(roomGuid);
        } catch (ValnoroSDKException e2) {
            WDLog.getLog().printStackTrace(e2);
        } catch (IllegalArgumentException e3) {
            return ResultCode.NETWORK_ERROR;
        }
        }

        // only after a successful folder rename
        if (mError == null && !mIsWorkspace && mIsFolder) {
        //Update the local db with the new name
        try { 
            GetFolderInfoJson folderInfoRequest = new GetFolderInfoJson();
            // The request starts with the room guid, numeric room ID and folder ID; the CMIS
            // branch below then replaces the room guid and adds the new path.
            folderInfoRequest.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(mRoomID));
            folderInfoRequest.setRoomId(Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(mRoomID)));
            folderInfoRequest.setFolderId(mSelFolderOrDoc.getId());
           

            // For CMIS workspaces other than iManage, the new path swaps the last segment, so
            // "/A/Old" becomes "/A/New", and the old folder record is deleted from the local cache
            // before the parent is reloaded.
            if (ValnoroSdkCmis.isWorkspaceCmis(mRoomID) && !IManageUtil.isImanage(mRoomID)) {
                folderInfoRequest.setRoomGuid(mRoomID);
                String cmisNewFolder = mSelFolderOrDoc.getCmisFolder().substring(0, mSelFolderOrDoc.getCmisFolder().lastIndexOf("/")) + "/" + mNewName;
                folderInfoRequest.setPath(cmisNewFolder);
                // delete the folder from localDB.
                DeleteFolderJson deleteFolderJson = new DeleteFolderJson();
                deleteFolderJson.setFolderId(mSelFolderOrDoc.getId());
                apiManager.getCacheOnlyApiClient().deleteFolder(ValnoroSdkCmis.getWorkspaceCmisId(mSelFolderOrDoc.getRoom()), deleteFolderJson);
            }
            
            // Applies to every CMIS workspace, iManage included; other rooms get no folder cache
            // refresh.
            if (ValnoroSdkCmis.isWorkspaceCmis(mRoomID)) {

                //refresh  parent folder
                ListDocumentsVdrJson parentListRequest = new ListDocumentsVdrJson();
                parentListRequest.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);
                parentListRequest.setFolders(true);
                // Reloads only the first page of 100 parent entries, sorted by name, so the
                // renamed folder is cached before getFolderInfo reads it.
                parentListRequest.setPageSize(100);
                parentListRequest.setPageNumber(0);
                parentListRequest.setFolderId(mSelFolderOrDoc.getParentFolderId());
                // The parent path is "/" when the folder path is null or its last slash is at
                // index 0 or missing, so "/Old" gives "/" and "/A/Old" gives "/A".
                parentListRequest.setFolderPath(mSelFolderOrDoc.getCmisFolder() == null || 
                        mSelFolderOrDoc.getCmisFolder().lastIndexOf("/") <= 0 ?  "/" : 
                            mSelFolderOrDoc.getCmisFolder().substring(0, mSelFolderOrDoc.getCmisFolder().lastIndexOf("/")));
                apiManager.getSyncedCacheApiClient().listDocuments(mRoomID, parentListRequest);

                FolderJson folderJson = apiManager.getCacheOnlyApiClient().getFolderInfo(folderInfoRequest);
                // Uses the cached folder's ID when it is found, otherwise the original ID from the
                // request; the path is passed only when the folder was found.
                Integer cmisFolderId = folderInfoRequest.getFolderId();
                if (folderJson != null) {
                    cmisFolderId = folderJson.getId();
                }
                ValnoroUtils.updateLastUsage(apiManager, null, mRoomID, cmisFolderId, folderJson == null ? null : new WDFolder(folderJson).getCmisFolder());
            }
        } catch (ValnoroSDKException e2) {
         WDLog.getLog().printStackTrace(e2);
        } catch (IllegalArgumentException e3) {
            return ResultCode.NETWORK_ERROR;
        }
        }
        
        // Stays -1 when no SDK error was caught, which matches none of the error codes below.
        int error = -1;
        if (mError != null) {
            error = mError.getErrorCode();
        }
        // Success checks come first; a stored error code is mapped only when neither the workspace
        // nor the string result succeeded, and an unknown code, or no error without "success",
        // yields NETWORK_ERROR.
        if (mIsWorkspace && Room != null) {
            return ResultCode.SUCCESS;
        } else if ("success".equals(result)) {
            return ResultCode.SUCCESS;
        } else if (error == ErrorCodes.NEW_API_UNPERMITTED_USER) {
            return ResultCode.UNPERMITTED_USER_FOR_WORKSPACE;
        } else if (error == ErrorCodes.NEW_API_FOLDER_ALREADY_EXISTS) {
            return ResultCode.FOLDER_ALREADY_EXISTS;
        } else if (error == ErrorCodes.NEW_API_ROOM_NAME_ALREADY_EXIST) {
            return ResultCode.ROOM_NAME_ALREADY_EXISTS;
        } else if (error == ErrorCodes.NEW_API_FOLDER_NAME_INVALID || 
                error == ErrorCodes.NEW_API_BAD_FOLDER_NAME || 
                error == ErrorCodes.UNEXPECTED_ERROR || 
                error == ErrorCodes.TRANSIENT_WORKSPACE_UNEXPECTED_ERROR ||
        		error == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH) {
            return ResultCode.INVALID_FOLDER_NAME;
        } else if (error == ErrorCodes.NEW_API_DOCUMENT_NAME_ALREADY_EXIST) {
            return ResultCode.DOCUMENT_ALREADY_EXISTS; 
        } else if (error == ErrorCodes.INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR) {
            return ResultCode.INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR;
        } else if (error == ErrorCodes.TRANSIENT_WORKSPACE_ACTION_NOT_ALLOWED) {
            // The same server code maps to a different ResultCode for Dropbox rooms than for other
            // external repositories.
            if(ValnoroSdkCmis.isDropbox(mRoomID))
            {
                return ResultCode.EXTERNAL_REPOSITORY_ACTION_NOT_ALLOWED;
            }
            else{
            return ResultCode.EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS;
            }
        } else if (error == ErrorCodes.USER_NOT_ROOM_ADMIN) {
            return ResultCode.EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS;
        }else if (error == ErrorCodes.DOCUMENT_NOT_FOUND){
            return ResultCode.DOCUMENT_NOT_FOUND;
        } else {
            return ResultCode.NETWORK_ERROR;
        }
    }

	@Override
	protected View getContentView() {
		return mDialog.findViewById(R.id.rlContentView);
	}

	@Override
	protected Button getNegetiveButton() {
		return mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	}
	
	@Override
	protected Button getPositiveButton() {
		return mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	}

	@Override
	protected int getErrorMessage(ResultCode code) {
	    
		// Returns -1 for SUCCESS, which onPostExecute uses as its success test; NETWORK_ERROR gets
		// the offline text only when no data network is available and otherwise falls through to
		// the generic communication error, as does any unlisted code.
		switch (code) {
		case SUCCESS:
			return -1;
		case NETWORK_ERROR:
		    if(!NetworkHelper.isDataNetworkAvailable(context)){
		        return R.string.rename_offline;
		    }
		    break;
		case INVALID_FILE_NAME_SPECIAL_CHARACTERS:
		        return R.string.file_name_error_invalid_characters;
		case INVALID_FOLDER_NAME_SPECIAL_CHARACTERS:
		    return R.string.folder_name_error_invalid_characters;
	        case INVALID_WORKSPACE_NAME_SPECIAL_CHARACTERS:
		    return R.string.workspace_name_error_invalid_characters;
		case UNPERMITTED_USER_FOR_WORKSPACE:
			return R.string.unpermitted_user_for_workspace;
		case ROOM_NAME_ALREADY_EXISTS:
		    return R.string.new_workspace_error_name_already_exists_message;
		case FOLDER_ALREADY_EXISTS:
			return R.string.new_folder_error_name_already_exists;
		case INVALID_FOLDER_NAME:
			return R.string.new_folder_error_invalid_folder_name;
		case DOCUMENT_ALREADY_EXISTS:
			return R.string.new_document_error_name_already_exists;
		case INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR:
			// The wording depends on whether the item is a folder, fixed in the first constructor
			// and false in workspace mode.
			return (mIsFolder) ? R.string.external_repository_no_google_drive_permissions_update_folder : R.string.external_repository_no_google_drive_permissions_update;
                case EXTERNAL_REPOSITORY_USER_NOT_FOUND:
                    return R.string.external_repository_user_not_found;
                case EXTERNAL_REPOSITORY_CREADETIALS_NOT_LOADED:
                    return R.string.external_repository_creadetials_not_loaded;
                case EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS:
                    return R.string.external_repository_user_dont_have_permissions;
                case EXTERNAL_REPOSITORY_FILE_IS_CHECKED_OUT:
                    return R.string.external_repository_file_is_checked_out;
                case EXTERNAL_REPOSITORY_NO_MAJOR_FILE_VERSION:
                    return R.string.external_repository_no_major_file_version;
                case EXTERNAL_REPOSITORY_ACTION_NOT_ALLOWED:
                    return R.string.new_document_error_name_already_exists;
                case DOCUMENT_NOT_FOUND: 
                    return R.string.document_not_found;
                case FILE_NAME_TOO_LONG:
                    return R.string.file_name_is_too_long;
                case FOLDER_NAME_TOO_LONG:
                    return R.string.folder_name_is_too_long;
                default:
                    break;
		}
		
		return R.string.communication_error;
	}

	@Override
	protected int getSuccessMessage() {
        // Besides choosing the text, this passes the new name to every activity still reachable;
        // in workspace mode the workspace text comes from whichever reference is set, and
        // otherwise the folder or document text is returned.
        if(mIsWorkspace){
		    if (mWorkspaceActivity != null) {
    			WorkspaceListActivity workspaceActivity = mWorkspaceActivity.get();
    			if (workspaceActivity != null) {
    				workspaceActivity.SetRenamedElement(mNewName);
    			}
    			return R.string.rename_workspace_success_text;
    		}
        }
        if (mFolderAndDocAct != null) {
            FolderAndDocumentListActivity folderAndDocAct = mFolderAndDocAct.get();
            if (folderAndDocAct != null) {
                folderAndDocAct.SetRenamedElement(mNewName);
            }
            if(mIsWorkspace){
                return R.string.rename_workspace_success_text;
            }
        }
        if (mSharedWithMeAct != null) {
            SharedWithMeListActivity swm = mSharedWithMeAct.get();
            if (swm != null) {
                swm.SetRenamedElement(mNewName);
            }
            if(mIsWorkspace){
                return R.string.rename_workspace_success_text;
            }
        }

		return  (mIsFolder) ? R.string.rename_folder_success_text : R.string.rename_document_success_text;
	}

	@Override
	protected void closeUIComponent() {
		mDialog.dismiss();
	}

	@Override
	protected LayoutInflater getLayoutInflater() {
       
	    // In workspace mode with a workspace reference, a collected activity returns null without
	    // trying the other references.
	    if(mIsWorkspace){
            if (mWorkspaceActivity != null) {
                WorkspaceListActivity workspaceActivity = mWorkspaceActivity.get();
                if (workspaceActivity != null) {
                    return workspaceActivity.getLayoutInflater();
                }
                return null;
            }
        }
	    if (mFolderAndDocAct != null) {
	        FolderAndDocumentListActivity folderAndDocAct = mFolderAndDocAct.get();
            if (folderAndDocAct != null) {
                return folderAndDocAct.getLayoutInflater();
            }
	    }
	    
	    SharedWithMeListActivity swm = mSharedWithMeAct != null ? mSharedWithMeAct.get() : null;
	    if (swm != null)
	            return swm.getLayoutInflater();
		
	    return null;
	}

	@Override
	protected void resetNegativeOnClickListenet() {
		// Replaces the negative button's handler with one that only dismisses the dialog.
		mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
	}

	@Override
	protected int getLoadingMessage() {


		if (mIsWorkspace) {
			return R.string.rename_workspace_dialog_progress_message;
		}
		return (mIsFolder) ? R.string.rename_folder_dialog_progress_message : R.string.rename_document_dialog_progress_message;
	}
	
    @Override
    protected void onPostExecute(ResultCode result) {
        super.onPostExecute(result);
        
        // The dialog may supply a handler that the list refreshes from; it may be null.
        Handler handlerToRefresh = mDialog.getHandlerToRefresh();
        
        // Success is tested through getErrorMessage, which returns -1 only for SUCCESS.
        if (getErrorMessage(result) == -1) {
            if (handlerToRefresh != null) {
                handlerToRefresh.sendEmptyMessage(0);
            }
            
            WeakReference<? extends AbstractBaseListActivity> activity = mWorkspaceActivity;
            if (activity == null) {
                activity = mFolderAndDocAct;
                if (activity == null) {
                    activity = mSharedWithMeAct;
                }
            }
            
            // This local context shadows the field and may be null if the activity was collected.
            Context context = activity.get();
            
            if (NetworkHelper.isDataNetworkAvailable(context)) {
                if (mSelFolderOrDoc != null) {  // when renaming a workspace it is null
                    // For CMIS workspace items the dialog stays open with the progress view
                    // showing, the activities get the new name directly and no toast is shown; the
                    // refresh message has already been sent.
                    if (ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom())) {
                            
                        // keep the loading screen
                        keepTheLoadingScreen();
                        
                        if (mFolderAndDocAct != null) {
                            FolderAndDocumentListActivity folderAndDocAct = mFolderAndDocAct.get();
                            if (folderAndDocAct != null) {
                                folderAndDocAct.SetRenamedElement(mNewName);
                            }
                        }
                        if (mSharedWithMeAct != null) {
                            SharedWithMeListActivity swm = mSharedWithMeAct.get();
                            if (swm != null) {
                                swm.SetRenamedElement(mNewName);
                            }
                        } 
                        
                        return;
                    }
                }
                
            }
            
            mDialog.dismiss();
            // getSuccessMessage is called here also to pass the new name to the activities before
            // the toast appears.
            Toast.makeText(context, getSuccessMessage(), Toast.LENGTH_LONG).show();
        } else {
            // On failure the dialog stays open and the negative button is made visible again so
            // the user can close it.
            getNegetiveButton().setVisibility(View.VISIBLE);
        }
    }
    
    private void keepTheLoadingScreen() {
        
        // change the positive amd negative button to not show.
        getNegetiveButton().setVisibility(View.GONE);
        getPositiveButton().setVisibility(View.GONE);
        
        // show the progress view and hide the success text
        View contentView =  getContentView();
        // When the content view sits inside a ScrollView, the search starts one level higher so
        // the progress and success views are found as its siblings.
        ViewGroup vg = (ViewGroup) contentView.getParent();
        if (contentView.getParent() instanceof ScrollView) {
            vg = (ViewGroup) contentView.getParent().getParent();
        }
        // Any exception here is ignored, so a layout without tvSuccess still leaves the buttons
        // hidden and the progress view shown.
        try {
            View v = vg.findViewById(R.id.llProgress);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
            vg.findViewById(R.id.tvSuccess).setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

}
