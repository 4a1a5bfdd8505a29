/*
 * Replays to the server, on a background thread, actions that were recorded locally while offline:
 * activity-log entries, document read confirmations and changed notification settings. It takes
 * two clients from the active account's API manager. The web-only client sends, and the cache-only
 * client holds the pending items. Each sender reads from the cache, sends through the web client,
 * then removes or marks the item locally. The three senders run in a fixed order, log actions
 * first, and a static flag makes a task that starts while another is running return at once.
 */
package com.solmetro.valnoro.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.LogActionType;
import com.valnoro.api.sdk.json.CreateActivityLogRecordJson;
import com.valnoro.api.sdk.json.DeviceTypeJson;
import com.valnoro.api.sdk.json.UserDeviceNotificationTypeSettingsJson;

import java.util.Date;
import java.util.List;

public class ReconnectActionsTask extends AsyncTask<Void, Void, Void> {

    /**
     * Static, so it is shared by every instance; it is set before the work and cleared after the
     * outer catch, so a run that throws still lets the next one proceed.
     */
    private static boolean mIsRunning;
    private Context mContext;

    public ReconnectActionsTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (mIsRunning) {
            return null;
        }
        mIsRunning = true;

        try {
            ValnoRoApiClient wdApiCloudDb = ValnoRoComponentManager.getValnoRoApiManager(mContext, ValnoRoAccountManager.getActiveAccount(mContext)).getWebOnlyApiClient();
            ValnoRoApiClient wdApiLocalDb = ValnoRoComponentManager.getValnoRoApiManager(mContext, ValnoRoAccountManager.getActiveAccount(mContext)).getCacheOnlyApiClient();

            sendLogActionsIfNeeded(wdApiCloudDb ,wdApiLocalDb);
            sendReadConfirmationsIfNeeded(wdApiCloudDb ,wdApiLocalDb);
            sendEmbeddedNotificationsConfigIfNeeded(wdApiCloudDb ,wdApiLocalDb);

        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        mIsRunning = false;
        return null;
    }

    private void sendEmbeddedNotificationsConfigIfNeeded(ValnoRoApiClient wdApiCloudDb, ValnoRoApiClient wdApiLocalDb) {
        try {
            if (wdApiLocalDb.wasUserDeviceNotificationSettingsListModifiedOffline()) {
                DeviceTypeJson deviceTypeJson = new DeviceTypeJson();
                deviceTypeJson.setDeviceType("ANDROID");
                UserDeviceNotificationTypeSettingsJson localSettings = wdApiLocalDb.getUserDeviceNotificationSettingsList(deviceTypeJson);
                localSettings.setDeviceType("ANDROID");
                wdApiCloudDb.setUserDeviceNotificationSettings(localSettings);
                // Marked synced only after the server call returns, so a failure leaves the
                // offline flag set and the next run sends the settings again.
                wdApiLocalDb.markUserDeviceNotificationSettingsListAsSynced();
            }
        } catch (Exception e1) {
            WDLog.getLog().printStackTrace(e1);
        }
    }

    private void sendLogActionsIfNeeded(ValnoRoApiClient wdApiCloudDb, ValnoRoApiClient wdApiLocalDb) {
        try {
            // Each cached entry is a '#'-separated string: field 0 is passed to logAction, field 1
            // names a LogActionType and field 2 is an epoch-millisecond time that also keys its
            // removal; for example "x#VIEW#1234" logs a VIEW dated 1234 ms after the epoch.
            String markedToLog = wdApiLocalDb.getLoggedAction();
            while (markedToLog != null) {
                String[] params = markedToLog.split("#");
                CreateActivityLogRecordJson createLogRecordJson = new CreateActivityLogRecordJson();
                createLogRecordJson.setApplication("Android");

                try {
                    // An unknown type name, or an entry with fewer than two fields, falls back to
                    // VIEW instead of dropping the entry.
                    createLogRecordJson.setType(LogActionType.valueOf(params[1]));
                }
                catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    createLogRecordJson.setType(LogActionType.VIEW);
                }

                // The client date is the send time, while the record's own date is the time stored
                // with the entry.
                createLogRecordJson.setClientDate(new Date());
                createLogRecordJson.setDate(new Date(Long.parseLong(params[2])));
                // Without a data network the loop stops and the entry stays cached for a later run,
                // as it does when the server call fails. The replay follows a successful reload: a
                // later start holding the app offline while it runs (app init) is no missing network.
                if (NetworkHelper.isDataNetworkAvailable(mContext, true)) {
                    wdApiCloudDb.logAction(params[0], createLogRecordJson);
                } else {
                    break;
                }
                wdApiLocalDb.removeLoggedAction(params[2]);
                // The loop re-reads the next pending entry, so it ends only when removals empty
                // the cache, the network is gone or a call throws.
                markedToLog = wdApiLocalDb.getLoggedAction();
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    private void sendReadConfirmationsIfNeeded(ValnoRoApiClient wdApiCloudDb, ValnoRoApiClient wdApiLocalDb) {
        try {
            // Each pair is (bundle id, version id); an exception stops the loop, leaving the pairs
            // already sent marked and the rest cached for the next run.
            List<Pair<String, String>> confirmationsCacheList = wdApiLocalDb.listCachedDocumentConfirmation();
            for (Pair<String, String> confirmationNode : confirmationsCacheList) {
                String bundleId = confirmationNode.first;
                String versionId = confirmationNode.second;
                wdApiCloudDb.addDocumentReadConfirmation(bundleId, versionId);
                wdApiLocalDb.markDocumentConfirmationSentToServer(bundleId, versionId);
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }
}
