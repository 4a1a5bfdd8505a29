package com.solmetro.valnoro.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.core.CoreServer;
import com.solmetro.valnoro.service.provider.WorkspacesFileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.FileInputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * WorkspacesFileProvider as another app (a file picker) reaches it through the ContentResolver:
 * its root, the workspaces, folders and documents, and a document opened for reading.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkspacesFileProviderTest {

    private static final String AUTHORITY = "com.valnoro.android.service.provider.files";

    @Test
    public void anotherAppListsTheRootAndOpensADocument() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CoreServer.signIn(app);
        ContentResolver resolver = app.getContentResolver();

        // This build runs in the container: its provider shows no root outside it.
        register(app);
        assertNull(resolver.query(DocumentsContract.buildRootsUri(AUTHORITY), null, (android.os.Bundle) null, null));

        // The same app built without the container (dynamics_app false) publishes its root.
        register(new ContextWrapper(app) {
            final Resources standalone = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.dynamics_app ? "false" : super.getString(id);
                }
            };

            @Override
            public Resources getResources() {
                return standalone;
            }
        });
        String root;
        try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(AUTHORITY), null, (android.os.Bundle) null, null)) {
            assertEquals(1, roots.getCount());
            roots.moveToFirst();
            assertEquals(CoreServer.EMAIL, roots.getString(roots.getColumnIndexOrThrow(Root.COLUMN_SUMMARY)));
            root = roots.getString(roots.getColumnIndexOrThrow(Root.COLUMN_DOCUMENT_ID));
        }

        String workspaces = child(resolver, root, app.getString(R.string.workspaces));
        String reports = child(resolver, workspaces, "Reports");
        String q1 = child(resolver, reports, "Q1");
        String report = child(resolver, q1, "report.pdf");
        assertTrue(report, report.startsWith(WorkspacesFileProvider.FILE_PREFIX));

        try (Cursor document = resolver.query(DocumentsContract.buildDocumentUri(AUTHORITY, report), null, (android.os.Bundle) null, null)) {
            assertTrue(document.moveToFirst());
            assertEquals("report.pdf", document.getString(document.getColumnIndexOrThrow(Document.COLUMN_DISPLAY_NAME)));
        }
        byte[] expected = Files.readAllBytes(new File(CoreServer.dir, "report.pdf").toPath());
        ParcelFileDescriptor fd = resolver.openFileDescriptor(DocumentsContract.buildDocumentUri(AUTHORITY, report), "r");
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {   // the stream closes the descriptor
            assertArrayEquals(expected, in.readAllBytes());
        }
    }

    /** Another app saves a new file into a workspace's folder: once written and read back, the server files it there. */
    @Test
    public void anotherAppSavesANewFileIntoAFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CoreServer.signIn(app);
        ContentResolver resolver = app.getContentResolver();
        register(app);
        String workspaces = child(resolver, WorkspacesFileProvider.ROOT, app.getString(R.string.workspaces));
        String q1 = child(resolver, child(resolver, workspaces, "Reports"), "Q1");

        android.net.Uri created = DocumentsContract.createDocument(resolver, DocumentsContract.buildDocumentUri(AUTHORITY, q1), "text/plain", "minutes.txt");
        ParcelFileDescriptor fd = resolver.openFileDescriptor(created, "w");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(fd.getFileDescriptor())) {   // the stream closes the descriptor
            out.write("Minutes of the meeting".getBytes());
        }
        resolver.query(created, null, (android.os.Bundle) null, null).close();

        child(resolver, q1, "minutes.txt");
    }

    /** The provider as Android attaches it from the manifest entry, in the given context. */
    private static void register(Context context) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        WorkspacesFileProvider provider = new WorkspacesFileProvider();
        provider.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(AUTHORITY, provider);
    }

    /** The id of the child with that display name, as a picker lists a directory. */
    private static String child(ContentResolver resolver, String parent, String name) {
        try (Cursor children = resolver.query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, parent), null, (android.os.Bundle) null, null)) {
            assertNotNull(parent, children);
            while (children.moveToNext()) {
                if (name.equals(children.getString(children.getColumnIndexOrThrow(Document.COLUMN_DISPLAY_NAME)))) {
                    return children.getString(children.getColumnIndexOrThrow(Document.COLUMN_DOCUMENT_ID));
                }
            }
        }
        throw new AssertionError(name + " not listed in " + parent);
    }
}
