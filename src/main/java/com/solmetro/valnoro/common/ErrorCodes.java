package com.solmetro.valnoro.common;

/**
 * Numeric error codes. The values are compile-time constants, so callers inline them and must be
 * rebuilt when one changes. The codes are not unique: where two names share a value, a switch
 * cannot list both as case labels.
 */
public class ErrorCodes {

    /**
     * This value sits far above every other code here, so it cannot be mistaken for any of them.
     */
    public static final int NEW_API_COMMUNICATION_ERROR = 1000000;

    public static final int USER_DEVICE_PIN_CODE_INVALID = 216;
    public static final int USER_DEVICE_PIN_CODE_EXPIRED = 217;
	
	/**
	 * User has no permission on a folder or on an action on a folder.
	 */
	public static final int ACTION_NOT_ALLOWED_FOR_USER = 124;

    /**
     * Invalid parameter in API call
     */
    public static final int INVALID_PARAMETER = 103;

	/**
	 * The user is not provisioned.
	 */
    public static final int USER_IS_NOT_PROVISIONED = 128;

    /**
     * Permission denied to user on specific file
     */
    public static final int PERMISSION_DENIED = 102;

    public static final int NAME_TOO_LONG = 110;

    public static final int NOT_INITED = 107;

    public static final int ROOM_NOT_FOUND = 351;

    /**
     * Generic unexpected error code
     */
    public static final int UNEXPECTED_ERROR = 125;

    /**
     * A user was not found in a session creation, usually happen only in impersonation sessions.
     */
    public static final int NEW_API_UNPERMITTED_USER = 104;

    /**
     * A user tries to create folder/document/apply operation, where has no permission to
     */
    public static final int USER_NOT_ROOM_ADMIN = 350;

    public static final int USER_NOT_OWNER = 352;


    /** The user is not an uploader in the room. */
    public static final int USER_NOT_ROOM_UPLOADER = 358;

    /**
     * A document was not found.
     */
    public static final int DOCUMENT_NOT_FOUND = 300;

    public static final int FOLDER_NOT_FOUND = 354;


    /**
     * The document is not in the expected room.
     */
    public static final int DOCUMENT_NOT_IN_A_CORRECT_ROOM = 310;

    public static final int NEW_API_BAD_FOLDER_NAME = 355;
    /**
     * Document name you chose is already exists
     */
    public static final int NEW_API_DOCUMENT_NAME_ALREADY_EXIST = 308;

    public static final int DOCUMENT_STILL_UPLOADING = 343;

    /**
     * This is one of the 104xx values (10401, 10402, 10405), which all name cloud storage or
     * connector errors.
     */
    public static final int CLOUD_STORAGE_CANNOT_UPLOAD_DOCUMENT = 10405;

    public static final int DOCUMENT_ALREADY_SUBMITED = 304;

    public static final int TRANSIENT_WORKSPACE_ACTION_NOT_ALLOWED = 10603;

    /**
     *  Cannot share not supported document
     */
    public static final int CANT_SEND_NOT_SUPPORTED_DOCUMENT = 321;

    /**
     * To indicate that no permission for this specific recipient
     */
    public static final int NO_PERMISSION_FOR_RECIPIENT = 271;

    /**
     * To indicate that the permission request has expired.
     */
    public static final int PERMISSION_EXPIRED = 273;

    /**
     * To indicate that the permission request number was not found
     */
    public static final int PERMISSION_REQUEST_NOT_FOUND = 288;


    public static final int NEW_API_FOLDER_ALREADY_EXISTS = 366;

    public static final int INSUFFICIENT_PRIVILEGES_ON_CLOUD_CONNECTOR = 10402;

    public static final int NEW_API_ROOM_NAME_ALREADY_EXIST = 364;

    public static final int DROPBOX_AUTHORIZATION_CODE_INVALID = 10801;
    public static final int DROPBOX_UNABLE_TO_ADD_MEMBERS_TO_ADMIN_GROUP = 10803;

    public static final int EXTERNAL_REPOSITORY_INVALID_ACCESS_TOKEN = 10008;

    public static final int NEW_API_ROOM_NAME_ALREADY_EXIST_IN_RECYCLE_BIN = 382;

    /**
     * This has the same value as INVALID_PARAMETER (103), so a comparison against either name
     * matches both errors. The two cannot be told apart by number.
     */
    public static final int NEW_API_FOLDER_NAME_INVALID = 103;

    public static final int ROOM_EXCEEDING_DOCUMENTS_NUMBER = 398;

    public static final int GOOGLE_DRIVE_INSUFFICIENT_PRIVILEGES = 10401;

    public static final int EXTERNAL_REPOSITORY_USER_DONT_HAVE_PERMISSIONS = 10003;

    /**
     * DEVICE_TYPE_NOT_ALLOWED and USER_DENIED_DEVICE_TYPE are both 207, so either name matches the
     * same error.
     */
    public static final int DEVICE_TYPE_NOT_ALLOWED = 207;
    public static final int USER_DENIED_DEVICE_TYPE = 207;
    public static final int USER_DENIED_IN_ORGANIZATION = 419;

    public static final int ORGANIZATION_LICENSE_EXPIRED = 439;
    public static final int USER_NOT_CAPABLE_IN_ORGANIZATION = 404;

    /**
     * The TRANSIENT_WORKSPACE codes share the 106xx range: 10600, 10601, 10603 and 10608.
     */
    public static final int TRANSIENT_WORKSPACE_UNEXPECTED_ERROR = 10600;
    /**
     * No transient workspace credentials been loaded
     */
    public static final int TRANSIENT_WORKSPACE_CREDENTIALS_NOT_LOADED = 10601;
    public static final int TRANSIENT_WORKSPACE_INVALID_PATH = 10608;

    public static final int URL_DOES_NOT_EXIST = 16000;

    public static final int REJECTED_BY_DLP = 10200;

    public static final int UNSAFE_HTML_CHARACTERS = 13000;
    public static final int DOCUMENT_IS_LOCKED = 13350;

    public static final int RECIPIENTS_DOMAIN_WITH_NON_USER_RECIPIENT = 333;
}
