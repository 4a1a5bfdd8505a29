/*
 * Edits the permissions that one permitted entity (a group, domain, directory group or user) holds
 * on a workspace, folder or document. Callers launch it through the static startActivityForResult
 * helper, which packs the entity, item and workspace into intent extras. onCreate reads those
 * extras back, works out the entity's type and address, and copies the values shown by the
 * embedded GroupPermissionsDetailsFragment as a baseline. The fragment calls OnDetaildChanged
 * after each edit, and Apply is enabled only while the values differ from that baseline. Apply
 * asks for confirmation and then runs EditPermissions, which sends either a bulk
 * default-permission change or a per-document add or revoke call, and finishes with RESULT_OK on
 * success. Cached user data, and then fresh user data on each resume, decide whether the editing
 * controls are hidden.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.solmetro.valnoro.async.WebUserDataTask;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.api.sdk.enums.ExpirationOptions;
import com.valnoro.api.sdk.enums.RoomEntityType;
import com.valnoro.api.sdk.enums.YesNoDefault;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.ChangeEntitiesVdrJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionFromUserJson;
import com.valnoro.api.sdk.json.PermissionSetJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.PermittedEntityWithPermissionsFromUserJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.VdrAddPermissionsJson;
import com.valnoro.api.sdk.json.VdrRevokePermissionJson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ManageGroupPermissionsActivity extends AbstractBaseRoboSherlockFragmentActivity
		implements View.OnClickListener, GroupPermissionsDetailsFragment.OnDetaildChangedListener {
	public static int MANAGE_PERMISSION_INTENT_RESULT = 4242;

	private Context mContext;
	/**
	 * GUID of the passed item, or an empty string when no item was passed; saveChanges,
	 * onPreExecute and doInBackground treat an empty value as a workspace-level change.
	 */
	private String mGuid;
	private Account mAccount;
	private FolderOrDocument mFod;
	private String mName;
	private String mGroupName;
	private Button okButton = null;
	/**
	 * Sent as the address in place of mGroupName when the entity is a directory group.
	 */
	private String mActiveDirectoryGroupAddress;
	private AggregatedPermissionDetailsResponseJson mEntity;
	private CountingRoomEntityJson mEntityAll;
	private Integer mWorkspace;
	/**
	 * Sent as forceInheritanceOnDescendants; saveChanges sets it to false before each confirmation
	 * dialog.
	 */
	private boolean mInheritChange = false;
	/**
	 * Holds the fragment's values from onCreate as the baseline for OnDetaildChanged; onPreExecute
	 * later overwrites it with the values to be sent.
	 */
	private PermissionSetJson mPermissionSet = null;
	private Integer mPermissionExpirationDays = null;
	private ListOrganizationWorkspaceRolesResponseJson mRole = null;
	/**
	 * Stays GROUP unless the entity type read in onCreate is DOMAIN, ACTIVE_DIRECTORY_GROUP or
	 * USER.
	 */
	private RoomEntityType mCurrentElementType = RoomEntityType.GROUP;
	private boolean mIsRevoked = false;
	/**
	 * Starts as true, so editing stays allowed unless user data explicitly says otherwise.
	 */
	private boolean mCanChangePermissions = true;
	private UserDataJson mUserData;
	/**
	 * Sent as the address in place of mGroupName when the entity is a user.
	 */
	private String mUserddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);
		mContext = this;
		setContentView(R.layout.manage_group_permissions_layout);
		setTitle(R.string.manage_permissions);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent arguments = getIntent();
		// Set before the extras are read so it is never null, even when no item is passed.
		mGuid = "";

		if (arguments.getExtras() != null)
		{
			mName = (String) arguments.getExtras().get("title"); //$NON-NLS-1$
			mEntity = (AggregatedPermissionDetailsResponseJson)arguments.getExtras().get("permission_entity");
			mEntityAll = (CountingRoomEntityJson)arguments.getExtras().get("permission_entity_all");
			mFod = (FolderOrDocument)arguments.getExtras().get("document_details");
			// Bundle.getInt returns 0 when the extra is absent or null, so after this line
			// mWorkspace always holds a value.
			mWorkspace = arguments.getExtras().getInt("room_id");
			if (mFod != null)
			{
				mGuid = mFod.getGuid();
			}
			mAccount = (Account)arguments.getExtras().get("account");
		}
		else
		{
			// Without extras there is nothing to edit, so the screen closes before any view is
			// looked up.
			setResult(RESULT_CANCELED, null);
			finish();
			return;
		}

		Button cancelButton = (Button) findViewById(R.id.btnCancel);
		okButton = (Button) findViewById(R.id.btnApply);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		String pdfConversionStatus = null;
		Long downloadPdfSize = 0L;
		TextView name = (TextView) findViewById(R.id.entity_name);
		mGroupName = "";
		mCurrentElementType = RoomEntityType.GROUP;
		ImageView icon = (ImageView) findViewById(R.id.entity_icon);
		// The three type checks are separate ifs, so an unrecognised type string leaves GROUP and
		// the layout's default icon in place.
		if (mEntity != null) {
			mGroupName = mEntity.getPermittedEntityInRoom().getEntityName();
			if ("DOMAIN".compareTo(mEntity.getPermittedEntityInRoom().getEntityType()) == 0) {
				mCurrentElementType = RoomEntityType.DOMAIN;
				icon.setImageResource(R.drawable.permissions_entire_domain);
			}
			if ("ACTIVE_DIRECTORY_GROUP".compareTo(mEntity.getPermittedEntityInRoom().getEntityType()) == 0) {

				mCurrentElementType = RoomEntityType.ACTIVE_DIRECTORY_GROUP;
				mActiveDirectoryGroupAddress = mEntity.getPermittedEntityInRoom().getEntityDisplayedAddress();
				icon.setImageResource(R.drawable.permissions_ad_group);
			}
			if ("USER".compareTo(mEntity.getPermittedEntityInRoom().getEntityType()) == 0) {

				mCurrentElementType = RoomEntityType.USER;
				mUserddress = mEntity.getPermittedEntityInRoom().getEntityDisplayedAddress();
				icon.setImageResource(R.drawable.permissions_user);
			}
		}

		// Applied after mEntity, so when both are passed the name and type from mEntityAll win;
		// for a user, the identifier becomes the displayed name and getAddress supplies the
		// address that is sent.
		if (mEntityAll != null)
		{
			mGroupName = mEntityAll.getName();
			if (mEntityAll.getEntityType() == RoomEntityType.DOMAIN)
			{
				mCurrentElementType = RoomEntityType.DOMAIN;
			}
			if (mEntityAll.getEntityType() == RoomEntityType.ACTIVE_DIRECTORY_GROUP)
			{
				mCurrentElementType = RoomEntityType.ACTIVE_DIRECTORY_GROUP;
				mActiveDirectoryGroupAddress = mEntityAll.getIdentifier();
			}
			if (mEntityAll.getEntityType() == RoomEntityType.USER)
			{
				mCurrentElementType = RoomEntityType.USER;
				mGroupName = mEntityAll.getIdentifier();
				mUserddress = mEntityAll.getAddress();
				icon.setImageResource(R.drawable.permissions_user);
			}
		}
		name.setText(mGroupName);

		pdfConversionStatus = null;
		downloadPdfSize = 0L;
		if(mFod != null && !mFod.isFolder())
		{
			pdfConversionStatus = mFod.getPdfConversionStatus();
			downloadPdfSize = mFod.getDownloadPdfSize();
		}

		if (pdfConversionStatus == null && downloadPdfSize != null) {
			long size = downloadPdfSize;
			int sizeSign = size < 0L ? -1 : size == 0L ? 0 : 1;
		}

		GroupPermissionsDetailsFragment h5AddPermissionsFragment = (GroupPermissionsDetailsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.group_permissions_details_fragment);
        // These values form the baseline that OnDetaildChanged compares against, so Apply stays
        // disabled until the user actually changes something.
        if (h5AddPermissionsFragment != null && h5AddPermissionsFragment.isInLayout()) {
            mPermissionSet = h5AddPermissionsFragment.getPermissionSet();
			if (isOnCmis() && mEntity != null && mEntity.getIsWaterMark() != null) {
				// On CMIS, the entity's watermark string overrides the fragment's value;
				// Boolean.valueOf gives YES only for "true" in any letter case, and NO for any
				// other text.
				mPermissionSet.setWatermark(Boolean.valueOf(mEntity.getIsWaterMark()) ? YesNoDefault.YES : YesNoDefault.NO);
			}
            mPermissionExpirationDays = h5AddPermissionsFragment.getPermissionExpirationDays();
            mRole = h5AddPermissionsFragment.getRole();
            mIsRevoked = h5AddPermissionsFragment.getIsRevoked();
        }
        okButton.setEnabled(false);
        try {
        	// Uses the cache-only client, so no network call runs on the UI thread; a failure is
        	// logged and leaves mCanChangePermissions at true.
        	mUserData = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
        	if (mUserData != null && mUserData.getCanChangePermissions() != null)
	            mCanChangePermissions = mUserData.getCanChangePermissions();

        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }

        // Hides the editing sections and shows the label explaining that permissions can't be
        // edited.
        if (!mCanChangePermissions)
        {
        	DisallowChangeToPermission();
        	findViewById(R.id.edit_permissions_lbl).setVisibility(View.VISIBLE);
        }

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up arrow behaves like Cancel and returns RESULT_CANCELED.
		case android.R.id.home:
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnApply:
			saveChanges();
			break;

		case R.id.btnCancel:
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches fresh user data off the UI thread on every resume; onPostExecute runs on the UI
		// thread, so it can touch views.
		new WebUserDataTask() {
			@Override
			protected void onPostExecute(UserDataJson userData) {
        	// A null result keeps the previously cached user data rather than clearing it.
        	if (userData != null)
        		mUserData = userData;
        	if (mUserData != null && mUserData.getCanChangePermissions() != null)
	            mCanChangePermissions = mUserData.getCanChangePermissions();

        if (!mCanChangePermissions)
        {
        	 DisallowChangeToPermission();
         	findViewById(R.id.edit_permissions_lbl).setVisibility(View.VISIBLE);
        }
        else
        {
        	// Unlike onCreate, this branch also hides the label again when editing is allowed.
        	findViewById(R.id.edit_permissions_lbl).setVisibility(View.GONE);
        }
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The extra keys must match those onCreate reads: "account", "permission_entity",
	 * "permission_entity_all", "document_details", "room_id" and "title". If the cached user
	 * lookup throws, the error is logged and user_details is put as null.
	 */
	public static void startActivityForResult(
			ListPermittedGroupsActivity fragment, Account activeAccount,
			AggregatedPermissionDetailsResponseJson entity, CountingRoomEntityJson entityAll,
			FolderOrDocument fod, ArrayList<PermissionTemplateResponseJson> permissionTemplatesList,
			ManageSentPermissionsActivity.EnterpriseType enterprise, int requestCode, Integer workspace, String parentTitle) {
		UserDataJson user = null;
		try {
			user = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getUserData();
		} catch (Exception e){
			WDLog.getLog().printStackTrace(e);
		}
		Intent i = new Intent(fragment, ManageGroupPermissionsActivity.class);
		i.putExtra("activeAccount", activeAccount);
		i.putExtra("account", activeAccount);
		i.putExtra("permission_entity", entity);
		i.putExtra("permission_entity_all", entityAll);
		i.putExtra("document_details", fod);
		i.putExtra("permission_templates_list", permissionTemplatesList);
		i.putExtra("enterprise_type", enterprise);
		i.putExtra("room_id", workspace);
		i.putExtra("title", parentTitle);
		i.putExtra("user_details", user);

		fragment.startActivityForResult(i, requestCode);
	}

	/**
	 * Chooses the confirmation text by target. A folder is checked first, then a workspace (empty
	 * GUID), and anything else is treated as a document. Each positive button starts
	 * EditPermissions, while Cancel only closes the dialog and keeps the screen open.
	 */
	private void saveChanges()
	{
		if(mFod != null && mFod.isFolder())
		{
			mInheritChange = false;
			String message = getString(R.string.folder_permission_group_change_header, mGroupName,mName);
			if (mCurrentElementType == RoomEntityType.USER){
				message = getString(R.string.folder_permission_user_change_header, mGroupName,mName);
			}
			 new AlertDialog.Builder(ManageGroupPermissionsActivity.this)
		        .setMessage(message)
		        .setTitle(getString(R.string.folder_group_permission_change_confirm_title))
		        .setPositiveButton(
		        		getString(R.string.workspace_group_permission_change_button),
		            new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	new EditPermissions().execute();
		                }
		            }
				)
		        .setNegativeButton(getString(R.string.cancel), null)
		        .setCancelable(false)
		        .show();
		}
		else if(TextUtils.isEmpty(mGuid))
		{
			mInheritChange = false;
			String message = getString(R.string.workspace_group_permission_change_message, mGroupName,mName);
			if (mCurrentElementType == RoomEntityType.USER){
				message = getString(R.string.workspace_user_permission_change_message, mGroupName,mName);
			}
			new AlertDialog.Builder(ManageGroupPermissionsActivity.this)
		        .setMessage(message)
		        .setTitle(getString(R.string.workspace_group_permission_change_title))
		        .setPositiveButton(
		        		getString(R.string.workspace_group_permission_change_button),
		            new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	new EditPermissions().execute();
		                }
		            }
				)
		        .setNegativeButton(getString(R.string.cancel), null)
		        .setCancelable(false)
		        .show();
		}
		else
		{
			// mFod can't be null here, because mGuid becomes non-empty only from mFod.getGuid().
			String message = getString(R.string.file_group_permission_change_message, mGroupName, mFod.getName());
			if (mCurrentElementType == RoomEntityType.USER){
				message = getString(R.string.file_user_permission_change_message, mGroupName, mFod.getName());
			}
			new AlertDialog.Builder(ManageGroupPermissionsActivity.this)
	        .setMessage(message)
	        .setTitle(getString(R.string.file_group_permission_change_title))
	        .setPositiveButton(
	        		getString(R.string.file_group_permission_change_button),
	            new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	new EditPermissions().execute();
	                }
	            }
			)
	        .setNegativeButton(getString(R.string.cancel), null)
	        .setCancelable(false)
	        .show();
		}
	}

	/**
	 * onPreExecute runs on the UI thread and rereads the fragment, doInBackground builds and sends
	 * the request, and onPostExecute sets the result and closes the screen.
	 */
	private class EditPermissions extends
			AsyncTask<String, String, Boolean> {

		private ProgressDialog mSpinner;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mSpinner = new ProgressDialog(mContext);
	        final Resources resources = mContext.getResources();
	        mSpinner.setTitle(resources.getString(R.string.updating_permission_actions));
	        mSpinner.setMessage(resources.getString(R.string.composer_spinner_body_text));

	        // Only a non-folder document with a GUID gets the file-specific spinner text;
	        // workspace and folder changes keep the generic text.
	        if(!TextUtils.isEmpty(mGuid) && mFod != null && !mFod.isFolder())
	        {
	        	mSpinner.setTitle(resources.getString(R.string.file_group_permission_change_spinner_title));
				mSpinner.setMessage(resources.getString(R.string.file_group_permission_change_spinner_msg));
	        }

	        mSpinner.setIndeterminate(true);
	        mSpinner.setCancelable(false);
	        mSpinner.show();

	        GroupPermissionsDetailsFragment h5AddPermissionsFragment = (GroupPermissionsDetailsFragment) getSupportFragmentManager()
	                .findFragmentById(R.id.group_permissions_details_fragment);
	        // Rereads the fragment so that the current edits, not the onCreate baseline, are sent.
	        if (h5AddPermissionsFragment != null && h5AddPermissionsFragment.isInLayout()) {
	            mPermissionSet = h5AddPermissionsFragment.getPermissionSet();
	            mPermissionExpirationDays = h5AddPermissionsFragment.getPermissionExpirationDays();
	            mRole = h5AddPermissionsFragment.getRole();
	            mIsRevoked = h5AddPermissionsFragment.getIsRevoked();
	        } else {
	            // A cancelled AsyncTask gets onCancelled instead of onPostExecute.
	            cancel(true);
	        }
	        if(!h5AddPermissionsFragment.isRoleSeen())
	        {
	        	// When the fragment reports the role was never seen, mRole is cleared so the role
	        	// is not sent from it.
	        	mRole = null;
	        }
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean taskSuccess = false;
			// The API manager is bound to this activity and the account passed in the extras.
			ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(ManageGroupPermissionsActivity.this, mAccount);

			try
			{
				// CMIS items, workspace-level changes and folders all go through the bulk
				// default-permission call; only a non-CMIS document with a GUID uses the
				// per-document add or revoke calls.
				if(isOnCmis() || TextUtils.isEmpty(mGuid) || mFod == null || mFod.isFolder())
				{
					// Only checked for null later, as the condition for sending mRole's name.
					final String sendADUserToCheck = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_ADD_SINGLE_USER);
					ChangeEntitiesVdrJson changeEntitiesVdr = new ChangeEntitiesVdrJson();
					PathOrFolderIdJson folder_Id = new PathOrFolderIdJson();
					// Outside CMIS, a folder is addressed by id and everything else by the root
					// path "/".
					if(mFod != null && mFod.isFolder())
					{
						folder_Id.setFolderId(mFod.getId());
					}
					else
					{
						folder_Id.setPath("/");
					}
					if(isOnCmis())
					{
						// On CMIS the path is always set: root by default, the GUID-derived path
						// for a document, or the folder's full path with a trailing slash.
						folder_Id.setPath("/");
						if (mFod != null) {
							if (isOnCmisDocument()) {
								folder_Id.setPath(ValnoroSdkCmis.getPathFromGuid(mFod.getGuid()));
							} else {
								String cmis_path = mFod.getFullPath() + "/";
								// && binds tighter than ||, so the prefix is stripped when
								// mWorkspace is null, or when the workspace is not Dropbox and the
								// full path starts with the CMIS folder (ignoring case); for
								// example, "/Root/Sub" with CMIS folder "/Root" becomes "/Sub/".
								if (mWorkspace == null || !ValnoroSdkCmis.isDropbox(mWorkspace.toString()) && mFod.getCmisFolder() != null &&
										mFod.getFullPath().toLowerCase().startsWith(mFod.getCmisFolder().toLowerCase())) {

									cmis_path = mFod.getFullPath().substring(mFod.getCmisFolder().length()) + "/";
								}
								folder_Id.setPath(cmis_path);
							}
						}
					}

					Set<PathOrFolderIdJson> pathList = new HashSet<PathOrFolderIdJson>();
					pathList.add(folder_Id);
					changeEntitiesVdr.setRoomId(mWorkspace);
					changeEntitiesVdr.setFolderPathsOrIds(pathList);
					// Forces the action on the server; descendant inheritance follows
					// mInheritChange.
					changeEntitiesVdr.setForceAction(true);
					changeEntitiesVdr.setForceInheritanceOnDescendants(mInheritChange);
					Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions = new HashSet<PermittedEntityWithPermissionsFromUserJson>();
					PermittedEntityWithPermissionsFromUserJson entity = new PermittedEntityWithPermissionsFromUserJson();
					// isDefault is the inverse of the revoke flag, so a revoke request is never
					// marked as default.
					entity.setIsDefault(!mIsRevoked);
					PermissionFromUserJson permissions = new PermissionFromUserJson();
					// Each flag is true only for YES; NO and DEFAULT both become false.
					permissions.setCopy(mPermissionSet.getCopy() == YesNoDefault.YES);
					permissions.setDownload(mPermissionSet.getDownloadControlled() == YesNoDefault.YES);
					permissions.setDownloadOriginal(mPermissionSet.getDownloadOriginal() == YesNoDefault.YES);
					permissions.setEdit(mPermissionSet.getEdit() == YesNoDefault.YES);
					permissions.setPrint(mPermissionSet.getPrint() == YesNoDefault.YES);
					permissions.setProgAccess(mPermissionSet.getProgrammaticAccess() == YesNoDefault.YES);
					permissions.setSpotlight(mPermissionSet.getSpotlight() == YesNoDefault.YES);
					permissions.setWatermark(mPermissionSet.getWatermark() == YesNoDefault.YES);
					// The comment flag is sent only when the server reports a DOCUMENT_COMMENTS
					// value; otherwise it is left unset.
					if(ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null) {
						permissions.setComment(mPermissionSet.getComment() == YesNoDefault.YES);
					}
					// NEVER sends neverExpires. Otherwise an explicit date is copied first, and
					// expiration days then apply: on CMIS they replace the date with today plus
					// the days (7 days from now gives a date 7 days ahead), while elsewhere they
					// are sent as defaultExpirationDays.
					if(mPermissionSet.getExpiration() == ExpirationOptions.NEVER)
					{
						permissions.setNeverExpires(true);
					}
					else
					{
						if(mPermissionSet.getExpirationDate() != null)
						{
							permissions.setExpirationDate(mPermissionSet.getExpirationDate());
						}
						if(mPermissionExpirationDays != null)
						{
							if(isOnCmis())
							{
								Date date = new Date();
								Calendar c = Calendar.getInstance();
								c.setTime(date);
								c.add(Calendar.DATE, mPermissionExpirationDays);
								permissions.setExpirationDate(c.getTime());
							}
							else
							{
								permissions.setDefaultExpirationDays(mPermissionExpirationDays);
							}
						}
					}
					entity.setPermissions(permissions);
					entity.setRevokePermissions(mIsRevoked);
					PermittedEntityFromUserJson entityPermitted = new PermittedEntityFromUserJson();
					// The address defaults to the entity name, which DOMAIN keeps; directory
					// groups and users replace it with their stored address.
					entityPermitted.setAddress(mGroupName);
					entityPermitted.setEntityType(EntityType.GROUP);
					if (mCurrentElementType == RoomEntityType.DOMAIN)
					{
						entityPermitted.setEntityType(EntityType.DOMAIN);
					}
					if (mCurrentElementType == RoomEntityType.ACTIVE_DIRECTORY_GROUP)
					{
						entityPermitted.setEntityType(EntityType.ACTIVE_DIRECTORY_GROUP);
						entityPermitted.setAddress(mActiveDirectoryGroupAddress);
						entity.setIsDefault(!mIsRevoked);
					}
					if (mCurrentElementType == RoomEntityType.USER){
						entityPermitted.setEntityType(EntityType.USER);
						entityPermitted.setAddress(mUserddress);
					}

					entity.setPermittedEntity(entityPermitted);
					if(sendADUserToCheck != null && mRole != null)
					{
						entity.setRole(mRole.getName());
					}
					else
					{
						// For iManage workspaces, the role is read straight from the fragment,
						// because mRole may have been cleared in onPreExecute; any exception, such
						// as a missing role, is logged and the role is left unset.
						if(IManageUtil.isImanage(String.valueOf(mWorkspace)))
						{
							try{

								GroupPermissionsDetailsFragment h5AddPermissionsFragment = (GroupPermissionsDetailsFragment) getSupportFragmentManager()
										.findFragmentById(R.id.group_permissions_details_fragment);
								entity.setRole(h5AddPermissionsFragment.getRole().getName());
							} catch (Exception e) {
							     WDLog.getLog().printStackTrace(e);
							}
						}
					}
					permittedEntitiesWithPermissions.add(entity);
					changeEntitiesVdr.setPermittedEntitiesWithPermissions(permittedEntitiesWithPermissions);
					// The second argument tells the call whether the target is a CMIS document;
					// success is assumed when the call returns without throwing.
					apiManager.getWebOnlyApiClient().changeDefaultPermissionsBulk(changeEntitiesVdr, isOnCmisDocument());
					taskSuccess = true;
				}
				else
				{
					if (mIsRevoked) {
						// Revokes the entity's access to the single document identified by mGuid,
						// with the same address and type rules as the bulk path.
						VdrRevokePermissionJson rePer = new VdrRevokePermissionJson();
						Set<String> stringSet = new HashSet<String>();
						stringSet.add(mGuid);
						rePer.setDocumentGuids(stringSet);

						List<PermittedEntityFromUserJson> entityList = new ArrayList<PermittedEntityFromUserJson>();
						PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
						entity.setAddress(mGroupName);
						EntityType entityType = EntityType.GROUP;
						if (mCurrentElementType == RoomEntityType.DOMAIN)
						{
							entityType = EntityType.DOMAIN;
						}
						if (mCurrentElementType == RoomEntityType.ACTIVE_DIRECTORY_GROUP)
						{
							entityType = EntityType.ACTIVE_DIRECTORY_GROUP;
							entity.setAddress(mActiveDirectoryGroupAddress);
						}
						if (mCurrentElementType == RoomEntityType.USER){
							entityType = EntityType.USER;
							entity.setAddress(mUserddress);
						}
						rePer.setPersonalNote(null);
						entity.setEntityType(entityType);
						entityList.add(entity);
						rePer.setPermittedEntities(entityList);

						// Succeeds only when the server reports full success for every document
						// and entity.
						taskSuccess = apiManager.getWebOnlyApiClient().revokePermissions(mWorkspace.toString(), rePer).isFullSuccess();
					}
					else {
						VdrAddPermissionsJson addPermission = new VdrAddPermissionsJson();

						Set<String> stringSet = new HashSet<String>();
						stringSet.add(mGuid);
						addPermission.setDocumentGuids(stringSet);

						List<PermittedEntityFromUserJson> entityList = new ArrayList<PermittedEntityFromUserJson>();
						PermittedEntityFromUserJson entity = new PermittedEntityFromUserJson();
						entity.setAddress(mGroupName);
						EntityType entityType = EntityType.GROUP;
						if (mCurrentElementType == RoomEntityType.DOMAIN) {
							entityType = EntityType.DOMAIN;
						}
						if (mCurrentElementType == RoomEntityType.ACTIVE_DIRECTORY_GROUP) {
							entityType = EntityType.ACTIVE_DIRECTORY_GROUP;
							entity.setAddress(mActiveDirectoryGroupAddress);
						}
						if (mCurrentElementType == RoomEntityType.USER) {
							entityType = EntityType.USER;
							entity.setAddress(mUserddress);
						}

						entity.setEntityType(entityType);
						entityList.add(entity);
						addPermission.setPermittedEntities(entityList);

						// With no explicit date, the expiration days are turned into an absolute
						// date from now and written into mPermissionSet itself before it is sent.
						if (mPermissionSet.getExpirationDate() == null && mPermissionExpirationDays != null) {
							Calendar c = Calendar.getInstance();
							c.setTime(new Date());
							c.add(Calendar.DATE, mPermissionExpirationDays);
							Date expdate = new Date(c.getTimeInMillis());
							mPermissionSet.setExpirationDate(expdate);
						}
						addPermission.setPermissionSet(mPermissionSet);
						taskSuccess = apiManager.getWebOnlyApiClient().addPermissions(String.valueOf(mWorkspace), addPermission).isFullSuccess();
					}
				}
			} catch (ValnoroSDKException e) {
			     // Only SDK exceptions are caught; they are logged and reported as failure, so the
			     // caller sees RESULT_CANCELED.
			     WDLog.getLog().printStackTrace(e);
			     return false;
			}

			return Boolean.TRUE.equals(taskSuccess);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mSpinner.dismiss();
			// Identity comparison works because the returned booleans are autoboxed to the cached
			// Boolean.TRUE and Boolean.FALSE. On false no result is set, so the caller sees
			// RESULT_CANCELED.
			if (result == Boolean.TRUE) {
				setResult(RESULT_OK, null);
			}
			finish();
		}
	}

	private boolean isOnCmis() {
		// The workspace decides when it is set; otherwise the document GUID decides.
		return (mWorkspace != null)? ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(mWorkspace)): ValnoroSdkCmis.isDocumentCmis(mFod.getGuid());
	}

	private boolean isOnCmisDocument()
	{
		// True only for a non-folder item with a GUID inside CMIS; this chooses the GUID-derived
		// path and is passed to the bulk call.
		return isOnCmis() && mFod != null && !TextUtils.isEmpty(mGuid) && !mFod.isFolder();
	}

	@Override
	public void refreshContent (){

	}

	/**
	 * Compares the fragment's current values with the onCreate baseline and disables Apply when
	 * nothing differs. The role is compared by UUID, expiration days with a null-safe check and
	 * each flag by enum identity. The two date checks together mean the dates match only if both
	 * are null or both are equal. When either permission set is null, the button state is left
	 * unchanged.
	 */
	@Override
	public void OnDetaildChanged() {
		if(okButton != null)
		{
			GroupPermissionsDetailsFragment h5AddPermissionsFragment = (GroupPermissionsDetailsFragment) getSupportFragmentManager()
	                .findFragmentById(R.id.group_permissions_details_fragment);
	        if (h5AddPermissionsFragment != null && h5AddPermissionsFragment.isInLayout())
	        {
	        	PermissionSetJson newPermissionSet = h5AddPermissionsFragment.getPermissionSet();
	        	Integer expDays = h5AddPermissionsFragment.getPermissionExpirationDays();
	        	ListOrganizationWorkspaceRolesResponseJson role = h5AddPermissionsFragment.getRole();
	        	if(mPermissionSet != null && newPermissionSet != null)
	        	{
	        		if(mRole.getUuid().compareTo(role.getUuid()) == 0 && (expDays == null ? mPermissionExpirationDays == null : expDays.equals(mPermissionExpirationDays)) && mPermissionSet.getCopy() == newPermissionSet.getCopy() && mPermissionSet.getEdit() == newPermissionSet.getEdit()&&
	        				mPermissionSet.getDownloadControlled() == newPermissionSet.getDownloadControlled() && mPermissionSet.getDownloadOriginal() == newPermissionSet.getDownloadOriginal() &&
	        				mPermissionSet.getWatermark() == newPermissionSet.getWatermark() && mPermissionSet.getComment() == newPermissionSet.getComment() &&
	        				mPermissionSet.getPrint() == newPermissionSet.getPrint() &&
	        				mPermissionSet.getProgrammaticAccess() == newPermissionSet.getProgrammaticAccess() && mPermissionSet.getSpotlight() == newPermissionSet.getSpotlight() &&
	        				h5AddPermissionsFragment.getIsRevoked() == mIsRevoked &&
	        				(newPermissionSet.getExpirationDate() == null || newPermissionSet.getExpirationDate().equals(mPermissionSet.getExpirationDate())) &&
	        				(mPermissionSet.getExpirationDate() == null || mPermissionSet.getExpirationDate().equals(newPermissionSet.getExpirationDate())))
	        				{
	        					okButton.setEnabled(false);
	        				}
	        				else
	        				{
	        					okButton.setEnabled(true);
	        				}
	        	}
	        }
		}
	}

	/**
	 * Hides the expiration, permission and role sections, and shows the watermark and comment
	 * switches in their disabled colour through the shared utility.
	 */
	private void DisallowChangeToPermission()
	{
		findViewById(R.id.expiration_action).setVisibility(View.GONE);
		findViewById(R.id.permissions_actions).setVisibility(View.GONE);
		findViewById(R.id.role_actions).setVisibility(View.GONE);

		ValnoroUtils.showDisabledSwitchWithColor((SwitchCompat) findViewById(R.id.permission_watermark), mContext);

		ValnoroUtils.showDisabledSwitchWithColor((SwitchCompat) findViewById(R.id.permission_comments), mContext);
	}
}
