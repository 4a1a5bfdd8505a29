/*
 * Supplies the single URI, the column names and the cursor getters for the user-details table,
 * which UserDetailsDataHelper reads and writes.
 */
package com.solmetro.valnoro.storage.contentprovider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Utility Class for accessing DB and its fields along with its content uri's
 */
public final class UserDetailsDataContract {

    /**
     * Method for returning content uri for the root entry in database table.
     */
    public static final Uri getContentUri() {
        // Has no key parameter, so the same URI serves both the update-or-insert path and the
        // private-key read.
        return Uri.parse("content://com.solmetro.valnoro.provider/user_details");
    }

    public interface UserDetailColumns extends BaseColumns {
        public static final String JSON_DATA = "json";
        /**
         * getPrivateKey decrypts this column's value before parsing it, so the value must be
         * stored in encrypted form.
         */
        public static final String USER_PRIVATE_KEY = "user_private_key";
        public static final String EMAIL = "email";
    }

    /**
     * Only the id column, which insertOrUpdateUserDetails needs to pick the row to update.
     */
    public static final String[] USER_DETAIL_ID_PROJECTION = new String[]{
            UserDetailColumns._ID
    };

    public static class CursorHelper {
        public static long getId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(UserDetailColumns._ID));
        }

        public static String getJSONData(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(UserDetailColumns.JSON_DATA));
        }

        public static String getUserPrivateKey(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(UserDetailColumns.USER_PRIVATE_KEY));
        }
    }
}
