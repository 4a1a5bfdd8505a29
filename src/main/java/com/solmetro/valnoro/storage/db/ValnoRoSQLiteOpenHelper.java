/*
 * Builds and migrates the local SQLite store that holds workspaces, folders, files, user data,
 * annotations, comments, read confirmations, workspace roles, embedded notifications and external
 * repository records, several of them with a json column kept beside indexed fields. A new file
 * goes through onCreate, which writes the whole version-22 schema at once, seeds three built-in
 * roles and one notification-settings row, and hands the same db to
 * ValnoRoContentProvider.updateDatabase. An older file goes through onUpgrade, which chains small
 * private steps, each taking the schema up one version. Some steps backfill new columns by
 * unzipping and parsing each workspace's json blob, or by reading the current account's shared
 * preferences through the context captured in the constructor. Both database getters pass any
 * failed open to a hook and then retry once.
 */
package com.solmetro.valnoro.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.storage.contentprovider.ValnoRoContentProvider;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.List;

/**
 * All schema work goes through the com.solmetro.gd.database.sqlite SQLiteDatabase passed in. Rows
 * are read with the platform Cursor and written with the platform ContentValues.
 */
public class ValnoRoSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String PREFS = ValnoRoSQLiteOpenHelper.class.getName();

    /**
     * Holds the name with the .db suffix already added, the same string the constructor gives the
     * superclass as the file name.
     */
    private String dbName;
    /**
     * Only the upgrade step guarded by 8 uses this, to reach the current account's shared
     * preferences; onCreate and every other step work from the database alone.
     */
    private Context context;
    /**
     * Read once from ValnoroSecureDataCrypter when the helper is built; a later change to that key
     * is not reflected in this field.
     */
    private String dbKey;


    /**
     * The file name is dbName plus .db, and 22 is the schema version the file is brought to. It
     * has to be one more than the highest guard in onUpgrade (oldVersion <= 21 && newVersion >
     * 21). A new step guarded by 22 would only run once this number is raised to 23.
     */
    public ValnoRoSQLiteOpenHelper(Context context, String dbName) {
        // For example, a file stored at version 20 and opened with 22 runs only the steps guarded
        // by 20 and 21. The first adds is_inbound to external_repository_data, and the second adds
        // name to embedded_notifications, since 20 is above 13 and not above 21.
        super(context, dbName + ".db", null, 22);
        this.context = context;
        this.dbName = dbName + ".db";
        // The key is fetched before any open, so it is set by the time either getter below reaches
        // the superclass.
        dbKey = ValnoroSecureDataCrypter.getInstance().getKeyForDB(context);
    }

    /**
     * Any exception from the first open is handed to handleMigrationFromNonEncryptedDB, and the
     * open is tried exactly once more. If the retry throws as well, that second exception reaches
     * the caller and the first one is lost. The method is synchronized on the helper, so two
     * threads can't run the fail-and-retry path at the same time.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = super.getWritableDatabase();
        } catch (Exception e) {
            // The hook receives the original exception and runs before the retry, so anything it
            // does to the file is in place for the second attempt.
            handleMigrationFromNonEncryptedDB(e);

            db = super.getWritableDatabase();
        }
        return db;
    }

    /**
     * Follows the same pattern as getWritableDatabase: the same hook and a single retry. It also
     * shares the helper's lock with getWritableDatabase, so a read open and a write open never run
     * their retry paths at the same time.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = super.getReadableDatabase();
        } catch (Exception e) {
            handleMigrationFromNonEncryptedDB(e);
            db = super.getReadableDatabase();
        }
        return db;
    }

    private void handleMigrationFromNonEncryptedDB(Exception e) {
    }

    public void setNewPassword(String password) {
    }

    /**
     * Writes the complete version-22 schema in one pass, so it must already contain every table,
     * column and default that onUpgrade adds step by step. A column added by a new upgrade step
     * has to be added here too, or fresh and upgraded databases will have different shapes. Tables
     * come first, then the helper-made tables, then the provider call, and the standalone indexes
     * last.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create the workspace table with columns ID, name, creation date, last synced, last...
        // Add JSON blob to this table containing the serialisation of the workspace
        final StringBuilder createWorkspaceTable = new StringBuilder();

        // id is declared INTEGER and is the only primary key column, so in SQLite it is the rowid
        // alias. Lookups by id use the table's own b-tree, with no separate index.
        createWorkspaceTable.append("CREATE TABLE `workspace` ( ");
        createWorkspaceTable.append("	`id`	INTEGER NOT NULL UNIQUE, ");
        createWorkspaceTable.append("	`name`	TEXT NOT NULL, ");
        createWorkspaceTable.append("	`creation_date`	INTEGER NOT NULL, ");
        createWorkspaceTable.append("	`last_synced`	INTEGER NOT NULL, ");
        createWorkspaceTable.append("	`last_cached`	INTEGER, ");
        createWorkspaceTable.append("	`last_accessed`	INTEGER, ");
        createWorkspaceTable.append("	`marked_for_cache`	INTEGER, ");
        // Rows inserted without force_pin get 0. This matches the DEFAULT 0 that the step guarded
        // by 10 gives upgraded databases, so both routes read 0 for workspaces that are not
        // pinned.
        createWorkspaceTable.append("	`force_pin`	INTEGER DEFAULT 0, ");
        createWorkspaceTable.append("	`fully_synced`	INTEGER, ");
        // The json blob holds the workspace in compressed form. The upgrade steps pass it through
        // ValnoroSDKUtils.unzip before parsing it as WorkspaceInfoJson.
        createWorkspaceTable.append("	`json`	BLOB NOT NULL, ");
        createWorkspaceTable.append("	`current_total_files`	INTEGER, ");
        // On upgraded databases, the step guarded by 6 fills this from the external repository
        // uuid found in each workspace's json. On a new database, it starts empty for every row.
        createWorkspaceTable.append("	`connector_uuid`	TEXT, ");
        createWorkspaceTable.append("	`permissions_entities`	TEXT, ");
        // file gets this same column from the step guarded by 2, and folder and workspace get it
        // from the step guarded by 12. None of the three is backfilled.
        createWorkspaceTable.append(" `marked_favorite`	INTEGER, ");
        createWorkspaceTable.append("	`aggregated_permissions_entities`  TEXT, ");
        // No default is declared here. The step guarded by 14 sets 1 on the rows present at
        // upgrade time, but rows inserted later hold NULL unless the writer supplies a value.
        createWorkspaceTable.append("	`notifications_state`  INTEGER, ");
        createWorkspaceTable.append("	PRIMARY KEY(id)");
        createWorkspaceTable.append(");");
        db.execSQL(createWorkspaceTable.toString());


        // parent_folder_id and workspace_id refer to other rows by value only. No FOREIGN KEY is
        // declared, so deleting a workspace or a parent folder leaves these rows in place.
        final StringBuilder createFoldersTable = new StringBuilder();
        createFoldersTable.append("CREATE TABLE `folder` ( ");
        createFoldersTable.append("	`id`	INTEGER NOT NULL UNIQUE, ");
        createFoldersTable.append("	`uuid`	TEXT, ");
        createFoldersTable.append("	`name`	TEXT NOT NULL, ");
        createFoldersTable.append("	`last_updated`	INTEGER NOT NULL, ");
        createFoldersTable.append("	`parent_folder_id`	INTEGER, ");
        createFoldersTable.append("	`workspace_id`	INTEGER NOT_NULL, ");
        createFoldersTable.append("	`last_synced`	INTEGER NOT NULL, ");
        createFoldersTable.append("	`last_cached`	INTEGER, ");
        createFoldersTable.append("	`last_accessed`	INTEGER, ");
        createFoldersTable.append("	`marked_for_cache`	INTEGER, ");
        createFoldersTable.append("	`fully_synced`	INTEGER, ");
        createFoldersTable.append(" `marked_favorite`	INTEGER, ");
        createFoldersTable.append("	`json`	BLOB NOT NULL, ");
        createFoldersTable.append("	`aggregated_permissions_entities`  TEXT, ");
        createFoldersTable.append("	PRIMARY KEY(id)");
        createFoldersTable.append(");");
        db.execSQL(createFoldersTable.toString());

        // Create File table
        final StringBuilder createFilesTable = new StringBuilder();
        // Unlike workspace and folder, file rows are keyed by the TEXT uuid. An insert that reuses
        // an existing uuid therefore conflicts on the primary key instead of getting a new rowid.
        createFilesTable.append("CREATE TABLE `file` ( ");
        createFilesTable.append("	`uuid`	TEXT NOT NULL UNIQUE, ");
        createFilesTable.append("	`name`	TEXT NOT NULL, ");
        createFilesTable.append("	`container_type`	INTEGER NOT NULL, ");
        createFilesTable.append("	`parent_folder_id`	INTEGER, ");
        createFilesTable.append("	`workspace_id`	INTEGER, ");
        createFilesTable.append("	`last_updated`	INTEGER NOT NULL, ");
        createFilesTable.append("	`last_synced`	INTEGER NOT NULL, ");
        createFilesTable.append("	`last_cached`	INTEGER, ");
        createFilesTable.append("	`last_accessed`	INTEGER, ");
        createFilesTable.append("	`marked_for_cache`	INTEGER, ");
        createFilesTable.append(" `marked_favorite`	INTEGER, ");
        createFilesTable.append("	`json`	BLOB NOT NULL, ");
        createFilesTable.append("	`aggregated_permissions_entities`  TEXT, ");
        createFilesTable.append("	`cacheable`  INTEGER, ");
        createFilesTable.append(" `read_confirmation`  INTEGER, ");
        createFilesTable.append(" `read_acknowledged`  INTEGER, ");
        // Upgraded databases receive this column from the step guarded by 18, without a backfill.
        createFilesTable.append("	`last_action_type`  TEXT, ");
        createFilesTable.append("	PRIMARY KEY(uuid)");
        createFilesTable.append(");");
        db.execSQL(createFilesTable.toString());

        final StringBuilder createUserDataTable = new StringBuilder();
        // email is the primary key, so there is one row per account address. Several upgrade steps
        // update this table with no where clause, which writes the same value into every account's
        // row.
        createUserDataTable.append("CREATE TABLE `user_data` ( ");
        createUserDataTable.append(" `email` TEXT NOT NULL, ");
        createUserDataTable.append(" `json` TEXT NOT NULL, ");
        createUserDataTable.append(" `key` TEXT, ");
        createUserDataTable.append(" `inbox_last_count` INTEGER, ");
        createUserDataTable.append(" `sent_items_last_count` INTEGER, ");
        createUserDataTable.append(" `inbox_marked_offline` INTEGER, ");
        createUserDataTable.append(" `sent_items_marked_offline` INTEGER, ");
        createUserDataTable.append(" `permissions_templates` TEXT, ");
        createUserDataTable.append(" `is_active_directory` INTEGER, ");
        createUserDataTable.append(" `aggregated_permission_requests` TEXT, ");
        // The four aggregated_permission_requests columns come from the step guarded by 9. The two
        // imanage variants below come from the step guarded by 19.
        createUserDataTable.append(" `aggregated_permission_requests_transient` TEXT, ");
        createUserDataTable.append(" `aggregated_permission_requests_folders` TEXT, ");
        createUserDataTable.append(" `aggregated_permission_requests_transient_folders` TEXT, ");
        createUserDataTable.append(" `aggregated_permission_requests_imanage` TEXT, ");
        createUserDataTable.append(" `aggregated_permission_requests_imanage_folders` TEXT, ");
        // On upgraded databases, the step guarded by 15 sets an empty string in existing rows.
        // Here the column starts NULL for rows inserted without it.
        createUserDataTable.append(" `default_workspace_permissions` TEXT, ");
        createUserDataTable.append(" `pending_read_ack_last_count` INTEGER, ");
        createUserDataTable.append(" PRIMARY KEY(email)");
        createUserDataTable.append(");");
        db.execSQL(createUserDataTable.toString());

        final StringBuilder createDocumentAnnotationsTable = new StringBuilder();
        // _id is an INTEGER single-column primary key and so the rowid alias; an insert that
        // leaves it NULL gets a fresh id. Rows inserted without delete_status get 0.
        createDocumentAnnotationsTable.append(" CREATE TABLE `document_annotations` ( ");
        createDocumentAnnotationsTable.append("				`_id`	INTEGER, ");
        createDocumentAnnotationsTable.append("				`entity_id`	TEXT, ");
        createDocumentAnnotationsTable.append("				`annotation_user_id`	INTEGER, ");
        createDocumentAnnotationsTable.append("				`guid`	TEXT, ");
        createDocumentAnnotationsTable.append("				`annotation_page_no`	INTEGER, ");
        createDocumentAnnotationsTable.append("				`annotation_type`	INTEGER, ");
        createDocumentAnnotationsTable.append("				`annotation_json`	TEXT, ");
        createDocumentAnnotationsTable.append("				`sync_status`	INTEGER, ");
        createDocumentAnnotationsTable.append("				`last_modification_date`	INTEGER, ");
        createDocumentAnnotationsTable.append("				`delete_status`	INTEGER DEFAULT 0, ");
        createDocumentAnnotationsTable.append("				`extra1`	TEXT, ");
        createDocumentAnnotationsTable.append("				PRIMARY KEY(_id)");
        createDocumentAnnotationsTable.append("			); ");
        db.execSQL(createDocumentAnnotationsTable.toString());

        final StringBuilder createDocumentAnnotationUsersTable = new StringBuilder();
        // _id here is the rowid alias in the same way as in document_annotations. The guid and
        // entity_id columns of the two annotation tables each get an index below.
        createDocumentAnnotationUsersTable.append(" CREATE TABLE `document_annotation_users` ( ");
        createDocumentAnnotationUsersTable.append("				`_id`	INTEGER, ");
        createDocumentAnnotationUsersTable.append("				`entity_id`	TEXT, ");
        createDocumentAnnotationUsersTable.append("				`guid`	TEXT, ");
        createDocumentAnnotationUsersTable.append("				`annoter_id`	TEXT, ");
        createDocumentAnnotationUsersTable.append("				`updateDate`	INTEGER, ");
        createDocumentAnnotationUsersTable.append("				`annotation_visible_status`	INTEGER, ");
        createDocumentAnnotationUsersTable.append("				PRIMARY KEY(_id)");
        createDocumentAnnotationUsersTable.append(");");
        db.execSQL(createDocumentAnnotationUsersTable.toString());

        final StringBuilder createExternalRepositoryDataTable = new StringBuilder();
        // Written inline with was_clicked and is_inbound. createExternalRepositoryDataTable, used
        // by the step guarded by 3, creates only the first three columns, and the steps guarded by
        // 6 and 20 add the other two.
        createExternalRepositoryDataTable.append(" CREATE TABLE `external_repository_data` ( ");
        createExternalRepositoryDataTable.append("				`uuid`	TEXT, ");
        createExternalRepositoryDataTable.append("				`name`	TEXT, ");
        createExternalRepositoryDataTable.append("				`repository_type`	TEXT, ");
        createExternalRepositoryDataTable.append("				`was_clicked`	INTEGER, ");
        createExternalRepositoryDataTable.append("				`is_inbound`	INTEGER, ");
        createExternalRepositoryDataTable.append("				PRIMARY KEY(uuid)");
        createExternalRepositoryDataTable.append(");");
        db.execSQL(createExternalRepositoryDataTable.toString());

        // The helpers run after the inline tables. Some of them create their own indexes
        // (comments, read confirmations, notifications), and those names must not appear again in
        // the index block below. Those CREATE INDEX statements have no IF NOT EXISTS and would
        // throw on a repeated name.
        CreateWorkspaceRolesTable(db);

        createDocumentLogActionTable(db);
        createDocumentCommentsTable(db);
        createDocumentReadConfirmationTable(db);

        CreateEmbeddedNotificationsTable(db);
        CreateEmbeddedNotificationsSettingsTable(db);
        // The provider is given the same db inside onCreate, with 0 as the old version and its own
        // DATABASE_VERSION as the new one. That number is separate from the 22 this helper passes
        // to its superclass.
        ValnoRoContentProvider.updateDatabase(db, 0, ValnoRoContentProvider.DATABASE_VERSION);

        // Indexes :

        final StringBuilder createFolderTableIndex = new StringBuilder();
        // Every index in this block uses plain CREATE INDEX, so the block only succeeds on a
        // database that has none of these names yet.
        createFolderTableIndex.append("CREATE INDEX idx_folder_parent_folder_id on ");
        createFolderTableIndex.append("folder(parent_folder_id);");
        db.execSQL(createFolderTableIndex.toString());

        final StringBuilder createFileTableIndex = new StringBuilder();
        createFileTableIndex.append("CREATE INDEX idx_file_parent_folder_id on file(parent_folder_id);");
        db.execSQL(createFileTableIndex.toString());

        final StringBuilder createFileTableIndex_ws = new StringBuilder();
        // Together with the two parent_folder_id indexes above, folder and file each end up
        // indexed on both workspace_id and parent_folder_id.
        createFileTableIndex_ws.append("CREATE INDEX idx_folder_workspace_id on folder(workspace_id);");
        db.execSQL(createFileTableIndex_ws.toString());

        final StringBuilder createFileTableIndex_file_workspace_id = new StringBuilder();
        createFileTableIndex_file_workspace_id.append("CREATE INDEX idx_file_workspace_id on  file(workspace_id);");
        db.execSQL(createFileTableIndex_file_workspace_id.toString());

        final StringBuilder createFileTableIndex_marked_for_cache = new StringBuilder();
        createFileTableIndex_marked_for_cache.append("CREATE INDEX idx_file_marked_for_cache on file(marked_for_cache);");
        db.execSQL(createFileTableIndex_marked_for_cache.toString());

        final StringBuilder createFileTableIndex_container_type = new StringBuilder();
        createFileTableIndex_container_type.append("CREATE INDEX idx_file_container_type on file(container_type);");
        db.execSQL(createFileTableIndex_container_type.toString());

        final StringBuilder createFileTableIndex_read_confirmation = new StringBuilder();
        createFileTableIndex_read_confirmation.append("CREATE INDEX idx_file_read_confirmation on file(read_confirmation);");
        db.execSQL(createFileTableIndex_read_confirmation.toString());

        final StringBuilder createFileTableIndex_read_acknowledged = new StringBuilder();
        createFileTableIndex_read_acknowledged.append("CREATE INDEX idx_file_read_acknowledged on file(read_acknowledged);");
        db.execSQL(createFileTableIndex_read_acknowledged.toString());

        final StringBuilder createFileTableIndex_marked_for_cache_folder = new StringBuilder();
        createFileTableIndex_marked_for_cache_folder.append("CREATE INDEX idx_folder_marked_for_cache on folder(marked_for_cache);");
        db.execSQL(createFileTableIndex_marked_for_cache_folder.toString());

        final StringBuilder createWorkspaceTableIndex_marked_for_cache = new StringBuilder();
        createWorkspaceTableIndex_marked_for_cache.append("CREATE INDEX idx_workspace_marked_for_cache on workspace(marked_for_cache);");
        db.execSQL(createWorkspaceTableIndex_marked_for_cache.toString());

        final StringBuilder createWorkspaceTableIndex_force_pin = new StringBuilder();
        createWorkspaceTableIndex_force_pin.append("CREATE INDEX idx_workspace_force_pin on workspace(force_pin);");
        db.execSQL(createWorkspaceTableIndex_force_pin.toString());

        final StringBuilder createWorkspaceTableCurrentFilesIndex = new StringBuilder();
        createWorkspaceTableCurrentFilesIndex.append("CREATE INDEX idx_workspace_current_total_files on workspace(current_total_files);");
        db.execSQL(createWorkspaceTableCurrentFilesIndex.toString());

        final StringBuilder createWorkspaceTableIndex_last_cached = new StringBuilder();
        createWorkspaceTableIndex_last_cached.append("CREATE INDEX idx_workspace_last_cached on workspace(last_cached);");
        db.execSQL(createWorkspaceTableIndex_last_cached.toString());

        final StringBuilder createFolderTableIndex_last_cached = new StringBuilder();
        createFolderTableIndex_last_cached.append("CREATE INDEX idx_folder_last_cached on folder(last_cached);");
        db.execSQL(createFolderTableIndex_last_cached.toString());

        final StringBuilder createFileTableIndex_last_cached = new StringBuilder();
        createFileTableIndex_last_cached.append("CREATE INDEX idx_file_last_cached on file(last_cached);");
        db.execSQL(createFileTableIndex_last_cached.toString());

        final StringBuilder createAnnotationTableIndex_guid = new StringBuilder();
        createAnnotationTableIndex_guid.append("CREATE INDEX idx_annotation_guid on document_annotations(guid);");
        db.execSQL(createAnnotationTableIndex_guid.toString());

        final StringBuilder createAnnotationTableIndex_entityID = new StringBuilder();
        createAnnotationTableIndex_entityID.append("CREATE INDEX idx_annotation_entity_id on document_annotations(entity_id);");
        db.execSQL(createAnnotationTableIndex_entityID.toString());

        final StringBuilder createAnnotationTableIndex_userID = new StringBuilder();
        createAnnotationTableIndex_userID.append("CREATE INDEX idx_annotation_user_id on document_annotations(annotation_user_id);");
        db.execSQL(createAnnotationTableIndex_userID.toString());

        final StringBuilder createAnnotationTableIndex_deleteStatus = new StringBuilder();
        createAnnotationTableIndex_deleteStatus.append("CREATE INDEX idx_delete_status on document_annotations(delete_status);");
        db.execSQL(createAnnotationTableIndex_deleteStatus.toString());

        final StringBuilder createAnnotationTableIndex_syncStatus = new StringBuilder();
        createAnnotationTableIndex_syncStatus.append("CREATE INDEX idx_annotation_sync_status on document_annotations(sync_status);");
        db.execSQL(createAnnotationTableIndex_syncStatus.toString());

        final StringBuilder createAnnotationUsersTableIndex_guid = new StringBuilder();
        createAnnotationUsersTableIndex_guid.append("CREATE INDEX idx_document_annotation_users_guid on document_annotation_users(guid);");
        db.execSQL(createAnnotationUsersTableIndex_guid.toString());

        final StringBuilder createAnnotationUsersTableIndex_entityID = new StringBuilder();
        createAnnotationUsersTableIndex_entityID.append("CREATE INDEX idx_document_annotation_users_entity_id on document_annotation_users(entity_id);");
        db.execSQL(createAnnotationUsersTableIndex_entityID.toString());

        final StringBuilder createAnnotationUsersTableIndex_visibleStatus = new StringBuilder();
        createAnnotationUsersTableIndex_visibleStatus.append("CREATE INDEX idx_document_annotation_users_annotation_visible_status on document_annotation_users(annotation_visible_status);");
        db.execSQL(createAnnotationUsersTableIndex_visibleStatus.toString());

        // idx_folder_last_accessed and idx_workspace_last_accessed use the same names as the step
        // guarded by 3, and idx_workspace_connector_uuid matches the step guarded by 6. The step
        // guarded by 5 recreates the workspace one with IF NOT EXISTS, so every route ends with
        // exactly one index of each name.
        final StringBuilder createFolderTableIndex_lastAccessed = new StringBuilder();
        createFolderTableIndex_lastAccessed.append("CREATE INDEX idx_folder_last_accessed on folder(last_accessed);");
        db.execSQL(createFolderTableIndex_lastAccessed.toString());

        final StringBuilder createFileTableIndex_lastAccessed = new StringBuilder();
        createFileTableIndex_lastAccessed.append("CREATE INDEX idx_workspace_last_accessed on workspace(last_accessed);");
        db.execSQL(createFileTableIndex_lastAccessed.toString());

        final StringBuilder createFileTableIndex_connectorUUID = new StringBuilder();
        createFileTableIndex_connectorUUID.append("CREATE INDEX idx_workspace_connector_uuid on workspace(connector_uuid);");
        db.execSQL(createFileTableIndex_connectorUUID.toString());

        final StringBuilder createIdxWorkspacePermissions = new StringBuilder();
        // These four permission-entity index names are the same ones the step guarded by 8 creates
        // on upgraded databases.
        createIdxWorkspacePermissions.append("CREATE INDEX idx_workspace_permissions_entities on workspace(permissions_entities);");
        db.execSQL(createIdxWorkspacePermissions.toString());

        final StringBuilder createIdxWorkspaceAggregatedPermissions = new StringBuilder();
        createIdxWorkspaceAggregatedPermissions.append("CREATE INDEX idx_workspace_aggregated_permissions_entities on workspace(aggregated_permissions_entities);");
        db.execSQL(createIdxWorkspaceAggregatedPermissions.toString());

        final StringBuilder createIdxFolderAggregatedPermissions = new StringBuilder();
        createIdxFolderAggregatedPermissions.append("CREATE INDEX idx_folder_aggregated_permissions_entities on folder(aggregated_permissions_entities);");
        db.execSQL(createIdxFolderAggregatedPermissions.toString());

        final StringBuilder createIdxFileAggregatedPermissions = new StringBuilder();
        createIdxFileAggregatedPermissions.append("CREATE INDEX idx_file_aggregated_permissions_entities on file(aggregated_permissions_entities);");
        db.execSQL(createIdxFileAggregatedPermissions.toString());
    }

    /**
     * Called by onCreate and by the step guarded by 1. It creates the table and then seeds three
     * built-in roles with the fixed uuids 1, 2 and 3. A second call on the same database fails at
     * CREATE TABLE, before any insert runs.
     */
    private void CreateWorkspaceRolesTable(SQLiteDatabase db) {
        final StringBuilder createWorkspaceTable = new StringBuilder();

        createWorkspaceTable.append("CREATE TABLE `workspace_roles` ( ");
        createWorkspaceTable.append("	`uuid`	TEXT NOT NULL UNIQUE, ");
        createWorkspaceTable.append("	`name`	TEXT NOT NULL, ");
        createWorkspaceTable.append("	`description`	TEXT, ");
        createWorkspaceTable.append("	`acronym`	TEXT, ");
        createWorkspaceTable.append("	`roomCapabilities`	TEXT, ");
        createWorkspaceTable.append("	`isBuiltIn`	INTEGER, ");
        createWorkspaceTable.append("	PRIMARY KEY(uuid)");
        createWorkspaceTable.append(");");
        db.execSQL(createWorkspaceTable.toString());

        // Each role keeps its capabilities as one TEXT value: a bracketed list separated by comma
        // and space. ADMINS has 26 entries, and every one of the 11 CONTRIBUTORS entries also
        // appears in that list. VISITORS holds only VIEW_ROOM.
        ContentValues cv = new ContentValues();
        cv.put("uuid", "1");
        cv.put("name", "ADMINS");
        cv.put("roomCapabilities", "[EXPORT_ROOM_LOG, SHARE_ROOM, CRU_FOLDERS, VIEW_GROUPS, MANIPULATE_CLASSIFICATION, RESTORE_ROOM_RECYCLE_BIN_OBSOLETE, VIEW_ROOM, DELETE_ALL_DOCS, MOVE_DOCS_FOLDERS, MANIPULATE_ALERTS, CRUD_GROUPS, TRACK_ALL_DOCS, LIST_DOCUMENT_VERSIONS, EDIT_PERMISSIONS, CAN_COPY_DOC_TO_EXCHANGE, SET_DOCUMENT_CURRENT_VERSION, MANIPULATE_TAGS, DELETE_ROOM, CAN_APPROVE_PERMISSION_REQUESTS, UPLOAD_DOCUMENT, OPEN_ALL_DOCS, VIEW_ALL_DOCS, SEND_EMAILS, UPDATE_ALL_DOCS, VIEW_PERMISSIONS, EDIT_ENTITIES_PERMISSIONS]");
        // description and acronym are never put, so the seeded roles hold NULL in both.
        cv.put("isBuiltIn", true);
        db.insert("workspace_roles", null, cv);

        cv = new ContentValues();
        cv.put("uuid", "2");
        cv.put("name", "CONTRIBUTORS");
        cv.put("roomCapabilities", "[UPLOAD_DOCUMENT, DELETE_ALL_DOCS, LIST_DOCUMENT_VERSIONS, CRU_FOLDERS, MOVE_DOCS_FOLDERS, CAN_COPY_DOC_TO_EXCHANGE, SEND_EMAILS, UPDATE_ALL_DOCS, SET_DOCUMENT_CURRENT_VERSION, MANIPULATE_TAGS, VIEW_ROOM]");
        cv.put("isBuiltIn", true);
        db.insert("workspace_roles", null, cv);

        cv = new ContentValues();
        cv.put("uuid", "3");
        cv.put("name", "VISITORS");
        cv.put("roomCapabilities", "[VIEW_ROOM]");
        cv.put("isBuiltIn", true);
        db.insert("workspace_roles", null, cv);
    }

    /**
     * Only the step guarded by 3 calls this. It builds the three-column table of that version,
     * whose remaining columns arrive through later steps.
     */
    private void createExternalRepositoryDataTable(SQLiteDatabase db) {
        final StringBuilder createExternalRepositoryDataTable = new StringBuilder();
        createExternalRepositoryDataTable.append(" CREATE TABLE `external_repository_data` ( ");
        createExternalRepositoryDataTable.append("				`uuid`	TEXT, ");
        createExternalRepositoryDataTable.append("				`name`	TEXT, ");
        createExternalRepositoryDataTable.append("				`repository_type`	TEXT, ");
        createExternalRepositoryDataTable.append("				PRIMARY KEY(uuid)");
        createExternalRepositoryDataTable.append(");");
        db.execSQL(createExternalRepositoryDataTable.toString());
    }

    /**
     * Applies every schema step between the stored version and the new one, oldest first. A step
     * guarded by "oldVersion <= k && newVersion > k" takes the schema from version k to k + 1, so
     * a jump of several versions runs each step once, in order. For example, going from 9 to 22
     * runs the steps guarded by k = 9 through 20 except 17, starting with
     * AddPermissionsRequestsToUserData and ending with AddIsInboundToExternalRepositoryData,
     * because step 13 already creates the columns that steps 17 and 21 add. A new
     * schema change goes in a new step at the end, guarded by the current version number.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Uses == rather than <=, so the roles table is added only to a database stored at exactly
        // version 1.
        if ((oldVersion == 1) && (newVersion > 1)) {
            CreateWorkspaceRolesTable(db);
        }

        if (oldVersion <= 2 && newVersion > 2) {
            AddFavoritesAndLastAccessedToFilesTable(db);
        }

        // The external repository table and the last_accessed columns are created here, before the
        // step guarded by 5 rebuilds workspace. The rebuild's copy list names last_accessed.
        if (oldVersion <= 3 && newVersion > 3) {
            createExternalRepositoryDataTable(db);
            AddLastUsage(db);
        }

        if (oldVersion <= 4 && newVersion > 4) {
            createDocumentLogActionTable(db);
        }

        // This rebuilds workspace and copies rows into it by column name, so it must run after steps
        // 1 to 4 and before step 6. Every later workspace column (connector_uuid, permissions and
        // aggregated permissions, force_pin, marked_favorite, notifications_state) is added
        // afterwards by ALTER TABLE on the rebuilt table.
        if (oldVersion <= 5 && newVersion > 5) {
            removeUniqueFromWSName(db);
        }
        if (oldVersion <= 6 && newVersion > 6) {
            AddConnectorUUID(db);
            AddWasClickedToExternalRepositoryDataTable(db);
        }
        if (oldVersion <= 7 && newVersion > 7) {
            createDocumentCommentsTable(db);
            createDocumentReadConfirmationTable(db);
        }
        // This is the only step that reads state outside the database: the account's shared
        // preferences, through the context the constructor stored.
        if (oldVersion <= 8 && newVersion > 8) {
            AddPermissionsToTables(db);
            AddCacheableToFileTable(db);
        }
        if (oldVersion <= 9 && newVersion > 9) {
            AddPermissionsRequestsToUserData(db);
        }
        // The steps guarded by 9, 15, 16 and 19 all change user_data, and each one touches every
        // account row at once.
        if (oldVersion <= 10 && newVersion > 10) {
            AddForcePin(db);
        }
        if (oldVersion <= 11 && newVersion > 11) {
            AddReadConfirmationToFilesTable(db);
        }
        if (oldVersion <= 12 && newVersion > 12) {
            AddFavoritesFoldersWorkspaces(db);
        }
        if (oldVersion <= 13 && newVersion > 13) {
            CreateEmbeddedNotificationsTable(db);
        }
        if (oldVersion <= 14 && newVersion > 14) {
            CreateEmbeddedNotificationsSettingsTable(db);
            AddNotificationsStateInWorkspaceTable(db);
        }
        if (oldVersion <= 15 && newVersion > 15) {
            AddPermissionsDefaultToUserData(db);
        }

        if (oldVersion <= 16 && newVersion > 16) {
            AddLastPendingReadAckToUserData(db);
        }

        if (oldVersion > 13 && oldVersion <= 17 && newVersion > 17) {
            AddItemJsonToEmbeddedNotifications(db);
        }

        if (oldVersion <= 18 && newVersion > 18) {
            AddLastActionTypeToFile(db);
        }

        if (oldVersion <= 19 && newVersion > 19) {
            AddIManagePermissionsRequestsToUserData(db);
        }

        if (oldVersion <= 20 && newVersion > 20) {
            AddIsInboundToExternalRepositoryData(db);
        }

        if (oldVersion > 13 && oldVersion <= 21 && newVersion > 21) {
            AddNameToEmbeddedNotifications(db);
        }
    }

    /**
     * Called from onCreate and from the step guarded by 13, so both routes get the same column
     * list. notification_uuid is the primary key and also gets its own named index, and json is
     * the only required value besides it.
     */
    private void CreateEmbeddedNotificationsTable(SQLiteDatabase db) {
        final StringBuilder createEmbeddedNotificationsTable = new StringBuilder();

        createEmbeddedNotificationsTable.append("CREATE TABLE `embedded_notifications` ( ");
        createEmbeddedNotificationsTable.append("	`notification_uuid`	TEXT NOT NULL UNIQUE, ");
        createEmbeddedNotificationsTable.append("	`action_date`	INTEGER, ");
        createEmbeddedNotificationsTable.append("	`date_read`	INTEGER, ");
        createEmbeddedNotificationsTable.append("	`action_title`	TEXT, ");
        createEmbeddedNotificationsTable.append("	`action_type`	TEXT, ");
        createEmbeddedNotificationsTable.append(" `json` TEXT NOT NULL, ");
        createEmbeddedNotificationsTable.append(" `item_json` BLOB, ");
        createEmbeddedNotificationsTable.append("	`name`	TEXT, ");
        createEmbeddedNotificationsTable.append("	PRIMARY KEY(notification_uuid)");
        createEmbeddedNotificationsTable.append(");");
        db.execSQL(createEmbeddedNotificationsTable.toString());

        final StringBuilder createEmbeddedNotificationsTableIndex = new StringBuilder();
        createEmbeddedNotificationsTableIndex.append("CREATE INDEX idx_embedded_notifications_notification_uuid on ");
        createEmbeddedNotificationsTableIndex.append("embedded_notifications(notification_uuid);");
        db.execSQL(createEmbeddedNotificationsTableIndex.toString());
    }

    /**
     * The table has no key and six INTEGER flags. The one row inserted here has every flag set to
     * 1, and calling the method again on the same database fails at CREATE TABLE, so it never
     * seeds a second row.
     */
    private void CreateEmbeddedNotificationsSettingsTable(SQLiteDatabase db) {
        final StringBuilder createEmbeddedNotificationsSettingsTable = new StringBuilder();

        createEmbeddedNotificationsSettingsTable.append("CREATE TABLE `embedded_notifications_settings` ( ");
        createEmbeddedNotificationsSettingsTable.append("	`pending_permission_request`	INTEGER, ");
        createEmbeddedNotificationsSettingsTable.append("	`edit_file`	INTEGER, ");
        createEmbeddedNotificationsSettingsTable.append("	`shared_file`	INTEGER, ");
        createEmbeddedNotificationsSettingsTable.append("	`comment_replied`	INTEGER, ");
        createEmbeddedNotificationsSettingsTable.append("	`comment_mentioned`	INTEGER, ");
        createEmbeddedNotificationsSettingsTable.append("	`other_notifications`	INTEGER");
        createEmbeddedNotificationsSettingsTable.append(");");
        db.execSQL(createEmbeddedNotificationsSettingsTable.toString());

        ContentValues cv = new ContentValues();
        cv.put("pending_permission_request", 1);
        cv.put("edit_file", 1);
        cv.put("shared_file", 1);
        cv.put("comment_replied", 1);
        cv.put("comment_mentioned", 1);
        cv.put("other_notifications", 1);
        db.insert("embedded_notifications_settings", null, cv);
    }


    /**
     * The column is added without a default. The update with no where clause is what gives every
     * workspace present at upgrade time the value 1, while rows inserted later start NULL.
     */
    private void AddNotificationsStateInWorkspaceTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE workspace ADD COLUMN notifications_state INTEGER");

        ContentValues values = new ContentValues();
        values.put("notifications_state", 1);
        db.update("workspace", values, null, null);
    }

    /**
     * Neither column is backfilled, so existing folders and workspaces read NULL for
     * marked_favorite.
     */
    private void AddFavoritesFoldersWorkspaces(SQLiteDatabase db) {
        final StringBuilder updateFolders = new StringBuilder();
        updateFolders.append("ALTER TABLE folder ADD COLUMN marked_favorite INTEGER");
        db.execSQL(updateFolders.toString());


        final StringBuilder updateWorkspace = new StringBuilder();
        updateWorkspace.append("ALTER TABLE workspace ADD COLUMN marked_favorite INTEGER");
        db.execSQL(updateWorkspace.toString());
    }

    /**
     * comment_uuid is the primary key. The only extra index is on parent_comment_uuid, created
     * straight after the table so that both exist together on either route.
     */
    private void createDocumentCommentsTable(SQLiteDatabase db) {
        final StringBuilder createDocumentCommentsTable = new StringBuilder();

        createDocumentCommentsTable.append("CREATE TABLE `document_comments` ( ");
        createDocumentCommentsTable.append("	`comment_uuid`	TEXT NOT NULL UNIQUE, ");
        createDocumentCommentsTable.append("	`data`	TEXT, ");
        createDocumentCommentsTable.append("	`document_uuid`	TEXT, ");
        createDocumentCommentsTable.append("	`room_id`	INTEGER, ");
        createDocumentCommentsTable.append("	`is_read`	INTEGER, ");
        createDocumentCommentsTable.append("	`parent_comment_uuid`	INTEGER, ");
        createDocumentCommentsTable.append("	`creating_user_address`	TEXT, ");
        createDocumentCommentsTable.append(" `json` TEXT NOT NULL, ");
        createDocumentCommentsTable.append("	PRIMARY KEY(comment_uuid)");
        createDocumentCommentsTable.append(");");
        db.execSQL(createDocumentCommentsTable.toString());

        final StringBuilder createDocumentCommentsTableIndex = new StringBuilder();
        createDocumentCommentsTableIndex.append("CREATE INDEX idx_document_comments_parent_comment_uuid on ");
        createDocumentCommentsTableIndex.append("document_comments(parent_comment_uuid);");
        db.execSQL(createDocumentCommentsTableIndex.toString());
    }

    /**
     * guid is UNIQUE on its own. There can be at most one row per guid, even though the primary
     * key pairs guid with version_uuid, so recording a second version_uuid for the same guid
     * conflicts.
     */
    private void createDocumentReadConfirmationTable(SQLiteDatabase db) {
        final StringBuilder createDocumentReadConfirmationTable = new StringBuilder();

        createDocumentReadConfirmationTable.append("CREATE TABLE `document_read_confirmation` ( ");
        createDocumentReadConfirmationTable.append("	`guid`	TEXT NOT NULL UNIQUE, ");
        createDocumentReadConfirmationTable.append("	`version_uuid`	TEXT, ");
        createDocumentReadConfirmationTable.append(" `sent_to_server` INTEGER, ");
        createDocumentReadConfirmationTable.append("	PRIMARY KEY(guid, version_uuid)");
        createDocumentReadConfirmationTable.append(");");
        db.execSQL(createDocumentReadConfirmationTable.toString());

        final StringBuilder createIdxDocumentReadConfirmation = new StringBuilder();
        createIdxDocumentReadConfirmation.append("CREATE INDEX idx_document_read_confirmation_sent on ");
        createIdxDocumentReadConfirmation.append("document_read_confirmation(sent_to_server);");
        db.execSQL(createIdxDocumentReadConfirmation.toString());
    }


    /**
     * Every repository row present at upgrade time is set to was_clicked = 1. Only rows inserted
     * afterwards can hold another value or NULL.
     */
    private void AddWasClickedToExternalRepositoryDataTable(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE external_repository_data ADD COLUMN was_clicked INTEGER");

        ContentValues values = new ContentValues();
        values.put("was_clicked", 1);
        db.update("external_repository_data", values, null, null);
    }

    /**
     * Adds and indexes connector_uuid, then walks every workspace row and fills the column from
     * the external repository uuid in that row's json. It runs on the rebuilt workspace table,
     * since the step guarded by 5 comes first.
     */
    private void AddConnectorUUID(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE workspace ADD COLUMN connector_uuid TEXT");

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE INDEX idx_workspace_connector_uuid on ");
        sb.append("workspace(connector_uuid);");
        db.execSQL(sb.toString());

        // Column 0 is json and column 1 is id, which is the order getBlob(0) and getString(1) rely
        // on below.
        Cursor c = db.rawQuery("select json, id from workspace", null);

        // On an empty workspace table, moveToFirst leaves the cursor past the end, so isAfterLast
        // is true at once and the loop body never runs.
        c.moveToFirst();
        List<String> ids = new ArrayList<>();
        while (!c.isAfterLast()) {
            try {
                // The blob must unzip to the JSON text of a WorkspaceInfoJson. Anything else
                // throws and is handled by the catch below.
                final String wsData = ValnoroSDKUtils.unzip(c.getBlob(0));
                final WorkspaceInfoJson workspaceInfoJson = ValnoroSDKUtils.parseLazyJson(wsData, WorkspaceInfoJson.class);

                // Workspaces without an external identifier keep connector_uuid NULL.
                if (workspaceInfoJson.getExternalIdentifier() != null) {

                    ContentValues values = new ContentValues();
                    values.put("connector_uuid", workspaceInfoJson.getExternalIdentifier().getExternalRepositoryUuid());
                    // id is passed as a string. Because the id column has INTEGER affinity, SQLite
                    // converts the numeric text before comparing, so the where clause matches the
                    // row.
                    db.update("workspace", values, "id = ?", new String[]{c.getString(1)});
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            c.moveToNext();
        }
        c.close();
    }

    /**
     * Rebuilds workspace through rename, create, copy and drop, because SQLite's ALTER TABLE can't
     * remove a constraint from an existing column. The new definition declares name as TEXT NOT
     * NULL without UNIQUE, so two workspaces may share a name afterwards.
     */
    private void removeUniqueFromWSName(SQLiteDatabase db) {
        // The rename frees the name workspace for the new definition, and the old rows stay
        // readable under workspace_temp until the copy is done.
        db.execSQL("ALTER TABLE workspace RENAME TO workspace_temp");
        //create new
        // Create the workspace table with columns ID, name, creation date, last synced, last...
        // Add JSON blob to this table containing the serialisation of the workspace
        final StringBuilder createWorkspaceTable = new StringBuilder();

        createWorkspaceTable.append("CREATE TABLE `workspace` ( ");
        createWorkspaceTable.append("	`id`	INTEGER NOT NULL UNIQUE, ");
        createWorkspaceTable.append("	`name`	TEXT NOT NULL, ");
        createWorkspaceTable.append("	`creation_date`	INTEGER NOT NULL, ");
        createWorkspaceTable.append("	`last_synced`	INTEGER NOT NULL, ");
        createWorkspaceTable.append("	`last_cached`	INTEGER, ");
        createWorkspaceTable.append("	`last_accessed`	INTEGER, ");
        createWorkspaceTable.append("	`marked_for_cache`	INTEGER, ");
        createWorkspaceTable.append("	`fully_synced`	INTEGER, ");
        createWorkspaceTable.append("	`json`	BLOB NOT NULL, ");
        createWorkspaceTable.append("	`current_total_files`	INTEGER, ");
        createWorkspaceTable.append("	PRIMARY KEY(id)");
        createWorkspaceTable.append(");");
        db.execSQL(createWorkspaceTable.toString());

        //copy
        String sqlSrcToDest = "insert into workspace (id, name, creation_date, last_synced, last_cached, last_accessed, marked_for_cache, fully_synced, json, current_total_files) "
                + "select id, name, creation_date, last_synced, last_cached, last_accessed, marked_for_cache, fully_synced, json, current_total_files from workspace_temp";
        // Columns are copied by name, so the order in which earlier steps added them to
        // workspace_temp does not matter.
        db.execSQL(sqlSrcToDest);

        //delete
        String sqlDeleteSrc = "drop table workspace_temp";
        db.execSQL(sqlDeleteSrc);

        // Indexes followed the renamed table and were dropped with it.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_workspace_last_accessed on workspace(last_accessed);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_workspace_marked_for_cache on workspace(marked_for_cache);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_workspace_current_total_files on workspace(current_total_files);");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_workspace_last_cached on workspace(last_cached);");
    }


    /**
     * Neither column gets an index or a backfill here, so existing file rows read NULL for both.
     */
    private void AddFavoritesAndLastAccessedToFilesTable(SQLiteDatabase db) {
        final StringBuilder createMarkFavoriteTableIndex = new StringBuilder();
        createMarkFavoriteTableIndex.append("ALTER TABLE file ADD COLUMN marked_favorite INTEGER");
        db.execSQL(createMarkFavoriteTableIndex.toString());

        final StringBuilder updateFilesTable = new StringBuilder();
        updateFilesTable.append("ALTER TABLE file ADD COLUMN last_accessed INTEGER");
        db.execSQL(updateFilesTable.toString());

    }


    /**
     * Adds last_accessed to folder and workspace with no backfill, then indexes each one under the
     * names onCreate uses. The workspace index made here is dropped along with the old table by
     * the step guarded by 5, and recreated there.
     */
    private void AddLastUsage(SQLiteDatabase db) {
        final StringBuilder updateFolders = new StringBuilder();
        updateFolders.append("ALTER TABLE folder ADD COLUMN last_accessed INTEGER");
        db.execSQL(updateFolders.toString());


        final StringBuilder updateWorkspace = new StringBuilder();
        updateWorkspace.append("ALTER TABLE workspace ADD COLUMN last_accessed INTEGER");
        db.execSQL(updateWorkspace.toString());

        final StringBuilder createFolderTableIndex = new StringBuilder();
        createFolderTableIndex.append("CREATE INDEX idx_folder_last_accessed on ");
        createFolderTableIndex.append("folder(last_accessed);");
        db.execSQL(createFolderTableIndex.toString());

        final StringBuilder createFileTableIndex = new StringBuilder();
        createFileTableIndex.append("CREATE INDEX idx_workspace_last_accessed on ");
        createFileTableIndex.append("workspace(last_accessed);");
        db.execSQL(createFileTableIndex.toString());
    }

    /**
     * action_date is the only primary key column and is declared INTEGER, which makes it the rowid
     * alias. Two actions recorded with the same action_date value conflict, while uuid and
     * action_type may repeat freely.
     */
    private void createDocumentLogActionTable(SQLiteDatabase db) {
        final StringBuilder createDocumentLodActionTable = new StringBuilder();
        createDocumentLodActionTable.append(" CREATE TABLE `document_log_action` ( ");
        createDocumentLodActionTable.append("				`uuid`	TEXT, ");
        createDocumentLodActionTable.append("				`action_type`	TEXT, ");
        createDocumentLodActionTable.append("				`action_date`	INTEGER, ");
        createDocumentLodActionTable.append("				PRIMARY KEY(action_date)");
        createDocumentLodActionTable.append(");");
        db.execSQL(createDocumentLodActionTable.toString());
    }

    /**
     * Adds the permission columns to workspace, folder, file and user_data, each with its own
     * index, and then fills permissions_templates from the current account's shared preferences.
     */
    private void AddPermissionsToTables(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE workspace ADD COLUMN permissions_entities TEXT");
        db.execSQL("CREATE INDEX idx_workspace_permissions_entities on workspace(permissions_entities);");

        db.execSQL("ALTER TABLE workspace ADD COLUMN aggregated_permissions_entities TEXT");
        db.execSQL("CREATE INDEX idx_workspace_aggregated_permissions_entities on workspace(aggregated_permissions_entities);");

        db.execSQL("ALTER TABLE folder ADD COLUMN aggregated_permissions_entities TEXT");
        db.execSQL("CREATE INDEX idx_folder_aggregated_permissions_entities on folder(aggregated_permissions_entities);");

        db.execSQL("ALTER TABLE file ADD COLUMN aggregated_permissions_entities TEXT");
        db.execSQL("CREATE INDEX idx_file_aggregated_permissions_entities on file(aggregated_permissions_entities);");

        db.execSQL("ALTER TABLE user_data ADD COLUMN permissions_templates TEXT");
        db.execSQL("CREATE INDEX idx_user_data_permissions_templates on user_data(permissions_templates);");

        db.execSQL("ALTER TABLE user_data ADD COLUMN is_active_directory TEXT");
        db.execSQL("CREATE INDEX idx_user_data_is_active_directory on user_data(is_active_directory);");


        // The preference copy has its own try block. If reading the preferences or the update
        // throws, the error is logged and permissions_templates stays NULL, while the columns and
        // indexes created above remain.
        try {
            Context context = this.context;
            SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(context);
            // The key is the account-scoped form of permissions_templates from
            // ValnoRoAccountManager. When that key is absent, nothing is written.
            if (prefs.contains(ValnoRoAccountManager.getAccountedPrefKey("permissions_templates", context))) {
                String permissionTemplatesString = prefs.getString(ValnoRoAccountManager.getAccountedPrefKey("permissions_templates", context), null);
                ContentValues values = new ContentValues();
                values.put("permissions_templates", permissionTemplatesString);
                // There is no where clause, so every user_data row receives the same templates
                // string.
                db.update("user_data", values, null, null);
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * No backfill, so existing file rows read NULL for cacheable.
     */
    private void AddCacheableToFileTable(SQLiteDatabase db) {
        final StringBuilder createCacheableIndex = new StringBuilder();
        createCacheableIndex.append("ALTER TABLE file ADD COLUMN cacheable INTEGER");
        db.execSQL(createCacheableIndex.toString());
    }

    /**
     * All four columns are added without a backfill, so every existing account row reads NULL for
     * each of them.
     */
    private void AddPermissionsRequestsToUserData(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE user_data ADD COLUMN aggregated_permission_requests TEXT");
        db.execSQL("ALTER TABLE user_data ADD COLUMN aggregated_permission_requests_transient TEXT");
        db.execSQL("ALTER TABLE user_data ADD COLUMN aggregated_permission_requests_folders TEXT");
        db.execSQL("ALTER TABLE user_data ADD COLUMN aggregated_permission_requests_transient_folders TEXT");
    }

    /**
     * With DEFAULT 0 on ADD COLUMN, SQLite reports 0 for every existing row. Only workspaces whose
     * json reports force pin need the update below.
     */
    private void AddForcePin(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE workspace ADD COLUMN force_pin INTEGER DEFAULT 0");
        db.execSQL("CREATE INDEX idx_workspace_force_pin on workspace(force_pin);");

        Cursor c = db.rawQuery("select json, id from workspace", null);

        c.moveToFirst();
        List<String> ids = new ArrayList<>();
        while (!c.isAfterLast()) {
            try {
                final String wsData = ValnoroSDKUtils.unzip(c.getBlob(0));
                final WorkspaceInfoJson workspaceInfoJson = ValnoroSDKUtils.parseLazyJson(wsData, WorkspaceInfoJson.class);

                // Those rows also get marked_for_cache = 1, so each force-pinned workspace that
                // parses is marked for cache after this step. Other rows keep their current
                // marked_for_cache value.
                if (workspaceInfoJson.isForcePin()) {

                    ContentValues values = new ContentValues();
                    values.put("marked_for_cache", 1);
                    values.put("force_pin", 1);
                    db.update("workspace", values, "id = ?", new String[]{c.getString(1)});
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            c.moveToNext();
        }
        c.close();
    }

    /**
     * Both columns are added without a backfill or index, so existing files read NULL until they
     * are written again.
     */
    private void AddReadConfirmationToFilesTable(SQLiteDatabase db) {
        final StringBuilder createReadConfirmationRequiredIndex = new StringBuilder();
        createReadConfirmationRequiredIndex.append("ALTER TABLE file ADD COLUMN read_confirmation INTEGER");
        db.execSQL(createReadConfirmationRequiredIndex.toString());

        final StringBuilder createReadAcknowledgedIndex = new StringBuilder();
        createReadAcknowledgedIndex.append("ALTER TABLE file ADD COLUMN read_acknowledged INTEGER");
        db.execSQL(createReadAcknowledgedIndex.toString());
    }

    /**
     * Existing account rows get an empty string. Rows inserted later have NULL unless the writer
     * supplies a value.
     */
    private void AddPermissionsDefaultToUserData(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE user_data ADD COLUMN default_workspace_permissions TEXT");
        ContentValues tValues = new ContentValues();
        tValues.put("default_workspace_permissions", "");
        db.update("user_data", tValues, null, null);
    }

    /**
     * Existing account rows start at 0, so the stored count is a number right after the upgrade,
     * not NULL.
     */
    private void AddLastPendingReadAckToUserData(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE user_data ADD COLUMN pending_read_ack_last_count INTEGER");
        ContentValues tValues = new ContentValues();
        tValues.put("pending_read_ack_last_count", 0);
        db.update("user_data", tValues, null, null);
    }

    /**
     * No backfill, so existing notifications read NULL for item_json.
     */
    private void AddItemJsonToEmbeddedNotifications(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE embedded_notifications ADD COLUMN item_json BLOB");
    }

    /**
     * No backfill, so existing notifications read NULL for name.
     */
    private void AddNameToEmbeddedNotifications(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE embedded_notifications ADD COLUMN name TEXT");
    }

    /**
     * No backfill, so existing file rows read NULL for last_action_type.
     */
    private void AddLastActionTypeToFile(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE file ADD COLUMN last_action_type TEXT");
    }

    /**
     * Both columns are added without a backfill and sit beside the four request columns added by
     * the step guarded by 9.
     */
    private void AddIManagePermissionsRequestsToUserData(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE user_data ADD COLUMN aggregated_permission_requests_imanage TEXT");
        db.execSQL("ALTER TABLE user_data ADD COLUMN aggregated_permission_requests_imanage_folders TEXT");
    }

    /**
     * Existing repository rows get is_inbound 0, whereas the step guarded by 6 backfills
     * was_clicked with 1. Rows inserted later hold NULL unless the writer sets a value.
     */
    private void AddIsInboundToExternalRepositoryData(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE external_repository_data ADD COLUMN is_inbound INTEGER");

        ContentValues values = new ContentValues();
        values.put("is_inbound", 0);
        db.update("external_repository_data", values, null, null);
    }
}
