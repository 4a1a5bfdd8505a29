/*
 * Reads and writes background-task rows through the content provider, using the URIs and columns
 * from BackgroundTaskDataContract. insertTask flattens a task into ContentValues, holding its
 * type, its keys and up to five state strings, then encrypts them and inserts them. getNextTask
 * and getNextStructureCacheTask pick one row, preferring an in-progress task over the
 * highest-priority pending one. They decrypt that row's state and rebuild the task through
 * ValnoRoTaskFactory. Other methods update status, delete by key, status or type, and count rows.
 */
package com.solmetro.valnoro.storage.contentprovider;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxtask.ValnoRoTask;
import com.solmetro.valnoro.watchdoxtask.ValnoRoTaskFactory;

import java.util.ArrayList;
import java.util.List;

public class BackgroundTaskDataHelper {
    private final static String TAG = BackgroundTaskDataHelper.class.getName();

    /**
     * Looks up by hashed key. Returns -1 when the query returns null or no row matches, otherwise
     * the row's STATUS value.
     */
    public static int getTaskStatus(Context context, final Account account, final String taskKey) {
        Cursor cursor = context.getContentResolver().query(BackgroundTaskDataContract.getContentUriForTask(taskKey),
                BackgroundTaskDataContract.TASK_STATUS_PROJECTION, null, null, null);

        int result = -1;
        if (cursor != null && cursor.moveToFirst()) {
            result = BackgroundTaskDataContract.CursorHelper.getTaskStatus(cursor);
        }

        if (cursor != null) {
            cursor.close(); // Always close the cursor
        }
        return result;
    }

    /**
     * Same as getTaskStatus, but the key is used as given, without hashing.
     */
    public static int getTaskDocStatus(Context context, final Account account, final String taskKey) {
        Cursor cursor = context.getContentResolver().query(BackgroundTaskDataContract.getContentUriForTask(false, taskKey),
                BackgroundTaskDataContract.TASK_STATUS_PROJECTION, null, null, null);

        int result = -1;
        if (cursor != null && cursor.moveToFirst()) {
            result = BackgroundTaskDataContract.CursorHelper.getTaskStatus(cursor);
        }

        if (cursor != null) {
            cursor.close(); // Always close the cursor
        }
        return result;
    }


    /**
     * Returns true without inserting for the skipped type and priority combination. Returns false
     * when encryption throws or the provider's insert returns null.
     */
    public static boolean insertTask(Context context, final Account account, final ValnoRoTask task, final int priority) {

        String taskKey = task.getTaskKey();
        ContentValues cvt = getContentValuesForTask(task);
        cvt.put(BackgroundTaskDataContract.BackgroundTaskColumns.TASK_PRIORITY, priority);
        int taskType = cvt.getAsInteger(BackgroundTaskDataContract.BackgroundTaskColumns.TYPE);
        // Type 1 tasks with default priority are not stored
        if (taskType == ValnoRoTaskFactory.ValnoRoTaskTypes.CACHE_DOCUMENT && priority == BackgroundTaskDataContract.BackgroundTaskColumns.TASK_PRIORITY_DEFAULT) {
            return true;
        }

        try {
            // Values are encrypted before insert, and the insert URI carries the hashed task key.
            cvt = ValnoroSecureDataCrypter.getInstance().encryptContentValueForBackgroundTask(context, cvt);
        } catch (Exception e) {
            Log.e(TAG, "Error in encrypting content values");
            return false;
        }
        Uri resultUri = context.getContentResolver().insert(BackgroundTaskDataContract.getContentUriForTask(taskKey),
                cvt);
        return resultUri != null;
    }

    private static ContentValues getContentValuesForTask(final ValnoRoTask task) {
        List<String> taskState = task.getTaskStateForStorage();
        ContentValues cv = new ContentValues();
        cv.put(BackgroundTaskDataContract.BackgroundTaskColumns.TYPE, ValnoRoTaskFactory.getTypeForTask(task));
        cv.put(BackgroundTaskDataContract.BackgroundTaskColumns.QUICK_SEARCH_KEY, task.getTaskKey());
        String entityKey = task.getEntityKey();
        // The entity key column is left unset when the key is empty.
        if (!TextUtils.isEmpty(entityKey)) {
            cv.put(BackgroundTaskDataContract.BackgroundTaskColumns.ENTITY_SEARCH_KEY, entityKey);
        }

        if (taskState != null && taskState.size() > 0) {
            // Only non-empty state strings are stored, each in the column for its list position,
            // and entries after the fifth are dropped. Example: state ["a", "", "c"] fills extra_1
            // and extra_3 and leaves extra_2 unset.
            for (int loop = 0; loop < taskState.size() && loop < 5; loop++) {
                String state = taskState.get(loop);
                if (!TextUtils.isEmpty(state)) {
                    String key = getStateForLocation(loop);
                    cv.put(key, state);
                }
            }
        }
        return cv;
    }

