// Stand-in of the container SDK (closed, not served): an error of the container's encrypted database,
// here android.database.sqlite's.
package com.solmetro.gd.database.sqlite;

public class SQLiteException extends android.database.sqlite.SQLiteException {
    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
