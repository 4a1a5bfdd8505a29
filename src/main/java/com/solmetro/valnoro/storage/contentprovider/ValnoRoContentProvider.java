/*
 * Stores and serves the app's cached data through Android's ContentProvider API. It uses one
 * SQLite database from ValnoRoComponentManager.getWdSQL(), opened on each call. A static
 * UriMatcher turns each URI under "com.solmetro.valnoro.provider" into an integer code, and every
 * public method switches on that code to pick a table and a filter. The entity table holds a tree
 * whose rows link by parent_id and by a path string that triggers fill in; the other tables hold
 * user details, background tasks, document paths and annotations. Incoming quick_search_key values
 * are rewritten by escapeString, and getIdForUri resolves a key to a row _id that later filters
 * use. The triggers installed by updateDatabase add or remove background_task rows when an
 * entity's sync_flag changes, so the write methods depend on them. Failures are caught and logged,
 * and the caller gets null, 0 or -1 instead of an exception.
 */
package com.solmetro.valnoro.storage.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteQueryBuilder;
import com.solmetro.gd.database.sqlite.SQLiteStatement;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.storage.SecureStorageManager;
import com.solmetro.valnoro.storage.db.ValnoRoSQLiteOpenHelper;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.Annotation.AnnotationConstants;
import com.solmetro.valnoro.watchdoxapi.utils.HashUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ValnoRoContentProvider extends ContentProvider {

    private static final String TAG = ValnoRoContentProvider.class.getName();
	/**
	 * Failure value returned by bulkInsert and the counting helpers. bulkInsert also uses it as
	 * the "no parent found" id, so it must stay below 1 to fail the parentId > 0 test.
	 */
	public static final int ERROR = -1;
    /**
     * Match codes returned by URI_MATCHER. Only their uniqueness matters: query, insert, update,
     * delete and getIdForUri all switch on them, so two paths sharing a code would reach the same
     * branch.
     */
    private static final int ENTITY_STRUCTURE_ROOT = 1;
    private static final int ENTITY_STRUCTURE_WORKSPACE = 2;
	private static final int ENTITY_STRUCTURE_DELETE_PARENTID_ITEMS = 10067;
    private static final int ENTITY_STRUCTURE_EXCHANGE = 3;
    private static final int ENTITY_DOCUMENT_DETAILS = 4;
    private static final int ENTITY_QUICK_SEARCH = 5;
    private static final int ENTITY_CHILD = 6;
    private static final int ENTITY_ALL_CHILD = 7;
    private static final int USER_DETAIL = 100;
    private static final int BACKGROUND_TASK = 200;
    private static final int BACKGROUND_TASK_STATUS = 201;
    private static final int RESET_CONTENT_PROVIDER = 300;
    private static final int ENTITY_ALL_ENTITY = 8;
    private static final int ENTITY_COUNT = 9;
	private static final int ENTITY_BACKGROUND_TASK = 10;
	private static final int FILE_SIZE = 11;
	private static final int DOCUMENT_PATH = 400;
	private static final int ENTITY_WORKSPACE_PENDING_INIT_COUNT = 500;
    private static final int ENTITY_IMMEDIATE_CHILD_COUNT = 600;
    private static final int DOCUMENT_ANNOTATIONS = 700;
    private static final int DOCUMENT_ANNOTATION_USERS = 800;
    private static final int DOCUMENT_ANNOTAION_USERS_GET_ALL_FOR_GUID = 805;
    private static final int DOCUMENT_ANNOTATION_FOR_USER = 806;
    private static final int DOCUMENT_GUIDS_FOR_SYNC = 807;
    private static final int DOCUMENT_ANNOTATIONS_FOR_SYNC = 808;
    private static final int DOCUMENT_ANNOTAION_COUNT = 801;
    private static final int DOCUMENT_ANNOTAION_DELETE_SYNCED = 802;
    private static final int DOCUMENT_ANNOTAION_USER_DELETE_SYNCED = 803;
    private static final int DOCUMENT_ANNOTAION_GET_ALL_FOR_GUID = 804;
    private static final int DOCUMENT_ANNOTATIONS_PENDING_FOR_SYNC = 809;
    private static final int DOCUMENT_ANNOTATIONS_DELETE_ALL = 810;

    /**
     * getIdForUri reads only _id from whatever table the matched code selects.
     */
    private static final String[] ID_PROJECTION = new String[]{
            "_id",
    };

    /**
     * insertOrUpdateEntity reads the parent's _id and sync_flag. The flag decides whether a new
     * child is stored with SYNC_INHERITED.
     */
    private static final String[] SYNC_PROJECTION = {
            "_id",
            "sync_flag"
    };

	private static final String ENTITY_FILE_CLEANUP_TRIGGER = "CREATE TRIGGER IF NOT EXISTS entity_cleanup DELETE ON entity BEGIN SELECT _DELETE_FILE(old._data); DELETE FROM entity WHERE parent_id = old._id;END";
    private static final String ENTITY_CACHE_ENABLED_TRIGGER = "CREATE TRIGGER IF NOT EXISTS entity_cache_enabled AFTER UPDATE OF sync_flag  ON entity WHEN old.sync_flag = 0 AND new.sync_flag != 0BEGIN END";

    /**
     * Some of these names are also registered as URI paths below, so renaming one changes the URI
     * callers must use.
     */
    private static final String ENTITY_TABLE_NAME = "entity";
    private static final String USER_DETAIL_TABLE_NAME = "user_detail";
    private static final String BACKGROUND_TASK_TABLE_NAME = "background_task";
    private static final String DOCUMENT_PATH_TABLE_NAME = "document_path";
    private static final String DOCUMENT_ANNOTATIONS_TABLE_NAME = "document_annotations";
    private static final String DOCUMENT_ANNOTATION_USERS_TABLE_NAME = "document_annotation_users";
    private static final String CREATE_DOCUMENT_CACHE_TASK = "create_doc_cache_task";
	private static final String DELETE_BACKGROUND_TASK_TRIGGER = "delete_background_task";
    private static final String PATH_UPDATE_ROOT_TRIGGER = "trigger_update_root_path";
    private static final String PATH_UPDATE_TRIGGER = "trigger_update_path";

    /**
     * On insert of an entity row with entity_type 4 and a nonzero sync_flag, adds a
     * background_task row of type 1 with status 0. Both its quick_search_key and entity_search_key
     * take the new row's quick_search_key, and extra_2 takes its name.
     */
    private static final String QUERY_CREATE_DOCUMENT_CACHE_TASK = "CREATE TRIGGER IF NOT EXISTS create_doc_cache_task AFTER INSERT ON entity WHEN (new.sync_flag <> 0) AND new.entity_type = 4  BEGIN  Insert into background_task (type, quick_search_key, status, entity_search_key, extra_2) values(1, (select new.quick_search_key from entity where _id = new._id), 0,(select new.quick_search_key from entity where _id = new._id), (select new.name from entity where _id = new._id)); END";
    /**
     * The update counterpart of the insert trigger above: fires only when sync_flag moves from 0
     * to nonzero. Updates that keep a nonzero flag nonzero add no second task.
     */
    private static final String QUERY_CREATE_DOCUMENT_CACHE_TASK_ON_UPDATE = "CREATE TRIGGER IF NOT EXISTS create_doc_cache_task_on_update  AFTER UPDATE OF sync_flag ON entity WHEN (old.sync_flag = 0 AND new.sync_flag <> 0) AND new.entity_type = 4  BEGIN  Insert into background_task (type, quick_search_key, status, entity_search_key, extra_2) values(1, (select new.quick_search_key from entity where _id = new._id), 0,(select new.quick_search_key from entity where _id = new._id), (select new.name from entity where _id = new._id)); END";
    /**
     * When sync_flag moves from nonzero back to 0, removes the type 1 and type 2 tasks whose
     * entity_search_key equals the row's quick_search_key. Together with the two task-creating
     * triggers, this keeps the queue in step with the flag.
     */
    private static final String QUERY_DELETE_BACKGROUND_TASKS_TRIGGER = "CREATE TRIGGER IF NOT EXISTS delete_background_task AFTER UPDATE OF sync_flag ON entity WHEN old.sync_flag <> 0 AND new.sync_flag = 0  BEGIN DELETE FROM background_task WHERE (type=1  or type=2) AND entity_search_key=new.quick_search_key; END";
    /**
     * A child's path is its parent's path followed by the parent id and a slash. Example: root 5
     * has '/', its child under 5 gets '/5/', and a grandchild under 9 gets '/5/9/'. The parent row
     * must already exist, or the subselect yields NULL and the concatenation leaves path NULL.
     */
    private static final String QUERY_UPDATE_CHILD_PATH_TRIGGER = "CREATE TRIGGER IF NOT EXISTS trigger_update_path AFTER INSERT ON entity WHEN new.parent_id <> 0 BEGIN UPDATE entity SET path = (SELECT entity.path FROM entity WHERE _id = NEW.parent_id) || parent_id || '/' WHERE _id = NEW._id; END; ";
    /**
     * Rows inserted with parent_id 0 are roots and get path '/', which the child trigger builds
     * on.
     */
    private static final String QUERY_UPDATE_ROOT_PATH_TRIGGER = "CREATE TRIGGER IF NOT EXISTS trigger_update_root_path AFTER INSERT ON entity WHEN new.parent_id == 0 BEGIN UPDATE entity SET path = '/' WHERE _id = NEW._id; END; ";

	public static final String DATABASE_NAME = "valnoro.db";
	/**
	 * Passed as newVersion when a reset rebuilds the schema through updateDatabase.
	 */
	public static final int DATABASE_VERSION = 16;

    /**
     * Unregistered URIs match as NO_MATCH and land in the default branch of each switch. The
     * default branch does nothing, or in getIdForUri returns -1.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Delete-only route. delete applies the caller's selection and arguments to entity
        // unchanged, with no extra filter.
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "entity/delete", ENTITY_STRUCTURE_DELETE_PARENTID_ITEMS);

        // Matching uses only the path, so parameters such as key, guid, limit or offset ride along
        // in the query string without affecting which code is chosen.
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", ENTITY_TABLE_NAME, ENTITY_STRUCTURE_ROOT);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "entity/workspaces", ENTITY_STRUCTURE_WORKSPACE);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "entity/exchange", ENTITY_STRUCTURE_EXCHANGE);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "entity/documents", ENTITY_DOCUMENT_DETAILS);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "entity/quicksearch", ENTITY_QUICK_SEARCH);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "entity/workspaces/child", ENTITY_CHILD);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "entity/workspaces/child/all", ENTITY_ALL_CHILD);

        // The path is "user_details", while the table it reaches is named user_detail.
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "user_details", USER_DETAIL);

        URI_MATCHER.addURI("com.solmetro.valnoro.provider", BACKGROUND_TASK_TABLE_NAME, BACKGROUND_TASK);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "background_task/status", BACKGROUND_TASK_STATUS);

        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "reset", RESET_CONTENT_PROVIDER);

        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "entity/all", ENTITY_ALL_ENTITY);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "entity/count", ENTITY_COUNT);

        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "entity/filesize", FILE_SIZE);
		URI_MATCHER.addURI("com.solmetro.valnoro.provider", "background_task/delete/all", ENTITY_BACKGROUND_TASK);

		URI_MATCHER.addURI("com.solmetro.valnoro.provider", DOCUMENT_PATH_TABLE_NAME, DOCUMENT_PATH);
		URI_MATCHER.addURI("com.solmetro.valnoro.provider", "entity/count/pendingInit", ENTITY_WORKSPACE_PENDING_INIT_COUNT);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "entity/count/immediatechild", ENTITY_IMMEDIATE_CHILD_COUNT);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", DOCUMENT_ANNOTATIONS_TABLE_NAME, DOCUMENT_ANNOTATIONS);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", DOCUMENT_ANNOTATION_USERS_TABLE_NAME, DOCUMENT_ANNOTATION_USERS);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", DOCUMENT_ANNOTATIONS_TABLE_NAME + "/count", DOCUMENT_ANNOTAION_COUNT);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", DOCUMENT_ANNOTATIONS_TABLE_NAME + "/count/deleteSynced", DOCUMENT_ANNOTAION_DELETE_SYNCED);
        // The literal path here ("document_annotations_user") is not the users table name, and the
        // route deletes from the annotation users table. Callers must build the URI with this
        // exact string.
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "document_annotations_user/count/deleteAll", DOCUMENT_ANNOTAION_USER_DELETE_SYNCED);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", DOCUMENT_ANNOTATIONS_TABLE_NAME + "/all", DOCUMENT_ANNOTAION_GET_ALL_FOR_GUID);
        // Also spelled differently from the table constant ("document_annotations_users/all").
        // query reads the annotation users table by guid through this route.
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "document_annotations_users/all", DOCUMENT_ANNOTAION_USERS_GET_ALL_FOR_GUID);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "user_annotations/for_document", DOCUMENT_ANNOTATION_FOR_USER);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", DOCUMENT_ANNOTATIONS_TABLE_NAME + "/document_guid_list", DOCUMENT_GUIDS_FOR_SYNC);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", "sync/user_annotations/for_document", DOCUMENT_ANNOTATIONS_FOR_SYNC);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", DOCUMENT_ANNOTATIONS_TABLE_NAME + "/all/forpendingsync", DOCUMENT_ANNOTATIONS_PENDING_FOR_SYNC);
        URI_MATCHER.addURI("com.solmetro.valnoro.provider", DOCUMENT_ANNOTATIONS_TABLE_NAME + "/all/syncdelete", DOCUMENT_ANNOTATIONS_DELETE_ALL);

    }

    /**
     * Opens nothing here. Every operation fetches the database from ValnoRoComponentManager when
     * called, so that helper must be ready before the first request arrives.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            final int match = URI_MATCHER.match(uri);
            // Nothing is ever added to this list, so combine hands selectionArgs back unchanged.
            List<String> args = new ArrayList<String>();

            SQLiteDatabase sqLiteDatabase = ValnoRoComponentManager.getWdSQL().getReadableDatabase();
            if (sqLiteDatabase == null) {
                return null;
            }

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            // With both limit and offset, limit becomes " offset,count", which SQLite reads as
            // OFFSET,LIMIT. For example, limit=20&offset=40 gives " 40,20", i.e. rows 41 to 60. An
            // offset without a limit is dropped.
            String requestedLimit = uri.getQueryParameter("limit");
            String offset = uri.getQueryParameter("offset");
            String limit = null;
            if (!TextUtils.isEmpty(requestedLimit) && !TextUtils.isEmpty(offset)) {
                limit = " " + offset + "," + requestedLimit;
            } else {
                limit = requestedLimit;
            }

            // Only the parameter's presence counts: "distinct=" with an empty value also turns
            // DISTINCT on.
            String distinct = uri.getQueryParameter("distinct");
            if (distinct != null) {
                builder.setDistinct(true);
            }

            switch (match) {
                case ENTITY_STRUCTURE_ROOT:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere("parent_id=0");
                    break;
                case ENTITY_STRUCTURE_WORKSPACE:
                    builder.setTables(ENTITY_TABLE_NAME);
                    // The key parameter is compared with the stored quick_search_key as given,
                    // without hashing. A workspace URI must therefore carry the stored form of the
                    // key.
                    builder.appendWhere(getWhereForEntity(uri, true));
                    break;
                case ENTITY_DOCUMENT_DETAILS:
                    builder.setTables(ENTITY_TABLE_NAME);
                    // The guid parameter is matched against quick_search_key, not against a guid
                    // column.
                    builder.appendWhere(getWhereForDocument(uri, true));
                    break;
                case USER_DETAIL:
                    builder.setTables(USER_DETAIL_TABLE_NAME);
                    break;
                case BACKGROUND_TASK:
                    builder.setTables(BACKGROUND_TASK_TABLE_NAME);
                    builder.appendWhere(getWhereForBackgroundTask(uri, true));
                    break;
                case BACKGROUND_TASK_STATUS:
                    builder.setTables(BACKGROUND_TASK_TABLE_NAME);
                    builder.appendWhere(getWhereForBackgroundTaskStatus(uri));
                    break;
                case RESET_CONTENT_PROVIDER:
                    break;
                case ENTITY_QUICK_SEARCH:
                    builder.setTables(ENTITY_TABLE_NAME);
                    // Unlike the workspace route, this one hashes the key first, so callers pass
                    // the key in its original form.
                    builder.appendWhere(getWhereForQSearchEntity(uri, true));
                    break;
                case ENTITY_CHILD:
                    builder.setTables(ENTITY_TABLE_NAME);
                    // Selects rows whose parent_id is the id the key resolves to, which means
                    // direct children only and not deeper descendants.
                    builder.appendWhere(getWhereForAllImmediateChilds(uri));
                    break;
                case ENTITY_ALL_ENTITY:
                    builder.setTables(ENTITY_TABLE_NAME);
                    break;
                case ENTITY_COUNT:
                    // The key is wrapped in a workspace URI so that getIdForUri can resolve it to
                    // a row id. A key matching nothing gives -1, and the count step is skipped.
                    final long id = getIdForUri(EntityDataContract.getContentUriForWorkspace(uri.getQueryParameter("key")));
                    int[] countArr = null;
                    if (id>0) {
                        countArr = getEntityCount(sqLiteDatabase, id, getWhereForEntityPath(id));
                    }

                    // The result has one row of {totalCount, localCount}, or no rows when the
                    // entity is unknown or its counts could not be read.
                    MatrixCursor matrixCursor = new MatrixCursor(new String[]{"totalCount","localCount"});
                    if (countArr!=null && countArr.length>1) {
                        Object[] rowArr = new Object[2];
                        rowArr[0] = countArr[0];
                        rowArr[1] = countArr[1];
                        matrixCursor.addRow(rowArr);
                    }

                    return matrixCursor;
                case ENTITY_BACKGROUND_TASK:
                    builder.setTables(BACKGROUND_TASK_TABLE_NAME);
                    break;
                case FILE_SIZE:
                    // Sums file_size over every entity_type 4 row in the entity's subtree. For an
                    // unknown key the id is -1, the path filter matches nothing, and the single
                    // result column is NULL rather than 0.
                    long idForFileSize = getIdForUri(EntityDataContract.getContentUriForWorkspace(uri.getQueryParameter("key")));
                    return sqLiteDatabase.rawQuery("Select sum(file_size) from " + ENTITY_TABLE_NAME + " where " + " " +
                            getWhereForEntityPath(idForFileSize) + " " + " and entity_type=4", null);
                case DOCUMENT_PATH:
                    builder.setTables(DOCUMENT_PATH_TABLE_NAME);
                    builder.appendWhere(getWhereForOriginalDocument(uri));
                    break;
                case ENTITY_WORKSPACE_PENDING_INIT_COUNT:

                    // The count helper returns ERROR when its query throws, so this column can
                    // hold -1 as well as a real count.
                    int count = getEmptyWorkspaceCount(sqLiteDatabase);

                    matrixCursor = new MatrixCursor(new String[]{"count"});
                    matrixCursor.addRow(new Object[]{count});

                    return matrixCursor;
                case ENTITY_IMMEDIATE_CHILD_COUNT:
                    long entityId = getIdForUri(EntityDataContract.getContentUriForWorkspace(uri.getQueryParameter("key")));
                    // Counts direct children only (parent_id equals the id). An unresolved key
                    // gives a null cursor instead of a zero count.
                    if (entityId > 0) {
                        return sqLiteDatabase.rawQuery("Select count(*) from " + ENTITY_TABLE_NAME + " where parent_id=" + entityId, null);
                    }
                    return null;

                case DOCUMENT_ANNOTAION_USERS_GET_ALL_FOR_GUID: {
                    builder.setTables(DOCUMENT_ANNOTATION_USERS_TABLE_NAME);
                    builder.appendWhere(getWhereForAnnotationGuid(uri));
                    break;
                }
                case DOCUMENT_ANNOTATION_FOR_USER: {
                    // Despite the route name, this filters document_annotations by the guid
                    // parameter alone. The caller's own selection can narrow it further.
                    builder.setTables(DOCUMENT_ANNOTATIONS_TABLE_NAME);
                    builder.appendWhere(getWhereForAnnotationGuid(uri));
                    break;
                }
                case DOCUMENT_ANNOTAION_COUNT: {
                    String guid = uri.getQueryParameter("key");
                    // Counts annotation rows for one guid. A missing key parameter is quoted as
                    // the text 'null' by sqlString.
                    return sqLiteDatabase.rawQuery("Select count (guid) from " + DOCUMENT_ANNOTATIONS_TABLE_NAME + " where guid=" + sqlString(guid), null);
                }
                case DOCUMENT_ANNOTAION_GET_ALL_FOR_GUID: {

                    String guid = uri.getQueryParameter("key");
                    // Only the exact text "true" selects deleted annotations. Any other value, or
                    // no parameter, selects the non-deleted ones.
                    boolean isDeletedValue = "true".equals(uri.getQueryParameter("isDeleted"));

                    // Joins each annotation to its user row for the same guid and keeps only users
                    // marked visible. The ordering by page, then type, then modification date
                    // groups the results per page.
                    String sql = "Select t1._id, " +
                            "t1.entity_id, " +
                            "t1.guid, " +
                            "t1.annotation_user_id, " +
                            "t1.annotation_page_no, " +
                            "t1.annotation_type, " +
                            "t1.annotation_json, " +
                            "t1.sync_status," +
                            "t1.last_modification_date, " +
                            "t1.extra1, " +
                            "t2.annoter_id, " +
                            "t2.updateDate, " +
                            "t2.annotation_visible_status" +
                            " from " + DOCUMENT_ANNOTATIONS_TABLE_NAME + " t1 " +
                            " JOIN " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME + " t2 " +
                            " on t2._id = t1.annotation_user_id" +
                            " AND t2.guid = " + sqlString(guid) +
                            " where t2.annotation_visible_status = " +
                            AnnotationConstants.AnnotationVisibleState.TRUE.getCode() +
                            " AND t1.delete_status = " + (isDeletedValue ?
                            AnnotationConstants.AnnotationDeleteState.TRUE : AnnotationConstants.AnnotationDeleteState.FALSE).getCode() +
                            " ORDER BY t1.annotation_page_no asc, t1.annotation_type asc, t1.last_modification_date asc";

                    return sqLiteDatabase.rawQuery(sql, null);
                }
                case DOCUMENT_GUIDS_FOR_SYNC: {
                    // Lists each distinct extra1 value among annotations whose sync_status equals
                    // the AnnotationSync.FALSE code. The result has one row per value.
                    String sql = "select DISTINCT extra1 from " + DOCUMENT_ANNOTATIONS_TABLE_NAME +
                            " where " + DOCUMENT_ANNOTATIONS_TABLE_NAME + ".sync_status" +
                            " = " + AnnotationConstants.AnnotationSync.FALSE.getCode();
                    return sqLiteDatabase.rawQuery(sql, null);

                }
                case DOCUMENT_ANNOTATIONS_FOR_SYNC: {
                    String guid = uri.getQueryParameter("key");
                    // the annotator id is passed in place of the sort order
                    String anotUserId = sortOrder;

                    // Returns this annotator's non-deleted annotations for the guid, ordered by
                    // page. Because the caller's sortOrder carries the annotator id, no
                    // caller-chosen ordering applies here.
                    String sql = "select * from " + DOCUMENT_ANNOTATIONS_TABLE_NAME + " join " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME +
                            " on " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME + "._id"
                            + " = " + DOCUMENT_ANNOTATIONS_TABLE_NAME + ".annotation_user_id" +
                            " AND " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME + ".guid = " + sqlString(guid) +
                            " where " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME + ".annoter_id = " + sqlString(anotUserId) +
                            " AND delete_status = " + AnnotationConstants.AnnotationDeleteState.FALSE.getCode() +
                            " ORDER BY " + DOCUMENT_ANNOTATIONS_TABLE_NAME + ".annotation_page_no ASC";

                    return sqLiteDatabase.rawQuery(sql, null);
                }
                case DOCUMENT_ANNOTATIONS_PENDING_FOR_SYNC: {
                    String guid = uri.getQueryParameter("key");
                    // The annotator id again arrives through sortOrder. A null sortOrder is quoted
                    // as 'null' and matches no real id.
                    String anotUserId = sortOrder;

                    // Same join as the route above, but it keeps rows whose sync_status is the
                    // AnnotationSync.FALSE code and does not filter on delete_status.
                    String sql = "select * from " + DOCUMENT_ANNOTATIONS_TABLE_NAME + " join " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME +
                            " on " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME + "._id"
                            + " = " + DOCUMENT_ANNOTATIONS_TABLE_NAME + ".annotation_user_id" +
                            " AND " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME + ".guid = " + sqlString(guid) +
                            " where " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME + ".annoter_id = " + sqlString(anotUserId) +
                            " AND sync_status = " + AnnotationConstants.AnnotationSync.FALSE.getCode();

                    return sqLiteDatabase.rawQuery(sql, null);
                }
                case DOCUMENT_ANNOTATIONS_DELETE_ALL: {
                    String guid = uri.getQueryParameter("key");
                    String anotUserId = sortOrder;

                    // Same join, keeping rows whose delete_status equals the AnnotationSync.TRUE
                    // code. This route only reads; any deleting is left to the caller.
                    String sql = "select * from " + DOCUMENT_ANNOTATIONS_TABLE_NAME + " join " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME +
                            " on " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME + "._id"
                            + " = " + DOCUMENT_ANNOTATIONS_TABLE_NAME + ".annotation_user_id" +
                            " AND " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME + ".guid = " + sqlString(guid) +
                            " where " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME + ".annoter_id = " + sqlString(anotUserId) +
                            " AND delete_status = " + AnnotationConstants.AnnotationSync.TRUE.getCode();

                    return sqLiteDatabase.rawQuery(sql, null);
                }
                default:
                    break;
            }

            // The caller's selection is combined with the WHERE set by the chosen case. The
            // notification URI lets observers of this cursor re-query when insert calls
            // notifyChange on the same URI.
            Cursor cursor = builder.query(sqLiteDatabase, projection, selection, combine(args, selectionArgs), null, null, sortOrder, limit);
            if (cursor != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return cursor;
        } catch (Exception ex) {
            // Any exception, including an unavailable database helper, is logged and turns into a
            // null cursor.
            WDLog.getLog().printStackTrace(ex);
        }

        return null;
    }

    /**
     * Counts entity rows with entity_type 2 and structure_sync_completed 0 by fetching them and
     * reading getCount. It returns 0 when there are no such rows and ERROR if the query throws.
     */
    private int getEmptyWorkspaceCount(SQLiteDatabase sqLiteDatabase) {
        int count = 0;
        try {
            Cursor cursor = sqLiteDatabase.rawQuery("Select * from " + ENTITY_TABLE_NAME + " where structure_sync_completed=0  and entity_type=2", null);
            if (cursor != null) {
                try {

                    if (cursor.moveToFirst()) {
                        count = cursor.getCount();
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return ERROR;
        }
        return count;
    }

    /**
     * Builds {total, local} document counts for one entity. For entity_type 3, both slots get the
     * live number of entity_type 4 rows in its subtree, e.g. 7 such descendants gives {7, 7}.
     * Other types return their stored document_total_count and document_local_count columns.
     */
    private int[] getEntityCount(SQLiteDatabase sqLiteDatabase, long id, String where) {
        int[] countArr = null;
        try {
            int entityInt;
            // The array exists before the lookup, so an id with no row yields {0, 0} rather than
            // null; null comes back only when an exception is caught.
            countArr = new int[2];

            Cursor cursor = sqLiteDatabase.query(ENTITY_TABLE_NAME, null, "_id = " + id, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        entityInt = cursor.getInt(cursor.getColumnIndex("entity_type"));
                        if (entityInt == 3) {
                            int count = getChildDocumentCount(sqLiteDatabase, id, where);
                            countArr[0] = count;
                            countArr[1] = count;
                        } else {
                            countArr[0] = cursor.getInt(cursor.getColumnIndex("document_total_count"));
                            countArr[1] = cursor.getInt(cursor.getColumnIndex("document_local_count"));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }

        return countArr;
    }

    /**
     * Runs count(*) over the given WHERE clause restricted to entity_type 4 rows. It falls back to
     * ERROR when the cursor is null or empty, or when the query throws.
     */
    private int getChildDocumentCount(SQLiteDatabase sqLiteDatabase, long id, String where) {
        try {
            int totalInt = ERROR;
            Cursor cursor = sqLiteDatabase.rawQuery("Select count(*) from " + ENTITY_TABLE_NAME + " where " + " " + where + " " + " and entity_type=4", null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        totalInt = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return totalInt;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return ERROR;
        }
    }


    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
		try {
			final int match = URI_MATCHER.match(uri);
			SQLiteDatabase sqLiteDatabase = ValnoRoComponentManager.getWdSQL().getWritableDatabase();

			if (match == ENTITY_STRUCTURE_WORKSPACE) {
				ValnoRoEventManager eventManager;
				// New children start unsynced and become SYNC_INHERITED only when the parent's
				// flag is anything other than SYNC_NONE.
				long syncFlag = EntityDataContract.EntityColumns.SYNC_NONE;

				int count = values.length;
				int result = 0;
				SQLiteStatement insertStatement = null;
				SQLiteStatement updateStatement = null;

				try {
					// One transaction covers the whole batch. A failure on any row rolls back
					// every earlier row too, because setTransactionSuccessful is then never
					// reached.
					sqLiteDatabase.beginTransaction();
					// Both statements are compiled once and reused for each row; clearBindings
					// after each execution keeps one row's values from carrying into the next.
					insertStatement = sqLiteDatabase.compileStatement("INSERT INTO " +
							ENTITY_TABLE_NAME + " (name," +
							"entity_type," +
							"quick_search_key," +
							"json," +
							"last_sync_time," +
							"file_size," +
							"sync_flag," +
							"parent_id," +
							"last_modified_data) " +
							"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");

					updateStatement = sqLiteDatabase.compileStatement("UPDATE " +
							ENTITY_TABLE_NAME + " SET json=?, " +
							"last_sync_time=?, " +
							"file_size=?, " +
							"mark_for_deletion=?, " +
							"last_modified_data=? " +
							"WHERE quick_search_key=?");

					// The parent key is looked up as given, while each child's key is hashed by
					// escapeString before use. Parent and child keys therefore arrive in different
					// forms.
					String quickSearchKey = uri.getQueryParameter("key");
					Cursor parentIdCursor = sqLiteDatabase.query(ENTITY_TABLE_NAME, new String[]{"_id", "sync_flag"}, "quick_search_key=?", new String[]{quickSearchKey}, null, null, null);
					long parentId = ERROR;
					if (parentIdCursor != null) {
						try {
							if (parentIdCursor.moveToFirst()) {
								parentId = EntityDataContract.CursorHelper.getId(parentIdCursor);
								if (EntityDataContract.CursorHelper.getSyncFlag(parentIdCursor) != EntityDataContract.EntityColumns.SYNC_NONE) {
									syncFlag = EntityDataContract.EntityColumns.SYNC_INHERITED;
								}
							}
						} finally {
							parentIdCursor.close();
						}
					}
					// If no row matches the parent key, parentId stays ERROR, nothing is written,
					// and the call returns 0.
					if (parentId > 0) {
						String key;
						for (int i = 0; i < count; i++) {
							ContentValues value = values[i];
							// Hashing happens before the existence check, so the lookup compares
							// against the stored, hashed form of the key.
							escapeString(value);
							key = value.getAsString("quick_search_key");
							Cursor recordExistCursor = sqLiteDatabase.query(ENTITY_TABLE_NAME,
									new String[]{"_id", "sync_flag"},
									"quick_search_key=?",
									new String[]{key},
									null,
									null,
									null);
							boolean isRecordExist = false;
							if (recordExistCursor != null) {
								try {
									isRecordExist = recordExistCursor.getCount() > 0;
								} finally {
									recordExistCursor.close();
								}
							}
							// New rows take this parent and the inherited sync flag. Existing rows
							// keep their parent_id and sync_flag; only json, times and size are
							// refreshed, and mark_for_deletion is cleared.
							if (!isRecordExist) {
								bindEntityInsertStmt(insertStatement, value, parentId, syncFlag);
								insertStatement.executeInsert();
								insertStatement.clearBindings();
								result++;
							} else {
								bindEntityUpdateStmt(updateStatement, value);
								updateStatement.execute();
								updateStatement.clearBindings();
								result++;
							}
						}
					}
					sqLiteDatabase.setTransactionSuccessful();
				} catch (Exception e) {
					Log.e(TAG, "Exception in saving structure" + e.toString());
					e.printStackTrace();
					// After a rollback no row from this batch remains, so the count is reset to 0
					// instead of reporting the rows processed before the failure.
					result = 0;
				} finally {
					if (insertStatement != null) {
						insertStatement.close();
					}
					if (updateStatement != null) {
						updateStatement.close();
					}
					sqLiteDatabase.endTransaction();
					// The cache event is sent after the transaction ends whenever the parent was
					// marked for sync, however many rows were actually written.
					if (syncFlag != EntityDataContract.EntityColumns.SYNC_NONE) {
						eventManager = ValnoRoEventManager.getInstance();
						eventManager.notifyEvent(getContext(), ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_QUEUED, null);
					}
				}

				return result;
			} else {

				// Other routes use ContentProvider's default bulkInsert, which calls insert once
				// per value.
				return super.bulkInsert(uri, values);
			}
		} catch (Exception ex) {
			WDLog.getLog().printStackTrace(ex);
		}

        return ERROR;
    }

    /**
     * Bind indexes follow the placeholders in the UPDATE statement: json, last_sync_time,
     * file_size, mark_for_deletion, last_modified_data, then the WHERE key. A missing file_size is
     * written as 0. A missing last_sync_time or last_modified_data fails on unboxing the null
     * Long, which aborts the whole batch.
     */
    private void bindEntityUpdateStmt(SQLiteStatement updateStatement, ContentValues value) {
        updateStatement.bindString(1, value.getAsString("json"));
        updateStatement.bindLong(2, value.getAsLong("last_sync_time"));
        if (!value.containsKey("file_size")) {
            updateStatement.bindLong(3, 0L);
        } else {
            updateStatement.bindLong(3, value.getAsLong("file_size"));
        }
        // Any row the server sends again is no longer pending deletion.
        updateStatement.bindLong(4, 0);
        updateStatement.bindLong(5, value.getAsLong("last_modified_data"));
        updateStatement.bindString(6, value.getAsString("quick_search_key"));
    }

    /**
     * Bind indexes follow the nine INSERT columns in order. parentId and syncFlag come from the
     * batch's parent, not from the values, so a parent_id inside the values is ignored.
     */
    private void bindEntityInsertStmt(SQLiteStatement insertStatement, ContentValues value, long parentId, long syncFlag) {
        insertStatement.bindString(1, value.getAsString("name"));
        insertStatement.bindLong(2, value.getAsLong("entity_type"));
        insertStatement.bindString(3, value.getAsString("quick_search_key"));
        insertStatement.bindString(4, value.getAsString("json"));
        insertStatement.bindLong(5, value.getAsLong("last_sync_time"));
        if (!value.containsKey("file_size")) {
            insertStatement.bindLong(6, 0L);
        } else {
            insertStatement.bindLong(6, value.getAsLong("file_size"));
        }
        insertStatement.bindLong(7, syncFlag);
        insertStatement.bindLong(8, parentId);
        insertStatement.bindLong(9, value.getAsLong("last_modified_data"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            final int match = URI_MATCHER.match(uri);
            Uri rowUri = null;
            long id = -1;

            if (values == null) {
                return null;
            }

            escapeString(values);
            SQLiteDatabase sqLiteDatabase = ValnoRoComponentManager.getWdSQL().getWritableDatabase();
            switch (match) {
                case ENTITY_STRUCTURE_ROOT:
                    String quickSearchKey = values.getAsString("quick_search_key");
                    // getIdForUri returns -1 when nothing matches. Since AUTOINCREMENT ids start
                    // at 1, a negative id means the root is new.
                    id = getIdForUri(EntityDataContract.getContentUriForWorkspace(quickSearchKey));
                    if (id < 0) {
                        values.put("parent_id", 0);
                        // _data holds the file path that SecureStorageManager.getJSONPath gives
                        // for the hashed key; openFile later opens the file named there.
                        values.put(EntityColumnsInternal._DATA, getPathForJSON(getContext(), values));

                        id = sqLiteDatabase.insert(ENTITY_TABLE_NAME, null, values);
                    } else {
                        values.put("mark_for_deletion", 0);
                        // escapeValue is false because the key in values was already hashed by
                        // escapeString. In this update branch id keeps the existing row's id, so
                        // an update also returns a row URI and triggers notifyChange.
                        sqLiteDatabase.update(ENTITY_TABLE_NAME, values, getWhereForQSearchEntity(quickSearchKey, false), null);
                    }
                    break;

                case ENTITY_STRUCTURE_WORKSPACE:
                    // Returns its own URI straight away, so this route skips the notifyChange done
                    // at the end of insert.
                    return insertOrUpdateEntity(sqLiteDatabase, uri, values);

                case USER_DETAIL:
                    id = sqLiteDatabase.insert(USER_DETAIL_TABLE_NAME, null, values);
                    break;

                case BACKGROUND_TASK:
                    // The existing-task check uses the key parameter of the URI, not the values.
                    // When a task with that key exists, its id is returned and no row is added.
                    id = getIdForUri(uri);
                    if (id <= 0) {
                        id = sqLiteDatabase.insert(BACKGROUND_TASK_TABLE_NAME, null, values);
                    }
                    break;

                case DOCUMENT_PATH:
                    // Same insert-if-absent rule, keyed on the guid parameter of the URI.
                    id = getIdForUri(uri);
                    if (id <= 0) {
                        id = sqLiteDatabase.insert(DOCUMENT_PATH_TABLE_NAME, null, values);
                    }
                    break;
                case DOCUMENT_ANNOTATIONS:
                    id = sqLiteDatabase.insert(DOCUMENT_ANNOTATIONS_TABLE_NAME, null, values);
                    break;
                case DOCUMENT_ANNOTATION_USERS:
                    id = sqLiteDatabase.insert(DOCUMENT_ANNOTATION_USERS_TABLE_NAME, null, values);
                    break;
            }

            // Unmatched codes leave id at -1 and return null without notifying anyone.
            if (id > 0) {
                rowUri = ContentUris.withAppendedId(uri, id);
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return rowUri;
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }

        return null;
    }

    /**
     * The URI key names the parent, and the hashed quick_search_key in values names the child. A
     * new child is inserted under the parent, inheriting the sync flag when the parent's is set. A
     * known child is re-pointed to this parent and has mark_for_deletion cleared. The result is
     * the URI plus the new id, the URI plus "updated", or null when the parent is missing or the
     * write fails.
     */
    private Uri insertOrUpdateEntity(SQLiteDatabase writableDatabase, Uri uri, ContentValues values) {
        try {
            boolean isChange = false;
            boolean isUpdated = false;
            boolean isInserted = false;
            long id;
            long entityId = -1;

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(ENTITY_TABLE_NAME);
            builder.appendWhere(getWhereForEntity(uri, true));

            // The parent lookup runs against the writable database; only its _id and sync_flag are
            // read.
            Cursor recordCursor = builder.query(writableDatabase, SYNC_PROJECTION, null, null, null, null, null, null);
            if (recordCursor != null) {
                try {
                    if (recordCursor.moveToFirst()) {
                        id = EntityDataContract.CursorHelper.getId(recordCursor);
                        if (id > 0) {
                            String quickSearchKey = values.getAsString("quick_search_key");
                            entityId = getIdForUri(EntityDataContract.getContentUriForWorkspace(quickSearchKey));
                            if (entityId < 0) {
                                long syncFlag = EntityDataContract.CursorHelper.getSyncFlag(recordCursor);
                                if (syncFlag != EntityDataContract.EntityColumns.SYNC_NONE) {
                                    // Marks that a cached entity was queued, so the event below
                                    // goes out once the cursor is closed.
                                    values.put("sync_flag", EntityDataContract.EntityColumns.SYNC_INHERITED);
                                    isChange = true;
                                }
                                values.put("parent_id", id);
                                values.put(EntityColumnsInternal._DATA, getPathForJSON(getContext(), values));

                                entityId = writableDatabase.insert(ENTITY_TABLE_NAME, null, values);
                                isInserted = entityId > 0;
                            } else {
                                values.put("mark_for_deletion", 0);
                                // Writing parent_id here moves an existing child under this parent
                                // if it was stored elsewhere.
                                values.put("parent_id", id);

                                int updatedCount = writableDatabase.update(ENTITY_TABLE_NAME, values, getWhereForQSearchEntity(quickSearchKey, false), null);
                                isUpdated = updatedCount > 0;
                            }
                        }
                    }
                } catch (Exception e) {
                    // a failed lookup or write leaves no result uri
                } finally {
                    recordCursor.close();
                }
            }

            if (isChange) {
                ValnoRoEventManager eventManager = ValnoRoEventManager.getInstance();
                eventManager.notifyEvent(getContext(), ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_QUEUED, null);
            }

            Uri resultUri = null;
            if (isUpdated) {
                // The "updated" suffix lets callers tell an update from an insert, since no id is
                // appended in that case.
                resultUri = Uri.withAppendedPath(uri, "updated");
            } else if (isInserted) {
                resultUri = ContentUris.withAppendedId(uri, entityId);
            }
            return resultUri;
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }

        return null;
    }

    /**
     * Returns null when the values carry no quick_search_key. Callers run escapeString first, so
     * the key passed on is already hashed.
     */
    private String getPathForJSON(Context context, ContentValues values) {

        String path = null;
        if (values.containsKey("quick_search_key")) {
            path = getPathForJSON(context, values.getAsString("quick_search_key"));
        }

        return path;
    }

    private String getPathForJSON(Context context, String quickSearchKey) {
        return SecureStorageManager.getJSONPath(context, quickSearchKey);
    }

    /**
     * Rewrites the key in place. A second call on the same values would hash the hash, so each
     * write path calls it exactly once, at entry.
     */
    private void escapeString(ContentValues values) {
        if (values.containsKey("quick_search_key")) {
            values.put("quick_search_key", HashUtils.getSHAHashString(values.getAsString("quick_search_key")));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            int match = URI_MATCHER.match(uri);
            int result = 0;
            ValnoRoSQLiteOpenHelper wdSQL = ValnoRoComponentManager.getWdSQL();
            if (wdSQL != null) {
                SQLiteDatabase writableDatabase = wdSQL.getWritableDatabase();
                long id;
                switch (match) {
                    case ENTITY_STRUCTURE_ROOT:
                        // Deletes only root rows that also match the caller's selection. The two
                        // clauses are joined with AND.
                        selection = combineSelection(selection, "parent_id=0");
                        result = writableDatabase.delete(ENTITY_TABLE_NAME, selection, selectionArgs);
                        break;

                    case ENTITY_STRUCTURE_WORKSPACE:
                        // Removes every descendant of the workspace through the path filter, but
                        // not the workspace row itself. An unknown key deletes nothing.
                        id = getIdForUri(uri);
                        if (id > 0) {
                            selection = combineSelection(selection, getWhereForEntityPath(id));
                            result = writableDatabase.delete(ENTITY_TABLE_NAME, selection, selectionArgs);
                        }
                        break;

					case ENTITY_STRUCTURE_DELETE_PARENTID_ITEMS:
						// Uses the caller's selection and arguments unchanged on the whole entity
						// table.
						result = writableDatabase.delete(ENTITY_TABLE_NAME, selection, selectionArgs);
						break;

                    case USER_DETAIL:
                        result = writableDatabase.delete(USER_DETAIL_TABLE_NAME, selection, selectionArgs);
                        break;

                    case BACKGROUND_TASK:
                        id = getIdForUri(uri);
                        if (id > 0) {
                            // Deletes the task matching the key parameter, narrowed further by the
                            // caller's selection.
                            selection = combineSelection(selection, "_id=" + id);
                            result = writableDatabase.delete(BACKGROUND_TASK_TABLE_NAME, selection, selectionArgs);
                        }
                        break;

					case ENTITY_BACKGROUND_TASK:
						result = writableDatabase.delete(BACKGROUND_TASK_TABLE_NAME, selection, selectionArgs);
						break;

                    case ENTITY_DOCUMENT_DETAILS:
                        id = getIdForUri(uri);
                        if (id > 0) {
                            // selectionArgs are dropped here, so a caller selection on this route
                            // must not contain ? placeholders.
                            selection = combineSelection("_id=" + id, selection);
                            result = writableDatabase.delete(ENTITY_TABLE_NAME, selection, null);
                        }
                        break;

                    case RESET_CONTENT_PROVIDER:
                        // Dropping a table in SQLite also drops its triggers. updateDatabase then
                        // recreates all six tables and the five triggers; result stays 0 for this
                        // route.
                        writableDatabase.execSQL("DROP TABLE IF EXISTS " + USER_DETAIL_TABLE_NAME);
                        writableDatabase.execSQL("DROP TABLE IF EXISTS " + BACKGROUND_TASK_TABLE_NAME);
                        writableDatabase.execSQL("DROP TABLE IF EXISTS " + ENTITY_TABLE_NAME);
						writableDatabase.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_PATH_TABLE_NAME);
                        writableDatabase.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_ANNOTATIONS_TABLE_NAME);
                        writableDatabase.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME);

                        updateDatabase(writableDatabase, 0, DATABASE_VERSION);
                        break;
                    case DOCUMENT_ANNOTATIONS:
                        result = writableDatabase.delete(DOCUMENT_ANNOTATIONS_TABLE_NAME, selection, selectionArgs);
                        break;
                    case DOCUMENT_ANNOTAION_DELETE_SYNCED:
                        result = writableDatabase.delete(DOCUMENT_ANNOTATIONS_TABLE_NAME, selection, selectionArgs);
                        break;
                    case DOCUMENT_ANNOTAION_USER_DELETE_SYNCED:
                        result = writableDatabase.delete(DOCUMENT_ANNOTATION_USERS_TABLE_NAME, selection, selectionArgs);
                        break;
                    default:
                        break;
                }
            } else {
                   // Thrown inside the try, so a missing helper is logged and reported as -1, like
                   // any other failure.
                   throw new UnsupportedOperationException("Unknown URI: " + uri + " match: " + match);
            }
            return result;
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
            return -1;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            int match = URI_MATCHER.match(uri);
            ValnoRoSQLiteOpenHelper wdSQL = ValnoRoComponentManager.getWdSQL();
            if (wdSQL == null) {
                throw new UnsupportedOperationException("Unknown URI: " + uri);
            }
            SQLiteDatabase writableDatabase = wdSQL.getWritableDatabase();
            long id;

            if (values == null) {
                return 0;
            }
            // As in insert, a quick_search_key in the new values is stored hashed.
            escapeString(values);
            switch (match) {

                case ENTITY_STRUCTURE_ROOT:
                    // Unlike delete, this route adds no parent_id=0 filter; the caller's selection
                    // alone decides which rows change.
                    return writableDatabase.update(ENTITY_TABLE_NAME, values, selection, selectionArgs);

                case ENTITY_STRUCTURE_WORKSPACE:
                case ENTITY_DOCUMENT_DETAILS:
                    // The id comes from the key or guid parameter. The caller's selectionArgs are
                    // dropped, so the caller's selection must be literal.
                    id = getIdForUri(uri);
                    if (id > 0) {
                        selection = combineSelection("_id=" + id, selection);
                        return writableDatabase.update(ENTITY_TABLE_NAME, values, selection, null);
                    }
                    break;

                case USER_DETAIL:
                    return writableDatabase.update(USER_DETAIL_TABLE_NAME, values, selection, selectionArgs);

                case BACKGROUND_TASK:
                    id = getIdForUri(uri);
                    if (id > 0) {
                        // Only the resolved id is used; the caller's selection and arguments are
                        // ignored on this route.
                        return writableDatabase.update(BACKGROUND_TASK_TABLE_NAME, values, "_id=" + id, null);
                    }
                    break;

                case ENTITY_ALL_ENTITY:
                    // The triggers give every entity row a path beginning with '/', so this
                    // reaches all rows that the caller's selection accepts.
                    selection = combineSelection("path like '/%'", selection);
                    return writableDatabase.update(ENTITY_TABLE_NAME, values, selection, null);

                case ENTITY_CHILD: {

                    String selectionForChild = getWhereForAllImmediateChilds(uri);
                    // An unresolved key yields a null selection, and the method then returns 0
                    // without updating anything.
                    if (!TextUtils.isEmpty(selectionForChild)) {
                        return writableDatabase.update(ENTITY_TABLE_NAME, values, combineSelection(selectionForChild, selection), null);
                    }

                    break;
                }
                case ENTITY_ALL_CHILD: {
                    // The parent row is updated with the values exactly as given, and then every
                    // descendant is updated. The return value is the sum of both counts.
                    id = getIdForUri(EntityDataContract.getContentUriForWorkspace(uri.getQueryParameter("key")));
                    int updated = 0;
                    if (id > 0) {
                        // A mark_for_deletion change skips the parent, so only its descendants are
                        // marked.
                        if (!values.containsKey("mark_for_deletion")) {
                            //Update the parent also
                            updated = writableDatabase.update(ENTITY_TABLE_NAME, values, "_id=" + id, null);

                        }

                        String selectionForChild = getWhereForEntityPath(id);
                        // This runs after the parent update, so the parent keeps the exact flag
                        // while descendants get SYNC_INHERITED for any nonzero flag. For example,
                        // an enable request writes the given flag on the parent and SYNC_INHERITED
                        // on every row below it.
                        if (values.containsKey("sync_flag")) {
                            int syncFlag = values.getAsInteger("sync_flag");
                            if (syncFlag != EntityDataContract.EntityColumns.SYNC_NONE) {
                                values.put("sync_flag", EntityDataContract.EntityColumns.SYNC_INHERITED);
                            }
                        }

                        updated += writableDatabase.update(ENTITY_TABLE_NAME, values, combineSelection(selectionForChild, selection), null);
                    }
                    return updated;
                }
                    case DOCUMENT_ANNOTATIONS:
                        // Both annotation tables are updated with the caller's selection and
                        // arguments unchanged.
                        return writableDatabase.update(DOCUMENT_ANNOTATIONS_TABLE_NAME, values, selection, selectionArgs);
                    case DOCUMENT_ANNOTATION_USERS:
                        return writableDatabase.update(DOCUMENT_ANNOTATION_USERS_TABLE_NAME, values, selection, selectionArgs);
                default:
                    break;
            }
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
            return -1;
        }
        // Reached for unmatched codes and for routes whose id or key did not resolve.
        return 0;
    }

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // openFileHelper queries this URI for its _data column and opens the file named there. It
        // therefore needs the URI to resolve to a row whose _data was set at insert.
        return openFileHelper(uri, mode);
    }

    private String getWhereForEntityPath(long id) {
        // Matches all descendants at any depth, never the entity itself. Example: id 5 with path
        // '/' gives the pattern '/5/%', which matches '/5/' and '/5/9/'. An unknown id makes the
        // subquery NULL, so nothing matches.
        return "path like (SELECT entity.path || _id || '/%' FROM entity WHERE entity._id = " + id + ")";
    }

    private CharSequence getWhereForBackgroundTaskStatus(Uri uri) {
        // A numeric status compares as a number, and anything else as quoted text. A missing
        // parameter also throws NumberFormatException and becomes status='null'.
        String statusQueryValue = uri.getQueryParameter("status");
        try {
            return "status=" + Long.parseLong(statusQueryValue);
        } catch (NumberFormatException e) {
            return "status=" + sqlString(statusQueryValue);
        }
    }

    private CharSequence getWhereForOriginalDocument(Uri uri) {
        String documentGuid = uri.getQueryParameter("guid");
        // The guid parameter is quoted as an SQL string literal before it is added to the WHERE
        // clause.
        return "guid=" + sqlString(documentGuid);
    }

    private String getWhereForBackgroundTask(Uri uri, boolean escapeValue) {
        String quickSearchKey = uri.getQueryParameter("key");
        // Quotes the key parameter as given; background task keys are not hashed here.
        return "quick_search_key=" + sqlString(quickSearchKey);
    }

    private String getWhereForDocument(Uri uri, boolean escapeValue) {
        String guid = uri.getQueryParameter("guid");
        // The document's guid is compared against quick_search_key.
        return "quick_search_key=" + sqlString(guid);
    }

    private String getWhereForEntity(Uri uri, boolean escapeValue) {
        String quickSearchKey = uri.getQueryParameter("key");
        // Quotes the key unhashed; callers that build the URI from stored values pass the
        // already-hashed form.
        return "quick_search_key=" + sqlString(quickSearchKey);
    }


    private String getWhereForAnnotationGuid(Uri uri) {
        // Annotation routes pass the document guid in the "key" parameter, not in "guid".
        String guid = uri.getQueryParameter("key");
        return "guid=" + sqlString(guid);
    }

    private CharSequence getWhereForQSearchEntity(Uri uri, boolean escapeValue) {
        String quickSearchKey = uri.getQueryParameter("key");
        // query and getIdForUri pass true, so a quicksearch URI carries the original key and is
        // hashed here to match the stored form.
        if (escapeValue) {
            quickSearchKey = HashUtils.getSHAHashString(quickSearchKey);
        }
        return "quick_search_key=" + sqlString(quickSearchKey);
    }

    private String getWhereForAllImmediateChilds(Uri uri) {
        String selectionForChild = null;
        // Yields a parent_id filter only when the key resolves to a row; otherwise null.
        long id = getIdForUri(EntityDataContract.getContentUriForWorkspace(uri.getQueryParameter("key")));
        if (id > 0) {
            selectionForChild = "parent_id=" + id;
        }
        return selectionForChild;
    }

	/**
	 * Creates the tables that are read through this provider where they are missing (at the
	 * database's creation and after a reset, which drops them all): entity (the cached structure
	 * that DBMigrator reads) with the triggers that set its path and queue its documents'
	 * background tasks, user_detail (the user's keys), background_task, document_path and the
	 * annotation tables.
	 */
	public static void updateDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
		// CREATE IF NOT EXISTS leaves existing tables untouched, so a column added here reaches an
		// existing database only after its table is dropped, as a reset does.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ENTITY_TABLE_NAME + " ("
				+ EntityDataContract.EntityColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ EntityDataContract.EntityColumns.PARENT_ID + " INTEGER DEFAULT 0, "
				+ EntityDataContract.EntityColumns.NAME + " TEXT, "
				+ EntityDataContract.EntityColumns.ENTITY_TYPE + " INTEGER, "
				+ EntityDataContract.EntityColumns.QUICK_SEARCH_KEY + " TEXT, "
				+ EntityDataContract.EntityColumns.JSON_DATA + " TEXT, "
				+ EntityDataContract.EntityColumns.LAST_SYNC_TIME + " INTEGER, "
				+ EntityDataContract.EntityColumns.FILE_SIZE + " INTEGER, "
				+ EntityDataContract.EntityColumns.SYNC_FLAG + " INTEGER DEFAULT 0, "
				+ EntityDataContract.EntityColumns.LAST_MODIFIED_DATE + " INTEGER, "
				+ EntityDataContract.EntityColumns.MARK_FOR_DELETION + " INTEGER DEFAULT 0, "
				+ EntityDataContract.EntityColumns.DOCUMENT_TOTAL_COUNT + " INTEGER, "
				+ EntityDataContract.EntityColumns.DOCUMENT_LOCAL_COUNT + " INTEGER, "
				+ EntityDataContract.EntityColumns.STRUCTURE_SYNC_COMPLETED + " INTEGER, "
				+ EntityDataContract.EntityColumns.FOLDER_JSON_HASH + " TEXT, "
				+ EntityDataContract.EntityColumns.DOCUMENT_JSON_HASH + " TEXT, "
				+ "_data TEXT, path TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_DETAIL_TABLE_NAME + " ("
				+ UserDetailsDataContract.UserDetailColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ UserDetailsDataContract.UserDetailColumns.JSON_DATA + " TEXT, "
				+ UserDetailsDataContract.UserDetailColumns.USER_PRIVATE_KEY + " TEXT, "
				+ UserDetailsDataContract.UserDetailColumns.EMAIL + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + BACKGROUND_TASK_TABLE_NAME + " ("
				+ BackgroundTaskColumnsInternal._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ BackgroundTaskColumnsInternal.TYPE + " INTEGER, "
				+ BackgroundTaskColumnsInternal.QUICK_SEARCH_KEY + " TEXT, "
				+ BackgroundTaskColumnsInternal.ENTITY_SEARCH_KEY + " TEXT, "
				+ BackgroundTaskColumnsInternal.STATUS + " INTEGER DEFAULT " + BackgroundTaskColumnsInternal.STATUS_PENDING + ", "
				+ BackgroundTaskColumnsInternal.PROGRESS + " INTEGER DEFAULT 0, "
				+ BackgroundTaskColumnsInternal.TASK_PRIORITY + " INTEGER DEFAULT " + BackgroundTaskColumnsInternal.TASK_PRIORITY_DEFAULT + ", "
				+ "extra_1 TEXT, extra_2 TEXT, extra_3 TEXT, extra_4 TEXT, extra_5 TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DOCUMENT_PATH_TABLE_NAME + " ("
				+ DocumentPathColumnsInternal._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ DocumentPathColumnsInternal.GUID + " TEXT, "
				+ DocumentPathColumnsInternal.PATH + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DOCUMENT_ANNOTATIONS_TABLE_NAME + " (_id INTEGER PRIMARY KEY, entity_id TEXT,"
				+ " annotation_user_id INTEGER, guid TEXT, annotation_page_no INTEGER, annotation_type INTEGER, annotation_json TEXT,"
				+ " sync_status INTEGER, last_modification_date INTEGER, delete_status INTEGER DEFAULT 0, extra1 TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME + " (_id INTEGER PRIMARY KEY, entity_id TEXT,"
				+ " guid TEXT, annoter_id TEXT, updateDate INTEGER, annotation_visible_status INTEGER)");
		// The triggers come after the entity and background_task tables because their bodies refer
		// to both. The two path triggers fill path for every inserted entity row.
		db.execSQL(QUERY_UPDATE_ROOT_PATH_TRIGGER);
		db.execSQL(QUERY_UPDATE_CHILD_PATH_TRIGGER);
		db.execSQL(QUERY_CREATE_DOCUMENT_CACHE_TASK);
		db.execSQL(QUERY_CREATE_DOCUMENT_CACHE_TASK_ON_UPDATE);
		db.execSQL(QUERY_DELETE_BACKGROUND_TASKS_TRIGGER);
	}

    /**
     * String form of the quicksearch filter. insert and insertOrUpdateEntity pass false because
     * their key is already hashed.
     */
    private String getWhereForQSearchEntity(String quickSearchKey, boolean escapeValue) {
        if (escapeValue) {
            quickSearchKey = HashUtils.getSHAHashString(quickSearchKey);
        }
        return "quick_search_key=" + sqlString(quickSearchKey);
    }

    /**
     * Runs the matcher on the given URI, builds the same filter query would, and returns the first
     * row's _id. It returns -1 for unmatched codes, no rows or any error. For USER_DETAIL it
     * returns the first user_detail row's id without any filter. Callers test either > 0 or < 0;
     * since AUTOINCREMENT ids start at 1, both tests separate found from not found.
     */
    private long getIdForUri(Uri uri) {
        long id = -1;
        try {
            int match = URI_MATCHER.match(uri);
            SQLiteDatabase sqLiteDatabase = ValnoRoComponentManager.getWdSQL().getReadableDatabase();
            if (sqLiteDatabase == null) {
                return -1;
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

            switch (match) {
                case ENTITY_STRUCTURE_ROOT:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere("parent_id=0");
                    break;
                case ENTITY_STRUCTURE_WORKSPACE:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere(getWhereForEntity(uri, true));
                    break;
                case ENTITY_DOCUMENT_DETAILS:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere(getWhereForDocument(uri, true));
                    break;
                case ENTITY_QUICK_SEARCH:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere(getWhereForQSearchEntity(uri, true));
                    break;
                case BACKGROUND_TASK:
                    builder.setTables(BACKGROUND_TASK_TABLE_NAME);
                    builder.appendWhere(getWhereForBackgroundTask(uri, true));
                    break;
                case BACKGROUND_TASK_STATUS:
                    builder.setTables(BACKGROUND_TASK_TABLE_NAME);
                    builder.appendWhere(getWhereForBackgroundTaskStatus(uri));
                    break;
                case USER_DETAIL:
                    builder.setTables(USER_DETAIL_TABLE_NAME);
                    break;
                case DOCUMENT_PATH:
                    builder.setTables(DOCUMENT_PATH_TABLE_NAME);
                    builder.appendWhere(getWhereForOriginalDocument(uri));
                    break;
                default:
                    return id;
            }
            Cursor cursor = builder.query(sqLiteDatabase, ID_PROJECTION, null, null, null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        id = EntityDataContract.CursorHelper.getId(cursor);
                    }
                } catch (Exception e) {
                    // an unreadable row counts as not found
                    return -1;
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
            return -1;
        }

        return id;
    }

    /**
     * Joins two optional clauses with AND, e.g. ("a=1", "b=2") gives "a=1 AND b=2", ("a=1", null)
     * gives "a=1", and two empty inputs give "". No parentheses are added, so a clause containing
     * OR must bring its own.
     */
    private String combineSelection(String selection1, String selection2) {
        boolean isSelect1Empty = TextUtils.isEmpty(selection1);
        boolean isSelect2Empty = TextUtils.isEmpty(selection2);

        if (!isSelect1Empty && !isSelect2Empty) {
            return selection1 + " AND " + selection2;
        } else {
            selection1 = isSelect1Empty ? "" : selection1;
            selection2 = isSelect2Empty ? "" : selection2;
            return selection1 + selection2;
        }
    }

    // quotes a value as an SQL string literal; null becomes 'null'
    private static String sqlString(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Places the keys before the caller's values. With no keys, the values array, which may be
     * null, is returned as is.
     */
    private String[] combine(List<String> keys, String[] values) {
        int keyLength = keys.size();

        if (keyLength == 0) {
            return values;
        }
        String[] result;
        int valuesLength = values != null ? values.length : 0;
        result = new String[keyLength + valuesLength];
        for (int i = 0; i < keyLength; i++) {
            result[i] = keys.get(i);
        }
        for (int j = 0; j < valuesLength; j++) {
            result[keyLength + j] = values[j];
        }
        return result;
    }

    /**
     * Adds the _data and path columns, which the provider and its triggers fill in, to the public
     * entity column names.
     */
    interface EntityColumnsInternal extends EntityDataContract.EntityColumns {
        String _DATA = "_data";
        String PATH = "path";
    }

    public interface UserDetailColumnsInternal extends UserDetailsDataContract.UserDetailColumns {
    }

    public interface BackgroundTaskColumnsInternal extends BackgroundTaskDataContract.BackgroundTaskColumns {
        String ACCOUNT_ID = "account_id";
    }

	public interface DocumentPathColumnsInternal extends DocumentPathDataContract.DocumentPathColumns{
	}
    public interface DocumentAnnotationsColumnsInternal extends DocumentAnnotationsDataContract.DocumentAnnotationsColumns{
    }
    public interface DocumentAnnotationUsersColumnsInternal extends DocumentAnnotationsDataContract.DocumentAnnotationUsersColumns{
    }
}
