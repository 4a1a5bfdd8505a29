package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.AbsListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.ComposerActivity.ComposerMode;
import com.solmetro.valnoro.activity.ComposerActivity.ComposerSpecialTextMode;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.async.PausableTaskInterface;
import com.solmetro.valnoro.async.PrepareFilesForUploadTask;
import com.solmetro.valnoro.dialog.OpenWithHelper;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.Consts.WorkspaceType;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.FolderOrDocument.CacheStatus;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity
		implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

	protected static final Class TAG = FolderAndDocumentListActivity.class;

	private String mFolderCapabilities;

	private String mFolder;
	private String mWorkspace;
	private String mCmisPath;
	private boolean fromHomePage;

	private boolean fullAccessDialogShown;

	public static void startComposer(AppCompatActivity activity, Account userAccount, UserDataJson userDetails,
									 ComposerMode composerMode,
									 boolean isSharedFileForwardable, String workspaceGuid,
									 WorkspaceInfoJson workspace, List<FolderOrDocument> docList,
									 FolderOrDocument selectedDoc) {
		// Exactly one entry uses selectedDoc rather than the list entry. Any other size, including
		// zero, goes to the multiple-file composer.
		if (docList.size() == 1) {
			startComposerForSingleFile(activity, userAccount, userDetails, selectedDoc, composerMode, isSharedFileForwardable, workspaceGuid, workspace);

		} else {
			ComposerActivity.startComposerActivityForMultipleFiles(activity,
					userAccount,
					userDetails,
					ValnoroUtils.isInbox(workspaceGuid) ? Consts.WorkspaceType.INBOX : ValnoroUtils.isOutbox(workspaceGuid) ? Consts.WorkspaceType.SENT : Consts.WorkspaceType.WORKSPACE,
					docList);
		}
	}

	private static void startComposerForSingleFile(AppCompatActivity activity, Account userAccount, UserDataJson userDetails, FolderOrDocument doc,
										ComposerMode composerMode, boolean isSharedFileForwardable, String workspaceGuid,
										WorkspaceInfoJson workspace) {
		String room = doc.getRoom();
		// The parent folder id is passed only when the last slash sits past index 1. For example,
		// "/a.doc" has its last slash at 0 and gives null (root), while "/f/a.doc" has it at 2 and
		// gives the parent id.
		Integer folderId = doc.getFullPath() != null && doc.getFullPath().lastIndexOf("/") > 1 ? doc.getParentFolderId() : null;
		String useRoom = doc.getRoom();
		String cmisFolder = null;
		// A CMIS workspace, or a document with no room, switches to the CMIS folder and swaps the
		// room for its CMIS id before last usage is recorded.
		if (ValnoroSdkCmis.isWorkspaceCmis(doc.getRoom()) || doc.getRoom() == null) {
			cmisFolder = doc.getCmisFolder();
			useRoom = ValnoroSdkCmis.getWorkspaceCmisId(doc.getRoom());
		}

		ValnoroUtils.updateLastUsage(ValnoRoComponentManager.getValnoRoApiManager(), doc.getGuid(), useRoom, folderId, cmisFolder);
		OrganizationPolicy organizationProperties = ValnoroUtils.getWorkspaceOrgPolicy(workspace, userDetails);

		// search results in room "0" are mapped to the outbox ("-2") or the inbox ("-1")
		String newRoomGuid = (workspaceGuid == Constants.SEARCH_REQUEST ? ("0".equals(room) ? (ValnoroUtils.isOutbox(doc) ? "-2" : "-1") : room) : workspaceGuid);

		ComposerSpecialTextMode specialTextMode = ComposerSpecialTextMode.NONE;
		// Forward text is used only in send mode, when the owner is in Exchange and the share is
		// forwardable.
		if (composerMode == ComposerMode.SEND_MODE) {
			if (isFileOwnerInExchange(userAccount, doc)) {
				if (isSharedFileForwardable) {
					specialTextMode = ComposerSpecialTextMode.FORWARD;
				}
			}
		}


		// Only documents sent in send mode are checked against restrictions. Folders and other
		// modes skip the check.
		if (!doc.isFolder()) {
			if (composerMode == ComposerMode.SEND_MODE) {
				if (!checkRestrictions(activity, userDetails, workspace, doc, false)) {
					return;
				}
			}
		}

		// Without an organization policy the composer is never opened and the call does nothing.
		if (organizationProperties != null) {
			boolean allowSend = ValnoroUtils.userHasAdmin(workspace);
			WorkspaceType type = WorkspaceType.getWorkSpaceType(doc.getRoom(), ValnoroUtils.isOutbox(newRoomGuid), ValnoroUtils.isInbox(newRoomGuid));

			// A list showing sent items forces the SENT type, whatever the room gives.
			if (((activity instanceof FolderAndDocumentListActivity)) && (((FolderAndDocumentListActivity) activity).isSentItems())) {
				type = WorkspaceType.SENT;
			}

			ComposerActivity.startComposerActivity(activity,
					userAccount,
					organizationProperties,
					doc,
					composerMode,
					type,
					specialTextMode, allowSend, userDetails);

		}
	}

	public static void openWith(final FolderOrDocument fileOrDocument, DocumentVersionJson documentVersionJson, AppCompatActivity context) {

		final OpenWithHelper openWithHelper = new OpenWithHelper((WDFile) fileOrDocument, documentVersionJson, context);

		// Names with special characters are rejected before any network or cache check.
		if (ValnoroUtils.nameContainsSpecialCharacters(fileOrDocument.getName())) {
			AlertDialog alertDialog = new AlertDialog.Builder(context)
					.setMessage(context.getString(R.string.file_name_error_invalid_characters))
					.setTitle(context.getString(R.string.open_with_error_no_apps_title)).setCancelable(true)
					.setNegativeButton(context.getResources().getString(R.string.ok), null).create();
			alertDialog.setCancelable(true);
			alertDialog.show();
			return;
		}
		// The Wi-Fi prompt appears only when transfer over data is restricted, a data network is
		// up and the file is not cached. Cached files open directly.
		if (ValnoroUtils.shouldRestrictInternetDataTransfer(context) && NetworkHelper.isDataNetworkAvailable(context)
				&& fileOrDocument.getCacheStatus() != CacheStatus.AVAILABLE_IN_CACHE) {

			String dialogMessageText;
			boolean osSettings = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(context);
			String dialogTitleText = context.getString(R.string.no_wifi_dialog_title);
			if (osSettings) {
				dialogMessageText = context.getString(R.string.no_wifi_view_action_dialog_os_text);
			} else {
				dialogMessageText = context.getString(R.string.no_wifi_view_action_dialog_text);
			}

			AlertDialog alertDialog = new AlertDialog.Builder(context).setMessage(dialogMessageText)
					.setTitle(dialogTitleText).setCancelable(false)
					.setNegativeButton(context.getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
								}
							})
					.create();

			// When the OS restricts background data, the dialog offers only Cancel, so the file
			// cannot be opened over data.
			if (!osSettings) {
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.open),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								openWithHelper.openWith();
							}
						});

			}
			alertDialog.setCancelable(false);
			alertDialog.show();
			return;
		}

		openWithHelper.openWith();
	}



	public static ProgressDialog startProgressDialog(int title, ProgressDialog 	progressDialog, final Context context, boolean canBeCanceled, final AsyncTask task) {

		// A dialog that is already showing is reused and returned unchanged, so callers must keep
		// the returned instance.
		if (progressDialog == null || !progressDialog.isShowing()) {

			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(context.getString(title));
			progressDialog.setMessage(context.getString(R.string.please_wait));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			if (canBeCanceled) {
				progressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialogInterface, int which) {
						((PausableTaskInterface) task).pause();
						task.cancel(true);
						dialogInterface.dismiss();
					}
				});
			}
			progressDialog.show();
		}
		return progressDialog;
	}

	private FolderOrDocument mLastSelectedFolderOrDoc = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An account change finishes the activity before any request code is handled.
		if (isAccountChanged()) {
			WDLog.getLog().debug(TAG, "new account after onActivityResult");
			finish();
			return;
		}

		// This request code always returns here. Video extras hand the document to view or
		// download. Otherwise, a list opened from the home page closes.
		if (5123 == requestCode) {

			if (data != null && data.hasExtra("VIDEO_FROM_DOWNLOADED_FILE")) {
				boolean fromDownloadedList = data.getBooleanExtra("VIDEO_FROM_DOWNLOADED_FILE", false);
				FolderOrDocument doc = (FolderOrDocument) data.getExtras().get("DOC");
				Account account = (Account) data.getExtras().get("ACCOUNT");
				DocumentVersionJson documentVersion = (DocumentVersionJson) data.getExtras()
						.get("DOCUMENT_VERSION_JSON");
				UserDataJson userDetails = (UserDataJson) data.getExtras().get("USER_DETAILS");
				String docCommentGuid = data.getStringExtra("COMMENT_LINK");
				Boolean isReplay = data.getBooleanExtra("COMMENT_LINK_REPLAY", false);
				handleViewOrDownloadDocument(doc, documentVersion, userDetails, docCommentGuid, isReplay,
						fromDownloadedList);
			} else if (fromHomePage) {
				if (isExchange(mWorkspace)) {
					// clear the selected navigation item
					NavigationListAdapter.resetItemSelected();
				}
				finish();
			}
			return;
		}
		// A cancelled request 0 re-runs the PIN check for the last selection.
		if (requestCode == 0 && resultCode == RESULT_CANCELED) {
			if (mLastSelectedFolderOrDoc != null) {
				checkPinRequirementAndProceed(mLastSelectedFolderOrDoc, null, mUserDetails, null, null, true);
			}
		}

		if (requestCode == UPLOAD_NEW_VERSION_OF_FILE) {

			if (resultCode == RESULT_OK) {
				if (data != null) {
					new PrepareFilesForUploadTask(this, data, FolderSelectionMode.UPLOAD_NEW_VERSION)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}

		//handle office OnLine edit action; check permissions of the invoking user after the online changes
		if (requestCode == AbstractBaseListActivity.OFFICE_ONLINE) {
			// The result data is read without a null check, so RESULT_OK is expected to carry the
			// "DOC" extra.
			if ((resultCode == RESULT_OK) && (NetworkHelper.isDataNetworkAvailable(this))){
				FolderOrDocument doc = (FolderOrDocument) data.getExtras().get("DOC");
				checkPermissionsAfterOfficeOnLine(doc);
				//handle update last usage
				UpdateLastUsage(doc);
			}
		}

	}

	public boolean inSearchMode() {
		return (inSearchMode(mWorkspace));
	}

	public static boolean inSearchMode(String mWorkspace) {
		return (mWorkspace == Constants.SEARCH_REQUEST);
	}

	public boolean InInbox() {
		return ValnoroUtils.isInbox(mWorkspace);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (mMenu != null) {
					mMenu.findItem(R.id.action_plus);
					mMenu.performIdentifierAction(R.id.action_plus, 0);
				}
				// The menu key is consumed even when no menu exists.
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * assume that this folder can be selected until proven otherwise
	 */
	@Override
	public boolean shouldRightButtonBeEnabled() {

		try {
			// The workspace is re-read from the intent on each call. If that fails, the previous
			// value is kept.
			mWorkspace = getIntent().getExtras().getString("workspace");
		} catch (Exception e) {}

		if (isInbox() || inSearchMode() || isSentItems()) {
			return false;
		}

		// Any exception thrown by the MOVE or iManage checks leaves this block silently, and the
		// capability test below still decides.
		try {
			if (getFolderSelectionMode() == FolderSelectionMode.MOVE) {
				List<FolderOrDocument> files = (List<FolderOrDocument>) getFolderSelectionInputObject();
				for (int i = 0; i < files.size(); i++) {
					FolderOrDocument tempFile = files.get(i);
					String searchKey = "folder";
					String folderLocation = getIntent().getExtras().getString(searchKey);

					if (folderLocation == null) {
						// With no "folder" extra this list is the root, so an item whose folder is
						// "" or "/" would be moved onto its own location.
						if (tempFile.getFolder().equals("") || tempFile.getFolder().equals("/")) {// this is the root folder  -> forbiden
							return false;
						}
					}

					if (folderLocation != null) {
						// The parent id is compared as text because the "folder" extra holds the
						// id as a string.
						if (String.valueOf(tempFile.getParentFolderId()).equals(folderLocation))
						{// this is the same folder as the source item -> forbiden
							return false;
						}
					}

					if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
						String movedItemCmis = tempFile.getCmisFolder();
						// no current cmis path and the moved item is at the top level -> forbidden
						if ((mCmisPath == null) && movedItemCmis != null) {
							// A top-level CMIS item has one leading slash and no other. For
							// example, "/Reports" gives firstSlash 0, and "Reports" then has no
							// slash, so the target is forbidden. "/Reports/Q1" finds a second
							// slash and is allowed.
							int firstSlash = movedItemCmis.indexOf("/");
							if (firstSlash == 0) {
								int secondSlash = movedItemCmis.substring(1).indexOf("/");
								if (secondSlash == -1) {
									return false;
								}
							}
						}
					}
				}
			}
			if (((getFolderSelectionMode() == FolderSelectionMode.UPLOAD) || (getFolderSelectionMode() == FolderSelectionMode.CREATE)) && IManageUtil.isImanage(mWorkspace)) {

				WorkspaceInfoJson workspace = ValnoroSdkCmis.getWorkspace(mWorkspace);
				// The CMIS path is resolved from "folder_guid" only once and is then kept for
				// later calls.
				if (mCmisPath == null) {
					String folderGuid = getIntent().getExtras().getString("folder_guid");
					mCmisPath = ValnoroSdkCmis.getPathFromGuid(folderGuid);
				}

				// no cmis path -> forbidden
				boolean isRootFolderSelected = (mCmisPath == null);
				if (isRootFolderSelected) {
					return false;
				}

				//check if we are currently in root folder
				if (workspace != null && workspace.getExternalIdentifier() != null
						&& workspace.getExternalIdentifier().getExternalId() != null
						&& mCmisPath.equals(workspace.getExternalIdentifier().getExternalId())) {
					return false;
				}

			}
		} catch (Exception e) {}

		// A null capability string skips every capability test and selection stays enabled.
		if (mFolderCapabilities == null) {
			mFolderCapabilities = getIntent().getExtras().getString("folder_capabilities");
		}

		if (mFolderCapabilities != null) {
			// Capabilities are one string searched by substring. If it is empty, or contains none
			// of upload, move or folder edit, selection is disabled.
			boolean hasNoCapability = (mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()) < 0)
					&& (mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString()) < 0)
					&& (mFolderCapabilities.indexOf(WorkspaceCapabilityType.CRU_FOLDERS.toString()) < 0);
			if ((mFolderCapabilities.isEmpty()) || (hasNoCapability == true)) {
				return false;
			}
			if (((mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString())) < 0) && ((getFolderSelectionMode() == FolderSelectionMode.UPLOAD) || (getFolderSelectionMode() == FolderSelectionMode.CREATE))) {
				return false;
			}
			if (((mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString())) < 0) && (getFolderSelectionMode() == FolderSelectionMode.MOVE)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void listActivityButtonClicked(FolderSelectionMode mode, boolean delete_after_save, boolean shouldNotifyRecipients) {
		// check the workspace capabilities

		if ((mode == FolderSelectionMode.CREATE) || (mode == FolderSelectionMode.UPLOAD)) {
			// The button is ignored when the folder's capabilities do not allow the mode. Null
			// capabilities allow it.
			if ((mFolderCapabilities != null) && (mFolderCapabilities.indexOf(WorkspaceCapabilityType.UPLOAD_DOCUMENT.toString()) < 0)) {
				return; }
		}
		if (mode == FolderSelectionMode.MOVE) {
			if ((mFolderCapabilities != null) && (mFolderCapabilities.indexOf(WorkspaceCapabilityType.MOVE_DOCS_FOLDERS.toString()) < 0)) {
				return;
			}
		}

		if (mode == FolderSelectionMode.MOVE) {
			new MoveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (mode == FolderSelectionMode.UPLOAD) {
			// This is reset before each upload so the full-access dialog state starts fresh for
			// this batch.
			fullAccessDialogShown = false;
			if (getFolderSelectionInputObject() instanceof ArrayList) {
				final ArrayList<String> files_list = (ArrayList<String>) getFolderSelectionInputObject();
				// A multiple upload starts only if the pre-checks pass.
				if (AllOKBeforeMultiUpload(files_list, delete_after_save, shouldNotifyRecipients))
					TryToUploadMultiple(files_list, delete_after_save, shouldNotifyRecipients);

			} else {
				String file_full_path = (String) getFolderSelectionInputObject();
				TryToUpload(file_full_path, delete_after_save, shouldNotifyRecipients, false, null);
			}
			cleareSelectionAndRefreshList();
		} else if (mode == FolderSelectionMode.CREATE) {
			String file_full_path = (String) getFolderSelectionInputObject();
			WDFile wdFile = (WDFile) getCreatedDocument();
			DocumentJson documentInfo = wdFile.getDocumentJson();
					// A folder other than null or "/" must be a numeric id, or parseInt throws.
					// Null or "/" places the file at the root.
					if ((mFolder != null)&& !mFolder.equals("/")) {
			documentInfo.setFolderId(Integer.parseInt(mFolder));
			} else {
				documentInfo.setFolder("/");
			}
			documentInfo.setRoom(mWorkspace);
			// If restrictions fail, the local created file is deleted and the new-file dialog is
			// shown again.
			if (!checkRestrictions(wdFile, false)) {
				try {
					new File(file_full_path).delete();
				} catch (Exception e) {}
				SetNewFileDialog(null);
			} else {
				uploadTheNewFile("", "", null, shouldNotifyRecipients);
				setNewFileDialogState(false);
			}
		} else { // just select folder, no actual operation like move, & no new file dialog are done
			cleareSelectionAndRefreshList();
		}
	}
}
