/*
 * Shared keys and values for the authenticator: the account and token type, intent actions, keys
 * for bundles, intents and account user data, and two enums for how an account signs in and
 * whether it is verified.
 */
package com.solmetro.valnoro.authenticator;

/**
 * Common constants for authentication
 */
public interface AuthConstants {
    /**
     * AUTHTOKEN_TYPE equals ACCOUNT_TYPE; ValnoRoAuthenticator.getAuthToken rejects any other
     * token type.
     */
    String ACCOUNT_TYPE = "com.solmetro.valnoro.authenticator";
    String AUTHTOKEN_TYPE = ACCOUNT_TYPE;

    String KEY_WEB_SERVER_REVISION = "web_server_revision";
    String KEY_WEB_SERVER_VERSION = "web_server_version";
    String KEY_WEB_SERVER_ISAPPLIANCE = "web_server_appliance";
    String KEY_WEB_APP_SYNC_URL = "web_app_sync_url";

    public static final String ADD_VALNORO_ACCOUNT_ACTION = "com.solmetro.valnoro.ADD_ACCOUNT_ACTION";
    public static final String VALNORO_ACCOUNT_VERIFIED_ACTION = "com.solmetro.valnoro.ACCOUNT_VERIFIED_ACTION";

    /**
     * Interface fields are implicitly public, static and final, so these declarations are as
     * visible as the ones marked public.
     */
    static final String EXISTING_ACCOUNT = "existing_account";
    static final String KEY_SERVER_URL = "server_url";
    static final String KEY_AUTH_TYPE = "authType";
    /**
     * getAuthToken stores System.currentTimeMillis() under this key, as a string.
     */
    static final String LAST_TOKEN_REFRESH_TIME = "last_token_refresh_time";
    static final String KEY_ERROR_ID = "error_id";
    static final String KEY_ERROR_MESSAGE = "error_message";

    static final String CALLBACK_CLASS_NAME = "callback_class_name";
    static final String CALLBACK_PACKAGE_NAME = "callback_package_name";
    static final String IS_REGISTER = "is_register";
    static final String HAS_LINK = "has_link";
    static final String REDIRECT_URI = "redirect_uri";

    /**
     * Its name() is the value stored under KEY_AUTH_TYPE and compared in getAuthToken.
     */
    public static enum AuthType {
        OAUTH,
        EMAIL
    }

    public static enum AuthenticationStatus {
        PENDING,
        VERIFIED
    }

}
