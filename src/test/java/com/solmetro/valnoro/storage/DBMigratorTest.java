package com.solmetro.valnoro.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solmetro.valnoro.core.CoreServer;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.storage.db.DBMigrator;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The cache of an older version (valnoro.db, v17) moved into the account's database by DBMigrator, as LaunchActivity runs it. */
@RunWith(RobolectricTestRunner.class)
public class DBMigratorTest {

    @Test
    public void oldDatabaseIsMigratedAndRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CoreServer.signIn(context);
        String reports = CoreServer.workspace("Reports").getId();
        File old = oldDatabase(context, reports);
        assertTrue(DBMigrator.isMigrationRequired(context));

        new DBMigrator(context, account).migrate();

        assertFalse(old.exists());
        ValnoRoApiClient cache = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();
        assertTrue(cache.getWorkspacesWithOfflineFiles(null).contains(Integer.valueOf(reports)));
        assertEquals(1700000000000L, cache.getWorkspaceLastUpdate(reports, true).getTime());
        com.solmetro.gd.database.sqlite.SQLiteDatabase accountDb = ValnoRoComponentManager.getWdSQL().getReadableDatabase();
        try (Cursor c = accountDb.rawQuery("select annotation_user_id, guid, entity_id from document_annotations where _id = 7", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("a-1", c.getString(1));
            assertEquals("doc-9", c.getString(2));
        }
        try (Cursor c = accountDb.rawQuery("select annoter_id, entity_id from document_annotation_users where _id = 3", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("ann@example.com", c.getString(0));
            assertEquals("doc-9", c.getString(1));
        }
    }

    @Test
    public void oldDatabaseIsKeptWhenItsAnnotationsFailToCopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CoreServer.signIn(context);
        File old = oldDatabase(context, CoreServer.workspace("Reports").getId());
        // the annotation users' table is missing, so the annotation copy fails
        SQLiteDatabase db = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("drop table document_annotation_users");
        db.close();

        new DBMigrator(context, account).migrate();

        assertTrue(DBMigrator.isMigrationRequired(context));
        db = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select guid from document_annotations where _id = 7", null)) {
            assertTrue(c.moveToFirst());
        }
        db.close();
    }

    /** The old database as the previous version left it: the workspace kept for offline use and one annotation. */
    private static File oldDatabase(Context context, String reports) throws Exception {
        ValnoroSecureDataCrypter crypter = ValnoroSecureDataCrypter.getInstance();
        File old = context.getDatabasePath("valnoro.db");
        old.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        db.setVersion(17);
        db.execSQL("create table entity (_id integer primary key, entity_type integer, last_sync_time integer, json text,"
                + " sync_flag integer, document_total_count integer, name text)");
        db.execSQL("create table document_annotations (_id integer primary key, annotation_user_id integer, guid text,"
                + " annotation_page_no integer, annotation_type integer, annotation_json text, sync_status integer,"
                + " last_modification_date integer, delete_status integer, extra1 text, entity_id text)");
        db.execSQL("create table document_annotation_users (_id integer primary key, guid text, annoter_id text,"
                + " updateDate integer, annotation_visible_status integer, entity_id text)");
        db.execSQL("insert into entity (entity_type, last_sync_time, json, sync_flag, document_total_count, name) values (?, ?, ?, 1, 1, ?)",
                new Object[]{DBMigrator.ENTITY_TYPE_WORKSPACE, 1700000000000L,
                        crypter.encryptString(context, "{\"room\":\"" + reports + "\",\"name\":\"Reports\"}"),
                        crypter.encryptString(context, "Reports")});
        db.execSQL("insert into document_annotations (_id, annotation_user_id, guid, annotation_page_no, annotation_type, annotation_json,"
                + " sync_status, last_modification_date, delete_status, extra1, entity_id) values (7, 1, 'a-1', 0, 2, '{}', 0, 5, 0, ?, 'e-old')",
                new Object[]{crypter.encryptString(context, "doc-9")});
        db.execSQL("insert into document_annotation_users (_id, guid, annoter_id, updateDate, annotation_visible_status, entity_id)"
                + " values (3, 'a-1', 'ann@example.com', 5, 1, 'e-old')");
        db.close();
        return old;
    }
}
