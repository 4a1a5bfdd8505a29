/*
 * Manages the accounts of one authenticator type through WDAndroidAccountManager. It tracks which
 * account is active and how an account name packs a user and a server. It fetches, refreshes and
 * invalidates auth tokens, and it stores and checks a local passcode. The active account lives in
 * a static field and is saved in shared preferences; when no saved name matches, it is resolved
 * lazily by migrating an old-format account to the user-separator-server name format. Per-account
 * preference keys get an MD5 suffix of the account name through getAccountedPrefKey, and the
 * two-argument form depends on whichever account is active at that moment. Passcode methods keep a
 * bcrypt hash in preferences and re-key ValnoroSecureDataCrypter when the passcode is set, reset
 * or removed.
 */
package com.solmetro.valnoro.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.utility.GDAuthTokenCallback;
import com.solmetro.gd.utility.GDUtility;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.oauth.OAuthHelper;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.model.ServerProperties;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.solmetro.valnoro.watchdoxapi.utils.HashUtils;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiAnonymousClient;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.api.sdk.json.CreateValnoroTokenFromGoodTokenRequestJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;

/**
 * All state is static, so every caller in the process shares one active account, one cached
 * refresh token and one passcode record.
 */
public class ValnoRoAccountManager {
	/**
	 * Cached active account, read by most methods. setActiveAccount assigns it, and
	 * getActiveAccount and getIsAccountMigrateFromAccountNeeded fill it lazily from preferences.
	 */
	private static Account mActiveAccount;
	/**
	 * Together with WAIT_TIME_FOR_TOKEN_ATTEMPT this bounds the wait for the GDUtility callback in
	 * refreshAuthToken to 10 sleeps of 1000 ms, about 10 seconds.
	 */
	private static final int MAX_ATTEMPTS_FOR_TOKEN = 10;
	private static final int WAIT_TIME_FOR_TOKEN_ATTEMPT = 1000;
	/**
	 * 60 000 ms. A token exchanged in refreshAuthToken is returned from cache if it is younger
	 * than this, so the exchange runs at most once a minute.
	 */
	public static final int MIN_TOKEN_LIFE_POSSIBLE = 1000 * 60; // No more
																	// than
																	// every
																	// minute
	private static Long lastTokenReceivedFromDynamicsTime = 0L;
	/**
	 * Holds the last exchanged token, the ERROR_RECEIVING_TOKEN sentinel, or null while a request
	 * is pending. The polling loop and the worker thread in refreshAuthToken both read and write
	 * it, together with the timestamp above.
	 */
	private static String lastTokenReceivedFromDynamics;
	/**
	 * Sentinel stored in lastTokenReceivedFromDynamics on failure. It keeps the cache check from
	 * reusing it and is turned into null before it reaches callers.
	 */
	private static final String ERROR_RECEIVING_TOKEN = "ERROR";
	/**
	 * Filled only by the GDUtility success callback. refreshAuthToken polls it and then hands it
	 * to the worker thread.
	 */
	private static String gdToken = null;
	
	/**
	 * The platform default charset. All PIN byte/String conversions use it, matching the
	 * no-argument getBytes() in putPinInMemory.
	 */
	public static final String CHARSET = Charset.defaultCharset().name();
	
	private static boolean mIsGoodAccount=false;
	
	/**
	 * Makes acc the active account and saves its name and server in preferences. Passing the
	 * account that is already active (same name) does nothing. Any other change from a non-null
	 * active account, including to null, first resets network state, switches server properties
	 * and clears notifications.
	 */
	public static void setActiveAccount(Account acc, Context context) {
		// TODO Enhance this method to do all the needed work for switching to
		// another account
		
		boolean isAccountSwitched = false;

		// When no account was active yet, this is a first selection rather than a switch, so the
		// reset steps below are skipped.
		if (mActiveAccount != null) {
			// Same account is already active - nothing to do
			if (acc != null
					&& acc.name.compareTo(mActiveAccount.name) == 0) {
				return;
			}
			// User switching accounts needs to clear token (so user won't use
			// another user token)
			isAccountSwitched = true;
		}

		if (isAccountSwitched) {
			// Abort all active connections from previous account
			NetworkHelper.resetState();
			ServerDependentValues.switchServerProperties(context, acc);
			NotificationUtils.ClearAllNotifications(context);

			// TODO
			// delete preferences for old account? it may lead to token renewal
			// for each user switching- NOT DONE YET.
		}

		mActiveAccount = acc;

		try {
			SharedPreferences.Editor SPEditor = ValnoroSDKUtils.getSharedPreferences(context).edit();
			// Clearing the active account removes only the saved name; last_used_server_url keeps
			// its previous value.
			if (mActiveAccount == null) {
				SPEditor.remove("LAST_USED_ACCOUNT_NAME");
			} else {
				SPEditor.putString(
						"LAST_USED_ACCOUNT_NAME",
						mActiveAccount.name);
				// The server part comes from the account name. For a name without the separator
				// the whole name is stored here.
				SPEditor.putString(
						"last_used_server_url",
						getServerFromAccountName(context, mActiveAccount.name));
			}
			// commit() writes synchronously, so the saved name is readable as soon as this
			// returns.
			SPEditor.commit();
		} catch (GDNotAuthorizedError e) {
			WDLog.getLog().printStackTrace(e);
		}
	}

	/**
	 * indexOf > 0 means the separator must occur after at least one character; a name that starts
	 * with the separator counts as old-format.
	 */
	public static boolean isAccountOfMultyServerVersion(Context context, String accountId) {
		return accountId.indexOf(context.getString(R.string.user_server_seperetor)) > 0;
	}
	
	/**
	 * Returns the text before the first separator. With separator <sep>, "user1<sep>host1" gives
	 * "user1"; an old-format name is returned whole.
	 */
	public static String getMailFromAccountName(Context context, String accountName) {
		String token = context.getString(R.string.user_server_seperetor);
		if( isAccountOfMultyServerVersion(context, accountName) )
			return accountName.substring(0, accountName.indexOf(token));
		else 
			return accountName;
	}

	/**
	 * Uses lastIndexOf, so for "user1<sep>a<sep>host1" the server is "host1", while
	 * getMailFromAccountName returns "user1".
	 */
	public static String getServerFromAccountName(Context context, String accountName) {
		
		String token = context.getString(R.string.user_server_seperetor);
		if( isAccountOfMultyServerVersion(context, accountName) )
			return accountName.substring(accountName.lastIndexOf(token) + token.length() );
		else 
			return accountName;
	}

	public static Account getAccountFromUserNameAndServer(Context context, String name, String server) {
		String accountName = name + 
				context.getString(R.string.user_server_seperetor) + 
				(server.indexOf("https://") == 0 ?  
						server.replace("https://", "") 
						: server) ; 
		return new Account(accountName, "com.solmetro.valnoro.authenticator");
	}
	
