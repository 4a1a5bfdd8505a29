// Stand-in of the container SDK (closed, not served): builds queries on the container's database,
// handing on to android.database.sqlite.SQLiteQueryBuilder.
package com.solmetro.gd.database.sqlite;

import android.database.Cursor;

public class SQLiteQueryBuilder extends android.database.sqlite.SQLiteQueryBuilder {
    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder, String limit) {
        return SQLiteDatabase.wrap(query(db.unwrap(), projectionIn, selection, selectionArgs, groupBy, having, sortOrder, limit));
    }
}
