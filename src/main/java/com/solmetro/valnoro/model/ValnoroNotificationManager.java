package com.solmetro.valnoro.model;

import android.accounts.Account;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.AbstractValnoRoEventListener;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.exceptions.ValnoroNetworkException;
import com.solmetro.valnoro.exceptions.ValnoroServerException;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.solmetro.valnoro.watchdoxtask.GetInviteMessagesTask;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.NotificationError;
import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.api.sdk.enums.RoomEntityType;
import com.valnoro.api.sdk.enums.SuccessLevel;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.AggregatedPermissionTemplateJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.CreateNewCommentJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentNotificationDataJson;
import com.valnoro.api.sdk.json.DocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.DocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.EntityInRoomResponseJson;
import com.valnoro.api.sdk.json.EntityPermissionJson;
import com.valnoro.api.sdk.json.ErrorInfoJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.FolderPendingPermissionRequestsJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.IManageDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.InvitationMessagesInfoJson;
import com.valnoro.api.sdk.json.InvitationMessagesJson;
import com.valnoro.api.sdk.json.ItemErrorInfoJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.LockDocumentsRequestJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionRequestUserAndTypeJson;
import com.valnoro.api.sdk.json.PermissionTemplatePayloadJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.PermissionsTemplateForFolderRequestJson;
import com.valnoro.api.sdk.json.PermissionsTemplateRequestJson;
import com.valnoro.api.sdk.json.PermissionsToUserForGetPermissionsJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientDocumentPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.TransientFolderPendingPermissionRequestJson;
import com.valnoro.api.sdk.json.TransientFolderPermissionRequestsResultsJson;
import com.valnoro.api.sdk.json.UserDirectMembershipResolveDataJson;
import com.valnoro.api.sdk.json.UserShareNewFilesNotificationJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.connectors.common.JacksonContextResolver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unchecked warnings are suppressed because SDK item lists come back as raw lists of BaseJson and
 * are cast to concrete JSON types (templates, workspaces, entity permissions) throughout the
 * class.
 */
@SuppressWarnings("unchecked")
public class ValnoroNotificationManager {

    /**
     * Shared Jackson resolver that ShownNotificationInfo uses to parse the document list JSON
     * embedded as a string in share pushes. It is public and static, so other code can reuse the
     * same configured mapper.
     */
    public static final JacksonContextResolver JACKSON_CONTEXT_RESOLVER = new JacksonContextResolver();

    /**
     * Extra key for the notification id in every intent this class builds. isFcmNotification
     * treats a non-zero value as proof that an intent came from one of these notifications, and
     * launcher intents started from the action handlers put -1 here.
     */
    private static final String FCM_NOTIFICATION_ID = "fcm.valnoro.notificationid";

    /**
     * Extra key for the notification's link, copied into every action-button intent.
     * onNotificationRemovedReply reads it when the entry is no longer in the in-memory list.
     */
    private static final String FCM_NOTIFICATION_LINK = "fcm.valnoro.notification.link";

    /**
     * Extra key for the document uuid, written by addActionButton and read back by
     * onNotificationRemovedReply as the fallback source of the uuid for a reply.
     */
    private static final String FCM_NOTIFICATION_FILE_UUID = "fcm.valnoro.notification.fileuuid";

    /**
     * Extra key for the comment uuid a reply attaches to. addActionButton fills it with
     * parentCommentUuid, or with commentUuid when that is empty.
     */
    private static final String FCM_NOTIFICATION_COMMENT_UUID = "fcm.valnoro.notification.commentuuid";

    /**
     * Extra key under which the permission request JSON built by getPermissionRequestJson is
     * handed to LaunchActivity, both from the content intent and from the manage action.
     */
    private static final String PERMISSION_REQUSET = "permission_request";

    /**
     * Extra key that marks which action started LaunchActivity; openWithNow stores
     * OPEN_WITH_ACTION under it together with the document id.
     */
    public static final String PUSH_NOTIFICATION_ACTION = "push_notification_action";

    /**
     * Intent action of the reply button's broadcast. onNotificationRemovedReply compares the
     * incoming action with this value, case-insensitively, to tell a reply from a dismissal.
     */
    public static String REPLY_ACTION = "com.solmetro.valnoro.model.REPLY_ACTION";

    /**
     * Intent action of the lock-again button, offered only on notifications about a document
     * unlocked by timeout or by another user.
     */
    public static String LOCK_AGAIN_ACTION = "com.solmetro.valnoro.model.LOCK_AGAIN_ACTION";

    /**
     * Intent action of the open-with button. sendNotification adds that button only for
     * single-document types whose document can't be viewed in the app or may be downloaded in its
     * original form.
     */
    public static String OPEN_WITH_ACTION = "com.solmetro.valnoro.model.OPEN_WITH_ACTION";

    /**
     * Intent action of the approve button on permission request notifications; the matching
     * handler is onNotificationRemovedApproveOrDenyRequest called with approveRequest set to true.
     */
    public static String APPROVE_REQUEST_ACTION = "com.solmetro.valnoro.model.APPROVE_REQUEST_ACTION";

    /**
     * Intent action of the deny button on permission request notifications; it leads to
     * denyRequest through the same handler, called with approveRequest set to false.
     */
    public static String DENY_REQUEST_ACTION = "com.solmetro.valnoro.model.DENY_REQUEST_ACTION";

    /**
     * Intent action of the manage button, which sendNotification adds to permission request
     * notifications except comment requests; it is handled by onNotificationManageRequest.
     */
    public static String MANAGE_REQUEST_ACTION = "com.solmetro.valnoro.model.MANAGE_REQUEST_ACTION";

    /**
     * The single instance. It is set lazily by getInstance and is never reset.
     */
    private static ValnoroNotificationManager mValnoroNotificationManager = null;

    private static final Class WD_LOG_TAG = ValnoroNotificationManager.class;

    private static final String WORKSPACE = "workspace";

    private static final String DOCUMENT_ID = "documentId";

    /**
     * RemoteInput result key for the reply text. The reply action in addActionButton and
     * getReplyMessage must use the same key, or the typed text is lost.
     */
    public static final String KEY_REPLY = "key_reply";

    /**
     * Cap, in characters, on the comment excerpt that formattedCommentData appends to comment
     * notifications; longer text is cut and "..." is added.
     */
    private static final int MAX_COMMENT_LENGTH = 50;

    /**
     * Base name of the per-account preference key that holds the number of notifications counted
     * as shown; setShownNotifications reads and writes it, and registration resets it to 0.
     */
    private static final String NOTIFICATIONS = "push_notification_number";

    /**
     * Fixed id of the group summary notification. Message notifications use ids counted up from
     * mInd, so the first of them is 1012.
     */
    private static final int FCM_SUMMARY_NOTIFICATION_IND = 100;

    /**
     * Group key shared by every message notification and by the summary, so Android can bundle
     * them under one summary on Android N and later.
     */
    private static final String FCM_NOTIFICATION_GROUP = "wd";

    /**
     * Prefix of the notification channel id. The channel actually used is this prefix followed by
     * channelCount, for example the prefix plus "1" at start.
     */
    private String PUSH_CHANNEL_ID = "blackberry_workspaces_push_notification";

    /**
     * Numeric suffix of the current channel. Android doesn't let an app change a channel's sound
     * after creation, so sendNotification deletes the channel and moves to the next suffix when
     * the user's sound changes.
     */
    private int channelCount = 1;

    /**
     * Sound the current channel was created with. sendNotification compares it with the current
     * setting to decide whether a new channel is needed.
     */
    private Uri mNotificationSoundUri = null;

    /**
     * Application context taken from the constructor's context, so the singleton never holds on to
     * the caller's activity.
     */
    private Context mContext;

    /**
     * Compat notification manager used to post and cancel notifications; onMessageReceived
     * replaces it with one from the context it is given.
     */
    private NotificationManagerCompat notificationManager;

    /**
     * Id of the most recently created notification. It is incremented before each new one, so ids
     * start at 1012 and grow for the life of the process.
     */
    private int mInd = 1011;

    /**
     * Server URL for which FCM registration last succeeded. Null means not registered, and
     * isAccountChanged compares it with the active account's server.
     */
    private String mSvrUrl = null;

    /**
     * Whether push notifications are enabled. It starts from NotificationUtils, is changed by
     * showNotifications, and when false onMessageReceived drops every message.
     */
    private boolean mShowNotifications = true;

    /**
     * Notifications currently shown, kept in memory only. Action handlers find an entry by its id
     * and remove it; after a process restart the list is empty, and only the reply path falls back
     * to intent extras.
     */
    private ArrayList<ShownNotificationInfo> mShownNotofocations = new ArrayList<ShownNotificationInfo> ();

    private String mFilePolled = null;

    private Long mFilePolledDate = null;

    /**
     * One shown notification: the raw push data map plus the title, text, ticker and link derived
     * from it. It is an inner class so it can reach mContext for string resources and
     * formattedCommentData.
     */
    private class ShownNotificationInfo{

        /**
         * Link opened by the content intent. It defaults to the push's "url" and is replaced by
         * the first document's url for single-file share types.
         */
        private String mLink;
        private String  mPushNotificationsType;
        private String mFileName;
        private String mName;
        private String mTitle;
        private String mText;
        private String mTicker;
        /**
         * Notification id used to post, replace and cancel this notification, and to find this
         * entry again when an action comes back.
         */
        private int mInd;
        /**
         * Key that groups comment notifications: document guid plus "#" plus type, as built by
         * getLinkSign.
         */
        private String mLinkSign;
        /**
         * How many pushes have been merged into this notification. Above 1 the title switches to
         * the counted form and every action button is withheld.
         */
        private int mNumOfLinks;
        /**
         * Extra JSON passed to LaunchActivity with the content intent; it is set only for message
         * notifications, where it holds the fetched invitation messages.
         */
        private BaseJson mExtraInfoJson;
        private Map<String, String> mNotificationData;

        /**
         * mNumOfLinks must be 1 before setNotificationParams runs, because that method reads it to
         * choose between the single and the merged title.
         */
        public ShownNotificationInfo(String pushNotificationsType, Map<String, String> notificationData, int ind, String linkSign, BaseJson extraInfoJson) {
            this.mPushNotificationsType = pushNotificationsType;
            this.mInd = ind;
            this.mLinkSign = linkSign;
            this.mNumOfLinks = 1;
            this.mExtraInfoJson = extraInfoJson;
            this.mNotificationData = notificationData;
            setNotificationParams(mNotificationData);
        }

        /**
         * Returns null both when the data map is missing and when the key is absent, so callers
         * can't tell these cases apart.
         */
        private String getNotificationParam(String param) {
            if (mNotificationData != null && mNotificationData.containsKey(param))
                return mNotificationData.get(param);
            else
                return null;
        }

        /**
         * Writes into the push data map itself. sendNotification uses this to cache a fileUuid
         * derived from the URL, so a later open-with action finds it under the usual key.
         */
        private void putNotificationParam(String key, String val) {
            if (mNotificationData != null)
                mNotificationData.put(key, val);

        }

