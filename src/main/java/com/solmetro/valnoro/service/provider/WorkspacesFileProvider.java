/*
 * Exposes the active account's server content to the Android Storage Access Framework as a
 * browsable tree: one root, then fixed repository entries, workspaces, folders and files. Document
 * ids are colon-separated strings. Their prefix picks the branch in queryChildDocuments,
 * queryDocument and queryElementInfo, and their later fields carry the room, folder GUID, name,
 * numeric id and a flags_ suffix. openDocument copies a file into the app cache directory. Opening
 * it for writing records its GUID, and the next queryDocument for that GUID uploads the cached
 * copy. createDocument only reserves a GUID, and the server document is created at that upload.
 * newFiles, filesToUpdate, the last listed folder and loadMoreId are kept across calls.
 */
package com.solmetro.valnoro.service.provider;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.app.NotificationCompat;

import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.LaunchActivity;
import com.solmetro.valnoro.async.DocumentLoader;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.security.SecurityUtils;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.CipherInputStream;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapi.impl.APIRequestFactory;
import com.solmetro.valnoro.watchdoxapi.impl.Response;
import com.solmetro.valnoro.watchdoxapi.utils.ContentUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.ValnoroSDKTokenExpiredException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.IManageDocumentJson;
import com.valnoro.api.sdk.json.IManageFolderJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.SubmitDocumentVdrJson;
import com.valnoro.api.sdk.json.SubmitTransientVersionVdrJson;
import com.valnoro.api.sdk.json.SubmitVersionSdsJson;
import com.valnoro.api.sdk.json.SubmitVersionVdrJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.good.GDUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

/**
 * Each override below is a platform callback that receives either ROOT or a document id that this
 * class put into an earlier cursor, so every id format built here must stay parseable by the
 * branches that read it back.
 */
public class WorkspacesFileProvider extends DocumentsProvider {

    /**
     * Marks the id segment that carries the Document flags integer, so queryElementInfo can return
     * the same flags for a directory without a server call. For example, FLAG_DIR_PREFERS_GRID
     * (16) combined with FLAG_DIR_SUPPORTS_CREATE (8) is written as the segment "flags_24" and
     * parsed back to 24.
     */
    public static final String FLAGS = "flags_";

    /**
     * Default projection for the root-directory
     */
    private static final String[] DEFAULT_ROOT_PROJECTION = new String[]{Root.COLUMN_ROOT_ID, Root.COLUMN_MIME_TYPES,
            Root.COLUMN_FLAGS, Root.COLUMN_ICON, Root.COLUMN_TITLE, Root.COLUMN_SUMMARY,
            Root.COLUMN_DOCUMENT_ID, Root.COLUMN_AVAILABLE_BYTES};

    /**
     * Default projection for documents
     */
    private static final String[] DEFAULT_DOCUMENT_PROJECTION = new String[]{Document.COLUMN_DOCUMENT_ID,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_ICON, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};

    /**
     * The identifier for the root folder
     */
    public static final String ROOT = "root";

    /**
     * Files
     */
    public static final String FILE_PREFIX = "file:";

    /**
     * Folders
     */
    public static final String FOLDER_PREFIX = "folder:";

    /**
     * Workspace
     */
    public static final String WORKSPACE_PREFIX = "workspace:";

    /**
     * Repositories
     */
    public static final String REPO_WORKSPACES = "repo_workspaces";
    /**
     * Inbox and Sent ids are built as "<repo>::<label>". The double separator leaves field 1
     * empty, so splitting gives the prefix, an empty string and the label, and queryElementInfo
     * takes field 2 as the display name.
     */
    public static final String REPO_INBOX = "repo_inbox";
    public static final String REPO_SENT = "repo_sent";

    /**
     * Ids for external repositories. cmis_workspace ids hold the repository UUID and name.
     * cmis_folder ids hold a room or repository id, a folder path and a name, then a numeric
     * folder id below the first level, and a flags segment at the end. queryDocument treats a
     * cmis_file id like a file id and reads field 1 as the GUID.
     */
    public static final String CMIS_FILE_PREFIX = "cmis_file:";
    public static final String CMIS_FOLDER_PREFIX = "cmis_folder:";
    public static final String CMIS_WORKSPACE_PREFIX = "cmis_workspace:";
    /**
     * Every reader finds fields by position after splitting on this separator, so the number and
     * order of fields in each id format must be kept whenever ids are built or changed.
     */
    private static final String SEPARATOR = ":";
    /**
     * The first listing of a workspace or folder asks for 50 entries. A result of exactly 50
     * starts the load-more handshake, which lists the same folder again with up to MAX_PAGE_SIZE
     * entries.
     */
    public static final int DEFAULT_PAGE_SIZE = 50;
    public static final int MAX_PAGE_SIZE = 2000;


    /**
     * Channel used by showNotification and by the upload-failure notification. On Android O and
     * later, queryRoots registers the channel before either can post on it.
     */
    public static final String WORKSPACES_SAF_CHANNEL_ID = "blackberry_workspaces_storage_provider_channel";
    /**
     * Created at most once per provider instance, on the first queryRoots call that runs on
     * Android O or later.
     */
    NotificationChannel channel;

    /**
     * Used only as the monitor in openDocumentAsync. Its value is never changed here, so downloads
     * through one instance run one at a time.
     */
    private Boolean downloading = true;
    /**
     * GUIDs of cached files handed out for writing. openDocumentAsync adds to it from an AsyncTask
     * worker thread and queryDocument removes from it, which is why the set is synchronized.
     */
    private Set<String> filesToUpdate = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Parent id of the folder whose next listing should use MAX_PAGE_SIZE. Null means no re-query
     * is pending.
     */
    private String loadMoreId = null;

    /**
     * Documents reserved by createDocument and not yet submitted, keyed by their reserved GUID.
     * queryDocument answers for these from this map. uploadFileToServer reads the room, folder and
     * name from it and removes the entry only after submitDocumentIfNew succeeds.
     */
    private Map<String, NewFileInfo> newFiles = Collections.synchronizedMap(new HashMap<String, NewFileInfo>());

    /**
     * Most recent workspace, folder or CMIS folder listing. createDocument matches new names
     * against it only when creating in that same folder.
     */
    private List<? extends BaseJson> lastBrowsedDirectory;
    /**
     * Id of the parent whose listing is held in lastBrowsedDirectory. Both fields are always
     * assigned together.
     */
    private String lastBrowsedDirectoryId;


    /**
     * What createDocument knew about a new document before it exists on the server. The name can
     * change later because queryDocument may append an extension to it.
     */
    private class NewFileInfo {
        private String guid;
        private String name;
        private String workspaceId;
        /**
         * Holds "/" for a workspace root, the numeric folder id as text for a regular folder, or
         * the path for a CMIS folder. It is null when the parent was any other kind of id.
         */
        private String folderId;
        private String mimeType;

        public NewFileInfo(String guid, String name, String workspaceId, String folderId, String mimeType) {
            this.guid = guid;
            this.name = name;
            this.workspaceId = workspaceId;
            this.folderId = folderId;
            this.mimeType = mimeType;
        }

        public String getGuid() {
            return guid;
        }

        public String getName() {
            return name;
        }

        public String getWorkspaceId() {
            return workspaceId;
        }

        public String getFolderId() {
            return folderId;
        }

        public String getMimeType() {
            return mimeType;
        }

        /**
         * Called by queryDocument after it appends an extension, so the later submission uses the
         * extended name.
         */
        public void setName(String name) {
            this.name = name;
        }
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor queryRecentDocuments(String rootId, String[] projection) throws FileNotFoundException {
        WDLog.getLog().debug(this.getClass(), "---1 queryRecentDocuments   rootId: " + rootId);
        return queryRoots(projection);
    }

