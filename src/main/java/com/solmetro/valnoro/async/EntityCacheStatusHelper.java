/*
 * Keeps per-list state for the cache status of folders and documents, tied to an activity, an
 * account and a list adapter. The status itself is read from each document, and reset only clears
 * the status map.
 */
package com.solmetro.valnoro.async;

import android.accounts.Account;
import android.widget.BaseAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.model.FolderOrDocument;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

//This class provides the cache status of folders and documents.
public class EntityCacheStatusHelper {

    private AppCompatActivity mContext;
    private Account mAccount;
    private BaseAdapter mListAdapter;

    private final Stack<FolderOrDocument> mEntityStatusStack;
    private final HashSet<String> mEntityStatusRequestHash;
    private final HashMap<String, FolderOrDocument.CacheStatus> mEntityStatusHashmap;
    private final HashSet<String> mRefreshEntityStatusHash;

    public EntityCacheStatusHelper(AppCompatActivity context, Account account, BaseAdapter listAdapter) {
        mEntityStatusStack = new Stack<>();
        mEntityStatusRequestHash = new HashSet<>();
        mEntityStatusHashmap = new HashMap<>();
        mRefreshEntityStatusHash = new HashSet<>();

        mContext = context;
        mAccount = account;
        mListAdapter = listAdapter;
    }

    /**
     * Returns the status stored on the document itself; the maps and stack of this class are not
     * consulted.
     */
    public FolderOrDocument.CacheStatus getCacheStatusForDoc(FolderOrDocument document) {
       return  document.getCacheStatus();
    }

    /**
     * Has an empty body, so a call changes no state.
     */
    public void notifyEntityRefresh(String folderFileGuid, String version) {
    }

    /**
     * Clears only the status map; the stack and both sets keep their contents.
     */
    public void reset() {
        if (mEntityStatusHashmap != null) {
            mEntityStatusHashmap.clear();
        }
    }
}
