/*
 * Stores one GUID-to-path pair by inserting a guid and path row at the document-path URI built for
 * the same GUID, and reports success when the resolver returns a non-null row URI.
 */
package com.solmetro.valnoro.storage.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.solmetro.valnoro.storage.contentprovider.DocumentPathDataContract.DocumentPathColumns;

public class DocumentPathHelper {
    public static boolean insertDocumentPath(Context context, String documentGuid, String documentPath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DocumentPathColumns.GUID, documentGuid);
        contentValues.put(DocumentPathColumns.PATH, documentPath);
        Uri uri = DocumentPathDataContract.getContentUriForTask(documentGuid);
        return context.getContentResolver().insert(uri, contentValues) != null;
    }
}