    /**
     * Maps a zero-based list position to a one-based column name, e.g. 0 gives extra_1.
     */
    private static String getStateForLocation(int location) {
        return BackgroundTaskDataContract.BackgroundTaskColumns.STATE_EXTRA_BASE + (location + 1);
    }


    /**
     * Reads the five state columns in order and decrypts the non-empty ones. Empty or
     * undecryptable values are skipped, so later states move up in the list. Example: stored
     * extra_1 "a" and extra_3 "c" read back as ["a", "c"].
     */
    public static List<String> getTaskState(Context context, final Cursor cursor) {
        List<String> taskState = new ArrayList<>();
        for (int loop = 0; loop < 5; loop++) {
            String key = getStateForLocation(loop);
            String value = cursor.getString(cursor.getColumnIndex(key));
            if (value != null && !TextUtils.isEmpty(value)) {
                try {
                    value = ValnoroSecureDataCrypter.getInstance().decryptString(context,(value));
                    taskState.add(value);
                } catch (Exception e) {
                    Log.e(TAG,"Error in decrypting task state values");
                }
            }
        }
        return taskState;
    }

    public static boolean deleteTask(Context context, final Account account, final String taskKey) {
        // True only if at least one row was removed; this overload hashes the key.
        int resultRowDeleted = context.getContentResolver().delete(BackgroundTaskDataContract.getContentUriForTask(taskKey), null, null);
        return (resultRowDeleted > 0);
    }

    public static boolean deleteTask(Context context, final Account account, final String taskKey, boolean rawKey) {
        // Same as the overload above, but the key goes into the URI as given.
        int resultRowDeleted = context.getContentResolver().delete(BackgroundTaskDataContract.getContentUriForTask(rawKey, taskKey), null, null);
        return (resultRowDeleted > 0);
    }

    public static boolean deleteTaskByStatus(Context context, final Account account, int status) {

        // The status is put into the selection as a number and matched across the whole table.
        int resultRowDeleted = context.getContentResolver().delete(BackgroundTaskDataContract.getContentUriForDeleteAllTask(), BackgroundTaskDataContract.BackgroundTaskColumns.STATUS + " = " + status, null);
        return (resultRowDeleted > 0);
    }

    /**
     * Get next task, skipping type 4 tasks and, without a data network, type 3 tasks
     */
    public static ValnoRoTask getNextTask(Context context, final Account account) {
        // Builds a selection such as "type<>4", or "type<>4 AND type<>3" without a data network;
        // both queries in getNextCacheTask apply it.
        String selectionArgs = BackgroundTaskDataContract.BackgroundTaskColumns.TYPE + "<>" + 4;
        if (!NetworkHelper.isDataNetworkAvailable(context)) {
            selectionArgs = selectionArgs + " AND " + BackgroundTaskDataContract.BackgroundTaskColumns.TYPE + "<>" + 3;
        }
        return getNextCacheTask(context, account, selectionArgs);
    }

