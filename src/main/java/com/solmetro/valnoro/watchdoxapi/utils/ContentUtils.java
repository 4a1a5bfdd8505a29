/*
 * Builds ACTION_VIEW intents for local files, taking the MIME type from the file extension. On
 * Android N and later it exposes the file through a FileProvider content URI under AUTHORITY. The
 * intent is returned only if some installed activity can handle it.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

public class ContentUtils {

    /**
     * Must match the authority of a FileProvider declared in the manifest, or getUriForFile fails.
     */
    public static final String AUTHORITY = "com.solmetro.valnoro.content.provider";

    public static String getMimeTypeForFile(String filePath) {
        String mimeType = null;
        // With no dot the index is 0, and with a trailing dot it equals the length; both cases
        // give null, while "a/report.pdf" yields "pdf".
        int extensionIdx = filePath.lastIndexOf(".") + 1;
        if (extensionIdx > 0 && extensionIdx < filePath.length()) {
            String extension = filePath.substring(extensionIdx);
            if (!TextUtils.isEmpty(extension)) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(extension);
            }
        }
        return mimeType;
    }

    public static Intent getIntentForContentView(Context context, String oldFilePath) {
        File file = new File(oldFilePath);
        return getIntentForContentView(context, Uri.fromFile(file), getMimeTypeForFile(oldFilePath));
    }

    public static Intent getIntentForContentView(Context context, Uri uri, String mimeType) {
        Intent intentForView = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intentForView.setDataAndType(uri, mimeType);
        } else {
            File f = new File(uri.getPath());
            Uri newUri = FileProvider.getUriForFile(context, ContentUtils.AUTHORITY, f);
            intentForView.setDataAndType(newUri, mimeType);
        }

        // The read grant lets the viewing app open the content URI, and NEW_TASK allows starting
        // it from a non-Activity context.
        intentForView.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intentForView.resolveActivity(context.getPackageManager()) != null) {
            return intentForView;
        } else {
            return null;
        }
    }
}