    @Override
    public Cursor queryRoots(String[] projection) throws FileNotFoundException {

        WDLog.getLog().debug(this.getClass(), "---1 queryRoots");

        if (GDUtils.isBlackBerryDynamicsApp(getContext())) {
            return null;
        }


        Account acc = ValnoRoAccountManager.getActiveAccount(getContext());

        if (acc == null) {
            return null;
        }

        // The channel field is set once and then left as is, so registration runs only on the
        // first qualifying call. uploadFileToServer and showNotification post on this channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channel == null) {
            // Create the NotificationChannel
            CharSequence name = getContext().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            channel = new NotificationChannel(WORKSPACES_SAF_CHANNEL_ID, name, importance);
            // Register the channel with the system.
            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        if (projection == null) {
            projection = DEFAULT_ROOT_PROJECTION;
        }
        final MatrixCursor result = new MatrixCursor(projection);
        MatrixCursor.RowBuilder row = createRow(result);
        // The root's document id is ROOT. queryChildDocuments lists the fixed repository entries
        // for it, and queryDocument answers for it through queryElementInfo.
        row.add(Root.COLUMN_ROOT_ID, ROOT);
        row.add(Root.COLUMN_DOCUMENT_ID, ROOT);
        row.add(Root.COLUMN_SUMMARY, ValnoRoAccountManager.getMailFromAccountName(getContext(), acc.name));
        // FLAG_SUPPORTS_IS_CHILD lets the system ask whether a document lies under this root, and
        // FLAG_SUPPORTS_CREATE allows new documents. The available-bytes column in the default
        // projection is never filled, so it stays null.
        row.add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_IS_CHILD | Root.FLAG_SUPPORTS_CREATE);
        row.add(Root.COLUMN_TITLE, getContext().getString(R.string.app_name_long));
        row.add(Root.COLUMN_ICON, R.drawable.app_icon);

        return result;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        WDLog.getLog().debug(this.getClass(), "---1 queryDocument---  documentId :" + documentId);

        Account acc = ValnoRoAccountManager.getActiveAccount(getContext());

        if (acc == null) {
            return null;
        }

