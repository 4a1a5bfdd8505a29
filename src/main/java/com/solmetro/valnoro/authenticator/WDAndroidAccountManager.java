/*
 * Wraps the platform AccountManager in a single process-wide instance, so the rest of the app
 * reaches accounts, auth tokens, user data and passwords through one object. The instance is
 * created on the first get call and keeps that call's context, which it hands to the crypter on
 * each password or token read and write. Reads through getPassword and peekAuthToken decrypt, and
 * writes through setPassword and setAuthToken encrypt. When the crypter throws, each falls back to
 * the value it already holds. Every other method returns the platform result unchanged.
 */
package com.solmetro.valnoro.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorDescription;
import android.accounts.AuthenticatorException;
import android.accounts.OnAccountsUpdateListener;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide wrapper around the platform AccountManager. Most methods pass straight through.
 * Passwords and tokens starting with "expires" are encrypted with ValnoroSecureDataCrypter on
 * write and decrypted on read.
 */
public class WDAndroidAccountManager {

    /**
     * Created lazily by get and never reset, so it lasts for the rest of the process.
     */
    private static WDAndroidAccountManager wdAndroidAccountManager;
    private AccountManager accountManager;
    /**
     * Set once, from the first get call, and used only as the crypter's context.
     */
    private Context context;

    private WDAndroidAccountManager(Context context) {
        accountManager = AccountManager.get(context);
    }

    /**
     * Only the first context is kept; later calls return the existing instance whatever context
     * they pass.
     */
    public static WDAndroidAccountManager get(Context context) {
        if (wdAndroidAccountManager == null) {
            wdAndroidAccountManager = new WDAndroidAccountManager(context);
            wdAndroidAccountManager.context = context;
        }
        return wdAndroidAccountManager;
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, boolean notifyAuthFailure,
                                                     AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }

    public void invalidateAuthToken(String accountType, String authToken) {
        accountManager.invalidateAuthToken(accountType, authToken);
    }

    /**
     * Blocks until a token is available, so it must not run on the main thread. The token comes
     * back as stored, without the comma cut or decryption that peekAuthToken applies.
     */
    public String blockingGetAuthToken(Account account, String authTokenType, boolean notifyAuthFailure) throws OperationCanceledException, IOException, AuthenticatorException {
        return accountManager.blockingGetAuthToken(account, authTokenType, notifyAuthFailure);
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, AppCompatActivity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.getAuthToken(account, authTokenType, options, activity, callback, handler);
    }

    public void clearPassword(Account account) {
        accountManager.clearPassword(account);
    }

    public AccountManagerFuture<Bundle> removeAccount(Account account, AppCompatActivity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.removeAccount(account, activity, callback, handler);
    }