	/**
	 * Creates and activates an account for the same user on another subdomain, reusing the
	 * existing account's password. The anonymous client's authentication parameters decide between
	 * OAuth and email auth. If that lookup throws, authParams stays null and the new account is
	 * set up as email auth with null OAuth URIs.
	 */
	public static Account createAccountForSubdomain(Context context, Account existingAccount, String newSubdomain){
		String seperator = context.getString(R.string.user_server_seperetor);
		String userName = getMailFromAccountName(context, existingAccount.name);
		String accountNameForTheCurrentServer = userName + seperator + newSubdomain + ".valnoro.com";
		
		boolean isOAUTH = false;
		
		AuthenticationParametersJson authParams = null;
		
		try{
			ValnoRoApiAnonymousClient anonymousClient = ValnoRoComponentManager.getValnoRoApiAnonymousClient("https://" + newSubdomain + ".valnoro.com",context);
			// The user name is URL-encoded as UTF-8 before being passed as a request parameter.
			authParams = anonymousClient.getAuthenticationParameters(URLEncoder.encode(userName, "utf-8"));
		} catch( Exception e) {
			WDLog.getLog().printStackTrace(e);
		}

		if  (authParams != null ){
			isOAUTH = authParams.isIsOauth();
		}

		WDAndroidAccountManager accountManager = WDAndroidAccountManager.get(context);
		
		String currentPass = accountManager.getPassword(existingAccount);

		Account newAccount= new Account(accountNameForTheCurrentServer, "com.solmetro.valnoro.authenticator");

		// Passes false for deletion, so the original account stays registered next to the new one.
		createNewAccountFromExisting(context, existingAccount, "https://" + newSubdomain + ".valnoro.com", isOAUTH, accountManager, currentPass, newAccount, false,
				authParams != null ? authParams.getAuthorizationUri() : null,
				authParams != null ? authParams.getAccessTokenUri() : null,
				authParams != null ? authParams.getLogoutUri() : null);
		
		return newAccount;
	}
	
	
	/**
	 * Registers newAccount, copies auth data from existingAccount, and can remove the original.
	 * setActiveAccount must run first: the two-argument getAccountedPrefKey calls below hash the
	 * active account, so the OAuth preferences land under the new account's key.
	 */
	private static void createNewAccountFromExisting(Context context,
			Account existingAccount, String serverUrl, boolean isOAUTH,
			WDAndroidAccountManager accountManager, String currentPass,
			Account newAccount, boolean shouldDeleteExisitingAccount, String authorizationUri, String accessTokenUir, String logoutUri) {
		setActiveAccount(newAccount, context);

		// The password is copied as is and the extras bundle is null; the user data is set one key
		// at a time afterwards.
		accountManager.addAccountExplicitly(newAccount, currentPass, null);
		accountManager.setUserData(newAccount, "authType",
				isOAUTH ? AuthConstants.AuthType.OAUTH.name()
						: AuthConstants.AuthType.EMAIL.toString());
		accountManager.setUserData(newAccount, "server_url",
				serverUrl);

		SharedPreferences.Editor spEditor = ValnoroSDKUtils.getSharedPreferences(context).edit();
		
		// For OAuth, values already stored on the existing account win, and the method arguments
		// are only fallbacks. During migration those arguments are all null.
		if (isOAUTH){
			String oauthServerUrl =  accountManager.getUserData(existingAccount,
													"server_url");
			accountManager.setUserData(newAccount, "server_url",	oauthServerUrl != null ? oauthServerUrl : serverUrl);
			
			String uri = accountManager.getUserData(existingAccount, "accessTokenUri");
			accountManager.setUserData(newAccount, "accessTokenUri",uri != null ? uri : accessTokenUir);
			uri = accountManager.getUserData(existingAccount, "logoutUri");
			accountManager.setUserData(newAccount, "logoutUri",uri != null ? uri : logoutUri);
			uri = accountManager.getUserData(existingAccount, "authorizationUri");
			accountManager.setUserData(newAccount, "authorizationUri",uri != null ? uri  : authorizationUri);
			
			try {
				// Copies the existing account's token to the new one. getAuthToken may block or
				// throw; each failure is only logged, so the new account can end up without a
				// token.
				accountManager.setAuthToken(newAccount, "com.solmetro.valnoro.authenticator",
						ValnoRoAccountManager.getAuthToken(context,
								existingAccount));
			} catch (OperationCanceledException e) {
				WDLog.getLog().printStackTrace(e);
			} catch (AuthenticatorException e) {
				WDLog.getLog().printStackTrace(e);
			} catch (ValnoRoAccountException e) {
				WDLog.getLog().printStackTrace(e);
			} catch (IOException e) {
				WDLog.getLog().printStackTrace(e);
			}

			spEditor.putString(
					getAccountedPrefKey("account_type", context),
					AuthConstants.AuthType.OAUTH.name());
			
			// Reads the un-suffixed global "oauth_logout_url" and "current_used_user" values and
			// stores copies under the new account's hashed keys. A missing global value is stored
			// as null.
			String val = ValnoroSDKUtils.getSharedPreferences(context)
					.getString("oauth_logout_url", null);
			
			spEditor.putString(
					getAccountedPrefKey("oauth_logout_url", context),
					val);
			
			val = ValnoroSDKUtils.getSharedPreferences(context)
					.getString("current_used_user", null);
			spEditor.putString(
					getAccountedPrefKey("current_used_user", context),
					val);
		} else {
			// Copy the web app sync url (may be null) to the new account
			String webapp = accountManager.getUserData(existingAccount, "web_app_sync_url");
			accountManager.setUserData(newAccount, "web_app_sync_url", webapp);
		}

		spEditor.putString("LAST_USED_ACCOUNT_NAME",
				newAccount.name);
		spEditor.putString("last_used_server_url", serverUrl);

		spEditor.commit();

		// True only for migration, where the old-format account is replaced.
		if (shouldDeleteExisitingAccount) {
			accountManager.removeAccount(existingAccount, null, null);
		}
	}

	
	/**
	 * A multi-server-format account is just activated. An old-format account is rebuilt as
	 * "name<sep>server" from its server_url user data, has its password and auth data copied, and
	 * is removed. The returned account is the active one in both cases.
	 */
	private static Account migrateFromAccount(Account account, Context context) {
		if (isAccountOfMultyServerVersion(context, account.name ))  {
				setActiveAccount(account, context);
				return account;
			} else {
				String olderVersionServerURL = getServerURL(context, account);
				boolean isExistingOAUTHAccount = isOAuthAccount(context, account);
				WDAndroidAccountManager accountManager = WDAndroidAccountManager.get(context);

				String currentPass = accountManager.getPassword(account);

				Account migratedAccount = getAccountFromUserNameAndServer(context, account.name, olderVersionServerURL);
								
				createNewAccountFromExisting(context, account, olderVersionServerURL, isExistingOAUTHAccount, accountManager, currentPass, migratedAccount, true, null, null, null);

				return migratedAccount;
			}
	}
	
