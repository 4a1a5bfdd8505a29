/*
 * Turns system download-manager broadcasts into this app's own completion notifications. When a
 * download completes, populateDownloadInfo looks up that download's row and stores its status,
 * local URI, media type and title in the instance fields. postDownloadStatusNotification then
 * reads those fields, so the lookup must run first. The notification's tap intent opens a content
 * viewer when the download succeeded and the file can be opened. Otherwise, and when the system
 * notification is clicked, it opens the system downloads screen.
 */
package com.solmetro.valnoro.watchdoxapi.impl;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.watchdoxapi.utils.ContentUtils;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DownloadStatusReceiver extends BroadcastReceiver {

    protected Uri mDownloadLocalUri;
    protected int mDownloadStatus;
    private String mDownloadTitle;
    BroadcastReceiver broadcastReceiver;
    protected boolean isDownloadInfoMissing;
    protected String mMediaType;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // When the broadcast carries no download id, 0 is used as the id. That id is then used
            // for the lookup and for the notification.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            populateDownloadInfo(context, id);
            // A notification is posted only when the query found a row for this id. An empty or
            // null cursor leaves nothing to report.
            if (!isDownloadInfoMissing) {
                postDownloadStatusNotification(context, mDownloadStatus, id);
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                Intent intentDM = getIntentForDownloadManager();
                // The intent carries FLAG_ACTIVITY_NEW_TASK because a receiver's context is not an
                // activity.
                context.startActivity(intentDM);
            }
    }

    private void postDownloadStatusNotification(Context context, int downloadStatus, long downloadId) {

        // The tap intent is built now, from the fields that populateDownloadInfo just filled.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                getIntentForContent(context, downloadId, downloadStatus, mDownloadLocalUri, mMediaType),0);

        String successMessage;

        if(downloadStatus == DownloadManager.STATUS_SUCCESSFUL){
            successMessage = context.getString(R.string.download_successful_notification);
        }else{
            successMessage = context.getString(R.string.download_failure_notification);
        }
        NotificationUtils.notifyDownloadCompletion(context, downloadId, mDownloadTitle, successMessage, contentIntent);
    }

    protected Intent getIntentForContent(Context context, long downloadId, int downloadStatus, Uri downloadLocalUri, String mediaType) {
        Intent intentToLaunchContent = null;
        // Because of the short-circuit, the file is probed only for successful downloads. The URI
        // may hold a value from an earlier broadcast, since it is written only on success.
        if((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && checkURIExist(context,downloadLocalUri)){
            intentToLaunchContent = ContentUtils.getIntentForContentView(context, downloadLocalUri, mediaType);
        }

        // If unable to launch file viewer or failed to download,
        // open download manager's view download screen.
        if(intentToLaunchContent == null){
            // Covers both a failed download and the case where no viewer intent could be resolved.
            intentToLaunchContent = getIntentForDownloadManager();
        }

        return intentToLaunchContent;
    }

    /**
     * This method checks whether a uri exists in local storage.
     * @param context application context.
     * @param uri containing a document uri.
     * @return true if uri exists, false otherwise.
     */
    protected boolean checkURIExist(Context context, Uri uri){
        // Only FileNotFoundException counts as missing. Any other IOException, including one from
        // close, still returns true.
        boolean result = true;
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            parcelFileDescriptor.close();
        } catch (FileNotFoundException e) {
            result = false;
        }catch (IOException e) {
            /**
             * do nothing.
            */
        }
        return result;
    }

    protected Intent getIntentForDownloadManager(){
        Intent downloadManIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        downloadManIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return downloadManIntent;
    }

    protected void populateDownloadInfo(Context context, long downloadId){
        Cursor downloadResultCursor = null;
        try {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query downloadQuery = new DownloadManager.Query();
            downloadQuery.setFilterById(downloadId);

            downloadResultCursor = downloadManager.query(downloadQuery);

            // moveToFirst returns false for a cursor with no rows, so a download that is no longer
            // listed is flagged as missing.
            if ((downloadResultCursor != null) && (downloadResultCursor.moveToFirst())) {

                //Retrieve download status
                mDownloadStatus = downloadResultCursor.getInt(downloadResultCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));


                // The local URI and media type are read only for successful downloads. The title
                // is read for every status.
                if(mDownloadStatus == DownloadManager.STATUS_SUCCESSFUL){
                    String mediaUriStr = downloadResultCursor.getString(downloadResultCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
                    mDownloadLocalUri = Uri.parse(mediaUriStr);
                    mMediaType = downloadResultCursor.getString(downloadResultCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE));
                }

                mDownloadTitle = downloadResultCursor.getString(downloadResultCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));

                isDownloadInfoMissing = false;
            }else{
                isDownloadInfoMissing = true;
            }

        }catch (Exception e){
            //Do nothing
        }finally {
            // The cursor is closed in finally, so it is released even when a column lookup throws.
            if (downloadResultCursor != null) {
                downloadResultCursor.close();
            }
        }
    }
}
