/*
 * Polls the system DownloadManager for one download id on a background thread and mirrors its
 * progress in a notification whose id is that download id cast to int. The constructor builds a
 * query filtered by the id and clears the general download notification. doInBackground reads the
 * bytes so far and the status, and publishes progress until the total is reached, the download
 * fails or succeeds, or its row is gone. onProgressUpdate turns the byte count into a percentage
 * notification, and onPostExecute removes both notifications.
 */
package com.solmetro.valnoro.async;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.watchdoxapi.utils.NotificationUtils;

public class DownloadProgressManagerTask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "UpdateProgressTask";
    private long mdownloadID;
    private String mDestinationFilePath;
    Context mcontext;
    /**
     * Expected size of the file in bytes; it ends the loop and is the divisor for the percentage.
     */
    long mTotalBytes = 0;
    DownloadManager mDownloadManager;
    DownloadManager.Query mQuery;
    private android.app.NotificationManager notificationManager;
    private NotificationCompat.Builder mBuilder;

    public DownloadProgressManagerTask(long downloadID, Context context, long totalBytes, String destinationFilePath) {
        mTotalBytes = totalBytes;
        mcontext = context;

        notificationManager = (android.app.NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelled here and again in onPreExecute and onPostExecute, so the general download
        // notification does not stay next to the per-download one.
        notificationManager.cancel(NotificationUtils.NOTIFICATION_DOCUMENT_DOWNLOAD_ID);
        mDestinationFilePath = destinationFilePath;
        mdownloadID = downloadID;
        mDownloadManager = (DownloadManager) mcontext
                .getSystemService(Context.DOWNLOAD_SERVICE);
        mQuery = new DownloadManager.Query();
        mQuery.setFilterById(mdownloadID);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        notificationManager.cancel(NotificationUtils.NOTIFICATION_DOCUMENT_DOWNLOAD_ID); //clean notification
    }

    @Override
    protected void onPostExecute(Integer result) {
        notificationManager.cancel(NotificationUtils.NOTIFICATION_DOCUMENT_DOWNLOAD_ID); //clean notification
        // Removes the per-download progress notification, so none remains once polling ends,
        // whatever the final status.
        notificationManager.cancel((int) mdownloadID);

    }

    @Override
    protected Integer doInBackground(Void... arg0) {

        Cursor c = mDownloadManager.query(mQuery);
        int bytesSoFar = 0;
        int status = 0;
        c.close();
        c = mDownloadManager.query(mQuery);
        // With no row, bytesSoFar and status stay 0; the loop then publishes 0 once, finds no row
        // again and breaks, so the task returns 0.
        if (c.moveToFirst()) {
            bytesSoFar = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }
        c.close();

        // Poll the download manager until the download is complete, failed or successful
        while (bytesSoFar < mTotalBytes && status != DownloadManager.STATUS_FAILED && status != DownloadManager.STATUS_SUCCESSFUL) {
            publishProgress(bytesSoFar);
            c = mDownloadManager.query(mQuery);
            if (c.moveToFirst()) {
                bytesSoFar = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            } else {
                c.close();
                break;
            }
            c.close();
        }

        // The last status read, or 0 when the row was never found.
        return status;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // The 100L makes the product a long before the division; example: 250 of 1000 bytes gives
        // 25000 / 1000 = 25 percent.
        int perecentageDownloaded = (int) (values[0] * 100L / mTotalBytes);
        mBuilder = new NotificationCompat.Builder(mcontext, "blackberry_workspaces");
        mBuilder.setProgress(100, perecentageDownloaded, false);
        mBuilder.setContentTitle(mcontext.getString(R.string.downloading_file)).setSmallIcon(R.drawable.ic_notification).setContentText(perecentageDownloaded + "% " + mcontext.getString(R.string.so_percent_downloaded));
        Notification notification = mBuilder.build();
        // Reusing the download id as the notification id makes each update replace the last one
        // and lets onPostExecute cancel it.
        notificationManager.notify((int) mdownloadID, notification);
    }
}