    /**
     * Get sync state for taskKey
     */
    public static int getSyncFlagForTask(Context context, final Account account, final String taskKey) {
        int syncState = 0;
        // Queries the entity table rather than the task table, using the task key as the quick
        // search key; the result is 0 when the query returns null or no row matches.
        Cursor cursor = context.getContentResolver().query(EntityDataContract.getContentUriForQuickSearch(taskKey), EntityDataContract.SYNC_STATE_PROJECTION,
                null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                syncState = EntityDataContract.CursorHelper.getSyncFlag(cursor);
            }
            cursor.close();
        }
        return syncState;

    }

    /**
     * Deletes all tasks of type 1 or 2
     *
     * @return number of deleted rows
     */
    public static int deleteAllCacheDocTask(Context context, final Account account) {
        // The selection reads "type = 1 OR type = 2" and is applied to the whole table.
        String selectionArgs = BackgroundTaskDataContract.BackgroundTaskColumns.TYPE + " = " + 1 + " OR " + BackgroundTaskDataContract.BackgroundTaskColumns.TYPE + " = " + 2;
        int deleted = context.getContentResolver().delete(BackgroundTaskDataContract.getContentUriForDeleteAllTask(), selectionArgs, null);
        return deleted;

    }

    /**
     * Get next task for selectionArgs: an in-progress task first, otherwise the
     * pending task with the highest priority
     */
    private static ValnoRoTask getNextCacheTask(Context context, final Account account, String selectionArgs) {
        ValnoRoTask task = null;
        // The limit of 1 is carried in the URI. Each cursor is closed in finally, even if task
        // creation or decryption throws.
        Cursor cursor = context.getContentResolver().query(BackgroundTaskDataContract.getContentUriForTaskByStatus(BackgroundTaskDataContract.BackgroundTaskColumns.STATUS_PROGRESS, 1), null,
                selectionArgs, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    task = ValnoRoTaskFactory.createTask(context, account, BackgroundTaskDataContract.CursorHelper.getTaskType(cursor),
                            getTaskState(context, cursor), BackgroundTaskDataContract.CursorHelper.getEntityKey(cursor));
                }

            } finally {
                cursor.close(); // Always close the cursor
            }
        }

        if (task == null) {
            // Pending rows are sorted by priority descending, so TASK_PRIORITY_FIRST rows come
            // before default ones; the provider decides the order within one priority.
            cursor = context.getContentResolver().query(BackgroundTaskDataContract.getContentUriForTaskByStatus(BackgroundTaskDataContract.BackgroundTaskColumns.STATUS_PENDING, 1), null,
                    selectionArgs, null, BackgroundTaskDataContract.BackgroundTaskColumns.TASK_PRIORITY + " DESC");

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        task = ValnoRoTaskFactory.createTask(context, account, BackgroundTaskDataContract.CursorHelper.getTaskType(cursor),
                                getTaskState(context, cursor), BackgroundTaskDataContract.CursorHelper.getEntityKey(cursor));
                    }
                } finally {
                    cursor.close(); // Always close the cursor
                }
            }
        }
        return task;
    }

    /**
     * Get next task of type 4
     */
    public static ValnoRoTask getNextStructureCacheTask(Context context, final Account account) {
        String selectionArgs = BackgroundTaskDataContract.BackgroundTaskColumns.TYPE + "=" + 4;
        return getNextCacheTask(context, account, selectionArgs);
    }

    /**
     * Update task status for taskKey
     *
     * @return true if a row was updated
     */
    public static boolean updateTask(Context context, final Account account, final String taskKey, int status) {
        // Only the status column is sent. If encryption throws, the error is logged and the update
        // still runs with the values as they were.
        ContentValues cvt = new ContentValues();
        cvt.put(BackgroundTaskDataContract.BackgroundTaskColumns.STATUS, status);

        try {
            cvt = ValnoroSecureDataCrypter.getInstance().encryptContentValueForBackgroundTask(context, cvt);
        } catch (Exception e) {
            Log.e(TAG, "Error in encrypting content values");
        }

        // Keyed by the key as given, without hashing, unlike getTaskStatus and the two-argument
        // deleteTask.
        int rowUpdatedCount = context.getContentResolver().update(BackgroundTaskDataContract.getContentUriForTask(false, taskKey), cvt, null, null);

        return (rowUpdatedCount > 0);
    }

    /**
     * Counts type 1 tasks matching the optional extra selection
     *
     * @return task count, or -1 if the query failed
     */
    public static int getTotalDocumentTask(Context context, final Account account, String selectionArgs) {
        // An extra selection is wrapped in parentheses and joined with AND, so an OR inside it
        // cannot widen the type filter. Example: "status=0" gives type=1 AND (status=0).
        selectionArgs = selectionArgs == null ? "" : " AND (" + selectionArgs + ")";
        // Only _ID is projected, since just the row count is used.
        Cursor cursor = context.getContentResolver().query(BackgroundTaskDataContract.getContentUriForDeleteAllTask(), new String[]{BackgroundTaskDataContract.BackgroundTaskColumns._ID},
                BackgroundTaskDataContract.BackgroundTaskColumns.TYPE + "=" + 1 + selectionArgs, null, null);

        int totalTask = -1;
        if (cursor != null) {
            try {
                totalTask = cursor.getCount();

            } finally {
                cursor.close(); // Always close the cursor
            }
        }
        return totalTask;
    }
}
