/*
 * Builds one authenticator when the service is created and returns its binder to each bind
 * request; onDestroy only writes a log line.
 */
package com.solmetro.valnoro.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Bound service that exposes ValnoRoAuthenticator to the platform account system.
 */
public class ValnoRoAuthService extends Service {
    private static final String TAG = "ValnoRoAuthService";
    private ValnoRoAuthenticator mAuthenticator;
    public ValnoRoAuthService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // These messages are written only when verbose logging is enabled for this tag.
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "ValnoRo EmailAuthService Authentication Service started.");
        }
        // Created in onCreate, which the platform calls before onBind, so onBind always has a
        // binder to return.
        mAuthenticator = new ValnoRoAuthenticator(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "ValnoRo EmailAuthService Authentication Service stopped.");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "getBinder()...  returning the AccountAuthenticator binder for intent "
                    + intent);
        }
        return mAuthenticator.getIBinder();
    }
}