    public AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType, String[] features, AppCompatActivity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.getAuthTokenByFeatures(accountType, authTokenType, features, activity, addAccountOptions, getAuthTokenOptions, callback, handler);
    }

    public AuthenticatorDescription[] getAuthenticatorTypes() {
        return accountManager.getAuthenticatorTypes();
    }

    public Account[] getAccountsByType(String type) {
        return accountManager.getAccountsByType(type);
    }

    public AccountManagerFuture<Account[]> getAccountsByTypeAndFeatures(String type, String[] features, AccountManagerCallback<Account[]> callback, Handler handler) {
        return accountManager.getAccountsByTypeAndFeatures(type, features, callback, handler);
    }

    public String getPreviousName(Account account) {
        return accountManager.getPreviousName(account);
    }

    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures, Bundle options, AppCompatActivity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.addAccount(accountType, authTokenType, requiredFeatures, options, activity, callback, handler);
    }

    public AccountManagerFuture<Bundle> editProperties(String accountType, AppCompatActivity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.editProperties(accountType, activity, callback, handler);
    }

    public AccountManagerFuture<Account> renameAccount(Account account, String newName, AccountManagerCallback<Account> callback, Handler handler) {
        return accountManager.renameAccount(account, newName, callback, handler);
    }

    public boolean notifyAccountAuthenticated(Account account) {
        return accountManager.notifyAccountAuthenticated(account);
    }

    public boolean removeAccountExplicitly(Account account) {
        return accountManager.removeAccountExplicitly(account);
    }

    public Account[] getAccountsByTypeForPackage(String type, String packageName) {
        return accountManager.getAccountsByTypeForPackage(type, packageName);
    }

    /**
     * Static, so it needs no instance; it only builds the platform account-chooser intent.
     */
    public static Intent newChooseAccountIntent(Account selectedAccount, List<Account> allowableAccounts, String[] allowableAccountTypes, String descriptionOverride, String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts, allowableAccountTypes, descriptionOverride, addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
    }

    public void addOnAccountsUpdatedListener(OnAccountsUpdateListener listener, Handler handler, boolean updateImmediately) {
        accountManager.addOnAccountsUpdatedListener(listener, handler, updateImmediately);
    }

    /**
     * User data is read back exactly as written, with no decryption.
     */
    public String getUserData(Account account, String key) {
        return accountManager.getUserData(account, key);
    }

    public AccountManagerFuture<Boolean> hasFeatures(Account account, String[] features, AccountManagerCallback<Boolean> callback, Handler handler) {
        return accountManager.hasFeatures(account, features, callback, handler);
    }

    public boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        return accountManager.addAccountExplicitly(account, password, userdata);
    }

    public String peekAuthToken(Account account, String authTokenType) {
        // A null token makes contains throw; the catch below logs it and null is returned.
        String mAccountAuthToken = accountManager.peekAuthToken(account, authTokenType);
        try {
            // Only the part before the first comma is kept, e.g. "abc,def" becomes "abc".
            if (mAccountAuthToken.contains(",")) {
                mAccountAuthToken = mAccountAuthToken.substring(0, mAccountAuthToken.indexOf(","));
            }
            // Newline characters are removed before decryption, but that stripped copy is kept
            // only if decryption succeeds.
            mAccountAuthToken = ValnoroSecureDataCrypter.getInstance().decryptString(context, mAccountAuthToken.replaceAll("\\n", ""));
        } catch (Throwable e) {
            WDLog.getLog().debug(getClass(), "Could not dec token");

        }

        return mAccountAuthToken;
    }

    public AccountManagerFuture<Bundle> updateCredentials(Account account, String authTokenType, Bundle options, AppCompatActivity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.updateCredentials(account, authTokenType, options, activity, callback, handler);
    }

    public String getPassword(Account account) {
        String mAccountPassword = accountManager.getPassword(account);
        try {
            // If decryption throws, the password is returned exactly as stored.
            mAccountPassword = ValnoroSecureDataCrypter.getInstance().decryptString(context, mAccountPassword);
        } catch (Throwable e) {
            WDLog.getLog().debug(getClass(), "Could not dec rtoken");

        }
        return mAccountPassword;

    }

    public void setUserData(Account account, String key, String value) {
        accountManager.setUserData(account, key, value);
    }

    /**
     * The deprecated overloads forward to the matching deprecated platform methods.
     */
    @Deprecated
    public AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback, Handler handler) {
        return accountManager.removeAccount(account, callback, handler);
    }

    public void removeOnAccountsUpdatedListener(OnAccountsUpdateListener listener) {
        accountManager.removeOnAccountsUpdatedListener(listener);
    }

    @Deprecated
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.getAuthToken(account, authTokenType, notifyAuthFailure, callback, handler);
    }

    @Deprecated
    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts, String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverride, String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts, allowableAccountTypes, alwaysPromptForAccount, descriptionOverride, addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
    }

    public Account[] getAccounts() {
        return accountManager.getAccounts();
    }

    public AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options, AppCompatActivity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return accountManager.confirmCredentials(account, options, activity, callback, handler);
    }

    public void setPassword(Account account, String password) {
        try {
            // If encryption throws, the error is logged and the password passed in is stored as
            // given.
            password = ValnoroSecureDataCrypter.getInstance().encryptString(context, password);
        } catch (Throwable e) {
            WDLog.getLog().printStackTrace(e);
        }

        accountManager.setPassword(account, password);
    }


    public void setAuthToken(Account account, String authTokenType, String authToken) {
        try {
            // A null token makes startsWith throw; that is caught and logged, and null is passed
            // on to the platform.
            if (authToken.startsWith("expires")) {
                authToken = ValnoroSecureDataCrypter.getInstance().encryptString(context, authToken);
            }
        } catch (Throwable e) {
            WDLog.getLog().printStackTrace(e);
        }
        accountManager.setAuthToken(account, authTokenType, authToken);
    }
}
