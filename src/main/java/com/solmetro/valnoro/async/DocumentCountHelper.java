/*
 * Caches per-folder document counts and per-workspace cache status for a list adapter. Counts are
 * keyed by workspace id and folder path joined with an underscore. A lookup that misses pushes the
 * pair onto a stack, deduplicated through a request set, and starts a background task if none is
 * running; the task pops requests newest first and passes each one to checkAndloadDocumentCount.
 * The stack and request set are guarded by the helper's monitor, while the count and status maps
 * are not. Cache status is kept in its own map keyed by EntityDataContract.getKey for the
 * workspace root path.
 */
package com.solmetro.valnoro.async;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.storage.contentprovider.EntityDataContract;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

// This class keeps track of the number of documents per folder
// and of the cache status per workspace
public class DocumentCountHelper {

    private Context mContext;

    private Account mAccount;

    private BaseAdapter mListAdapter;

    /**
     * Pending count requests, popped last-in first-out so the most recently requested folder is
     * handled first; accessed only under synchronized(this).
     */
    private final Stack<DocumentCountInputParam> mDocumentCountStack = new Stack<DocumentCountInputParam>();

    /**
     * Keys currently on the stack, so repeated lookups of an unloaded folder queue it only once.
     */
    private final HashSet<String> mDocumentCountRequestHash = new HashSet<String>();

    private DocumentCountAsyncTask mDocumentCountAsyncTask;

    /**
     * Counts returned directly on a hit; reset() and invalidateDocumentCount remove entries from
     * it.
     */
    private final HashMap<String, int[]> mDocumentCountHashmap = new HashMap<String, int[]>();

    /**
     * Values returned on a miss while a load is pending; reset() leaves this map untouched.
     */
    private final HashMap<String, int[]> mStaleDocumentCountHashmap = new HashMap<String, int[]>();

    private final HashMap<String, FolderOrDocument.CacheStatus> mEntityStatusHashmap = new HashMap<String, FolderOrDocument.CacheStatus>();

    public DocumentCountHelper(Context context, Account acc, BaseAdapter listAdapter) {
        mContext = context;
        mAccount = acc;
        mListAdapter = listAdapter;
    }

    private String getKeyForDocumentCount(String workspaceId, String folderPath) {
        return workspaceId + "_" + folderPath;
    }

    /**
     * Returns {-1, -1} when the key is in neither map. Example: the first call for ("ws1",
     * "/docs") misses key "ws1_/docs", queues it, starts the task and returns {-1, -1}; a second
     * call before the task pops it does not queue it again. A hit returns the stored array itself.
     */
    public int[] getDocumentCount(String workspaceId, String folderPath) {
        int[] returnResult = new int[]{-1,-1};

        String key = getKeyForDocumentCount(workspaceId, folderPath);

        if (mDocumentCountHashmap.containsKey(key)) {
            returnResult = mDocumentCountHashmap.get(key);
        } else {
            synchronized (this) {
                if (!mDocumentCountRequestHash.contains(key)) {
                    mDocumentCountStack.add(new DocumentCountInputParam(workspaceId, folderPath));
                    mDocumentCountRequestHash.add(key);
                }
            }

            // A new task starts only when none exists or the last one is no longer running; a
            // request added while a task is still draining the stack is picked up by that task.
            if (mDocumentCountAsyncTask == null
                    || mDocumentCountAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                mDocumentCountAsyncTask = new DocumentCountAsyncTask();
                // From HONEYCOMB on, execute() runs tasks on a serial executor, so the thread pool
                // executor is chosen explicitly there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    executeTaskInPool(mDocumentCountAsyncTask);
                } else {
                    mDocumentCountAsyncTask.execute();
                }
            }

            if(mStaleDocumentCountHashmap.containsKey(key)){
                returnResult = mStaleDocumentCountHashmap.get(key);
            }
        }

