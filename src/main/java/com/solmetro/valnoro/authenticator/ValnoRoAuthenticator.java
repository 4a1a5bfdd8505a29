/*
 * Answers the platform account system for this app's account type. addAccount first checks for a
 * device signed in by an older build and returns that account directly. Otherwise it returns an
 * intent for the add-account screen, carrying the caller's options. getAuthToken reads the stored
 * password, server URL and auth type, and creates a session through the OAuth or email helper. It
 * caches a token it gets, and returns an intent to ValnoRoAuthActivity when it gets none. The
 * remaining operations return null.
 */
package com.solmetro.valnoro.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.solmetro.valnoro.authenticator.email.EmailAuthHelper;
import com.solmetro.valnoro.authenticator.oauth.OAuthHelper;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;

public class ValnoRoAuthenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public ValnoRoAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        // The upgrade check runs before anything else: when it yields a bundle, the caller gets
        // EXISTING_ACCOUNT and no intent, so no sign-in screen is launched.
        final Bundle bUpgrade = checkUpgradeScenario_v15();
        if (bUpgrade != null) {
            return bUpgrade;
        }

        final Intent intent = getIntentForAddValnoRoAccount(response);
        // Options may be null; redirect and callback extras are copied only when present and
        // non-empty.
        if (options != null) {
            if (options.containsKey(AuthConstants.REDIRECT_URI)) {
                String mRedirectUri = options.getString(AuthConstants.REDIRECT_URI);
                if (!TextUtils.isEmpty(mRedirectUri)) {
                    intent.putExtra(AuthConstants.REDIRECT_URI, mRedirectUri);
                }
            }

            String mCallBackClassName = options.getString(AuthConstants.CALLBACK_CLASS_NAME);
            String mCallBackPackageName = options.getString(AuthConstants.CALLBACK_PACKAGE_NAME);

            if (!TextUtils.isEmpty(mCallBackClassName)) {
                intent.putExtra(AuthConstants.CALLBACK_CLASS_NAME, mCallBackClassName);
            }
            if (!TextUtils.isEmpty(mCallBackPackageName)) {
                intent.putExtra(AuthConstants.CALLBACK_PACKAGE_NAME, mCallBackPackageName);
            }
        }

        // Bundle.getBoolean returns false for a missing key, so both flags are false unless the
        // caller set them, and also when options is null.
        intent.putExtra(AuthConstants.IS_REGISTER, options != null && options.getBoolean(AuthConstants.IS_REGISTER));
        intent.putExtra(AuthConstants.HAS_LINK, options != null && options.getBoolean(AuthConstants.HAS_LINK));

        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    private Bundle checkUpgradeScenario_v15() {
        EmailAuthHelper authHelper = new EmailAuthHelper();
        Bundle bundle = null;

        if (authHelper.isDeviceAuthenticated(mContext)) { // Device already authenticated by an older version: upgrade its account
            String deviceId = authHelper.getDeviceId(mContext);
            // The account is built from the stored device id and handed back in the bundle.
            final Account existingAccount = authHelper.createAccountForExistingUser(mContext, deviceId);
            bundle = new Bundle();
            bundle.putParcelable(AuthConstants.EXISTING_ACCOUNT, existingAccount);
        }

        return bundle;
    }

    private Intent getIntentForAddValnoRoAccount(AccountAuthenticatorResponse response) {
        final Intent intent = new Intent(AuthConstants.ADD_VALNORO_ACCOUNT_ACTION);
        // The response goes with the intent so the launched screen can send its result back to the
        // account manager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // NEW_TASK is needed because the intent may be started from a non-activity context;
        // CLEAR_TASK clears the task the activity starts in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Like the other overrides that return null, this gives the account manager no result
        // bundle.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {

        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        // If the caller requested an authToken type we don't support, then return an error
        if (!authTokenType.equals(AuthConstants.AUTHTOKEN_TYPE)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return result;
        }

        String token = null;
        WDAndroidAccountManager accountManager = WDAndroidAccountManager.get(mContext);
        // The wrapper returns the password decrypted, or as stored if decryption throws.
        final String password = accountManager.getPassword(account);
        final String serverURL = accountManager.getUserData(account, AuthConstants.KEY_SERVER_URL);
        // The account must carry KEY_AUTH_TYPE, since equals is called on it; a value matching
        // neither enum name leaves token null.
        final String authType = accountManager.getUserData(account, AuthConstants.KEY_AUTH_TYPE);

        try {
            if (authType.equals(AuthConstants.AuthType.OAUTH.name())) {
                token = OAuthHelper.generateOAuthSession(mContext,  accountManager,  account,  password);
            } else if(authType.equals(AuthConstants.AuthType.EMAIL.name())){
                // A missing password or server URL skips the session call, so token stays null and
                // the sign-in intent below is returned.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(serverURL)) {
                } else {
                    token = EmailAuthHelper.generateSession(mContext, account.name, password, serverURL);
                }
            }
        } catch (ValnoRoAccountException e) {
            // A login failure returns an intent for ValnoRoAuthActivity, carrying the result code
            // name and the exception message.
            final Intent intent = new Intent(mContext, ValnoRoAuthActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            final Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            bundle.putString(AuthConstants.KEY_ERROR_ID, e.getResultCode().name());
            bundle.putString(AuthConstants.KEY_ERROR_MESSAGE, e.getMessage());
            return bundle;
        }

        if (!TextUtils.isEmpty(token)) {
            // The token is cached under the requested type, and the refresh time is saved in
            // milliseconds for later reads.
            accountManager.setAuthToken(account, authTokenType, token);
            accountManager.setUserData(account, AuthConstants.LAST_TOKEN_REFRESH_TIME, String.valueOf(System.currentTimeMillis()));


            final Bundle result = new Bundle();
            // The account name is mapped to an email address through ValnoRoAccountManager before
            // it is returned.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, ValnoRoAccountManager.getMailFromAccountName(mContext, account.name));
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);

            return result;
        }

        // Reached when no token was produced by any branch; unlike the exception path, no error id
        // or message is attached.
        final Intent intent = new Intent(mContext, ValnoRoAuthActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        return null;
    }
}
