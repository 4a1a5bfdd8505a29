/*
 * Builds the content URIs and column names used to reach the document-annotation and
 * annotation-user tables through the app's content provider, and reads single columns from the
 * cursors those queries return. Per-document URIs carry the document GUID only in hashed form, as
 * the key query parameter produced by HashUtils.getSHAHashString, so callers pass the raw GUID.
 * The column interfaces supply the names used both in projections and by the cursor helpers, so a
 * cursor must be queried with every column a helper reads.
 */
package com.solmetro.valnoro.storage.contentprovider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.solmetro.valnoro.watchdoxapi.utils.HashUtils;

public class DocumentAnnotationsDataContract {

    public static final Uri getContentUriForAllAnnotationOfDocument(String documentGuid) {
        return Uri.parse("content://com.solmetro.valnoro.provider/document_annotations/all" + "?key=" + HashUtils.getSHAHashString(documentGuid));
    }
    /**
     * Same path and hashed key as the all-annotations URI, plus isDeleted=true, because the
     * boolean is concatenated as the text true.
     */
    public static final Uri getContentUriForDeletedAnnotationOfDocument(String GUID) {
        return Uri.parse("content://com.solmetro.valnoro.provider/document_annotations/all" + "?key=" + HashUtils.getSHAHashString(GUID) + "&isDeleted=" + true);
    }
    /**
     * The path segment here is document_annotations_users, not the document_annotation_users used
     * by getContentUriForDocumentAnnotationUsers, so the two URIs address different paths.
     */
    public static final Uri getContentUriForAnnotersDetailOfDocument(String documentGuid) {
        return Uri.parse("content://com.solmetro.valnoro.provider/document_annotations_users/all" + "?key=" + HashUtils.getSHAHashString(documentGuid));
    }
    public static final Uri getContentUriForDocumentAnnotationUsers() {
        return Uri.parse("content://com.solmetro.valnoro.provider/document_annotation_users");
    }
    /**
     * Carries no key parameter, unlike the per-document URIs in this class.
     */
    public static final Uri getContentUriForDocumentAnnotation() {
        return Uri.parse("content://com.solmetro.valnoro.provider/document_annotations");
    }

    public static Uri getContentUriForAnnotationsOfGUID(String documentGuid) {
        return Uri.parse("content://com.solmetro.valnoro.provider/document_annotations/count" + "?key=" + HashUtils.getSHAHashString(documentGuid));
    }

    /**
     * Takes no document key; deleteSynced is the only selector in this URI.
     */
    public static Uri getContentUriForDeletingAllDocumentAnnotation() {
        return Uri.parse("content://com.solmetro.valnoro.provider/document_annotations/count/deleteSynced");
    }

    public static Uri getContentUriForDeletingAllDocumentAnnotationsUser() {
        return Uri.parse("content://com.solmetro.valnoro.provider/document_annotations_user/count/deleteAll");
    }

    public static Uri getContentUriForUserAnnotationsOfDocument(String documentGuid){
        return Uri.parse("content://com.solmetro.valnoro.provider/user_annotations/for_document" + "?key=" + HashUtils.getSHAHashString(documentGuid));
    }

    public static Uri getContentUriForSyncAnnotationGuidList() {
        return Uri.parse("content://com.solmetro.valnoro.provider/document_annotations/document_guid_list");
    }

    /**
     * Puts sync/ in front of the user_annotations/for_document path of
     * getContentUriForUserAnnotationsOfDocument, and carries the same hashed key for a given GUID.
     */
    public static Uri getContentUriForSyncUserAnnotationsForDocument(String documentGuid) {
        return Uri.parse("content://com.solmetro.valnoro.provider/sync/user_annotations/for_document" + "?key=" + HashUtils.getSHAHashString(documentGuid));
    }

    public static Uri getContentUriForPendingSyncUserAnnotationsForDocument(String GUID) {
        return Uri.parse("content://com.solmetro.valnoro.provider/document_annotations/all/forpendingsync" + "?key=" + HashUtils.getSHAHashString(GUID));
    }

    public static Uri getContentUriForSyncDeleteAllUserAnnotationsForDocument(String GUID) {
        return Uri.parse("content://com.solmetro.valnoro.provider/document_annotations/all/syncdelete" + "?key=" + HashUtils.getSHAHashString(GUID));
    }

