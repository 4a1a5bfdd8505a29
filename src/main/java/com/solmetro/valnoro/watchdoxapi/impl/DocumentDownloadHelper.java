/*
 * Downloads a document's original content to a local path. Offline, a document found in the cache
 * is copied from the disk-cache executor and gets its own completion notification. Otherwise a
 * server-relative URL is built: the transient workspace endpoint for CMIS guids, the documents
 * endpoint for others. That URL is queued with an Authorization header, either through the system
 * DownloadManager or by inserting a row straight into the download provider. Before queueing, one
 * of the two completion receivers is enabled and the other disabled; which one runs decides what
 * happens when the download finishes. removeUsingDownloadManager cancels an unfinished download
 * and disables the open-with receiver.
 */
package com.solmetro.valnoro.watchdoxapi.impl;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.exceptions.ValnoRoAccountException;
import com.solmetro.valnoro.executor.ValnoRoAPIManager;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.utils.ContentUtils;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;
import com.solmetro.valnoro.watchdoxapi.utils.StorageUtils;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;

public class DocumentDownloadHelper {

    /**
     * Returned for the cache path. DOWNLOAD_NOT_STARTED is returned when the SDK level is 8 or
     * lower. Otherwise the caller gets the id of the queued download.
     */
    public static final long DOWNLOAD_STARTED = 0L;
    public static final long DOWNLOAD_NOT_STARTED = -1L;
    private static String TAG = DocumentDownloadHelper.class.getCanonicalName();
    private static ExecutorService mExecutorService = null;