	/**
	 * Resolution order: the cached field, then the name saved in preferences (only if that account
	 * still exists), then the first registered account migrated to the new format. Returns null
	 * when no account of this type exists.
	 */
	public static Account getActiveAccount(Context context) {

		if (mActiveAccount != null) {
			return mActiveAccount;
		}

		String activeAccountName = null;
		try {
			activeAccountName = ValnoroSDKUtils.getSharedPreferences(context).getString(
					"LAST_USED_ACCOUNT_NAME", null);
		} catch (Throwable e) {
			WDLog.getLog().debug(
					ValnoRoAccountManager.class,
					"Couldn't get shared preferences for determining active account - "
							+ e.getMessage());
		}

		if (!TextUtils.isEmpty(activeAccountName)) {
			mActiveAccount = getAccountFromId(context, activeAccountName);
			if (mActiveAccount != null) {
				return mActiveAccount;
			}
		}

		Account[] accountArr = getActiveAccountList(context);

		if (accountArr != null && accountArr.length >= 1) {
			// migrateFromAccount activates its result through setActiveAccount, so mActiveAccount
			// is filled for later calls.
			return ValnoRoAccountManager.migrateFromAccount(accountArr[0], context);
		}

		return null;
	}
	
	/**
	 * Uses the same lookup as getActiveAccount, including caching a found account, but does not
	 * migrate. It returns true when accounts exist and none matches the saved name, whatever
	 * format that first account's name has.
	 */
	public static boolean getIsAccountMigrateFromAccountNeeded(Context context) {
		
		if (mActiveAccount != null) {
			return false;
		}
		
		String activeAccountName = ValnoroSDKUtils.getSharedPreferences(context).getString(
				"LAST_USED_ACCOUNT_NAME", null);

		if (!TextUtils.isEmpty(activeAccountName)) {
			mActiveAccount = getAccountFromId(context, activeAccountName);
			if (mActiveAccount != null) {
				return false;
			}
		}

		Account[] accountArr = getActiveAccountList(context);

		if (accountArr != null && accountArr.length >= 1) {
			return true;
		}
	
		return false;
	}

	
	/**
	 * Returns "_" followed by the MD5 hex of the name. For a null account, or if MD5 is
	 * unavailable, the suffix is just "_".
	 */
	public static String getAccountNameHash(Account account) {
		String hash = "_";
		if (account != null) {
			try {
				hash +=  HashUtils.getMD5HashHex(account.name);
			} catch (NoSuchAlgorithmException e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
		return hash;
	}

	/**
	 * Resolves the active account first if needed, which can trigger a migration as a side effect.
	 */
	private static String getActiveAccountNameHash(Context context) {

		if (mActiveAccount == null) {
			ValnoRoAccountManager.getActiveAccount(context);
		}

		return getAccountNameHash( mActiveAccount );
	}

	/**
	 * The file name is base + "_" + MD5 of the name + extension, so each account gets its own
	 * server-properties file.
	 */
	public static String getServerPropertiesFileName(
			Account account, Context context) {
		
		String accountNameHash = getAccountNameHash( account);

		return ValnoroSDKUtils.srvFileNameBase + accountNameHash
				+ ValnoroSDKUtils.srvFileNameExtension;
	}

	/**
	 * Keys by the active account at the time of the call; the result changes after
	 * setActiveAccount.
	 */
	public static String getAccountedPrefKey(String key, Context context) {
		return key + getActiveAccountNameHash(context);
	}
	
	/**
	 * Keys by the given account; context is not used here.
	 */
	public static String getAccountedPrefKey(String key, Context context, Account account) {
		return key + getAccountNameHash(account);
	}
	
	/**
	 * Checks each registered account's "enforce_passcode" flag and returns true on the first that
	 * is set.
	 */
	public static boolean isPasscodeEnforced(Context context) {
		
		// Passcode is enforced if any of the accounts enforces it
		Account[] accountArr = getActiveAccountList(context);
		if (accountArr != null ) {
			for (Account acc: accountArr) {
				if (ValnoroSDKUtils.getSharedPreferences(context).getBoolean(
						getAccountedPrefKey("enforce_passcode", context, acc), false)) {
								
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Every account registered under the app's authenticator type, in the order the account
	 * manager returns them.
	 */
	public static Account[] getActiveAccountList(Context context) {
		return WDAndroidAccountManager.get(context).getAccountsByType("com.solmetro.valnoro.authenticator");
	}

	/**
	 * Exact, case-sensitive name match. Returns the first hit, or null if none.
	 */
	public static Account getAccountFromId(Context context, String id) {
		Account[] accountArr = getActiveAccountList(context);

		if (accountArr != null) {
			for (Account acc : accountArr) {
				if (acc.name.compareTo(id) == 0) {
					return acc;
				}
			}
		}

		return null;
	}

	public static Account getAccountOfServer(Context context, String serverUrl) {

		Account[] accountArr = getActiveAccountList(context);
		
		if( serverUrl.indexOf("https://") == 0 ){
			serverUrl = serverUrl.replace("https://", "");
		}

		if (accountArr != null) {
			for (Account acc : accountArr) {
				String server = getServerFromAccountName(context, acc.name);
				if(server.indexOf("https://") == 0)
					server = server.replace("https://", "");
				if (server.compareToIgnoreCase(serverUrl) == 0) {
					return acc;
				}
			}
		}
		
		return null;
	}

	public static String getAccountIdForAccount(Account account) {
		return account != null ? account.name : null;
	}

	/**
	 * Starts the platform add-account flow with an options bundle. Empty or null strings are left
	 * out of the bundle; both booleans are always included. The flow is asynchronous, and its
	 * result reaches callback on handler.
	 */
	public static void createAccount(Context context,
			String accountIdToRegisterAgainst,
			AccountManagerCallback<Bundle> callback,
			String activityClassForCallForBackAfterLogin,
			String packageForCallForBackAfterLogin, Handler handler,
			boolean isFromRegisterMail, boolean isRegisterGood) {

		WDAndroidAccountManager accountManager = WDAndroidAccountManager
				.get(context);

		Bundle bundle = new Bundle();

		if (!TextUtils.isEmpty(accountIdToRegisterAgainst)) {
			bundle.putCharSequence( "redirect_uri",
					accountIdToRegisterAgainst);
		}

		if (!TextUtils.isEmpty(activityClassForCallForBackAfterLogin)) {
			bundle.putString( "callback_class_name",
					activityClassForCallForBackAfterLogin);
		}

		if (!TextUtils.isEmpty(packageForCallForBackAfterLogin)) {
			bundle.putString( "callback_package_name",
					packageForCallForBackAfterLogin);
		}

		bundle.putBoolean("is_register", isFromRegisterMail);
		bundle.putBoolean("has_link", isRegisterGood);
		
		// Add new account
		accountManager
				.addAccount("com.solmetro.valnoro.authenticator", "com.solmetro.valnoro.authenticator", null,
						bundle, null, callback, handler);
	}
	
	/**
	 * Same flow with no redirect_uri entry.
	 */
	public static void createAccount( Context context,
			AccountManagerCallback<Bundle> callback,
			String activityClassForCallForBackAfterLogin,
			String packageForCallForBackAfterLogin, Handler handler,
			boolean isFromRegisterMail, boolean isRegisterGood)  {
		createAccount(context, null, callback, activityClassForCallForBackAfterLogin, packageForCallForBackAfterLogin, handler, isFromRegisterMail, isRegisterGood);
	}

	/**
	 * Signs out of account, or of the active account when account is null. A registered account
	 * has its authType read and is then removed asynchronously. An unregistered one has its type
	 * read from the hashed "account_type" preference, defaulting to EMAIL. Only OAuth accounts
	 * call the logout endpoint. The three per-account preferences are cleared in every case.
	 */
	public static boolean signoutfromAccount(Context context, Account account, AccountManagerCallback<Boolean> callback, Handler handler, String default_logout_url) {

		WDAndroidAccountManager accountManager = WDAndroidAccountManager
				.get(context);

		AuthConstants.AuthType authType = null;

		if (account == null) {
			account = getActiveAccount(context);
		}
		
		boolean signoutSuccess = false;

		if (isAccountValid(context, account)) {
			String type = accountManager.getUserData(account,
					"authType");
			// Any value other than OAUTH gives null here, and null is handled like EMAIL below.
			authType = (type != null && type.equals(AuthConstants.AuthType.OAUTH.name())) ? AuthConstants.AuthType.OAUTH
					: null;

			accountManager.removeAccount(account, callback, handler);
		} else {
			String key = getAccountedPrefKey("account_type",
					context, account);

			String accType = ValnoroSDKUtils.getSharedPreferences(context).getString(
					key, AuthConstants.AuthType.EMAIL.name());

			authType = AuthConstants.AuthType.OAUTH.name().equals(accType) ? AuthConstants.AuthType.OAUTH
					: AuthConstants.AuthType.EMAIL;
		}

		if (authType == AuthConstants.AuthType.OAUTH) {
			
			String oauth_logout_url = ValnoroSDKUtils.getSharedPreferences(context).getString(
					getAccountedPrefKey("oauth_logout_url", context, account), default_logout_url);
			
			// With no logout URL stored and no default given, the sign-out is reported as
			// successful without a network call.
			if (!TextUtils.isEmpty(oauth_logout_url)) {
				Response<String> logoutResponse = OAuthHelper.signoutUser(context,
						oauth_logout_url, getServerURL(context, account));
				
				// Succeeds only when the helper returns a response whose result code is SUCCESS; a
				// null response counts as failure.
				signoutSuccess = (logoutResponse != null && logoutResponse
						.getResultCode() == ResultCode.SUCCESS);
			} else {
				signoutSuccess = true;
			}
			
		} else {
			signoutSuccess = true;
		}

		SharedPreferences.Editor edtr = ValnoroSDKUtils.getSharedPreferences(context).edit();
		
		String key = getAccountedPrefKey("account_type",
				context, account);
		edtr.remove(key);
		
		
		key = getAccountedPrefKey("oauth_logout_url",
				  context, account);
		edtr.remove(key);
		
		
		key = getAccountedPrefKey("enforce_passcode",
				  context, account);

		edtr.remove(key);
		
		edtr.commit();

		return signoutSuccess;
	}

	/**
	 * With an empty authToken, the currently cached token is looked up and invalidated instead.
	 */
	public static void invalidateAuthToken(Context context, Account account,
			String authToken) {
		WDAndroidAccountManager accountManager = WDAndroidAccountManager
				.get(context);

		String theToken = TextUtils.isEmpty(authToken) ? accountManager
				.peekAuthToken(account, "com.solmetro.valnoro.authenticator") : authToken;

		accountManager.invalidateAuthToken( "com.solmetro.valnoro.authenticator", theToken );
	}

	/**
	 * Uses the overload that takes an options bundle, here empty. notifyAuthFailure is false, so
	 * failures come back in the result rather than as a notification.
	 */
	private static AccountManagerFuture<Bundle> tokenForAPI14Above(
			WDAndroidAccountManager accountManager,
			Account account) {
		Bundle options = new Bundle();

		return accountManager.getAuthToken(account, "com.solmetro.valnoro.authenticator", options, false, null, null);
	}

	/**
	 * Older overload without options, kept for SDK levels below 14.
	 */
	@SuppressWarnings("deprecation")
	private static AccountManagerFuture<Bundle> tokenForAPI13Below(
			WDAndroidAccountManager accountManager,
			Account account) {

		return accountManager.getAuthToken(account, "com.solmetro.valnoro.authenticator", false, null, null);
	}

	/**
	 * True only if the account is currently registered under this type. Account.equals compares
	 * both name and type.
	 */
	public static boolean isAccountValid(Context context, Account account) {

		if(account ==null){
			return false;
		}
		
		WDAndroidAccountManager accountManager = WDAndroidAccountManager
				.get(context);

		Account[] accountsArr = accountManager
				.getAccountsByType("com.solmetro.valnoro.authenticator");

		boolean isAccountValid = false;

		if (accountsArr != null && accountsArr.length > 0) {
			for (Account a : accountsArr) {
				if (a.equals(account)) {
					isAccountValid = true;
					break;
				}
			}
		}

		return isAccountValid;
	}

	/**
	 * Gets a new session for acc, which must be the active account; otherwise it returns null. An
	 * active account must exist and the stored password must be non-null. An account whose
	 * password equals the fixed marker below takes the GDUtility token-exchange path; all others
	 * build an OAuth session.
	 */
	public static String refreshAuthToken(Context context, Account acc) {

		// If not active account, we don't support refreshAuth (=login=) - return
		if( !ValnoRoAccountManager.getActiveAccount(context).name.equals(acc.name) ){
			return null;
		}
		
		WDAndroidAccountManager accountManager = WDAndroidAccountManager
				.get(context);

		boolean isRegularAccount = true;

		String password = accountManager.getPassword(acc);

		if (password.equals("DynamicsSSOAuth")) {
			isRegularAccount = false;
		}

		if (isRegularAccount) {
			String session = null;
			try {
				// A ValnoRoAccountException is dropped without logging and leaves session null,
				// which is then returned.
				session = OAuthHelper.generateOAuthSession(context, accountManager,
						acc, password);
			} catch (NetworkErrorException e) {
				WDLog.getLog().printStackTrace(e);
			} catch (ValnoRoAccountException e) {
			}

			if (!TextUtils.isEmpty(session)) {
				// The refresh time recorded here is the start point that invalidateTokenIfneeded
				// uses to measure session use.
				session = preProcessToken(context, accountManager, acc, session);
				accountManager.setUserData(acc, "last_token_refresh_time",
						String.valueOf(System.currentTimeMillis()));
			}

			return session;
		} else {

			// The class lock serializes exchanges, so parallel callers wait and then hit the
			// cache. Example: a token exchanged at t=0 is returned at t=30 s; at t=61 s a new
			// exchange starts.
			synchronized (ValnoRoAccountManager.class) {
				if (lastTokenReceivedFromDynamics != null
						&& !ERROR_RECEIVING_TOKEN.equals(lastTokenReceivedFromDynamics)
						&& System.currentTimeMillis()
								- lastTokenReceivedFromDynamicsTime < MIN_TOKEN_LIFE_POSSIBLE) {

					return lastTokenReceivedFromDynamics;
				}

				String token = ValnoroSDKUtils.getSharedPreferences(context).getString(
						"last_used_server_url", "");

				String server;
				if (token != null
						&& token.toLowerCase().startsWith("https://")) {
					server = token.substring(8);
				} else {
					server = token;
				}

				// Both shared fields are cleared before the request, so the loop below can tell
				// when one of the callbacks has run.
				lastTokenReceivedFromDynamics = null;
				gdToken = null;

				// The callback results are stored in static fields and polled below
				new GDUtility().getGDAuthToken("", server,
						new GDAuthTokenCallback() {
							@Override
							public void onGDAuthTokenSuccess(String token) {
								gdToken = token;
							}

							@Override
							public void onGDAuthTokenFailure(int errorCode,
									String errorMessage) {
								lastTokenReceivedFromDynamics = ERROR_RECEIVING_TOKEN;
							}
						});

				// Sleeps up to 10 × 1 s while neither callback has fired, and leaves early once
				// either field is set. The calling thread is blocked and keeps the class lock the
				// whole time.
				for (int i = 0; i < MAX_ATTEMPTS_FOR_TOKEN; i++) {
					if (gdToken == null
							&& lastTokenReceivedFromDynamics == null) {
						try {
							Thread.sleep(WAIT_TIME_FOR_TOKEN_ATTEMPT);
						} catch (InterruptedException e) {
							WDLog.getLog().printStackTrace(e);
						}
					} else {
						break;
					}
				}

				// Reached on failure or timeout. After a failure, lastTokenReceivedFromDynamics
				// keeps the sentinel, so the next call skips the cache and retries.
				if (gdToken == null) {
					return null;
				}

				final String finalServer = server;

				// The exchange runs on its own thread, but join() below makes the method wait for
				// it, so the result is ready when the method returns.
				Thread valnoroAPIThread = new Thread(new Runnable() {
					@Override
					public void run() {

						ValnoRoApiAnonymousClient valnoRoApiAnonymousClient = ValnoRoComponentManager
								.getValnoRoApiAnonymousClient("https://" + finalServer, context);

						CreateValnoroTokenFromGoodTokenRequestJson createToken = new CreateValnoroTokenFromGoodTokenRequestJson();
						createToken.setGoodToken(gdToken);

						try {
							lastTokenReceivedFromDynamics = valnoRoApiAnonymousClient
									.createValnoroTokenFromGoodToken(
											createToken).getToken();
						} catch (ValnoroSDKException e1) {
							WDLog.getLog().printStackTrace(e1);
							lastTokenReceivedFromDynamics = ERROR_RECEIVING_TOKEN;
						}

						if (lastTokenReceivedFromDynamics != null
								&& !lastTokenReceivedFromDynamics
										.equals(ERROR_RECEIVING_TOKEN)) {
							// Saves the exchanged token on the account and stamps both the
							// account's refresh time and the in-memory cache time.
							accountManager.setAuthToken(acc, "com.solmetro.valnoro.authenticator",
									lastTokenReceivedFromDynamics);
							accountManager.setUserData(acc, "last_token_refresh_time",
									String.valueOf(System.currentTimeMillis()));

							lastTokenReceivedFromDynamicsTime = System
									.currentTimeMillis();
						}
					}
				});
				valnoroAPIThread.start();

				try {
					valnoroAPIThread.join();
				} catch (InterruptedException e) {
					WDLog.getLog().printStackTrace(e);
				}

				// Turns the sentinel into null, so callers see either a token or null.
				return ERROR_RECEIVING_TOKEN.equals(lastTokenReceivedFromDynamics) ? null
						: lastTokenReceivedFromDynamics;
			}
		}
	}

	/**
	 * Blocking token lookup for a registered account; an unregistered one throws ACCOUNT_ERROR. A
	 * token that has used 90% of its lifetime is invalidated first, so the platform fetches a new
	 * one. The raw token is cut at the first comma, stripped of newlines and decrypted. Error
	 * codes in the result bundle are mapped to exceptions. Any token returned goes through
	 * preProcessToken.
	 */
	@SuppressLint("NewApi")
	public static String getAuthToken(Context context,
			Account acc) throws OperationCanceledException,
			AuthenticatorException, IOException, ValnoRoAccountException {

		WDAndroidAccountManager accountManager = WDAndroidAccountManager
				.get(context);

		boolean isAccountValid = isAccountValid(context, acc);

		if (!isAccountValid) {
			throw new ValnoRoAccountException("Invalid account"
					+ (acc != null ? acc.name : ""), false,
					ResultCode.ACCOUNT_ERROR);
		}

		String authToken = null;

		ValnoRoAccountManager.invalidateTokenIfneeded(context, accountManager, acc);

		AccountManagerFuture<Bundle> future = null;

		// Picks the overload by platform SDK level; 14 and above use the options-bundle variant.
		if (Build.VERSION.SDK_INT >= 14) {
			// API13 should not use it, it will end up with non-stop
			// system message of "TouchWiz has stopped"
			future = ValnoRoAccountManager.tokenForAPI14Above(accountManager, acc);
		} else {
			future = ValnoRoAccountManager.tokenForAPI13Below(accountManager, acc);
		}

		// getResult() blocks until the authenticator answers and can throw the declared
		// exceptions.
		Bundle b = future.getResult();

		// With no result bundle, falls back to whatever token the platform has cached, which may
		// be null.
		if (b == null) {
			// In case blocking get returned before callback, try peek- maybe there is a token...
			authToken = accountManager.peekAuthToken(acc,
					"com.solmetro.valnoro.authenticator");
			return preProcessToken(context, accountManager, acc,
					authToken);
		} else {
			authToken = b.getString(AccountManager.KEY_AUTHTOKEN);

			try {
				// Keeps only the part before the first comma. A null token from the bundle throws
				// here, the Throwable catch absorbs it, and authToken stays null.
				if (authToken.contains(",")) {
					authToken = authToken.substring(0,
							authToken.indexOf(","));
				}

				// If decryption fails, authToken keeps its comma-trimmed, undecrypted value,
				// because the catch only logs.
				authToken = ValnoroSecureDataCrypter.getInstance().decryptString(
						context, authToken.replaceAll("\\n", ""));
			} catch (Throwable e) {
				WDLog.getLog().debug(
						ValnoRoAccountManager.class,
						"Could not dec token");
			}

			// In case token retrieval failed, report the returned error
			if (TextUtils.isEmpty(authToken)) {
				if (b.containsKey("error_id")) {

					ResultCode errorCode = ResultCode.valueOf(b.getString("error_id"));
					String errorMsg = b.getString("error_message");

					// Return specific error back
					if (ResultCode.INVALID_OAUTH_GRANT.equals(errorCode)) {
						throw new ValnoRoAccountException(errorMsg, true,
								ResultCode.INVALID_OAUTH_GRANT);
					}

					if (ResultCode.ACCOUNT_ERROR.equals(errorCode)) {
						if (TextUtils.isEmpty(errorMsg)) {
							// An empty error message gives the generic "Invalid account" text with
							// the non-user-facing flag, the same as the validity check above.
							throw new ValnoRoAccountException(
									"Invalid account"
											+ (acc != null ? acc.name : ""),
									false, ResultCode.ACCOUNT_ERROR);
						} else {
							throw new ValnoRoAccountException(errorMsg, true,
									ResultCode.ACCOUNT_ERROR);
						}
					}

				}
			}
		}

		return preProcessToken(context, accountManager, acc,
				authToken);
	}

	/**
	 * For OAuth accounts, appends a device code unless the token already contains "device_code",
	 * so running it twice on the same token does not append twice. Empty tokens and non-OAuth
	 * tokens are returned unchanged.
	 */
	private static String preProcessToken(Context context,
			WDAndroidAccountManager accountManager, Account acc,
			String authToken) {
		if (!TextUtils.isEmpty(authToken) && isOAuthAccount(context, acc) && !authToken.contains("device_code")) {
			authToken = OAuthHelper.appendDeviceCode(context, accountManager, acc, authToken);
		}

		return authToken;
	}

	/**
	 * Invalidates the cached token once elapsed time since the last refresh reaches 90% of the
	 * span up to the token's expiry. Example: refreshed at 0 s, expiring at 1000 s, now 900 s
	 * gives 90%, so it is invalidated. No refresh time, or a value that does not parse, leaves the
	 * token alone.
	 */
	private static void invalidateTokenIfneeded( Context context, WDAndroidAccountManager accountManager, Account account ) {
		
		String authToken = accountManager.peekAuthToken(account, "com.solmetro.valnoro.authenticator");
		
		if( !TextUtils.isEmpty(authToken)){
		
			try{
				String lastRefreshTime = accountManager.getUserData(account, "last_token_refresh_time");
				
				if( !TextUtils.isEmpty(lastRefreshTime)){
					long refreshTimeObject = Long.valueOf(lastRefreshTime);
					// Both ends are in milliseconds; getExpirationTimeMillis converts the token's
					// seconds value by multiplying by 1000.
					double sessionUsedPrecentage = (System.currentTimeMillis() -  refreshTimeObject)/((double)(getExpirationTimeMillis(authToken) - refreshTimeObject))*100;
					
					if( sessionUsedPrecentage >= 90 ) {
						invalidateAuthToken(context, account, authToken);
					}
				}
			}catch(UnsupportedEncodingException e1){
				
			} catch (NumberFormatException e1){
				
			}
		}
	}
	
	/**
	 * Cuts the text up to the last "expires=" and from the next "&", URL-decodes it, and parses
	 * the digits after any remaining "=". Example: "a=1&expires=1700&user=u1" gives "1700", so 1
	 * 700 000 ms. A token without a numeric expires value throws NumberFormatException.
	 */
	private static long getExpirationTimeMillis( String sessionToken) throws UnsupportedEncodingException {
		String expires = URLDecoder.decode(sessionToken.replaceAll("^.+expires=", "").replaceAll("&.+$", ""),"utf-8");
		
		return Long.valueOf(expires.substring(expires.lastIndexOf("=") + 1 )) * 1000;
	}
	
	public static String getServerURL(Context context,
			Account account) {
		WDAndroidAccountManager accountManager = WDAndroidAccountManager
				.get(context);
		return accountManager.getUserData(account, "server_url");
	}

	public static Account replaceServerUrlForAccount(Context context,
			Account account, String serverUrl) {
		WDAndroidAccountManager accountManager = WDAndroidAccountManager
				.get(context);
		// Only updates the user data; the account name, and so the server part derived from it,
		// stays the same.
		accountManager.setUserData(account, "server_url", serverUrl);
		
		return account;
	}
	

	/**
	 * Same extraction pattern as for expires, applied to "user=". Example: "a=1&user=u1&b=2" gives
	 * "u1"; percent escapes are decoded as UTF-8.
	 */
	public static String getUserIdFromSession(String sessionToken) throws UnsupportedEncodingException{
		return URLDecoder.decode(sessionToken.replaceAll("^.+user=", "").replaceAll("&.+$", ""), "utf-8");
	}

	public static boolean isPINSetupByUser(Context context, Account account) {

		// Reads one global "use_passcode" flag; the account argument does not change the result.
		return ValnoroSDKUtils.getSharedPreferences(context).getBoolean(
				"use_passcode", false);
	}
	

	public static byte[] getDefaultPasscode(Context context, Account account) {
		try {
			// The "0000" default is the starting passcode in setPin and the target passcode in
			// removePIN.
			return "0000".getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			WDLog.getLog().printStackTrace(e);
		}
		return null;
	}
	
	
	/**
	 * Returns false while no hash is stored. Otherwise it compares the stored value with the
	 * bcrypt hash of pin + "wdox", then with the plain MD5 hex of the pin. An MD5 match rewrites
	 * the stored value as bcrypt. Any match initializes the crypter with the pin. The bcrypt
	 * comparison relies on getBcryptHash giving the same string for the same input and context.
	 */
	public static boolean verifyPIN(Context context, Account account, byte[] pinCode) {
		
		if( !isPasscodeSet(context)){
			// PIN is not defined yet- return false
			return false;
		}
		
		boolean pinMatch = false;
		
		try {
			String storedPin = getStoredPasscode(context);
			
			String passcodeStr = new String(pinCode, CHARSET)+"wdox";
			
			pinMatch = storedPin.equals(HashUtils.getBcryptHash(passcodeStr.getBytes(CHARSET), context));
			
			if( !pinMatch ) {
				pinMatch = storedPin.equals(HashUtils.getMD5HashHex(new String(pinCode, CHARSET)));
				if( pinMatch ) {
					putPinInMemory(context, new String(pinCode, CHARSET));
				}
			}
			
		} catch( UnsupportedEncodingException e) {
			WDLog.getLog().printStackTrace(e);
		} 
		catch ( NoSuchAlgorithmException e) {
			WDLog.getLog().printStackTrace(e);
		}
		

		if( pinMatch ){
			// if pin matched, initialize crypter
			ValnoroSecureDataCrypter.getInstance().init(context, pinCode);
		}

		
		return pinMatch;
	}
	
	/**
	 * Re-keys the crypter from the default passcode without verifying it, then stores the bcrypt
	 * hash of the new pin. Returns false if re-keying fails or the pin cannot be decoded with
	 * CHARSET.
	 */
	public static boolean setPin( Context context, Account account, byte[] pinCode) {
		
		// Set pin using change pin with the default passcode as the original one.
		try{

			if( ValnoRoAccountManager.changePIN(context, account, ValnoRoAccountManager.getDefaultPasscode(context, account), pinCode, true)){
				
				putPinInMemory(context, new String(pinCode, CHARSET) ); // Will use bcrypt from
										// now onwards

				return true;
			}
		} catch(UnsupportedEncodingException e){
			WDLog.getLog().printStackTrace(e);
		}

		return false;
	}

	/**
	 * Removes the stored hash, after which isPasscodeSet is false and verifyPIN always returns
	 * false.
	 */
	public static boolean delPinFromMemory(Context context) {

		return ValnoroSDKUtils.getSharedPreferences(context).edit()
				.remove("passcode").commit();
	}

	/**
	 * Stores the bcrypt hash of pin + "wdox" under "passcode". verifyPIN rebuilds the same input,
	 * and getBytes() uses the same default charset as CHARSET.
	 */
	private static void putPinInMemory(Context context, String pinCode) {
		String passcodeStr = pinCode + "wdox";

		String pinCodeHash = HashUtils.getBcryptHash(
				passcodeStr.getBytes(), context);

		ValnoroSDKUtils.getSharedPreferences(context).edit()
				.putString("passcode", pinCodeHash)
						.commit();
	}

	//
	// PIN Change methods:
	//

	/**
	 * @param context
	 * @param account
	 *            not used
	 * @param oldPasscode
	 * @param newPasscode
	 * @return
	 */
	static boolean changePIN(Context context, Account account,
			byte[] oldPasscode, byte[] newPasscode) {

		// Verifying also initializes the crypter with the old passcode, which happens before
		// onPasscodeChanged re-keys it.
		if( !verifyPIN(context, account, oldPasscode)){
			return false;
		}
		
		return  ValnoroSecureDataCrypter.getInstance().onPasscodeChanged(context,
				oldPasscode, newPasscode);
	}

	/*
	 * Version that does not verify the old passcode
	 */
	static boolean changePIN(Context context, Account account,
			byte[] oldPasscode, byte[] newPasscode, boolean fromZeroPasscode) {
		// Verify is not needed, since it will cause infinite call

		return ValnoroSecureDataCrypter.getInstance().onPasscodeChanged(context,
				oldPasscode, newPasscode);
	}

	/**
	 * Changes the passcode, using the stored passcode as the old one.
	 * 
	 * @param context
	 * @param account
	 *            not used
	 * @param newPasscode
	 * @return
	 */
	static boolean changePIN(Context context, Account account,
			byte[] newPasscode) {

		// The stored hash string, encoded with CHARSET, is passed as the old passcode, and
		// verification is skipped through the five-argument overload.
		byte[] userIdAsOldPin = null;

		try {
			userIdAsOldPin = getStoredPasscode(context).getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			WDLog.getLog().printStackTrace(e);
		}

		return changePIN(context, account, userIdAsOldPin, newPasscode, true);
	}

	/**
	 * Resets passcode, gets as input the ongoing passcode
	 * 
	 * @param context
	 * @param account
	 * @param newPasscode
	 * @param currentPasscode
	 * @return
	 */
	public static boolean resetPIN(Context context, Account account,
			byte[] newPasscode, byte[] currentPasscode) {

		// Uses the verifying four-argument changePIN, so a wrong currentPasscode leaves both the
		// crypter and the stored hash unchanged.
		boolean isSuccess = ValnoRoAccountManager.changePIN(
				context, account, currentPasscode, newPasscode);

		if (isSuccess) {
			try {
				putPinInMemory(context, new String(newPasscode, CHARSET)); // Will
																	// use
																	// bcrypt
																	// from
																	// now
																	// onwards
				return true;
			} catch (UnsupportedEncodingException e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
		return false;
	}

	public static boolean removePIN(Context context, Account account,
			byte[] oldPasscode) {

		// After verification, re-keys the crypter to the default passcode. The "passcode"
		// preference is left as it is; delPinFromMemory is what removes it.
		if (ValnoRoAccountManager.verifyPIN(context, account, oldPasscode)) {
			return ValnoroSecureDataCrypter.getInstance().onPasscodeChanged(context,
					oldPasscode, ValnoRoAccountManager.getDefaultPasscode(context, account));
		} else {
			return false;
		}
	}

	public static String getStoredPasscode(Context context) {
		// Reads through the application context, so the same preferences are used whatever context
		// is passed in.
		return ValnoroSDKUtils
				.getSharedPreferences(context.getApplicationContext()).getString(
						"passcode", null);
	}

	public static boolean isPasscodeSet(Context context) {
		return getStoredPasscode(context) != null;
	}

	
	/**
	 * Opens the logout activity in a new task. Old-format account names return without doing
	 * anything. The account is added as an extra only when more than one account is registered;
	 * with one account the activity gets no account extra.
	 */
	public static void forceSignout(Context context, Account accountToSignoutFrom) {
		if( !isAccountOfMultyServerVersion(context, accountToSignoutFrom.name) ){
			return;
		}
		
		
		WDLog.getLog().debug(ValnoRoAccountManager.class, "Force Sign out!!");

		Intent intent = new Intent();
		
		intent.setComponent(new ComponentName("com.solmetro.valnoro",
				"com.solmetro.valnoro.activity.LogoutActivity"));
		
		if (accountToSignoutFrom != null) {
			int accountsSize = 0;
			Account[] accountArr;
			accountArr = getActiveAccountList(context);
			if (accountArr != null) {
				accountsSize = accountArr.length;
			}

			if (accountsSize > 1) {
				intent.putExtra("account_to_logout_from", accountToSignoutFrom);
			}
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Prefers the user id parsed from the cached token. With no token, falls back to the mail part
	 * of the account name; a null account gives null.
	 */
	public static String getUserIdFromSession(Context context, Account account) throws UnsupportedEncodingException {
		
		if( account == null ){
			return null;
		}
		
		String token = WDAndroidAccountManager.get(context).peekAuthToken(account, "com.solmetro.valnoro.authenticator");
		
		if (!TextUtils.isEmpty(token)) {
			return getUserIdFromSession(token);
		}

		return getMailFromAccountName(context, account.name);
	}
	
	/**
	 * False for null or unregistered accounts; otherwise true only when the stored authType equals
	 * OAUTH.
	 */
	public static boolean isOAuthAccount(Context context, Account account) {
		boolean isOAUTH = false;

		if (account != null && isAccountValid(context, account)) {
			String type = WDAndroidAccountManager.get(context).getUserData(account,
					"authType");
			isOAUTH = (type != null && type.equals(AuthConstants.AuthType.OAUTH.name()));
		}
			
		return isOAUTH;
	}
	
	
	public static boolean isGoodAccount(Context context, Account account) {
		boolean isGoodAccount = false;
		// Returns the shared static flag; context and account do not affect the result.
		isGoodAccount = mIsGoodAccount;
		return isGoodAccount;
	}
	
	public static boolean isAuthenticationMethodNeedsCreds(Context context) {
		// Reads the active account's "authentication_method" value. Any value containing "ADFS",
		// "KERBEROS" or "UP" anywhere counts as needing credentials; a missing value gives "" and
		// false.
		String prefString = ValnoroSDKUtils.getSharedPreferences( context ).getString( 
				ValnoRoAccountManager.getAccountedPrefKey("authentication_method", context), "");

		return prefString.contains("ADFS") || prefString.contains("KERBEROS") 
				|| prefString.contains("UP");
	}
	
	/**
	 * Writes "version,revision,appliance" to the account's properties file, and skips input
	 * without a version or revision. It writes only if the file already exists, and
	 * getServerProperties creates the file on its first call, so that call must come first.
	 */
	public static void saveServerProperties( Context context, Account account, ServerProperties properties){
		
		if( properties == null || TextUtils.isEmpty( properties.getServerVersion() ) || properties.getServerRevision() == null ) {
			return;
		}
		
		FileOutputStream fos = null;
		try{
			String sdfn = context.getFilesDir() + File.separator + getServerPropertiesFileName(account,context);
			File f = new File( sdfn );
			
			if( f.exists() ){
				fos = new FileOutputStream(f);
				fos.write( (properties.getServerVersion() + "," + properties.getServerRevision() + "," + properties.isAppliance()).getBytes() );
			}
		} catch(FileNotFoundException e) {
			WDLog.getLog().printStackTrace(e);
		} catch(IOException e) {
			WDLog.getLog().printStackTrace(e);
		} finally {
			if( fos != null ){
				try{
					fos.close();
				} catch(IOException e){}
			}
		}
	}
	
	/**
	 * Returns null and creates an empty file when the account's file is missing, and null for an
	 * empty or malformed file. Content is read in 2048-byte chunks and split on commas, and it
	 * needs exactly three non-empty fields. A non-numeric revision throws NumberFormatException;
	 * appliance is true only for "true", ignoring case.
	 */
	public static ServerProperties getServerProperties( Context context, Account account){
		FileInputStream fis = null;
		ServerProperties props = null;
	

		try{
			File srvFile = new File(context.getFilesDir() + File.separator + getServerPropertiesFileName(account, context));
			if( !srvFile.exists() ){
				// Create an empty file, properties are written into it later
				srvFile.delete();
				srvFile.createNewFile();
				return null;
			}
			
			byte[] buff = new byte[2048];

			fis = new FileInputStream(  srvFile);
			StringBuffer sb = new StringBuffer();
			
			int read;
			while ((read = fis.read(buff))!=-1){
				// Each chunk is decoded separately with the default charset.
				sb.append(new String(buff, 0, read));
			}
			
			if( sb.length() > 0 ){
				String[] propeties = sb.toString().split(",");
				
				if( propeties.length == 3 &&
						!TextUtils.isEmpty(propeties[0]) && 
						!TextUtils.isEmpty(propeties[1]) &&
						!TextUtils.isEmpty(propeties[2])){
					
					props = new ServerProperties();
					props.setServerVersion(propeties[0]);
					props.setServerRevision(Integer.valueOf(propeties[1]) );
					props.setAppliance( Boolean.valueOf(propeties[2]) );
				}
			}
		} catch(FileNotFoundException e) {
			WDLog.getLog().printStackTrace(e);
		} catch(IOException e) {
			WDLog.getLog().printStackTrace(e);
		} finally {
			if( fis != null ){
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return props;
	}
	
	/**
	 * Returns the first registered account whose name contains the fixed host text, or null if
	 * none does. The account list must not be null here.
	 */
	public static Account getWWWAccount( Context context){
		Account accounts[] = getActiveAccountList(context);
		Account wwwAccount;
		
		for( Account a : accounts ){
			if (a.name.contains("www.valnoro.com")) {
				wwwAccount = a;
			} else {
				continue;
			}
			
			return wwwAccount;
		}
		
		return null;
	}
	
	public static void removeAccount( Context context, Account account){
		WDAndroidAccountManager manager = WDAndroidAccountManager.get(context);
		// Removal is asynchronous with no callback, so the account may still be listed right after
		// this returns.
		manager.removeAccount(account, null, null);
	}
	
	/**
	 * The "encStr" value is one global preference shared by all accounts. These four methods set,
	 * read, test and remove it.
	 */
	public static void saveFPEncryptedValueInSp(Context context, String encStr) {
		
		ValnoroSDKUtils.getSharedPreferences( context ).edit().putString("encStr", encStr ).commit();
	
	}

	public static String getFPEncryptedValueFromSp(Context context) {
		return ValnoroSDKUtils.getSharedPreferences( context ).getString("encStr",null);
	}
	
	public static boolean hasFPEncryptedValueInSp(Context context) {
		return ValnoroSDKUtils.getSharedPreferences( context ).contains("encStr");
	}

	public static void removeFPEncryptedValueFromSp(Context context) {
		ValnoroSDKUtils.getSharedPreferences( context ).edit().remove("encStr").commit();
	}

	
}
