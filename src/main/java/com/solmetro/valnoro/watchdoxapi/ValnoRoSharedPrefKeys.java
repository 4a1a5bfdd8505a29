/*
 * Gathers the string keys used for stored settings and account state, plus a few sort-choice
 * values. Fields declared in an interface are implicitly public, static and final, so code reaches
 * them as constants without any instance. The string values, not the constant names, are the
 * actual keys: renaming a constant is harmless, but editing a value makes lookups under the new
 * string miss anything saved under the old one.
 */
package com.solmetro.valnoro.watchdoxapi;

public interface ValnoRoSharedPrefKeys {

    String USE_PASSCODE = "use_passcode";
    String USE_FINGERPRINT = "use_fingerprint";
    /**
     * The key string "encStr" shares no words with the constant name, so search for the constant,
     * not the text, when tracing its use.
     */
    String FINGERPRINT_ENCRYPTED_KEY_NAME = "encStr";
    String PASSCODE = "passcode";
    String VERSION_NUMBER = "version_number";
    String LAST_OAUTH_SERVER_URL = "last_oauth_server_url";
    String DEFAULT_SHARING_PERMISSIONS = "default_sharing_permissions";
    String GEMS_VALID = "gems_valid";
    String PERMISSIONS_TEMPLATES = "permissions_templates";
    String NOTIFICATIONS_SOUND = "notifications_sound";
    String NOTIFICATIONS_SOUND_TITLE = "notifications_sound_title";
    String NOTIFICATIONS_VIBRATE = "notifications_vibrate";
    String DOWNLOAD_ONLY_VIA_WIFI = "download_only_via_wifi";
    String CURRENT_USED_USER = "current_used_user";
    /**
     * This key is the USER_EMAIL key with "_candidate" appended. The comparison is case-sensitive,
     * so the upper-case part must match exactly.
     */
    String USER_EMAIL_CANDIDATE = "USER_EMAIL_ID_candidate";
    String USER_EMAIL = "USER_EMAIL_ID";


    String LAST_SORT_HP_RECENT = "lastSortHPRecent";
    String LAST_SORT_HP_SHARED_WITH_ME = "lastSortHPSharedWithMe";
    String LAST_SORT_HP_FAVORITES = "lastSortHPFavorites";
    String LAST_SORT_HP_READACK = "lastSortHPReadAck";
    String LAST_SORT_INBOX = "lastSortInbox";
    String LAST_SORT_SENTITEMS = "lastSortSentItems";
    String LAST_DOCUMENT_URL = "last_document_url";
    String SHOW_NOTIFICATIONS = "show_notifications";
    String SETTING_PAUSE_CACHING = "setting_pause_caching";
    String LINK_SERVER_HOST = "link_server_host";
    String NOTIFICATIONS_DISABLED_DO_NOT_SHOW_AGAIN = "notifications_disabled_do_not_show_again";
    String DROPBOX_SIGNIN_CONFIRM_DO_NOT_DISPLAY = "dropbox_signin_confirm_do_not_display";
    String LINE_COLOR = "line_color";
    String LINE_WIDTH = "line_width";
    String LINE_OPACITY = "line_opacity";
    String STRAIGHT_LINE_COLOR = "straight_line_color";
    String STRAIGHT_LINE_WIDTH = "straight_line_width";
    String STRAIGHT_LINE_OPACITY = "straight_line_opacity";
    String LINE_BEGIN_EDJE = "line_begin_edje";
    String LINE_END_EDJE = "line_end_edje";
    String TEXT_COMMENT_COLOR = "text_comment_color";
    /**
     * Unlike most keys here, this value is upper case, and keys differing only in case are
     * distinct.
     */
    String LAST_USED_ACCOUNT_NAME = "LAST_USED_ACCOUNT_NAME";
    String LAST_USED_SERVER_URL = "last_used_server_url";
    String SERVER_URL_CANDIDATE = "valnoro_server_candidate";
    String WEB_APP_SYNC_URL_CANDIDATE = "web_app_sync_url_candidate";
    String LAST_SORT = "lastSort";
    String TURN_ON_ELLIPSIZE = "turn_on_ellipsize";
    String OAUTH_LOGOUT_URL = "oauth_logout_url";
    String SECURE_CONTENT_KEY = "secure_content_key";
    String EMAIL_OAUTH_EMAIL = "emailOAuthEmail";
    String EMAIL_OAUTH_DEVICE = "emailOAuthDevice";
    String CALLBACK_PACKAGE_NAME = "callback_package_name";
    String CALLBACK_CLASS_NAME = "callback_class_name";
    String LAST_SERVER_URI = "lastServerUri";
    String LAST_TOKEN_URI = "lastTokenUri";
    String SMART_OFFICE_DIRTY_DOCUMENT_STATE = "smart_office_dirty_document_state";
    String PUSH_NOTIFICATIONS_NUMBER = "push_notification_number";
    String LAST_DOWNLOAD_FAIL_NOTIFICATION_ID = "last_download_failed_notification_id";
    String DONT_KNOW_SITE = "dont_know_site";
    String STORAGE_SPACE_FOR_VALNORO = "storage_size_for_valnoro";
    /**
     * The stored key is "what_is_new_version", which differs from both VERSION_NUMBER and
     * APP_VERSION.
     */
    String CURRENT_VERSION = "what_is_new_version";
    String ENFORCE_PASSCODE = "enforce_passcode";
    String APP_VERSION = "current_application_version";
    String GEMS_DOMAIN_USER = "gems_domain_user";
    String GEMS_PASS = "gems_pass";

    /**
     * The value is spelled "org_wwatermarks", with two w's, so code should use this constant
     * rather than retype the literal.
     */
    String ORG_WATERMARKS = "org_wwatermarks";

    //last sort types
    String LAST_SORT_BY_NAME = "byName";
    /**
     * These are values, not keys, and they are separate strings from the Sort enum constants.
     * Nothing in this interface maps one onto the other.
     */
    String LAST_SORT_BY_NAME_Z_A = "byName_z_a";
    String LAST_SORT_BY_NAME_A_Z = "byName_a_z";

    /**
     * "byDate", like "byName", has no direction suffix, unlike the two variants beside it.
     */
    String LAST_SORT_BY_DATE = "byDate";
    String LAST_SORT_BY_DATE_NEWEST_OLDEST = "byDate_newest_oldest";
    String LAST_SORT_BY_DATE_OLDEST_NEWEST = "byDate_oldest_newest";
    String AUTHENTICATION_MOTHOD = "authentication_method";
    String HIGHLIGHT_COLOR = "highlight_color";
    String DEFAULT_SHARING_PERMISSIONS_EXP_DAYS = "default_sharing_permissions_expiration_days";

    /**
     * The constant is AUTH_TYPE, but the stored key is "account_type".
     */
    String AUTH_TYPE = "account_type";


}
