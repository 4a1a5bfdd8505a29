// Stand-in of SQLCipher for Android (net.zetetic:android-database-sqlcipher; not served by the
// registry): the app only asks it to load its native libraries before the first database opens.
// Nothing is loaded here: the per-account database is the container's SQLite (GD sqlite).
package net.sqlcipher.database;

import android.content.Context;

public class SQLiteDatabase {

    public static void loadLibs(Context context) {
    }
}