    public static long startDownloadOriginal(Context context, Account account,
                                             FolderOrDocument file, String destLocalPath, String mimeType,
                                             boolean disableActionsAfterDownload) throws OperationCanceledException,
            AuthenticatorException, ValnoRoAccountException, IOException {
        long downloadStatus = DOWNLOAD_STARTED;
        ParameterVerifier.verifyNotNull(account, "Account cannot be null");
        ParameterVerifier.verifyNotNull(file, "Document cannot be null");
        ParameterVerifier.verifyNonEmptyString(destLocalPath, "Destination Path cannot be empty");

        final String docGuid = file.getGuid();
        ParameterVerifier.verifyNonEmptyString(docGuid, "Document GUID cannot be empty");
        // The destination is cleared before either path writes to it.
        File localFile = new File(destLocalPath);
        if (localFile.exists()) {
            localFile.delete();
        }

        try {
            // Offline, the cache-only client is asked for the document's info. Only a document
            // marked AVAILABLE_IN_CACHE returns here; any other goes on to queue a server
            // download.
            if (!NetworkHelper.isDataNetworkAvailable(context)) {
                WDFile df = new WDFile(ValnoRoComponentManager.getValnoRoApiManager(context, account)
                        .getCacheOnlyApiClient().getDocumentInfo(docGuid));

                if (df.getCacheStatus() == FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {
                    Request<InputStream> request = APIRequestFactory.newOriginalDoc(account, docGuid);
                    request.setPreferredExecutor(ValnoRoAPIManager.ExecutorType.DISKCACHE);
                    request.setAccount(account);
                    Response<InputStream> response = request.execute(context);
                    // On a non-SUCCESS response nothing is written, and the method still returns
                    // DOWNLOAD_STARTED.
                    if (response != null && response.getResultCode() == ResultCode.SUCCESS) {
                        StorageUtils.copy(response.getResult(),
                                new FileOutputStream(new File(destLocalPath)));
                        // The fixed notification id SECURE_DOWNLOAD_COMPLETE_ID makes each cached download replace the
                        // previous one's notification.
                        postNotificationForCompletion(context, Uri.fromFile(new File(destLocalPath)), file.getName(), mimeType, NotificationUtils.SECURE_DOWNLOAD_COMPLETE_ID);
                    }
                    return downloadStatus;
                }
            }
        } catch (ValnoroSDKException ex) {
            // A cache lookup failure is logged, and the method goes on to the server download.
            WDLog.getLog().printStackTrace(ex);
        }

        String getURL;
        // Passing "3.0" makes downloadUsingDownloadManager use the "Bearer " prefix.
        String apiVersion = "3.0";
        if (ValnoroSdkCmis.isDocumentCmis(docGuid)) {
            String workSpaceGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(docGuid);
            String documentPath = ValnoroSdkCmis.getPathFromGuid(docGuid);
            // URLEncoder uses form encoding. For example, path "a b/c" becomes "a+b%2Fc", giving
            // "/api/3.0/transient/workspace/<ws>/download?documentPath=a+b%2Fc".
            String queryParam = "?documentPath=" + URLEncoder.encode(documentPath, "utf-8");
            getURL = "/api/" + apiVersion + "/" + DocumentConstants.WAP_TRANSIENT_WORKSPACES + "/" + workSpaceGuid + "/download" + queryParam;
        } else {
            // Example: "/api/3.0/documents/<guid>/download/original".
            getURL = "/api/" + apiVersion + "/documents/" + docGuid + "/download/original";
        }

        final Uri destUri = Uri.fromFile(localFile);

        // DownloadManager exists from API level 9, so older devices get DOWNLOAD_NOT_STARTED and
        // nothing is queued.
        if (Build.VERSION.SDK_INT > 8) {
            downloadStatus = downloadUsingDownloadManager(context, getURL,
                    apiVersion, destUri, mimeType, account, disableActionsAfterDownload);
        } else {
            downloadStatus = DOWNLOAD_NOT_STARTED;
        }

        return downloadStatus;
    }

    private static void postNotificationForCompletion(Context context, Uri destUri, String notificationTitle, String mimeType, int notificationId) {
        // Prefers the viewer intent from ContentUtils. The fallback ACTION_VIEW grants read access
        // and needs a new task because the context need not be an activity.
        Intent contentIntent = ContentUtils.getIntentForContentView(context, destUri, mimeType);
        if (contentIntent == null) {
            contentIntent = new Intent(android.content.Intent.ACTION_VIEW);
            contentIntent.setDataAndType(destUri, mimeType);
            contentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // From API 12 the file is also recorded in the system download list, with its own
        // notification off and without media scanning. The returned id is not used.
        if (Build.VERSION.SDK_INT >= 12) {
            File downloadedFile = new File(destUri.getPath());
            if (downloadedFile.exists()) {
                addCompletedDownload(context, notificationTitle, "", false, mimeType, downloadedFile.getAbsolutePath(), downloadedFile.length(), false);
            }
        }
        int flags = 0;
        // Request code and flags are both 0.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, flags, contentIntent, flags);
        NotificationUtils.notifyDownloadCompletion(context, notificationId, notificationTitle, context.getString(R.string.download_successful_notification), contentPendingIntent);
    }

    private static long addCompletedDownload(Context context, String pTitle,
                                             String description, boolean isMediaScannerScannable, String mimeType, String path, long length, boolean showNotification) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.addCompletedDownload(pTitle, description, isMediaScannerScannable,
                mimeType, path, length, showNotification);
    }

    @SuppressWarnings("deprecation")
    private static long downloadUsingDownloadManager(final Context context, String getURL,
                                                     String apiVersion, final Uri destinationUri, final String mimeType, final Account activeAccount, boolean disableActionsAfterDownload)
            throws OperationCanceledException, AuthenticatorException,
            ValnoRoAccountException, IOException {
        final PackageManager pm = context.getPackageManager();

        ComponentName downloadStatusReceiverComponentName = new ComponentName(context, DownloadStatusReceiver.class);
        ComponentName downloadStatusOpenWithReceiverComponentName = new ComponentName(context, DownloadStatusOpenWithReceiver.class);

        // Example: disableActionsAfterDownload true and copy not blocked enables
        // DownloadStatusOpenWithReceiver and disables DownloadStatusReceiver. Every other
        // combination does the reverse. DONT_KILL_APP keeps the process alive across the change.
        if (disableActionsAfterDownload && !GDUtils.isGoodBlockCopyFromApp(context)) {
            pm.setComponentEnabledSetting(downloadStatusReceiverComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(downloadStatusOpenWithReceiverComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        } else {
            pm.setComponentEnabledSetting(downloadStatusOpenWithReceiverComponentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(downloadStatusReceiverComponentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

        String baseURL = ValnoRoAccountManager.getServerURL(context, activeAccount);
        String prefix;
        String authToken = ValnoRoAccountManager.getAuthToken(context, activeAccount);

        // Any apiVersion other than "3.0" or "4.0" gets the "oauth2 " scheme. The only caller here
        // passes "3.0", so the header is "Bearer <token>".
        if (!"3.0".equals(apiVersion) && !"4.0".equals(apiVersion)) {
            prefix = "oauth2 ";
        } else {
            prefix = "Bearer ";
        }
        String authHeader = prefix + authToken;
        // baseURL and getURL are joined as they are, with no separator added or removed.
        final Uri uri = Uri.parse(baseURL + getURL);

        // The file name of the destination, e.g. ".../report.pdf" gives "report.pdf", is used as
        // the download title.
        final String titleName = destinationUri.getLastPathSegment();
        long id;

        // The DownloadManager request path hides the download from the downloads UI and hides its
        // notification. The provider path below makes both visible.
        if (Build.VERSION.SDK_INT > 11 && !GDUtils.isGoodBlockCopyFromApp(context)) {
            DownloadManager.Request request = new DownloadManager.Request(uri);

            // This put the header in the download request
            request.addRequestHeader("Authorization", authHeader.trim());

            request.setTitle(titleName);
            if (Build.VERSION.SDK_INT > 11) {
                request.setVisibleInDownloadsUi(false);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }
            if (!TextUtils.isEmpty(mimeType)) {
                request.setMimeType(mimeType);
            }
            if (destinationUri != null) {
                request.setDestinationUri(destinationUri);
            }

            id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        } else {
            // Low level API to enqueue the download directly through the download provider
            ContentValues values = new ContentValues();
            // Raw insert into the download provider, using the column names in
            // Android23DownloadProviderInfo. The header goes in as key "http_header_0" with value
            // "Authorization: <scheme> <token>".
            values.put(Android23DownloadProviderInfo.COLUMN_URI, uri.toString());
            values.put(Android23DownloadProviderInfo.COLUMN_IS_PUBLIC_API, true);
            values.put(Android23DownloadProviderInfo.COLUMN_NOTIFICATION_PACKAGE,
                    "com.solmetro.valnoro");

            values.put(Android23DownloadProviderInfo.COLUMN_DESTINATION, Android23DownloadProviderInfo.DESTINATION_FILE_URI);
            values.put(
                    Android23DownloadProviderInfo.COLUMN_FILE_NAME_HINT,
                    destinationUri.toString()
            );
            values.put(Android23DownloadProviderInfo.INSERT_KEY_PREFIX + "0", "Authorization: " + authHeader.trim());

            putIfNonNull(values, Android23DownloadProviderInfo.COLUMN_TITLE, titleName);
            putIfNonNull(values, Android23DownloadProviderInfo.COLUMN_MIME_TYPE, mimeType);

            values.put(Android23DownloadProviderInfo.COLUMN_VISIBILITY, Android23DownloadProviderInfo.VISIBILITY_VISIBLE);
            // ~0 is -1, all bits set, so every network type flag is allowed.
            values.put(Android23DownloadProviderInfo.COLUMN_ALLOWED_NETWORK_TYPES, ~0);
            values.put(Android23DownloadProviderInfo.COLUMN_ALLOW_ROAMING, true);
            values.put(Android23DownloadProviderInfo.COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI, true);

            Uri download = context.getContentResolver().insert(Android23DownloadProviderInfo.CONTENT_URI, values);
            // The new row's id is the last segment of the returned URI, e.g. ".../my_downloads/42"
            // gives 42. A null insert result throws NullPointerException to the caller.
            id = Long.parseLong(download.getLastPathSegment());
        }

        if (id > 0) {
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            if (!disableActionsAfterDownload || GDUtils.isGoodBlockCopyFromApp(context)) {
                filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            }
        }
        return id;
    }

    /**
     * Returns how many downloads were removed, or 0 when nothing was removed.
     */
    public static int removeUsingDownloadManager(Context context, long downloadId) {
        WDLog.getLog().debug(DocumentDownloadHelper.class, "Canceling download for id " + downloadId);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = dm.query(query);
        // An id with no row keeps STATUS_FAILED, so it is still removed when the id is positive.
        int status = DownloadManager.STATUS_FAILED;
        if (cursor.moveToFirst()) {
            status = cursor.getInt(cursor
                    .getColumnIndex(DownloadManager.COLUMN_STATUS));
        }
        cursor.close();

        // A finished download is left in place. Otherwise the open-with receiver is disabled
        // before removal so it is not left enabled by the cancelled request.
        if (downloadId > 0 && status != DownloadManager.STATUS_SUCCESSFUL) {
            PackageManager pm = context.getPackageManager();
            ComponentName downloadStatusOpenWithReceiverComponent = new ComponentName(context, DownloadStatusOpenWithReceiver.class);
            pm.setComponentEnabledSetting(downloadStatusOpenWithReceiverComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            return dm.remove(downloadId);
        } else {
            return 0;
        }
    }

    /**
     * Values are stored as strings. A null value leaves the column out of the insert.
     */
    private static void putIfNonNull(ContentValues values, String key, Object value) {
        if (value != null) {
            values.put(key, value.toString());
        }
    }

    static void downloadUsingBrowser(Context context, String getURL, String accessToken) {
        // Appends with "&", so getURL must already carry a query string. The token is URI-encoded
        // before it is added.
        String url = getURL + "&oauth_token=" + Uri.encode(accessToken);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Column names and constant values of the platform download provider, used only for the direct
     * insert. The private constructor keeps it from being instantiated.
     */
    private static final class Android23DownloadProviderInfo {

        /**
         * The content:// URI to access downloads owned by the current application
         */
        public static final Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

        /**
         * Prefix for the key-value pairs that are used to add HTTP headers to a download request
         */
        public static final String INSERT_KEY_PREFIX = "http_header_";

        /**
         * Notification is visible (and will be removed when the download completes)
         */
        public static final int VISIBILITY_VISIBLE = 0;

        /**
         * The name of the column containing the URI of the data being downloaded
         */
        public static final String COLUMN_URI = "uri";

        /**
         * If set this must be to 1 to indicate than the request is from an API
         */
        public static final String COLUMN_IS_PUBLIC_API = "is_public_api";

        /**
         * The package name of the application that requested the download, it can be filtered on when
         * displaying notifications
         */
        public static final String COLUMN_NOTIFICATION_PACKAGE = "notificationpackage";

        /**
         * The name of the column containing the current visibility of the download in the downloads UI
         */
        public static final String COLUMN_VISIBILITY = "visibility";

        /**
         * The name of the column containing the filename that the caller would like the download to have
         */
        public static final String COLUMN_FILE_NAME_HINT = "hint";

        /**
         * The download is saved to the file URI given in the file name hint
         */
        public static final int DESTINATION_FILE_URI = 4;

        /**
         * The MIME type of the downloaded data column
         */
        public static final String COLUMN_MIME_TYPE = "mimetype";

        /**
         * The name of the column containing what type of destination this download is using
         */
        public static final String COLUMN_DESTINATION = "destination";

        /**
         * The name of the column containing the title of the download
         */
        public static final String COLUMN_TITLE = "title";

        /**
         * The name of the column containing the bitflags controlling allowed network types on automatic retry
         */
        public static final String COLUMN_ALLOWED_NETWORK_TYPES = "allowed_network_types";

        /**
         * The name of the column containing the current roaming setting of the download
         */
        public static final String COLUMN_ALLOW_ROAMING = "allow_roaming";

        /**
         * The name of the column containing the current visibility of the download in the Downloads UI
         */
        public static final String COLUMN_IS_VISIBLE_IN_DOWNLOADS_UI = "is_visible_in_downloads_ui";

        private Android23DownloadProviderInfo() {
        }
    }

}
