/*
 * Defines how the background-task table of the app's content provider is addressed. It holds the
 * column names, the status and priority codes, the projection for status lookups, builders for
 * content URIs, and readers for single cursor columns. Most URI builders put the task key in the
 * query only as a SHA hash from HashUtils, while the two-argument overload puts it in unchanged.
 * Callers must pick the overload that matches the form in which the key is kept.
 */
package com.solmetro.valnoro.storage.contentprovider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.solmetro.valnoro.watchdoxapi.utils.HashUtils;

public final class BackgroundTaskDataContract {

    public static final String TOTAL_PENDING_TASK = "total_pending_task";
    // Query Projections
    public static final String[] TASK_STATUS_PROJECTION = new String[]{
            BackgroundTaskDataContract.BackgroundTaskColumns._ID,
            BackgroundTaskDataContract.BackgroundTaskColumns.STATUS,
            BackgroundTaskDataContract.BackgroundTaskColumns.PROGRESS
    };

    /**
     * The same key always gives the same hash, so inserts, lookups and deletes through the hashed
     * overload reach the same row.
     */
    private static String getKey(final String taskKey) {
        return HashUtils.getSHAHashString(taskKey);
    }

    public static final <T> Uri getContentUriForTask(final String taskKey) {
        return Uri.parse("content://com.solmetro.valnoro.provider/background_task?key=" + getKey(taskKey));
    }

    /**
     * Used when taskKey is already in the form kept by the provider; the key goes into the query
     * string as given, without hashing.
     */
    public static final <T> Uri getContentUriForTask(boolean rawData, final String taskKey) {
        return Uri.parse("content://com.solmetro.valnoro.provider/background_task?key=" + taskKey);
    }

    /**
     * A limit of 0 or less leaves out the limit parameter. Example: status 0 with limit 1 gives
     * .../background_task/status?status=0&limit=1.
     */
    public static final <T> Uri getContentUriForTaskByStatus(final int status, int limit) {
        return Uri.parse("content://com.solmetro.valnoro.provider/background_task/status?status=" + status
                + (limit > 0 ? "&limit=" + limit : ""));
    }

    /**
     * Addresses the whole table; BackgroundTaskDataHelper pairs it with a selection for bulk
     * deletes and counts, not only delete-all.
     */
    public static final <T> Uri getContentUriForDeleteAllTask() {
        return Uri.parse("content://com.solmetro.valnoro.provider/background_task/delete/all");
    }



    /**
     * Adds task columns to BaseColumns' _ID. The five extra_ columns hold up to five task state
     * strings, one per list position.
     */
    public interface BackgroundTaskColumns extends BaseColumns {
        public static final String TYPE = "type";
        public static final String QUICK_SEARCH_KEY = "quick_search_key";
        public static final String ENTITY_SEARCH_KEY = "entity_search_key";
        public static final String STATUS = "status";
        public static final String PROGRESS = "progress";
        public static final String TASK_PRIORITY = "task_priority";

        public static final String STATE_EXTRA_BASE = "extra_";
        public static final String STATE_EXTRA1 = STATE_EXTRA_BASE + "1";
        public static final String STATE_EXTRA2 = STATE_EXTRA_BASE + "2";
        public static final String STATE_EXTRA3 = STATE_EXTRA_BASE + "3";
        public static final String STATE_EXTRA4 = STATE_EXTRA_BASE + "4";
        public static final String STATE_EXTRA5 = STATE_EXTRA_BASE + "5";
        /**
         * Integer codes stored in the status and priority columns; pending rows with a higher
         * priority value are fetched first.
         */
        public static final int STATUS_PENDING = 0;
        public static final int STATUS_PROGRESS = 1;
        public static final int STATUS_COMPLETE = 2;
        public static final int TASK_PRIORITY_DEFAULT = 0;
        public static final int TASK_PRIORITY_FIRST = 1;

    }


    /**
     * Each reader takes the value from the cursor's current row by column name. getColumnIndex
     * returns -1 when the projection lacks that column, so the query must include it.
     */
    public static class CursorHelper {
        public static long getId(final Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(BackgroundTaskColumns._ID));
        }

        public static int getTaskType(final Cursor cursor) {
            return cursor.getInt(cursor.getColumnIndex(BackgroundTaskColumns.TYPE));
        }

        /**
         * The task key is read back from the quick search key column.
         */
        public static String getTaskKey(final Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(BackgroundTaskColumns.QUICK_SEARCH_KEY));
        }

        public static int getTaskStatus(final Cursor cursor) {
            return cursor.getInt(cursor.getColumnIndex(BackgroundTaskColumns.STATUS));
        }

        public static int getTaskProgress(final Cursor cursor) {
            return cursor.getInt(cursor.getColumnIndex(BackgroundTaskColumns.PROGRESS));
        }

        public static String getEntityKey(final Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(BackgroundTaskColumns.ENTITY_SEARCH_KEY));
        }

    }
}
