/*
 * Signs the user out of one account or of every account, then returns to the launch screen or to
 * another account. Creation reads the account to log out from the intent, optionally asks for
 * confirmation, and then runs stopService, which records the active account and, if that account
 * is the one being logged out, makes another account active. A LogoutTask then removes the account
 * data in the background and, in onPostExecute, starts LaunchActivity and finishes this activity.
 * The three Account fields written before the task starts carry the state that the task reads. A
 * cache-thread-stopped event can post a further LogoutTask through the handler while the activity
 * is alive.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.GoodActivity;
import com.solmetro.valnoro.activity.base.ValnoRoActivityListener;
import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.events.AbstractValnoRoEventListener;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.model.ValnoroNotificationManager;
import com.solmetro.valnoro.passcode.PasscodeHelper;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.storage.SecureStorageManager;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.upload.UploadManager;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClient;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Logout procedure
 *
 */
public class LogoutActivity extends GoodActivity implements ValnoRoActivityListener {

    /**
     * Intent extra key for the account to log out. startActivity writes under this constant, and
     * onCreate reads the same literal string.
     */
    public static final String ACCOUNT_TO_LOG_OUT_FROM = "account_to_logout_from";	
	
	
	/**
	 * Account named in the intent. Null means every active account is removed and the global state
	 * is cleared in doInBackground.
	 */
	private Account mAccount = null;
	/**
	 * Account made active by switchToOtherAccount. When it is non-null, onPostExecute launches
	 * LaunchActivity with it and skips resetting the active account.
	 */
	private Account mOtherAccount = null;
	/**
	 * Active account at the moment stopService ran. The task removes it, and onPostExecute stores
	 * its server host.
	 */
	private Account mOrigAccount = null;
	
	/**
	 * Created in onCreate and set to null in onDestroy. The null checks in the runnable and the
	 * listener stop them from starting a task after the activity is destroyed.
	 */
	private android.os.Handler mHandler = null;

	//---------------------------------------------------------------------------------------------
	
	private final Runnable mExecuteLogoutTask = new Runnable() {
		@Override
		public void run() {
			// Uses the same lock as the event listener, so the handler check and the task start do
			// not interleave with a repost.
			synchronized (mExecuteLogoutTask) {
				if (mHandler != null) {
					final LogoutTask logoutTask = new LogoutTask();
					// On SDK 11 and later, executeOnExecutor with the thread pool lets this task
					// run alongside the one started by stopService. A plain execute would queue it
					// behind that task on the serial executor.
					if (android.os.Build.VERSION.SDK_INT >= 11) {
						executeTaskInPool(logoutTask);
					} else {
						logoutTask.execute();
					}
				}
			}
		}
	};
	
	//---------------------------------------------------------------------------------------------
	