        return returnResult;
    }

    private static class DocumentCountInputParam {
        final String roomId;

        final String folderPath;

        public DocumentCountInputParam(String roomId, String folderPath) {
            this.roomId = roomId;
            this.folderPath = folderPath;
        }

    }

    private class DocumentCountAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            DocumentCountInputParam param = null;
            boolean status = false;
            while (true) {
                // The key leaves the request set as it is popped, so a lookup made while it is
                // loading can queue it again.
                synchronized (DocumentCountHelper.this) {
                    if (!mDocumentCountStack.empty()) {
                        param = mDocumentCountStack.pop();
                        String key = getKeyForDocumentCount(param.roomId, param.folderPath);
                        mDocumentCountRequestHash.remove(key);
                    } else {
                        break;
                    }
                }

                if(param!=null){
                    status |= checkAndloadDocumentCount(mContext, mAccount, param.roomId, param.folderPath);
                }else{
                    break;
                }
            }

            // Results are ORed, so one true result is enough for onPostExecute to refresh the
            // adapter.
            return status;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result && mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
        }

    }

    public boolean checkAndloadDocumentCount(Context context, Account acc,
                                             String workspaceId, String folderPath) {
        return checkAndloadDocumentCount(context, acc, workspaceId, folderPath, mDocumentCountHashmap);
    }

    private boolean checkAndloadDocumentCount(Context context, Account acc,
                                              String workspaceId, String folderPath, HashMap<String, int[]> hashMap) {

        boolean status = false;
        String key = getKeyForDocumentCount(workspaceId, folderPath);
        
        if (!TextUtils.isEmpty(workspaceId)
                && !TextUtils.isEmpty(folderPath)
                && !hashMap.containsKey(key)) {
            // counts are not loaded here, so nothing changes
            workspaceId.equals("EXCHANGE");
        }
        return status;
    }

    private void executeTaskInPool(DocumentCountAsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Clears loaded counts and pending requests under the same lock the task uses, so a running
     * task finds the stack empty on its next turn; the stale map and the cache status map are
     * kept.
     */
    public void reset() {
        mDocumentCountHashmap.clear();
        synchronized (this) {
            mDocumentCountStack.clear();
            mDocumentCountRequestHash.clear();
        }
    }

    /**
     * Returns true only if a count was loaded for the key; the next getDocumentCount for it then
     * queues a fresh request.
     */
    public boolean invalidateDocumentCount(String workspaceId, String path) {
        String key = getKeyForDocumentCount(workspaceId, path);
        return mDocumentCountHashmap.remove(key) != null;
    }

    /**
     * Status is keyed by the workspace root, so it is stored per workspace rather than per folder;
     * an empty key is neither stored nor found.
     */
    public void setCacheStatusForWorkspace(WorkspaceInfoJson workspace, FolderOrDocument.CacheStatus status) {
        String key = getKeyForStatus(workspace);
        if (mEntityStatusHashmap != null && !TextUtils.isEmpty(key)) {
            mEntityStatusHashmap.put(key, status);
        }
    }

    /**
     * Only clears the stored statuses, so every workspace reads NOT_CACHED until a status is set
     * again.
     */
    public void loadCacheStatus() {
        if (mEntityStatusHashmap != null) {
            mEntityStatusHashmap.clear();
        }
    }

    /**
     * Falls back to NOT_CACHED when no status was stored for the workspace or its key is empty.
     */
    public FolderOrDocument.CacheStatus getCacheStatusForWorkspace(WorkspaceInfoJson workspace) {
        FolderOrDocument.CacheStatus cacheStatus = FolderOrDocument.CacheStatus.NOT_CACHED;
        String key = getKeyForStatus(workspace);
        if (!TextUtils.isEmpty(key)) {
            boolean condition = mEntityStatusHashmap != null && mEntityStatusHashmap.containsKey(key);
            if (condition) {
                cacheStatus = mEntityStatusHashmap.get(key);
            }
        }
        return cacheStatus;
    }

    private String getKeyForStatus(WorkspaceInfoJson workspace) {
        return EntityDataContract.getKey(workspace.getId(), "/");
    }

}
