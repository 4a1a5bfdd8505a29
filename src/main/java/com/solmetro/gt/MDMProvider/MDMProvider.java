package com.solmetro.gt.MDMProvider;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The provider service that MDMProviderControl starts and binds: it keeps the app's process up,
 * in the foreground with MDMProviderControl's notification when one was given.
 */
public class MDMProvider extends Service {
    private final IBinder binder = new Binder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MDMProviderControl control = MDMProviderControl.getInstance();
        if (control.getNotificationID() != -1 && control.getNotification() != null) {
            startForeground(control.getNotificationID(), control.getNotification());
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
