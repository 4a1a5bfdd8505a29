/*
 * Sends one permission request, for a document or for a workspace folder, through the web-only API
 * client on a background thread and turns the outcome into a ResultCode. The constructor fields
 * decide which request is built, and mGuid and mPath are rewritten in place while it is prepared.
 * The other overrides supply BaseProgressTask with the request dialog's content view, buttons,
 * inflater and message strings. They also map each ResultCode to an error string and close the
 * dialog, finishing the calling activity when mAllowClose is set.
 */
package com.solmetro.valnoro.async;

import android.accounts.Account;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.common.ErrorCodes;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.json.AddDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.AddFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestPermissionTask extends BaseProgressTask{
	/**
	 * Holds the document UUID for DOCUMENT requests; for WORKSPACE requests it holds a numeric
	 * room id or a room guid.
	 */
	private String mGuid;
	private PermissionType mRequestType;
	/**
	 * Used only by WORKSPACE requests: either a folder guid wrapped in slashes or a plain path.
	 */
	private String mPath;
	/**
	 * When true, closing or cancelling the dialog also finishes the calling activity.
	 */
	private boolean mAllowClose;
	private AppCompatActivity mCallingActivity;
	private Account mAccount;
    private AlertDialog mRequestDialog;
	private boolean mIsImanage;
	private PermissionRequestTypeExternalInterface mRequestTypeExternalInterface;

	public enum PermissionType {
		DOCUMENT, WORKSPACE
	}

	public RequestPermissionTask(AppCompatActivity callingActivity,
								 PermissionType requestType, String guid,
								 String path, boolean allowClose,
								 Account account, AlertDialog dialog) {
        // Defaults to a VIEW request outside the iManage flow.
        this(callingActivity, requestType, guid, path, allowClose, account, dialog,
				PermissionRequestTypeExternalInterface.VIEW, false);
    }
	
	public RequestPermissionTask(AppCompatActivity callingActivity,
								 PermissionType requestType, String guid,
								 String path, boolean allowClose,
								 Account account, AlertDialog dialog,
								 PermissionRequestTypeExternalInterface requestTypeExternalInterface,
								 boolean isIManageFlow) {
        mCallingActivity = callingActivity;
        mRequestType = requestType;
        mGuid = guid;
        mPath = path;
        mAllowClose = allowClose;
        mAccount = account;
        mRequestDialog = dialog;
		mRequestTypeExternalInterface = requestTypeExternalInterface;
		mIsImanage = isIManageFlow;
    }
	
	@Override
	protected ResultCode doInBackground(String... params) {
		BulkOperationResultJson result;
		
		// A task cancelled before it starts returns before any API manager is obtained.
		if (isCancelled())
			return ResultCode.CANCELLED;
		
		ValnoRoApiManager valnoRoComponentManager = ValnoRoComponentManager.getValnoRoApiManager(mCallingActivity, mAccount);
		try {		
			
			// document permission
			if(mRequestType == PermissionType.DOCUMENT) {

				AddDocumentPermissionRequestJson addDocumentPermissionRequestJson = new AddDocumentPermissionRequestJson();
				// Drops everything from the first '?', so abc?x=1 becomes abc. The field itself is
				// overwritten.
				if(mGuid.contains("?")) {
					mGuid = mGuid.substring(0, mGuid.indexOf('?'));
				}
				addDocumentPermissionRequestJson.setDocUUID(mGuid);
				addDocumentPermissionRequestJson.setRequestType(mRequestTypeExternalInterface);
				result = valnoRoComponentManager.getWebOnlyApiClient().addDocumentPermissionRequest(addDocumentPermissionRequestJson, mIsImanage);
				
			} 
			//workspace permission
			else {
				AddFolderPermissionRequestJson addFolderPermissionRequestJson = new AddFolderPermissionRequestJson();
				PathOrFolderIdJson pathOrFolderIdJson = new PathOrFolderIdJson();
				// matches() needs the whole path to be a slash, an 8-4-4-4-12 hex guid and a
				// closing slash; any other text is sent as a path.
				Pattern p = Pattern.compile("/[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}/");
				
				// A null path cancels the task and returns CANCELLED without sending a request.
				if(mPath == null) {
					cancel(true);
					return ResultCode.CANCELLED;
				}
				
				Matcher m = p.matcher(mPath);
				
				// folder guid
				if(ValnoroSDKUtils.isSupportsPermissionRequest && m.matches()){
					// need to cut the '/' from beginning to the end
					mPath = mPath.substring(1, mPath.length() - 1);
					pathOrFolderIdJson.setFolderGuid(mPath);
				}
				// path
				else{
					pathOrFolderIdJson.setPath(mPath);
				}
		
				addFolderPermissionRequestJson.setFolderPathOrId(pathOrFolderIdJson);
				
				try {
					// A numeric mGuid such as 42 becomes the room id. Anything else, including
					// numbers beyond int range such as 9999999999, is sent as the room guid.
					addFolderPermissionRequestJson.setRoomId(Integer.parseInt(mGuid));
				} catch(NumberFormatException e) {
					addFolderPermissionRequestJson.setRoomGuid(mGuid);
				}
				addFolderPermissionRequestJson.setRequestType(mRequestTypeExternalInterface);
				
				result = valnoRoComponentManager.getWebOnlyApiClient().addFolderPermissionRequest(addFolderPermissionRequestJson, mIsImanage);
				
			}
			
			// A partial success does not count as SUCCESS and falls through to NETWORK_ERROR.
			if(result.isFullSuccess())
				return ResultCode.SUCCESS;
		
		} catch(ValnoroSDKException e) {
			WDLog.getLog().printStackTrace(e);
			// Only the room and folder not-found codes get their own result. Any other SDK error,
			// and an IllegalArgumentException, ends as NETWORK_ERROR.
			if (e.getErrorCode() == ErrorCodes.ROOM_NOT_FOUND)
				return ResultCode.ROOM_NOT_FOUND;
			if (e.getErrorCode() == ErrorCodes.FOLDER_NOT_FOUND)
				return ResultCode.FOLDER_NOT_FOUND;
		}
		catch (IllegalArgumentException e) {
			
		}

		return ResultCode.NETWORK_ERROR;
	}
	
	@Override
	protected View getContentView() {
	    // Takes the parent of the dialog's message view. When that parent is a ScrollView it goes
	    // one level higher, so the container around the scroll view is returned.
	    ViewGroup content = (ViewGroup)mRequestDialog.findViewById(android.R.id.message).getParent();
	    return content instanceof ScrollView ? (ViewGroup)mRequestDialog.findViewById(android.R.id.message).getParent().getParent() : content;
	}
	
	@Override
	protected Button getNegetiveButton() {
	    return mRequestDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
	}

	@Override
	protected Button getPositiveButton() {
	    return mRequestDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	}

	@Override
	protected int getErrorMessage(ResultCode resultCode) {
	    // -1 means no error message on success.
	    if (resultCode == ResultCode.SUCCESS)
	        return -1;
	    
	    switch(resultCode) {
	        case ROOM_NOT_FOUND:
	            return R.string.folder_not_found;
	        case FOLDER_NOT_FOUND:           
	             // For a document request a missing folder is shown as a missing file;
	             // ROOM_NOT_FOUND always uses the folder text.
	             return mRequestType == PermissionType.DOCUMENT ? 
	                     R.string.file_not_exist_error : R.string.folder_not_found;
	    }
	    
	    // Every other code, CANCELLED and NETWORK_ERROR included, gets the default text.
	    return R.string.request_permission_error_default;
	}

	@Override
	protected void closeUIComponent() {
		mRequestDialog.dismiss();
		if (mAllowClose)
			mCallingActivity.finish();
	}

	@Override
	protected LayoutInflater getLayoutInflater() {
	    return mCallingActivity.getLayoutInflater();
	}

	@Override
	protected void resetNegativeOnClickListenet() {
	    // Replaces the negative button's listener, so a tap dismisses the dialog and, when
	    // mAllowClose is set, finishes the activity.
	    mRequestDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new android.view.View.OnClickListener() {
	        public void onClick(View v) {
	            if (mAllowClose)
	                mCallingActivity.finish();

	            mRequestDialog.dismiss();
	        }
	    });
	}

	@Override
	protected int getLoadingMessage() {
	    return R.string.document_no_view_permission_request_loading_message;
	}
	
	@Override
	protected int getSuccessMessage() {
	        return R.string.document_no_view_permission_request_sent;
	}
}
