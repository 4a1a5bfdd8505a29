/*
 * Shared string keys for intent extras and account user data in the OAuth flow; OAuthHelper uses
 * several of them to build the sign-in intent.
 */
package com.solmetro.valnoro.authenticator.oauth;

public interface OAuthConstants {

    public static final String ACCESS_TOKEN = "token";
    public static final String EXTRA_USER_NAME = "user_name";
    public static final String EXTRA_USER_PASSWORD = "user_password";
    /**
     * Despite the name, the key is "username"; getIntentForAddOAuthAccount stores the account name
     * under it.
     */
    public static final String EXTRA_USER_EMAIL = "username";
    public static final String EXTRA_AUTHORIZATION_URI = "authorizationUri";
    /**
     * Same text as the user-data key that generateOAuthSession reads the token endpoint from, so
     * the two must change together.
     */
    public static final String EXTRA_ACCESS_TOKEN_URI = "accessTokenUri";
    public static final String EXTRA_LOGOUT_URI = "logoutUri";
    public static final String EXTRA_REFRESH_TOKEN = "refreshToken";
    public static final String OAUTH_CODE = "code";
    public static final String EXTRA_IS_SAML = "isSAML";
    public static final String EXTRA_IS_ADFS_WEB_AUTH = "isSamlAuthUrl";
    public static final String OAUTH_SUCCESS = "oauth_success";
    public static final String DYNAMICS_SSO_AUTHENTICATION = "DynamicsSSOAuth";
    public static final String EXTRA_CREATE_ACCOUNT_URL = "create_account_url";
    public static final String EXTRA_SERVER_URL = "server_url";
    public static final String EXTRA_IS_RESIGN_IN = "is_re_sign_in";
    /**
     * Same text as the user-data key OAuthClientIdentity.getDeviceCode reads and writes.
     */
    public static final String EXTRA_OAUTH_DEVICE_CODE = "oauth_device_code";
    public static final String IS_EMAIL_OVER_OAUTH = "emailOverOauth";

}