        if (documentId != null && (documentId.startsWith(FILE_PREFIX) || documentId.startsWith(CMIS_FILE_PREFIX))) {

            // Field 1 after the prefix is the GUID, so "file:abc" gives "abc".
            String guid = documentId.split(SEPARATOR)[1];

            final ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(getContext(),
                    ValnoRoAccountManager.getActiveAccount(getContext()));

            if (projection == null) projection = DEFAULT_DOCUMENT_PROJECTION;
            final MatrixCursor matrixCursorTmp = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = createRow(matrixCursorTmp);
            DocumentJson document = null;

            try {

                // A document reserved by createDocument is answered locally. If its name maps to
                // no MIME type, the extension for the requested MIME type is appended: "report"
                // with "application/pdf" becomes "report.pdf". The new name is stored back, so the
                // upload and later queries use it too.
                if (newFiles.containsKey(guid)) {
                    document = new DocumentJson();
                    document.setGuid(guid);
                    String name = newFiles.get(guid).getName();
                    if (ContentUtils.getMimeTypeForFile(name) == null) {
                        String mimeType = newFiles.get(guid).getMimeType();
                        name = name + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                        newFiles.get(guid).setName(name);
                    }
                    document.setName(name);
                } else {
                    // For known documents this client is asked first. Only a null result moves on
                    // to the cache fallback.
                    document = apiManager.getSyncingWebAndUpdateCacheApiClient().getDocumentInfo(guid);

                    if (document == null) {

                        try {
                            // The fallback runs on an AsyncTask, and get() blocks this call until
                            // it finishes. It asks the cache-only client first and the
                            // synced-cache client only if that returns null. SDK errors are logged
                            // and produce null, and interruption or execution errors leave
                            // document null.
                            document = new AsyncTask<Void, Void, DocumentJson>() {
                                @Override
                                protected DocumentJson doInBackground(Void... cstVoids) {
                                    DocumentJson djson = null;
                                    try {
                                        djson = apiManager.getCacheOnlyApiClient().getDocumentInfo(guid);
                                        if (djson != null) {
                                            return djson;
                                        }
                                        djson = apiManager.getSyncedCacheApiClient().getDocumentInfo(guid);

                                    } catch (ValnoroSDKException e1) {
                                        WDLog.getLog().printStackTrace(e1);
                                    }
                                    return djson;
                                }
                            }.execute().get();
                        } catch (InterruptedException e) {
                            WDLog.getLog().printStackTrace(e);
                        } catch (ExecutionException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                }

                // This is where a write made through openDocument reaches the server. The GUID is
                // removed before the upload, so a second query does not upload again, and the
                // upload runs synchronously inside this query.
                if (document != null && filesToUpdate.contains(document.getGuid())) {
                    filesToUpdate.remove(document.getGuid());
                    uploadFileToServer(new WDFile(document));
                }
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
            // A document that could not be resolved, including after an SDK error, is reported as
            // missing rather than as an empty row.
            if (document == null) {
                throw new FileNotFoundException();
            }


            row.add(Document.COLUMN_DOCUMENT_ID, documentId);
            row.add(Document.COLUMN_DISPLAY_NAME, document.getName());
            row.add(Document.COLUMN_SIZE, document.getOriginalSize());
            // The MIME type comes from the display name's extension, not from server metadata.
            row.add(Document.COLUMN_MIME_TYPE, getDocumentContentTypeFromFileName(document.getName()));
            row.add(Document.COLUMN_LAST_MODIFIED, document.getLastUpdated());

            // FLAG_SUPPORTS_WRITE is added only when the edit check passes and the document is not
            // locked. Any SDK error leaves the flags column unset, so the document is offered
            // read-only.
            try {
                ValnoRoApiClient cacheClient = apiManager.getCacheOnlyApiClient();
                UserDataJson userDataJson = cacheClient.getUserData();
                FolderOrDocument current = new WDFile(document);
                if (DocumentLoader.canEditWithSmartOffice(apiManager, userDataJson, current,
                        cacheClient.getWorkspaceInfo(ValnoroSdkCmis.getWorkspaceCmisId(current.getRoom())),
                        ValnoRoAccountManager.getActiveAccount(getContext())) &&
                        !ValnoroUtils.isLockedBy(current, ValnoRoAccountManager.getActiveAccount(getContext()), false)) {
                    row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE);
                }

            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }

            return matrixCursorTmp;

        } else {

            // Assume documentId points to a category.
            if (documentId == null)
                documentId = ROOT;

            // The category row is built from the id text alone, without a server call, so it works
            // offline.
            return queryElementInfo(documentId, projection, null);
        }
    }

    /**
     * Uploads the cached copy of a file and then submits it to the server. The cached file is read
     * from the name the file's GUID gives, which is the file that openDocument wrote. Any
     * exception ends in a failure notification instead of being thrown.
     */
    private void uploadFileToServer(WDFile file) {

        WDLog.getLog().debug(this.getClass(), "---1 uploadFileToServer   file.getGuid(): " + file.getGuid());

        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(getContext(),
                ValnoRoAccountManager.getActiveAccount(getContext()));

        boolean newFile = newFiles.containsKey(file.getGuid());
        String contentUUID = file.getGuid();
        // Room "0" selects the inbox path. isWorkspaceCmis selects the path that submits a
        // transient version for external-repository rooms.
        boolean inbox = "0".equals(file.getRoom());
        boolean workspace = ValnoroSdkCmis.isWorkspaceCmis(file.getRoom());

        InputStream stream = null;
        try {

            // A document built from newFiles has no room yet, so the room recorded by
            // createDocument is set on it and both room checks are computed again.
            if (newFile) {
                file.getDocumentJson().setRoom(newFiles.get(file.getGuid()).getWorkspaceId());
                inbox = "0".equals(file.getRoom());
                workspace = ValnoroSdkCmis.isWorkspaceCmis(file.getRoom());
            }

            stream = new FileInputStream(getCacheFile(contentUUID));

            // New files reuse the GUID reserved at creation. Existing files get a fresh content
            // GUID from the server, scoped to their room unless they are in the inbox.
            String uuid;
            if (newFile) {
                uuid = file.getGuid();
            } else {
                if (inbox) {
                    uuid = apiManager.getWebOnlyApiClient().generateGuid().getGuid();
                } else {
                    uuid = apiManager.getWebOnlyApiClient().generateGuid(file.getRoom()).getGuid();
                }
            }
            // The whole stream goes in a single multipart request starting at offset 0.
            uploadChunk(uuid, file, stream, 0);

            // A failed completion call is only logged, and the submission below is still
            // attempted.
            try {
                if (workspace) {
                    apiManager.getWebOnlyApiClient().documentUploadComplete(uuid, file.getRoom());
                } else {
                    apiManager.getWebOnlyApiClient().documentUploadComplete(uuid);
                }
            } catch (ValnoroSDKException e) {
                WDLog.getLog().info(this.getClass(), e.getMessage());
            }

            // Existing documents in external-repository rooms get a transient version. Everything
            // else goes to the inbox branch or the workspace branch, and in the workspace branch
            // new files are created with submitDocumentIfNew while existing ones get
            // submitVersion.
            if (workspace && !newFile) {

                SubmitTransientVersionVdrJson json = new SubmitTransientVersionVdrJson();
                json.setContentGuid(uuid);
                // When IManageUtil recognises the room, the content GUID is replaced by the path
                // derived from the file's original GUID.
                if (IManageUtil.isImanage(file.getRoom())) {
                    json.setContentGuid(ValnoroSdkCmis.getPathFromGuid(contentUUID));
                }
                json.setDocGuid(uuid);
                json.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));

                //Make sure the path is correctly built
                String path = ValnoroSdkCmis.getWorkspaceCmisPath(file.getRoom());
                if (path != null && !path.endsWith("/")) {
                    path += "/";
                }
                path += file.getFolder();
                //Strip the final "/"
                if (path != null && path.endsWith("/") && path.length() > 1) {
                    path = path.substring(0, path.length() - 1);
                }
                if (path != null) {
                    path = path.replaceAll("//", "/");
                }

                json.setFolder(IManageUtil.isImanage(file.getRoom())? ValnoroSdkCmis.getPathFromGuid(file.getDocumentJson().getFolderUuid()) : path);

                String workspaceUuid = ValnoroSdkCmis.getWorkspaceCmisGuid(file.getRoom());
                json.setRoomGuid(workspaceUuid);
                json.setDocumentName(file.getFilename());
                // With no current version recorded, the new content GUID is used as the version
                // GUID.
                json.setVersionGuid(file.getDocumentCurrentVersion() != null ? file.getDocumentCurrentVersion().getCurrentVersionUuid() : uuid);

                apiManager.getWebOnlyApiClient().submitTransientDocumentVersion(json);

            } else {

                // The inbox path needs a current version, because its version GUID is read from it
                // without a null check.
                if (inbox) {

                    SubmitVersionSdsJson sdvJson = new SubmitVersionSdsJson();
                    sdvJson.setDeviceType(DeviceType.ANDROID_APP);
                    sdvJson.setDocGuid(file.getGuid());
                    sdvJson.setVersionGuid(file.getDocumentCurrentVersion().getCurrentVersionUuid());
                    sdvJson.setContentGuid(uuid);
                    apiManager.getWebOnlyApiClient().submitVersion(sdvJson);

                } else {

                    SubmitVersionVdrJson sdvJson = new SubmitVersionVdrJson();
                    sdvJson.setDeviceType(DeviceType.ANDROID_APP);
                    // The room id is parsed as an integer, so a non-numeric room throws here and
                    // ends in the failure notification.
                    sdvJson.setRoomId(Integer.parseInt(file.getRoom()));
                    sdvJson.setDocGuid(contentUUID);
                    // New files pass their own reserved GUID as the version GUID. Existing files
                    // pass their current version's GUID.
                    sdvJson.setVersionGuid(newFile ? file.getGuid() : file.getDocumentCurrentVersion().getCurrentVersionUuid());
                    sdvJson.setContentGuid(uuid);

                    if (newFile) {

                        SubmitDocumentVdrJson json = new SubmitDocumentVdrJson();
                        json.setDeviceType(DeviceType.ANDROID_APP);
                        json.setDocumentGuid(file.getGuid());
                        json.setDocumentName(newFiles.get(file.getGuid()).getName());

                        String folderId = newFiles.get(file.getGuid()).getFolderId();
                        // The parent folder is sent as "/" for a workspace root, as a path with
                        // doubled slashes collapsed for external-repository rooms, or as a parsed
                        // numeric id otherwise. A null folder id throws here and ends in the
                        // failure notification.
                        if (folderId.equals("/")) {
                            json.setFolder(folderId);
                        } else {
                            if (workspace) {
                                json.setFolder(folderId.replaceAll("//", "/"));
                            } else {
                                json.setFolderId(Integer.parseInt(newFiles.get(file.getGuid()).getFolderId()));
                            }
                        }
                        apiManager.getWebOnlyApiClient().submitDocumentIfNew(file.getRoom(), json);
                        // The entry is dropped only after submission succeeds. After a failure it
                        // stays, and queryDocument keeps answering for the file from newFiles.
                        newFiles.remove(file.getGuid());

                    } else {
                        apiManager.getWebOnlyApiClient().submitVersion(sdvJson);
                    }
                }
            }


        } catch (Exception e) {
            // When the server is unreachable, the generic after-upload message is kept. When it is
            // reachable, the message names the file. The notification id 601 is shared with
            // showNotification, so each post replaces the previous one.
            String errTitle = getContext().getString(R.string.so_upload_failed_ticker);
            String errMessage = getContext().getString(R.string.so_upload_after_upload_error);

            if (NetworkHelper.isServerReachable(getContext())) {
                errMessage = getContext().getString(R.string.workspaces_file_provider_upload_failed, file.getName());
            }
            WDLog.getLog().debug(this.getClass(), "--- NEW uploadFileToServer" + e);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), WORKSPACES_SAF_CHANNEL_ID);
            notificationBuilder.setSmallIcon(R.drawable.ic_notification).setContentTitle(errTitle).setContentText(errMessage).setTicker(errMessage)
                    .setDefaults(Notification.DEFAULT_SOUND).setPriority(Notification.PRIORITY_MAX).setAutoCancel(true);

            Notification notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(601, notification);


