/*
 * Drives the signed-in home screen. Creation binds the layout and either runs full initialization
 * at once or, when a passcode is set, defers it to onResume through isNotInit. Initialization
 * reads the launching intent's extras, builds up to four section adapters over the bound views,
 * and starts a ReloadUserDetailTask. That task's listener and mRefreshHandler push user details,
 * roles, external repositories and workspaces back into the adapters. The adapters report through
 * the HomePageListener callbacks, which lead to onRefreshCompleted; that method clears
 * isLoadingWorkspace, enables the menu and runs one-time follow-ups, while deep links from
 * openFilePath poll that flag before forwarding to FolderAndDocumentListActivity. Further methods
 * handle favorites, offline saving and document opening, with the Wi-Fi variants checking
 * reachability and transfer restrictions first.
 */
package com.solmetro.valnoro.activity;

import android.Manifest;
import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.databinding.DataBindingUtil;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.HomePageFavoritesSectionAdapter;
import com.solmetro.valnoro.adapter.HomePageReadackSectionAdapter;
import com.solmetro.valnoro.adapter.HomePageRecentSectionAdapter;
import com.solmetro.valnoro.adapter.HomePageSectionBaseAdapter;
import com.solmetro.valnoro.adapter.HomePageSharedWithMeSectionAdapter;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.async.ReloadUserDetailTask;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.databinding.HomePageActivityBinding;
import com.solmetro.valnoro.dialog.RenameDialog;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.DrawerItem;
import com.solmetro.valnoro.model.DrawerItem.DrawerItemType;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.OrgCapabilites;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.model.ValnoroNotificationManager;
import com.solmetro.valnoro.passcode.PasscodeHelper;
import com.solmetro.valnoro.pdf.viewer.v2.PageAnnotationCache;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.service.download.BackgroundUpdateProgress;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.CommonMenuHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.view.DocumentSearchBar;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.enums.OrgCapabilityType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.ListSimpleDataExternalRepositoriesSettingsJson;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Each section adapter is built with this activity as its HomePageListener, so adapter events come
 * back into the listener overrides below. mUserDetails, mMenu, backgroundUpdateManager,
 * isServerReachable, justCreated and the other fields used here without a declaration are
 * inherited from the base list activity.
 */
public class HomePageActivity extends AbstractBaseListActivity implements ContentRefreshListener, GDStateListener, HomePageSectionBaseAdapter.HomePageListener {

	/**
	 * Passed as the tag to most WDLog debug calls in this activity; the refresh handler logs with
	 * its own getClass() instead.
	 */
	private static final Class TAG = HomePageActivity.class;
	private static final int ID_DRAWER_HOME = android.R.id.home;
	private static final Object mResetAppInitLock = new Object();

	/**
	 * Main-looper handler built in initTasks and handed to every ReloadUserDetailTask and to the
	 * BackgroundUpdateManager. A handled message reloads workspace roles, external repositories
	 * and the workspace list through the cache-only client, then refreshes the adapters if the
	 * workspace list changed.
	 */
	private Handler mRefreshHandler;
	/**
	 * Created in onCreate and set to null at the start of onDestroy; onResume posts its delayed
	 * menu-status update only while it is non-null.
	 */
	private Handler mContentRefreshHandler;
	/**
	 * Assigned in initTasks for the active account and null until the first init. The section
	 * adapters, setWorkspacesCount and the cache calls that use it depend on init having run.
	 */
	private ValnoRoApiManager mValnoRoApiManager;

