package com.solmetro.valnoro.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Settings;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.authenticator.WDAndroidAccountManager;
import com.solmetro.valnoro.model.ColorDto;
import com.solmetro.valnoro.model.annotations.Annotation;
import com.solmetro.valnoro.model.annotations.HighlightAnnotation;
import com.solmetro.valnoro.model.annotations.MarkerInfo;
import com.solmetro.valnoro.model.annotations.Point;
import com.solmetro.valnoro.model.annotations.Rectangle;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.storage.contentprovider.BackgroundTaskDataContract;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataContract;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.storage.contentprovider.EntityDataContract;
import com.solmetro.valnoro.storage.contentprovider.ValnoRoDataContract;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.UpdatedWorkspaceFolderDataJson;
import com.valnoro.api.sdk.json.UpdatedWorkspaceFoldersJson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The per-account cache database and the annotations kept through the content provider. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    private Context context;
    private Account account;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c3e9b7d2468");
        ValnoroSecureDataCrypter.resetDataCrypter(context);
        account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, "ann@example.com", "https://site.example");
        WDAndroidAccountManager.get(context).addAccountExplicitly(account, null, null);
        ValnoRoAccountManager.setActiveAccount(account, context);
        ValnoroSecureDataCrypter.getInstance().init(context, ValnoRoAccountManager.getDefaultPasscode(context, account));
        ValnoRoComponentManager.invalidateApiManager();
        ValnoRoComponentManager.getValnoRoApiManager(context, account);
    }

    @Test
    public void accountDatabaseIsCreatedAtTheCurrentSchema() {
        SQLiteDatabase db = ValnoRoComponentManager.getWdSQL().getReadableDatabase();
        try (Cursor version = db.rawQuery("PRAGMA user_version", null)) {
            assertTrue(version.moveToFirst());
            assertEquals(22, version.getInt(0));
        }
        Set<String> tables = new HashSet<>();
        try (Cursor c = db.rawQuery("select name from sqlite_master where type = 'table'", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        for (String table : new String[]{"workspace", "folder", "file", "user_data", "document_annotations",
                "document_annotation_users", "embedded_notifications", "entity", "user_detail"}) {
            assertTrue(table, tables.contains(table));
        }
    }

    @Test
    public void databaseOfVersion3IsUpgradedKeepingItsWorkspaces() {
        // The account's database as version 3 left it: workspace still has its first columns, last_accessed comes in step 3.
        ValnoRoComponentManager.clearWdSQL(context, account);
        ValnoRoComponentManager.invalidateApiManager();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath(account.name.hashCode() + ".db"), null);
        old.execSQL("create table workspace (id integer not null unique, name text not null, creation_date integer not null,"
                + " last_synced integer not null, last_cached integer, marked_for_cache integer, fully_synced integer,"
                + " json blob not null, current_total_files integer, primary key(id))");
        old.execSQL("create table folder (id integer not null unique, json blob not null)");
        old.execSQL("create table file (uuid text not null unique, json blob not null)");
        old.execSQL("create table user_data (email text not null, json text not null)");
        old.execSQL("insert into workspace values (7, 'Projects', 1, 2, 3, 1, 1, x'0102', 4)");
        old.setVersion(3);
        old.close();

        ValnoRoComponentManager.getValnoRoApiManager(context, account);
        SQLiteDatabase db = ValnoRoComponentManager.getWdSQL().getReadableDatabase();
        try (Cursor c = db.rawQuery("select name, json, current_total_files, marked_for_cache from workspace where id = 7", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Projects", c.getString(0));
            assertArrayEquals(new byte[]{1, 2}, c.getBlob(1));
            assertEquals(4, c.getInt(2));
            assertEquals(1, c.getInt(3));
        }
        try (Cursor c = db.rawQuery("select item_json, name from embedded_notifications", null)) {
            assertEquals(2, c.getColumnCount());
        }
        try (Cursor c = db.rawQuery("select name from sqlite_master where name = 'idx_workspace_marked_for_cache'", null)) {
            assertTrue(c.moveToFirst());
        }
    }

    @Test
    public void updatedFolderOfAWorkspaceIsStored() {
        FolderJson plans = new FolderJson();
        plans.setId(12);
        plans.setName("Plans");
        plans.setRoom("7");
        UpdatedWorkspaceFolderDataJson data = new UpdatedWorkspaceFolderDataJson();
        data.setFolderData(plans);
        UpdatedWorkspaceFoldersJson updated = new UpdatedWorkspaceFoldersJson();
        updated.setUpdatedWorkspacesData(Collections.singletonList(data));
        // as the cache proxy hands the server's answer on, with the call's arguments
        ValnoRoComponentManager.getValnoRoApiManager(context, account).getCacheUpdater()
                .updateListUsersWorkspacesUpdatedFolders(updated, new Object[]{new Object[]{null}});
        try (Cursor c = ValnoRoComponentManager.getWdSQL().getReadableDatabase().rawQuery("select name from folder where id = 12", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Plans", c.getString(0));
        }
    }

    @Test
    public void providerResetKeepsItsTablesAndTheEntityPaths() {
        ValnoRoDataContract.resetContentProvider(context);
        // a workspace kept for offline use and a document in it, as the provider stores them
        ContentValues workspace = new ContentValues();
        workspace.put("quick_search_key", "7");
        workspace.put("name", "Projects");
        workspace.put("entity_type", 3);
        workspace.put("sync_flag", 1);
        context.getContentResolver().insert(EntityDataContract.getContentUriForRoot(), workspace);
        ContentValues document = new ContentValues();
        document.put("quick_search_key", "doc-9");
        document.put("name", "Notes.txt");
        document.put("entity_type", 4);
        document.put("file_size", 100);
        assertNotNull(context.getContentResolver().insert(EntityDataContract.getContentUriForWorkspace("7", null), document));

        try (Cursor size = context.getContentResolver().query(EntityDataContract.getContentUriForEntityFileSize("7", null, 3), null, null, null, null)) {
            assertTrue(size.moveToFirst());
            assertEquals(100, size.getLong(0));
        }
        try (Cursor tasks = context.getContentResolver().query(BackgroundTaskDataContract.getContentUriForTaskByStatus(0, 0), null, null, null, null)) {
            assertEquals(1, tasks.getCount());
        }
        ContentValues user = new ContentValues();
        user.put("guid", "doc-9");
        assertNotNull(context.getContentResolver().insert(DocumentAnnotationsDataContract.getContentUriForDocumentAnnotationUsers(), user));
    }

    @Test
    public void annotationIsStoredEncryptedAndReadBackThroughTheProvider() throws Exception {
        String guid = "3f2504e0-4f89-11d3-9a0c-0305e82c3301";
        ContentValues user = new ContentValues();
        user.put("entity_id", guid);
        user.put("guid", guid);
        user.put("annoter_id", "ann@example.com");
        user.put("updateDate", "2026-12-15");
        user.put("annotation_visible_status", 1);
        assertTrue(DocumentAnnotationsDataHelper.insertOrUpdateDocumentAnnotationUsers(context,
                ValnoroSecureDataCrypter.getInstance().encryptContentValueForDocumentAnnotationUser(context, user)) > 0);

        ColorDto yellow = new ColorDto();
        yellow.setRed(1f);
        yellow.setGreen(1f);
        yellow.setBlue(0f);
        yellow.setObjType("AnnotationColor");
        Rectangle rect = new Rectangle(10f, 20f, 110f, 40f);
        rect.setObjType("AnnotationRectangle");
        MarkerInfo marker = new MarkerInfo(new Point(10f, 20f), new Point(110f, 20f), new Point(10f, 40f), new Point(110f, 40f));
        marker.setObjType("MarkerInfo");
        HighlightAnnotation highlight = new HighlightAnnotation(yellow, rect, Collections.singletonList(marker), 0, 2);
        highlight.setObjType("DocumentAnnotation");
        highlight.setUserAddress("ann@example.com");
        highlight.setLastModifiedDate(new Date(1765800000000L));

        assertTrue(DocumentAnnotationsDataHelper.insertNewAnnotationForDocument(context, account, guid, highlight) > 0);

        try (Cursor raw = ValnoRoComponentManager.getWdSQL().getReadableDatabase()
                .rawQuery("select annotation_json from document_annotations", null)) {
            assertTrue(raw.moveToFirst());
            assertTrue(!raw.getString(0).contains("ann@example.com"));
        }
        Map<Integer, List<Annotation>> pages = DocumentAnnotationsDataHelper.getAllDocumentAnnotationsForGUID(context, account, guid);
        assertNotNull(pages);
        assertEquals(1, pages.size());
        HighlightAnnotation read = (HighlightAnnotation) pages.values().iterator().next().get(0);
        assertEquals(110f, read.getRectangle().getX2(), 0.01f);
        assertEquals(1f, read.getAnnotationColor().getRed(), 0.01f);
    }
}
