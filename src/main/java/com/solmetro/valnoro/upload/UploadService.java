package com.solmetro.valnoro.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound while uploads run, so the process and its one UploadManager outlive the screens that
 * queued them.
 */
public class UploadService extends Service {

    private final IBinder mBinder = new UploadBinder();
    private UploadManager mUploadManager;

    public class UploadBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UploadManager.setUploadService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        UploadManager.setUploadService(null);
        super.onDestroy();
    }

    public UploadManager getUploadManager() {
        return mUploadManager;
    }

    public void setUploadManager(UploadManager uploadManager) {
        mUploadManager = uploadManager;
    }
}
