package com.solmetro.valnoro.storage.contentprovider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.solmetro.valnoro.watchdoxapi.Sort;
import com.solmetro.valnoro.watchdoxapi.utils.HashUtils;

/**
 * Utility Class for accessing DB and its fields along with its content uri's
 */
public final class EntityDataContract {

    /**
     * Method for returning content uri for the root entry in database table.
     */
    public static final Uri getContentUriForRoot() {
        return Uri.parse("content://com.solmetro.valnoro.provider/entity");
    }

    /**
     * Method used to get encoded key from the string to perform search at content provider
     *
     * @param id         id for which encoding has to be performed
     * @param exchangeId optional exchange id appended to the id before encoding
     * @return encoded key
     */
    public static String getKey(String id, String exchangeId) {
        // The key is the SHA hash of id followed by exchangeId. For example, id "ab" with
        // exchangeId "c" hashes "abc". A null or empty exchangeId adds nothing, so the result
        // equals getDocumentEntityKey(id).
        return HashUtils.getSHAHashString(id + (TextUtils.isEmpty(exchangeId) ? "" : exchangeId));
    }


    public static String getDocumentEntityKey(String id) {
        // Same hash as getKey(id, null).
        return HashUtils.getSHAHashString(id);
    }


    public static final Uri getContentUriForWorkspaceDeleteChild() {
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/delete");
    }

    /**
     * Method for returning content uri for the requested id in database table
     *
     * @param id For which content uri need to be generated
     * @return essential content uri
     */
    public static final Uri getContentUriForWorkspace(String id, String exchangeId) {
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/workspaces" + "?key=" + getKey(id, exchangeId));
    }

    /**
     * Method for returning content uri for the key provided.
     *
     * @param key Key for which content uri needed
     * @return Return content uri for the key
     */
    public static final Uri getContentUriForWorkspace(String key) {
        // Expects a key that is already hashed. Passing a raw id here yields a different URI than
        // the two-argument overload.
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/workspaces" + "?key=" + key);
    }

    public static final Uri getContentUriForDocumentDetails(String key) {

        // The value is hashed before it becomes the guid parameter.
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/documents" + "?guid=" + getKey(key));
    }

    private static String getKey(String id) {
        return HashUtils.getSHAHashString(id);
    }

     public static final Uri getContentUriForDocumentDetails(boolean toGenerateKey, String key) {
        // The key is inserted as given, without hashing, unlike the one-argument overload.
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/documents" + "?guid=" + key);
    }
    /**
     * Method for returning content uri for both quick search type
     *
     * @param key String for which quick search need to be performed
     * @return essential content uri
     */
    public static final Uri getContentUriForQuickSearch(String key) {
        // The key is passed through unhashed.
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/quicksearch" + "?key=" + key);
    }

    /**
     * Method to get uri for the immediate children of the requested guid
     *
     * @return uri for the requested id
     */
    public static final Uri getContentUriForUpdateChild(String id, String exchangeId) {
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/workspaces/child" + "?key=" + getKey(id, exchangeId));
    }

