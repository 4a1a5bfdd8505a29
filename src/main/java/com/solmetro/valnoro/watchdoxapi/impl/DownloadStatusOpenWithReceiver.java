/*
 * Download-complete receiver that opens the finished file. It loads the download's info, derives a
 * MIME type from the local file's extension, and starts the viewer intent that ContentUtils
 * returns, if there is one. DocumentDownloadHelper enables it in place of DownloadStatusReceiver
 * when actions after download are disabled and copying is not blocked.
 */
package com.solmetro.valnoro.watchdoxapi.impl;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.watchdoxapi.utils.ContentUtils;

public class DownloadStatusOpenWithReceiver extends DownloadStatusReceiver
{ 	

    private static String TAG = DownloadStatusOpenWithReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        try {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // A missing id extra defaults to 0.
                long downloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                populateDownloadInfo(context, downloadID);

                WDLog.getLog().debug(getClass(), "Starting intent for id " + downloadID);

                    // substring(1) drops the leading dot, e.g. ".../Report.PDF" gives "pdf". With
                    // no dot, fileExt returns null, and the resulting NullPointerException is
                    // logged by the catch below.
                    String exten = fileExt(mDownloadLocalUri.toString()).substring(1);
                    MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();
                    String mimeType = mimeTypes.getMimeTypeFromExtension(exten);
                Intent intentForUri = ContentUtils.getIntentForContentView(context, mDownloadLocalUri, mimeType);
                    if (intentForUri != null) {
                        context.startActivity(intentForUri);
                    }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Returns the extension with its dot, in lower case. The query is dropped first, then the text
     * is cut at "%" or "/". Example: "a.pdf%20x?v=1" gives ".pdf", and "x/a.b/c" gives ".b".
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") == -1) {
            return null;
        }
        else {
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }

}
