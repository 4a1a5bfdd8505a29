/*
 * Loads the recipients (users and groups) that may be chosen for a workspace room and offers them
 * as autocomplete suggestions. For the four share states checked in the constructor, a background
 * task fetches users and groups from the server and sorts them into mUsersOnly and mGroupsOnly. It
 * then merges them into mAllPermittedGroups, which serves as its own lock. GroupFilter narrows
 * that list by the typed text into mFilteredGroups, which getCount, getItem, getView and getItemAt
 * read. addressAdded and addressRemoved mark entries as selected so the filter hides them, while
 * getExpandableItems and getGroupTitles expose the same lists as titled sections.
 */
package com.solmetro.valnoro.autocomplete.adapter;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.ComposerActivity;
import com.solmetro.valnoro.activity.SendMessageActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.model.WorkspaceEntity;
import com.solmetro.valnoro.model.WorkspaceEntityList;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.EntityInRoomResponseJson;
import com.valnoro.api.sdk.json.GetGroupInfoJson;
import com.valnoro.api.sdk.json.IsActiveDirectorySettingsEnabledJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class AutoCompleteGroupAdapter extends AutoCompleteBaseAdapter implements Filterable{

	private AppCompatActivity mAct;
	private ProgressBar mProgressSpinner;
	/**
	 * Full candidate list, users first and then groups. It is also the lock object for every
	 * access that goes through a synchronized block, on the background, filter and UI threads.
	 */
	private List<WorkspaceEntityListItem> mAllPermittedGroups;
	
	/**
	 * Filled only by the background task. getExpandableItems and getGroupTitles read it and
	 * mGroupsOnly directly, without the lock.
	 */
	private List<WorkspaceEntityListItem> mUsersOnly;
	private List<WorkspaceEntityListItem> mGroupsOnly;

	/**
	 * Replaced together with mFilteredAddressesSize in publishResults. getCount returns that size,
	 * so positions passed to getItem, getView and getItemAt stay inside this list.
	 */
	private List<WorkspaceEntityListItem> mFilteredGroups;
	private int mFilteredAddressesSize;
	private String mRoomId;
    private String mGUID;
	private OrganizationPolicy.ShareState mShareState;
	private GetWorkspaceGroupsTask mGetGroupsTask;
	private Account mAccount;
	private ValnoRoAPIClient mApiClient;
    private String mFolderId;
    private boolean mIsToAllGroups;
	/**
	 * Synthetic "to all groups" entry built from a string resource. getItems and
	 * getExpandableItems put it first only when mIsToAllGroups is true.
	 */
	private WorkspaceEntityListItem mIsToAllGroupsEntity;

	/**
	 * Ignores usersOnly and passes a null folder id. A send-message lookup therefore uses the
	 * document GUID, a CMIS path or the root path, never a folder.
	 */
	public AutoCompleteGroupAdapter(FragmentActivity activity, int fragmentResourceId, String roomId, String guid,
                                    OrganizationPolicy.ShareState shareState, boolean isToAllGroups, ProgressBar progressSpinner, boolean usersOnly) {		
		this(activity, fragmentResourceId, roomId, guid, shareState, isToAllGroups, progressSpinner, (String)null);
    }

	public AutoCompleteGroupAdapter(FragmentActivity activity, int fragmentResourceId, String roomId, String guid,
                                    OrganizationPolicy.ShareState shareState, boolean isToAllGroups, ProgressBar progressSpinner,
                                    String folderId) {
		super(activity, fragmentResourceId);
		// The activity must be an AppCompatActivity, or this cast throws ClassCastException.
		mAct = (AppCompatActivity)activity;
		mProgressSpinner = progressSpinner;
		// The spinner stays hidden until onPreExecute shows it.
		if (progressSpinner != null)
			mProgressSpinner.setVisibility(View.GONE);
		mAllPermittedGroups = new ArrayList<WorkspaceEntityListItem>();
		mUsersOnly = new ArrayList<WorkspaceEntityListItem>();
		mGroupsOnly = new ArrayList<WorkspaceEntityListItem>();
		mFilteredGroups = new ArrayList<WorkspaceEntityListItem>();
		mFilteredAddressesSize = 0;
		mRoomId = roomId;
	    mGUID = guid;
        mFolderId = folderId;
		mShareState = shareState;
		// Only these four share states start a load. For any other state the lists stay empty,
		// every filter returns nothing, and mGetGroupsTask stays null, which recycle checks for.
		if( mShareState == OrganizationPolicy.ShareState.SELECTED_GROUPS || 
			mShareState == OrganizationPolicy.ShareState.SELECTED_GROUPS_USERS ||
			mShareState == OrganizationPolicy.ShareState.SELECTED_USERS ||
            mShareState == OrganizationPolicy.ShareState.SEND_MESSAGE){
			
			mGetGroupsTask = new GetWorkspaceGroupsTask();
			mGetGroupsTask.execute();
		}

        mIsToAllGroups = isToAllGroups;
        mIsToAllGroupsEntity = new WorkspaceEntityListItem(activity.getResources().getString(R.string.composer_to_all_groups_chip_text));
	}
	
	@Override
	public int getCount() {
		return mFilteredAddressesSize;
	}

	@Override
	public String getItem(int position) {
		// Returns the text form from getAutoCompleteName, not the entity; getItemAt returns the
		// entity at the same position.
		return mFilteredGroups.get(position).getAutoCompleteName();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when given; otherwise inflates the row with no parent.
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mAct
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.composer_auto_complete_list_item, null);
		}
		TextView tvGroupName = (TextView) v.findViewById(R.id.tvContactNameEmail);
		WorkspaceEntity entity = mFilteredGroups.get(position);
		tvGroupName.setText(entity.getDisplayName());
		
		ImageView groupIcon = (ImageView)v.findViewById(R.id.imgContactIcon);
		// The default icon is the generic group icon. Active Directory groups and users get their
		// own icons, and every other type, GROUP included, keeps the default.
		int res = R.drawable.wd_ic_group_black_24dp;
		switch (entity.getEntityType()) {
		case ACTIVE_DIRECTORY_GROUP:
			res = R.drawable.ad_group;
			break;
		case USER:
			res = R.drawable.wd_ic_person_black_24dp;
			break;
		default:
			break;
		}
		groupIcon.setImageResource(res);
		
		return v;
	}
	
	/**
	 * No-op: which users and groups appear is decided by the share state while loading, not by
	 * this flag.
	 */
	@Override
	public void setUsersOnly(boolean value) {

	}
	
	@Override
	public Filter getFilter() {
		// A new filter is made on each call, but all of them read and write the same adapter
		// fields.
		return new GroupFilter();
	}
	
	/**
	 * No loader is used; the data comes only from GetWorkspaceGroupsTask.
	 */
	@Override
	public void initLoader(int loaderId) {
	}
	
	@Override
	public void recycle() {
		// Only a task that is still running is cancelled. After mAct is nulled, the instanceof
		// checks in onPostExecute fail, so no alert or IDataLoaded callback is sent.
		if (mGetGroupsTask != null && mGetGroupsTask.getStatus() == AsyncTask.Status.RUNNING) {
			mGetGroupsTask.cancel(true);
		}	
		 mAct = null;
	}

	/**
	 * No-break spaces placed between a name and its bracketed GUID in getAutoCompleteName.
	 */
	public static String ActiveDirectoryHideUUIDSeperator = "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";
	/**
	 * Wraps a WorkspaceEntity with a display name, a public selection flag and its own copy of the
	 * entity type, so one object serves as both WorkspaceEntity and AddUserItem.
	 */
	public static class WorkspaceEntityListItem extends WorkspaceEntity implements HelpAddUserAdapter.AddUserItem{
		
		private static final long serialVersionUID = 1723833798175788179L;
		private String mDisplayName;
		public boolean isSelected;
        private Consts.RoomEntityType mEntityType;
        private boolean mIsToAllGroups;

		/**
		 * The type is stored twice: through setEntityType and in mEntityType. The getEntityType
		 * override returns mEntityType.
		 */
		public WorkspaceEntityListItem(WorkspaceEntity entity) {
			this.setEntityType(entity.getEntityType());
			this.setID(entity.getID());
			this.setName(entity.getName());
			this.setEmail(entity.getEmail());
			this.mDisplayName = entity.getDisplayName();
			this.isSelected = false;
			this.mEntityType = entity.getEntityType();
            this.mIsToAllGroups = false;
		}

        /**
         * Builds the synthetic "to all groups" item with no email or ID and type GROUP. Its name
         * equals its display name, so findAddressAndSetSelected can match it by name.
         */
        public WorkspaceEntityListItem(String displayName) {
            this.mDisplayName = displayName;
            mIsToAllGroups = true;
            mEntityType = Consts.RoomEntityType.GROUP;
            setName(displayName);
        }
		
		@Override
		public String getDisplayName() {
			return mDisplayName;
		}

		@Override
		public boolean isSelected() {
			return isSelected;
		}

		@Override
		public void setIsSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		@Override
		public String getAutoCompleteName() {
			if (this.getEmail() != null &&
				Pattern.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}", this.getEmail())) {
				// In case of Hide UUID setting in ActiveDirectory, user's email is actually in AD is GUID!
				return this.getName() + ActiveDirectoryHideUUIDSeperator + " <" + this.getEmail() + ">";
			} else {
				return this.getEmail() != null? this.getEmail() : this.getName();
			}
		}

        @Override
        public Consts.RoomEntityType getEntityType(){
            return mEntityType;
        }

        @Override
        public boolean isToAllGroups() {
            return mIsToAllGroups;
        }

        @Override
        public boolean isGroup() {
            // Both Active Directory groups and plain groups count as groups; the "to all groups"
            // item has type GROUP, so it counts too.
            return mEntityType == Consts.RoomEntityType.ACTIVE_DIRECTORY_GROUP ||
                    mEntityType == Consts.RoomEntityType.GROUP;
        }

        @Override
        public boolean isDistributionList() {
            return false;
        }

        @Override
        public boolean isExchangeContact() {
            return false;
        }

		@Override
		public boolean isToAllPermitedMembers() {
			return false;
		}
	}
	
	private final class GetWorkspaceGroupsTask extends
			AsyncTask<Void, Void, Boolean> {
		/**
		 * -1 means no error; any other value is a string resource id that onPostExecute shows as
		 * an alert.
		 */
		private int mError = -1;

		@Override
		protected void onPostExecute(Boolean success) {
			// An alert is shown only when the host is a ComposerActivity or SendMessageActivity;
			// other hosts get no message. The error and success paths never both run, since every
			// branch that sets mError returns false.
			if (mProgressSpinner != null)
				mProgressSpinner.setVisibility(View.GONE);
			if (mError != -1) {
				if (mAct instanceof ComposerActivity) {
					((ComposerActivity)mAct).postAlertMessage(mError, true);
				} else if (mAct instanceof SendMessageActivity) {
					((SendMessageActivity) mAct).postAlertMessage(mError, true);
				}
			}
			// On success, tells a host that implements IDataLoaded, passing this adapter's
			// fragment resource id. mFilteredGroups is not rebuilt here; that waits for the next
			// filter run.
			if (success) {
				if (mAct instanceof AutoCompleteBaseAdapter.IDataLoaded) {
					((AutoCompleteBaseAdapter.IDataLoaded) mAct).adapterDataLoaded(mFragmentResourceId);
				}
				notifyDataSetChanged();
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Cancellation is checked before each network phase. After a cancel, onCancelled
				// runs instead of onPostExecute.
				if (!this.isCancelled()) {
					// mAccount and mApiClient are adapter fields set here. With no active account,
					// mApiClient stays null and the method reaches the final return false with no
					// error, so no alert is shown.
					mAccount = ValnoRoAccountManager.getActiveAccount(mAct);
					if (mAccount != null) {
						mApiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(mAct, mAccount);
					}
				}else{
					return false;
				}
				
				if (!this.isCancelled()) {
					if(mApiClient != null)  {
						// getSendMessageGroups fills the lists and catches its own exceptions,
						// recording an error that makes this branch return false.
						if (mShareState == OrganizationPolicy.ShareState.SEND_MESSAGE) {
							getSendMessageGroups();
							return mError == -1;
						}
						
						// These defaults remain when the workspace info lookup fails below, so
						// only the share state then decides what loads.
						boolean isAllowToShareWithWorkspaceAdmins = false;
						RoomAccessLevel accessLevel = RoomAccessLevel.VIEWER;
						
						try {
							ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mAct, mApiClient.getAccount());
							accessLevel = valnoRoApiManager.getWebAndCacheApiClient().getWorkspaceInfo(mRoomId).getAccessLevel();
						}catch(ValnoroSDKException e){
							WDLog.getLog().printStackTrace(e);
						}

						// Users are loaded for SELECTED_GROUPS_USERS or SELECTED_USERS, or in any
						// state when the caller has ADMIN access to the room.
						if (
							mShareState == OrganizationPolicy.ShareState.SELECTED_GROUPS_USERS ||
						    mShareState == OrganizationPolicy.ShareState.SELECTED_USERS ||
							accessLevel == RoomAccessLevel.ADMIN) {
							WorkspaceEntityList users = mApiClient.getPermittedUsers(mGUID);
							if (users != null) {
								List<WorkspaceEntity> items = users.getItems();
								if (items != null) {
									for (WorkspaceEntity entity : items) {
										mUsersOnly.add(new WorkspaceEntityListItem(entity));
									}
									Collections.sort(mUsersOnly, new WorkspaceAlphebeticalComparator());
								}
							}
						}
						
						// For SELECTED_USERS, the cached policy may allow sharing with workspace
						// admins. That flag is cleared when the policy also allows both all groups
						// and selected groups. An exception leaves whatever value was set before
						// it.
						if(mShareState == OrganizationPolicy.ShareState.SELECTED_USERS){
							try {
								ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mAct, mApiClient.getAccount());
								UserDataJson userData = valnoRoApiManager.getCacheOnlyApiClient().getUserData();
								
								isAllowToShareWithWorkspaceAdmins = userData.getOrganizationPolicyJson()
										.getIsAllowedToShareDocumentsWithWorkspaceAdmins();
								
								
								boolean isAllowedShareDocumentsWithAllGroups = userData.getOrganizationPolicyJson()
										.getIsAllowedToShareDocumentsWithAllWorkspaceGroups() &&
										userData.getOrganizationPolicyJson()
										.getIsAllowedToShareDocumentsWithSelectedGroups();
										
								if(isAllowedShareDocumentsWithAllGroups){
									isAllowToShareWithWorkspaceAdmins = false;
								}
									
							} catch (Exception e) {
								WDLog.getLog().printStackTrace(e);	
							}
						}
						
						// Groups are loaded for the group share states, when the admins flag is
						// set, or for room admins. With the admins flag set, only non-user entries
						// named exactly "Administrators" are kept; otherwise every non-user entry
						// is kept.
						if (
							mShareState == OrganizationPolicy.ShareState.SELECTED_GROUPS_USERS ||
						    mShareState == OrganizationPolicy.ShareState.SELECTED_GROUPS ||
						    isAllowToShareWithWorkspaceAdmins ||
							accessLevel == RoomAccessLevel.ADMIN) {
							WorkspaceEntityList groups = mApiClient.getWorkspaceGroups(mRoomId, mGUID);
							if (groups != null) {
								List<WorkspaceEntity> items = groups.getItems();
								if (items != null) {
									for (WorkspaceEntity entity : items) {
										if (entity.getEntityType() != Consts.RoomEntityType.USER &&
												(isAllowToShareWithWorkspaceAdmins == false || entity.getName().equals("Administrators"))){
											mGroupsOnly.add(new WorkspaceEntityListItem(entity));
										}
									}
									Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
								}
								Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
							} else {
								// When the server returns no groups list, a single synthetic group
								// whose email, ID and name are all "Administrators" is added if
								// the cached policy allows sharing with workspace admins.
								boolean isAllowedToShareDocumentsWithWorkspaceAdmins = false;
								try {
									ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mAct, mApiClient.getAccount());
									UserDataJson userData = valnoRoApiManager.getCacheOnlyApiClient().getUserData();
									
									isAllowedToShareDocumentsWithWorkspaceAdmins = userData.getOrganizationPolicyJson()
											.getIsAllowedToShareDocumentsWithWorkspaceAdmins();
								} catch (ValnoroSDKException e) {
									WDLog.getLog().printStackTrace(e);	
								}			
								
								if(isAllowedToShareDocumentsWithWorkspaceAdmins){
									WorkspaceEntity group = new WorkspaceEntity();
									group.setEmail("Administrators");
									group.setID("Administrators");
									group.setName("Administrators");
									group.setEntityType(Consts.RoomEntityType.GROUP);
									mGroupsOnly.add(new WorkspaceEntityListItem(group));
								}
							}
						}
					
						// Replaces mAllPermittedGroups with users followed by groups, under the
						// lock. It returns true even when both lists are empty.
						if( !this.isCancelled() )
							if (mUsersOnly != null || mGroupsOnly != null) {
								synchronized (mAllPermittedGroups) {
									mAllPermittedGroups.clear();
									if (mUsersOnly != null) {
										mAllPermittedGroups.addAll(mUsersOnly);
									}
									if (mGroupsOnly != null) {
										mAllPermittedGroups.addAll(mGroupsOnly);
									}
								}
								return true;
							}
					}
				}
			}catch (ValnoroNetworkException e) {
				mError = R.string.composer_error_network;
				WDLog.getLog().printStackTrace(e);
			} catch (ValnoRoAccountException e) {
				mError = R.string.composer_error_network;
				WDLog.getLog().printStackTrace(e);
			} catch (ValnoroServerException e) {
				mError = R.string.composer_error_network;
				WDLog.getLog().printStackTrace(e);
			} 
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the merged list before the load, so a load never adds to stale entries.
			synchronized (mAllPermittedGroups) {
				mAllPermittedGroups.clear();
			}
			if (mProgressSpinner != null)
				mProgressSpinner.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onCancelled(Boolean result) {
			if (mProgressSpinner != null)
				mProgressSpinner.setVisibility(View.GONE);
		}

		/**
		 * Chooses a permission lookup: document permissions when there is a document GUID and no
		 * folder id, folder permissions otherwise. Any exception during the lookup sets mError and
		 * returns before any list is touched.
		 */
		private void getSendMessageGroups() {
			ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mAct, mAccount);
			boolean b_isActiveDirectorySettingsEnabled = false;
			PermissionDetailsJson permissionDetails;
			try {
				IsActiveDirectorySettingsEnabledJson isActiveDirectorySettingsEnabledRequest = new IsActiveDirectorySettingsEnabledJson();
				// This Active Directory setting decides whether AD groups are admitted in the loop
				// below.
				b_isActiveDirectorySettingsEnabled = valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient(null).isActiveDirectorySettingsEnabled(isActiveDirectorySettingsEnabledRequest).isConfigured();
				
				ListRoomEntitiesJson listRoomEntities = new ListRoomEntitiesJson();
				listRoomEntities.setAscending(true);
				// A non-numeric room id makes Integer.parseInt throw NumberFormatException. The
				// catch below then reports it as a network error.
				listRoomEntities.setRoomId(Integer.parseInt(mRoomId));
				listRoomEntities.setFetchMembers(false);
				PaginationJson pagination = new PaginationJson();
				pagination.setPageNumber(0);
				pagination.setPageSize(99999);
				listRoomEntities.setPagination(pagination);
				
				if (!TextUtils.isEmpty(mGUID) && null == mFolderId) {
					ListPermissionDetailsJson request = new ListPermissionDetailsJson();
					request.setRoomId(Integer.parseInt(mRoomId));

					Set<String> itemsGUIDs = new HashSet<String>();
					itemsGUIDs.add(mGUID);
					request.setDocumentGuids(itemsGUIDs);
					
					permissionDetails = valnoRoApiManager.getWebOnlyApiClient().listPermissionDetails(request);

				} else {
					PathOrFolderIdJson pathOrFolderIdJson = new PathOrFolderIdJson();
					// A CMIS workspace with a GUID uses the path derived from the GUID, a folder
					// id uses a folder GUID or numeric id, and anything else uses the root path
					// "/".
					if (ValnoroSdkCmis.isWorkspaceCmis(mRoomId) && mGUID != null){
						pathOrFolderIdJson.setPath(ValnoroSdkCmis.getPathFromGuid(mGUID));
					}else if (mFolderId != null) {
						String guid = null;
						try {
							guid = ValnoroUtils.getFolderGuidFromId(mRoomId, mFolderId);
						} catch (Exception e) {
							WDLog.getLog().printStackTrace(e);
						}
						
						// Uses the numeric folder id when the server value for folder GUIDs is
						// absent, the workspace is CMIS, or the GUID lookup failed. Otherwise it
						// uses the GUID, falling back to the numeric id if setting it throws.
						if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) == null ||
								ValnoroSdkCmis.isWorkspaceCmis(mRoomId) ||
								guid == null) {
							pathOrFolderIdJson.setFolderId(Integer.parseInt(mFolderId));
						} else {
							try {
								pathOrFolderIdJson.setFolderGuid(guid);
							} catch (Exception e) {
								WDLog.getLog().printStackTrace(e);
								pathOrFolderIdJson.setFolderId(Integer.parseInt(mFolderId));
							}
						}
					}else {
						pathOrFolderIdJson.setPath("/");
					}
			        
			        Set<PathOrFolderIdJson> pathsOrIds = new HashSet<PathOrFolderIdJson>();
		    		pathsOrIds.add(pathOrFolderIdJson);
					
			    	ListBulkFolderPermissionsJson request = new ListBulkFolderPermissionsJson();
					request.setRoomId(Integer.parseInt(mRoomId));
					request.setFolderPathsOrIds(pathsOrIds);

					permissionDetails = valnoRoApiManager.getWebOnlyApiClient().listFolderPermissionsBulk(request);	
				}

			} catch (Exception e) {
				mError = R.string.composer_error_network;
				WDLog.getLog().printStackTrace(e);
				return;
			}
			// Users and plain groups are always taken; AD groups are taken only when AD settings
			// are configured. Users go to mUsersOnly and all other admitted entries go to
			// mGroupsOnly.
			for (AggregatedPermissionDetailsResponseJson group : permissionDetails.getAggregatedPermissionDetailsList()) {
				EntityInRoomResponseJson permittedEntityInRoom = group.getPermittedEntityInRoom();	
				if (permittedEntityInRoom.getEntityType().equals("USER") 
						|| permittedEntityInRoom.getEntityType().equals("GROUP") 
						|| (b_isActiveDirectorySettingsEnabled && permittedEntityInRoom.getEntityType().equals("ACTIVE_DIRECTORY_GROUP"))){
					
                    addEntityToList(permittedEntityInRoom, permittedEntityInRoom.getEntityType().equals("USER")? mUsersOnly:mGroupsOnly, valnoRoApiManager);
				}
			}
			
			Collections.sort(mUsersOnly, new WorkspaceAlphebeticalComparator());
			Collections.sort(mGroupsOnly, new WorkspaceAlphebeticalComparator());
			// Appends without clearing, relying on onPreExecute having cleared the list.
			synchronized (mAllPermittedGroups) {
				mAllPermittedGroups.addAll(mUsersOnly);
				mAllPermittedGroups.addAll(mGroupsOnly);
			}
		}

        private void addEntityToList(EntityInRoomResponseJson entity,  final List<WorkspaceEntityListItem> list, ValnoRoApiManager valnoRoApiManager) {
            boolean isExist = false;
            for(WorkspaceEntityListItem member : list){
                if(entity.getEntityType().equals("USER") 
                		? member.getEmail().compareToIgnoreCase(entity.getEntityDisplayedAddress()) == 0 
                		: member.getName().compareToIgnoreCase(entity.getEntityName()) == 0){
                    isExist = true;
                    break;
                }
            }

            if(!isExist){
                WorkspaceEntity permittedMember = new WorkspaceEntity();
                permittedMember.setEmail(entity.getEntityDisplayedAddress() != null ? 
                							entity.getEntityDisplayedAddress() :
                							entity.getEntityName());
                permittedMember.setID(entity.getEntityUUID());
                permittedMember.setName(entity.getEntityName()!= null ? entity.getEntityName() : entity.getEntityDisplayedAddress());
                permittedMember.setEntityType(entity.getEntityType().equals("GROUP")? Consts.RoomEntityType.GROUP : Consts.RoomEntityType.USER);
                list.add(new WorkspaceEntityListItem(permittedMember));
            }
            // For a plain group, even one already listed, fetches its user members and adds each
            // to mUsersOnly through the same duplicate check. Each member string serves as
            // address, ID and name. A failure is logged and the group is kept.
            if(entity.getEntityType().equals("GROUP")) {
				GetGroupInfoJson getGroupInfoJson = new GetGroupInfoJson();
				getGroupInfoJson.setRoomId(Integer.parseInt(mRoomId));
				getGroupInfoJson.setGroupName(entity.getEntityName());
				try {
					for(String userMemb : valnoRoApiManager.getWebOnlyApiClient().getGroupInfo(getGroupInfoJson)
							.getMembers().getUserMembers()){
                        EntityInRoomResponseJson permittedUserMemeber = new EntityInRoomResponseJson();
                        permittedUserMemeber.setEntityDisplayedAddress(userMemb);
                        permittedUserMemeber.setEntityType("USER");
                        permittedUserMemeber.setEntityUUID(userMemb);
                        permittedUserMemeber.setEntityName(userMemb);
                        
                        addEntityToList(permittedUserMemeber, mUsersOnly, valnoRoApiManager);
					}
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
			}
		}
	}

	/**
	 * Checks in order: the "to all groups" entry by name, the single all-permitted-members item by
	 * display name, then every merged item whose email matches. StringUtils.equals treats two
	 * nulls as equal, and every matching item is updated.
	 */
	private void findAddressAndSetSelected(String emailAddress, boolean set){
        if(mIsToAllGroups && mIsToAllGroupsEntity.getName().equals(emailAddress)){
            mIsToAllGroupsEntity.isSelected = set;
        }else if (mOneForAll != null && mOneForAll.size() == 1 && mOneForAll.get(0).getDisplayName().equals(emailAddress)) {
        	mOneForAll.get(0).setIsSelected(set);
        } else {
            synchronized (mAllPermittedGroups) {
            for(WorkspaceEntityListItem item : mAllPermittedGroups){
                if (StringUtils.equals(item.getEmail(), emailAddress)) {
                    item.isSelected = set;
                }
            }
            }
        }
	} 

	@Override
	public void addressAdded(String emailAddress){
		findAddressAndSetSelected(emailAddress, true);
	}
	
	@Override
	public void addressRemoved(String emailAddress){
		findAddressAndSetSelected(emailAddress, false);
	}

	@Override
	public List getItems(){
		// Once getAllPermitedMembersOption has been called, only that one-item list is returned.
		if (mOneForAll != null) {
			return mOneForAll;
		}			
		
		List<WorkspaceEntityListItem> items = new ArrayList<>();
		
		if(mIsToAllGroups) {
			items.add(mIsToAllGroupsEntity);
		}
		
		// Copies the merged list without taking its lock.
		items.addAll(mAllPermittedGroups);
		return items;
	}
	
	private class WorkspaceAlphebeticalComparator implements Comparator<WorkspaceEntityListItem>{
		@Override
		public int compare(WorkspaceEntityListItem lhs, WorkspaceEntityListItem rhs) {
			// Sorts by display name, ignoring case.
			return lhs.mDisplayName.compareToIgnoreCase(rhs.mDisplayName);
		}	
	}
	
	private class GroupFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Returning null makes publishResults keep the old filtered list, though it still
			// sends its notifications.
			if( mFilteringDisabled )
				return null;
			
			List<WorkspaceEntityListItem> filteredGroups = new ArrayList<WorkspaceEntityListItem>();
			
			synchronized (mAllPermittedGroups) {
			for(WorkspaceEntityListItem item : mAllPermittedGroups){
				// A null constraint gives an empty result. Otherwise unselected items whose name
				// contains the text, ignoring case, are kept; for example, "adm" matches
				// "Administrators".
				if(constraint == null) break;
				if (!item.isSelected) {
					if (StringUtils.containsIgnoreCase(item.getName(), constraint.toString())) {
						filteredGroups.add(item);
					}
				} 
			}
			}
			FilterResults filterResults = new FilterResults();
			filterResults.values = filteredGroups;
			filterResults.count = filteredGroups.size();
			return filterResults;
		}
		
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// The filtered list is swapped in on the UI thread. getCount reads this size, so it
			// must be set together with the filtered list.
			if (results != null) {
				mFilteredGroups = (List<WorkspaceEntityListItem>) results.values;
				mFilteredAddressesSize = results.count;
			}
			notifyDataSetChanged();
			clear();
			notifyDataSetInvalidated();
		}
	}
	
	@Override
	public void disableFiltering(boolean value) {
		mFilteringDisabled = value;
	}
	
	@Override
	public HelpAddUserAdapter.AddUserItem getItemAt(int position) {
		return mFilteredGroups.get(position);
	}

	@Override
	public List getExpandableItems() {
		// The groups section, led by the "to all groups" entry, comes before the users section,
		// and empty sections are left out. getGroupTitles uses the same conditions, so titles line
		// up with sections.
		List items = new ArrayList<List<HelpAddUserAdapter.AddUserItem>>();
		List<WorkspaceEntityListItem> groups = new ArrayList<>();
		if (mIsToAllGroups) {
			groups.add(mIsToAllGroupsEntity);
		}
		if (mGroupsOnly != null && mGroupsOnly.size() > 0) {
			groups.addAll(mGroupsOnly);
		}
		if (groups.size() > 0) {
			items.add(groups);
		}
		if (mUsersOnly != null && mUsersOnly.size() > 0) {
			items.add(mUsersOnly);
		}
		return items;
	}

	@Override
	public List<String> getGroupTitles() {
		List<String> titles = new ArrayList<String>();
		// && binds tighter than ||, so the groups title is added when groups exist or
		// mIsToAllGroups is true.
		if (mGroupsOnly != null && mGroupsOnly.size() > 0 || 
            mIsToAllGroups) {
			titles.add(mAct.getString(R.string.composer_expanable_title_groups));
		}
		if (mUsersOnly != null && mUsersOnly.size() > 0) {
			titles.add(mAct.getString(R.string.composer_expanable_title_users));
		}
		return titles;
	}

    /**
     * A single chip meaning every permitted member. Its display and autocomplete names come from
     * the same string resource, and its selection is kept only in this object.
     */
    public class AllPermitedMembersUser implements HelpAddUserAdapter.AddUserItem {
        private Context mContext;
        private boolean m_allPermitedMembersIsSelected = false;

        public AllPermitedMembersUser(Context context) {
            mContext = context;
        }

        @Override
        public String getDisplayName() {
            return mContext.getString(R.string.composer_to_all_permited_members_chip_text);
        }

        @Override
        public boolean isSelected() {
            return m_allPermitedMembersIsSelected;
        }

        @Override
        public void setIsSelected(boolean value) {
        	m_allPermitedMembersIsSelected = value;
        }

		@Override
		public String getAutoCompleteName() {
			return mContext.getString(R.string.composer_to_all_permited_members_chip_text);
		}
		
		@Override
		public boolean isDistributionList() {
			return false;
		}

		@Override
		public boolean isExchangeContact() {
			return false;
		}
		
		@Override
		public boolean isGroup() {
			return false;
		}
		
		@Override
		public boolean isToAllGroups() {
			return false;
		}
		
		@Override
		public boolean isToAllPermitedMembers() {
			return true;
		}
    }

    private List<HelpAddUserAdapter.AddUserItem> mOneForAll;

	public Object[] getAllPermitedMembersOption()
	{
		// Created once on the first call; later calls return the same single item. From then on,
		// getItems and isAllPermitedUsersSelected see it.
		if (mOneForAll == null) {
			mOneForAll = new ArrayList<>();
			mOneForAll.add(new AllPermitedMembersUser(mAct));
		}
		return mOneForAll.toArray();
	}
	
	@Override
	public boolean isAllPermitedUsersSelected()
	{
		// True whenever the option has been created, because that item always reports
		// isToAllPermitedMembers, whether or not it is selected.
		return (mOneForAll != null && mOneForAll.size() == 1 && mOneForAll.get(0).isToAllPermitedMembers());
	}
	
}