	/**
	 * Holds the "navigation_path" extra read in init. A non-empty value means a deep link is
	 * opened, suppresses the upload-from-init flow and skips the initial cacheNow in
	 * onRefreshCompleted.
	 */
	private String filePath;
	/**
	 * True when a passcode was set at creation, so initAll is postponed. onResume runs initAll
	 * once the passcode no longer pauses operation, and initAll clears the flag.
	 */
	private boolean isNotInit = false;
	/**
	 * One-shot guard so RunRequestPermissionIfNeeded reads the intent and may show its dialog at
	 * most once per instance.
	 */
	private boolean isRequestPermissionIfNeeded = false;
	/**
	 * Set in init when the intent brought files to upload, and consumed exactly once by
	 * FileToUploadFromInit after a refresh completes.
	 */
	private boolean mFileToUploadFromInit = false;
	/**
	 * Becomes true at the end of the first onRefreshCompleted. Until then the initial cacheNow may
	 * run, and onResume ignores the static refreshOnResume flag.
	 */
	private boolean refreshCompleted = false;
	private HomePageActivityBinding mHPActivityBinding;
	private HomePageFavoritesSectionAdapter mFavoritesSectionAdapter;
	private HomePageSharedWithMeSectionAdapter mSharedWithMeSectionAdapter;
	private HomePageReadackSectionAdapter mReadackSectionAdapter;
	private HomePageRecentSectionAdapter mRecentSectionAdapter;
	private DocumentSearchBar mSearchView;
	private Handler mOnlineOfflineRefreshHandler;
	/**
	 * Cached action bar title. onResume computes it only while it is null, and
	 * applyWorkspaceFilter overwrites it with the filtered item's display name.
	 */
	private String mTitle = null;
	/**
	 * Drawer item the page currently reflects. isOnCmis reads its type, and onResume passes it to
	 * setCurrentLocation.
	 */
	private DrawerItem mNavigationCurrentItem = null;
    /**
     * Set when RunRequestPermissionIfNeeded shows its dialog. It stops onRefreshCompleted from
     * automatically opening the inbox or first drawer item when there are no workspaces; only the
     * title is refreshed then.
     */
    private boolean mShowRequestPermissionDialog = false;
    /**
     * True from onCreate until the first onResume that gets past the justCreated branch. That
     * resume skips refreshLeftPane and then clears the flag.
     */
    private boolean mIsCreating = false;
    /**
     * Set true in init, and in onRefreshStart while not all adapters are ready. openFilePath polls
     * it, and onRefreshCompleted clears it and re-enables the search and plus menu items.
     */
    private boolean isLoadingWorkspace;
	/**
	 * At most one reload runs at a time; updateList starts a new task only when this one is absent
	 * or no longer RUNNING.
	 */
	private ReloadUserDetailTask mGetUserDetailTask = null;
	private ReloadUserDetailTask.ReloadDataTaskListener mGetUserDetailTaskListener = null;
	/**
	 * Stored by handleViewOrDownloadDocument before asking for write-storage permission with code
	 * 202, and read back when that code is granted.
	 */
	private FolderOrDocument mSelFolderOrDoc;
	private RenameDialog mRenameDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it is already true during base creation; see the field for
		// when it is cleared.
		mIsCreating = true;
        super.onCreate(savedInstanceState);
		// mUserDetails may still be null this early, in which case getHomeTitle yields the plain
		// home string; refreshTitle and onResume replace it later.
		getSupportActionBar().setTitle(getHomeTitle());
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.wd_ic_menu_black_24dp);

		// Base-class flag. While it is set, onResume hands off to onResumeAfterCreation and
		// returns before any of its own steps.
		justCreated = true;
		mContentRefreshHandler = new Handler();
    }

	@Override
	protected void afterCreate() {
		// The base may already hold user details; otherwise they come from the serializable
		// "user_detail" extra, so the launching intent must carry extras.
		if (mUserDetails == null) {
			mUserDetails = (UserDataJson)getIntent().getExtras().getSerializable("user_detail");
		}
		// The binding must exist before init runs, because init passes its section views to every
		// adapter constructor and showHideMainLoadingProgressView reads mainList from it.
		mHPActivityBinding = DataBindingUtil.setContentView(this, R.layout.home_page_activity);
		mySetContentView(true);

		setFolderSelectionMode(FolderSelectionMode.NONE, null);

		// Before init, no section adapter exists, so allAdaptersReady returns false and this marks
		// the workspace as loading. showHideLoadingProgressView has no adapters to act on yet.
		onRefreshStart(true);
		addLeftDrawerView();
		setUI();

		// The what's-new content appears only when the drawer's initial item is selected, the same
		// check applyWorkspaceFilter uses.
		if (getNavListAdapter().isInitialItemSelected()) {
			handleWhatsNew();
		}

		// With a passcode set, initialization and the pending annotation upload are skipped here.
		// Without one, initAll runs now and pending annotations are uploaded if the server
		// answers.
		if (ValnoRoAccountManager.isPasscodeSet(getApplicationContext())) {
			isNotInit = true;
		} else {
			initAll();
			// isServerReachable blocks the calling thread until the reachability check on the
			// thread pool returns, even when called on the main thread.
			if (isServerReachable()) {
				try {
					// An exception from the annotation upload is logged and creation continues.
					PageAnnotationCache.uploadAllPendingAnnotations(this);
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
			}
		}
	}


	/**
	 * Order matters. init must precede setWorkspacesCount because initTasks inside init assigns
	 * mValnoRoApiManager. mOnlineOfflineRefreshHandler is created only after init, so foreground
	 * network events arriving earlier find it null and change nothing.
	 */
	private void initAll() {
		WDLog.getLog().debug(TAG, "Notify user sign in event");
		ValnoRoEventManager.getInstance().notifyEvent(this, ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNED_IN, null);

		WDLog.getLog().debug(TAG, "Reset passcode attempts");
		PasscodeHelper.resetPasscodeAttempts(this);

		// Cleared before init so a later onResume does not run initAll a second time.
		isNotInit = false;
		init(getIntent());
		mOnlineOfflineRefreshHandler = new Handler();

		setWorkspacesCount();
	}


	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	public void onResume() {
		WDLog.getLog().debug(TAG, "onResume starts");
		super.onResume();

		if (justCreated) {
			onResumeAfterCreation(true, isNotInit);
			return;
		}

		// Any folder selection mode still set from before the pause is cleared on return to the
		// home page.
		if (getFolderSelectionMode() != FolderSelectionMode.NONE) {
			setFolderSelectionMode(FolderSelectionMode.NONE, null);
		}

		if (!mIsCreating) {
			refreshLeftPane();
		}
		mIsCreating = false;

		// When the active account differs, a fresh HomePageActivity is started for it with
		// FLAG_ACTIVITY_NEW_TASK and this instance finishes, so none of the steps below run
		// against the old account.
		if (isAccountChanged()) {
			WDLog.getLog().debug(TAG, "new account after onResume");
			Intent intent = new Intent(this, HomePageActivity.class);
			intent.putExtra("activeAccount", ValnoRoAccountManager.getActiveAccount(this));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return;
		}

		WDLog.getLog().debug(TAG, "Check and Update reachability");
		NetworkHelper.checkAndUpdateReachability(this);

		WDLog.getLog().debug(TAG, "Check if passcode is set");
		// With a passcode set and operations still paused, the rest of onResume, including
		// deferred initialization, waits for the next resume.
		if (ValnoRoAccountManager.isPasscodeSet(getApplicationContext()) && isOperationPaused()) {
			return; //return if user didn't enter the passcode
		}

		// The first real resume after a deferred start runs initAll. Otherwise user details are
		// reloaded with a forced refresh, which updateList starts only when no reload task is
		// running.
		if (isNotInit) {
			WDLog.getLog().debug(TAG, "Init all");
			initAll();
		} else {
			updateList(true);
		}

		WDLog.getLog().debug(TAG, "Before RunRequestPermissionIfNeeded");
		// True only on the first call, and only when the intent carries a non-empty "doc_uri_type"
		// extra, in which case a permission request dialog has just been shown.
		boolean rf = RunRequestPermissionIfNeeded();

		WDLog.getLog().debug(TAG, "onResume finished");

        DrawerItem newItemSelected = NavigationListAdapter.getItemSelected();

		// With no drawer selection, the title shows loading and the left pane stays locked;
		// onRefreshCompleted later sets the lock from the folder selection mode.
		if (newItemSelected == null) {
			getSupportActionBar().setTitle(R.string.loading);
            leftPaneLock(true);
		} else {
            // After the permission dialog, the drawer selection is reset and re-read, so the title
            // logic below runs on the fresh selection instead of reopening a filter.
            if (rf) {
				NavigationListAdapter.resetItemSelected();
				newItemSelected = NavigationListAdapter.getItemSelected();
			} else {
				DrawerItemType type = newItemSelected.getItemType();
				// For these five filter types the filter is reopened through openExchangeOrFilter
				// and onResume returns early. That skips the title, the delayed menu update, the
				// queued refreshes and the progress listener setup below.
				if (type == DrawerItemType.FAVORITES || type == DrawerItemType.INBOX || type == DrawerItemType.SENT_ITEMS || type == DrawerItemType.RECENT_ITEMS || type == DrawerItemType.SAVED_FOR_OFFLINE) {
					getNavListAdapter().openExchangeOrFilter(newItemSelected);
					return;
				}
			}

			// Runs only while mTitle is null. mNavigationCurrentItem keeps the first non-null
			// selection seen; a HOME selection shows the user-based home title, and any other type
			// shows the remembered item's display name.
			if (mTitle == null) {
				if (mNavigationCurrentItem == null) {
					mNavigationCurrentItem = newItemSelected;
				}

				if (newItemSelected.getItemType() == DrawerItemType.HOME) {
					mTitle = getHomeTitle();
				} else {
					mTitle = mNavigationCurrentItem.getDisplayName();
				}
			}
			getNavListAdapter().setCurrentLocation(mNavigationCurrentItem);
			getSupportActionBar().setTitle(mTitle);
        }
		if (mContentRefreshHandler != null) {  // do not perform sync status update on cleanup when activity was destroyed
			WDLog.getLog().debug(TAG, "Before mContentRefreshHandler.postDelayed");
			// After 1000 ms the search menu icon is updated for the current reachability through
			// the synchronized onSyncStatusUpdated.
			mContentRefreshHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onSyncStatusUpdated();
				}
			}, 1000);
		}


		// Set by network or workspace-structure events received in the background, or by
		// openFilePath. Reachability is re-read, the adapters update with the network check on,
		// and the flag is cleared.
		if (isRefreshLocalOnResume) {
			setServerReachable(NetworkHelper.isServerReachable(this));
			updateAllAdapters(true, false);
			isRefreshLocalOnResume = false;
		}
		// refreshOnResume is static and can be set from outside through setRefreshOnResume. It
		// triggers a full refreshContent only after this instance's first refresh has completed,
		// and is cleared first.
		if (refreshCompleted && refreshOnResume) {
			refreshOnResume = false;
			refreshContent();
		}
		// init drops the manager on an account change, so it is recreated here for the current
		// account and wired to mRefreshHandler.
		if(backgroundUpdateManager == null){
			backgroundUpdateManager = BackgroundUpdateManager.getBackgroundUpdateManager(this, getAccount(), mRefreshHandler);
		}
		// The progress listener is replaced on every resume that reaches this point. Both
		// overloads switch to the UI thread and forward to each non-null section adapter: the int
		// form sets download text, and the long form sets upload text from progress and totalSize.
		backgroundUpdateManager.setFileDownloadProgress(new BackgroundUpdateProgress() {
			@Override
			public void setProgress(String itemIdentifier, int progress) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The download fan-out is wrapped in one try. If an adapter throws, the
						// exception is logged and the adapters after it are skipped for that
						// update.
						try {
							if (mFavoritesSectionAdapter != null) {
								mFavoritesSectionAdapter.setRowViewDownloadText(itemIdentifier, progress);
							}
							if (mReadackSectionAdapter != null) {
								mReadackSectionAdapter.setRowViewDownloadText(itemIdentifier, progress);
							}
							if (mRecentSectionAdapter != null) {
								mRecentSectionAdapter.setRowViewDownloadText(itemIdentifier, progress);
							}
							if (mSharedWithMeSectionAdapter != null) {
								mSharedWithMeSectionAdapter.setRowViewDownloadText(itemIdentifier, progress);
							}
						} catch (Exception e) {
							WDLog.getLog().printStackTrace(e);
						}
					}
				});
			}

			@Override
			public void setProgress(String itemIdentifier, final long progress, final long totalSize) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mFavoritesSectionAdapter != null) {
							mFavoritesSectionAdapter.setRowViewUploadText(itemIdentifier, progress, totalSize);
						}
						if (mReadackSectionAdapter != null) {
							mReadackSectionAdapter.setRowViewUploadText(itemIdentifier, progress, totalSize);
						}
						if (mRecentSectionAdapter != null) {
							mRecentSectionAdapter.setRowViewUploadText(itemIdentifier, progress, totalSize);
						}
						if (mSharedWithMeSectionAdapter != null) {
							mSharedWithMeSectionAdapter.setRowViewUploadText(itemIdentifier, progress, totalSize);
						}
					}
				});
			}

		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Locks on the activity instance so menu-status updates that come through this method run one
	 * at a time.
	 */
	private void onSyncStatusUpdated() {
		synchronized (this) {
			updateMenuStatus();
		}
	}

	@Override
	protected void onDestroy() {
		// The refresh handler reference is dropped, pending API calls are cancelled, and a running
		// user-detail task is stopped before the adapters are released.
		mContentRefreshHandler = null;
		if (getValnoRoAPIClient() != null) {
			getValnoRoAPIClient().cancel();
		}
		if (mGetUserDetailTask != null && mGetUserDetailTask.getStatus() == AsyncTask.Status.RUNNING) {
			mGetUserDetailTask.cancelTask();
		}

		// Each adapter is cleaned up and set to null; the null checks in the progress, update and
		// network callbacks then skip it if those callbacks still fire.
		if (mReadackSectionAdapter != null) {
			mReadackSectionAdapter.cleanup();
			mReadackSectionAdapter = null;
		}
		if (mRecentSectionAdapter != null) {
			mRecentSectionAdapter.cleanup();
			mRecentSectionAdapter = null;
		}
		if (mFavoritesSectionAdapter != null) {
			mFavoritesSectionAdapter.cleanup();
			mFavoritesSectionAdapter = null;
		}
		if (mSharedWithMeSectionAdapter != null) {
			mSharedWithMeSectionAdapter.cleanup();
			mSharedWithMeSectionAdapter = null;
		}

		super.onDestroy();
	}

	/**
	 * Applies the launching intent in this order: drawer selection from "nav_list_type",
	 * account-switch handling, the first user-detail load, section adapter construction, an
	 * optional deep link from "navigation_path", the title, and an optional open-with for
	 * "open_with_document_uuid".
	 */
	private void init(Intent intent) {
		filePath = getFilePath(intent);
		// Null when the intent has no "upload_file_path" extra; an empty list stays empty and
		// later counts as nothing to upload.
		ArrayList<Uri> fileToUpload = getFileToUpload(intent);
		boolean isAccountChanged = false;
		// Unknown or missing list types fall back to VALNORO. "permission_requests_list" does not
		// change the drawer selection; it opens the requests list after 1000 ms.
		if (intent.hasExtra("nav_list_type")) {
			String navListType = intent.getStringExtra("nav_list_type");

			// For example, "inbox_list" yields INBOX and "sent_item_list" yields SENT_ITEMS, which
			// setItemSelected applies below.
			DrawerItemType nlt = DrawerItemType.VALNORO;
			if ("inbox_list".equals(navListType))
				nlt = DrawerItemType.INBOX;
            else if ("sent_item_list".equals(navListType))
                nlt = DrawerItemType.SENT_ITEMS;
			if ("permission_requests_list".equals(navListType)) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(new Intent(HomePageActivity.this, PermissionRequestsListActivity.class));
					}
				}, 1000);
			} else {
				getNavListAdapter().setItemSelected(nlt);
			}
		}
		// On an account switch the API manager is rebuilt for the now-active account and the
		// client refreshes its account, with failures only logged. Dropping
		// backgroundUpdateManager makes onResume recreate it for the new account.
		if (isAccountChanged()) {
			isAccountChanged = true;
			try {
				ValnoRoComponentManager.getValnoRoApiManager(this, ValnoRoAccountManager.getActiveAccount(this));
				getValnoRoAPIClient().refreshAccount();
			} catch (Exception ex) {
				WDLog.getLog().printStackTrace(ex);
			}
			backgroundUpdateManager = null;
		}

		// Set before the deep link below is scheduled, so openFilePath's runnable keeps waiting
		// until onRefreshCompleted clears it.
		isLoadingWorkspace = true;

		// Must run before the section adapters are built: initTasks assigns mValnoRoApiManager,
		// which every adapter constructor receives.
		initTasks();

		// The upload-from-init flow applies only without a navigation path, without an account
		// switch, and with at least one upload URI.
		if (TextUtils.isEmpty(filePath) && isAccountChanged == false && fileToUpload != null
				&& fileToUpload.size() > 0) {
			mFileToUploadFromInit = true;
		}

		// The adapters share the API manager, client, context and listener, and each receives its
		// own list, progress, main, list-container, no-results, section, header and sort views
		// from the binding. The final argument is false for the recent adapter and null for the
		// others.
		mReadackSectionAdapter = new HomePageReadackSectionAdapter(mValnoRoApiManager, getValnoRoAPIClient(), this, (HomePageSectionBaseAdapter.HomePageListener)this,
				mHPActivityBinding.hpReadackList, mHPActivityBinding.hpReadackSectionProgressLayout,
				mHPActivityBinding.hpReadackSectionMainLayout, mHPActivityBinding.hpReadackListLayout,
				mHPActivityBinding.hpReadackNoResultsLayout, mHPActivityBinding.hpReadackSectionLayout,
				mHPActivityBinding.hpReadackHeaderTv, mHPActivityBinding.hpReadackSortButton, null);

		mRecentSectionAdapter = new HomePageRecentSectionAdapter(mValnoRoApiManager, getValnoRoAPIClient(), this, (HomePageSectionBaseAdapter.HomePageListener)this,
				mHPActivityBinding.hpRecentList, mHPActivityBinding.hpRecentSectionProgressLayout,
				mHPActivityBinding.hpRecentSectionMainLayout, mHPActivityBinding.hpRecentListLayout,
				mHPActivityBinding.hpRecentNoResultsLayout, mHPActivityBinding.hpRecentSectionLayout,
				mHPActivityBinding.hpRecentHeaderTv, mHPActivityBinding.hpRecentSortButton, false);

		mFavoritesSectionAdapter = new HomePageFavoritesSectionAdapter(mValnoRoApiManager, getValnoRoAPIClient(), this, (HomePageSectionBaseAdapter.HomePageListener)this,
				mHPActivityBinding.hpFavoritesList, mHPActivityBinding.hpFavoritesSectionProgressLayout,
				mHPActivityBinding.hpFavoritesSectionMainLayout, mHPActivityBinding.hpFavoritesListLayout,
				mHPActivityBinding.hpFavoritesNoResultsLayout, mHPActivityBinding.hpFavoritesSectionLayout,
				mHPActivityBinding.hpFavoritesHeaderTv, mHPActivityBinding.hpFavoritesSortButton, null);

		// The shared-with-me adapter exists only when the server reports that value. Otherwise it
		// stays null, and allAdaptersReady skips it under the same condition.
		if (ServerDependentValues.getValue(ServerDependentValues.Value.SHARED_WITH_ME) != null) {
			mSharedWithMeSectionAdapter = new HomePageSharedWithMeSectionAdapter(mValnoRoApiManager, getValnoRoAPIClient(), this, (HomePageSectionBaseAdapter.HomePageListener)this,
					mHPActivityBinding.hpSharedWithMeList, mHPActivityBinding.hpSharedWithMeSectionProgressLayout,
					mHPActivityBinding.hpSharedWithMeSectionMainLayout, mHPActivityBinding.hpSharedWithMeListLayout,
					mHPActivityBinding.hpSharedWithMeNoResultsLayout, mHPActivityBinding.hpSharedWithMeSectionLayout,
					mHPActivityBinding.hpSharedWithMeHeaderTv, mHPActivityBinding.hpSharedWithMeSortButton, null);
		}

		// For a deep link, the path is opened once loading finishes. If the room is a CMIS
		// workspace with an external identifier, the drawer's current location moves to the item
		// whose external repository id matches that workspace's repository UUID.
		if (!TextUtils.isEmpty(filePath)) {
			FolderOrDocument documentDetails = getDocumentDetail(intent);
			openFilePath(filePath, documentDetails, getForceRefreshValue(intent));

			ValnoRoAPIClientFactory.getValnoRoDocumentLinkHandler(this,getAccount());
			String room = DocumentLinkHandler.getRoom(filePath);
			// A room of "0" skips drawer matching. A room with no CMIS workspace, or no external
			// identifier, resets the drawer selection instead.
			if (!"0".equals(room)) {
				WorkspaceInfoJson wkj = ValnoroSdkCmis.getWorkspace(room);
				if(wkj != null && wkj.getExternalIdentifier() != null) {
					// The scan runs from the last drawer item to the first, so the match nearest
					// the end wins.
					for (int i=getNavListAdapter().getCount()-1; i>=0; i--) {
						DrawerItem item = (DrawerItem) getNavListAdapter().getItem(i);
						if(item.getExternalRepositoryId() != null && item.getExternalRepositoryId().equals(wkj.getExternalIdentifier().getExternalRepositoryUuid())) {
							getNavListAdapter().setCurrentLocation(item);
							break;
						}
					}
				} else  {
					NavigationListAdapter.resetItemSelected();
				}
			}
		}

		// Without a drawer selection, the title shows loading and the left pane is locked;
		// otherwise the user-based home title is shown.
		if (NavigationListAdapter.getItemSelected() == null) {
			getSupportActionBar().setTitle(R.string.loading);
            leftPaneLock(true);
		} else {
            refreshTitle();
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.wd_ic_menu_black_24dp);

		// Open-with is tried in the cache-only client first and falls back to the synced cache
		// when that returns null. Any exception while loading or opening is logged and init still
		// completes.
		final String documentUUID = intent.getExtras().getString("open_with_document_uuid");
		if (null != documentUUID) {
			try {
				DocumentJson documentJson = mValnoRoApiManager.getCacheOnlyApiClient().getDocumentInfo(documentUUID);
				if (null == documentJson) {
					//try sync mode
					documentJson = mValnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(documentUUID);
				}

				WDFile document = new WDFile(documentJson);

				FolderAndDocumentListActivity.openWith(document, null,HomePageActivity.this);
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
	}

	/**
	 * Builds the refresh handler and the reload listener, resolves a fresh client and API manager
	 * for the active account, and starts the first ReloadUserDetailTask with a forced refresh on
	 * the thread pool. init relies on mValnoRoApiManager being set here.
	 */
	private void initTasks() {
		mRefreshHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Message.getData lazily creates a Bundle, so any non-null message passes this
				// check and triggers the full reload below.
				if(msg != null && msg.getData() != null){
					ItemListJson currentUserRoles = null;
					try {
						// Workspace roles are read from the cache only and stored in the singleton
						// only when a list with items came back.
						currentUserRoles = ValnoRoComponentManager.getValnoRoApiManager(HomePageActivity.this, getAccount()).getCacheOnlyApiClient().listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson());
					} catch (ValnoroSDKException e) {
						WDLog.getLog().printStackTrace(e);
					}
					if(currentUserRoles != null && currentUserRoles.getItems() != null) {
						ValnoroSingleton.setOrganizationWorkspaceRoles(currentUserRoles);
					}

					try {
						ListSimpleDataExternalRepositoriesSettingsJson requestJson = new ListSimpleDataExternalRepositoriesSettingsJson();
						// Servers supporting multiple repository types get a set that always holds
						// CMIS and GEMS_CIFS, plus the types their flags allow. For example, a
						// server whose only extra flag is SharePoint/OneDrive gets CMIS,
						// GEMS_CIFS, GEMS_ONE_DRIVE, GEMS_SHAREPOINT, GEMS_SHAREPOINT_ONLINE and
						// SHAREPOINT_V30. Other servers request CMIS alone.
						if(ServerDependentValues.getValue(ServerDependentValues.Value.MULTIPLE_EXTERNAL_REPOSITORY_TYPES) != null) {
							Set<ExternalRepositoryType> repoTypes = new HashSet<>();
							repoTypes.add(ExternalRepositoryType.CMIS);
							repoTypes.add(ExternalRepositoryType.GEMS_CIFS);
							if (ServerDependentValues.serverSupportsGEMSCMISConnector()) {
								repoTypes.add(ExternalRepositoryType.GEMS_CMIS);
							}
							if (ServerDependentValues.serverSupportsGEMSCMISOnlineConnector()) {
								repoTypes.add(ExternalRepositoryType.GEMS_CMIS_ONLINE);
							}
							if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_SHAREPOINT_ONEDRIVE) != null) {
								repoTypes.add(ExternalRepositoryType.GEMS_ONE_DRIVE);
								repoTypes.add(ExternalRepositoryType.GEMS_SHAREPOINT);
								repoTypes.add(ExternalRepositoryType.GEMS_SHAREPOINT_ONLINE);
								repoTypes.add(ExternalRepositoryType.SHAREPOINT_V30);
							}
							if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE) != null) {
								repoTypes.add(ExternalRepositoryType.IMANAGE);
							}
							if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_DROPBOX) != null) {
								repoTypes.add(ExternalRepositoryType.DROPBOX);
							}
							if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE_CLOUD) != null) {
								repoTypes.add(ExternalRepositoryType.IMANAGE_CLOUD);
							}
							requestJson.setExternalRepositoryTypes(repoTypes);
						} else {
							requestJson.setExternalRepositoryType(ExternalRepositoryType.CMIS);
						}
						// The repository list comes from the cache-only client and is stored in
						// the singleton; on any failure it is logged and the previous value stays.
						ValnoroSingleton.setExternalRepositories(ValnoroUtils.listExternalRepositories(ValnoRoComponentManager.getValnoRoApiManager(HomePageActivity.this, getAccount()).getCacheOnlyApiClient(), requestJson));
					} catch (Exception ex) {
						WDLog.getLog().printStackTrace(ex);
					}

					// The adapters are refreshed, with the network check on and a forced update,
					// only when updateWorkspacesInSingleton reports a change.
					if (ValnoroUtils.updateWorkspacesInSingleton(HomePageActivity.this, getAccount(), true)) {
						updateAllAdapters(true, true);
					}
				}
				WDLog.getLog().debug(getClass(), "Message received!!!");
			}
		};

		// Handles the end of each user-detail reload. mUserDetails is replaced even on error, so
		// it can become null.
		mGetUserDetailTaskListener = new ReloadUserDetailTask.ReloadDataTaskListener() {
			@Override
			public void onFinished(Boolean isCancelled, final boolean isError, final ResultCode resultCode, final UserDataJson userDetails, final boolean markAsReadSuccess) {
				mUserDetails = userDetails;
				ValnoRoAccountManager.getActiveAccount(HomePageActivity.this);
				// Success needs no error flag, a SUCCESS code and non-null details; the adapters
				// then update without the network check and pass markAsReadSuccess through. A
				// result that is neither an error nor a success does nothing.
				if (!isError && resultCode.equals(ResultCode.SUCCESS) && userDetails != null) {
					updateAllAdapters(false, markAsReadSuccess);
				} else if (isError) {
					// Error codes are checked in this order. INVALID_OAUTH_GRANT returns silently.
					// Account and credential errors go to invalid-account handling, data errors to
					// unexpected-error handling, and license and device errors to their dialogs. A
					// reachable OAuth account is left alone, and everything else goes to the
					// generic error handler.
					if (resultCode != null && resultCode.equals(ResultCode.INVALID_OAUTH_GRANT)) {
						return;
					}
					if (resultCode != null && (resultCode.equals(ResultCode.ACCOUNT_ERROR) || resultCode.equals(ResultCode.CREDS_ERROR))) {
						CommonExceptionHandler.handleInvalidAccount(HomePageActivity.this, getAccount());
					} else if (resultCode != null && resultCode.equals(ResultCode.UNKNOWN_DATA_POPULATION_ERROR)) {
						CommonExceptionHandler.handleUnexpectedError(HomePageActivity.this, resultCode);
					} else if (resultCode != null && resultCode.equals(ResultCode.ORG_LICENSE_EXPIRED)) {
						showOrgLicenseExpiredDialog();
					} else if (resultCode != null && resultCode.equals(ResultCode.DEVICE_TYPE_NOT_ALLOWED)) {
						showDeviceTypeNotAllowedDialog();
					} else if (NetworkHelper.isServerReachable(HomePageActivity.this) && ValnoRoAccountManager.isOAuthAccount(HomePageActivity.this, ValnoRoAccountManager.getActiveAccount(HomePageActivity.this))) {
						// no error handling for OAuth accounts while the server is reachable
					} else {
						CommonExceptionHandler.handleError(HomePageActivity.this, resultCode, null);
					}
				}
			}

			@Override
			public void onBackgroundJobDone() {
				// Hides the refresh progress, passing true when the server is not reachable.
				hideRefreshProgress(!isServerReachable());
			}
		};
		// The first reload always uses a freshly resolved client and is forced; later reloads from
		// updateList reuse getValnoRoAPIClient.
		Account account = ValnoRoAccountManager.getActiveAccount(this);
		ValnoRoAPIClient valnoRoApiClient = ValnoRoAPIClientFactory.getValnoRoApiClient(this, account);
		mValnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(this, account);

		mGetUserDetailTask =
				new ReloadUserDetailTask(mGetUserDetailTaskListener, mValnoRoApiManager, valnoRoApiClient, this, true, mRefreshHandler);
		mGetUserDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Overload that reloads user details without marking items as read.
	 */
	public void updateList(boolean bForceRefresh) {
		updateList(bForceRefresh, false);
	}

	public void updateList(boolean bForceRefresh, boolean markAsRead) {
		try {
			// A call while the current task is RUNNING is dropped, not queued, and any exception
			// while starting a task is swallowed.
			if (mGetUserDetailTask == null || mGetUserDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
				final ValnoRoAPIClient valnoRoApiClient = getValnoRoAPIClient();

				mGetUserDetailTask = new ReloadUserDetailTask(mGetUserDetailTaskListener, mValnoRoApiManager, valnoRoApiClient, this, bForceRefresh, markAsRead, mRefreshHandler);
				mGetUserDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception ex) {
		}
	}


	/**
	 * Blocks outside-touch dismissal. Close finishes every activity in the task through
	 * finishAffinity, sign out signs out the active account and finishes, and cancelling with back
	 * only finishes this activity.
	 */
	private void showOrgLicenseExpiredDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.error_title));
		dialog.setMessage(getString(R.string.error_org_license_expired, ValnoRoAccountManager.getServerFromAccountName(this, ValnoRoAccountManager.getActiveAccount(this).name)));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
                ActivityCompat.finishAffinity(HomePageActivity.this);
			}
		});
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.sign_out), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				CommonMenuHandler.signOut(HomePageActivity.this, ValnoRoAccountManager.getActiveAccount(HomePageActivity.this));
				finish();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}

		});
		dialog.show();
	}

	/**
	 * Unlike the license dialog, both the sign-out button and cancelling with back sign out the
	 * active account before finishing.
	 */
	private void showDeviceTypeNotAllowedDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(getString(R.string.error_title));
		dialog.setMessage(getString(R.string.error_device_type_not_allowed, ValnoRoAccountManager.getServerFromAccountName(this, ValnoRoAccountManager.getActiveAccount(this).name)));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.sign_out), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				CommonMenuHandler.signOut(HomePageActivity.this, ValnoRoAccountManager.getActiveAccount(HomePageActivity.this));
				finish();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CommonMenuHandler.signOut(HomePageActivity.this, ValnoRoAccountManager.getActiveAccount(HomePageActivity.this));
				finish();
			}
		});
		dialog.show();
	}


	/**
	 * Static, so it is shared by every instance. setRefreshOnResume and openFilePath set it, and
	 * onResume consumes it.
	 */
	private static boolean refreshOnResume = false;
	/**
	 * Requests a local adapter refresh on the next resume; events received in the background and
	 * openFilePath set it.
	 */
	private boolean isRefreshLocalOnResume = false;

	/**
	 * Reads the serializable "document_detail" extra; the intent must carry extras.
	 */
	private FolderOrDocument getDocumentDetail(Intent intent) {
		return (FolderOrDocument) intent.getExtras().getSerializable("document_detail");
	}
	public UserDataJson getUserDetails() {
		return mUserDetails;
	}

	/**
	 * Polls on a handler every 1000 ms until isLoadingWorkspace is false, then queues both resume
	 * refreshes. It makes sure the document's room is known, looks the link's room up through web
	 * and cache, and either asks for access or opens the list activity.
	 */
	private void openFilePath(final String filePath, final FolderOrDocument documentDetails, final boolean forceRefresh) {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isLoadingWorkspace)
				{
					refreshOnResume = true;
					isRefreshLocalOnResume = true;

					// When the document's room is missing from the singleton and is not "0", the
					// workspace is fetched through the synced cache and the singleton is reloaded;
					// failures are only logged and the open continues.
					if (null != documentDetails && null != documentDetails.getRoom()) {
						WorkspaceInfoJson workspaceInfoJson = ValnoroSingleton.getWorkspace(documentDetails.getRoom());

						// check if room is available in cache
						if (null == workspaceInfoJson && !"0".equals(documentDetails.getRoom())) {
							try {
								mValnoRoApiManager.getSyncedCacheApiClient().getWorkspaceInfo(documentDetails.getRoom());
								//update in singleton
								ValnoroUtils.updateWorkspacesInSingleton(HomePageActivity.this, getAccount(), true);
							} catch (Exception e) {
								WDLog.getLog().printStackTrace(e);
							}

						}
					}

					String room = DocumentLinkHandler.getRoom(filePath);
					WorkspaceInfoJson wkj = null;
					if (!"0".equals(room)) {
						try {
							// A lookup failure leaves wkj null, which counts the same as an
							// unknown workspace in the check below.
							wkj = mValnoRoApiManager.getWebAndCacheApiClient().getWorkspaceInfo(room);
						} catch (ValnoroSDKException e) {
							e.printStackTrace();
						}
					}
					String folder = DocumentLinkHandler.getCurrentSubFilePath(filePath, ValnoroSdkCmis.isWorkspaceCmis(room));
					// An access request replaces the open only when all hold: the room is not "0",
					// the server is reachable, the room is not an exchange, user details exist,
					// the workspace lookup returned null, and the SDK supports permission
					// requests.
					if(!"0".equals(room) && NetworkHelper.isServerReachable(HomePageActivity.this) && !isExchange(room) && mUserDetails != null && wkj == null && ValnoroSDKUtils.isSupportsPermissionRequest) {
						CommonExceptionHandler.showRequestPermissionDialog(HomePageActivity.this, null, true, null, room, folder, getValnoRoAPIClient().getAccount());
					} else {
						startListActivity(HomePageActivity.this, getValnoRoAPIClient().getAccount(), filePath, documentDetails, forceRefresh);
					}
				}
				else
				{
					// Still loading: the same runnable is re-posted after another 1000 ms, with no
					// retry limit, until onRefreshCompleted clears isLoadingWorkspace.
					handler.postDelayed(this, 1000);
				}
			}

		}, 1000); // delay so the code above can load the workspace
		}

	/**
	 * Forwards a deep link to FolderAndDocumentListActivity, translating the path into workspace,
	 * folder and title extras and copying the comment, link-action and CMIS extras from this
	 * activity's own intent.
	 */
	private void startListActivity(Context context, Account account, String filePath, FolderOrDocument documentDetails, boolean forceRefresh) {
		if (mUserDetails == null) {
			mUserDetails = (UserDataJson)getIntent().getExtras().getSerializable("user_detail");
		}
		String room = DocumentLinkHandler.getRoom(filePath);
		String folder = DocumentLinkHandler.getCurrentSubFilePath(filePath, ValnoroSdkCmis.isWorkspaceCmis(room));
		String title = DocumentLinkHandler.getFolder(filePath);
		String commentsActionValue = getIntent().getExtras().getString("document_link_comments");
		String commentReplyActionValue = getIntent().getExtras().getString("document_link_comments_reply");
		// Nothing starts unless the account is non-null and at least one of these holds: the
		// singleton has workspaces, the room is an exchange, or document details were given.
		if ((null != ValnoroSingleton.getAllWorkspaces() || isExchange(room) || null != documentDetails) && null != account) {
			Intent intent = new Intent(context, FolderAndDocumentListActivity.class);
            intent.putExtra("activeAccount", account);
			if (!TextUtils.isEmpty(filePath)) {
				intent.putExtra("back_stack_path", filePath);
			}
			if (null != documentDetails) {
				intent.putExtra("document_detail", documentDetails);
			}
			if (mUserDetails != null) {
				intent.putExtra("user_detail", mUserDetails);
			}
			if (!TextUtils.isEmpty(room)) {
				intent.putExtra("workspace", room);
			}
			if (!TextUtils.isEmpty(folder)) {
				intent.putExtra("folder", folder);
			}
			if (!TextUtils.isEmpty(title)) {
				intent.putExtra("title", title);
			}

			if (!TextUtils.isEmpty(commentsActionValue)) {
				intent.putExtra("document_link_comments", commentsActionValue);
			}
			if (!TextUtils.isEmpty(commentReplyActionValue)) {
				// Only the lowercase form is compared, so "True" or "TRUE" becomes true and any
				// other non-empty value, such as "yes", becomes false.
				intent.putExtra("document_link_comments_reply", commentReplyActionValue != null && commentReplyActionValue.toLowerCase().equals("true") ? true : false);
			}

			intent.putExtra("force_refresh", forceRefresh);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// The link action and CMIS flag come from this activity's own intent, and the CMIS
			// flag defaults to false when absent.
			if (getIntent().getExtras().containsKey("file_link_action"))
				intent.putExtra("file_link_action", (DocumentLinkHandler.LinkAction) getIntent().getSerializableExtra("file_link_action"));

            intent.putExtra("link_is_link_cmis", getIntent().getBooleanExtra("link_is_link_cmis", false));

			startActivity(intent);
		}
    }

	/**
	 * Returns null when the intent has no extras, and also when the extras lack "navigation_path".
	 */
	private String getFilePath(Intent intent) {
		if (intent.getExtras() == null) {
			return null;
		} else {
			return intent.getExtras().getString("navigation_path");
		}
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Uri> getFileToUpload(Intent intent) {
		List<String> fileToUploadPaths = (List<String>) intent.getExtras().get("upload_file_path");
		if (fileToUploadPaths != null) {
			ArrayList<Uri> retval = new ArrayList<Uri>();
			for (String filePath : fileToUploadPaths) {
				retval.add(Uri.parse(filePath));
			}
			return retval;
		}
		return null;
	}

	/**
	 * False for a null intent or a missing "force_refresh" key, since Bundle.getBoolean defaults
	 * to false.
	 */
	private boolean getForceRefreshValue(Intent intent) {
		if (intent != null) {
			return intent.getExtras().getBoolean("force_refresh");
		} else {
			return false;
		}
	}

	/**
	 * While mPendingStartActivity is true, later calls do nothing, which stops repeated taps from
	 * opening several list activities.
	 */
	public void startFolderAndDocumentListActivity(String workspaceName, String folderName, String documentGuid, String roomId, String title) {
		if (!mPendingStartActivity) {
			mPendingStartActivity = true;
			if (mUserDetails == null) {
				mUserDetails = (UserDataJson)getIntent().getExtras().getSerializable("user_detail");
			}
			FolderAndDocumentListActivity.startActivity(this, workspaceName, folderName, documentGuid, roomId, null, null, mUserDetails, false, false, title);
		}
	}

	/**
	 * A null menu reuses the last stored menu once and forgets it; when both are null, menu.clear
	 * throws and the catch returns false. The first inflation disables search and plus until
	 * loading finishes, while later ones reconfigure the items through updateView.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (menu == null && lastMenu != null) {
			menu = lastMenu;
			lastMenu = null;
		} else {
			lastMenu = menu;
		}

		try {
			MenuInflater inflater = getMenuInflater();
			menu.clear();
			inflater.inflate(R.menu.home_page_menu, menu);

			if (mMenu == null) {
				mMenu = menu;
				setMenuEnabled(false);
			} else {
				mMenu = menu;
				updateView();
			}
		} catch (Exception ex) {
			WDLog.getLog().printStackTrace(ex);
			return false;
		}

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
	    updateMenuStatus();
	    return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * True only when the remembered drawer item exists and is of CMIS type.
	 */
	private boolean isOnCmis() {
		return mNavigationCurrentItem != null && mNavigationCurrentItem.getItemType() == DrawerItemType.CMIS;
	}

	/**
	 * With checkDrawer false, which only setServerReachable passes, the search item is hidden
	 * while on CMIS. The icon state then follows the last known reachability.
	 */
	private void updateMenuStatus(boolean checkDrawer) {
		if (mMenu != null) {
			MenuItem searchItem = mMenu.findItem(R.id.action_search);

			if(isOnCmis()) {
				if(!checkDrawer) {
					searchItem.setVisible(false);
				}
			}

			WDLog.getLog().debug(TAG, "Set menu icon");
			ValnoroUtils.setMenuIconState(isServerReachable, searchItem, checkDrawer);
			WDLog.getLog().debug(TAG, "Server reachable = " + isServerReachable);
		}
	}

	private void updateMenuStatus() {
		updateMenuStatus(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While moving items, the home button is consumed without action, so neither the drawer
		// nor back navigation reacts.
		if(item != null && item.getItemId() == android.R.id.home && getFolderSelectionMode()==FolderSelectionMode.MOVE) {
			return true;
		}

		// Activate the navigation drawer toggle
		if (getDrawerToggle().onOptionsItemSelected(item)) {
			return true;
		}

		int id = item.getItemId();
		switch (id) {
		case R.id.action_plus:
			// Plus does nothing unless at least one of create, upload, send or take is allowed.
			// isInSearchMode always returns false in this class, so that check never blocks.
			if (!mBottomMenuCanCreate && !mBottomMenuCanUpload && !mBottomMenuCanSend && !mBottomMenuCanTake)
				return true;
			if (isInSearchMode())
				return true;
			// In a folder selection mode, plus creates a new workspace instead of opening the
			// bottom menu.
			if (getFolderSelectionMode() != FolderSelectionMode.NONE) {
				createSubContainer();
			} else {
				bottomMenuButtonClicked(this);
			}
			return true;

		case android.R.id.home:
			onHomePressed();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Registers the notification account if it changed, and finishes on an account switch.
	 * Otherwise it restarts auto refresh, re-reads reachability with a blocking check, and either
	 * reloads user details marking items read or just hides the refresh progress when offline.
	 */
	@Override
	public void refreshContent() {
		ValnoroNotificationManager.getInstance(this).registerAccountIfChanged();
		if (isAccountChanged()) {
			WDLog.getLog().debug(TAG, "new account after refreshContent");
			finish();
		} else {
			setupAutoRefresh(-1);
			setServerReachable(isServerReachable());
			if (isServerReachable) {
				updateList(false, true);
			} else {
				hideRefreshProgress(true);
			}
		}
	}

	/**
	 * While some required adapter is not ready, the page is marked loading, section spinners show
	 * and menu items are disabled; once all are ready, only the main loading view is hidden.
	 */
	@Override
    public void onRefreshStart(boolean isPullToRefresh) {
		if (allAdaptersReady() == false) {
			isLoadingWorkspace = true;
			showHideLoadingProgressView(true);
			setMenuEnabled(false);
		}
		else
		{
			showHideMainLoadingProgressView(false);
		}
		updateMenuStatus();
	}

	@Override
	public void onRefreshCompleted() {
		// With the drawer open, completion is deferred: doOnDrawerClose is flagged, and the
		// override below reruns this method when the drawer closes.
		if (isDrawerOpen()) {
			doOnDrawerClose = true;
			return;
		}
		// On an account switch, the app-init flag is cleared and the activity finishes without
		// touching adapters or the menu.
		if (isAccountChanged()) {
			WDLog.getLog().debug(TAG, "new account after onRefreshCompleted");
			NetworkHelper.setIsAppInit(false);
			finish();
		} else {

			// Re-enabling the menu happens once per loading phase, because the flag is cleared
			// here.
			if (isLoadingWorkspace) {
				setMenuEnabled(true);
				isLoadingWorkspace = false;
			}

			// Offline, both the main and section spinners are hidden at once; online, only
			// sections whose web load finished or that are empty lose their spinner.
			boolean isNetworkAvailable = NetworkHelper.isDataNetworkAvailable(this, true);
			if (!isNetworkAvailable) {
				showHideMainLoadingProgressView(false);
				showHideLoadingProgressView(false);
			} else {
				hideSectionLoadingProgressViewIfRequired();
			}
			// The file upload from the launch intent waits until here, so user details and
			// capabilities are available.
			FileToUploadFromInit();

			refreshUserDetails();
			leftPaneLock(getFolderSelectionMode() != FolderSelectionMode.NONE);

			updateView();
			updateMenuStatus();

			// The first completion on a normal launch starts a cache pass; deep-link launches and
			// later completions skip it.
			if (TextUtils.isEmpty(filePath) && !refreshCompleted) {
				if (backgroundUpdateManager != null) {
					backgroundUpdateManager.cacheNow();
				}
			}
			refreshCompleted = true;
			getNavListAdapter().updateList(mUserDetails);
			setWorkspacesCount();

			// With no workspaces and no selection, the drawer is scanned from the end and opens
			// the first INBOX item found, or item 0 if none. For example, with items A, INBOX, B
			// it checks B, then opens INBOX.
			if (!getNavListAdapter().hasWorkspaces() && NavigationListAdapter.getItemSelected() == null) {
                if (!mShowRequestPermissionDialog) {
					for (int i = getNavListAdapter().getCount() - 1; i >= 0; i--) {
						DrawerItem item = (DrawerItem) getNavListAdapter().getItem(i);
						if (i == 0 || item.getItemType() == DrawerItemType.INBOX) {
							getNavListAdapter().openExchangeOrFilter(item);
							break;
						}
					}
				} else {
                    refreshTitle();
                }
			}


			// Indeed we are online
			if (isNetworkAvailable) {
				setServerReachable(true);
                NetworkHelper.setIsAppInit(false);
			}
		}
	}

	/**
	 * Updates the sync status, then, when a menu exists, reconfigures the menu items and the
	 * search view from the current user details. The drawer is refreshed in every case.
	 */
	private void updateView() {

		onSyncStatusUpdated();

		if(mMenu != null) {

			if (mUserDetails == null) {
				mUserDetails = (UserDataJson)getIntent().getExtras().getSerializable("user_detail");
			}

			// configMenuItems returns the search view it set up, which is kept for the expand
			// listener below and for onItemClicked.
			mSearchView = configMenuItems(this, mMenu, mSearchView, this, getSupportActionBar().getThemedContext(), mUserDetails, null, null, false, ValnoroSDKUtils.isPersonalApp(this), null, 0, true);
			MenuItem searchItem = mMenu.findItem(R.id.action_search);
			MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionExpand(MenuItem menuItem) {
					// Search is scoped to the external repository of the selected drawer item, or
					// null when none is selected, and starts with an empty query; because this
					// returns false, the menu action view does not expand.
					String extRepositoryId = null;

					if(getNavListAdapter() != null && NavigationListAdapter.getItemSelected() != null) {
						extRepositoryId = NavigationListAdapter.getItemSelected().getExternalRepositoryId();
					}
					mSearchView.setConnectorUuid(extRepositoryId);
					mSearchView.onSearchRequest("");
					return false;  // Return true to expand action view
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {

					return true;  // Return true to collapse action view
				}
			});

			MenuItem bntPlus = mMenu.findItem(R.id.action_plus);
			// This only hides plus when no capability allows it; nothing in this method makes it
			// visible again.
			if(!mBottomMenuCanCreate && !mBottomMenuCanUpload && !mBottomMenuCanSend && !mBottomMenuCanTake) {
				bntPlus.setVisible(false);
			}
		}

		refreshDrawer();
	}

	/**
	 * Swaps the main list and the full-screen loading view, so exactly one of them is visible.
	 */
	public void showHideMainLoadingProgressView(boolean show) {
		mHPActivityBinding.mainList.setVisibility(show?View.GONE:View.VISIBLE);
		mHPActivityBinding.included.loadingProgressView.setVisibility(show?View.VISIBLE:View.GONE);
	}

	/**
	 * Applies the same spinner state to every non-null section adapter.
	 */
	public void showHideLoadingProgressView(boolean show) {
		if (mReadackSectionAdapter != null) {
			mReadackSectionAdapter.showHideSectionLoadingProgressView(show);
		}
		if (mRecentSectionAdapter != null) {
			mRecentSectionAdapter.showHideSectionLoadingProgressView(show);
		}
		if (mFavoritesSectionAdapter != null) {
			mFavoritesSectionAdapter.showHideSectionLoadingProgressView(show);
		}
		if (mSharedWithMeSectionAdapter != null) {
			mSharedWithMeSectionAdapter.showHideSectionLoadingProgressView(show);
		}
	}

	/**
	 * Hides a section's spinner once its web load finished or it has no rows, and leaves the
	 * others spinning.
	 */
	private void hideSectionLoadingProgressViewIfRequired() {
		if (mReadackSectionAdapter != null && (mReadackSectionAdapter.isFinishedWebLoad() || mReadackSectionAdapter.isEmpty())) {
			mReadackSectionAdapter.showHideSectionLoadingProgressView(false);
		}
		if (mRecentSectionAdapter != null && (mRecentSectionAdapter.isFinishedWebLoad() || mRecentSectionAdapter.isEmpty())) {
			mRecentSectionAdapter.showHideSectionLoadingProgressView(false);
		}
		if (mFavoritesSectionAdapter != null && (mFavoritesSectionAdapter.isFinishedWebLoad() || mFavoritesSectionAdapter.isEmpty())) {
			mFavoritesSectionAdapter.showHideSectionLoadingProgressView(false);
		}
		if (mSharedWithMeSectionAdapter != null && (mSharedWithMeSectionAdapter.isFinishedWebLoad() || mSharedWithMeSectionAdapter.isEmpty())) {
			mSharedWithMeSectionAdapter.showHideSectionLoadingProgressView(false);
		}
	}

	/**
	 * Off the main thread, the check runs directly. On it, the check runs on the thread pool while
	 * get() blocks the caller until it returns. An interrupted or failed check leaves the last
	 * known value as the result.
	 */
	private boolean isServerReachable() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
            isServerReachable = NetworkHelper.isServerReachable(this);
        } else {
            try {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        isServerReachable = NetworkHelper.isServerReachable(HomePageActivity.this);
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		return isServerReachable;
	}

	/**
	 * Stores the value, updates the search icon with checkDrawer false so CMIS views hide search,
	 * and passes reachability to the bottom menu.
	 */
	public void setServerReachable(boolean isServerReachable) {
		this.isServerReachable = isServerReachable;
		updateMenuStatus(false);
		updateBottomMenuIsReachable(this.isServerReachable);
	}

	/**
	 * Network availability always retries pending annotation uploads, whether or not the activity
	 * is visible.
	 */
	@Override
	public void onValnoRoEventOccurred(int eventType, Bundle params) {
		super.onValnoRoEventOccurred(eventType, params);
		// 201 switches the server state to reachable, 202 to unreachable
		if (eventType == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE) {
			PageAnnotationCache.uploadAllPendingAnnotations(this);
		}
		// In the background, network and workspace-structure events only queue a local refresh for
		// the next resume, and every event returns here.
		if (isActivityInBackground()) {
			if (eventType == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE || eventType == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_UNAVAILABLE){
				isRefreshLocalOnResume  = true;
			}
			else if (eventType == ValnoRoAppEvents.VALNORO_EVENT_WORKSPACE_STRUCTURE_UPDATED) {
				isRefreshLocalOnResume  = true;
			}
			return;
		}

		// In the foreground, reachability changes are posted to the online/offline handler; before
		// initAll creates it, these events change nothing.
		if (eventType == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE) {
			if (mOnlineOfflineRefreshHandler != null) {
				mOnlineOfflineRefreshHandler.post(new Runnable() {
					@Override
					public void run() {
						setServerReachable(true);
					}
				});
			}
		} else if (eventType == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_UNAVAILABLE) {
			if (mOnlineOfflineRefreshHandler != null) {
				mOnlineOfflineRefreshHandler.post(new Runnable() {
					@Override
					public void run() {
						setServerReachable(false);
					}
				});
			}
		}
	}
	/**
	 * After the base sign-in handling, section spinners are hidden and the menu and drawer are
	 * rebuilt.
	 */
	@Override
	public void onSignInClick() {
		super.onSignInClick();

		showHideLoadingProgressView(false);

		updateView();
	}

	/**
	 * Reloads user details without forcing a refresh after the base switches to offline work.
	 */
	@Override
	public void onWorkOfflineClick() {
		super.onWorkOfflineClick();
		updateList(false);
	}

	/**
	 * Does nothing until onCreateOptionsMenu has stored a menu.
	 */
	private void setMenuEnabled(boolean enabled) {
		if (mMenu != null) {
			mMenu.findItem(R.id.action_search).setEnabled(enabled);
			mMenu.findItem(R.id.action_plus).setEnabled(enabled);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful reconnect reloads and returns before the account check, so it never
		// finishes the activity.
		if (requestCode == NewWorkspaceExtActivity.RECONNECT_WORKSPACE_RESULT && resultCode == RESULT_OK) {
			updateList(false);
			return;
		}

		// Any other result that arrives after an account switch finishes the activity instead of
		// being handled.
		if (isAccountChanged()) {
			WDLog.getLog().debug(TAG, "new account after onActivityResult");
			finish();
			return;
		}

		if (requestCode == ShareWorkspaceActivity.SHARE_WORKSPACE_ACTIVITY_RESULT) {
			if (resultCode == RESULT_OK) {
				Resources resources = getResources();
				// For example, a returned "WORKSPACE_NAME" of Plans becomes a toast reading
				// 'Plans' followed by the success message.
				String sMsg = '\'' + data.getStringExtra("WORKSPACE_NAME") + '\''
						+ resources.getString(R.string.share_workspace_success_message);
				Toast.makeText(this, sMsg, Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == NewWorkspaceExtActivity.CREATE_NEW_WORKSPACE_RESULT) {
			if (resultCode == RESULT_OK) {
				// A new workspace shows a non-cancelable confirmation with its title and reloads
				// user details so it appears.
				String sMsg = getString(R.string.new_workspace_success_txt, data.getExtras().get("title"));
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setMessage(sMsg).setPositiveButton(getString(R.string.ok), null).setCancelable(false);
				alertDialog.show();
				updateList(false);
			}
		} else if(VideoActivity.CREATE_VIDEO_ACTIVITY_RESULT == requestCode) {
			// The video result re-runs the view flow, including the Wi-Fi check, for the returned
			// document only when the video flag is present and true.
			if (data != null && data.hasExtra("VIDEO_FROM_DOWNLOADED_FILE")) {
				boolean isVideo = data.getBooleanExtra("VIDEO_FROM_DOWNLOADED_FILE", false);

				if (isVideo) {
					FolderOrDocument document = (FolderOrDocument) data.getExtras().get("DOC");
					handleViewOrDownloadDocumentWifiCheck(document, isVideo);	// re-execute video
				}
			}
		}
	}

	/**
	 * The hardware menu key opens the plus action when a menu exists, and the key-up is consumed
	 * either way.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
			if (mMenu != null) {

				mMenu.findItem(R.id.action_plus);
				mMenu.performIdentifierAction(R.id.action_plus, 0);
			}
			return true;
		} else
			return super.onKeyUp(keyCode, event);
	}

	/**
	 * The mode and button arguments are ignored; any list button only rebuilds the view.
	 */
	@Override
	protected void listActivityButtonClicked(FolderSelectionMode currentMode, boolean isRightButton, boolean toCurrentLocation)
	{
		cleareSelectionAndRefreshList();
	}

	@Override
	public void cleareSelectionAndRefreshList() {
		updateView();
	}
	@Override
	public void prepareFilesForUploadFinished(FolderSelectionMode mode) {

	}
	/**
	 * The new name is not used; user details are simply reloaded.
	 */
	public void SetRenamedElement(String name) {
		updateList(false);
	}

	/**
	 * Runs at most once per instance. Sending needs POST_DOC_SDS; the share dialog is used only
	 * when sending is allowed, workspace creation is allowed and "directtosend" is not set.
	 * Sending without that pair opens the composer, and no send right shows a permission message.
	 */
	private void FileToUploadFromInit()
	{
		if (mFileToUploadFromInit == false)
			return;
		mFileToUploadFromInit = false;

		ArrayList<Uri> input =  getFileToUpload(getIntent());
		if (mUserDetails == null) {
			mUserDetails = (UserDataJson)getIntent().getExtras().getSerializable("user_detail");
		}
		boolean canSend = mUserDetails.getOrgCapabilities() != null && mUserDetails.getOrgCapabilities().contains(OrgCapabilityType.POST_DOC_SDS);
		boolean canCreateVDR = mUserDetails.getOrgCapabilities() != null && mUserDetails.getOrgCapabilities().toString().contains(OrgCapabilites.CREATE_ROOM_VDR.toString());
		// For example, canCreateVDR true with "directtosend" true gives isSend false, so the
		// composer opens; with "directtosend" absent, isSend equals canCreateVDR.
		boolean isSend =!getIntent().getBooleanExtra("directtosend", false) ? canCreateVDR : false;
		if (canSend && isSend)
			startShareViaValnoRoDialog(mUserDetails, input);
		else if (canSend)
		{
			ComposerActivity.startComposerActivity(this, getValnoRoAPIClient().getAccount(), new OrganizationPolicy(mUserDetails.getOrganizationPolicyJson()),  null, ComposerActivity.ComposerMode.SEND_MODE, Consts.WorkspaceType.INBOX, ComposerActivity.ComposerSpecialTextMode.NONE, false, mUserDetails, input);
		}
		else
		{
			CommonExceptionHandler.showMessageDialog(this, getString(R.string.permission_error_title), getString(R.string.external_repository_user_dont_have_permissions));
		}
	}

	@Override
	protected boolean isInSearchMode() {
		return false;
	}

	@Override
	public boolean shouldRightButtonBeEnabled() {
		return false;
	}

	/**
	 * Plus in selection mode opens the new-workspace composer with the current user details.
	 */
	@Override
	protected void createSubContainer() {
		if (mUserDetails == null) {
			mUserDetails = (UserDataJson)getIntent().getExtras().getSerializable("user_detail");
		}
		NewWorkspaceActivity.startNewWorkspaceComposer(this, mUserDetails);
	}

	@Override
	protected void createSubContainerForExtRepo(String connectorId, boolean isOnRoot) {
		if (mUserDetails == null) {
			mUserDetails = (UserDataJson)getIntent().getExtras().getSerializable("user_detail");
		}
		NewWorkspaceExtActivity.startNewWorkspaceExtComposer(this, mUserDetails, connectorId, isOnRoot);
	}

	/**
	 * Tests workspace-creation rights by finding the capability's string form in the capability
	 * collection's string form; getOrgCapabilities must be non-null here.
	 */
	@Override
	protected boolean canCreateSubContainer() {
		if (mUserDetails == null) {
			mUserDetails = (UserDataJson)getIntent().getExtras().getSerializable("user_detail");
		}
		return mUserDetails.getOrgCapabilities().toString().contains(OrgCapabilites.CREATE_ROOM_VDR.toString());
	}

	/**
	 * Reads the permission request details from the intent once. An empty or missing
	 * "doc_uri_type" returns false without a dialog; otherwise the dialog is shown with the URI,
	 * document, room and folders, and the method returns true.
	 */
	private boolean RunRequestPermissionIfNeeded()
	{
		if (isRequestPermissionIfNeeded) {
			return false;
		}
		isRequestPermissionIfNeeded = true;
		Uri data = getIntent().getParcelableExtra("doc_uri");
		Account activeAccount = getIntent().getParcelableExtra("activeAccount");
		String docUritype = (String) getIntent().getExtras().getSerializable("doc_uri_type");
		String documentGuid = (String) getIntent().getExtras().getSerializable("document_guid");
		String roomId = (String) getIntent().getExtras().getSerializable("room_id");
		String filders = (String) getIntent().getExtras().getSerializable("folders");

		if (TextUtils.isEmpty(docUritype)) {
			return false;
		} else {
			mShowRequestPermissionDialog = true;
			WDLog.getLog().debug(TAG, "show Request Permission nDialog docUriType="+docUritype);
			CommonExceptionHandler.showRequestPermissionDialog2(this, null, data, docUritype, documentGuid, roomId, filders, activeAccount, false);
		}
		return true;
	}
	/**
	 * A pending new-file dialog wins: selection mode is cleared and the dialog shown again.
	 * Otherwise back navigation runs only when openDrawerIfClosed(false) returns false.
	 */
	public void onHomePressed() {
		if (getNewFileDialogState()) {
			setFolderSelectionMode(FolderSelectionMode.NONE, null);
			showNewFileDialogIfNeeded(this);
		} else if (!openDrawerIfClosed(false)) {
			super.onBackPressed();
		}
	}

	/**
	 * Same as the home button, except the drawer selection is reset before leaving. Exceptions
	 * from the drawer or base back handling are swallowed.
	 */
	@Override
	public void onBackPressed() {
		if (getNewFileDialogState()) {
			setFolderSelectionMode(FolderSelectionMode.NONE, null);
			showNewFileDialogIfNeeded(this);
		} else {
			try {
				if (!openDrawerIfClosed(true)) {
					NavigationListAdapter.resetItemSelected();

					super.onBackPressed();
				}
			} catch (Exception e) {
			}
		}
	}

	public static void setRefreshOnResume(boolean refreshOnResume) {
		HomePageActivity.refreshOnResume = refreshOnResume;
	}

	/**
	 * Switches the page to a drawer item. The adapters and title update immediately from current
	 * data, while a background room listing refreshes the singleton and drawer and then updates
	 * the adapters again.
	 */
	public void applyWorkspaceFilter(final DrawerItem item) {
		mNavigationCurrentItem = item;

		try {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						ValnoroUtils.listRoomsByType(ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient(), true, false, true);
					} catch (ValnoroSDKException e) {
						WDLog.getLog().printStackTrace(e);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					if (ValnoroUtils.updateWorkspacesInSingleton(HomePageActivity.this, getValnoRoAPIClient().getAccount())) {
						getNavListAdapter().updateList(mUserDetails);
					}
					showHideLoadingProgressView(false);
					updateAllAdapters(true, false);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception ex) {
			WDLog.getLog().printStackTrace(ex);
		}

		// Runs before the background listing finishes, so sections first redraw from cached data.
		updateAllAdapters(true, false);
		mNavigationCurrentItem = item;

		mTitle = mNavigationCurrentItem.getDisplayName();
		getSupportActionBar().setTitle(mTitle);

		// The what's-new view is shown only for the drawer's initial item and hidden for any other
		// filter.
		if(getNavListAdapter().isInitialItemSelected()) {
			handleWhatsNew();
		} else {
			mHPActivityBinding.whatsNewWebview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void asyncRefreshList() {
		refreshContent();
	}

	@Override
	public void onListItemClick(int position) {
		onListItemClick(null, null, position, 0);
	}

	/**
	 * The row must be a WorkspaceInfoJson; the flag chooses between saving the workspace for
	 * offline use and removing it.
	 */
	@Override
	public void offLineSaveRemove(Object row, boolean saveForOffline) {
		WorkspaceInfoJson workspaceJson = (WorkspaceInfoJson) row;

		if (saveForOffline) {
			handleSaveForOffline(mValnoRoApiManager, false, workspaceJson);
		} else {
			handleRemoveFromOffline(mValnoRoApiManager, workspaceJson, false, false);
		}
	}

	@Override
	public void OnAsyncRefresh() {

	}

	/**
	 * The home page exposes no single list adapter and reports itself as the root rather than the
	 * inbox or sent items; rows live in the section adapters.
	 */
	@Override
	public ListAdapter getListAdapter() {
		return null;
	}

	@Override
	public boolean isInbox() {
		return false;
	}

	@Override
	public boolean isRoot() {
		return true;
	}

	@Override
	public boolean isSentItems() {
		return false;
	}

	/**
	 * Reruns the completion that onRefreshCompleted deferred while the drawer was open.
	 */
	@Override
	protected void doOnDrawerClose() {
		onRefreshCompleted();
	}

	public boolean getIsLoadingWorkspace() {
		return isLoadingWorkspace;
	}


	/**
	 * Runs only when the server reports the support-email value. Before initTasks has run,
	 * mValnoRoApiManager is null, so the resulting exception is caught and the count stays
	 * unchanged.
	 */
	public void setWorkspacesCount() {
        if (ServerDependentValues.getValue(ServerDependentValues.Value.SEND_SUPPORT_EMAIL) != null) {
            try {
                sWorkspaceCount = mValnoRoApiManager.getCacheOnlyApiClient().getWorkspacesCount();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
	}

	/**
	 * True as soon as one non-null section is ready; onRefreshDone uses it to finish the refresh
	 * early.
	 */
	private boolean anyAdapterReady() {

		if (mReadackSectionAdapter != null && mReadackSectionAdapter.isReady()) {
			return true;
		}
		if (mRecentSectionAdapter != null && mRecentSectionAdapter.isReady()) {
			return true;
		}
		if (mFavoritesSectionAdapter != null && mFavoritesSectionAdapter.isReady()) {
			return true;
		}
		if (mSharedWithMeSectionAdapter != null && mSharedWithMeSectionAdapter.isReady()) {
			return true;
		}

		return false;
	}
	/**
	 * The read-ack, recent and favorites sections are always required, and shared-with-me only
	 * when the server offers it. For example, without that server value, three ready adapters are
	 * enough.
	 */
	private boolean allAdaptersReady() {

		if (mReadackSectionAdapter == null || !mReadackSectionAdapter.isReady()) {
			return false;
		}
		if (mRecentSectionAdapter == null || !mRecentSectionAdapter.isReady()) {
			return false;
		}
		if (mFavoritesSectionAdapter == null || !mFavoritesSectionAdapter.isReady()) {
			return false;
		}
		if (ServerDependentValues.getValue(ServerDependentValues.Value.SHARED_WITH_ME) != null) {
			if (mSharedWithMeSectionAdapter == null || !mSharedWithMeSectionAdapter.isReady()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * True when some non-null section finished its web load or has no rows.
	 */
	private boolean anyAdapterFinishedWebLoad() {

		if (mReadackSectionAdapter != null && (mReadackSectionAdapter.isFinishedWebLoad() || mReadackSectionAdapter.isEmpty())) {
			return true;
		}
		if (mRecentSectionAdapter != null && (mRecentSectionAdapter.isFinishedWebLoad() || mRecentSectionAdapter.isEmpty())) {
			return true;
		}
		if (mFavoritesSectionAdapter != null && (mFavoritesSectionAdapter.isFinishedWebLoad() || mFavoritesSectionAdapter.isEmpty())) {
			return true;
		}
		if (mSharedWithMeSectionAdapter != null && (mSharedWithMeSectionAdapter.isFinishedWebLoad() || mSharedWithMeSectionAdapter.isEmpty())) {
			return true;
		}

		return false;
	}

	private String getHomeTitle() {
		return getHomeTitle(this, mUserDetails);
	}
	/**
	 * Uses the full name, falls back to the email, and formats the personalized title. A null user
	 * or two empty values give the plain home string.
	 */
	public static String getHomeTitle(Context context, UserDataJson userDetail) {
		String homeTitle = context.getString(R.string.home);
        if (userDetail != null) {
            String fullName = userDetail.getFullName();

            if (TextUtils.isEmpty(fullName)) {
                fullName = userDetail.getEmail();
            }
            if (TextUtils.isEmpty(fullName)) {
                fullName = userDetail.getEmail();
            }

			if (!TextUtils.isEmpty(fullName)) {
                homeTitle = context.getString(R.string.home_page_title, fullName);
            }
        }
		return homeTitle;
	}
	private void refreshTitle() {
		String title = getHomeTitle(this, mUserDetails);
		getSupportActionBar().setTitle(title);
	}

	@Override
	public void onRefreshDone() {
		// The title is rebuilt from mUserDetails on every report, even before any section is
		// ready.
		refreshTitle();

		// Only once any section is ready.
        if (anyAdapterReady()) {
            onRefreshCompleted();
        }
	}

	/**
	 * Collapses the search view, if one exists, whenever a section row is clicked.
	 */
	@Override
	public void onItemClicked() {
		if (mSearchView != null) {
			mSearchView.collapseView();
		}
	}

	@Override
	public void onHandleViewOrDownloadDocumentWifiCheck(FolderOrDocument documentFile) {
		handleViewOrDownloadDocumentWifiCheck(documentFile, false);
	}

	/**
	 * For the read-ack list, the saved "lastSort" preference is committed synchronously before
	 * leaving. A room id of "-7" opens the shared-with-me list and queues a refresh for the
	 * return; any other id opens that room with the title from res.
	 */
	@Override
	public void onShowAll(String roomId, int res, boolean isReadAckList) {
		if (isReadAckList) {
			ValnoroSDKUtils.getSharedPreferences(this).edit().putString("lastSort", "byDate_oldest_newest").commit();
		}

		if ("-7".equals(roomId)) {
			setRefreshOnResume(true);
			Intent intent = new Intent(this, SharedWithMeListActivity.class);
			startActivity(intent);
		} else {
			FolderAndDocumentListActivity.startActivity(this, roomId, null, "", getString(res), null, null, mUserDetails, false, false, "");
		}
	}


	/**
	 * A call without the network check first marks the server reachable when a data network
	 * exists. Every non-null adapter then updates with both flags passed through.
	 */
	private void updateAllAdapters(boolean checkNetworkStatus, boolean forceUpdate) {
		if (!checkNetworkStatus && NetworkHelper.isDataNetworkAvailable(this, true)) {
			// Indeed we are online
			setServerReachable(true);
			NetworkHelper.setIsAppInit(false);
		}

		if (mReadackSectionAdapter != null) {
			mReadackSectionAdapter.update(checkNetworkStatus, forceUpdate);
		}
		if (mRecentSectionAdapter != null) {
			mRecentSectionAdapter.update(checkNetworkStatus, forceUpdate);
		}
		if (mFavoritesSectionAdapter != null) {
			mFavoritesSectionAdapter.update(checkNetworkStatus, forceUpdate);
		}
		if (mSharedWithMeSectionAdapter != null) {
			mSharedWithMeSectionAdapter.update(checkNetworkStatus, forceUpdate);
		}
	}

	@Override
	public void networkAvailable() {
		super.networkAvailable();
		networkChanged(true);
	}

	@Override
	public void networkUnavailable() {
		super.networkUnavailable();
		networkChanged(false);
	}

	/**
	 * The availability value is not used; every non-null section simply redraws.
	 */
	private void networkChanged(boolean available) {
		if (mReadackSectionAdapter != null) {
			mReadackSectionAdapter.notifyDataSetChanged();
		}
		if (mRecentSectionAdapter != null) {
			mRecentSectionAdapter.notifyDataSetChanged();
		}
		if (mFavoritesSectionAdapter != null) {
			mFavoritesSectionAdapter.notifyDataSetChanged();
		}
		if (mSharedWithMeSectionAdapter != null) {
			mSharedWithMeSectionAdapter.notifyDataSetChanged();
		}
	}

	public void setSelFolderOrDoc(FolderOrDocument selFolderOrDoc) {
		mSelFolderOrDoc = selFolderOrDoc;
	}


	/**
	 * Replaces a file, folder or workspace with freshly loaded details. Files use their guid,
	 * folders use their guid or path within their room, and workspaces use their root folder. Any
	 * failure shows a no-connection toast and returns the original element unchanged.
	 */
	public FolderOrDocument makeSureElementInfoInCache(FolderOrDocument elementInfo) {
		String workspace = null;
		String documentGuid = null;
		String folder = null;
		String currentFolderGuid = null;
		String roomDisplayId = null;
		WorkspaceInfoJson workspaceJson = null;

		if (elementInfo instanceof WDFile) {
			DocumentJson json = ((WDFile) elementInfo).getDocumentJson();

			documentGuid = json.getGuid();
			folder = json.getFolder();
			currentFolderGuid = json.getFolderUuid();
		} else if (elementInfo instanceof WDFolder) {
			FolderJson json = ((WDFolder) elementInfo).getFolderJson();

			workspace = json.getRoomUUID();
			currentFolderGuid = json.getUuid();
			folder = json.getFullPath();
		} else if (elementInfo instanceof WDWorkspace) {
			WorkspaceInfoJson json = ((WDWorkspace) elementInfo).getWorkspaceJson();
			workspace = json.getUuid();
			roomDisplayId = json.getId();
		}

		try {
			if (workspace != null) {
				// A workspace known to neither the singleton nor the CMIS cache is written to the
				// database first, so the lookup just below can find it.
				if(ValnoroSingleton.getWorkspace(workspace) == null && ValnoroSdkCmis.getWorkspace(workspace) == null) {
					ValnoroUtils.ensureWorkspaceInDb(workspace, HomePageActivity.this, getValnoRoAPIClient().getAccount());
				}

				if(ValnoroSdkCmis.isWorkspaceCmis(workspace)) {
					workspaceJson = ValnoroSdkCmis.getWorkspace(workspace);
				} else {
					workspaceJson = ValnoroSingleton.getWorkspace(workspace);
				}
			}

			if (documentGuid != null) {
				DocumentJson json = mValnoRoApiManager.getCacheOnlyApiClient().getDocumentInfo(documentGuid);

				if (null == json) {
					//try sync mode
					json = mValnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(documentGuid);
				}

				elementInfo = new WDFile(json);
			} else if (currentFolderGuid == null && folder == null) {
				GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
				getFolderInfoJson.setRoomId(Integer.valueOf(roomDisplayId));
				getFolderInfoJson.setPath("/");

				FolderJson json = mValnoRoApiManager.getSyncedCacheApiClient().getFolderInfo(getFolderInfoJson);
				elementInfo = new WDFolder(json);
			} else {

				// Folders are looked up in their room by folder guid when present, otherwise by
				// path, trying the cache-only client before the synced cache.
				String roomId = workspaceJson.getId();

				GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
				getFolderInfoJson.setRoomId(Integer.valueOf(roomId));
				if (null != currentFolderGuid) {
					getFolderInfoJson.setFolderGuid(currentFolderGuid);
				} else {
					getFolderInfoJson.setPath(folder);
				}

				FolderJson json = mValnoRoApiManager.getCacheOnlyApiClient().getFolderInfo(getFolderInfoJson);

				if (null == json) {
					//try sync mode
					json = mValnoRoApiManager.getSyncedCacheApiClient().getFolderInfo(getFolderInfoJson);
				}
				elementInfo = new WDFolder(json);
			}
		} catch (Exception ex) {
			WDLog.getLog().printStackTrace(ex);
			Toast.makeText(HomePageActivity.this, R.string.no_connection_available, Toast.LENGTH_LONG).show();
		}
		return elementInfo;
	}

	@Override
	protected void performActionAfterPermissionGranted(int permissionRequestCode) {
		// Codes 100 and 101 chain a second check for read storage under 104 and 105, whose own
		// cases start photo and video capture. 102 and 103 upload with false and true, 202 opens
		// the stored selection, and other codes are ignored.
		switch (permissionRequestCode) {
			case 100:
				checkPermissionAndPerformAction(Manifest.permission.READ_EXTERNAL_STORAGE, 104);
				break;

			case 101:
				checkPermissionAndPerformAction(Manifest.permission.READ_EXTERNAL_STORAGE, 105);
				break;

			case 102:
				handleUploadFileOperation(false);
				break;

			case 103:
				handleUploadFileOperation(true);
				break;

			case 104:
    			handleTakePhotoOperation();
				break;

			case 105:
				handleTakeVideoOperation();
				break;

			case 202:
				FolderAndDocumentListActivity.openWith(mSelFolderOrDoc, null, HomePageActivity.this);
				break;
		}
	}




	/**
	 * A null selection is ignored. The optional toast names the item, and the cache marking and
	 * background caching run on the thread pool. backgroundUpdateManager must exist, which
	 * onResume ensures, and the left pane and every adapter refresh afterwards.
	 */
	public void handleSaveOperation(final FolderOrDocument selectedFolderOrDoc, final boolean save, final boolean showNotification) {

		if (selectedFolderOrDoc == null) {
			return;
		}

		if (showNotification) {
			if (save) {
				Toast.makeText(this, getString(R.string.saving_for_offline) + ": " + selectedFolderOrDoc.getName(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.removing_from_offline) + ": " + selectedFolderOrDoc.getName(), Toast.LENGTH_SHORT).show();
			}
		}
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					if (save) {
						// Saving marks either a folder id or a document guid, never both. Room "0" or
						// none triggers a cache pass for the whole account; any other room caches only
						// that room.
						mValnoRoApiManager.getCacheOnlyApiClient().markForCache(null, selectedFolderOrDoc.isFolder() ? selectedFolderOrDoc.getId() : null, selectedFolderOrDoc.isFolder() ? null : selectedFolderOrDoc.getGuid(), false);
						if(selectedFolderOrDoc.getRoom() == null || selectedFolderOrDoc.getRoom().equals("0")) {
							backgroundUpdateManager.cacheNow();
						} else {
							backgroundUpdateManager.cacheNow(selectedFolderOrDoc.getRoom());
						}
					} else {
						// Removal unmarks the item and drops it from the background cache: folders
						// by room and id, documents by guid.
						if(selectedFolderOrDoc.isFolder()) {
							mValnoRoApiManager.getCacheOnlyApiClient().markForCache(null, selectedFolderOrDoc.getId(), null, true);
							backgroundUpdateManager.removeFolderFromCache(selectedFolderOrDoc.getRoom(), selectedFolderOrDoc.getId());
						} else {
							mValnoRoApiManager.getCacheOnlyApiClient().markForCache(null, null, selectedFolderOrDoc.getGuid(), true);
							backgroundUpdateManager.removeFileFromCache(selectedFolderOrDoc.getGuid());
						}
					}



				} catch (ValnoroSDKException e) {
					WDLog.getLog().printStackTrace(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				refreshLeftPane();
				updateAllAdapters(true, true);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * When transfers are restricted and the server is reachable, the item is marked for offline
	 * use at once without a toast, and a dialog explains the wait. Otherwise it is saved normally
	 * with the caller's toast choice.
	 */
	public void handleSaveOperationWiFiDialogIfNeeded(final FolderOrDocument selectedFolderOrDoc, final boolean showNotification) {
		if (NetworkHelper.isServerReachable(this) && ValnoroUtils.shouldRestrictInternetDataTransfer(this)) {
			handleSaveOperation(selectedFolderOrDoc, true, false);

			final SharedPreferences preferences = ValnoroSDKUtils.getSharedPreferences(this);
			// The app's Wi-Fi-only preference defaults to true when never set.
			boolean isAppWifiSettings = preferences.getBoolean("download_only_via_wifi", true);
			boolean restrictBackground = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this);

			CharSequence msg = getText(R.string.no_wifi_dialog_text);

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.no_wifi_dialog_title))
					.setMessage(msg);

			// With both the OS background restriction and the app's Wi-Fi-only setting, only a
			// wait message is shown. Otherwise a transfer button forces the update without Wi-Fi
			// and redraws the sections.
			if (restrictBackground && isAppWifiSettings) {
				alertDialog.setMessage(getText(R.string.no_wifi_wait_only_dialog_text));
			} else {
				alertDialog.setPositiveButton(R.string.button_transfer, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						backgroundUpdateManager.forceUpdateNoWifi(true);
						if (mReadackSectionAdapter != null) {
							mReadackSectionAdapter.notifyDataSetChanged();
						}
						if (mRecentSectionAdapter != null) {
							mRecentSectionAdapter.notifyDataSetChanged();
						}
						if (mFavoritesSectionAdapter != null) {
							mFavoritesSectionAdapter.notifyDataSetChanged();
						}
						if (mSharedWithMeSectionAdapter != null) {
							mSharedWithMeSectionAdapter.notifyDataSetChanged();
						}
					}
				});
			}
			alertDialog.setCancelable(false);
			alertDialog.setNegativeButton(getString(R.string.button_wait), null);

			alertDialog.show();
		} else {
			handleSaveOperation(selectedFolderOrDoc, true, showNotification);
		}
	}


	/**
	 * Runs a single pass in which the item's current starred state is compared with the request.
	 * Only a change updates the local JSON, the cache, the favorite date and the guid sets. The
	 * web task and left-pane refresh run either way, and any exception is swallowed.
	 */
	public void addToFavorites(FolderOrDocument document, boolean addToFavorites) {
		// constructing network request MarkItemsStarredJson object
		try {
			Map<String, List<String>> filesGuidsByRoom = new HashMap<>();
			Set<String> folderGuids = new HashSet<>();
			Set<String> workspaceGuids = new HashSet<>();
			long lastCommentReadId = System.currentTimeMillis();
			boolean markesAsStarred = false;
			boolean isFolder = document instanceof WDFolder;
			boolean isWorkspace = document instanceof WDWorkspace;

			do {
				if (isFolder) {
					markesAsStarred = document.getStarred() == Boolean.TRUE;
					if (markesAsStarred == addToFavorites) {
						break;
					} else {
						folderGuids.add(document.getGuid());
						((WDFolder) document).getFolderJson().setStarred(addToFavorites);
						break;
					}
				} else if (isWorkspace) {
					markesAsStarred = document.getStarred() == Boolean.TRUE;
					if (markesAsStarred == addToFavorites) {
						break;
					} else {
						workspaceGuids.add(document.getGuid());
						((WDWorkspace) document).getWorkspaceJson().setStarred(addToFavorites);
						break;
					}
				} else {
					markesAsStarred = document.getStarred() == Boolean.TRUE;
					if (markesAsStarred == addToFavorites) {
						break;
					} else {

						// A file with no room is grouped under "0", so the sent request still
						// includes its guid.
						String room = document.getRoom() == null ? "0" : document.getRoom();
						if (!filesGuidsByRoom.containsKey(room)) {
							filesGuidsByRoom.put(room, new ArrayList<String>());
						}
						filesGuidsByRoom.get(room).add(document.getGuid());
						((WDFile) document).getDocumentJson().setStarred(addToFavorites);
						break;
					}
				}
			}while(false);

			// The timestamp taken above is both the cache's favorite time and the item's added
			// date, for example the Date at that moment on adding and null on removing.
			if (markesAsStarred != addToFavorites) {
				// Send update to CACHE, Database
				String workspaceId = document instanceof WDWorkspace ? String.valueOf(document.getId()) : null;
				Integer folderId = document instanceof WDFolder ? document.getId() : null;
				String documentGuid = document instanceof WDFile ? document.getGuid() : null;
				mValnoRoApiManager.getCacheOnlyApiClient().markItemAsFavorite(workspaceId, folderId, documentGuid, addToFavorites, lastCommentReadId);
				document.SetAddedToFavorites(addToFavorites ? new Date(lastCommentReadId): null);
			}

			markFavoritesTask(workspaceGuids, folderGuids, filesGuidsByRoom, addToFavorites);

			refreshLeftPane();

		} catch (Exception ex) {
		}
	}

	/**
	 * First redraws the sections from the updated cache, then sends one starred request, then
	 * redraws again without the network check. The guid groups are flattened, and only non-empty
	 * sets are placed in the request.
	 */
	private void markFavoritesTask(final Set<String> workspaceGuids, final Set<String> folderGuids, final Map<String, List<String>> filesGuidsByRoom, final boolean isStarred) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				updateAllAdapters(true, true);
			}

			@Override
			protected Void doInBackground(Void... params) {
				Set<String> documentGuids = new HashSet<>();
				// Room grouping is dropped: for example, "0" holding g1 and "12" holding g2 become
				// one set with g1 and g2.
				for (String room : filesGuidsByRoom.keySet()) {
					documentGuids.addAll(filesGuidsByRoom.get(room));
				}

				MarkItemsStarredJson markItemsStarredJson = new MarkItemsStarredJson();
				if (documentGuids.size() > 0) {
					markItemsStarredJson.setDocumentGuids(documentGuids);
				}
				if (folderGuids.size() > 0) {
					markItemsStarredJson.setFolderGuids(folderGuids);
				}
				if (workspaceGuids.size() > 0) {
					markItemsStarredJson.setWorkspaceGuids(workspaceGuids);
				}
				markItemsStarredJson.setValue(isStarred);
				try {
					mValnoRoApiManager.getWebOnlyApiClient().markItemsStarred(markItemsStarredJson);

				} catch (ValnoroSDKException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				updateAllAdapters(false, true);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * With restricted transfers and a reachable server, cached documents still open directly.
	 * Uncached ones need confirmation, and when the OS restricts background data the dialog offers
	 * only cancel. Without a restriction the document opens at once.
	 */
	public void handleViewOrDownloadDocumentWifiCheck(final FolderOrDocument documentFile, final boolean isVideo) {
		if (ValnoroUtils.shouldRestrictInternetDataTransfer(this) && NetworkHelper.isServerReachable(this)) {
			if (documentFile.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {
				handleViewOrDownloadDocument(documentFile, isVideo);
			} else {
				String title = getString(R.string.no_wifi_dialog_title);
				boolean restrictBackground = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(this);
				String msg = getString(restrictBackground ? R.string.no_wifi_view_action_dialog_os_text : R.string.no_wifi_view_action_dialog_text);

				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setMessage(msg)
						.setTitle(title)
						.setCancelable(false)
						.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						})
						.create();
				if (!restrictBackground){
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							handleViewOrDownloadDocument(documentFile, isVideo);
						}
					});
				}
				alertDialog.setCancelable(false);
				alertDialog.show();
			}
		} else {
			handleViewOrDownloadDocument(documentFile, isVideo);
		}
	}

	/**
	 * Viewable documents, audio and video open in FolderAndDocumentListActivity with a VIEW link
	 * action, back-stack path and viewer URL. Anything else needs the download-original
	 * permission, then write-storage permission under code 202, and otherwise shows a permission
	 * toast.
	 */
	private void handleViewOrDownloadDocument(final FolderOrDocument documentFile, boolean isVideo) {
		if (documentFile.isViewable() || documentFile.isViewableAudio() || documentFile.isViewableVideo()) {
			String workspaceId = documentFile.getRoom();
			String parentFolderId;
			if (documentFile.getParentFolderId() != null) {
				parentFolderId = documentFile.getParentFolderId().toString();
			} else {
				parentFolderId = null;
			}
			String documentTitle = documentFile.getName();

			Intent intent = new Intent(HomePageActivity.this, FolderAndDocumentListActivity.class);
			intent.putExtra("activeAccount", getValnoRoAPIClient().getAccount());
			intent.putExtra("back_stack_path", DocumentLinkHandler.getDocumentPath(documentFile.getRoom(), documentFile.getFolder(), documentFile.getGuid()));
			intent.putExtra("from_home_page", Boolean.TRUE);

			if (isVideo) {
				intent.putExtra("VIDEO_FROM_DOWNLOADED_FILE", true);
			}

			if (null != documentFile) {
				intent.putExtra("document_detail", documentFile);
			}
			intent.putExtra("user_detail", getUserDetails());
			if (!TextUtils.isEmpty(workspaceId)) {
				intent.putExtra("workspace", workspaceId);
			}
			if (!TextUtils.isEmpty(parentFolderId)) {
				intent.putExtra("folder", parentFolderId);
			}
			if (!TextUtils.isEmpty(documentTitle)) {
				intent.putExtra("title", documentTitle);
			}
			intent.putExtra("file_path", documentFile.getViewerUrl());
			intent.putExtra("force_refresh", false);
			intent.putExtra("file_link_action", DocumentLinkHandler.LinkAction.VIEW);
			intent.putExtra("link_is_link_cmis", ValnoroSdkCmis.isWorkspaceCmis(documentFile.getRoom()));
			this.startActivity(intent);

		} else {
			if (documentFile.getPermissionsJson() != null && documentFile.getPermissionsJson().getDownloadOriginal()) {
				setSelFolderOrDoc(documentFile);
				checkPermissionAndPerformAction(Manifest.permission.WRITE_EXTERNAL_STORAGE, 202);
			} else {
				Toast.makeText(this, getString(R.string.external_repository_user_dont_have_permissions), Toast.LENGTH_LONG).show();
			}
		}
	}
}
