package com.solmetro.valnoro.service.download;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;

/**
 * Takes the actions of the offline caching notification: pause, resume, resume without Wi-Fi,
 * and the settings where the storage limit is raised.
 */
public class BackgroundUpdateReceiver extends BroadcastReceiver {

    public static final String SETTINGS_ACTION = "com.solmetro.valnoro.service.download.SETTINGS";
    public static final String RESUME_ACTION = "com.solmetro.valnoro.service.download.RESUME";
    public static final String PAUSE_ACTION = "com.solmetro.valnoro.service.download.PAUSE";
    public static final String NO_WIFI_RESUME_ACTION = "com.solmetro.valnoro.service.download.NO_WIFI_RESUME";

    private static final String SETTINGS_ACTIVITY = "com.solmetro.valnoro.activity.ValnoroPreferencesActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SETTINGS_ACTION.equals(action)) {
            Intent settings = new Intent().setClassName(context, SETTINGS_ACTIVITY);
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settings);
            return;
        }
        Account account = ValnoRoAccountManager.getActiveAccount(context);
        if (account == null) {
            return;
        }
        BackgroundUpdateManager manager = BackgroundUpdateManager.getBackgroundUpdateManager(context.getApplicationContext(), account, null);
        if (PAUSE_ACTION.equals(action)) {
            manager.pauseCache();
        } else if (RESUME_ACTION.equals(action)) {
            manager.resumeCache();
        } else if (NO_WIFI_RESUME_ACTION.equals(action)) {
            manager.forceUpdateNoWifi(true);
        }
    }
}
