package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.dialog.UploadConflictedDialog;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;
import com.valnoro.good.GDUtils;
import com.valnoro.mime.MimeGroup;
import com.valnoro.mime.MimeMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.StringUtils;

/**
 * List screen for a workspace, folder, search result or filtered view. It pages items in as the
 * user scrolls, uploads files into the current folder, and applies favorite, offline and lock
 * actions to the selected items once the context menu closes.
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

	/**
	 * A page request fires when the count of rows up to the last visible one, plus
	 * NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE, is an exact multiple of PAGE_SIZE. For example, first=80
	 * and visible=20 give 100 % 100 == 0, which asks for page 1.
	 */
	public static Integer PAGE_SIZE = 100;
	public static Integer NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE = 0;
	
	private FolderAndDocumentListAdapter mAdapter;
	private String mCmisPath;
	private String mWorkspace;
	private String mFolder;
	private String mFolderCapabilities;
	private boolean fullAccessDialogShown;
	private UploadConflictedDialog mUploadConflictedDialog = null;
	
    private Boolean mSave_or_Remove_AllSelected;
    private Boolean mAdd_or_Remove_FromFavoriteAllSelected;
    private Boolean mLock_or_Unlock_AllSelectedFiles;
    private List<FolderOrDocument> mSellectedFoldersOrDocs;
	private Integer additionalPagesLoaded = 0;
	private boolean mRefreshingList = false;
	private boolean activityFinished = false;

	public AlertDialog showNoProtectionMessageDialog(final FolderOrDocument document,
													  final String szFilepath, final boolean afterActionDeleteSourceFile,
													  final boolean notifyRecipients, final boolean fullAccess) {

		String title = getString(R.string.some_settings_not_applied);
		boolean isReadConformRequired = doesRequireReadConfirmation();
		Spanned message = Html.fromHtml("<div>"
				+ getString(R.string.document_will_have_full_access_dialog_msg) + "</div>"
				+ document.getFilename() + "<br/><br/>"
				+ "<a href='" + getString(R.string.document_will_have_full_access_dialog_url) + "'>"
				+ getString(R.string.document_will_have_full_access_dialog_lnk) + "</a><br/>");

		// The read-confirmation wording replaces the plain full-access message.
		if (isReadConformRequired) {
			message = Html.fromHtml("<div>"
					+ getString(R.string.file_setting_and_acknowledgement_not_applied) + "</div>"
					+ document.getFilename() + "<br/><br/>"
					+ "<a href='" + getString(R.string.document_will_have_full_access_dialog_url) + "'>"
					+ getString(R.string.document_will_have_full_access_dialog_lnk) + "</a><br/>");
		}

		DialogInterface.OnClickListener onUpload = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
 					if (TryToUploadFileNameDuplicated(document, szFilepath, afterActionDeleteSourceFile, notifyRecipients))
 						startUploadManager(document, szFilepath, afterActionDeleteSourceFile, notifyRecipients, null);
			}
		};

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(title).setMessage(message)
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.upload), onUpload).show();
		((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
		return alertDialog;
	}

	@SuppressWarnings("UnusedReturnValue")
	private AlertDialog showNonControllableFilesNotSupportedMessageDialog() {
		return new AlertDialog.Builder(this).setTitle(R.string.can_not_upload_not_supported_title)
				.setMessage(R.string.can_not_upload_not_supported_msg)
				.setPositiveButton(getString(R.string.ok), null).show();
	}

	private void TryToUploadMultiple(ArrayList<String> szFilepath, boolean afterActionDeleteSourceFile, boolean notifyRecipients) {
		needNoWifiDialogStartMultiUpload(szFilepath, afterActionDeleteSourceFile, notifyRecipients);
	}
	
	/**
	 * Returns "<filename> - <reason>" for an empty file, a restriction hit or an invalid name.
	 * Returns null otherwise: a null path, a silently blocked image, a dialog left to finish the
	 * job, or an upload that was started. With isCamera set, no toast or dialog is shown.
	 */
	private String TryToUpload(String szFilepath, boolean afterActionDeleteSourceFile, boolean notifyRecipients, boolean isCamera, Boolean DuplicatedNameResolution) {
		String failReason = null;
		if (szFilepath == null) {
			return failReason;
		}

		String szFilename = GDUtils.getGoodFileName(szFilepath);
		MimeGroup mimeGroupFromFilename = ValnoroUtils.getMimeGroupFromFilename(szFilename);

		OrganizationWorkspacesPolicyJson workspacesPolicy = mUserDetails.getAbilities().getWorkspacesPolicy();
		// Images are dropped without a message when the policy neither protects them nor allows
		// uncontrolled file types.
		if(!workspacesPolicy.isProtectImagesInWorkspaces()
				&& !workspacesPolicy.isAllowNonControllableFileTypes()
				&& mimeGroupFromFilename == MimeGroup.IMAGE){
			return failReason;
		}

		com.solmetro.gd.file.File fileHandle;
		java.io.File javaFile;

		// Files in the secure container are opened through the GD file API. Plain paths use
		// java.io.File.
		if (GDUtils.isGoodFile(szFilepath)) {
			szFilename = GDUtils.getGoodFileName(szFilepath);
			fileHandle = new com.solmetro.gd.file.File(szFilename);
			javaFile = (java.io.File)fileHandle;
		} else {
			javaFile = new java.io.File(szFilepath);
			szFilename = javaFile.getName();
		}

		DocumentJson documentJson = new DocumentJson();
		documentJson.setName(szFilename);
		documentJson.setDocumentName(szFilename);
		documentJson.setFilename(szFilename);

		// A CMIS path takes precedence over the folder's full path.
		if (!StringUtils.isEmpty(mCmisPath)) {
			documentJson.setFolder(mCmisPath);
		} else {
			String folderPath = getFolderFullPath();
			if (!TextUtils.isEmpty(folderPath))
				documentJson.setFolder(folderPath);
		}

		// A non-numeric folder id leaves the folder id unset.
		try {
			if (mFolder != null)
				documentJson.setFolderId(Integer.parseInt(mFolder));
		} catch (Exception e) {
		}

		documentJson.setRoom(mWorkspace);

		String contentType = DocumentLinkHandler.getDocumentContentTypeFromFileName(szFilename);
		// Default content type: application/octet-stream
		if (contentType == null) {
			contentType = "application/octet-stream";
		}

		documentJson.setContentType(contentType);
		documentJson.setOriginalSize(javaFile.length());

		FolderOrDocument document = new WDFile(documentJson);

		// Check if in workspace upload file size is not equal to zero
		long fileSize = javaFile.length();
		// Zero-byte files are rejected before the restriction and filename checks.
		if (fileSize == 0) {
			if (!isCamera)
				Toast.makeText(this, getString(R.string.error_upload_empty_file), Toast.LENGTH_SHORT).show();

			failReason = szFilename + " - " + getString(R.string.error_upload_empty_file);
			return failReason;
		}

		// Check the restrictions:
		if (!checkRestrictions(document, isCamera)) {
			if (!isCamera)
 				Toast.makeText(this, getString(R.string.org_sync_restrictions_filename),
						Toast.LENGTH_SHORT).show();
			failReason = szFilename + " - " + getString(R.string.org_sync_restrictions_filename);
			return failReason;
		}

		if (!ValnoroUtils.fileNameIsOK(document.getFilename())) {
			if (!isCamera)
				Toast.makeText(this, getString(R.string.upload_error_filename),
						Toast.LENGTH_SHORT).show();

			failReason = szFilename + " - " + getString(R.string.upload_error_filename);
			return failReason;
		}

		String mimeType = contentType;
        boolean fullAccess = false;
		boolean protectedFile = false;
		// Office, PDF and text types are always protected. Images follow the workspace policy. Any
		// other type is accepted only if uncontrolled types are allowed, and then it falls through
		// as unprotected.
		switch (MimeMapper.getMimeGroup(mimeType)) {
			case PDF:
			case DOCUMENT:
			case SPREADSHEET:
			case PRESENTATION:
			case TEXT:
				protectedFile = true;
				fullAccess = false;
				break;
			case IMAGE:
				try {
					protectedFile = mUserDetails.getAbilities().getWorkspacesPolicy().isProtectImagesInWorkspaces();
					fullAccess = !protectedFile;
				} catch (Exception e) {
					protectedFile = false;
					fullAccess = false;
				}
				break;
			default:
				if (!mUserDetails.getAbilities().getWorkspacesPolicy().isAllowNonControllableFileTypes()) {
					if (!isCamera) {
						showNonControllableFilesNotSupportedMessageDialog();
					}
					failReason = null;
					return failReason;
				}
		}

		// An unprotected upload waits for the user to confirm in the dialog, and the dialog's
		// Upload button runs the duplicate check itself. Camera uploads skip this confirmation.
		if (!protectedFile && !isCamera && !fullAccessDialogShown) {
			showNoProtectionMessageDialog(document, szFilepath, afterActionDeleteSourceFile, notifyRecipients, fullAccess);
			failReason = null;
			return failReason;

		} else if (!TryToUploadFileNameDuplicated(document, szFilepath, afterActionDeleteSourceFile, notifyRecipients)) {
			failReason = null;
			return failReason;
		}

		startUploadManager(document, szFilepath, afterActionDeleteSourceFile, notifyRecipients, DuplicatedNameResolution);
		return failReason;
	}
	
	/**
	 * Returns true when the upload can start at once: no name clash, an iManage room, or an
	 * update-only folder. Returns false when the upload is refused, or when a conflict dialog now
	 * owns the decision. mFolderCapabilities must be non-null whenever a clash is found.
	 */
	public boolean TryToUploadFileNameDuplicated(final FolderOrDocument document, 
			                                     final String szFilepath, final boolean afterActionDeleteSourceFile,
			                                     final boolean notifyRecipients)
	{
		boolean retVal = false;
		String szFilename = document.getFilename();
		
		// Check if the same file name already exist in that workspace.
		retVal = !IsNameAlreadyExist(szFilename);

		if (!retVal)
		{
			// We need to resolve the duplicate name now
			boolean updateTheFile   = false;
			boolean keepBothOfFiles = false;
			
			// Check the capabilities of the folder:
			int updateAllDocIndx = mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPDATE_ALL_DOCS.toString());
			if (updateAllDocIndx >= 0) updateTheFile = true;
			
			int uploadDocumentIndx = mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString());
			if (uploadDocumentIndx >= 0) keepBothOfFiles = true;
			
			// Find the conflict file and check, if it locked by current user
			FolderOrDocument wdFile = getListItemByName(szFilename); 
			boolean isFileLockByCurrentUser = wdFile != null && ValnoroUtils.isLockedBy(wdFile, getAccount(), false);
			
			// A file locked by the current user can only be uploaded alongside the existing one,
			// never over it.
			if (isFileLockByCurrentUser) {
				// Lock file exists for this file name (and by current user )
				if (keepBothOfFiles == false) 
				{	// Lock file exists and 'Keep both of files' not allowed (!!)  
					Toast.makeText(this, getString(R.string.file_lock_cannot_upload_new), Toast.LENGTH_SHORT).show();
					return retVal;
				} else {
					// Lock file exists - for this file name
					Toast.makeText(this, R.string.file_lock_conflict, Toast.LENGTH_LONG).show();
					
				}
			}
			
			// Special case for iManage user - don't need to ask any questions:
			if (IManageUtil.isImanage(document.getRoom())) {
				// iManage rooms always keep both files without asking.
				document.setUploadConflictedDesision(FolderOrDocument.UploadConflictedDesision.KEEP_BOATH);
				retVal = true;
				
			} else {
				if (updateTheFile && !keepBothOfFiles)
				{
					// Only updating is allowed: update the existing file
					document.setUploadConflictedDesision(FolderOrDocument.UploadConflictedDesision.UPDATE_THE_FILE);
					retVal = true;
				}
				else if (!updateTheFile && keepBothOfFiles || isFileLockByCurrentUser)
				{
					mUploadConflictedDialog = new UploadConflictedDialog(this, document, szFilepath, afterActionDeleteSourceFile, notifyRecipients, true);
					mUploadConflictedDialog.show();
				}
				else
				{
					mUploadConflictedDialog = new UploadConflictedDialog(this, document, szFilepath, afterActionDeleteSourceFile, notifyRecipients, false);
					mUploadConflictedDialog.show();
				}
			}
		}
		return retVal;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mMenu != null && mWorkspace == Constants.SEARCH_REQUEST) {
			MenuItem plusButton = mMenu.findItem(R.id.action_plus);
			plusButton.setVisible(false);
		}
		final ProgressBar progressBarPaging = (ProgressBar) findViewById(R.id.loading_paging_progress_view);
		// The spinner is shown only while the last row is on screen. Once it is GONE it stays GONE
		// until a page load starts.
		if(null == progressBarPaging){
			//findViewById returned null. Do nothing
		} else if(progressBarPaging.getVisibility() == View.GONE){
			//progressbar is GONE. do nothing
		} else if(totalItemCount == firstVisibleItem + visibleItemCount){
			progressBarPaging.setVisibility(View.VISIBLE);
		} else {
			progressBarPaging.setVisibility(View.INVISIBLE);
		}
		// With the defaults, rows 0..199 in view give (200 + 0) % 100 == 0, so page 2 is due if
		// only one extra page has been loaded.
		boolean apiCallIsNeeded = (firstVisibleItem + visibleItemCount + NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE) % PAGE_SIZE == 0;
		if(apiCallIsNeeded) {
			if (totalItemCount > 0 && additionalPagesLoaded == (firstVisibleItem + visibleItemCount + NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE) / PAGE_SIZE && progressBarPaging.getVisibility() == View.GONE && totalItemCount == firstVisibleItem + visibleItemCount) {
				// At the end of the list with the progress bar gone: step back one page so it is loaded again
				additionalPagesLoaded--;
			}
			if (additionalPagesLoaded < (firstVisibleItem + visibleItemCount + NUMBER_OF_ITEMS_LEFT_TO_LOAD_MORE)/ PAGE_SIZE) {
				WDLog.getLog().debug(getClass(), "!!!!!!!!!!!!!!!!!!!!!!!!!!! should bring more !!!!!!!!!!!!!!!!!!!!");

				// A visible spinner means a page load is already running, so only one load runs at
				// a time.
				if (progressBarPaging.getVisibility() != View.VISIBLE) {
					progressBarPaging.setVisibility(View.VISIBLE);
					new AsyncTask<Void, Void, List<FolderOrDocument>>() {
						private ProgressBar spinner;

						@Override
						protected void onPreExecute() {

							spinner = (ProgressBar) findViewById(R.id.loading_paging_progress_view);
							spinner.setVisibility(View.VISIBLE);
							spinner.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
						}

						@Override
						protected List<FolderOrDocument> doInBackground(Void... params) {
							// The counter is advanced before the page arrives, so a repeat scroll
							// event for the same boundary fails the check at 347 and does not load
							// it twice.
							return mAdapter.loadPage(++additionalPagesLoaded);
						}

						@Override
						protected void onPostExecute(List<FolderOrDocument> newList) {
							spinner.setVisibility(View.GONE);
							// mAdapter is checked because it may have been cleared while the page
							// was loading in the background.
							if (mAdapter != null) {
								mAdapter.addToList(newList);
							}
							spinner.getIndeterminateDrawable().clearColorFilter();
							notifyDataSetChanged();
						}
					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}

			}
		}

		WDLog.getLog().debug(getClass(), "firstVisibleItem = " + firstVisibleItem + ", visibleItemCount" + visibleItemCount + ", totalItemCount" + totalItemCount);
	}

	public FolderAndDocumentListAdapter getAdapter() {
		return mAdapter;
	}

    public String geCmisPath() {
		return mCmisPath;
	}

	private static void startInfoActivity(AbstractBaseListActivity activity, Account account, String workspaceName,
										  FolderOrDocument fod) {
		Intent intent = new Intent(activity, InfoActivity.class);
		String workspaceId = fod.getRoom();

		/**
		 * For CMIS workspaces, use the CMIS workspace id
		 */
		if(ValnoroSdkCmis.isWorkspaceCmis(workspaceName)) {
			workspaceId = ValnoroSdkCmis.getWorkspaceCmisId(workspaceId);
		}

		/**
		 * For an iManage document (not a folder), use its CMIS workspace id as well
		 */
		if(!fod.isFolder() && IManageUtil.isImanage(workspaceId)) {
			workspaceId = ValnoroSdkCmis.getWorkspaceCmisId(workspaceId);
		}
		// workspaceId must be numeric, or Integer.valueOf throws.
		intent.putExtra("workspace", Integer.valueOf(workspaceId));
		intent.putExtra("document_details", fod);
		intent.putExtra("title", fod.getName());
		intent.putExtra("account", account);
		activity.startActivity(intent);
	}
	
	@Override     
	protected void asyncRefreshList() 
	{
		// Filtered views rebuild their filtered list. Any other view does a full refresh.
		if (isFavoriteFilesOnly()	   ) 
			updateDocuemntFilteredList();
		else if (isAllOfflineFilesOnly())
			updateDocuemntFilteredList();
		else if(isPendingAcknowledgementFilesOnly()) {
			updateDocuemntFilteredList();
		}
		else 
			onRefreshStart(false);
	}
	
	@Override
	public void onListItemClick(int position) 
	{
		// Clicks that arrive after the activity has finished are ignored.
		if(!activityFinished)
			onListItemClick(null, null, position, 0);
	}
	
	/**
	 * Runs the pending actions when the context menu is dismissed. A non-null flag means that
	 * action was requested, with true meaning save, favorite or lock. Selections are cleared
	 * afterwards. A missing dialog ends up in the logged exception.
	 */
	private void cleanSelectionOnDialogEnd()
	{
		try {
			mAdapter.getContextMenuDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mSave_or_Remove_AllSelected != null) {
						if (mSave_or_Remove_AllSelected == true) {
							handleSaveOperationTask(mSellectedFoldersOrDocs);
						} else {
							handleRemoveItemFromOfflineTask(null);
						}
					}

					if (mAdd_or_Remove_FromFavoriteAllSelected != null) {
						addToFavoritesAtDialogEnd(mAdd_or_Remove_FromFavoriteAllSelected);
					}

					if (mLock_or_Unlock_AllSelectedFiles != null) {
						lockFileAtDialogEnd(mLock_or_Unlock_AllSelectedFiles);
					}

					mAdapter.clearSelections();
					showMultiSelectionActionBar(false, 0);
				}
			});
		}
		catch (Exception ex) {  WDLog.getLog().printStackTrace(ex); }
	}
	
	/**
	 * The dismiss listener is installed before the delayed dismiss, so the lock action runs after
	 * the menu closes, one second later. new Handler() needs a Looper on the calling thread.
	 */
	private void lockFile(final boolean isLock)
	{
		mLock_or_Unlock_AllSelectedFiles = isLock;

		cleanSelectionOnDialogEnd();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAdapter.getContextMenuDialog() != null) {
					mAdapter.getContextMenuDialog().dismiss();
				}
			}
		}, 1000);
	}

	// Polls until the list refresh has ended; returns whether an adapter is set
	private Boolean waitForRefreshingListToEnd() {
		// Blocks the calling thread in one-second steps. An interrupt is logged and the wait goes
		// on.
		while (mRefreshingList) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				WDLog.getLog().printStackTrace(ex);
			}
		}
		return mAdapter != null;
	}
	
	private void addToFavorites(final boolean addToFevorites)
	{
		mAdd_or_Remove_FromFavoriteAllSelected = addToFevorites;

		cleanSelectionOnDialogEnd();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mAdapter.getContextMenuDialog() != null) {
					mAdapter.getContextMenuDialog().dismiss();
				}
			}
		}, 1000);
	}
	
	/**
	 * Only items whose starred state actually changes are updated. Each is recorded in the
	 * cache-only client and grouped by kind, and file GUIDs are grouped by room. markFavoritesTask
	 * then receives the groups. Any exception stops the run silently.
	 */
	private void addToFavoritesAtDialogEnd(boolean addToFevorites)
	{
		try {
			ValnoRoApiManager valnoroApiManager = ValnoRoComponentManager.getValnoRoApiManager();
	        
			int firstSelectedFolderOrDocumentIndex = 0;
			FolderOrDocument firstSelectedFolderOrDocument = null;
			Map<String, List<String>> mpFilesGuids = new HashMap<String, List<String>>();
            Set<String> foldersGuids = new HashSet<String>();
            Set<String> workspacesGuids = new HashSet<String>();
            
            for (int i = firstSelectedFolderOrDocumentIndex; i < mSellectedFoldersOrDocs.size(); i++)
            {							
				firstSelectedFolderOrDocument = mSellectedFoldersOrDocs.get(i);

	            long currentTimeMillis = System.currentTimeMillis();
	            
	            boolean favoriteStatusWasChanged = false;
	    
	    		if (firstSelectedFolderOrDocument instanceof WDFolder)
				{
	    			// A null starred state counts as not starred.
	    			boolean alreadyMarkedAsFavorite = firstSelectedFolderOrDocument.getStarred()==Boolean.TRUE;
	    			favoriteStatusWasChanged        = alreadyMarkedAsFavorite!=addToFevorites;
	    			if (favoriteStatusWasChanged) {
	    				foldersGuids.add(firstSelectedFolderOrDocument.getGuid());
	    				((WDFolder)firstSelectedFolderOrDocument).getFolderJson().setStarred(addToFevorites);
	    			}
				}
	    		else if (firstSelectedFolderOrDocument instanceof WDWorkspace)
				{
	    			boolean alreadyMarkedAsFavorite = firstSelectedFolderOrDocument.getStarred()==Boolean.TRUE;
	    			favoriteStatusWasChanged        = alreadyMarkedAsFavorite!=addToFevorites;
	    			if (favoriteStatusWasChanged) {
	    				workspacesGuids.add(firstSelectedFolderOrDocument.getGuid());
	    				((WDWorkspace)firstSelectedFolderOrDocument).getWorkspaceJson().setStarred(addToFevorites);
	    			}
				} else {
	    			boolean alreadyMarkedAsFavorite = firstSelectedFolderOrDocument.getStarred()==Boolean.TRUE;
	    			favoriteStatusWasChanged        = alreadyMarkedAsFavorite!=addToFevorites;

				 if (favoriteStatusWasChanged) {
     				String room = null;

     				// Files with no room are grouped under "0".
     				if (firstSelectedFolderOrDocument.getRoom() == null) {
     					room = "0";
     				} else {
         				room = firstSelectedFolderOrDocument.getRoom();
     				}

     				if (mpFilesGuids.containsKey(room) == false) {
     					mpFilesGuids.put(room, new ArrayList<String>());
     				}

     				mpFilesGuids.get(room).add(firstSelectedFolderOrDocument.getGuid());
     				((WDFile)firstSelectedFolderOrDocument).getDocumentJson().setStarred(addToFevorites);
	    			}
				}

	    		if (favoriteStatusWasChanged)
	    		{
	    			// Exactly one id argument is non-null, depending on the item type: the
	    			// workspace id as a string, the folder id, or the file GUID.
	    			valnoroApiManager.getCacheOnlyApiClient().markItemAsFavorite(
                            firstSelectedFolderOrDocument instanceof WDWorkspace?
                                    String.valueOf(firstSelectedFolderOrDocument.getId()):null,
                            firstSelectedFolderOrDocument instanceof WDFolder?
                                    firstSelectedFolderOrDocument.getId() :null,
				    		firstSelectedFolderOrDocument instanceof WDFile?
				    		firstSelectedFolderOrDocument.getGuid():null, addToFevorites, currentTimeMillis);
	    			
	    			// The same timestamp goes to the cache entry and to the item's
	    			// added-to-favorites date.
	    			firstSelectedFolderOrDocument.SetAddedToFavorites(addToFevorites ? new Date(currentTimeMillis) : null);
	    		}
            }

            markFavoritesTask(workspacesGuids, foldersGuids, mpFilesGuids, addToFevorites);

			refreshLeftPane();
		}
		catch (Exception ex)
		{
		}		
	}
	
}