    /**
     * The id is used directly, without getKey, and sort must be non-null. For example, id "k",
     * offset 20, limit 10 gives ...child?key=k&limit=10&offset=20&sort= followed by the sort
     * field.
     */
    public static final Uri getContentUriForImmediateChild(String id,int offset,int limit,Sort sort) {
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/workspaces/child" + "?key=" + id+ "&limit="+ limit + "&offset="+ offset+
                "&sort="+sort.getField());
    }

    public static final Uri getContentUriForUpdateAllChild(String id, String exchangeId) {
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/workspaces/child/all" + "?key=" + getKey(id, exchangeId));
    }

    public static final Uri getContentUriForAllEntity() {
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/all");
    }

    /**
     * Method to get uri for the requested entity type
     *
     * @param guid, exchangeId, entityType
     * @return essential content uri
     */
    public static final Uri getContentUriForEntityCount(String guid, String exchangeId, int entityType) {
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/count" + "?key=" + getKey(guid, exchangeId) + "&entityType=" + entityType);
    }

    /**
     * Method to get content uri for counting the immediate children of the provided key
     *
     * @param guid Key
     * @return essential content uri
     */
    public static final Uri getContentUriForImmediateChildCount(String guid) {
        // The guid goes in unhashed here, unlike getContentUriForEntityCount.
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/count/immediatechild" + "?key=" + guid);
    }

    public static Uri getContentUriForEntityFileSize(String guid, String exchangeId, int entityType) {
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/filesize" + "?key=" + getKey(guid, exchangeId));
    }

    public static Uri getContentUriForPendingWorkspace() {
        return Uri.parse("content://com.solmetro.valnoro.provider/entity/count/pendingInit");
    }


    /**
     * Interface defining entity table columns.
     */
    public interface EntityColumns extends BaseColumns {
        public static final String PARENT_ID = "parent_id";
        public static final String NAME = "name";
        String LAST_SYNC_TIME = "last_sync_time";

        /**
         * The stored column name is "last_modified_data", whatever the constant is called.
         * Renaming the string changes which column is read.
         */
        public static final String LAST_MODIFIED_DATE = "last_modified_data";
        public static final String SYNC_FLAG = "sync_flag";
        /**
         * Values of the SYNC_FLAG column. The numbers are what rows hold, so existing data depends
         * on them staying fixed.
         */
        public static final int SYNC_NONE = 0;
        public static final int SYNC_USER_SELECTED = 1;
        public static final int SYNC_INHERITED = 2;
        public static final String ENTITY_TYPE = "entity_type";
        /**
         * Values of the ENTITY_TYPE column, also passed as entityType in
         * getContentUriForEntityCount.
         */
        public static final int ENTITY_TYPE_NONE = 0;
        public static final int ENTITY_TYPE_ROOT = 1;
        public static final int ENTITY_TYPE_WORKSPACE = 2;
        public static final int ENTITY_TYPE_FOLDER = 3;
        public static final int ENTITY_TYPE_DOCUMENT = 4;
        public static final int ENTITY_TYPE_EXCHANGE = 5;
        public static final String FOLDER_JSON_HASH = "folder_json_hash";
        public static final String DOCUMENT_JSON_HASH = "document_json_hash";
        public static final String JSON_DATA = "json";
        public static final String DOCUMENT_TOTAL_COUNT = "document_total_count";
        public static final String DOCUMENT_LOCAL_COUNT = "document_local_count";
        public static final String STRUCTURE_SYNC_COMPLETED = "structure_sync_completed";
        public static final String FILE_SIZE = "file_size";
        public static final String QUICK_SEARCH_KEY = "quick_search_key";
        public static final String MARK_FOR_DELETION = "mark_for_deletion";

    }

    public static final String EXCHANGE_ROOM_ID = "EXCHANGE";
    public static final String[] SYNC_STATE_PROJECTION = new String[]{
            EntityColumns._ID,
            EntityColumns.SYNC_FLAG
    };

   public static final String[] ENTITY_FILE_SIZE_PROJECTION = new String[]{
            EntityColumns._ID,
            EntityColumns.SYNC_FLAG,
            EntityColumns.FILE_SIZE
    };

    public static final String[] ENTITY_STRUCTURE_SYNC_PROJECTION = new String[]{
            EntityColumns._ID,
    };

    public static final String[] ENTITY_CHILD_COUNT_PROJECTION = new String[]{
            EntityColumns._ID,
            EntityColumns.DOCUMENT_LOCAL_COUNT,
            EntityColumns.DOCUMENT_TOTAL_COUNT
    };
    /**
     * Utility class for accessing Entity table data cursor
     */
    public static class CursorHelper {

        /**
         * Each getter needs its column in the cursor's projection; getColumnIndex returns -1 when
         * the column is missing.
         */
        public static long getId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(EntityColumns._ID));
        }

        public static String getFileName(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(EntityColumns.NAME));
        }

        public static int getSyncFlag(Cursor cursor) {
            return cursor.getInt(cursor.getColumnIndex(EntityColumns.SYNC_FLAG));
        }

        public static String getJSONData(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(EntityColumns.JSON_DATA));
        }

        /**
         * Row count of the whole cursor, not a column value. The cursor position is not used.
         */
        public static int getEntityCount(Cursor cursor) {
            return cursor.getCount();
        }

        public static String getQuickSearchKey(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(EntityColumns.QUICK_SEARCH_KEY));
        }
    }
}
