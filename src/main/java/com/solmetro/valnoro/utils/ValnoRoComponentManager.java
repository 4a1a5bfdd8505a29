/*
 * Keeps one process-wide API manager and one encrypted SQLite helper, both rebuilt when a
 * different account is requested or after the manager is cleared. A rebuild reads the last-used
 * server URL from shared preferences and opens a helper whose database is named after the account.
 * It then initializes a new manager against that URL plus "/api" and, for accounts that are not
 * Good accounts, loads server properties. A single lock serializes these rebuilds with the
 * no-argument getter.
 */
package com.solmetro.valnoro.utils;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.storage.db.ValnoRoSQLiteOpenHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiAnonymousClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoSDKComponentManager;
import com.valnoro.good.GDUtils;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Manages the various ValnoRo application components and provides access to them.
 */
public class ValnoRoComponentManager
{
    private static ValnoRoApiManager apiManager;
    private static ValnoRoSQLiteOpenHelper wdSQL;
    /**
     * The account that the cached manager and helper were built for; it is compared with equals,
     * so a different Account object for the same account does not force a rebuild.
     */
    private static Account lastAccount;
    private static final Object mGetValnoRoApiManagerLock = new Object();

    public static ValnoRoApiManager getValnoRoApiManager(Context context, final Account account)
    {
        return getValnoRoApiManager(context, account, false);
    }

    public static ValnoRoApiManager getValnoRoApiManager(Context context, final Account account, boolean isObfuscated)
    {
        return getValnoRoApiManager(context, account, isObfuscated, null);
    }

    public static ValnoRoApiManager getValnoRoApiManager(Context context, final Account account, boolean isObfuscated, final ServerDependentValues.RegisterAccountCallback callback)
    {
            synchronized (mGetValnoRoApiManagerLock) {
            // A null account skips building and returns whatever manager is cached, which may be
            // null.
            if (account != null) {
                if (apiManager == null || !account.equals(lastAccount)) {
                    SharedPreferences sharedPreferences = ValnoroSDKUtils.getSharedPreferences(context);
                    String serverUrl = sharedPreferences.getString("last_used_server_url", "");
                    if (!serverUrl.startsWith("https://"))
                        serverUrl = "https://" + serverUrl;
                    if (!GDUtils.isBlackBerryDynamicsApp(context) || GDUtils.isBlackBerryDynamicsAppOnLocalEnv(context))
                        SQLiteDatabase.loadLibs(context);
                    if (wdSQL != null && !account.equals(lastAccount))
                        wdSQL.close();
                    // The database name is the decimal hashCode of the account name; a name of "a"
                    // gives "97".
                    wdSQL = new ValnoRoSQLiteOpenHelper(context, String.valueOf(account.name.hashCode()));
                    ValnoRoApiManager tempApiManager = new ValnoRoApiManager();
                    tempApiManager.init(context, account, serverUrl + "/api", isObfuscated);
                    lastAccount = account;
                    if (!ValnoRoAccountManager.isGoodAccount(context, account)) {
                        if (isObfuscated) {
                            ServerDependentValues.loadServerProperties(context, account, serverUrl, false, null, null);
                        } else {
                            ServerDependentValues.loadServerProperties(context, account, serverUrl, true, tempApiManager, callback);
                        }
                    }
                    // Published only after init and the property load, so the no-argument getter,
                    // which takes the same lock, never sees a partly set-up manager.
                    apiManager = tempApiManager;
                }
            }
            return apiManager;
        }
    }

    public static boolean dbExists(Context context) {
        // The databases directory is the sibling of the app's files directory; it counts as
        // existing only when present and non-empty.
        File dbDir = new File( context.getFilesDir().getParent() + "/databases");
        if (!dbDir.exists()) return false;
        if (dbDir.listFiles().length == 0) return false;
        return true;
    }

    public static ValnoRoApiManager getValnoRoApiManager() {
        synchronized (mGetValnoRoApiManagerLock) {
            return apiManager;
        }
    }

    public static ValnoRoApiAnonymousClient getValnoRoApiAnonymousClient(String userName, Context context) { return ValnoRoSDKComponentManager.getValnoRoApiAnonymousClient(userName, context);}

    /**
     * Drops only the manager and keeps lastAccount; the next lookup rebuilds anyway because
     * apiManager is null.
     */
    public static void clear() {
        apiManager = null;
    }

    public static ValnoRoSQLiteOpenHelper getWdSQL() {
        return wdSQL;
    }

    /**
     * Closes the manager's database and the helper, then deletes the account's database and its
     * .db and .db-journal files. When a helper exists the manager must be set too, since it is
     * used without a null check.
     */
    public static void clearWdSQL(Context context, Account activeAccount) {
        if (wdSQL != null) {
            apiManager.closeDB();
            wdSQL.close();
            context.deleteDatabase(String.valueOf(activeAccount.name.hashCode()));
            (new File(context.getDatabasePath(String.valueOf(activeAccount.name.hashCode())).getAbsolutePath() + ".db")).delete();
            (new File(context.getDatabasePath(String.valueOf(activeAccount.name.hashCode())).getAbsolutePath() + ".db-journal")).delete();
            wdSQL = null;
        }
    }

    /**
     * Also forgets lastAccount, so at the next rebuild any account counts as a change and the old
     * helper is closed before being replaced.
     */
    public static void invalidateApiManager() {
        apiManager = null;
        lastAccount = null;
    }
}