            WDLog.getLog().printStackTrace(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }
    }

    /**
     * Gets the content-type (i.e. MIME-type) of a file based on it's name
     */
    private static String getDocumentContentTypeFromFileName(String fileName) {

        String realName = fileName;

        int index = fileName.lastIndexOf('.');
        if (index >= 0) {
            // Only the extension is kept, behind a fixed neutral base name
            realName = "aaa" + realName.substring(index);
        }
        if (!realName.contains("/")) {
            realName = "/" + realName;
        }

        final String url = MimeTypeMap.getFileExtensionFromUrl(realName);
        if (url != null) {
            String contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(url.toLowerCase());
            if (contentType == null) {
                contentType = "application/octet-stream";
            }

            return contentType;
        }

        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openDocument(final String documentId, final String mode, final CancellationSignal signal) throws FileNotFoundException {

        try {

            return new AsyncTask<Void, Void, ParcelFileDescriptor>() {
                @Override
                protected ParcelFileDescriptor doInBackground(Void... asyncVoids) {

                    try {
                        return openDocumentAsync(documentId, mode, signal);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                    return null;
                }
            }.execute().get();

        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            throw new FileNotFoundException();
        }
    }

    public ParcelFileDescriptor openDocumentAsync(final String documentId, final String mode, final CancellationSignal signal) throws FileNotFoundException {

        WDLog.getLog().debug(this.getClass(), "---1 openDocument documentId: " + documentId);

        // Only the exact mode "w" skips the download. It opens the cached file (write-only,
        // created if absent, truncated) and records the GUID so the next queryDocument uploads it.
        // Modes such as "rw" download first and are recorded after the download.
        if (mode.equals("w")) {

            String contentUUID = documentId.split(":")[1];
            File cacheFile = getCacheFile(contentUUID);
            filesToUpdate.add(contentUUID);
            return ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.parseMode(mode));
        }

        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(getContext(),
                ValnoRoAccountManager.getActiveAccount(getContext()));

        // The cache file is named by the GUID in field 1, and the download is staged in a ".tmp"
        // file beside it. getCacheFile rejects names that resolve outside the cache directory.
        File file = getCacheFile(documentId.split(":")[1]);
        File tmpFile = getCacheFile(documentId.split(":")[1] + ".tmp");


        InputStream inputStream = null;
        OutputStream outputStream = null;

        // Holding this monitor means two opens never write to the same temporary file at once.
        synchronized (downloading) {

            try {
                ValnoRoApiClient downloadClient;

                // This client is used only for the encrypted fallback below. The original file is
                // always requested from the web-only client.
                if (NetworkHelper.isServerReachable(getContext())) {
                    downloadClient = apiManager.getWebOnlyApiClient();
                } else {
                    downloadClient = apiManager.getCacheOnlyApiClient();
                }


                String docGuid = documentId.split(":")[1];
                try {
                    // An expired token posts the login notification and throws. The outer catch
                    // handles it, so openDocumentAsync returns null. Other download errors leave
                    // inputStream null so the cache fallback can be tried.
                    inputStream = apiManager.getWebOnlyApiClient().downloadOriginalFile(docGuid);
                } catch (ValnoroSDKTokenExpiredException e) {
                    showNotification(getContext().getText(R.string.session_expire_title), getContext().getText(R.string.loginRequired));
                    WDLog.getLog().printStackTrace(e);
                    throw new FileNotFoundException();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                DocumentJson document = apiManager.getCacheOnlyApiClient().getDocumentInfo(docGuid);

                // The fallback runs only when the cached document info reports AVAILABLE_IN_CACHE.
                // It fetches the document key (which may check the PIN) and wraps the encrypted
                // stream in a decrypting stream. Android M and older use the app's own
                // CipherInputStream, and newer releases use javax.crypto's.
                if (inputStream == null && document != null && FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.name().equals(document.getMap().get("cacheStatus"))) {
                    try {
                        final byte[] documentKey = SecurityUtils.getDocumentKeyAndCheckPin(ValnoRoAPIClientFactory.getValnoRoApiClient(getContext(), ValnoRoAccountManager.getActiveAccount(getContext())), docGuid, true, getContext());
                        final InputStream is = downloadClient.downloadEncryptedDocument(documentId.split(":")[1]);
                        inputStream = Build.VERSION.SDK_INT <= Build.VERSION_CODES.M ?
                                new CipherInputStream(is, SecurityUtils.createServerDecryptCipher(documentKey)) :
                                new javax.crypto.CipherInputStream(is, SecurityUtils.createServerDecryptCipher(documentKey));
                    } catch (Exception ex) {
                        WDLog.getLog().printStackTrace(ex);
                    }
                }

                if (inputStream == null) {
                    return null;
                }

                // Writing to the temporary file first means a failed download never overwrites the
                // existing cached copy. The rename replaces it only after the copy finished.
                outputStream = new FileOutputStream(tmpFile);

                int readBytes = inputStream.read();

                while (readBytes != -1) {
                    outputStream.write(readBytes);
                    readBytes = inputStream.read();
                }

                outputStream.close();
                inputStream.close();

                file.delete();
                tmpFile.renameTo(file);

                // A small download may be a server error message instead of the document
                if (file.length() > 0 && file.length() < 100 * 1024) {
                    try {
                        String contents = convertStreamToString(new FileInputStream(file));
                        if (contents.indexOf("TOKEN_VALIDATION_FAILED") >= 0 || contents.indexOf("TOKEN_EXPIRED") >= 0 || contents.indexOf("invalid_token") >= 0) {
                            showNotification(getContext().getText(R.string.session_expire_title), getContext().getText(R.string.loginRequired));
                            inputStream.close();
                            throw new FileNotFoundException();
                        }
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);

                        return null;
                    }
                }


            } catch (Exception e) {
                // Any other failure closes whatever streams were opened and returns null, which
                // openDocument passes on to the caller as null.
                WDLog.getLog().printStackTrace(e);
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e1) {
                    WDLog.getLog().info(this.getClass(), "Could not close input stream: " + e1.getMessage());
                }
                return null;
            }


            if (file.exists()) {
                // Any mode containing "w", for example "rw", registers the file for upload at the
                // next queryDocument. The descriptor is then opened with the requested mode.
                if (mode.contains("w")) {
                    filesToUpdate.add(documentId.split(":")[1]);
                }
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));

            } else {
                return null;
            }
        }
    }


    @Override
    public String createDocument(String documentId, String mimeType, String displayName) throws FileNotFoundException {
        if (mimeType.equals("vnd.android.document/directory")) {
            return null;
        }

        WDLog.getLog().debug(this.getClass(), "---1 createDocument parentDocumentId: " + documentId);

        if (TextUtils.isEmpty(displayName)) {
            throw new FileNotFoundException(getContext().getString(R.string.upload_error_filename));
        }

        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(getContext(),
                ValnoRoAccountManager.getActiveAccount(getContext()));
        try {


            // The GUID is reserved from the server before anything else, so creation needs a
            // reachable server. It is requested without a room scope even for workspace parents.
            String guid = apiManager.getWebOnlyApiClient().generateGuid().getGuid();


            String room = null;
            String path = null;
            // Parent ids give the room in field 1. A CMIS folder id also gives field 2 as the
            // path, a folder id gives field 4 as its folder id, and a workspace implies "/". Any
            // other parent leaves both null.
            if (documentId.startsWith(WORKSPACE_PREFIX)) {
                // Example: "workspace:12:Sales:flags_24" gives room "12". A folder id
                // "folder:12:<uuid>:Docs:345:flags_24" gives room "12" and folder id "345".
                room = documentId.split(SEPARATOR)[1];
                path = "/";
            } else if (documentId.startsWith(FOLDER_PREFIX)) {
                room = documentId.split(SEPARATOR)[1];
                path = documentId.split(SEPARATOR)[4];
            } else if (documentId.startsWith(CMIS_FOLDER_PREFIX)) {
                room = documentId.split(SEPARATOR)[1];
                path = documentId.split(SEPARATOR)[2];
            }

            // An existing document with the same name, ignoring case, in the parent folder, when
            // it was the last one listed, is returned instead. Writing to it then uploads a new
            // version rather than a second file.
            if (lastBrowsedDirectory != null && documentId.equals(lastBrowsedDirectoryId)) {
                for (BaseJson baseJson : lastBrowsedDirectory) {
                    if (baseJson instanceof DocumentJson) {
                        if (displayName.equalsIgnoreCase(((DocumentJson) baseJson).getName())) {
                            return FILE_PREFIX + ((DocumentJson) baseJson).getGuid();
                        }
                    }
                }
            }

            // The entry stays in newFiles until a successful upload. If the file is never written,
            // it stays for the life of this provider instance.
            newFiles.put(guid, new NewFileInfo(guid, displayName, room, path, mimeType));

            return FILE_PREFIX + guid;

        } catch (ValnoroSDKException e) {
            // Any SDK failure here is reported to the user as an expired session, and null is
            // returned so no document is created.
            WDLog.getLog().printStackTrace(e);
            showNotification(getContext().getText(R.string.session_expire_title), getContext().getText(R.string.loginRequired));
        }

        return null;
    }

    /**
     * Builds one browser-compatible multipart request. The name fields are sent as UTF-8 bytes,
     * and the data part's file name is URL-encoded, so "a b.pdf" becomes "a+b.pdf". A null room
     * sends the request to the exchange upload and any other room to the workspace upload. The
     * start offset is 0 for every call here.
     */
    private Response<String> uploadChunk(String guid, WDFile wdFile, InputStream is, long start) throws IOException {

        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create();
        entityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        if (wdFile.getName() != null) {
            entityBuilder.addBinaryBody("documentName", wdFile.getName().getBytes(StandardCharsets.UTF_8));
        }
        entityBuilder.addBinaryBody("fileName", wdFile.getName().getBytes(StandardCharsets.UTF_8));
        entityBuilder.addTextBody("deviceType", ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME));
        entityBuilder.addTextBody("start", String.valueOf(start));
        entityBuilder.addBinaryBody("data", is, ContentType.APPLICATION_OCTET_STREAM, URLEncoder.encode(wdFile.getName(), "UTF-8"));
        entityBuilder.addTextBody("Upload", "Submit Query");

        return (wdFile.getRoom() == null ?
                APIRequestFactory.uploadFileToExchange(ValnoRoAccountManager.getActiveAccount(getContext()), guid, entityBuilder)
                : APIRequestFactory.uploadFileToWorkspace(ValnoRoAccountManager.getActiveAccount(getContext()), guid, wdFile.getRoom(), entityBuilder, null))
                .execute(getContext());
    }


    /**
     * Tapping the notification opens LaunchActivity. The long message is shown in big-text style.
     * Every post reuses notification id 601 and request code 0, so the newest notification
     * replaces the older one.
     */
    private void showNotification(CharSequence title, CharSequence message) {

        Intent intent = new Intent(getContext(), LaunchActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext(), WORKSPACES_SAF_CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification).setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setTicker(message).setDefaults(Notification.DEFAULT_SOUND).setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(pendingIntent).setAutoCancel(true);

        Notification notification = notificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(601, notification);
    }


    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {

        WDLog.getLog().debug(this.getClass(),"---1 queryChildDocuments---  parentDocumentId :" + parentDocumentId);

        final ValnoroSecureDataCrypter crypter = ValnoroSecureDataCrypter.getInstance();
        if (!crypter.isInitialized()) {
            if (ValnoRoAccountManager.isPasscodeSet(getContext())) {
                //Can't decrypt the Valnoro data crypter without user interaction
                showNotification(getContext().getText(R.string.view_document_error_passcode_required), getContext().getText(R.string.enterLockCode));

                return null;
            }

            byte[] pswd = ValnoRoAccountManager.getDefaultPasscode(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()));
            crypter.init(getContext(), pswd);
        }

        // A file id given as the parent is answered with the root listing.
        if (parentDocumentId != null && parentDocumentId.startsWith(FILE_PREFIX)) {
            parentDocumentId = ROOT;
        }

        // Defaults to true. If the user data is missing or fails to load, the exception is logged
        // and the default stays. The value gates file rows in workspace, CMIS and Sent listings.
        boolean allowOpenOriginalInExternalApps = true;


        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(getContext(),
                ValnoRoAccountManager.getActiveAccount(getContext()));

        UserDataJson userDataJson = null;
        try {
            userDataJson = apiManager.getCacheOnlyApiClient().getUserData();
            allowOpenOriginalInExternalApps = userDataJson.getOrganizationPolicyJson() != null ? new OrganizationPolicy(userDataJson.getOrganizationPolicyJson()).getAllowOpenOriginalsInOtherApps() : true;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        // The root listing holds Workspaces, one entry per external repository sorted by name,
        // then Inbox and Sent. Their fixed last-modified values (100000, then 10000 counting down,
        // then 2 and 1) keep that order under a newest-first sort.
        if (parentDocumentId.equals(ROOT)) {

            if (projection == null) {
                projection = DEFAULT_DOCUMENT_PROJECTION;
            }
            final MatrixCursor cursor = new MatrixCursor(projection);

            MatrixCursor.RowBuilder row = createRow(cursor);
            row.add(Document.COLUMN_DOCUMENT_ID, REPO_WORKSPACES + "::" + getContext().getString(R.string.workspaces));
            row.add(Document.COLUMN_DISPLAY_NAME, getContext().getString(R.string.workspaces));
            row.add(Document.COLUMN_SIZE, 0);
            row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            row.add(Document.COLUMN_LAST_MODIFIED, 100000);
            row.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_PREFERS_GRID);
            ValnoroUtils.updateWorkspacesInSingleton(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()));

            Map<String, ListExternalConnectorsResultJson> externalReposHM = ValnoroSdkCmis.getExternalRepos();
            // An empty or missing repository map is refreshed once and read again.
            if (externalReposHM == null || externalReposHM.size() == 0) {
                ValnoroUtils.updateExternalRepos(false);
                externalReposHM = ValnoroSdkCmis.getExternalRepos();
            }

            long reposTime = 10000;

            List<ListExternalConnectorsResultJson> externalRepos = new ArrayList<>();
            externalRepos.addAll(ValnoroSdkCmis.getExternalRepos().values());

            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
            Collections.sort(externalRepos, new Comparator<ListExternalConnectorsResultJson>() {
                @Override
                public int compare(ListExternalConnectorsResultJson o1, ListExternalConnectorsResultJson o2) {
                    return o1.getExternalRepositoryName().compareTo(o2.getExternalRepositoryName());
                }
            });

            for (ListExternalConnectorsResultJson repoJson : externalRepos) {
                String repoName = repoJson.getExternalRepositoryName();
                int resourceImage = R.drawable.workspace_left_pane_cmis;

                MatrixCursor.RowBuilder row2 = createRow(cursor);
                // These ids carry no flags segment, so queryElementInfo gives them the default
                // directory flags.
                String id = CMIS_WORKSPACE_PREFIX + repoJson.getExternalRepositoryUuid() + SEPARATOR + repoName;
                // The icon follows the repository type. Types not listed keep the generic
                // repository icon.
                switch (repoJson.getExternalRepositoryType()) {
                    case SHAREPOINT:
                    case GEMS_SHAREPOINT:
                        resourceImage = R.drawable.workspace_left_pane_sharepoint;
                        break;
                    case GEMS_SHAREPOINT_ONLINE:
                        resourceImage = R.drawable.wd_workspace_left_pane_sharepoint_online;
                        break;
                    case IMANAGE:
                    case IMANAGE_CLOUD:
                        resourceImage = R.drawable.wd_workspace_left_pane_imanage;
                        break;
                    case GEMS_ONE_DRIVE:
                        resourceImage = R.drawable.wd_ic_onedrive_black_24dp;
                        break;
                    default:
                        break;
                }

                row2.add(Document.COLUMN_DOCUMENT_ID, id);
                row2.add(Document.COLUMN_DISPLAY_NAME, repoName);
                row2.add(Document.COLUMN_SIZE, 0);
                row2.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
                row2.add(Document.COLUMN_LAST_MODIFIED, reposTime--);
                row2.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_PREFERS_GRID);
                row2.add(Document.COLUMN_ICON, resourceImage);

            }


            MatrixCursor.RowBuilder row2 = createRow(cursor);

            row2.add(Document.COLUMN_DOCUMENT_ID, REPO_INBOX + "::" + getContext().getString(R.string.inbox));
            row2.add(Document.COLUMN_DISPLAY_NAME, getContext().getString(R.string.inbox));
            row2.add(Document.COLUMN_SIZE, 0);
            row2.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            row2.add(Document.COLUMN_LAST_MODIFIED, 2);
            row2.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_PREFERS_GRID);
            row2.add(Document.COLUMN_ICON, String.valueOf(R.drawable.inbox));


            row2 = createRow(cursor);

            row2.add(Document.COLUMN_DOCUMENT_ID, REPO_SENT + "::" + getContext().getString(R.string.sent_items));
            row2.add(Document.COLUMN_DISPLAY_NAME, getContext().getString(R.string.sent_items));
            row2.add(Document.COLUMN_SIZE, 0);
            row2.add(Document.COLUMN_ICON, R.drawable.sent);

            row2.add(Document.COLUMN_LAST_MODIFIED, 1);
            row2.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
            row2.add(Document.COLUMN_FLAGS, Document.FLAG_DIR_PREFERS_GRID);

            return cursor;

        } else if (parentDocumentId.startsWith(REPO_WORKSPACES)) {

            try {

                ItemListJson ilj = apiManager.getSyncingWebAndUpdateCacheApiClient().listRooms(false, false, false);
                List<? extends BaseJson> workspaces = ilj.getItems();

                if (projection == null) {
                    projection = DEFAULT_DOCUMENT_PROJECTION;
                }
                final MatrixCursor result = new MatrixCursor(projection);

                for (WorkspaceInfoJson workspaceInfo : (List<WorkspaceInfoJson>) workspaces) {

                    if (workspaceInfo.getExternalIdentifier() != null) { // CMIS workspaces are shown in separate repositories
                        continue;
                    }
                    int flags = Document.FLAG_DIR_PREFERS_GRID;
                    if (workspaceInfo.getRoomCapabilities().contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT) &&
                            workspaceInfo.getRoomCapabilities().contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS)) {
                        flags = flags | Document.FLAG_DIR_SUPPORTS_CREATE;
                    }

                    MatrixCursor.RowBuilder row = createRow(result);
                    // Example id: "workspace:12:Sales:flags_24", where 24 is the grid preference
                    // plus create support.
                    row.add(Document.COLUMN_DOCUMENT_ID, WORKSPACE_PREFIX + workspaceInfo.getId() + SEPARATOR + workspaceInfo.getName() + ":" + FLAGS + flags);
                    row.add(Document.COLUMN_DISPLAY_NAME, workspaceInfo.getName());
                    row.add(Document.COLUMN_SIZE, 0);
                    row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
                    row.add(Document.COLUMN_LAST_MODIFIED, workspaceInfo.getLastFileModifiedDate());
                    row.add(Document.COLUMN_FLAGS, flags);
                    WDLog.getLog().debug(this.getClass(), "---1 openDocument documentId   Added: " + workspaceInfo.getName());

                }

                return result;

            } catch (ValnoroSDKTokenExpiredException e) {
                showNotification(getContext().getText(R.string.session_expire_title), getContext().getText(R.string.loginRequired));
                return null;
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }

        }


        // Lists one page of a workspace root or a regular folder by document name, folders
        // included. The page size is 2000 only when this parent is the pending load-more id.
        if (parentDocumentId.startsWith(WORKSPACE_PREFIX) || parentDocumentId.startsWith(FOLDER_PREFIX)) {


            ListDocumentsVdrJson request = new ListDocumentsVdrJson();
            request.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);
            request.setFolders(true);
            request.setPageNumber(0);
            request.setPageSize(parentDocumentId.equals(loadMoreId) ? MAX_PAGE_SIZE : DEFAULT_PAGE_SIZE);
            request.setDocumentFilter(VdrDocumentFilter.ALL);
            request.setOrderAscending(true);

            if (parentDocumentId.startsWith(WORKSPACE_PREFIX)) {
                request.setFolderPath("/");
            } else {
                // For a folder id, field 2 is the folder GUID and field 4 its numeric id. Field 1
                // is the room used in the listing call below.
                request.setFolderGuid(parentDocumentId.split(SEPARATOR)[2]);
                String folderId = parentDocumentId.split(":")[4];
                if (folderId != null) {
                    request.setFolderId(Integer.parseInt(folderId));
                }
            }
            try {

                ValnoRoApiClient syncApiClient = apiManager.getSyncingWebAndUpdateCacheApiClient();

                // The listing is kept so that createDocument can match a new name against it.
                List<? extends BaseJson> documents = syncApiClient.listDocuments(parentDocumentId.split(":")[1], request).getItems();
                lastBrowsedDirectory = documents;
                lastBrowsedDirectoryId = parentDocumentId;
                if (projection == null) {
                    projection = DEFAULT_DOCUMENT_PROJECTION;
                }
                final MatrixCursor result = new MatrixCursor(projection);

                DocumentJson document;
                WorkspaceInfoJson workspaceInfo = null;
                for (BaseJson baseJson : documents) {

                    // Folders with both capabilities also get FLAG_SUPPORTS_WRITE, and the same
                    // flags are embedded in the id so queryElementInfo returns them later.
                    if (baseJson instanceof FolderJson) {

                        int flags = Document.FLAG_DIR_PREFERS_GRID;
                        MatrixCursor.RowBuilder row = createRow(result);
                        FolderJson folderJson = (FolderJson) baseJson;
                        if (folderJson.getFolderCapabilities().contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT) &&
                                folderJson.getFolderCapabilities().contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS)) {
                            flags = flags | Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_WRITE;
                        }

                        // Example: "folder:12:<uuid>:Docs:345:flags_24". queryElementInfo shows
                        // field 3, "Docs", as the name.
                        String id = FOLDER_PREFIX + parentDocumentId.split(SEPARATOR)[1] + SEPARATOR +
                                folderJson.getUuid() + SEPARATOR +
                                folderJson.getName() + SEPARATOR +
                                folderJson.getId() + SEPARATOR + FLAGS + flags;
                        row.add(Document.COLUMN_DOCUMENT_ID, id);
                        row.add(Document.COLUMN_DISPLAY_NAME, folderJson.getName());
                        row.add(Document.COLUMN_SIZE, 0);
                        row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
                        row.add(Document.COLUMN_LAST_MODIFIED, folderJson.getUpdateDate());
                        row.add(Document.COLUMN_FLAGS, flags);

                    } else {

                        document = (DocumentJson) baseJson;
                        FolderOrDocument current = new WDFile(document);
                        // Workspace info is looked up once, from the first document's room, and
                        // reused for every document in the listing.
                        if (workspaceInfo == null) {
                            workspaceInfo = apiManager.getCacheOnlyApiClient().getWorkspaceInfo(current.getRoom());
                        }
                        // Only documents the policy allows to open elsewhere, and that have both
                        // edit and download-original permission, are listed at all. Among those,
                        // write access additionally needs the edit check to pass and the document
                        // to be unlocked.
                        if (allowOpenOriginalInExternalApps && (document.getPermissionsJson().getEdit().equals(Boolean.TRUE) && document.getPermissionsJson().getDownloadOriginal().equals(Boolean.TRUE))) {
                            MatrixCursor.RowBuilder row = createRow(result);

                            row.add(Document.COLUMN_DOCUMENT_ID, FILE_PREFIX + document.getGuid());
                            row.add(Document.COLUMN_DISPLAY_NAME, document.getName());
                            row.add(Document.COLUMN_SIZE, document.getOriginalSize());
                            row.add(Document.COLUMN_LAST_MODIFIED, document.getLastUpdated());

                            row.add(Document.COLUMN_MIME_TYPE, getDocumentContentTypeFromFileName(document.getName()));
                            if (DocumentLoader.canEditWithSmartOffice(apiManager, userDataJson, current, workspaceInfo,  ValnoRoAccountManager.getActiveAccount(getContext()))
                                    && !ValnoroUtils.isLockedBy(current, ValnoRoAccountManager.getActiveAccount(getContext()), false)) {
                                row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE);
                            }
                        }
                    }
                }

                // Load-more handshake. The first listing of a folder that returns exactly 50 items
                // sets loadMoreId, marks the cursor as loading and, after 10 ms, notifies its URI
                // so that the picker queries again. That second query asks for up to 2000 entries
                // and clears loadMoreId. Any listing made while loadMoreId is set clears it,
                // whichever folder it was for. Only Android M and later get the reload.
                if (loadMoreId != null) {
                    loadMoreId = null;

                } else if (documents.size() == DEFAULT_PAGE_SIZE && loadMoreId == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // A full page was returned: mark the cursor as loading and have the folder queried again with the larger page size
                    loadMoreId = parentDocumentId;
                    // EXTRA_LOADING tells the picker that more entries are coming, so it shows a
                    // progress state for this cursor.
                    Bundle extras = new Bundle();
                    extras.putBoolean(DocumentsContract.EXTRA_LOADING, true);
                    result.setExtras(extras);
                    result.setNotificationUri
                            (getContext().getContentResolver(), DocumentsContract.buildDocumentUri(
                                    "com.valnoro.android.service.provider.files", parentDocumentId));

                    final String finalParentDocumentId = parentDocumentId;
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            getContext().getContentResolver().notifyChange(DocumentsContract.buildDocumentUri(
                                    "com.valnoro.android.service.provider.files", finalParentDocumentId), null);
                        }
                    }.start();


                }

                return result;

            } catch (ValnoroSDKTokenExpiredException e) {
                // An expired token posts the login notification and then falls through to the
                // final null return.
                showNotification(getContext().getText(R.string.session_expire_title), getContext().getText(R.string.loginRequired));
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        } else if (parentDocumentId.startsWith(REPO_INBOX) || parentDocumentId.startsWith(REPO_SENT)) {

            // Sent lists documents shared by the user, and Inbox lists documents shared with the
            // user. Only the first page of FolderAndDocumentListActivity.PAGE_SIZE entries,
            // ordered by file name, is requested.
            ApiDocumentFilter apiDocumentFilter = ApiDocumentFilter.SHARED_BY_ME;
            if (parentDocumentId.startsWith(REPO_INBOX)) {
                apiDocumentFilter = ApiDocumentFilter.SHARED_WITH_ME;
            }

            try {
                ItemListJson ilj = apiManager.getSyncingWebAndUpdateCacheApiClient().listExchangeDocuments(
                        apiDocumentFilter,
                        ApiDocumentOrderSDS.FILE_NAME,
                        true,
                        0,
                        FolderAndDocumentListActivity.PAGE_SIZE,
                        false);

                List<? extends BaseJson> documentJsons = ilj.getItems();

                if (projection == null) {
                    projection = DEFAULT_DOCUMENT_PROJECTION;
                }

                final MatrixCursor result = new MatrixCursor(projection);

                DocumentJson documentJson;

                for (BaseJson baseJson : documentJsons) {

                    documentJson = (DocumentJson) baseJson;
                    // In Sent, every document is listed when the policy allows opening originals
                    // elsewhere. Otherwise, and in Inbox, a document is listed only when
                    // collaboration is on and download-original is permitted. Listed rows are
                    // always marked writable.
                    if ((allowOpenOriginalInExternalApps && parentDocumentId.startsWith(REPO_SENT)) ||
                            (Boolean.TRUE.equals(documentJson.getCollaboration()) && documentJson.getPermissionsJson() != null &&
                                    Boolean.TRUE.equals(documentJson.getPermissionsJson().getDownloadOriginal()))) {


                        MatrixCursor.RowBuilder row = createRow(result);
                        row.add(Document.COLUMN_DOCUMENT_ID, FILE_PREFIX + documentJson.getGuid());
                        row.add(Document.COLUMN_DISPLAY_NAME, documentJson.getName());
                        row.add(Document.COLUMN_SIZE, documentJson.getOriginalSize());
                        row.add(Document.COLUMN_MIME_TYPE, getDocumentContentTypeFromFileName(documentJson.getName()));
                        row.add(Document.COLUMN_LAST_MODIFIED, documentJson.getLastUpdated());
                        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE);
                    }
                }

                return result;

            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        } else if (parentDocumentId.startsWith(CMIS_WORKSPACE_PREFIX)) {

            try {


                // Field 1 of "cmis_workspace:<uuid>:<name>" is the repository UUID, which selects
                // the rooms to list.
                String repoGuid = parentDocumentId.split(SEPARATOR)[1];

                if (projection == null) {
                    projection = DEFAULT_DOCUMENT_PROJECTION;
                }

                final MatrixCursor result = new MatrixCursor(projection);

                // Get the rooms of this CMIS repository.
                ItemListJson ilj = ValnoroUtils.listRoomsByType(apiManager.getSyncedCacheApiClient(), true, false, false, repoGuid);

                // A missing room list gives an empty cursor rather than null.
                if (ilj == null) {
                    return result;
                }

                ValnoroUtils.updateWorkspacesInSingleton(getContext(), ValnoRoAccountManager.getActiveAccount(getContext()));

                for (BaseJson baseJson : ilj.getItems()) {

                    WorkspaceInfoJson workspaceInfo = (WorkspaceInfoJson) baseJson;

                    // Rooms whose UUID isGuidCmis accepts are left out of this level.
                    if (ValnoroSdkCmis.isGuidCmis(workspaceInfo.getUuid())) {
                        continue;
                    }

                    // The external id is the room's relative path. Empty becomes "/" and doubled
                    // slashes collapse, so "//Projects" becomes "/Projects".
                    String workspaceRelativePath = workspaceInfo.getExternalIdentifier().getExternalId();
                    if (TextUtils.isEmpty(workspaceRelativePath)) {
                        workspaceRelativePath = "/";

                    }
                    workspaceRelativePath = workspaceRelativePath.replaceAll("//", "/");

                    int flags = Document.FLAG_DIR_PREFERS_GRID;
                    if (workspaceInfo.getRoomCapabilities().contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT) &&
                            workspaceInfo.getRoomCapabilities().contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS)) {
                        flags = flags | Document.FLAG_DIR_SUPPORTS_CREATE;
                    }

                    MatrixCursor.RowBuilder row = createRow(result);
                    // Example: "cmis_folder:7:/Projects:Projects:flags_24" has 5 fields. Field 2
                    // is the path to list and field 3 the name shown by queryElementInfo.
                    row.add(Document.COLUMN_DOCUMENT_ID, CMIS_FOLDER_PREFIX + workspaceInfo.getId() + SEPARATOR + workspaceRelativePath + SEPARATOR + workspaceInfo.getName() + ":" + FLAGS + flags);
                    row.add(Document.COLUMN_DISPLAY_NAME, workspaceInfo.getName());
                    row.add(Document.COLUMN_SIZE, 0);
                    row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
                    row.add(Document.COLUMN_LAST_MODIFIED, workspaceInfo.getLastFileModifiedDate());
                    row.add(Document.COLUMN_FLAGS, flags);

                }

                return result;


            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }

        } else if (parentDocumentId.startsWith(CMIS_FOLDER_PREFIX)) {
            // Field 1 is the repository or room id and field 2 the folder path. A numeric folder
            // id exists only in deeper ids with at least 6 fields, where it is field 4. Room-level
            // ids have 5 fields and leave folderId empty.
            String repoId = parentDocumentId.split(SEPARATOR)[1];
            String folder = parentDocumentId.split(SEPARATOR)[2];
            String folderId = "";
            if (parentDocumentId.split(SEPARATOR).length >= 6) {
                folderId = parentDocumentId.split(SEPARATOR)[4];
            }
            ListDocumentsVdrJson request = new ListDocumentsVdrJson();
            request.setDocumentOrder(VdrDocumentOrder.DOCUMENT_NAME);
            request.setFolders(true);

            request.setFolderPath(folder);
            // When IManageUtil recognises the repository, the folder GUID is derived from the path
            // as well.
            if (IManageUtil.isImanage(repoId)) {
                request.setFolderGuid(ValnoroSdkCmis.getTransientGuid(folder, repoId));
            }

            request.setPageNumber(0);
            request.setPageSize(DEFAULT_PAGE_SIZE);
            request.setDocumentFilter(VdrDocumentFilter.ALL);
            request.setOrderAscending(true);
            if (!TextUtils.isEmpty(folderId)) {
                request.setFolderId(Integer.parseInt(folderId));
            }

            try {
                ItemListJson listJson = apiManager.getSyncingWebAndUpdateCacheApiClient().listDocuments(repoId, request);
                List<? extends BaseJson> documents = listJson.getItems();

                // A null item list gives an empty cursor with the default projection, and the last
                // listed folder is left unchanged.
                if (documents == null) {
                    return new MatrixCursor(DEFAULT_DOCUMENT_PROJECTION);
                }

                lastBrowsedDirectory = documents;
                lastBrowsedDirectoryId = parentDocumentId;

                if (projection == null) {
                    projection = DEFAULT_DOCUMENT_PROJECTION;
                }
                final MatrixCursor result = new MatrixCursor(projection);

                DocumentJson document;
                WorkspaceInfoJson workspaceInfo = null;
                for (BaseJson baseJson : documents) {

                    // Converted folder items are handled like FolderJson. Their child path comes
                    // from the folder GUID, while other folders append their name to the current
                    // path.
                    if (baseJson instanceof FolderJson || baseJson instanceof IManageFolderJson) {

                        int flags = Document.FLAG_DIR_PREFERS_GRID;
                        MatrixCursor.RowBuilder row = createRow(result);
                        String id;
                        FolderJson folderJson;
                        if (baseJson instanceof IManageFolderJson) {
                            folderJson = IManageUtil.convertIManageFolderJsonToFolderJson((IManageFolderJson) baseJson);
                        } else {
                            folderJson = (FolderJson) baseJson;
                        }

                        if (folderJson.getFolderCapabilities().contains(WorkspaceCapabilityType.UPLOAD_DOCUMENT) &&
                                folderJson.getFolderCapabilities().contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS)) {
                            flags = flags | Document.FLAG_DIR_SUPPORTS_CREATE | Document.FLAG_SUPPORTS_WRITE;
                        }

                        if (baseJson instanceof IManageFolderJson) {
                             id = CMIS_FOLDER_PREFIX + repoId + SEPARATOR +
                                    ValnoroSdkCmis.getPathFromGuid(folderJson.getUuid()) + SEPARATOR + folderJson.getName() + SEPARATOR + folderJson.getId() + SEPARATOR + FLAGS + flags;
                        } else {
                             // Example: folder "/" and name "Docs" give "//Docs", and the collapse
                             // on the whole id turns it into
                             // "cmis_folder:7:/Docs:Docs:55:flags_24".
                             id = CMIS_FOLDER_PREFIX + repoId + SEPARATOR + folder + "/" +
                                    folderJson.getName() + SEPARATOR +
                                    folderJson.getName() + SEPARATOR +
                                    folderJson.getId() + SEPARATOR + FLAGS + flags;
                            id = id.replaceAll("//", "/");
                        }
                        row.add(Document.COLUMN_DOCUMENT_ID, id);
                        row.add(Document.COLUMN_DISPLAY_NAME, folderJson.getName());
                        row.add(Document.COLUMN_SIZE, 0);
                        row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);
                        row.add(Document.COLUMN_LAST_MODIFIED, folderJson.getUpdateDate());
                        row.add(Document.COLUMN_FLAGS, flags);

                    } else {

                        if (baseJson instanceof IManageDocumentJson) {
                            document = IManageUtil.convertIManageDocumentJsonToDocumentJson((IManageDocumentJson) baseJson);
                        } else {
                            document = (DocumentJson) baseJson;
                        }
                        FolderOrDocument current = new WDFile(document);
                        // Workspace info is fetched once, for the CMIS workspace id of the first
                        // document's room, and reused for the rest of the listing.
                        if (workspaceInfo == null) {
                            workspaceInfo = apiManager.getCacheOnlyApiClient().getWorkspaceInfo(ValnoroSdkCmis.getWorkspaceCmisId(current.getRoom()));
                        }

                        // Rows are included and marked writable under the same rules as in
                        // workspace listings.
                        if (allowOpenOriginalInExternalApps && (document.getPermissionsJson().getEdit().equals(Boolean.TRUE) && document.getPermissionsJson().getDownloadOriginal().equals(Boolean.TRUE))) {
                            MatrixCursor.RowBuilder row = createRow(result);

                            row.add(Document.COLUMN_DOCUMENT_ID, CMIS_FILE_PREFIX + repoId + SEPARATOR + folder + "/" + document.getName());
                            row.add(Document.COLUMN_DOCUMENT_ID, FILE_PREFIX + document.getGuid());
                            row.add(Document.COLUMN_DISPLAY_NAME, document.getName());
                            row.add(Document.COLUMN_SIZE, document.getOriginalSize());

                            row.add(Document.COLUMN_LAST_MODIFIED, document.getLastUpdated());

                            row.add(Document.COLUMN_MIME_TYPE, getDocumentContentTypeFromFileName(document.getName()));
                            if (DocumentLoader.canEditWithSmartOffice(apiManager, userDataJson, current, workspaceInfo, ValnoRoAccountManager.getActiveAccount(getContext()))
                                    && !ValnoroUtils.isLockedBy(current, ValnoRoAccountManager.getActiveAccount(getContext()), false)) {
                                row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE);
                            }
                        }
                    }
                }

                return result;


            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }

        }
        // Parents with any other prefix, such as cmis_file, get null.
        return null;
    }

    /**
     * Builds one directory row from the id text alone. Root shows the app's long name. Folder and
     * CMIS folder ids show field 3, and every other id shows field 2, so
     * "workspace:12:Sales:flags_24" shows "Sales" and "repo_inbox::Inbox" shows "Inbox". Flags
     * default to last-modified plus grid, and a "flags_24" segment replaces them with 24. If
     * several segments match, the last one wins.
     */
    public Cursor queryElementInfo(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        WDLog.getLog().debug(this.getClass(),"---1 queryElementInfo---  parentDocumentId :" + parentDocumentId);

        if (projection == null) {
            projection = DEFAULT_DOCUMENT_PROJECTION;
        }
        final MatrixCursor result = new MatrixCursor(projection);

        MatrixCursor.RowBuilder row = createRow(result);
        row.add(Document.COLUMN_DOCUMENT_ID, parentDocumentId);
        if (parentDocumentId.equals(ROOT)) {
            row.add(Document.COLUMN_DISPLAY_NAME, getContext().getString(R.string.app_name_long));
        } else if (parentDocumentId.startsWith(FOLDER_PREFIX) || parentDocumentId.startsWith(CMIS_FOLDER_PREFIX)) {
            row.add(Document.COLUMN_DISPLAY_NAME, parentDocumentId.split(SEPARATOR)[3]);
        } else {
            row.add(Document.COLUMN_DISPLAY_NAME, parentDocumentId.split(SEPARATOR)[2]);
        }
        int flags = Document.FLAG_DIR_PREFERS_LAST_MODIFIED | Document.FLAG_DIR_PREFERS_GRID;
        String[] flagsString = parentDocumentId.split(SEPARATOR);
        for (String s : flagsString) {
            if (s.startsWith(FLAGS)) {
                flags = Integer.parseInt(s.replace(FLAGS, ""));
            }
        }
        row.add(Document.COLUMN_FLAGS, flags);
        row.add(Document.COLUMN_SIZE, 0);
        row.add(Document.COLUMN_MIME_TYPE, Document.MIME_TYPE_DIR);


        return result;
    }

    /**
     * Reads with the platform default charset and ends each line with "\n". The only caller
     * searches the result for token error markers, so exact line endings do not matter.
     */
    private String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    private MatrixCursor.RowBuilder createRow(MatrixCursor result) {
        return result.newRow();
    }

    /**
     * Resolves a name inside the app cache directory. The canonical path must start with the cache
     * directory plus a separator, so a name like "../x" that resolves outside it is rejected with
     * FileNotFoundException. A failure to resolve the path is reported the same way.
     */
    private File getCacheFile(String name) throws FileNotFoundException {
        File cacheDir = getContext().getCacheDir();
        File file = new File(cacheDir, name);
        try {
            String basePath = cacheDir.getCanonicalPath();
            if (!file.getCanonicalPath().startsWith(basePath + File.separator)) {
                throw new FileNotFoundException();
            }
        } catch (IOException e) {
            throw new FileNotFoundException();
        }
        return file;
    }
}
