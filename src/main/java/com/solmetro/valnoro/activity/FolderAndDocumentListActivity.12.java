package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.async.DocumentLoader;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List screen for folders and documents that also reacts to content refreshes, scrolling, GD state
 * and Wi-Fi changes.
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements
		ContentRefreshListener, AbsListView.OnScrollListener,
		GDStateListener,
		WifiReceiver.WifiStateReceiverListener{
	private FolderAndDocumentListAdapter mAdapter;
	private Context mContext;
	private boolean mFolderMarkedForOffline;
	private String mWorkspace;
	private View.OnClickListener mContextMenuClickListener;
	
	private Boolean mSave_or_Remove_AllSelected, mAdd_or_Remove_FromFavoriteAllSelected,
			mLock_or_Unlock_AllSelectedFiles;

    /**
     * The item is cast to WDFile before any check, so passing a folder throws ClassCastException.
     */
    private static boolean canEditWithSmartOffice(Account account, final UserDataJson userDetails, FolderOrDocument documentOrFolder,WorkspaceInfoJson workspace, ValnoRoApiManager valnoRoApiManager, ValnoroUtils.ORG_POLICY_TEST_RESULT orgTestPolicyResult) {
        // requires an online editor, a passing org policy, edit rights and no lock held by this account
        if (TextUtils.isEmpty(((WDFile) documentOrFolder).getOnlineEditorUrl()) ||
                orgTestPolicyResult != ValnoroUtils.ORG_POLICY_TEST_RESULT.OK ||
                !DocumentLoader.canEditWithSmartOffice(valnoRoApiManager, userDetails, documentOrFolder, workspace, account) ||
                ValnoroUtils.isLockedBy(documentOrFolder, account, false)) {
            return false;
        }
        return true;
    }

    /**
     * Non-admins are always refused. When isCheckUserEmail is set, the server must also supply
     * PERMISSION_TO_ALL_SUB_ITEMS. After that, EDIT_PERMISSIONS needs PERMISSION_WITH_INHERIT, or
     * GROUP_MANAGER needs GROUP_MANAGERS. Both are substring checks on permissions, which must not
     * be null.
     */
    private static boolean isPermissionsActionAllowed(boolean isCheckUserEmail,boolean isWorkspaceAdmin,String permissions){
        boolean result=false;
        if (!isWorkspaceAdmin) {
            return false;
        }
        String permission = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TO_ALL_SUB_ITEMS);
        if (isCheckUserEmail && permission == null) {
            return false;
        }
        else
        {
            permission = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_WITH_INHERIT);
            if(permissions.contains("EDIT_PERMISSIONS")&&permission!=null)
                result=true;

        }
        if (!result)
        {
            permission = ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS);
            if(permission!=null&&permissions.contains("GROUP_MANAGER")){
                result=true;
            }
        }


        return result;
    }

    /**
     * Same as the full overload with isHandleEncryptedFiles set to false.
     */
    private static boolean isActionAllowed(Context context,Account account,final UserDataJson userDetails,String workspaceId,List<FolderOrDocument> documentOrFolderList,
                                           AbstractBaseListActivity.ItemActionType actionType,Map<String,WorkspaceInfoJson> workspaces,Map<String,WDFolder> folders){
        return isActionAllowed(context,account,userDetails,workspaceId,documentOrFolderList, actionType, workspaces, folders,false);
    }

    /**
     * Every item must pass, so one refused item refuses the whole selection, and an empty list
     * returns true. A room or folder missing from the maps is passed on as null.
     */
    private static boolean isActionAllowed(Context context,Account account,final UserDataJson userDetails, String workspaceId,List<FolderOrDocument> documentOrFolderList,
                                           AbstractBaseListActivity.ItemActionType actionType,Map<String,WorkspaceInfoJson> workspaces,Map<String,WDFolder> folders,Boolean isHandleEncryptedFiles){
        FolderOrDocument documentOrFolder;
        for (int i=0;i<documentOrFolderList.size();i++){
            documentOrFolder  = documentOrFolderList.get(i);
            // folders are keyed by room and parent folder id
            if(!isActionAllowed(context, account, userDetails, workspaceId, documentOrFolder, actionType, workspaces.get(documentOrFolder.getRoom()), folders.get(documentOrFolder.getRoom()+ "//"+documentOrFolder.getParentFolderId()), isHandleEncryptedFiles))
                return false;
        }
        return true;
    }

	public boolean prepareRowDialog(FolderOrDocument documentOrFolder, Dialog weAreNowAtYourService) {
	    List<FolderOrDocument> selected = new ArrayList<FolderOrDocument>();
	    List<Integer> selectedList = mAdapter.getSelectedItems();
	    FolderOrDocument item;
		// With no multi-selection only the tapped row is acted on. Otherwise the selected rows are
		// used and the tapped row is included only if it is among them.
		if(selectedList.size() == 0)
	        selected.add(documentOrFolder);
		else
			for (int i=0;i<selectedList.size();i++){
				item = (FolderOrDocument)mAdapter.getItem(selectedList.get(i));
				selected.add(item);
			}

		// These per-selection flags are cleared to null before each dialog so values from an
		// earlier dialog are not reused.
		mSave_or_Remove_AllSelected = null;
	     mAdd_or_Remove_FromFavoriteAllSelected = null;
	     mLock_or_Unlock_AllSelectedFiles = null;
	     return prepareRowDialog(mContext, getAccount(), mUserDetails, selected, documentOrFolder, weAreNowAtYourService, this.mContextMenuClickListener, mWorkspace, mFolderMarkedForOffline);
	}

    /**
     * Same as the full overload with the final flag set to false.
     */
    public static boolean prepareRowDialog(Context context, Account account,final UserDataJson userDetails, List<FolderOrDocument> selected, FolderOrDocument documentOrFolder, Dialog weAreNowAtYourService, View.OnClickListener contextMenuClickListener,String mWorkspace,Boolean isParentMarkedForOffline    ) {
        return prepareRowDialog(context, account, userDetails, selected, documentOrFolder, weAreNowAtYourService, contextMenuClickListener, mWorkspace, isParentMarkedForOffline, false);
    }
}
