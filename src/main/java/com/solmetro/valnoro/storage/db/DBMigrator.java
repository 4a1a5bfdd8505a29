/*
 * Moves data from an older local database file, valnoro.db, into the current cache and database,
 * then deletes that file. migrate calls migrateDB again and again while the file exists. migrateDB
 * first reads the old entity rows whose sync_flag is 1, decrypts their JSON and name, and sorts
 * them into sets of workspaces, folders and documents; exchange folders are handled as soon as
 * they are read. It then fills the new cache by listing each entity and its parent folders through
 * the cache-only client, falling back to the synced client when the cache looks empty, and marks
 * the entities for caching. Last it copies the annotation tables in one transaction, and only when
 * that copy succeeds is the old file deleted, which ends the loop.
 */
package com.solmetro.valnoro.storage.db;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.connectors.common.BaseJson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DBMigrator {

    /**
     * Values of the entity_type column in the old entity table. migrateDB picks a branch by
     * comparing each row's type with these, and rows of any other type are read but ignored.
     */
    public static final int ENTITY_TYPE_WORKSPACE = 2;
    public static final int ENTITY_TYPE_FOLDER = 3;
    public static final int ENTITY_TYPE_FILE = 4;
    public static final int ENTITY_TYPE_EXCHANGE_FOLDER = 5;
    /**
     * Set once in the constructor and used for every API manager lookup, passcode lookup and
     * database path in this class.
     */
    private Context context;
    private Account account;
    /**
     * Caps the counted attempts in migrate. Attempts that fail while the server is unreachable are
     * not counted, so the cap only limits failures that happen while the server can be reached.
     */
    private static final int MAX_MIGRATION_ATTEMPTS = 10;
    /**
     * Pause in milliseconds after a failure with no reachable server, before the next attempt.
     */
    private static final long WAIT_FOR_CONNECTION_TIMEOUT = 5000;

    public DBMigrator(Context context, Account account) {
        this.context = context;
        this.account = account;
    }

    /**
     * Retries migrateDB until the old file is gone or the counter reaches MAX_MIGRATION_ATTEMPTS.
     * A success deletes the file, so isMigrationRequired turns false and the loop stops. If an
     * attempt fails and the server can't be reached, the counter is lowered and then raised again
     * at the end of the pass. For example, a counter at 3 goes 3, then 2, then 3 again after a 5
     * second sleep. Each failure while the server is reachable adds one, so ten of them end the
     * loop with the file still in place.
     */
    public void migrate() {
        int migrationCounter = 0;
        while (isMigrationRequired(context) && migrationCounter < MAX_MIGRATION_ATTEMPTS) {
            try {
                migrateDB();
            } catch (Exception e) {
                if (!NetworkHelper.isServerReachable(context)) {
                    migrationCounter--;
                    try {
                        Thread.sleep(WAIT_FOR_CONNECTION_TIMEOUT);
                    } catch (InterruptedException e1) {
                        // An interruption during the sleep is only printed, and the loop goes on.
                        e1.printStackTrace();
                    }
                }
                // Every failure is logged, whether or not it was counted.
                WDLog.getLog().printStackTrace(e);
            }
            migrationCounter++;
        }
    }

    /**
     * Runs one full migration pass. Exceptions from the entity phase are rethrown after the old
     * database is closed. Failures in the annotation phase are logged and make it return without
     * deleting the old file, so migrate tries again.
     */
    private void migrateDB() throws ValnoroSDKException {
        ValnoRoApiManager newApiManager = ValnoRoComponentManager.getValnoRoApiManager(context, account);

        // The room list is fetched through the synced client before any entity is processed. Its
        // result is not kept; the call is made only for its effect.
        newApiManager.getSyncedCacheApiClient().listRooms(true, false, true);

        // These sets are keyed by entity id through EntityData.equals. A row whose id was already
        // added is dropped, so the first row read for each id is the one kept.
        final Set<EntityData> documentsToMigrate = new HashSet<EntityData>();
        final Set<EntityData> workspacesToMigrate = new HashSet<EntityData>();
        final Set<EntityData> foldersToMigrate = new HashSet<EntityData>();

        /*Read entity table*/
        SQLiteDatabase oldDb = null;
        Cursor entityCursor = null;
        ValnoroSecureDataCrypter secureDataCrypter = null;
        try {

            // Opens the old file by name at version 17. onCreate and onUpgrade are empty, so these
            // callbacks create and alter no tables; the helper only gives read access to what the
            // file already holds.
            SQLiteOpenHelper helper = new SQLiteOpenHelper(context, "valnoro.db", null, 17) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // do nothing
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // do nothing
                }
            };

            // Key for decrypting old rows. It is the account's default passcode when the user has
            // set none, otherwise the bytes of the stored passcode.
            byte[] passcode;
            if (!ValnoRoAccountManager.isPasscodeSet(context)) {
                passcode = ValnoRoAccountManager.getDefaultPasscode(context, account);
            } else {
                passcode = ValnoRoAccountManager.getStoredPasscode(context).getBytes();
            }

            secureDataCrypter = ValnoroSecureDataCrypter.getInstance();
            // The crypter is a shared instance. It is initialized with this passcode only if no
            // earlier caller has done so; otherwise its existing key is used as is.
            if (!secureDataCrypter.isInitialized()) {
                secureDataCrypter.init(context, passcode);
            }

            oldDb = helper.getReadableDatabase();

            // Only rows with sync_flag = 1 are read, so syncFlag below is 1 for every row and
            // isMarkedForOffline is true for every entity built from them.
            Cursor cursor = oldDb.rawQuery("select entity_type, last_sync_time, json, sync_flag, document_total_count, name from entity where sync_flag = 1", null);
            // Kept in entityCursor so the catch blocks below can close it if reading or syncing
            // throws.
            entityCursor = cursor;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Integer entityType = cursor.getInt(0);
                Long lastSyncTime = cursor.getLong(1);
                String json = cursor.getString(2);
                Integer syncFlag = cursor.getInt(3);
                Integer documentTotalCount = cursor.getInt(4);
                String name = cursor.getString(5);
                try {
                    if (json != null) {
                        // json and name are stored encrypted. Null columns stay null and are
                        // passed on unchanged.
                        json = secureDataCrypter.decryptString(context, json);
                    }
                    if (name != null) {
                        name = secureDataCrypter.decryptString(context, name);
                    }
                } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
                        | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException e) {
                    // A row that cannot be decrypted is skipped; the rows after it are still read.
                    WDLog.getLog().printStackTrace(e);
                    cursor.moveToNext();
                    continue;
                }

                // A workspace is identified by the room of its FolderJson. It has no parent
                // workspace, so null is stored in that slot.
                if (entityType == ENTITY_TYPE_WORKSPACE) {
                    String workspaceId = ValnoroSDKUtils.parseLazyJson(json, FolderJson.class).getRoom();
                    Date lastCached = new Date(lastSyncTime);
                    boolean isMarkedForOffline = syncFlag == 1;
                    workspacesToMigrate.add(new EntityData(workspaceId, null, lastCached, isMarkedForOffline));
                } else if (entityType == ENTITY_TYPE_FOLDER) {
                    FolderJson folderJson = ValnoroSDKUtils.parseLazyJson(json, FolderJson.class);
                    // Folder id and room are turned into strings for EntityData. The id is parsed
                    // back to int when the folder is listed, marked and updated later.
                    String folderId = String.valueOf(folderJson.getId());
                    String workspaceId = String.valueOf(folderJson.getRoom());
                    Date lastCached = new Date(lastSyncTime);
                    boolean isMarkedForOffline = syncFlag == 1;
                    foldersToMigrate.add(new EntityData(folderId, workspaceId, lastCached, isMarkedForOffline));
                } else if (entityType == ENTITY_TYPE_FILE) {
                    DocumentJson documentJson = ValnoroSDKUtils.parseLazyJson(json, DocumentJson.class);
                    String docId = documentJson.getGuid();
                    String workspaceId = documentJson.getRoom();
                    Date lastCached = new Date(lastSyncTime);
                    boolean isMarkedForOffline = syncFlag == 1;
                    documentsToMigrate.add(new EntityData(docId, workspaceId, lastCached, isMarkedForOffline));
                } else if (entityType == ENTITY_TYPE_EXCHANGE_FOLDER) {
                    // Exchange folders are not collected into a set. They are synced and marked
                    // right here while the cursor is still open, and an SDK exception from this
                    // call leaves the loop through the catch below.
                    handleExchangeFolder(name, syncFlag, lastSyncTime, documentTotalCount);
                }

                cursor.moveToNext();
            }
            // The cursor is closed here on success. oldDb stays open because the annotation phase
            // reads from it after the sync steps.
            cursor.close();

        /*End of read entity table*/

        for (EntityData workspace : workspacesToMigrate) {

            /*Do a list on server to sync root entities*/
            ListDocumentsVdrJson listBoxDocJson = new ListDocumentsVdrJson();
            // Probes the cache with a one-item page of the workspace root. If the probe returns
            // null or at most one item, the workspace is treated as not cached and its whole tree
            // is fetched through getSyncedRecursiveFolder with an unbounded page size. A probe
            // that returns exactly one item still leads to the full fetch.
            listBoxDocJson.setFolders(true);
            listBoxDocJson.setPageNumber(0);
            listBoxDocJson.setPageSize(1);
            listBoxDocJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listBoxDocJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);

            PagingItemListJson document = newApiManager.getCacheOnlyApiClient().listDocuments(workspace.getId(), listBoxDocJson);

            if (document == null || document.getItems() == null || document.getItems().size() <= 1) {
                // The same request object is reused for the full fetch, and
                // getSyncedRecursiveFolder sets the folder path or id on it at each level.
                listBoxDocJson.setPageSize(Integer.MAX_VALUE);
                getSyncedRecursiveFolder(newApiManager, workspace.getId(), null, listBoxDocJson);
            }
            /*End of caching root entities*/
            /*Mark entity to FSC*/
            newApiManager.getCacheOnlyApiClient().markForCache(workspace.getId(), null, null, false);
            // Every workspace read is marked for caching whatever its offline flag. Its last
            // cached time is then set to the last_sync_time of the old row.
            newApiManager.getCacheOnlyApiClient().updateLastCached(workspace.getId(), null, null, workspace.getLastCached(), true);
            /*End of marking to FSC*/
        }

        for (EntityData folder : foldersToMigrate) {
            // The folder is looked up in the cache first and fetched through the synced client
            // only if it is absent. Its id and room are read right after this, so folderJson is
            // dereferenced without a null check.
            FolderJson folderJson = newApiManager.getCacheOnlyApiClient().getFolder(folder.getWorkspaceId(), folder.getId());

            // this is to create childs cache db entities
            if (folderJson == null) {
                folderJson = newApiManager.getSyncedCacheApiClient().getFolder(folder.getWorkspaceId(), folder.getId());
            }
            /*Do a list on server to sync folder entities*/
            ListDocumentsVdrJson listBoxDocJson = new ListDocumentsVdrJson();
            // Same probe as for workspaces, but scoped to this folder's id inside its room.
            listBoxDocJson.setFolders(true);
            listBoxDocJson.setPageNumber(0);
            listBoxDocJson.setPageSize(1);
            listBoxDocJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listBoxDocJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
            listBoxDocJson.setFolderId(folderJson.getId());

            PagingItemListJson document = newApiManager.getCacheOnlyApiClient().listDocuments(folderJson.getRoom(), listBoxDocJson);

            if (document == null || document.getItems() == null || document.getItems().size() <= 1) {
                listBoxDocJson.setPageSize(Integer.MAX_VALUE);
                // The recursion starts at this folder, so only its subtree is fetched, not the
                // whole workspace.
                getSyncedRecursiveFolder(newApiManager, folderJson.getRoom(), Integer.parseInt(folder.getId()), listBoxDocJson);
            }
            /*End of caching folder entities*/
            /*Mark to FSC*/
            if (folder.isMarkedForOffline()) {
                // Unlike workspaces, folders are marked only when their offline flag is set; the
                // last cached time is set either way.
                newApiManager.getCacheOnlyApiClient().markForCache(null, Integer.parseInt(folder.getId()), null, false);
            }
            // After the folder itself is handled, migrateParentFolderTree lists its ancestors one
            // level at a time, up to the room root.
            newApiManager.getCacheOnlyApiClient().updateLastCached(null, Integer.valueOf(Integer.parseInt(folder.getId())), null, folder.getLastCached(), true);
            /*End of folder marking to FSC*/
            /*now go with that recursivelly to sync to top level container*/

            migrateParentFolderTree(newApiManager, folderJson);
        }

        for (EntityData document : documentsToMigrate) {
            // Each document is fetched through the synced client. Its room decides the path: a
            // room that is set and not "0" leads to a listing of its parent folders, and any other
            // room value is handled as an exchange document.
            DocumentJson otherDocJson = newApiManager.getSyncedCacheApiClient().getDocumentInfo(document.getId());
            if (otherDocJson.getRoom() != null && !otherDocJson.getRoom().equals("0")) {
                migrateParentFolderTree(newApiManager, otherDocJson);
            } else { // shared by me / shared with me
                // Both exchange lists are probed with a one-item page and fetched in full through
                // the synced client when the probe gives null or at most one item. Each exchange
                // document repeats both probes, and the fetch is skipped only when a probe returns
                // more than one item.
                PagingItemListJson file = newApiManager.getCacheOnlyApiClient().listExchangeDocuments(ApiDocumentFilter.SHARED_WITH_ME, ApiDocumentOrderSDS.MODIFIED_DATE, false, 0, 1, false);
                if (file == null || file.getItems() == null || file.getItems().size() <= 1) {
                    newApiManager.getSyncedCacheApiClient().listExchangeDocuments(ApiDocumentFilter.SHARED_WITH_ME, ApiDocumentOrderSDS.MODIFIED_DATE, false, 0, Integer.MAX_VALUE, false);
                }
                file = newApiManager.getCacheOnlyApiClient().listExchangeDocuments(ApiDocumentFilter.SHARED_BY_ME, ApiDocumentOrderSDS.MODIFIED_DATE, false, 0, 1, false);
                if (file == null || file.getItems() == null || file.getItems().size() <= 1) {
                    newApiManager.getSyncedCacheApiClient().listExchangeDocuments(ApiDocumentFilter.SHARED_BY_ME, ApiDocumentOrderSDS.MODIFIED_DATE, false, 0, Integer.MAX_VALUE, false);
                }
            }
            /*End of getting tree to sync entity to the topmost level*/
            if (document.isMarkedForOffline()) {
                newApiManager.getCacheOnlyApiClient().markForCache(null, null, document.getId(), false);
            }
            // Like folders, documents are marked only when flagged for offline use, and they
            // always receive the old last sync time.
            newApiManager.getCacheOnlyApiClient().updateLastCached(null, null, document.getId(), document.getLastCached(), true);
        }
        } catch (ValnoroSDKException e) {
            // Both catches close the entity cursor and the old database before rethrowing, so
            // migrate can open the file again on its next attempt.
            closeOldDb(entityCursor, oldDb);
            throw e;
        } catch (RuntimeException e) {
            closeOldDb(entityCursor, oldDb);
            throw e;
        }

        /*Start to migrate annotations*/
        SQLiteDatabase writeDB = ValnoRoComponentManager.getWdSQL().getWritableDatabase();
        // Maps each old annotation row's entity_id column to the decrypted value of its extra1
        // column. The user rows below look up their entity id here by that same old value. If a
        // key appears twice, the last value put is kept.
        Map<String, String> allEntityIds = new HashMap<String, String>();
        // Set only after beginTransaction returns, so the finally block ends a transaction only
        // when one was begun.
        boolean annotationTransactionStarted = false;
        //noinspection TryWithIdenticalCatches
        try {
            writeDB.beginTransaction();
            annotationTransactionStarted = true;
            // Rows are copied column by column and keep their old _id values. extra1 is copied as
            // stored and is also decrypted into entity_id.
            Cursor cursor = oldDb.rawQuery("select _id, annotation_user_id, guid, annotation_page_no, annotation_type, annotation_json, sync_status, last_modification_date, delete_status, extra1, entity_id from document_annotations", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ContentValues cv = new ContentValues();
                cv.put("_id", cursor.getInt(0));
                cv.put("annotation_user_id", cursor.getInt(1));
                cv.put("guid", cursor.getString(2));
                cv.put("annotation_page_no", cursor.getInt(3));
                cv.put("annotation_type", cursor.getInt(4));
                cv.put("annotation_json", cursor.getString(5));
                cv.put("sync_status", cursor.getInt(6));
                cv.put("last_modification_date", cursor.getInt(7));
                cv.put("delete_status", cursor.getInt(8));
                cv.put("extra1", cursor.getString(9));

                // A decrypt failure here throws out of the copy. The catch below logs it and
                // returns before setTransactionSuccessful is reached, and the old file is left in
                // place.
                String entityId = secureDataCrypter.decryptString(context, cursor.getString(9));
                cv.put("entity_id", entityId);
                allEntityIds.put(cursor.getString(10), entityId);

                writeDB.insert("document_annotations", null, cv);
                cursor.moveToNext();
            }

            cursor.close();
            cursor = oldDb.rawQuery("select _id, guid, annoter_id, updateDate, annotation_visible_status, entity_id from document_annotation_users", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ContentValues cv = new ContentValues();
                cv.put("_id", cursor.getInt(0));
                cv.put("guid", cursor.getString(1));
                cv.put("annoter_id", cursor.getString(2));
                cv.put("updateDate", cursor.getInt(3));
                cv.put("annotation_visible_status", cursor.getInt(4));
                // The entity id comes from the map built above. A user row whose old entity_id was
                // not seen among the annotation rows gets null.
                String entityId = allEntityIds.get(cursor.getString(5));
                cv.put("entity_id", entityId);

                writeDB.insert("document_annotation_users", null, cv);
                cursor.moveToNext();
            }
            cursor.close();
            // Marked successful only after both tables have been copied.
            writeDB.setTransactionSuccessful();
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
            // The old file is kept, so migrate tries the copy again and no annotation is lost.
            return;
        } finally {
            if (annotationTransactionStarted) {
                writeDB.endTransaction();
            }
            // The old database is closed here on every path through the annotation phase, whether
            // the copy succeeded or returned early.
            oldDb.close();
        }
        // Deleting the old file is what makes isMigrationRequired return false and stops the loop
        // in migrate. It runs only when the annotation copy succeeded.
        String oldDbPath = context.getDatabasePath("valnoro").getAbsolutePath() + ".db";
        File oldDbFile = new File(oldDbPath);
        oldDbFile.delete();
        // The journal file next to the database is deleted as well. The results of both delete
        // calls are not checked.
        String oldDbJournalPath = context.getDatabasePath("valnoro").getAbsolutePath() + ".db-journal";
        File oldJournalDbFile = new File(oldDbJournalPath);
        oldJournalDbFile.delete();
    }

    /*Caches the parent folders of a document up to the workspace root*/
    public void migrateParentFolderTree(ValnoRoApiManager apiManager, DocumentJson documentJson) throws ValnoroSDKException {
        //noinspection ConstantConditions
        int pathLength = documentJson.getFolder().split("/").length;
        // Counts path segments in the document's folder string, split on "/". Java drops trailing
        // empty strings, so "/" gives 0, "/a" gives 2 ("" and "a"), and "/a/b" gives 3. More than
        // one segment means the document sits below the room root: its folder is fetched (cache
        // first, then synced), listed, and then handed to the folder overload. Otherwise the room
        // root is listed by the path "/".
        if (pathLength > 1) {
            FolderJson folderJson = apiManager.getCacheOnlyApiClient().getFolder(documentJson.getRoom(), String.valueOf(documentJson.getFolderId()));
            if (folderJson == null) {
                folderJson = apiManager.getSyncedCacheApiClient().getFolder(documentJson.getRoom(), String.valueOf(documentJson.getFolderId()));
            }
            ListDocumentsVdrJson listBoxDocumentsJson = new ListDocumentsVdrJson();
            listBoxDocumentsJson.setFolders(true);
            listBoxDocumentsJson.setPageNumber(0);
            listBoxDocumentsJson.setPageSize(1);
            listBoxDocumentsJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listBoxDocumentsJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
            listBoxDocumentsJson.setFolderId(folderJson.getId());

            // Same probe rule as in migrateDB: a null result or at most one cached item leads to a
            // full listing through the synced client.
            PagingItemListJson pagingItemList = apiManager.getCacheOnlyApiClient().listDocuments(folderJson.getRoom(), listBoxDocumentsJson);
            if (pagingItemList == null || pagingItemList.getItems() == null || pagingItemList.getItems().size() <= 1) {
                listBoxDocumentsJson.setPageSize(Integer.MAX_VALUE);
                apiManager.getSyncedCacheApiClient().listDocuments(folderJson.getRoom(), listBoxDocumentsJson);
            }
            // Hands off to the folder overload, which climbs through parent ids until a folder's
            // full path splits into at most one part.
            migrateParentFolderTree(apiManager, folderJson);
        } else {
            // at this point we have the topmost part, so retrieve list call on this level to cache the folders
            ListDocumentsVdrJson listBoxDocumentsJson = new ListDocumentsVdrJson();
            listBoxDocumentsJson.setFolders(true);
            listBoxDocumentsJson.setPageNumber(0);
            listBoxDocumentsJson.setPageSize(1);
            listBoxDocumentsJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listBoxDocumentsJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
            listBoxDocumentsJson.setFolderPath("/");

            PagingItemListJson pagingItemList = apiManager.getCacheOnlyApiClient().listDocuments(documentJson.getRoom(), listBoxDocumentsJson);
            if (pagingItemList == null || pagingItemList.getItems() == null || pagingItemList.getItems().size() <= 1) {
                listBoxDocumentsJson.setPageSize(Integer.MAX_VALUE);
                apiManager.getSyncedCacheApiClient().listDocuments(documentJson.getRoom(), listBoxDocumentsJson);
            }
        }
    }

    /*Caches the parent folders of a folder up to the workspace root*/
    public void migrateParentFolderTree(ValnoRoApiManager newApiManager, FolderJson folder) throws ValnoroSDKException {
        // Splits the path the same way as the document overload. "/a/b" gives 3 and "/a" gives 2,
        // and both go up to the parent. "/" gives 0, which stops the recursion and lists the room
        // root by path.
        int pathLength = folder.getFullPath().split("/").length;
        if (pathLength > 1) { // we are above root of workspaces, so let's go up in tree
            // The parent is found by parentId within the same room, from the cache if present and
            // otherwise through the synced client. It is then probed and listed like the folders
            // in migrateDB.
            FolderJson parentFolder = newApiManager.getCacheOnlyApiClient().getFolder(folder.getRoom(), String.valueOf(folder.getParentId()));
            if (parentFolder == null) {
                parentFolder = newApiManager.getSyncedCacheApiClient().getFolder(folder.getRoom(), String.valueOf(folder.getParentId()));
            }
            ListDocumentsVdrJson listBoxDocumentsJson = new ListDocumentsVdrJson();
            listBoxDocumentsJson.setFolders(true);
            listBoxDocumentsJson.setPageNumber(0);
            listBoxDocumentsJson.setPageSize(1);
            listBoxDocumentsJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listBoxDocumentsJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
            listBoxDocumentsJson.setFolderId(parentFolder.getId());

            PagingItemListJson pagingItemList = newApiManager.getCacheOnlyApiClient().listDocuments(parentFolder.getRoom(), listBoxDocumentsJson);
            if (pagingItemList == null || pagingItemList.getItems() == null
                    || pagingItemList.getItems().size() <= 1) {
                listBoxDocumentsJson.setPageSize(Integer.MAX_VALUE);
                newApiManager.getSyncedCacheApiClient().listDocuments(parentFolder.getRoom(), listBoxDocumentsJson);
            }

            migrateParentFolderTree(newApiManager, parentFolder);
        } else { // at this point we have the topmost part, so retrieve list call on this level to cache the folders
            ListDocumentsVdrJson listBoxDocumentsJson = new ListDocumentsVdrJson();
            listBoxDocumentsJson.setFolders(true);
            listBoxDocumentsJson.setPageNumber(0);
            listBoxDocumentsJson.setPageSize(1);
            listBoxDocumentsJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listBoxDocumentsJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
            listBoxDocumentsJson.setFolderPath("/");

            PagingItemListJson pagingItemList = newApiManager.getCacheOnlyApiClient().listDocuments(folder.getRoom(), listBoxDocumentsJson);
            if (pagingItemList == null || pagingItemList.getItems() == null || pagingItemList.getItems().size() <= 1) {
                listBoxDocumentsJson.setPageSize(Integer.MAX_VALUE);
                newApiManager.getSyncedCacheApiClient().listDocuments(folder.getRoom(), listBoxDocumentsJson);
            }
        }
    }


    /**
     * Lists the chosen exchange folder in full through the synced client, then marks it for
     * offline use and stores the old document_total_count for it. Any name other than
     * SHARED_WITH_ME, in any letter case, is handled as shared by me.
     */
    private void handleExchangeFolder(String folderName, Integer isMarkedForOffline, Long lastCached, Integer documentTotalCount) throws ValnoroSDKException {
        ValnoRoApiManager newApiManager = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        boolean isSharedWithMe = folderName.equalsIgnoreCase("SHARED_WITH_ME");
        newApiManager.getSyncedCacheApiClient().listExchangeDocuments(isSharedWithMe ? ApiDocumentFilter.SHARED_WITH_ME : ApiDocumentFilter.SHARED_BY_ME, ApiDocumentOrderSDS.MODIFIED_DATE, false, 0, Integer.MAX_VALUE, false);

        newApiManager.getCacheOnlyApiClient().markExchangeFolderForOffline(isSharedWithMe, false);
        newApiManager.getCacheOnlyApiClient().setExchangeFileCount(isSharedWithMe, documentTotalCount);
    }


    /**
     * The null checks let this run from catch blocks that are reached before the cursor or the
     * database was opened.
     */
    private static void closeOldDb(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }

    /**
     * True while valnoro.db exists in the app's database directory, which is the same file the
     * helper in migrateDB opens by name. migrateDB deletes it only after a full pass in which the
     * annotation copy succeeds.
     */
    public static boolean isMigrationRequired(Context context) {
        String oldDbPath = context.getDatabasePath("valnoro").getAbsolutePath() + ".db";
        File oldDBFile = new File(oldDbPath);
        return oldDBFile.exists();
    }


    /**
     * Holds the fields of one old entity row that are needed after the cursor is closed. Equality
     * and hash use only the id, so each set in migrateDB holds one entry per id. workspaceId is
     * null for workspaces.
     */
    private class EntityData {

        private String id;
        private String workspaceId;
        private Date lastCached;
        private boolean isMarkedForOffline;

        public EntityData(String id, String workspaceId, Date lastCached, boolean isMarkedForOffline) {
            this.id = id;
            this.workspaceId = workspaceId;
            this.lastCached = lastCached;
            this.isMarkedForOffline = isMarkedForOffline;
        }

        public String getId() {
            return id;
        }

        public Date getLastCached() {
            return lastCached;
        }

        public boolean isMarkedForOffline() {
            return isMarkedForOffline;
        }

        public String getWorkspaceId() {
            return workspaceId;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof EntityData) {
                EntityData entityData = (EntityData) o;
                return this.id.equals(entityData.getId());
            }
            return false;
        }

        @Override
        public int hashCode() {
            return id == null ? 0 : id.hashCode();
        }
    }

    /*Cache entitys from folder downwards*/
    private void getSyncedRecursiveFolder(ValnoRoApiManager apiManager, String workspaceId, Integer folderId, ListDocumentsVdrJson listBoxDocJson) throws ValnoroSDKException {
        // A null folderId means the room root, which is addressed by the path "/". Otherwise the
        // folder is addressed by id with the path cleared, because the shared request object may
        // still hold values from the previous call.
        if (folderId == null) {
            listBoxDocJson.setFolderPath("/");
            listBoxDocJson.setFolderId(null);
        } else {
            listBoxDocJson.setFolderPath(null);
            listBoxDocJson.setFolderId(folderId);
        }
        // Fetches one level through the synced client and recurses depth first into each
        // FolderJson item. Nested calls change the shared request object, but this level's list
        // has already been returned before they run. Documents in the list are not visited
        // further, and a null result or a null item list ends this branch.
        PagingItemListJson pagingItemList = apiManager.getSyncedCacheApiClient().listDocuments(workspaceId, listBoxDocJson);
        if (pagingItemList != null && pagingItemList.getItems() != null) {
            @SuppressWarnings("rawtypes") List<BaseJson> boxdocs = pagingItemList.getItems();
            for (BaseJson item : boxdocs) {
                if (item instanceof FolderJson) {
                    getSyncedRecursiveFolder(apiManager, workspaceId, ((FolderJson) item).getId(), listBoxDocJson);
                }
            }
        }
    }

}