    /**
     * Names only _ID, so among the DocumentAnnotationCursorHelper getters, only getId works on a
     * cursor queried with it.
     */
    public static final String[] DOCUMENT_ANNOTATIONS_ID_PROJECTION = new String[]{
            DocumentAnnotationsColumns._ID
    };

    public static final String[] DOCUMENT_ANNOTATIONS_ALL_COLUMN_PROJECTION = new String[0];


    /**
     * Interface defining document annotations table columns.
     */
    public interface DocumentAnnotationsColumns extends BaseColumns {
        public static final String ANNOTATION_TYPE = "annotation_type";
        public static final String ANNOTATION_JSON = "annotation_json";
        public static final String GUID = "guid";
        public static final String SYNC_STATUS = "sync_status";
        public static final String ANNOTATION_USER_ID = "annotation_user_id";
        public static final String ENTITY_ID = "entity_id";
        public static final String EXTRA1 = "extra1";
        public static final String ANNOTATION_PAGE_NO = "annotation_page_no";
        public static final String DELETE_STATUS ="delete_status";
        public static final String LAST_MODIFICATION_DATE = "last_modification_date";
    }

    /**
     * _ID comes from BaseColumns, and the GUID and ENTITY_ID names are the same column strings as
     * in the annotations table.
     */
    public interface DocumentAnnotationUsersColumns extends BaseColumns {
        public static final String GUID = "guid";
        public static final String ENTITY_ID = "entity_id";
        public static final String ANNOTATION_VISIBLE_STATUS = "annotation_visible_status";
        public static final String ANNOTER_ID = "annoter_id";
        public static final String UPDATEDATE = "updateDate";
    }


    /**
     * Each getter looks up its column by name with getColumnIndex, which returns -1 when the
     * cursor's projection lacks that column. It reads the row the cursor is on, so callers must
     * position the cursor first, for example with moveToFirst.
     */
    public static class DocumentAnnotationCursorHelper {
        public static long getId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(DocumentAnnotationsColumns._ID));
        }
        public static String getExtraDocumentGuid(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(DocumentAnnotationsColumns.EXTRA1));
        }

        public static int getSyncStatus(Cursor cursor) {
            return cursor.getInt(cursor.getColumnIndex(DocumentAnnotationsColumns.SYNC_STATUS));
        }

        public static int getAnnotationType(Cursor cursor) {
            return cursor.getInt(cursor.getColumnIndex(DocumentAnnotationsColumns.ANNOTATION_TYPE));
        }
        public static int getAnnotationPageNo(Cursor cursor) {
            return cursor.getInt(cursor.getColumnIndex(DocumentAnnotationsColumns.ANNOTATION_PAGE_NO));
        }

        public static String getGuid(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(DocumentAnnotationsColumns.GUID));
        }

        /**
         * Reads annotation_user_id as an int, while
         * DocumentAnnotationsUserCursorHelper.getAnnoterId reads annoter_id as a String.
         */
        public static int getAnnotationUserId(Cursor cursor) {
            return cursor.getInt(cursor.getColumnIndex(DocumentAnnotationsColumns.ANNOTATION_USER_ID));
        }

        public static String getEntityid(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(DocumentAnnotationsColumns.ENTITY_ID));
        }

        public static String getJsonValue(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(DocumentAnnotationsColumns.ANNOTATION_JSON));
        }
    }

    /**
     * Follows the same lookup-by-name rule as DocumentAnnotationCursorHelper and has no getter for
     * the GUID or updateDate columns.
     */
    public static class DocumentAnnotationsUserCursorHelper {
        public static long getId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(DocumentAnnotationUsersColumns._ID));
        }

        public static String getEntityId(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(DocumentAnnotationUsersColumns.ENTITY_ID));
        }

        public static int getAnnotationVisibleStatus(Cursor cursor){
            return cursor.getInt(cursor.getColumnIndex(DocumentAnnotationUsersColumns.ANNOTATION_VISIBLE_STATUS));
        }

        public static String getAnnoterId(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(DocumentAnnotationUsersColumns.ANNOTER_ID));
        }
    }
}