	private final AbstractValnoRoEventListener mValnoroEventListener = new AbstractValnoRoEventListener() {
		
		@Override
		public void onValnoRoEventOccurred(int eventCode, Bundle arguments) {
			// removeCallbacks comes before post, so several stop events that arrive before the
			// handler runs lead to a single pending LogoutTask.
			if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_CACHE_THREAD_STOPPED) {				
				synchronized (mExecuteLogoutTask) {
					if (mHandler != null) {
						mHandler.removeCallbacks(mExecuteLogoutTask);
						mHandler.post(mExecuteLogoutTask);
					}
				}
			}				
		}	
		
	};

	//---------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ValnoroSDKUtils.blockScreenshots(this);
		setContentView(R.layout.logout);
		
		final Intent intent = getIntent();
		
		
		// Registered before stopService starts any work, so a cache-stop event raised during
		// logout is received. It is removed in onDestroy.
		ValnoRoEventManager.getInstance().addListener(mValnoroEventListener);

		mHandler = new android.os.Handler();
		
		// With no extras, mAccount stays null and the logout covers all accounts.
		if (intent.getExtras() != null) {
			mAccount = getIntent().getExtras().getParcelable("account_to_logout_from");
			// Only the presence of this key matters, not its boolean value. When it is present,
			// nothing happens until the user confirms.
			if (intent.hasExtra("isSignoutFromSettings")) {
				confirmSignout(this, mAccount);
			} else {
				stopService();
			}
		} else {
			stopService();
		}
		if(getSupportActionBar()!=null) {
			getSupportActionBar().hide();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
    protected void onDestroy() {
		ValnoRoEventManager.getInstance().removeListener(mValnoroEventListener);
		mHandler = null;
        
		super.onDestroy();
    }
	

	
	
	//--------------------------------------------------------------------------------------------     
	
     public void confirmSignout(Context context, Account account) {     	 
     	final AlertDialog dialog = new AlertDialog.Builder(context).create();
     	String dialogMessage;
     	ArrayList<String> documentGuidList = null;
     	// A failure while reading the pending annotation list is logged and treated as an empty
     	// list, so the plain sign-out message is shown.
     	try {
     		documentGuidList = DocumentAnnotationsDataHelper.getDocumentGuidList(context);
     	} catch (Exception e) {
     		WDLog.getLog().printStackTrace(e);
     	}
     	
     	if (documentGuidList != null && !documentGuidList.isEmpty()) {	     		
     		dialogMessage = String.format(context.getResources().getString(R.string.annotation_synnc_pending_sign_out_message));
     	} else {
         	dialogMessage = String.format(context.getResources().getString(R.string.email_signed_out));		     	
     	}
     	dialog.setMessage(dialogMessage);
     	dialog.setTitle(getString(R.string.signout_dialog_title));
     	
     	// With outside touches ignored, the dialog closes only through a button or a cancel.
     	// Cancel leaves the accounts untouched.
     	dialog.setCanceledOnTouchOutside(false);
     	// The sign-out button's slot comes from getButtonOrder. Pressing it begins the real logout
     	// through stopService.
     	dialog.setButton(getButtonOrder(), context.getResources().getString(R.string.sign_out), new DialogInterface.OnClickListener() {

             @Override
             public void onClick(DialogInterface dialog, int which) {
             	stopService();
             }
         });
         dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

             @Override
             public void onClick(DialogInterface dialog1, int which) {
            	 // Cancel finishes the activity without logging out.
            	 finishActivity();
            	 dialog1.dismiss();
             }
         });
         
         dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

        	 @Override
        	 public void onCancel(DialogInterface dialog) {        		
        		finishActivity(); 
        	}        	 
        	 
         });
         
         dialog.show();
     }
     
     
	
     /**
      * Returns the positive slot below Ice Cream Sandwich and the negative slot from that version
      * onward.
      */
     private static int getButtonOrder() {
     	if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
     		return AlertDialog.BUTTON_POSITIVE;
     	} else {
     		return AlertDialog.BUTTON_NEGATIVE;
     	}
     }
     
     
	//--------------------------------------------------------------------------------------------
	
	private void finishActivity() {
		finish();
	}
	
	
	//---------------------------------------------------------------------------------------------
	
	private void stopService() { 		
		// The sign-out event fires before the active-account check, so listeners get it even when
		// there is nothing to log out. onPostExecute may fire it again.
		ValnoRoEventManager.getInstance().notifyEvent(this, ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT, null); 		
		
		Account activeAccount = ValnoRoAccountManager.getActiveAccount(this);
		
		// With no active account, the activity finishes without starting a LogoutTask.
		if(activeAccount == null) {
			WDLog.getLog().debug(this.getClass(),"Needless LogOut - no Active aAccount");
			finish();
			
			return;
		} 
				
		mOrigAccount = activeAccount;
		
		// A switch happens only when the requested account is the active one. When mAccount is
		// null, mOtherAccount stays null and the user ends up on the launch screen.
		if (mAccount != null && activeAccount.equals(mAccount)) {			
			mOtherAccount = switchToOtherAccount(activeAccount.name);	
		}

		LogoutTask logoutTask = new LogoutTask();
		// Unlike the runnable, this uses plain execute.
		logoutTask.execute();
	}
	
	
	public class LogoutTask extends AsyncTask<Void, Void, Boolean> { 
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}
		
		private void notifyServerLogOut(Account accountToRemove) {
			ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(LogoutActivity.this, accountToRemove);
			
			try {
				// Server logout failures are logged and swallowed, so the local cleanup in
				// removeWDAccount continues.
				apiManager.getWebOnlyApiClient().logOut ();		
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
		
		/**
		 * 
		 * @param accountToRemove
		 */
		
		private void removeWDAccount(Account accountToRemove) {
			// From Lollipop onward, when the app has more than one task, every task except this
			// activity's own is finished and removed.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
				if (appTasks.size() > 1) {					
					for (ActivityManager.AppTask appTask : appTasks) {
						if (appTask.getTaskInfo().id != getTaskId()) {
							appTask.finishAndRemoveTask();
						}
					}
				}
			}			
			
			// Local work for the account is stopped in turn: the notification registration,
			// background caching, pending uploads and the temporary directory. Only after that is
			// the server told.
			final ValnoroNotificationManager notificationManager = ValnoroNotificationManager.getInstance(LogoutActivity.this);
			notificationManager.unRegisterAccount();
			
			// Stop background caching for the account
			BackgroundUpdateManager backgroundDownloadManager = BackgroundUpdateManager.getBackgroundUpdateManager(LogoutActivity.this, accountToRemove, null);
			backgroundDownloadManager.stopCaching();
			
			final UploadManager uploadManager = UploadManager.getUploadManager(LogoutActivity.this);
			uploadManager.clearAll();
			
			SecureStorageManager.removeTmpDirForAccount(LogoutActivity.this, accountToRemove);
			
			notifyServerLogOut(accountToRemove);
			
			WDLog.getLog().debug(getClass(), "****** Removing account: " + accountToRemove.name);
			
			ServerDependentValues.resetState(LogoutActivity.this, accountToRemove);			
			ValnoRoComponentManager.clearWdSQL(LogoutActivity.this, accountToRemove);
			
			//Force requesting a fresh apiManager instance
			ValnoRoComponentManager.invalidateApiManager();

			LaunchActivity.setDisableSSO(true);
			
			// The logout URL is read here, before clearPreferenceInfo runs below, and is then
			// passed to signoutfromAccount.
			final String logoutPageURL = ValnoRoAccountManager.getAccountedPrefKey("oauth_logout_url", LogoutActivity.this, accountToRemove);
			
			final String oauthURL = ValnoroSDKUtils.getSharedPreferences(LogoutActivity.this).getString(logoutPageURL, "");
			// The per-account clear runs only for a named account. A full logout clears all
			// preferences later in doInBackground.
			if (mAccount != null) {
				clearPreferenceInfo(LogoutActivity.this, accountToRemove);
			}
			
			final AccountManager am = AccountManager.get(LogoutActivity.this);
			
			final String accountType = am.getUserData(accountToRemove, "authType");
			
			// signoutfromAccount runs only for accounts that carry "authType" user data.
			if (accountType != null) {
				ValnoRoAccountManager.signoutfromAccount(LogoutActivity.this, accountToRemove, null, null, oauthURL);
			}

		}
		
		@Override
		protected Boolean doInBackground(Void... params) {				
			NetworkHelper.resetState();
			ValnoroSDKUtils.isSupportsAnnotationOpacity = false;
			
			// The original account is removed when it is the target or when every account is being
			// logged out.
			if (mOrigAccount != null) {
				if (mAccount == null || mAccount.equals(mOrigAccount)) {
					removeWDAccount(mOrigAccount);
				}
				
			}
			
			// Each listed active account that matches the target is then removed, or every listed
			// account when mAccount is null.
			Account[] accounts = ValnoRoAccountManager.getActiveAccountList(LogoutActivity.this);
			if (accounts != null) {
				for (Account account : accounts) {
					if (mAccount == null || mAccount.equals(account)) {				
						removeWDAccount(account);
					}
				}
			}
			
			// These steps run only for a full logout: the crypter reset, removing all cookies,
			// clearing the components and wiping the preferences.
			if (mAccount == null) {
				ValnoroSecureDataCrypter.resetDataCrypter(LogoutActivity.this);
				
				// Clear all cookies
				CookieSyncManager.createInstance(LogoutActivity.this);
				CookieManager.getInstance().removeAllCookie();
				ValnoRoComponentManager.clear();						
				clearPreferenceInfo(LogoutActivity.this,null);				
			}
			
			NotificationUtils.ClearAllNotifications(LogoutActivity.this);
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			super.onPostExecute(result);
			// The active account and passcode are reset unless the task switched to another
			// account. For example, when mAccount is set and mOtherAccount is non-null, this block
			// is skipped.
			if (mAccount == null || mOtherAccount == null) {
				ValnoRoAccountManager.setActiveAccount(null,LogoutActivity.this);
				ValnoRoEventManager.getInstance().notifyEvent(LogoutActivity.this, ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT, null);
				PasscodeHelper.reset();
			}
			
			// A switched-to account is passed to LaunchActivity under "activeAccount". Otherwise
			// the server host of the signed-out account is saved under "link_server_host" before
			// the launch screen starts.
			if (mOtherAccount != null) {
				final Intent startIntent = new Intent(LogoutActivity.this, LaunchActivity.class);
				startIntent.putExtra("activeAccount", mOtherAccount);
				LogoutActivity.this.startActivity(startIntent);
			} else {				
				final SharedPreferences.Editor preferencesEditor = ValnoroSDKUtils.getSharedPreferences(LogoutActivity.this).edit();				
				if (mOrigAccount != null) {
					preferencesEditor.putString("link_server_host", ValnoRoAccountManager.getServerFromAccountName(LogoutActivity.this, mOrigAccount.name)).commit();
				}
			    NotificationUtils.ClearAllNotifications(LogoutActivity.this);				
			    LaunchActivity.startActivity(LogoutActivity.this);
			}
			
			ValnoroSingleton.bDeniedUserDialogIsShown = false;
			// The activity finishes on both branches once the next screen has been started.
			LogoutActivity.this.finish();
		}
		
		
	}	
	
	/**
	 * With an account, every preference key that contains the account-name hash anywhere is
	 * removed; a key like "x_HASH_y" and one like "HASH_z" would both go, and true is returned.
	 * With null, all preferences are cleared except two restored values, and the result of that
	 * commit is returned.
	 */
	public boolean clearPreferenceInfo(Context context,Account account){
		if(account!=null){
			final Map<String, ?> allMapRetrieved = ValnoroSDKUtils.getSharedPreferences(context).getAll();
			final String accountNameHashValue= ValnoRoAccountManager.getAccountNameHash(account);
			final SharedPreferences.Editor prefEditor= ValnoroSDKUtils.getSharedPreferences(context).edit();
			for (Map.Entry<String, ?> entry : allMapRetrieved.entrySet()) {
				final String key = entry.getKey();
				final int hashIndex = key.indexOf(accountNameHashValue);
				if (hashIndex != -1) {
					prefEditor.remove(key);
				}
			}
			prefEditor.commit();
			return true;
		}
		else {
		      // Both values are read before the clear so they can be written back. A null value
		      // passed to putString acts as a removal.
		      final String lastUsedServerName = ValnoroSDKUtils.getSharedPreferences(context).getString("last_used_server_url", null);
		    	final String lastUsedVersion = ValnoroSDKUtils.getSharedPreferences(context).getString("what_is_new_version", null);
			// Clear app settings without account
			ValnoroSDKUtils.getSharedPreferences(context).edit().clear().commit();
			return ValnoroSDKUtils.getSharedPreferences(context).edit().putString("what_is_new_version", lastUsedVersion).putString("last_used_server_url", lastUsedServerName).commit();
            }										
	}
	
	
	/**
	 * Returns the first active account whose name differs from the one being signed out, or null
	 * if there is none. Before making that account active, it stops the account's background
	 * caching and logs any error from doing so.
	 */
	private Account switchToOtherAccount(final String signOutAccountName) {
		final Account[] accounts = ValnoRoAccountManager.getActiveAccountList(this);
		if (accounts != null) {
			for (Account otherAccount : accounts) {
				if (otherAccount.name.compareTo(signOutAccountName) != 0) {
					try {
						final BackgroundUpdateManager backgroundUpdateManager = BackgroundUpdateManager.getBackgroundUpdateManager(this, otherAccount, null);
						backgroundUpdateManager.stopCaching();
					} catch (Exception e) {
						WDLog.getLog().printStackTrace(e);
					}
					ValnoRoAccountManager.setActiveAccount(otherAccount, this);
					return otherAccount;
				}
			}
		}	
		return null;
	}

	@Override
	public void onBackPressed() {
		
		// Back moves the task to the background instead of finishing the activity, so the logout
		// in progress is not interrupted.
		moveTaskToBack(true);
	}

	//---------------------------------------------------------------------------------------------

	public static void startActivity(Context context, Account account)	{
		// Without the settings flag, onCreate skips the confirmation dialog and logs out at once.
		startActivity(context, account, false);
	}

	public static void startActivity(Context context, Account account, boolean isSignoutFromSettings)	{		
		final Intent signOutIntent = new Intent(context, LogoutActivity.class);
		// A null account adds no extra, which leads to a logout of all accounts.
		if (account != null) {
			signOutIntent.putExtra(ACCOUNT_TO_LOG_OUT_FROM, account);
		}
		
		if (isSignoutFromSettings) {
			signOutIntent.putExtra("isSignoutFromSettings", true);
		}		
		
		context.startActivity(signOutIntent);
	}

	private void executeTaskInPool(LogoutTask task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public ValnoRoAPIClient getValnoRoAPIClient() {
		return null;
	}

	@Override
	public long getAutorefreshInterval() {
		return 0;
	}

	@Override
	public void onValnoRoEventOccurred(int eventCode, Bundle arguments) {
		
	}

	@Override
	public void onWorkOfflineClick() {
		
	}

	@Override
	public void onSignInClick() {
		if (getValnoRoAPIClient().getAccount() != null) {
			if (!isActivityInBackground()) {
				ValnoroSDKUtils.SignIn(this);
			}
		}
	}

	@Override
	public void setupAutoRefresh(long interval) {
		
	}

	@Override
	public boolean isActivityInBackground() {
		return false;
	}

	@Override
	public void refreshContent() {
		
	}

	@Override
	public void onWiped() {
		
	}

	@Override
	public void onUserSignOut() {
		
	}
}
