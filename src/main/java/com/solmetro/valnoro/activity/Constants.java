/*
 * Holds shared compile-time constants: timeouts in milliseconds, keys for settings, intent extras
 * and request parameters, ids for built-in lists, and UI values. As interface fields they are
 * implicitly public static final, so classes refer to them through the interface or implement it.
 * Each string is the literal key that readers and writers exchange, so changing a value changes
 * the key on both sides at once. Integer products such as 1000 * 60 * 5 = 300,000 are computed as
 * int and then widened to long, which is safe while they stay far below the int range.
 */
package com.solmetro.valnoro.activity;

public interface Constants {

    /**
     * Offline timeout interval - 5 minutes
     */
    long WORK_OFFLINE_TIMEOUT_INTERVAL = 1000 * 60 * 5;

    /**
     * Passcode timeout interval - 2 minutes
     */
    long PASSCODE_TIMEOUT_INTERVAL = 1000 * 60 * 2;

    /**
     * Auto-refresh interval of 15 minutes: 1000 * 60 * 15 = 900,000 milliseconds.
     */
    long AUTO_REFRESH_INTERVAL = 1000 * 60 * 15;

    /**
     * system settings
     */
    String SERVER_URL = "valnoro_server";
    /**
     * Key names below come in mixed case styles; each must match its counterpart exactly,
     * character for character.
     */
    String CREDS = "VALNORO_CREDS";
    String ACCOUNT = "account";
    String CONNECTOR_GUID = "connector_guid";
    String USER_DETAILS = "user_details";
    String OAUTH2_AUTHORIZATION_URL = "oauth2_authorization_url";
    String OAUTH2_ACCESS_TOKEN_URL = "oauth2_access-token_url";
    String PASSCODE_ATTEMPTS = "passcode_attempts";
    String KEY_HELP_SHOWN = "key_help_shown";
    String ENABLE_SEND_FILE_ANNOTATIONS = "EnableSendFileAnnotations";
    String READ_FILE_CONFIRMATION = "ReadFileConfirmation";
    String REQUIRE_RECIPIENTS_TO_SIGN_IN = "RequireRecipientsSignIn";
    String SEND_FILE_ANNOTATIONS = "SendFileAnnotations";
    String SHOW_SEND_FILE_ANNOTATIONS = "ShowSendFileAnnotations";
    String SHOW_REQUIRE_RECIPIENTS_TO_SIGN_IN = "ShowRequireRecipientsSignIn";
    String SHOW_PERMISSION_READ_CONFIRMATION = "showReadConfirmation";
    String READ_CONFIRMATION_VALUE = "readConfirmationValue";
    String PERMISSION_COLLABORATION = "collaboration";
    String SHOW_PERMISSION_COLLABORATION = "showCollaboration";
    String PERMISSION_ENTERPRISE_TYPE = "enterprise_type";
    String FROM_HOME_PAGE = "from_home_page";
    String SUPPORT_ACTIVE_DIRECTORT = "server_supports_active_directory";
    String PACKAGE_NAME = "com.solmetro.valnoro";
    String FROM_GD_LAUNCHER = "fromGDLauncher";

    /**
     * requests constraints
     */
    String DOCUMENT_ID = "documentId";
    String ERROR_CODE = "error_code";
    String FOLDER = "folder";
    String LIST_PERMISSION_REQUESTS = "permission_requests_list";
    String NOTIFY_RECIPIENTS = "notify_recipients";
    String PERMISSION_ENTITY = "permission_entity";
    String PERMISSION_ENTITY_ALL = "permission_entity_all";
    String PERMISSION_ENTITY_ADDRESS = "permission_entity_address";
    String PERMISSION_REQUEST_TYPE = "permission_request_type";
    String PERMISSION_TEMPLATES_LIST = "permission_templates_list";
    String SEARCH_REQUEST = null;
    String SHARE_WORKSPACE_SINGLE_USER = "share_workspace_single_user";
    String SUCCESS_STRING = "success";
    String WHO_CAN_VIEW = "who_can_view";
    String WORKSPACE_FOLDER = "workspacefolder";
    String WORKSPACE_INFO = "workspaceInfo";
    String ADD_RECIPIENTS = "add_recipients";
    String ORIGINAL_SHARE_EXCHANGE_PERMISSION = "original_share_exchange_permission";

    /**
     * list types
     */
    String DOCUMENT_DETAILS = "document_details";
    String DOCUMENT_LIST = "document_list";
    /**
     * Built-in lists use negative ids from "-1" to "-7", held as strings. The exchange list uses
     * "0", the same value as EXCHANGE_ROOM.
     */
    String FAVORITES_INTERNAL_ID = "-4";
    String EXCHANGE_INTERNAL_ID = "0";
    String INBOX_INTERNAL_ID = "-1";
    String SENT_ITEMS_INTERNAL_ID = "-2";
    String SAVED_FOR_OFFLINE_INTERNAL_ID = "-3";
    String RECENT_ITEMS_INTERNAL_ID = "-5";
    String PENDING_ACKNOWLEDGEMENT_INTERNAL_ID = "-6";
    String SHARED_WITH_ME_INTERNAL_ID="-7";
    String INBOX = "inbox";
    String EXCHANGE_ROOM = "0";
    String LIST_TYPE_WORKSPACES = "workspaces_list";
    String LIST_TYPE_SENT_ITEMS = "sent_item_list";
    String LIST_TYPE_INBOX = "inbox_list";
    String SENT_ITEMS = "sent_items";
    String WORKSPACE = "workspace";

    /**
     * UI
     */
    String FILE_ICON = "file_icon";
    /**
     * BrowserActivity reads the URL it loads from this extra key.
     */
    String FILE_PATH = "file_path";
    String TITLE = "title";
    int NO_TITLE = -1;
    /**
     * Alpha values use the 0–255 range: 255 is fully opaque, and 85 is one third of that.
     */
    int ENABLED_ICON_ALPHA = 255;
    int DISABLED_ICON_ALPHA = 85;

    /**
     * invitations
     */
    String DOCUMENT_INVITATION_MESSAGE = "DOCUMENT_INVITATION_MESSAGE";
    String FOLDER_INVITATION_MESSAGE = "FOLDER_INVITATION_MESSAGE";
    String WORKSPACE_INVITATION_MESSAGE = "WORKSPACE_INVITATION_MESSAGE";

    String DOCUMENT_ACTIVITY_INFO = "documentActivityInfo";

}
