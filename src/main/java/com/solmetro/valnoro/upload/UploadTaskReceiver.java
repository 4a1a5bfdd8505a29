package com.solmetro.valnoro.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the actions of the upload notification: pause, resume, cancel, and send without Wi-Fi.
 */
public class UploadTaskReceiver extends BroadcastReceiver {

    public static final String NO_WIFI_RESUME_ACTION = "com.solmetro.valnoro.upload.NO_WIFI_RESUME";
    public static final String RESUME_ACTION = "com.solmetro.valnoro.upload.RESUME";
    public static final String PAUSE_ACTION = "com.solmetro.valnoro.upload.PAUSE";
    public static final String STOP_ACTION = "com.solmetro.valnoro.upload.STOP";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UploadManager uploadManager = UploadManager.getUploadManager(context.getApplicationContext());
        if (uploadManager == null || action == null) {
            return;
        }
        switch (action) {
            case PAUSE_ACTION:
                uploadManager.pauseUpload();
                break;
            case RESUME_ACTION:
                uploadManager.resumeUpload();
                break;
            case STOP_ACTION:
                uploadManager.stopUpload();
                break;
            case NO_WIFI_RESUME_ACTION:
                uploadManager.forceUploadAll();
                break;
            default:
                break;
        }
    }
}
