package com.solmetro.valnoro.service.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound while documents are cached for offline use, so the process and its one
 * BackgroundUpdateManager outlive the screens that started the caching.
 */
public class BackgroundUpdateService extends Service {

    private final IBinder mBinder = new BackgroundUpdateServiceBinder();
    private BackgroundUpdateManager mBackgroundUpdateManager;

    public class BackgroundUpdateServiceBinder extends Binder {
        public BackgroundUpdateService getService() {
            return BackgroundUpdateService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BackgroundUpdateManager.setBackgroundUpdateService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        BackgroundUpdateManager.setBackgroundUpdateService(null);
        super.onDestroy();
    }

    public BackgroundUpdateManager getBackgroundUpdateManager() {
        return mBackgroundUpdateManager;
    }

    public void setBackgroundUpdateManager(BackgroundUpdateManager backgroundUpdateManager) {
        mBackgroundUpdateManager = backgroundUpdateManager;
    }
}