        /**
         * Recomputes every display field from a push data map. It runs at construction and again
         * when a later comment push is merged, in which case the new map replaces the old one.
         * Order matters: name fallbacks first, then the link, then per-type title and text, and
         * finally overrides for merged or multi-file notifications.
         */
        private void setNotificationParams(Map<String, String> notificationData) {
            this.mNotificationData = notificationData;

            // Unlike getNotificationParam, this method reads the map without a null check, so the
            // map must not be null.
            mFileName = mNotificationData.get("fileName");
            mName = mNotificationData.get("name");

            // "fileName" and "name" fill in for each other. A folder push that carries only "name"
            // still gets a title, and a file push with only "fileName" still has a name for the
            // message cases.
            if (mFileName == null && mName != null) {
                mFileName = mName;
            }

            if (mFileName != null && mName == null) {
                mName = mFileName;
            }

            mLink = mNotificationData.get("url");
            // For single-file shares, the "documentNotificationDataJsonList" value is a JSON
            // array. Wrapping it as the field of an object lets it parse as
            // UserShareNewFilesNotificationJson, and the first entry supplies the name and link.
            // An empty list or bad JSON throws, which is logged, and the values from "fileName"
            // and "url" stay.
            if (mPushNotificationsType.equals("SHARED_FILE") ||
                    mPushNotificationsType.equals("RECEIVED_FILE") ||
                        mPushNotificationsType.equals("SHARED_FILE_WITH_READ_CONFIRMATION")) {
                String json = "{\"documentNotificationDataJsonList\":" + mNotificationData.get("documentNotificationDataJsonList") + "}";
                try {
                    UserShareNewFilesNotificationJson sharedFiles = JACKSON_CONTEXT_RESOLVER.getContext(UserShareNewFilesNotificationJson.class).readValue(json, UserShareNewFilesNotificationJson.class);
                    mFileName = sharedFiles.getDocumentNotificationDataJsonList().get(0).getFileName();
                    mName = mFileName;
                    mLink = sharedFiles.getDocumentNotificationDataJsonList().get(0).getUrl();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }

            // Defaults for types the switch doesn't handle: the title and ticker are the file
            // name, and the text is the raw type string. The switch never changes the ticker
            // afterwards.
            mTitle = mTicker = mFileName;
            mText = mPushNotificationsType;
            // The comment excerpt is computed for every type but is appended only in the two
            // comment cases below.
            String commentData = formattedCommentData(mNotificationData.get("commentData"));

            // Each case picks a string resource for the type and formats it with the push's
            // "sender" value. Most cases use the file name as title; shared folders and workspaces
            // use the name instead.
            switch (mPushNotificationsType) {
                case "SHARED_FOLDER":
                    mTitle = mName;
                    mText = mContext.getResources().getString(R.string.notification_shared_folder_text, mNotificationData.get("sender"));
                    break;
                case "SHARED_WORKSPACE":
                    mTitle = mName;
                    mText = mContext.getResources().getString(R.string.notification_shared_workspace_text, mNotificationData.get("sender"));
                    break;
                case "SHARED_FILE":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_received_file_text, mNotificationData.get("sender"));
                    break;
                case "UPDATE_FILE":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_updated_file_text, mNotificationData.get("sender"));
                    break;
                case "RECEIVED_FILE":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_received_copy_text, mNotificationData.get("sender"));
                    break;
                case "COMMENTS_MENTIONED":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_comments_mentioned_text, mNotificationData.get("sender"));
                    mText += commentData;
                    break;
                case "COMMENTS_REPLIED":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_comments_reply_text, mNotificationData.get("sender"));
                    mText += commentData;
                    break;
                case "READ_CONFIRMATION":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_read_confirmation_text, mNotificationData.get("sender"));
                    break;
                case "RECEIVED_FILE_WITH_READ_CONFIRMATION":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_received_file_read_confirmation_text, mNotificationData.get("sender"));
                    break;
                case "SHARED_FILE_WITH_READ_CONFIRMATION":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_shared_file_requested_confirmation_text, mNotificationData.get("sender"));
                    break;
                case "UPDATE_FILE_WITH_READ_CONFIRMATION":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_updated_file_requested_confirmation_text, mNotificationData.get("sender"));
                    break;
                case "SHARED_ANNOTATIONS":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_shared_annotations_text, mNotificationData.get("sender"));
                    break;
                case "UNLOCKED_DOCUMENT_BY_TIMEOUT":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_unlocked_expired);
                    break;
                case "UNLOCKED_DOCUMENT_BY_ANOTHER_USER":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_unlocked_by_another_user, mNotificationData.get("sender"));
                    break;
                case "NEW_VERSION":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_new_version_file_text, mNotificationData.get("sender"));
                    break;
                // The three permission request types share one case. The inner switch picks the
                // resource, with view access as the default.
                case "VIEW_PERMISSION_REQUEST":
                case "COMMENT_PERMISSION_REQUEST":
                case "EXTENSION_PERMISSION_REQUEST":
                    mTitle = mFileName;
                    String fUuid = mNotificationData.get("fileUuid");
                    Boolean isRootFolder = false;
                    int id = R.string.notification_permission_request_file_view_text;
                    switch (mPushNotificationsType) {
                        case "COMMENT_PERMISSION_REQUEST":
                            id = R.string.notification_permission_request_file_comment_text;
                            break;
                        case "EXTENSION_PERMISSION_REQUEST":
                            id = R.string.notification_permission_request_extension;
                            break;
                        default:
                    }

                    // A request without fileUuid concerns a folder: the folder access text is used
                    // and the title becomes folderName. If rootFolder parses as true, the
                    // workspace text and workspaceName are used instead. Boolean.parseBoolean
                    // returns false for null, so a missing flag means a plain folder. Example:
                    // VIEW_PERMISSION_REQUEST, no fileUuid, rootFolder "true" gives the workspace
                    // access text titled with workspaceName.
                    if (fUuid == null) {
                        id = R.string.notification_permission_request_folder_access_text;
                        isRootFolder = Boolean.parseBoolean(mNotificationData.get("rootFolder"));
                        mTitle = mNotificationData.get("folderName");
                        if (isRootFolder) {
                            id = R.string.notification_permission_request_workspace_access_text;
                            mTitle = mNotificationData.get("workspaceName");
                        }
                    }
                    mText = mContext.getResources().getString(id, mNotificationData.get("sender"));
                    break;
                // Approval and denial responses apply the same title fallback as the requests:
                // folderName when there is no fileUuid, and workspaceName when rootFolder is true.
                case "PERMISSION_RESPONSE_APPROVED":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_approved_request, mNotificationData.get("sender"));
                    if (mNotificationData.get("fileUuid") == null) {
                        mTitle = mNotificationData.get("folderName");
                        if (Boolean.parseBoolean(mNotificationData.get("rootFolder")))
                            mTitle = mNotificationData.get("workspaceName");
                    }
                    break;
                case "PERMISSION_RESPONSE_DENIED":
                    mTitle = mFileName;
                    mText = mContext.getResources().getString(R.string.notification_deny_request, mNotificationData.get("sender"));
                    if (mNotificationData.get("fileUuid") == null) {
                        mTitle = mNotificationData.get("folderName");
                        if (Boolean.parseBoolean(mNotificationData.get("rootFolder")))
                            mTitle = mNotificationData.get("workspaceName");
                    }
                    break;
                // Message pushes use the file name only for document messages; workspace and
                // folder messages use the name. A non-empty messageTitle goes on a new line after
                // a colon, so the text reads as the sender line, ":", then the title.
                case "SEND_WORKSPACE_MESSAGE":
                case "SEND_FOLDER_MESSAGE":
                case "SEND_DOCUMENT_MESSAGE":
                    mTitle = mPushNotificationsType.equals("SEND_DOCUMENT_MESSAGE") ? mFileName : mName;
                    mText = mContext.getResources().getString(R.string.notification_message_text, mNotificationData.get("sender"));
                    String messageTitle = mNotificationData.get("messageTitle");
                    if (!TextUtils.isEmpty(messageTitle))
                        mText += ":" + "\n" + messageTitle;
                    break;

                default:
                    break;
            }

            // A notification that holds one push may still refine its title from the embedded
            // document list; merged comment notifications skip this block and take the counted
            // title in the else branch.
            if (mNumOfLinks == 1) {
                // These single-file types parse the document list again as one object. The first
                // and last characters, the brackets of a one-element array such as [{...}], are
                // stripped and the rest is parsed as DocumentNotificationDataJson. A parse failure
                // is logged, and the earlier title and link stay.
                if (mPushNotificationsType.equals("SHARED_FILE") ||
                        mPushNotificationsType.equals("RECEIVED_FILE") ||
                            mPushNotificationsType.equals("RECEIVED_FILE_WITH_READ_CONFIRMATION")) {
                    String json = mNotificationData.get("documentNotificationDataJsonList");
                    json = json.substring(1, json.length()-1);
                    try {
                        DocumentNotificationDataJson sharedFiles = JACKSON_CONTEXT_RESOLVER.getContext(DocumentNotificationDataJson.class).readValue(json, DocumentNotificationDataJson.class);
                        mLink = sharedFiles.getUrl();
                        mFileName = sharedFiles.getFileName();
                        mTitle = mFileName;
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                // Multi-file types show a count instead of a name. The text is first cleared, so a
                // type that matches none of the text branches below ends with empty text rather
                // than its raw type string.
                if (mPushNotificationsType.equals("SHARED_FILE_MULTI") ||
                            mPushNotificationsType.equals("RECEIVED_FILE_MULTI") ||
                                mPushNotificationsType.equals("SHARED_FILE_MULTI_WITH_READ_CONFIRMATION") ||
                                    mPushNotificationsType.equals("RECEIVED_FILE_MULTI_WITH_READ_CONFIRMATION")) {

                    mText = "";
                    String json = "{\"documentNotificationDataJsonList\":" + mNotificationData.get("documentNotificationDataJsonList") + "}";

                    try {
                        // The number of entries in the list becomes the count. Example: three
                        // shared documents give the shared-files title formatted with "3", and for
                        // SHARED_FILE_MULTI the text is formatted with the sender and "3".
                        UserShareNewFilesNotificationJson sharedFiles = JACKSON_CONTEXT_RESOLVER.getContext(UserShareNewFilesNotificationJson.class).readValue(json, UserShareNewFilesNotificationJson.class);
                        int len = sharedFiles.getDocumentNotificationDataJsonList().size();

                        if (mPushNotificationsType.equals("SHARED_FILE_MULTI") ||
                                mPushNotificationsType.equals("SHARED_FILE_MULTI_WITH_READ_CONFIRMATION"))
                            mTitle = mContext.getResources().getString(R.string.notification_shared_files_multi_title, String.valueOf(len));
                        else
                            mTitle = mContext.getResources().getString(R.string.notification_received_files_multi_title, String.valueOf(len));

                        if (mPushNotificationsType.equals("SHARED_FILE_MULTI_WITH_READ_CONFIRMATION"))
                            mText = mContext.getResources().getString(R.string.notification_shared_multi_files_requested_confirmation_text, mNotificationData.get("sender"), String.valueOf(len));
                        if (mPushNotificationsType.equals("RECEIVED_FILE_MULTI"))
                            mText = mContext.getResources().getString(R.string.notification_received_multi_files_text, mNotificationData.get("sender"), String.valueOf(len));

                        if (mPushNotificationsType.equals("RECEIVED_FILE_MULTI_WITH_READ_CONFIRMATION"))
                            mText = mContext.getResources().getString(R.string.notification_received_multi_files_requested_confirmation_text, mNotificationData.get("sender"), String.valueOf(len));
                        if (mPushNotificationsType.equals("SHARED_FILE_MULTI"))
                            mText = mContext.getResources().getString(R.string.notification_shared_multi_files_text, mNotificationData.get("sender"), String.valueOf(len));
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                }
            } else {
                // Merged comment notifications show how many pushes they hold together with the
                // file name. Example: the second comment push on one document gives mNumOfLinks 2,
                // so the title is formatted with "2" and the file name; the text comes from the
                // latest push.
                mTitle = mContext.getResources().getString(R.string.notification_comments_mentioned_title_multiple, String.valueOf(mNumOfLinks), mFileName);
            }
        }

        public void setText (String text) {
            mText = text;
        }

        public void setLink(String link) { mLink = link; }

        /**
         * Only a notification holding a single comment push offers a reply. The reply needs the
         * comment uuid from the data map, and a merged entry keeps only the latest push's map.
         */
        public boolean getWithReply() {
            if (mNumOfLinks > 1)
                return false;

            if (mPushNotificationsType.equals("COMMENTS_MENTIONED") ||
                    mPushNotificationsType.equals("COMMENTS_REPLIED")) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * The lock-again button goes only on single notifications reporting that a document was
         * unlocked, whether by timeout or by another user.
         */
        public boolean getWithLockAgain() {
            if (mNumOfLinks > 1)
                return false;

            if (mPushNotificationsType.equals("UNLOCKED_DOCUMENT_BY_TIMEOUT") ||
                    mPushNotificationsType.equals("UNLOCKED_DOCUMENT_BY_ANOTHER_USER")) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * True for the three permission request types when not merged. sendNotification uses it to
         * add the approve, deny and manage buttons and to build the request content intent, and
         * getPermissionRequestLink depends on it.
         */
        public boolean getWithPermissionRequest() {
            if (mNumOfLinks > 1)
                return false;

            if (mPushNotificationsType.equals("VIEW_PERMISSION_REQUEST") ||
                    mPushNotificationsType.equals("COMMENT_PERMISSION_REQUEST") ||
                        mPushNotificationsType.equals("EXTENSION_PERMISSION_REQUEST")) {
                return true;
            } else {
                return false;
            }
        }

        public String getTitle() { return mTitle; }

        public String getText() { return mText; }

        public String getTicker() { return mTicker; }

        public String getLink() { return mLink; }

        public int getInd() { return mInd; }

        /**
         * Must be called before setNotificationParams, as onMessageReceived does, so that the
         * recomputed title takes the counted form.
         */
        public int incNumOfLinks() {
            mNumOfLinks++;
            return mNumOfLinks;
        }

        public String getLinkSign() { return mLinkSign; }

        public BaseJson getExtraInfoJson() { return mExtraInfoJson; }

        /**
         * Returns null for types that aren't permission requests. Otherwise the link is the push's
         * siteUrl followed by "/permissionrequest/ngdox/#/", which becomes the data of the
         * LaunchActivity intent.
         */
        public Uri getPermissionRequestLink() {
            if (!getWithPermissionRequest())
                return null;
            else {
                String sv = getNotificationParam("siteUrl");
                return Uri.parse(sv + "/permissionrequest" + "/ngdox/#/");
            }
        }

        /**
         * Built the same way from siteUrl with "/openwith/ngdox/#/", with no type check;
         * openWithNow sets it as the intent data.
         */
        public Uri getOpenWithLink() {
            String sv = getNotificationParam("siteUrl");
            return Uri.parse(sv  + "/openwith" + "/ngdox/#/");
        }

        /**
         * Types that concern a single document the user can open. The open-with button also
         * requires the permission check on the looked-up document in sendNotification.
         */
        public boolean shouldShowOpenWith(){
            return mPushNotificationsType.equals("SHARED_FILE") ||
                    mPushNotificationsType.equals("RECEIVED_FILE") ||
                        mPushNotificationsType.equals("SHARED_ANNOTATIONS") ||
                            mPushNotificationsType.equals("READ_CONFIRMATION") ||
                                mPushNotificationsType.equals("SHARED_FILE_WITH_READ_CONFIRMATION") ||
                                    mPushNotificationsType.equals("UPDATE_FILE") ||
                                        mPushNotificationsType.equals("UPDATE_FILE_WITH_READ_CONFIRMATION") ||
                                            mPushNotificationsType.equals("RECEIVED_FILE_WITH_READ_CONFIRMATION") ||
                                                mPushNotificationsType.equals("NEW_VERSION");
        }
    }

    /**
     * Retries registration each time the network comes back and the server answers. The
     * unavailable event is only logged, and the registration state is left unchanged.
     */
    private final AbstractValnoRoEventListener mAbstractValnoRoEventListener = new AbstractValnoRoEventListener() {
        @Override
        public void onValnoRoEventOccurred(int eventCode, Bundle data) {
            if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE && NetworkHelper.isServerReachable(mContext)) {
                WDLog.getLog().debug(WD_LOG_TAG, "------VALNORO_NETWORK_AVAILABLE----");
                registerAccountIfChanged();
            }
            if (eventCode == ValnoRoAppEvents.VALNORO_EVENT_NETWORK_UNAVAILABLE) {
                WDLog.getLog().debug(WD_LOG_TAG, "------VALNORO_NETWORK_.._UN_AVAILABLE----");
            }
        }
    };

    /**
     * The event listener is registered before mContext is assigned; it reads mContext only when an
     * event arrives. The sound is read before setPushNotificationChannel because a new channel is
     * created with it.
     */
    private ValnoroNotificationManager(Context context) {
        notificationManager = NotificationManagerCompat.from(context);
        ValnoRoEventManager.getInstance().addListener(mAbstractValnoRoEventListener);
        mContext = context.getApplicationContext();
        mShowNotifications = NotificationUtils.isNotificationEnabled(mContext);
        mNotificationSoundUri = NotificationUtils.getNotificationSound(context);
        setPushNotificationChannel(context);
    }

    /**
     * Not synchronized: the first call with a non-null context creates the instance, and later
     * contexts are ignored. A call with null before any creation returns null.
     */
    public static ValnoroNotificationManager getInstance(Context context) {
        if (mValnoroNotificationManager == null  && context != null) {
            mValnoroNotificationManager = new ValnoroNotificationManager(context);
        }
        return mValnoroNotificationManager;
    }

    /**
     * Each space-separated token wrapped in angle brackets loses them, up to the first ">". Tokens
     * are rejoined with a trailing space, and the result is cut at 50 characters plus "..." and
     * prefixed with a newline. Example: "hi <bob> there" gives "hi bob there " (13 characters, no
     * cut) and then "\nhi bob there ". Null input gives "", with no newline.
     */
    private String formattedCommentData(String commentData) {
        String formatted = "";

        if (commentData == null)
            return formatted;

        String[] parts = commentData.split(" ");
        for (String part : parts) {
            String handle = part;
            if (part.startsWith("<") && part.endsWith(">")) {
                int ind = part.indexOf(">");
                handle = part.substring(1, ind);
            }
            formatted = formatted + handle + " ";
        }

        int len =  formatted.length();
        if (len > MAX_COMMENT_LENGTH) {
            formatted = formatted.substring(0, MAX_COMMENT_LENGTH) + "...";
        }
        formatted = "\n" + formatted;
        return formatted;
    }

    /**
     * Allow-list of push types this class can display. Anything else, including null, is logged
     * and dropped by onMessageReceived before any notification state changes.
     */
    private boolean isKnownNotification(String msgType) {
        if (msgType == null)
            return false;

        if (msgType.equals("COMMENTS_MENTIONED") ||
                msgType.equals("COMMENTS_REPLIED") ||
                msgType.equals("SHARED_WORKSPACE") ||
                msgType.equals("SHARED_FOLDER") ||
                msgType.equals("RECEIVED_FILE") ||
                msgType.equals("RECEIVED_FILE_MULTI") ||
                msgType.equals("SHARED_FILE_MULTI") ||
                msgType.equals("SHARED_FILE") ||
                msgType.equals("SHARED_ANNOTATIONS") ||
                msgType.equals("READ_CONFIRMATION") ||
                msgType.equals("READ_CONFIRMATION_MULTI") ||
                msgType.equals("SEND_WORKSPACE_MESSAGE") ||
                msgType.equals("SEND_DOCUMENT_MESSAGE") ||
                msgType.equals("SEND_FOLDER_MESSAGE") ||
                msgType.equals("UNLOCKED_DOCUMENT_BY_TIMEOUT") ||
                msgType.equals("UNLOCKED_DOCUMENT_BY_ANOTHER_USER") ||
                msgType.equals("SHARED_FILE_MULTI_WITH_READ_CONFIRMATION") ||
                msgType.equals("SHARED_FILE_WITH_READ_CONFIRMATION") ||
                msgType.equals("UPDATE_FILE") ||
                msgType.equals("UPDATE_FILE_WITH_READ_CONFIRMATION") ||
                msgType.equals("RECEIVED_FILE_WITH_READ_CONFIRMATION") ||
                msgType.equals("RECEIVED_FILE_MULTI_WITH_READ_CONFIRMATION") ||
                msgType.equals("NEW_VERSION") ||
                msgType.equals("VIEW_PERMISSION_REQUEST") ||
                msgType.equals("COMMENT_PERMISSION_REQUEST") ||
                msgType.equals("EXTENSION_PERMISSION_REQUEST") ||
                msgType.equals("PERMISSION_RESPONSE_APPROVED") ||
                msgType.equals("PERMISSION_RESPONSE_DENIED")) {
            return true;
        } else  {
            WDLog.getLog().debug(WD_LOG_TAG, "UN KnownNotification - " + msgType);
            return false;
        }
    }

    /**
     * Order of checks: enabled flag, known type, matching server, then either merge into an
     * existing comment notification or create a new one. Only the new-notification path changes
     * the list and the shown counter.
     */
    public void onMessageReceived(RemoteMessage remoteMessage, Context context) {

        if (!mShowNotifications) {
            WDLog.getLog().debug(WD_LOG_TAG, "---onMessageReceived--- but...NOT SHOWN");
            return;
        }

        // Passing this check also guarantees msgType is non-null, which the equals calls further
        // down rely on.
        if (remoteMessage == null || remoteMessage.getData() == null || !isKnownNotification(remoteMessage.getData().get("pushNotificationsType"))) {
            WDLog.getLog().debug(WD_LOG_TAG, "---onMessageReceived--- but...UN KnownNotification");
            return;
        }

        // Pushes for another server than the active account's are dropped, compared
        // case-insensitively. When there is no active account the check is skipped and every
        // server's pushes pass.
        String sv = getAccountServer(mContext);
        if (sv != null && sv.compareToIgnoreCase(remoteMessage.getData().get("siteUrl")) != 0) {
            WDLog.getLog().debug(WD_LOG_TAG, "---onMessageReceived--- but...from wrong server:");
            return;
        }

        // Refreshed from the caller's context so that posting uses the context of the current
        // delivery.
        notificationManager = NotificationManagerCompat.from(context);

        String msgType = remoteMessage.getData().get("pushNotificationsType");

        String link = remoteMessage.getData().get("url");
        if (msgType != null && (msgType.equals("COMMENTS_MENTIONED") || msgType.equals("COMMENTS_REPLIED") )
                    &&  isFilePolled(link)) {
            WDLog.getLog().debug(WD_LOG_TAG, "---onMessageReceived--- but...File comments are visible (polled)");
            return;
        }

        // Comment pushes on the same document and of the same type get the same sign. When the
        // link can't be resolved, the sign is just "#" plus the type.
        String linkSign = getLinkSign(link, msgType);
        boolean appended = false;
        ShownNotificationInfo shownNotificationInfoAppend = null;
        // Only comment pushes merge, and only when the sign is not empty. The first entry with an
        // equal sign, ignoring case, takes the new data and a higher count, and the loop stops
        // there.
        if (!TextUtils.isEmpty(linkSign) && (msgType.equals("COMMENTS_MENTIONED") || msgType.equals("COMMENTS_REPLIED") )) {
            for (final ShownNotificationInfo shownNotificationInfo : mShownNotofocations) {
                if (shownNotificationInfo.getLinkSign().equalsIgnoreCase(linkSign)) {
                    shownNotificationInfoAppend = shownNotificationInfo;
                    shownNotificationInfoAppend.incNumOfLinks();
                    shownNotificationInfoAppend.setNotificationParams(remoteMessage.getData());
                    appended = true;
                    break;
                }
            }
        }

        // A merged push reposts under the existing id, which replaces the shown notification. The
        // list and the shown counter stay as they are.
        if (appended) {
            sendNotification(context, shownNotificationInfoAppend);
            WDLog.getLog().debug(WD_LOG_TAG, "---onMessageReceived--- appended no");
        } else {
            // Only new notifications consume an id; setShownNotifications(0) in the log line reads
            // the counter without changing it.
            mInd = mInd + 1;
            WDLog.getLog().debug(WD_LOG_TAG, "---onMessageReceived--- (" + setShownNotifications(0) + ") notificationId=" + mInd);

            // Final copies for the asynchronous callback. newInd keeps this push's id even if mInd
            // advances before the invitation messages arrive.
            final String newNotificationType = msgType;
            final String newLinkSign = linkSign;
            final String newLink = link;
            final int newInd = mInd;

            // Message pushes first fetch the messages named by the link's "message" query
            // parameters; a Set drops repeated uuids. The notification is posted only when
            // GetInviteMessagesTask calls back, and it carries the result as extra info.
            if (isSendMessageType(msgType)) {
                InvitationMessagesJson invitationMessagesJson = new InvitationMessagesJson();
                List<String>  msgUrlParams =  Uri.parse(newLink).getQueryParameters("message");
                Set<String> messagesUuidSet = new HashSet<>(msgUrlParams);
                invitationMessagesJson.setMessagesUuids(messagesUuidSet);

                new GetInviteMessagesTask(context, invitationMessagesJson, new GetInviteMessagesTask.GetInviteMessagesCallbackInterface() {
                    @Override
                    public void onGetInviteMessagesFinished(final Context context, final InvitationMessagesInfoJson invitationMessagesInfoJson){

                        sendNotificationAndSetSummary(context, newNotificationType, remoteMessage.getData(), newInd, newLinkSign, invitationMessagesInfoJson);
                    }
                }).execute();

            } else {
                sendNotificationAndSetSummary(context, newNotificationType, remoteMessage.getData(), mInd, newLinkSign, null);
            }
        }
    }

    /**
     * Matches the three message types, which need the extra invitation fetch before posting.
     * Callers pass a type already checked by isKnownNotification, so it is never null here.
     */
    private Boolean isSendMessageType(String type) {
        switch (type) {
            case "SEND_WORKSPACE_MESSAGE":
            case "SEND_FOLDER_MESSAGE":
            case "SEND_DOCUMENT_MESSAGE":
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Posts the new notification, records it in the list so action handlers can find it by id,
     * refreshes the group summary, and then adds one to the persisted shown counter.
     */
    private void sendNotificationAndSetSummary (Context context, String newNotificationType,
                                                Map<String, String> data, int ind, String newLinkSign,
                                                final InvitationMessagesInfoJson invitationMessagesInfoJson){

        ShownNotificationInfo shownNotificationInfoNew = new ShownNotificationInfo(newNotificationType, data, ind, newLinkSign, invitationMessagesInfoJson);
        sendNotification(context, shownNotificationInfoNew);
        mShownNotofocations.add(shownNotificationInfoNew);
        setSummaryNotification(context);
        setShownNotifications(1);
    }

    private String getLinkSign(String link, String nType) {

        if (TextUtils.isEmpty(link))
            return "";

        // Links in the form "/ngdox" are rewritten to the hash form "/ngdox/#" unless already
        // hashed or in the "/ngdox/s/" form. Example: ".../ngdox/doc/1" becomes
        // ".../ngdox/#/doc/1" before the link handler validates it.
        if (link.contains("/ngdox") && !link.contains("/ngdox/s/") && !link.contains("/ngdox/#") )
            link = link.replace("/ngdox", "/ngdox/#");

        Uri uri = Uri.parse(link);
        DocumentLinkHandler documentLinkHandler =
                ValnoRoAPIClientFactory.getValnoRoDocumentLinkHandler (mContext, ValnoRoAccountManager.getActiveAccount(mContext));

        String linkSign = "";
        // A link that fails validation, or whose guid lookup throws one of the three logged
        // exceptions, leaves the guid part empty.
        if (documentLinkHandler.validateUri(uri)) {
            try{
                linkSign = documentLinkHandler.getGuidFromUri (uri);
            } catch (ValnoroNetworkException e) {
                WDLog.getLog().printStackTrace(e);
            } catch (ValnoRoAccountException e) {
                WDLog.getLog().printStackTrace(e);
            } catch (ValnoroServerException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        if (nType != null)
            linkSign += "#" + nType;

        return linkSign;
    }

    /**
     * True only for intents carrying a non-zero notification id under FCM_NOTIFICATION_ID; a null
     * intent or missing extras give false.
     */
    public static boolean isFcmNotification(Intent intent) {
        if (intent != null && intent.getExtras() != null &&
                intent.getExtras().getInt(FCM_NOTIFICATION_ID, 0) != 0)
            return true;
        else
            return false;
    }

    //REPLY_ACTION and DISMISS
    public void onNotificationRemovedReply(Context context, Intent intent){

        // Handles both the reply button and the dismiss broadcast from createOnDismissedIntent;
        // the dismiss intent has no action, so replyAction stays false for it.
        if (!isFcmNotification(intent))
            return;

        boolean replyAction = false;
        if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase(REPLY_ACTION))
            replyAction = true;

        // Either way the notification leaves the screen, so the shown counter drops by one (never
        // below 0). Only a reply cancels explicitly, because a dismissed notification is already
        // gone.
        setShownNotifications(-1);
        String fileUuid = "";
        String commentUuid = "";
        String link = "";
        int notificationId = intent.getExtras().getInt(FCM_NOTIFICATION_ID);
        if (replyAction) {
            notificationManager.cancel(notificationId);
        }

        // The in-memory list is not persisted and can be empty or lack this id. In that case the
        // link and uuids carried in the intent extras by addActionButton are used instead.
        boolean found = false;
        if (mShownNotofocations.size() != 0) {
            for (final ShownNotificationInfo shownNotificationInfo : mShownNotofocations) {
                if (shownNotificationInfo.getInd() == notificationId) {
                    if (replyAction) {
                        link = shownNotificationInfo.getLink();
                    }
                    // The parent comment uuid takes precedence over the comment's own uuid;
                    // addActionButton applies the same rule, so the list and the extras give the
                    // same value.
                    fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
                    String parentCommentUuid = shownNotificationInfo.getNotificationParam("parentCommentUuid");
                    if (TextUtils.isEmpty(parentCommentUuid)) {
                        parentCommentUuid = shownNotificationInfo.getNotificationParam("commentUuid");
                    }

                    commentUuid = parentCommentUuid;
                    // Removing inside the for-each loop is followed at once by break; continuing
                    // to iterate after a removal would throw ConcurrentModificationException. The
                    // other handlers follow the same pattern.
                    mShownNotofocations.remove(shownNotificationInfo);
                    found = true;
                    break;
                }
            }

        }
        if (!found) {
            if (replyAction) {
                link = intent.getExtras().getString(FCM_NOTIFICATION_LINK);
            }
            fileUuid = intent.getExtras().getString(FCM_NOTIFICATION_FILE_UUID);
            commentUuid = intent.getExtras().getString(FCM_NOTIFICATION_COMMENT_UUID);

        }

        // The summary is rebuilt after the counter drop and the list removal, so it shows the
        // reduced count or is cancelled at 0.
        setSummaryNotification(context);

        // With typed text and a comment uuid, the comment is posted in the background and no
        // activity opens. Without them, for example when the button had no remote input, the app
        // opens on the link instead.
        if (replyAction) {
            String reply = getReplyMessage(intent);
            if (reply != null && !TextUtils.isEmpty(commentUuid)) {
                replyNow(context, reply, fileUuid, commentUuid);
                return;
            } else {
                if (!TextUtils.isEmpty(link)) {   // open the link in the app
                    Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
                    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    notificationIntent.putExtra(FCM_NOTIFICATION_ID, -1);
                    ComponentName cn = new ComponentName("com.solmetro.valnoro", "com.solmetro.valnoro.activity.LaunchActivity");
                    notificationIntent.setComponent(cn);

                    // The link is expected to carry a query string already, so the flag is
                    // appended with "&". Example: "...?doc=1" becomes "...?doc=1&reply=true".
                    Uri  uri = Uri.parse(link + "&" + "reply=true");
                    notificationIntent.setData(uri);
                    context.startActivity(notificationIntent);
                    return;
                }
            }
        }
    }

    //MANAGE_REQUEST_ACTION
    public void onNotificationManageRequest(Context context, Intent intent){

        if (!isFcmNotification(intent))
            return;

        setShownNotifications(-1);
        String fileUuid = null;
        String filePath = null;
        String folderUuid = null;
        String folderPath = null;
        String workspaceUuid = null;
        String workspaceName = null;
        String userMessage = null;
        String sender = null;
        String pushNotificationsType = null;

        int notificationId = intent.getExtras().getInt(FCM_NOTIFICATION_ID);
        notificationManager.cancel(notificationId);

        Uri permissionRequestLink = null;

        for (final ShownNotificationInfo shownNotificationInfo : mShownNotofocations) {
            if (shownNotificationInfo.getInd() == notificationId) {
                fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
                filePath = shownNotificationInfo.getNotificationParam("filePath");
                sender = shownNotificationInfo.getNotificationParam("sender");
                folderUuid = shownNotificationInfo.getNotificationParam("folderUuid");
                folderPath = shownNotificationInfo.getNotificationParam("folderPath");
                workspaceUuid = shownNotificationInfo.getNotificationParam("workspaceUuid");
                workspaceName = shownNotificationInfo.getNotificationParam("workspaceName");
                userMessage = shownNotificationInfo.getNotificationParam("message");
                pushNotificationsType = shownNotificationInfo.getNotificationParam("pushNotificationsType");
                permissionRequestLink = shownNotificationInfo.getPermissionRequestLink();
                mShownNotofocations.remove(shownNotificationInfo);
                break;
            }
        }

        setSummaryNotification(context);

        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startIntent.putExtra(FCM_NOTIFICATION_ID, -1);

        ComponentName cn = new ComponentName("com.solmetro.valnoro", "com.solmetro.valnoro.activity.LaunchActivity");
        startIntent.setComponent(cn);

        // For elements with a CMIS guid, the resolved guid replaces the folder or file uuid from
        // the push, so getPermissionRequestJson describes the element as the server knows it.
        FolderOrDocument file = getElementInfo(fileUuid, filePath, folderUuid, folderPath, workspaceUuid);
        if (file != null && file.getGuid() != null && ValnoroSdkCmis.isGuidCmis(file.getGuid())) {
            if (file.isFolder()) {
                folderUuid = file.getGuid();
            } else {
                fileUuid = file.getGuid();
            }
        }
        startIntent.setData(permissionRequestLink);
        BaseJson permissionRequestJson = getPermissionRequestJson(file, fileUuid, folderUuid, folderPath, workspaceUuid, workspaceName,
                getPermissionRequestType(pushNotificationsType), sender, userMessage);

        startIntent.putExtra(PERMISSION_REQUSET,  permissionRequestJson);
        // The workspace extra comes from ValnoroSdkCmis when the element is unknown or has no
        // room; otherwise it is the element's own room.
        if (workspaceUuid != null && (file == null || file.getRoom() == null) && ValnoroSdkCmis.getWorkspace(workspaceUuid) != null) {
            startIntent.putExtra(WORKSPACE, ValnoroSdkCmis.getWorkspace(workspaceUuid).getId());
        } else if (file != null) {
            startIntent.putExtra(WORKSPACE, file.getRoom());
        }
        context.startActivity(startIntent);
    }

    //LOCK_AGAIN_ACTION
    public void onNotificationRemovedLockAgain(Context context, Intent intent) {
        // Lock-again runs lockFileAgainNow on the calling thread, so the document lookup and lock
        // request block it until the result toast is shown.
        setShownNotifications(-1);
        String fileUuid = "";
        int notificationId = intent.getExtras().getInt(FCM_NOTIFICATION_ID);
        notificationManager.cancel(notificationId);

        for (final ShownNotificationInfo shownNotificationInfo : mShownNotofocations) {
            if (shownNotificationInfo.getInd() == notificationId) {
                fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
                mShownNotofocations.remove(shownNotificationInfo);
                break;
            }
        }

        setSummaryNotification(context);

        // fileUuid starts as "" and stays that way when no entry matches; only a null value from
        // the data map skips the lock call.
        if (fileUuid != null)
            lockFileAgainNow(fileUuid);
    }

    //OPEN_WITH_ACTION
    public void onNotificationOpenWithRequest(Context context, Intent intent){
        // Looks up the document uuid and the open-with link by id, then opens LaunchActivity with
        // the open-with action; when no entry matches, the link stays null.
        setShownNotifications(-1);
        String fileUuid = "";
        Uri openWithLink = null;

        int notificationId = intent.getExtras().getInt(FCM_NOTIFICATION_ID);

        notificationManager.cancel(notificationId);
        for (final ShownNotificationInfo shownNotificationInfo : mShownNotofocations) {
            if (shownNotificationInfo.getInd() == notificationId) {
                fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
                openWithLink = shownNotificationInfo.getOpenWithLink();
                mShownNotofocations.remove(shownNotificationInfo);
                break;
            }
        }

        setSummaryNotification(context);

        if (fileUuid != null)
            openWithNow(context, fileUuid, openWithLink);
    }

    //APPROVE/DENY_REQUEST_ACTION
    public void onNotificationRemovedApproveOrDenyRequest(Context context, Intent intent, final boolean approveRequest) {

        // Collects the request details by id, then approves or denies on the thread pool. Nothing
        // is sent unless at least one of the file, folder or workspace uuids, a sender and a type
        // were found.
        setShownNotifications(-1);
        String fileUuid = null;
        String filePath = null;
        String folderUuid = null;
        String folderPath = null;
        String workspaceUuid = null;
        String sender = null;
        String pushNotificationsType = null;

        int notificationId = intent.getExtras().getInt(FCM_NOTIFICATION_ID);
        notificationManager.cancel(notificationId);

        for (final ShownNotificationInfo shownNotificationInfo : mShownNotofocations) {
            if (shownNotificationInfo.getInd() == notificationId) {
                fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
                filePath = shownNotificationInfo.getNotificationParam("filePath");
                sender = shownNotificationInfo.getNotificationParam("sender");
                folderUuid = shownNotificationInfo.getNotificationParam("folderUuid");
                folderPath = shownNotificationInfo.getNotificationParam("folderPath");
                workspaceUuid = shownNotificationInfo.getNotificationParam("workspaceUuid");
                pushNotificationsType = shownNotificationInfo.getNotificationParam("pushNotificationsType");
                mShownNotofocations.remove(shownNotificationInfo);
                break;
            }
        }

        setSummaryNotification(context);

        if ((fileUuid != null || folderUuid != null || workspaceUuid != null) && sender != null && pushNotificationsType != null) {
            // When the push names the file by path, the request targets the transient guid derived
            // from that path and workspace instead of fileUuid.
            final String finalFileUuid = !TextUtils.isEmpty(filePath) ? ValnoroSdkCmis.getTransientGuid(filePath, workspaceUuid) : fileUuid;
            final String finalSender = sender;
            final String finalFolderUuid = folderUuid;
            final String finalWorkspaceUuid = workspaceUuid;
            final String finalPushNotificationsType = pushNotificationsType;
            final String finalFilePath = filePath;
            final String finalFolderPath = folderPath;
            new AsyncTask<Void, Void, NotificationError>() {

                @Override
                protected NotificationError doInBackground(Void... params) {
                    NotificationError error = NotificationError.SUCCESS;

                    return approveRequest ?
                            approveRequest(finalFileUuid, finalFilePath, finalSender, finalFolderUuid, finalFolderPath, finalWorkspaceUuid, finalPushNotificationsType) :
                            denyRequest(finalFileUuid, finalFilePath, finalSender,
                                    finalFolderUuid, finalFolderPath, finalWorkspaceUuid, finalPushNotificationsType);
                }

                @Override
                protected void onPostExecute(NotificationError stringBlockingQueue) {
                    super.onPostExecute(stringBlockingQueue);
                    // On failure, CLOSE_SYSTEM_DIALOGS is broadcast first so the notification
                    // shade closes and the toast can be seen. Each of the three failure kinds has
                    // its own message; SUCCESS and null show nothing.
                    if (stringBlockingQueue != null && !stringBlockingQueue.equals(NotificationError.SUCCESS)) {
                        Intent it = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
                        mContext.sendBroadcast(it);

                        if (stringBlockingQueue.equals(NotificationError.NOTIFICATION_REQUEST_ALREADY_COMPLETED)) {
                            Toast.makeText(mContext, R.string.notification_request_already_completed, Toast.LENGTH_LONG).show();
                        } else if (stringBlockingQueue.equals(NotificationError.PERMISSION_APPROVE_FAIL)) {
                            Toast.makeText(mContext, R.string.permission_approve_failed, Toast.LENGTH_LONG).show();
                        } else if (stringBlockingQueue.equals(NotificationError.PERMISSION_DENIAL_FAIL)) {
                            Toast.makeText(mContext, R.string.permission_denial_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Approves with the permissions the sender already holds. A baseline comes from the sender's
     * room membership inside a workspace, or from the default exchange permissions outside one.
     * The sender's aggregated permissions on the element then override it, a matching template is
     * chosen, and the document or folder approval call is made. Any exception gives
     * PERMISSION_APPROVE_FAIL.
     */
    private NotificationError approveRequest(String fileUuid, String filePath, String sender, String folderUuid, String folderPath,
                                             String workspaceUuid, String pushNotificationsType) {

        try {
            ValnoRoApiClient apiClient = ValnoRoComponentManager.getValnoRoApiManager(
                    mContext, ValnoRoAccountManager.getActiveAccount(mContext)).getWebOnlyApiClient();

            ItemListJson itemListJson = apiClient.listPermissionTemplates();

            DefaultWorkspacePermissionsJson defaultWorkspacePermissionsJson = new DefaultWorkspacePermissionsJson();

            if (workspaceUuid != null) {
                // workspace permissions
                defaultWorkspacePermissionsJson = apiClient.listDefaultWorkspacePermissions();

                ListRoomEntitiesJson listRoomEntitiesJson = new ListRoomEntitiesJson();
                listRoomEntitiesJson.setAscending(true);
                listRoomEntitiesJson.setRoomGuid(workspaceUuid);
                listRoomEntitiesJson.setFetchMembers(true);
                PaginationJson pagination = new PaginationJson();
                pagination.setPageNumber(0);
                // Page 0 with a page size of 99999 asks for all members in one page, so the
                // sender's entry is found without paging.
                pagination.setPageSize(99999);
                listRoomEntitiesJson.setPagination(pagination);

                Iterator<? extends BaseJson> entities = apiClient.entityPagedList(listRoomEntitiesJson).getItems().iterator();

                while (entities.hasNext()) {
                    CountingRoomEntityJson entity = (CountingRoomEntityJson) entities.next();
                    // Only a user entry whose address equals the sender, ignoring case, overrides
                    // the defaults; the loop stops at the first match.
                    if (entity.getEntityType() == RoomEntityType.USER && sender.equalsIgnoreCase(entity.getAddress())) {
                        defaultWorkspacePermissionsJson.setCanCopy(entity.isPermissionCopyPaste());
                        defaultWorkspacePermissionsJson.setCanDownloadProtected(entity.isPermissionDownloadProtected());
                        defaultWorkspacePermissionsJson.setCanDownloadOriginal(entity.isPermissionDownloadOriginal());
                        defaultWorkspacePermissionsJson.setCanEdit(entity.isPermissionEdit());
                        defaultWorkspacePermissionsJson.setCanPrint(entity.isPermissionPrint());
                        defaultWorkspacePermissionsJson.setIsProgrammaticAccess(entity.isPermissionProgrammaticAccess());
                        defaultWorkspacePermissionsJson.setIsSpotlight(entity.isPermissionSpotlight());
                        defaultWorkspacePermissionsJson.setIsWatermark(entity.isPermissionWatermark());
                        // Expiration days are copied only from a membership that has an expiration
                        // date still in the future. An expired or open-ended membership leaves the
                        // defaults' days in place.
                        if (entity.getExpirationDate() == null || entity.getExpirationDate().getTime() > System.currentTimeMillis()) {
                            if (entity.getExpirationDate() != null)
                                defaultWorkspacePermissionsJson.setDefaultExpirationDays(entity.getExpirationDays());
                        }
                        break;
                    }
                }
            } else {
                PermissionTemplatePayloadJson def = apiClient.listDefaultExchangePermissions();
                defaultWorkspacePermissionsJson.setCanCopy(def.isCanCopy());
                defaultWorkspacePermissionsJson.setCanDownloadProtected(def.isCanDownloadProtected());
                defaultWorkspacePermissionsJson.setCanDownloadOriginal(def.isCanDownloadOriginal());
                defaultWorkspacePermissionsJson.setCanEdit(def.isCanEdit());
                defaultWorkspacePermissionsJson.setCanPrint(def.isCanPrint());
                defaultWorkspacePermissionsJson.setIsProgrammaticAccess(def.isProgrammaticAccess());
                defaultWorkspacePermissionsJson.setIsSpotlight(def.isSpotlight());
                defaultWorkspacePermissionsJson.setIsWatermark(def.isWatermark());
                defaultWorkspacePermissionsJson.setIsComment(def.isComment());
                if (def.getDefaultExpirationDays() != null) {
                    defaultWorkspacePermissionsJson.setDefaultExpirationDays(def.getDefaultExpirationDays());
                }
            }

            final FolderOrDocument file = getElementInfo(fileUuid, filePath, folderUuid, folderPath, workspaceUuid);

            // A missing workspace uuid gives id 0, which getPermissionDetailsJson treats as "no
            // workspace" and answers from the document's own permission list.
            Integer workspaceId = TextUtils.isEmpty(workspaceUuid) ? 0 : ValnoroSdkCmis.getWorkspaceId(workspaceUuid);
            // Folder requests (no fileUuid) pass the parent folder id of the looked-up element;
            // document requests pass null, which makes getPermissionDetailsJson take its document
            // branches.
            Integer folderId = fileUuid == null ? file.getParentFolderId() : null;

            PermissionDetailsJson permissionDetails = getPermissionDetailsJson(apiClient, workspaceId, folderId, fileUuid, file,
                    ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(workspaceId)));

            List<AggregatedPermissionDetailsResponseJson> list = permissionDetails.getAggregatedPermissionDetailsList();
            // The server returns permission flags as strings, turned into Booleans with
            // Boolean.valueOf, so any value other than "true" (ignoring case) reads as false.
            for (AggregatedPermissionDetailsResponseJson aggregated : list) {
                String type = aggregated.getPermittedEntityInRoom().getEntityType();
                if (!TextUtils.isEmpty(type) && type.equals("USER") &&
                        sender.equalsIgnoreCase(aggregated.getPermittedEntityInRoom().getEntityDisplayedAddress())) {
                    defaultWorkspacePermissionsJson.setCanCopy(Boolean.valueOf(aggregated.getAggregatedPermissions().getCanCopy()));
                    defaultWorkspacePermissionsJson.setCanDownloadProtected(Boolean.valueOf(aggregated.getAggregatedPermissions().getCanDownloadProtected()));
                    defaultWorkspacePermissionsJson.setCanDownloadOriginal(Boolean.valueOf(aggregated.getAggregatedPermissions().getCanDownloadOriginal()));
                    defaultWorkspacePermissionsJson.setCanEdit(Boolean.valueOf(aggregated.getAggregatedPermissions().getCanEdit()));
                    defaultWorkspacePermissionsJson.setCanPrint(Boolean.valueOf(aggregated.getAggregatedPermissions().getCanPrint()));
                    defaultWorkspacePermissionsJson.setIsProgrammaticAccess(Boolean.valueOf(aggregated.getAggregatedPermissions().getIsProgrammaticAccess()));
                    defaultWorkspacePermissionsJson.setIsSpotlight(Boolean.valueOf(aggregated.getAggregatedPermissions().getIsSpotlight()));
                    defaultWorkspacePermissionsJson.setIsWatermark(Boolean.valueOf(aggregated.getIsWaterMark()));
                    defaultWorkspacePermissionsJson.setIsComment(Boolean.valueOf(aggregated.getIsComment()));
                    if (aggregated.getExpirationDate() == null || aggregated.getExpirationDate().getTime() > System.currentTimeMillis()) {
                        if (aggregated.getExpirationDate() != null) {
                            if (aggregated.getExpirationDays() == null) {
                                // Whole days left, rounded down. Example: an expiration 60 hours
                                // ahead is 216,000,000 ms, which gives 60 hours and then 2 days.
                                long difference = (aggregated.getExpirationDate().getTime() - new Date().getTime()) / 1000 / 60 / 60;
                                difference /= 24;
                                defaultWorkspacePermissionsJson.setDefaultExpirationDays((int) difference);
                            } else {
                                defaultWorkspacePermissionsJson.setDefaultExpirationDays(Integer.parseInt(aggregated.getExpirationDays()));
                            }
                        }
                    }
                    break;
                }
            }

            ArrayList<PermissionTemplateResponseJson> permissionTemplateResponseJsonList = (ArrayList<PermissionTemplateResponseJson>) itemListJson.getItems();

            // Only the seven flags that getPermissionTemplateIndex compares are copied; watermark
            // and comment are sent separately with the template.
            PermissionsToUserForGetPermissionsJson permissionsToUserForGetPermissions = new PermissionsToUserForGetPermissionsJson();
            permissionsToUserForGetPermissions.setCopy(defaultWorkspacePermissionsJson.getCanCopy());
            permissionsToUserForGetPermissions.setDownload(defaultWorkspacePermissionsJson.getCanDownloadProtected());
            permissionsToUserForGetPermissions.setDownloadOriginal(defaultWorkspacePermissionsJson.getCanDownloadOriginal());
            permissionsToUserForGetPermissions.setEdit(defaultWorkspacePermissionsJson.getCanEdit());
            permissionsToUserForGetPermissions.setPrint(defaultWorkspacePermissionsJson.getCanPrint());
            permissionsToUserForGetPermissions.setProgAccess(defaultWorkspacePermissionsJson.getIsProgrammaticAccess());
            permissionsToUserForGetPermissions.setSpotlight(defaultWorkspacePermissionsJson.getIsSpotlight());

            // Picks the first template named FULL_ACCESS when original download is allowed,
            // otherwise the first whose seven flags equal the collected ones.
            PermissionTemplateResponseJson requestedTemplate = permissionTemplateResponseJsonList.get(getPermissionTemplateIndex(permissionTemplateResponseJsonList, permissionsToUserForGetPermissions));

            // A comment permission request always grants commenting, whatever the sender held
            // before.
            if (pushNotificationsType.equals("COMMENT_PERMISSION_REQUEST"))
                defaultWorkspacePermissionsJson.setIsComment(true);


            String tFolderUuid = folderUuid;
            if (file.getGuid() != null && ValnoroSdkCmis.isGuidCmis(file.getGuid())) {
                if (file.isFolder()) {
                    // For a CMIS folder, the path is trimmed when the element's CMIS folder is
                    // null or equals it and the path has at least two slashes. Example:
                    // "root/sub/leaf" becomes "/sub/leaf" and then "sub/leaf". A path starting
                    // with "/" only loses that slash. The transient guid of the trimmed path then
                    // replaces the element's guid.
                    if ((file.getCmisFolder() == null || file.getCmisFolder().equals(folderPath))
                            && folderPath.indexOf("/") != folderPath.lastIndexOf("/") && folderPath.indexOf("/") != -1) {
                        // cut the first path segment
                        folderPath = folderPath.substring(folderPath.indexOf("/"));
                        folderPath = folderPath.substring(folderPath.indexOf("/") + 1);
                    }
                    tFolderUuid = ValnoroSdkCmis.getTransientGuid(folderPath, workspaceUuid);
                    file.setGuid(tFolderUuid);
                }
            }

            // A CMIS document is approved under its resolved guid; otherwise the push's fileUuid
            // is used, and null sends the request down the folder path.
            String tFileUid = fileUuid;
            if (file.getGuid() != null && ValnoroSdkCmis.isGuidCmis(file.getGuid()) && !file.isFolder()) {
                tFileUid = file.getGuid();
            }

            // The expiration date is today plus the days from the steps above, via Calendar.
            // Example: 2 days from now. Null days leave the date null, which
            // approveDocumentByPermissions marks as never expiring.
            Date expirationDate = null;
            if (defaultWorkspacePermissionsJson.getDefaultExpirationDays() != null){
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.DAY_OF_YEAR, defaultWorkspacePermissionsJson.getDefaultExpirationDays());
                expirationDate = c.getTime();
            }

            BulkOperationResultJson result;

            if (tFileUid != null) {
                result = approveDocumentByPermissions(workspaceUuid, tFileUid, getPermissionRequestType(pushNotificationsType), sender,
                        defaultWorkspacePermissionsJson, expirationDate, requestedTemplate);
            } else {
                result = approveFolderByPermissions(file, tFolderUuid, workspaceUuid, getPermissionRequestType(pushNotificationsType), sender,
                        defaultWorkspacePermissionsJson, expirationDate, requestedTemplate);
            }

            // Anything short of full success inspects the first error of the first problematic
            // item. Error code 288 maps to NOTIFICATION_REQUEST_ALREADY_COMPLETED, everything else
            // to PERMISSION_APPROVE_FAIL, and any cast or index failure while reading the errors
            // also gives PERMISSION_APPROVE_FAIL.
            if (result.getSuccess() != SuccessLevel.FULL) {
                //Error Code 288
                try {
                    List<?> res = result.getProblematicItems();
                    if (res != null) {
                        ItemErrorInfoJson obj = (ItemErrorInfoJson) res.get(0);
                        List<?> errors = obj.getErrors();
                        ErrorInfoJson json = (ErrorInfoJson) errors.get(0);
                        int errorCode = json.getErrorCode().intValue();
                        if (errorCode == 288) {
                            return NotificationError.NOTIFICATION_REQUEST_ALREADY_COMPLETED;
                        }
                    }
                    return NotificationError.PERMISSION_APPROVE_FAIL;
                } catch (Exception e) {
                    return NotificationError.PERMISSION_APPROVE_FAIL;
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return NotificationError.PERMISSION_APPROVE_FAIL;
        }
        return NotificationError.SUCCESS;
    }

    /**
     * Denies the sender's request of the mapped type and asks the server to send an email. Any
     * exception gives PERMISSION_DENIAL_FAIL, and the result codes are read the same way as in
     * approveRequest.
     */
    private NotificationError denyRequest(String fileUuid, String filePath, String sender, String folderUuid, String folderPath,
                                          String workspaceUuid, String pushNotificationsType) {
        try {
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(
                    mContext, ValnoRoAccountManager.getActiveAccount(mContext));

            Set<PermissionRequestUserAndTypeJson> requesters = new HashSet<>();
            PermissionRequestUserAndTypeJson p = new PermissionRequestUserAndTypeJson();
            p.setRequesterAddress(sender);
            p.setRequestType(getPermissionRequestType(pushNotificationsType));
            requesters.add(p);
            BulkOperationResultJson result;
            FolderOrDocument file = getElementInfo(fileUuid, filePath, folderUuid, folderPath, workspaceUuid);


            // The folder request shape is used for folder requests and for any request in a
            // workspace where IManageUtil.isImanage is true, even when a file uuid is present.
            if (fileUuid == null || IManageUtil.isImanage(workspaceUuid)) {
                ResolveActionForFolderPermissionRequestJson actions = new ResolveActionForFolderPermissionRequestJson();
                actions.setRequesters(requesters);
                actions.setMessageToSend(null);
                actions.setGroupAddressToBeApprovedBy(null);
                actions.setAction(PermissionRequestAdminAction.DENY);
                actions.setDirectUserPermissionsToBeApprovedBy(null);

                String tFolderUuid = folderUuid;
                // The same CMIS path trimming as in approveRequest, so denial and approval address
                // the same transient folder guid.
                if (file.getGuid() != null && ValnoroSdkCmis.isGuidCmis(file.getGuid())) {
                    if (file.isFolder()) {
                        if ((file.getCmisFolder() == null || file.getCmisFolder().equals(folderPath))
                                && folderPath.indexOf("/") != folderPath.lastIndexOf("/") && folderPath.indexOf("/") != -1) {
                            // cut the first path segment
                            folderPath = folderPath.substring(folderPath.indexOf("/"));
                            folderPath = folderPath.substring(folderPath.indexOf("/") + 1);
                        }
                        tFolderUuid = ValnoroSdkCmis.getTransientGuid(folderPath, workspaceUuid);
                        file.setGuid(tFolderUuid);
                    }
                }
                actions.setFolderGuid(tFolderUuid);
                actions.setRoomGuid(workspaceUuid);
                actions.setSendEmail(true);
                result = apiManager.getWebOnlyApiClient().resolveActionForFolderPermissionRequest(actions);
            } else {
                // The document branch targets the CMIS guid of a resolved document when there is
                // one, otherwise the push's fileUuid. The template and send-copy fields are filled
                // in even though the action is DENY.
                String docUuid =  file.getGuid() != null && ValnoroSdkCmis.isGuidCmis(file.getGuid()) && !file.isFolder() ? file.getGuid() : fileUuid;
                ResolveActionForDocumentPermissionRequestJson actions = new ResolveActionForDocumentPermissionRequestJson();
                actions.setAction(PermissionRequestAdminAction.DENY);
                actions.setApproveByAddingAsDirectUsers(false);
                actions.setApproveBySendCopy(true);
                actions.setDocUUID(docUuid);
                actions.setExpirationDate(null);
                actions.setGroupAddressToBeApprovedBy(null);
                actions.setMessageToSend(null);
                actions.setSendEmail(true);
                actions.setSetNeverExpires(false);
                actions.setRequesters(requesters);
                PermissionsTemplateRequestJson permissionsTemplateRequestJson = new PermissionsTemplateRequestJson();
                permissionsTemplateRequestJson.setTemplateName(PermissionTemplateNameRequest.ONLINE_VIEW);
                actions.setPermissionTemplateToBeApprovedBy(permissionsTemplateRequestJson);
                result = apiManager.getWebOnlyApiClient().resolveActionForDocumentPermissionRequest(actions);
            }

            if (result.getSuccess() != SuccessLevel.FULL) {
                //Error Code 288
                try {
                    List<?> res = result.getProblematicItems();
                    if (res != null) {
                        ItemErrorInfoJson obj = (ItemErrorInfoJson) res.get(0);
                        List<?> errors = obj.getErrors();
                        ErrorInfoJson json = (ErrorInfoJson) errors.get(0);
                        int errorCode = json.getErrorCode().intValue();
                        if (errorCode == 288) {
                            return NotificationError.NOTIFICATION_REQUEST_ALREADY_COMPLETED;
                        }
                    }
                    return NotificationError.PERMISSION_DENIAL_FAIL;
                } catch (Exception e) {
                    return NotificationError.PERMISSION_DENIAL_FAIL;
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return NotificationError.PERMISSION_DENIAL_FAIL;
        }

        return NotificationError.SUCCESS;
    }

    /**
     * Posts the reply as a child of commentUuid on the given document, on the thread pool.
     * NetworkHelper's reachable flag is set to true before the call. Failures are only logged, and
     * the user gets no feedback.
     */
    private void replyNow(final Context context, final String reply, final String fileUuid, final String commentUuid) {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    NetworkHelper.setServerReachable(context, true);
                    Account account = ValnoRoAccountManager.getActiveAccount(context);
                    ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(context, account);
                    CreateNewCommentJson requestJson = new CreateNewCommentJson();
                    requestJson.setDocumentUuid(fileUuid);
                    requestJson.setParentCommentUuid(commentUuid);
                    requestJson.setData(reply);
                    apiManager.getWebOnlyApiClient().createNewComment(requestJson);

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the calling thread. It reads the document to get its numeric room id and then locks
     * just this one uuid. Any failure, or a result short of full success, shows the failure toast.
     */
    private void lockFileAgainNow(final String fileUuid){

        boolean res = false;
        try{
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(
                    mContext, ValnoRoAccountManager.getActiveAccount(mContext));

            DocumentJson documentJson = apiManager.getWebOnlyApiClient().getDocumentInfo(fileUuid);

            LockDocumentsRequestJson lockDocumentsRequestJson = new LockDocumentsRequestJson();
            lockDocumentsRequestJson.setRoomId(Integer.valueOf(documentJson.getRoom()));
            Set<String> uuids = new HashSet<>();
            uuids.add(fileUuid);
            lockDocumentsRequestJson.setDocumentUuids(uuids);

            BulkOperationResultJson result = apiManager.getWebOnlyApiClient().lockDocuments(lockDocumentsRequestJson);
            res = result.isFullSuccess();

        } catch (Exception e){
            WDLog.getLog().printStackTrace(e);
        }

        // The toast text is looked up by resource name in the package "com.solmetro.valnoro", so
        // that package must define both names.
        int resId = mContext.getResources().getIdentifier(res ? "file_lock_success_toast" : "file_lock_fail_toast", "string", "com.solmetro.valnoro");
        Toast.makeText(mContext, mContext.getString(resId), Toast.LENGTH_LONG).show();
    }

    /**
     * Starts LaunchActivity as a new task with the open-with link as data, marks the action under
     * PUSH_NOTIFICATION_ACTION, and passes the document uuid under DOCUMENT_ID.
     */
    private void openWithNow(final Context context, final String fileUuid, final Uri openWithLink) {
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        notificationIntent.putExtra(FCM_NOTIFICATION_ID, -1);
        ComponentName cn = new ComponentName("com.solmetro.valnoro", "com.solmetro.valnoro.activity.LaunchActivity");
        notificationIntent.setComponent(cn);
        notificationIntent.setData(openWithLink);
        notificationIntent.putExtra(PUSH_NOTIFICATION_ACTION, OPEN_WITH_ACTION);
        notificationIntent.putExtra(DOCUMENT_ID, fileUuid);
        context.startActivity(notificationIntent);
    }

    // fetches the FCM token, then registers or unregisters the active account with it
    public void getFireBaseToken(final boolean toRegister, final ValnoRoApiManager newApiManager) {
        // Only a success listener is attached, so if fetching the token fails nothing is
        // registered or unregistered.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String deviceToken = instanceIdResult.getToken();
                        if (toRegister)
                            registerAccountIfChanged(newApiManager, deviceToken);
                        else
                            unRegisterAccount (deviceToken);

                    }
                });
    }

    /**
     * Skipped when notifications are off or no registration is recorded in mSvrUrl; otherwise it
     * fetches the token and unregisters through the overload below.
     */
    public synchronized void unRegisterAccount() {

        if (!mShowNotifications)
            return;

        if (mSvrUrl == null) {
            WDLog.getLog().debug(WD_LOG_TAG, "unRegisterAccount old server null");
            return;
        }

        getFireBaseToken(false, null);
    }

    /**
     * Calls registerFcm with false on the thread pool. Only a full success clears mSvrUrl and
     * resets the shown counter to 0; failures keep the recorded server.
     */
    public synchronized void unRegisterAccount(final String deviceToken) {
        if (deviceToken == null)
            return;

        try {
            Account account = ValnoRoAccountManager.getActiveAccount(mContext);
            if (account != null) {
                final ValnoRoApiManager wm = ValnoRoComponentManager.getValnoRoApiManager(mContext, ValnoRoAccountManager.getActiveAccount(mContext));
                if (wm != null) {
                    new AsyncTask<Void, Void, BulkOperationResultJson>() {
                        @Override
                        protected BulkOperationResultJson doInBackground(Void... voids) {

                            BulkOperationResultJson result = null;
                            try {
                                result = wm.getDirectWebOnlyApiClient().registerFcm(deviceToken, false);
                            } catch (ValnoroSDKException e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                            return result;
                        }

                        @Override
                        protected void onPostExecute(BulkOperationResultJson result) {
                            super.onPostExecute(result);
                            if (result != null && result.isFullSuccess()) {
                                mSvrUrl = null;
                                WDLog.getLog().debug(WD_LOG_TAG, "un-register --- successfully");
                                ValnoroSDKUtils.getSharedPreferences(mContext).edit().putInt(ValnoRoAccountManager.getAccountedPrefKey(NOTIFICATIONS, mContext), 0).commit();
                            }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    WDLog.getLog().debug(WD_LOG_TAG, "un registerAccount  --- FAILED --- wm == null");
                }
            } else {
                WDLog.getLog().debug(WD_LOG_TAG, "un RegisterAccount  --- FAILED --- a == null");
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Unless notifications are on and the server's READ_CONFIRMATION value is known, the recorded
     * server is cleared and nothing is sent. Clearing it makes isAccountChanged report a change
     * the next time an account is present, so registration is retried.
     */
    public synchronized void registerAccountIfChanged(ValnoRoApiManager apiManager) {

        if (!mShowNotifications) {
            mSvrUrl = null;
            return;
        }

        if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_CONFIRMATION) == null) {
            mSvrUrl = null;
            return;
        }

        if (apiManager != null && isAccountChanged())
            getFireBaseToken(true, apiManager);
    }

    /**
     * Registers the token for the active account's server on the thread pool. Success records that
     * server in mSvrUrl and resets the shown counter to 0; an exception or partial result clears
     * mSvrUrl, so the next check retries.
     */
    public synchronized void registerAccountIfChanged(final ValnoRoApiManager newApiManager, final String deviceToken) {

        if (deviceToken == null || getAccountServer(mContext) == null || newApiManager == null)
            return;

        new AsyncTask<Void, Void, BulkOperationResultJson>() {

            @Override
            protected BulkOperationResultJson doInBackground(Void... voids) {
                BulkOperationResultJson result = null;
                try {
                    result = newApiManager.getDirectWebOnlyApiClient().registerFcm(deviceToken, true);
                } catch (Exception e) {
                    mSvrUrl = null;
                    WDLog.getLog().debug(WD_LOG_TAG, "registerAccount to server:" + getAccountServer(mContext) + "  Failed Exception= " +  e.toString());
                    WDLog.getLog().printStackTrace(e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(BulkOperationResultJson result) {
                super.onPostExecute(result);
                if (result != null && result.isFullSuccess()) {
                    mSvrUrl = getAccountServer(mContext);
                    WDLog.getLog().debug(WD_LOG_TAG, "registerAccount to server:" + mSvrUrl + "  --- successfully");
                    ValnoroSDKUtils.getSharedPreferences(mContext).edit().putInt(ValnoRoAccountManager.getAccountedPrefKey(NOTIFICATIONS, mContext), 0).commit();
                } else {
                    mSvrUrl = null;
                    WDLog.getLog().debug(WD_LOG_TAG, "registerAccount to server:" + getAccountServer(mContext) + "  Failed result = " + (result == null ? "null" : result.toString()));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called on network recovery and when notifications are turned on. When the account's server
     * differs from the recorded one and the database exists, it asks ValnoRoComponentManager for
     * the account's API manager; it makes no FCM call itself.
     */
    public synchronized void registerAccountIfChanged() {

        if (!mShowNotifications)
            return;

        if (!isAccountChanged())
            return;

        Account active_account = ValnoRoAccountManager.getActiveAccount(mContext);
        if (active_account == null) {
            return;
        }

        if (ValnoRoComponentManager.dbExists(mContext)) {
            ValnoRoComponentManager.getValnoRoApiManager(mContext, active_account);
        }
    }

    /**
     * Unregistering and cancelling must happen before the flag flips, because unRegisterAccount
     * returns early once mShowNotifications is false. Re-registration is attempted only on a
     * change from off to on.
     */
    public void showNotifications(boolean show) {
        if (!show  && mShowNotifications) {
            unRegisterAccount();
            notificationManager.cancelAll();
        }

        boolean showold = mShowNotifications;
        mShowNotifications = show;

        if (show && showold != show)
            registerAccountIfChanged();
    }

    /**
     * Null when there is no active account.
     */
    private String getAccountServer(Context context) {
        String svrUrl = null;
        Account a =  ValnoRoAccountManager.getActiveAccount(context);
        if (a != null)
            svrUrl = ValnoRoAccountManager.getServerURL(context, a);

        return svrUrl;
    }

    /**
     * With no active server, a change means a registration is still recorded; with one, any
     * difference from mSvrUrl counts. Example: after a failed registration mSvrUrl is null, so any
     * active server counts as changed and the next network event retries.
     */
    private boolean isAccountChanged() {
        String svrUrl = getAccountServer(mContext);
        if (svrUrl == null)
            return mSvrUrl == null ? false : true;
        else
            return !svrUrl.equals(mSvrUrl);
    }

    /**
     * Builds and posts one notification under the entry's id: it renews the channel if the sound
     * changed, builds the content intent, adds the action buttons the type allows, and sets the
     * dismiss intent. Reposting with the same id replaces a merged notification.
     */
    private void sendNotification(Context context, ShownNotificationInfo  shownNotificationInfo) {

        Uri mUri = NotificationUtils.getNotificationSound (context);
        // A change in either direction, to or from a null sound, counts. On Android O and later
        // the old channel is deleted and a channel with the next suffix is created, because the
        // old channel's sound can't be changed.
        if (mUri == null && mNotificationSoundUri != null || mUri != null && !mUri.equals(mNotificationSoundUri)) {
            mNotificationSoundUri = mUri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                String channelId = PUSH_CHANNEL_ID + channelCount;
                notificationManager.deleteNotificationChannel(channelId);
                channelCount++;
                setPushNotificationChannel (mContext);
            }
        }

        boolean withReply = shownNotificationInfo.getWithReply();
        Intent notificationIntent = new Intent();
        ComponentName cn = new ComponentName("com.solmetro.valnoro", "com.solmetro.valnoro.activity.LaunchActivity");
        notificationIntent.setComponent(cn);

        if (shownNotificationInfo.getLink() != null)
            notificationIntent.setData(Uri.parse(shownNotificationInfo.getLink()));

        // Permission request notifications open the request screen instead of the link, with the
        // request JSON and workspace extra; this looks the element up through the API while the
        // notification is built.
        if (shownNotificationInfo.getWithPermissionRequest()) {
            String fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
            String filePath = shownNotificationInfo.getNotificationParam("filePath");
            String sender = shownNotificationInfo.getNotificationParam("sender");
            String folderUuid = shownNotificationInfo.getNotificationParam("folderUuid");
            String folderPath = shownNotificationInfo.getNotificationParam("folderPath");
            String workspaceUuid = shownNotificationInfo.getNotificationParam("workspaceUuid");
            String workspaceName = shownNotificationInfo.getNotificationParam("workspaceName");
            String userMessage = shownNotificationInfo.getNotificationParam("message");
            String pushNotificationsType = shownNotificationInfo.getNotificationParam("pushNotificationsType");

            final FolderOrDocument file = getElementInfo(fileUuid, filePath, folderUuid, folderPath, workspaceUuid);
            notificationIntent.setData(shownNotificationInfo.getPermissionRequestLink());

            BaseJson permissionRequestJson = getPermissionRequestJson(file, fileUuid, folderUuid, folderPath, workspaceUuid, workspaceName,
                    getPermissionRequestType(pushNotificationsType), sender, userMessage);

            notificationIntent.putExtra(PERMISSION_REQUSET,  permissionRequestJson);

            if (workspaceUuid != null && (file == null || file.getRoom() == null) && ValnoroSdkCmis.getWorkspace(workspaceUuid) != null) {
                notificationIntent.putExtra(WORKSPACE, ValnoroSdkCmis.getWorkspace(workspaceUuid).getId());
            } else if (file != null) {
                notificationIntent.putExtra(WORKSPACE, file.getRoom());
            }
        }

        notificationIntent.putExtra(FCM_NOTIFICATION_ID, shownNotificationInfo.getInd());

        BaseJson extraInfoJson = shownNotificationInfo.getExtraInfoJson();
        if (extraInfoJson != null)
            notificationIntent.putExtra("extra_json_info", extraInfoJson);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // PendingIntents that differ only in extras are treated as the same. The current time,
        // truncated to int, serves as the request code so each notification keeps its own content
        // extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), notificationIntent, 0);
        // With vibration chosen, only the default vibration is used; otherwise every default
        // applies, sound and lights included.
        boolean vibrate = NotificationUtils.isNotificationVibrate(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, (PUSH_CHANNEL_ID + channelCount))
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle(shownNotificationInfo.getTitle())
                .setContentText(shownNotificationInfo.getText())
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(shownNotificationInfo.getText())
                        .setBigContentTitle(shownNotificationInfo.getTitle()))
                .setTicker(shownNotificationInfo.getTicker())
                .setContentIntent(contentIntent)
                .setDefaults(vibrate ? NotificationCompat.DEFAULT_VIBRATE : NotificationCompat.DEFAULT_ALL)
                .setColor(mContext.getColor(R.color.accent_color))
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setGroup(FCM_NOTIFICATION_GROUP);

        // Before Android O the sound is set on each notification; from O on the channel's sound is
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setSound(mUri);
        }

        if (withReply) {
            addActionButton(builder, REPLY_ACTION, R.drawable.ic_reply_white_24dp,
                    context.getString(R.string.notification_fcm_reply), context, shownNotificationInfo);
        }

        if (shownNotificationInfo.getWithLockAgain()) {
            addActionButton(builder, LOCK_AGAIN_ACTION, R.drawable.ic_lock_white_24dp,
                    context.getString(R.string.notification_fcm_lock_again), context, shownNotificationInfo);
        }

        if (shownNotificationInfo.getWithPermissionRequest()) {
            addActionButton(builder, APPROVE_REQUEST_ACTION, R.drawable.ic_check_white_24dp,
                    context.getString(R.string.notification_fcm_approve), context, shownNotificationInfo);
            addActionButton(builder, DENY_REQUEST_ACTION, R.drawable.ic_close_white_24dp,
                    context.getString(R.string.notification_fcm_deny), context, shownNotificationInfo);
            // Comment permission requests get approve and deny only, with no manage button.
            if (!shownNotificationInfo.getNotificationParam("pushNotificationsType").equals("COMMENT_PERMISSION_REQUEST")) {
                addActionButton(builder, MANAGE_REQUEST_ACTION, R.drawable.ic_tune_white_24dp,
                        context.getString(R.string.notification_fcm_manage), context, shownNotificationInfo);
            }
        }

        if (shownNotificationInfo.shouldShowOpenWith()) {
            String fileUuid = shownNotificationInfo.getNotificationParam("fileUuid");
            // Two ways are tried. If the URL holds the viewer marker searched for on the next line
            // and has a query, the room guid is the last path segment before "?" and the path is
            // the segment right after the marker; both give a transient guid. Example: a URL whose
            // tail is marker + "P1/R9?x" gives path P1 in room R9. Otherwise the last segment
            // before any "?" is used, so ".../doc/abc?x=1" gives "abc".
            if (fileUuid == null) { // no file uuid, derive it from the URL
                String url = shownNotificationInfo.getLink();
                String guid = null;
                int ind = url.indexOf("/iManage/viewer/");

                if (ind != -1 && url.indexOf("?") != -1) {
                    String cutUrl = url.substring(0, url.indexOf("?"));

                    if (cutUrl.lastIndexOf("/") != -1) {
                        String roomGuid = cutUrl.substring(cutUrl.lastIndexOf("/" ) + 1);
                        if (!TextUtils.isEmpty(roomGuid)) {
                            String path = url.substring(ind + 16);
                            if (path.indexOf("/") != -1)
                                path = path.substring(0, path.indexOf("/"));
                            guid = ValnoroSdkCmis.getTransientGuid (path, roomGuid);
                        }
                    }
                }

                if (guid == null) {
                    String cutUrl = url.indexOf("?") != -1 ? url.substring(0, url.indexOf("?")) : url;
                    guid = cutUrl.substring(cutUrl.lastIndexOf("/" ) + 1);
                }
                // The derived uuid is stored in the data map, so the open-with handler later finds
                // it under "fileUuid".
                shownNotificationInfo.putNotificationParam("fileUuid", guid);
                fileUuid = guid;
            }

            final FolderOrDocument file = getElementInfo(fileUuid, null, null, null, null);

            // Open-with is offered when the document can't be viewed in the app or its original
            // may be downloaded. A failed lookup gives null and no button.
            if (file != null && (!file.isViewable() || file.getPermissionsJson().getDownloadOriginal())) {
                addActionButton(builder, OPEN_WITH_ACTION, R.drawable.ic_open_in_new_white_24dp,
                        context.getString(R.string.notification_fcm_open_with), context, shownNotificationInfo);
            }
        }

        // Swiping the notification away broadcasts its id with no action, which takes the
        // dismissal path in onNotificationRemovedReply.
        builder.setDeleteIntent(createOnDismissedIntent(context, shownNotificationInfo.getInd()));

        notificationManager.notify(shownNotificationInfo.getInd(), builder.build() );
    }

    /**
     * Group summaries need Android N or later. With a counter of 0 or less the summary is
     * cancelled; otherwise it is reposted under its fixed id with the counter in the inbox title
     * and summary text.
     */
    private void setSummaryNotification(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }

        int n = setShownNotifications(0);
        if (n <= 0) {
            notificationManager.cancel(FCM_SUMMARY_NOTIFICATION_IND);
            return;
        }

        String contentText = "ContentTextSum" +" - " + setShownNotifications(0) + "-  " + "notifications.";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, (PUSH_CHANNEL_ID + channelCount))
                .setContentText(contentText)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon))
                .setSmallIcon(R.drawable.ic_notification)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                .setGroup(FCM_NOTIFICATION_GROUP)
                .setCategory("event")
                .setGroupSummary(true);

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(mContext.getResources().getString(R.string.notification_number_of_messages,String.valueOf(setShownNotifications(0))));
        inboxStyle.setSummaryText(mContext.getResources().getString(R.string.notification_number_of_messages, String.valueOf(setShownNotifications(0))));
        builder.setStyle(inboxStyle);

        notificationManager.notify(FCM_SUMMARY_NOTIFICATION_IND, builder.build());
    }

    /**
     * The notification id is the request code, so each notification's dismiss PendingIntent is
     * distinct; the extra carries the same id.
     */
    private PendingIntent createOnDismissedIntent(Context context, int notificationId) {
        Intent intent = new Intent();
        ComponentName cn = new ComponentName("com.solmetro.valnoro", "com.solmetro.valnoro.service.fcm.NotificationDismissedReceiver");
        intent.setComponent(cn);


        intent.putExtra(FCM_NOTIFICATION_ID, notificationId);
        WDLog.getLog().debug(WD_LOG_TAG, "------createOnDismissedIntent----" + notificationId);

        return PendingIntent.getBroadcast (context.getApplicationContext(), notificationId, intent, 0);
    }

    public void setFilePolled (String fileUuuid) {
        mFilePolled = fileUuuid;
        mFilePolledDate = fileUuuid == null ? null :System.currentTimeMillis();
    }

    private boolean isFilePolled (String link) {
        return false;
    }

    /**
     * Reuses an existing channel when it can. Channels whose id starts with the prefix have the
     * prefix removed; suffixes starting with "_" are skipped, and the first numeric suffix at or
     * above channelCount is adopted. Example: an existing prefix+"3" while channelCount is 1 makes
     * channelCount 3 and creates nothing. If none qualifies, a channel with the current suffix and
     * sound is created. It returns -1 below Android O.
     */
    private int setPushNotificationChannel(Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            List<NotificationChannel> list = notificationManager.getNotificationChannels();

            if (list != null) {
                for (int i=0; i < list.size(); i++) {
                    String s = list.get(i).getId();
                    if (s != null && s.startsWith(PUSH_CHANNEL_ID)) {
                        String ns = s.replace(PUSH_CHANNEL_ID, "");
                        if (ns.startsWith("_"))
                            continue;

                        int n = Integer.parseInt(ns);
                        if (n >= channelCount) {
                            channelCount = n;
                            return channelCount;
                        }
                    }
                }
            }

            NotificationChannel channel = new NotificationChannel( (PUSH_CHANNEL_ID + channelCount), "BlackBerry Workspaces Push Notification", NotificationManager.IMPORTANCE_DEFAULT);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            channel.setSound(mNotificationSoundUri, audioAttributes);
            NotificationManager notificationManager1 = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager1.createNotificationChannel(channel);
            return channelCount;
        }
        return -1;
    }

    /**
     * Returns the text typed into the reply field, or null when the intent has no remote input
     * results or the KEY_REPLY entry is missing (the toString call then throws and is caught).
     */
    private String getReplyMessage(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            try {
                return remoteInput.getCharSequence(KEY_REPLY).toString();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        }else {
            return null;
        }
    }

    /**
     * Every button of one notification uses the notification id as request code; they differ by
     * action, which is part of PendingIntent equality, so each stays separate. FLAG_UPDATE_CURRENT
     * refreshes the extras when a merged notification is reposted. If the receiver class can't be
     * loaded, no button is added.
     */
    private void addActionButton(NotificationCompat.Builder builder, String action, int iconResId,
                                 String title, Context context,  ShownNotificationInfo shownNotificationInfo) {

        Class c;
        try {
            c = Class.forName("com.solmetro.valnoro.service.fcm.NotificationDismissedReceiver");
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return;
        }

        Intent intent = new Intent(action);
        intent.setClass(context, c);
        intent.putExtra(FCM_NOTIFICATION_ID, shownNotificationInfo.getInd());
        intent.putExtra(FCM_NOTIFICATION_LINK, shownNotificationInfo.getLink());
        intent.putExtra(FCM_NOTIFICATION_FILE_UUID, shownNotificationInfo.getNotificationParam("fileUuid"));

        String commentUuid = shownNotificationInfo.getNotificationParam("parentCommentUuid");
        if (TextUtils.isEmpty(commentUuid)) {
            commentUuid = shownNotificationInfo.getNotificationParam("commentUuid");
        }

        intent.putExtra(FCM_NOTIFICATION_COMMENT_UUID, commentUuid);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, shownNotificationInfo.getInd(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android N and later the reply button carries an inline text field under KEY_REPLY.
        // Before N it is a plain button, so no reply text arrives and onNotificationRemovedReply
        // opens the link instead.
        if (action.equals(REPLY_ACTION) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            String replyLabel = context.getString(R.string.notification_fcm_reply);

            RemoteInput remoteInput = new RemoteInput.Builder(KEY_REPLY)
                    .setLabel(replyLabel)
                    .build();

            NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(iconResId, replyLabel, pendingIntent)
                    .addRemoteInput(remoteInput)
                    .setAllowGeneratedReplies(true)
                    .build();

            builder.addAction(replyAction);

        } else {
            builder.addAction(iconResId, title, pendingIntent);
        }
    }

    /**
     * Maps the push type to the request type, with VIEW as the default for view requests and for
     * every unmatched type. The argument must not be null.
     */
    private PermissionRequestType getPermissionRequestType(String pushNotificationsType) {
        PermissionRequestType permissionRequestType = PermissionRequestType.VIEW;
        if (pushNotificationsType.equals("COMMENT_PERMISSION_REQUEST")) {
            permissionRequestType = PermissionRequestType.COMMENT;
        } else if (pushNotificationsType.equals("EXTENSION_PERMISSION_REQUEST")) {
            permissionRequestType = PermissionRequestType.TIME_EXTENSION;
        } else if (pushNotificationsType.equals("PRINT_PERMISSION_REQUEST")) {
            permissionRequestType = PermissionRequestType.PRINT;
        }
        return permissionRequestType;
    }

    /**
     * Returns the index of the first template that is FULL_ACCESS (ignoring case) while original
     * download is allowed, or whose seven flags all equal the given ones; -1 when nothing matches.
     */
    private int getPermissionTemplateIndex(List<PermissionTemplateResponseJson> list, PermissionsToUserForGetPermissionsJson permissions) {
        for (int i = 0; i < list.size(); i++) {
            PermissionTemplateResponseJson template = list.get(i);
            if (
                    (permissions.getDownloadOriginal() && template.getName().compareToIgnoreCase("FULL_ACCESS") == 0)
                            ||
                            (template.isCanCopy() == permissions.getCopy().booleanValue() &&
                                    template.isCanDownloadOriginal() == permissions.getDownloadOriginal().booleanValue() &&
                                    template.isCanDownloadProtected() == permissions.getDownload().booleanValue() &&
                                    template.isCanEdit() == permissions.getEdit().booleanValue() &&
                                    template.isCanPrint() == permissions.getPrint().booleanValue() &&
                                    template.isProgrammaticAccess() == permissions.getProgAccess().booleanValue() &&
                                    template.isSpotlight() == permissions.getSpotlight().booleanValue())
                    ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Loads the element a push refers to. A document is looked up by fileUuid, or by the transient
     * guid of filePath. A folder is looked up by folderUuid, or by folderPath and its transient
     * guid, in which case that guid also replaces the returned folder's guid. Any exception is
     * logged and gives null.
     */
    private FolderOrDocument getElementInfo(String fileUuid, String filePath, String folderUuid, String folderPath, String workspaceUuid) {
        try {
            ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(
                    mContext, ValnoRoAccountManager.getActiveAccount(mContext));

            FolderOrDocument file;
            if (fileUuid != null) {
                String tFileUid = !TextUtils.isEmpty(filePath) ? ValnoroSdkCmis.getTransientGuid(filePath, workspaceUuid) : fileUuid;
                DocumentJson documentJson = api.getWebOnlyApiClient().getDocumentInfo(tFileUid);
                file = new WDFile(documentJson);
            } else {
                GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                getFolderInfoJson.setRoomGuid(workspaceUuid);
                boolean isFolderGuid = false;
                if (folderUuid != null) {
                    getFolderInfoJson.setFolderGuid(folderUuid);
                } else {
                    getFolderInfoJson.setPath(folderPath);
                    getFolderInfoJson.setFolderGuid(ValnoroSdkCmis.getTransientGuid(folderPath, workspaceUuid));
                    isFolderGuid = true;
                }

                // The folder lookup expects the workspace list cached in ValnoroSdkCmis, so it is
                // filled from listRooms on first use; a null response caches an empty list.
                if (ValnoroSdkCmis.getAllWorkspaces() == null) {
                    ItemListJson listRoomsResponse = api.getSyncedCacheApiClient().listRooms(true, false, false);
                    List<WorkspaceInfoJson> workspacesList = new ArrayList<>();
                    if (listRoomsResponse != null) {
                        for (WorkspaceInfoJson workspaceInfoJson : (List<WorkspaceInfoJson>) (List) listRoomsResponse.getItems()) {
                            workspacesList.add(workspaceInfoJson);
                        }
                    }
                    ValnoroSdkCmis.setAllWorkspaces(workspacesList);
                }

                FolderJson folderJson = api.getSyncedCacheApiClient().getFolderInfo(getFolderInfoJson);
                file = new WDFolder(folderJson);
                if (isFolderGuid) {
                    file.setGuid(ValnoroSdkCmis.getTransientGuid(folderPath, workspaceUuid));

                }
            }
            return file;

        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    /**
     * Builds the request JSON handed to the app's permission screen. Documents with an external id
     * get the iManage or transient shape. Other documents get the regular shape. Folders with an
     * external repository get the transient folder shape, and other folders the regular one.
     * Returns null for an element whose lookup failed.
     */
    private BaseJson getPermissionRequestJson(FolderOrDocument file, String fileUuid, String folderUuid, String folderPath, String workspaceUuid,
                                              String workspaceName, PermissionRequestType type, String sender, String userMessage) {
        BaseJson j = null;
        if (fileUuid != null) {
            if (file != null) {
                WDFile f = (WDFile)file;
                if (f.getDocumentJson() != null && f.getDocumentJson().getExternalRepositoryData() != null &&
                        f.getDocumentJson().getExternalRepositoryData().getExternalIdentifier() != null
                        && f.getDocumentJson().getExternalRepositoryData().getExternalIdentifier().getExternalId() != null) {

                    if (IManageUtil.isImanage(workspaceUuid)) {
                        IManageDocumentPermissionRequestsResultsJson js = new IManageDocumentPermissionRequestsResultsJson();
                        js.setContentType(file.getContentType());
                        js.setItemId(ValnoroSdkCmis.getPathFromGuid(file.getGuid()));
                        js.setName(file.getName());
                        js.setWorkspaceUuid(workspaceUuid);
                        js.setRoomName(workspaceName);
                        List<TransientDocumentPendingPermissionRequestJson> list = new ArrayList<>();
                        TransientDocumentPendingPermissionRequestJson item = new TransientDocumentPendingPermissionRequestJson();
                        item.setRequestDate(new Date());
                        item.setRequesterEmail(sender);
                        item.setUserMessage(userMessage);
                        item.setRequestType(type);
                        list.add(item);
                        js.setPermissionRequests(list);
                        j = js;
                        return j;
                    } else {
                        TransientDocumentPermissionRequestsResultsJson trans = new TransientDocumentPermissionRequestsResultsJson();
                        trans.setContentType(file.getContentType());
                        trans.setFolderPath(file.getFolder());
                        trans.setName(file.getName());
                        trans.setPath(file.getFullPath());
                        trans.setWorkspaceUuid(workspaceUuid);
                        trans.setRoomName(workspaceName);
                        List<TransientDocumentPendingPermissionRequestJson> list = new ArrayList<>();
                        TransientDocumentPendingPermissionRequestJson item = new TransientDocumentPendingPermissionRequestJson();
                        item.setRequestDate(new Date());
                        item.setRequesterEmail(sender);
                        item.setUserMessage(userMessage);
                        item.setRequestType(type);
                        list.add(item);
                        trans.setPermissionRequests(list);
                        j = trans;
                        return j;
                    }
                }
            }
            if (file != null) {
                DocumentPermissionRequestsResultsJson document = new DocumentPermissionRequestsResultsJson();
                document.setContentType(file.getContentType());
                document.setFolderId(file.getParentFolderId());
                document.setFolderPath(file.getFolder());
                document.setGuid(file.getGuid());
                document.setLastModifiedDate(file.getLastUpdateDate());
                document.setName(file.getName());
                document.setRoomName(workspaceName);
                // The room id is parsed as a number here, so a document outside a numeric room
                // makes this throw.
                document.setRoomId(Integer.parseInt(file.getRoom()));
                document.setSize(file.getDownloadSize());
                document.setUploadedBy(file.getLastVersionUploaderUserAddress());
                List<DocumentPendingPermissionRequestJson> list = new ArrayList<>();
                DocumentPendingPermissionRequestJson request = new DocumentPendingPermissionRequestJson();
                request.setDocUUID(file.getGuid());
                request.setRequestDate(new Date());
                request.setRequesterEmail(sender);
                request.setUserMessage(userMessage);
                request.setRequestType(type);
                list.add(request);
                document.setPermissionRequests(list);
                j = document;
            }
        } else if (file != null) {
            WDFolder folder = (WDFolder) file;

            FolderJson folderJson = folder.getFolderJson();
            if (folderJson != null && folder.getFolderJson().getExternalIdentifier() != null && folder.getFolderJson().getExternalIdentifier().getExternalRepositoryUuid() != null) {
                TransientFolderPermissionRequestsResultsJson transientTr = new TransientFolderPermissionRequestsResultsJson();
                transientTr.setFolderName(file.getName());
                // The root "/" stands in for a missing folder path. For workspaces where
                // IManageUtil.isImanage is true, the name is cleared and both paths are forced to
                // "/".
                transientTr.setFolderPath(folderPath != null ? folderPath : "/");
                transientTr.setPath(folderPath != null ? folderPath : "/");
                transientTr.setRoomUuid(workspaceUuid);
                transientTr.setRoomName(workspaceName);
                if (IManageUtil.isImanage(workspaceUuid)) {
                    transientTr.setFolderName(null);
                    transientTr.setFolderPath("/");
                    transientTr.setPath("/");
                }

                List<TransientFolderPendingPermissionRequestJson> transientTrs = new ArrayList<>();
                TransientFolderPendingPermissionRequestJson td = new TransientFolderPendingPermissionRequestJson();
                td.setFolderId(file.getId());
                td.setRequestDate(new Date());
                td.setRequesterEmail(sender);
                td.setUserMessage(userMessage);
                td.setRequestType(type);
                transientTrs.add(td);
                transientTr.setRoomUuid(workspaceUuid);
                transientTr.setPermissionRequests(transientTrs);
                j = transientTr;
            } else {
                FolderPendingPermissionRequestsJson requestsJson = new FolderPendingPermissionRequestsJson();
                requestsJson.setFolderId(file.getId());
                requestsJson.setFolderName(file.getName());

                String p = folderPath != null ? folderPath : "/";
                requestsJson.setFolderPath(p);

                requestsJson.setRoomId(Integer.parseInt(file.getRoom()));
                // For workspaces where IManageUtil.isImanage is true (tested on the room id), the
                // folder is shown under the workspace name.
                if (IManageUtil.isImanage(file.getRoom()))
                    requestsJson.setFolderName(workspaceName);
                requestsJson.setRoomName(workspaceName);
                List<FolderPendingPermissionRequestJson> requests = new ArrayList<>();
                FolderPendingPermissionRequestJson item = new FolderPendingPermissionRequestJson();
                item.setFolderId(file.getId());
                item.setRequestDate(new Date());
                item.setRequesterEmail(sender);
                item.setRoomId(Integer.parseInt(file.getRoom()));
                item.setUserMessage(userMessage);
                item.setRequestType(type);
                requests.add(item);
                requestsJson.setPermissionRequests(requests);
                j = requestsJson;
            }
        }
        return j;
    }

    /**
     * Builds an APPROVE action for one requester on one document. Requests inside a workspace add
     * the requester as a direct user; a null expiration date means never expires. The template
     * name must exactly match a PermissionTemplateNameRequest constant, or Enum.valueOf throws and
     * approveRequest reports a failed approval.
     */
    private BulkOperationResultJson approveDocumentByPermissions(String workspaceUuid,
                                                                 String tFileUid,
                                                                 PermissionRequestType permissionRequestType,
                                                                 String sender,
                                                                 DefaultWorkspacePermissionsJson def,
                                                                 Date expirationDate,
                                                                 PermissionTemplateResponseJson requested) throws ValnoroSDKException {

        boolean approveByAddingAsDirectUsers = workspaceUuid != null;
        boolean approveBySendCopy = false;

        ResolveActionForDocumentPermissionRequestJson actions = new ResolveActionForDocumentPermissionRequestJson();
        actions.setAction(PermissionRequestAdminAction.APPROVE);
        actions.setApproveByAddingAsDirectUsers(approveByAddingAsDirectUsers);
        actions.setApproveBySendCopy(approveBySendCopy);
        actions.setDocUUID(tFileUid);
        actions.setExpirationDate(expirationDate);
        actions.setGroupAddressToBeApprovedBy(null);
        actions.setMessageToSend("");
        actions.setSendEmail(true);
        actions.setSetNeverExpires(expirationDate == null);

        Set<PermissionRequestUserAndTypeJson> requesters = new HashSet<>();
        PermissionRequestUserAndTypeJson p = new PermissionRequestUserAndTypeJson();
        p.setRequesterAddress(sender);
        p.setRequestType(permissionRequestType);
        requesters.add(p);
        actions.setRequesters(requesters);

        PermissionsTemplateRequestJson permissionsTemplateRequestJson = new PermissionsTemplateRequestJson();
        permissionsTemplateRequestJson.setComment(def.getIsComment());
        permissionsTemplateRequestJson.setExpirationDate(expirationDate);
        permissionsTemplateRequestJson.setWatermark(def.getIsWatermark());
        permissionsTemplateRequestJson.setTemplateName(Enum.valueOf(PermissionTemplateNameRequest.class, requested.getName()));
        actions.setPermissionTemplateToBeApprovedBy(permissionsTemplateRequestJson);

        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(
                mContext, ValnoRoAccountManager.getActiveAccount(mContext));

        BulkOperationResultJson result = api.getWebOnlyApiClient().resolveActionForDocumentPermissionRequest(actions);

        return result;
    }

    /**
     * Builds an APPROVE action on a folder that grants the requester direct membership with the
     * chosen template, watermark, comment flag and expiration. A room that isn't a numeric id
     * falls back to the workspace guid.
     */
    private BulkOperationResultJson approveFolderByPermissions(FolderOrDocument file,
                                                               String tFolderUuid,
                                                               String workspaceUuid,
                                                               PermissionRequestType permissionRequestType,
                                                               String sender,
                                                               DefaultWorkspacePermissionsJson def,
                                                               Date expirationDate,
                                                               PermissionTemplateResponseJson requested) throws ValnoroSDKException {

        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(
                mContext, ValnoRoAccountManager.getActiveAccount(mContext));

        ResolveActionForFolderPermissionRequestJson actions = new ResolveActionForFolderPermissionRequestJson();
        actions.setAction(PermissionRequestAdminAction.APPROVE);

        if (IManageUtil.isImanage(workspaceUuid)) {
            actions.setRoomGuid(workspaceUuid);
        }

        try {
            actions.setRoomId(Integer.parseInt(file.getRoom()));
        } catch (Exception e) {
            actions.setRoomGuid(workspaceUuid);
        }

        try {
            int fileId = file.getId();

            // The numeric folder id is sent when the server doesn't report folder-guid support or
            // no transient guid exists; otherwise the guid is sent. If reading the id throws, the
            // guid is used.
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) == null || tFolderUuid == null)
                actions.setFolderId(fileId);
            else
                actions.setFolderGuid(tFolderUuid);

        } catch (Exception e) {
            actions.setFolderGuid(tFolderUuid);
        }

        UserDirectMembershipResolveDataJson directMembershipResolveDataJson = new UserDirectMembershipResolveDataJson();
        directMembershipResolveDataJson.setRole(def.getRoomRole());

        PermissionsTemplateForFolderRequestJson permissionsTemplateForFolderRequestJson = new PermissionsTemplateForFolderRequestJson();
        permissionsTemplateForFolderRequestJson.setExpirationDate(expirationDate);
        permissionsTemplateForFolderRequestJson.setTemplateName(Enum.valueOf(PermissionTemplateNameRequest.class, requested.getName()));
        permissionsTemplateForFolderRequestJson.setWatermark(def.getIsWatermark());
        permissionsTemplateForFolderRequestJson.setWaterMark(def.getIsWatermark());
        permissionsTemplateForFolderRequestJson.setComment(def.getIsComment());
        directMembershipResolveDataJson.setPermissionsTemplate(permissionsTemplateForFolderRequestJson);
        actions.setDirectUserPermissionsToBeApprovedBy(directMembershipResolveDataJson);

        actions.setGroupAddressToBeApprovedBy(null);
        actions.setMessageToSend("");
        actions.setSendEmail(true);

        Set<PermissionRequestUserAndTypeJson> requesters = new HashSet<>();
        PermissionRequestUserAndTypeJson p = new PermissionRequestUserAndTypeJson();
        p.setRequesterAddress(sender);
        p.setRequestType(permissionRequestType);
        requesters.add(p);
        actions.setRequesters(requesters);

        BulkOperationResultJson result = api.getWebOnlyApiClient().resolveActionForFolderPermissionRequest(actions);

        return result;
    }

    /**
     * Adds val to the per-account counter in shared preferences and returns the new value; 0 only
     * reads. Results below 0 are clamped, so 0 plus -1 stays 0. Synchronized so that concurrent
     * read-modify-write calls don't lose updates.
     */
    private synchronized int setShownNotifications(int val) {
        SharedPreferences preferences = ValnoroSDKUtils.getSharedPreferences(mContext);
        int cnt = preferences.getInt(ValnoRoAccountManager.getAccountedPrefKey(NOTIFICATIONS, mContext), 0);

        if (val != 0) {
            int cntNew = cnt + val;
            cntNew = cntNew < 0 ? 0 : cntNew;
            ValnoroSDKUtils.getSharedPreferences(mContext).edit().putInt(ValnoRoAccountManager.getAccountedPrefKey(NOTIFICATIONS, mContext), cntNew).commit();
            cnt = cntNew;
        }
        return cnt;
    }

    /**
     * Loads the permission details the approval step reads. A document outside a workspace uses
     * its per-entity permission list, converted into the aggregated shape with string flags. A
     * document inside a workspace asks for that room's details. Everything else uses the bulk
     * folder list, with "/" when no folder id is known. SDK errors give null.
     */
    private PermissionDetailsJson getPermissionDetailsJson(ValnoRoApiClient apiClient, Integer workspaceId, Integer folderId,
                                                           String uuid, FolderOrDocument file, boolean isWorkspaceCmis) {

        PermissionDetailsJson permissionDetails = null;

        try {
            if (!TextUtils.isEmpty(uuid) && folderId == null) {
                if (workspaceId == null || workspaceId <= 0) {
                    ItemListJson permissions = apiClient.getPermissions(uuid);
                    permissionDetails = new PermissionDetailsJson();
                    List<AggregatedPermissionDetailsResponseJson> aggregatedPermissionDetailsList = new ArrayList<>();
                    if (permissions != null && permissions.getItems() != null) {
                        for (EntityPermissionJson part : (List<EntityPermissionJson>) (List) permissions.getItems()) {
                            AggregatedPermissionDetailsResponseJson perm = new AggregatedPermissionDetailsResponseJson();
                            AggregatedPermissionTemplateJson aggPerm = new AggregatedPermissionTemplateJson();
                            aggPerm.setCanCopy(part.getPermissions().getCopy().toString());
                            aggPerm.setCanDownloadProtected(part.getPermissions().getDownload().toString());
                            aggPerm.setCanDownloadOriginal(part.getPermissions().getDownloadOriginal().toString());
                            aggPerm.setCanEdit(part.getPermissions().getEdit().toString());
                            aggPerm.setCanPrint(part.getPermissions().getPrint().toString());
                            aggPerm.setIsProgrammaticAccess(part.getPermissions().getProgAccess().toString());
                            aggPerm.setIsSpotlight(part.getPermissions().getSpotlight().toString());
                            perm.setAggregatedPermissions(aggPerm);
                            perm.setIsWaterMark(part.getPermissions().getWatermark().toString());
                            perm.setIsComment(part.getPermissions().isComment().toString());
                            if (part.getPermissions().getDefaultExpirationDays() != null)
                                perm.setExpirationDays(part.getPermissions().getDefaultExpirationDays().toString());
                            perm.setExpirationDate(part.getPermissions().getExpirationDate());
                            EntityInRoomResponseJson eir = new EntityInRoomResponseJson();
                            eir.setEntityType(part.getPermittedEntity().getEntityType().toString());
                            eir.setEntityDisplayedAddress(part.getPermittedEntity().getAddress());
                            eir.setEntityCustomerGivenId(part.getPermittedEntity().getIdentifier());
                            eir.setEntityName(part.getPermittedEntity().getName());
                            perm.setPermittedEntityInRoom(eir);
                            aggregatedPermissionDetailsList.add(perm);
                        }
                    }
                    permissionDetails.setAggregatedPermissionDetailsList(aggregatedPermissionDetailsList);
                } else {
                    ListPermissionDetailsJson permissionsGetPermissions = new ListPermissionDetailsJson();
                    permissionsGetPermissions.setRoomId(workspaceId);
                    Set<String> documentsUids = new HashSet<>();
                    documentsUids.add(uuid);
                    permissionsGetPermissions.setDocumentGuids(documentsUids);
                    permissionDetails = apiClient.listPermissionDetails(permissionsGetPermissions);
                }
            } else {
                PathOrFolderIdJson pathOrFolderIdJson = new PathOrFolderIdJson();
                if (folderId != null) {
                    setFolderIdentifier(pathOrFolderIdJson, workspaceId, folderId, file, isWorkspaceCmis);
                } else {
                    pathOrFolderIdJson.setPath("/");
                }
                Set<PathOrFolderIdJson> set = new HashSet<>();
                set.add(pathOrFolderIdJson);
                ListBulkFolderPermissionsJson bulkFolderPermissionsJson = new ListBulkFolderPermissionsJson();
                bulkFolderPermissionsJson.setRoomId(workspaceId);
                bulkFolderPermissionsJson.setFolderPathsOrIds(set);
                permissionDetails = apiClient.listFolderPermissionsBulk(bulkFolderPermissionsJson);
            }
        } catch (ValnoroSDKException e) {
            e.printStackTrace();
        }

        return permissionDetails;
    }

    /**
     * CMIS workspaces address the folder by its CMIS path. Other workspaces use the numeric id
     * unless the server supports folder guids, in which case the guid is read from the cache and
     * the id is used when that lookup fails.
     */
    private void setFolderIdentifier(PathOrFolderIdJson json, Integer workspaceId, Integer folderId, FolderOrDocument file, boolean isWorkspaceCmis) {
        if (folderId == null || isWorkspaceCmis) {
            if (isWorkspaceCmis)
                json.setPath(file.getCmisFolder());
            else
                json.setPath(file.getFullPath());
        } else {
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) == null) {
                json.setFolderId(folderId);
            } else {
                String guid = null;
                try {
                    ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, ValnoRoAccountManager.getActiveAccount(mContext));
                    guid = apiManager.getCacheOnlyApiClient().getFolder(String.valueOf(workspaceId), String.valueOf(folderId)).getUuid();
                } catch (Exception e){
                    WDLog.getLog().printStackTrace(e);
                }
                if (guid != null)
                    json.setFolderGuid(guid);
                else
                    json.setFolderId(folderId);
            }
        }
    }
}
