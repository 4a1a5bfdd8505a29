/*
 * Defines the URI, column names and cursor getters for a table that maps a document GUID to a file
 * path, which DocumentPathHelper writes.
 */
package com.solmetro.valnoro.storage.contentprovider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class DocumentPathDataContract {
    /**
     * The GUID goes into the guid parameter unhashed and unencoded, so it must not contain
     * characters such as & or #, which would split the query.
     */
    public static final <T> Uri getContentUriForTask(String documentIdentifier) {
        return Uri.parse("content://com.solmetro.valnoro.provider/document_path" + "?guid=" + documentIdentifier);
    }

    public interface DocumentPathColumns extends BaseColumns {
        public static final String GUID = "guid";
        public static final String PATH = "path";
    }

    public static class CursorHelper {
        public static long getId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(DocumentPathColumns._ID));
        }

        public static String getDocumentPath(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(DocumentPathColumns.PATH));
        }

        public static String getDocumentGuid(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(DocumentPathColumns.GUID));
        }
    }
}
