/*
 * Posts, updates and cancels the app's status-bar notifications, and reads the notification
 * settings kept in the SDK's shared preferences. The public notify methods either build a
 * notification or take one from the caller. They set the auto-cancel or ongoing flags and pass it
 * to postNotification. postNotification drops it unless the show_notifications preference is on
 * and filterEventPreConditions accepts the id. Ids 300, 402 and 203 are never posted or cancelled
 * by id here. A tap on most notifications opens the launch activity through one PendingIntent,
 * which is built on first use and then kept in a static field.
 */
package com.solmetro.valnoro.watchdoxapi.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.sdk.R;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;

public class NotificationUtils {
    /**
     * Built lazily by getPendingIntentForApp from the first caller's application context, then
     * reused by every later notification for the life of the process.
     */
    private static PendingIntent mPendingIntentForApp;
    public static final int DOWNLOAD_COMPLETE_ID = 100;
    public static final int NOTIFICATION_DOCUMENT_DOWNLOAD_ID = 200;
    public static final int NOTIFICATION_DOCUMENT_DOWNLOAD__PAUSE_ID = 201;
    public static final int NOTIFICATION_WAITING_SYNC_ID = 203;
    public static final int NOTIFICATION_STRUCTURE_SYNC_ID = 300;
    public static final int NOTIFICATION_ERROR_ID = 400;
    public static final int NOTIFICATION_MEM_EXHAUSTED_ERROR_ID = 401;
    public static final int NOTIFICATION_PASSCODE_ID = 402;
    public static final int NOTIFICATION_ACCOUNT_ERROR_INVALID_GRANT_ID = 403;
    public static final int SECURE_DOWNLOAD_COMPLETE_ID = 500;

    public static final int NOTIFICATION_DOWNLOAD_FAILED_ID = 555;
    public static final int UPLOAD_NOTIFICATION = 600;
    public static final int UPLOAD_NOTIFICATION_COMPLETE = 601;


    /**
     * Returns 0 for the suppressed ids (300, 402, 203), so a caller can tell that nothing was
     * posted. For any other id it returns that id even when notifications are disabled and nothing
     * is shown. For example, id 400 returns 400.
     */
    public static int notifyStatus(Context context, String title, String text, int progress, int notificationId) {
        if (notificationId == NOTIFICATION_STRUCTURE_SYNC_ID || notificationId == NOTIFICATION_PASSCODE_ID || notificationId == NOTIFICATION_WAITING_SYNC_ID) {
            return 0;
        }

        if (isNotificationEnabled(context)) {
            PendingIntent pendingIntentForApp = getPendingIntentForApp(context);
            Notification notification = NotificationUtils.createNotification(context, title, text, progress, pendingIntentForApp);
            // Structure-sync ids have already returned above, so in practice only
            // DOCUMENT_DOWNLOAD_ID (200) takes the ongoing branch. An ongoing notification cannot
            // be swiped away, and it stays until removeNotification cancels that id.
            if (notificationId == NOTIFICATION_STRUCTURE_SYNC_ID || notificationId == NOTIFICATION_DOCUMENT_DOWNLOAD_ID) {
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
            } else {
                notification.flags |= Notification.FLAG_AUTO_CANCEL; // Hide the notification after its selected
            }

            postNotification(context, notification, notificationId);
        }

        return notificationId;
    }


    /**
     * Reposts a notification the caller already holds under the same id, so the system replaces
     * the one on screen instead of adding another. A null notification is ignored.
     */
    public static void notifyStatus(Context context, String title, String text, int progress, int notificationId, Notification notification) {
        if (notificationId == NOTIFICATION_STRUCTURE_SYNC_ID || notificationId == NOTIFICATION_PASSCODE_ID || notificationId == NOTIFICATION_WAITING_SYNC_ID){
            return;
        }

        if (isNotificationEnabled(context)) {
            if (notification == null) {
                return;
            }

            updateNotification(context, title, text, progress, notificationId, notification, getPendingIntentForApp(context));
            if (notificationId == NOTIFICATION_STRUCTURE_SYNC_ID || notificationId == NOTIFICATION_DOCUMENT_DOWNLOAD_ID) {
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                // FLAG_ONLY_ALERT_ONCE stops each repeated progress post from sounding or
                // vibrating again.
                notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            } else {
                notification.flags |= Notification.FLAG_AUTO_CANCEL;// Hide the notification after its selected
            }

            postNotification(context, notification, notificationId);
        }
    }


    /**
     * Posts a fresh notification that disappears when tapped. Whether it appears still depends on
     * postNotification's checks.
     */
    public static void notifyError(Context context, String title, String text, int notificationId) {
        if (notificationId == NOTIFICATION_STRUCTURE_SYNC_ID || notificationId == NOTIFICATION_PASSCODE_ID || notificationId == NOTIFICATION_WAITING_SYNC_ID){
            return;
        }

        if (isNotificationEnabled(context)) {
            Notification mNotification = createNotification(context, title, text, 0, getPendingIntentForApp(context));
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            postNotification(context, mNotification, notificationId);
        }
    }

    /**
     * Unlike the other overloads, this one skips the isNotificationEnabled check and changes the
     * passed notification's flags even when notifications are off. postNotification still blocks
     * the actual post in that case. The notification must be non-null, or updateNotification
     * throws NullPointerException.
     */
    public static void notifyError(Context context, String title, String text, int notificationId,Notification notification) {
        if (notificationId == NOTIFICATION_STRUCTURE_SYNC_ID || notificationId == NOTIFICATION_PASSCODE_ID || notificationId == NOTIFICATION_WAITING_SYNC_ID){
            return;
        }

        updateNotification(context, title, text, 0, notificationId, notification, getPendingIntentForApp(context));
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        postNotification(context, notification, notificationId);
    }


    /**
     * Cancels the id whatever the show_notifications preference says, so an ongoing download
     * notification can still be removed after the user turns notifications off.
     */
    public static void removeNotification(Context context, int notificationId) {
        if (notificationId == NOTIFICATION_STRUCTURE_SYNC_ID || notificationId == NOTIFICATION_PASSCODE_ID || notificationId == NOTIFICATION_WAITING_SYNC_ID){
            return;
        }

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(notificationId);
    }


    /**
     * Every post in this class goes through here except notifyDownloadCompletion, which calls the
     * manager directly. Re-posting with an existing id replaces that notification.
     */
    private static void postNotification(Context context, Notification notification, int notificationId) {
        if (notificationId == NOTIFICATION_STRUCTURE_SYNC_ID || notificationId == NOTIFICATION_PASSCODE_ID || notificationId == NOTIFICATION_WAITING_SYNC_ID){
            return;
        }

        if (isNotificationEnabled(context) && filterEventPreConditions(context, notificationId)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notificationId, notification);
        }
    }


    /**
     * With a data network, any id other than 300, 402 and 203 passes. Without one,
     * DOCUMENT_DOWNLOAD_ID is blocked so no download progress shows while offline. For example,
     * offline id 200 gives false and offline id 400 gives true.
     */
    private static boolean filterEventPreConditions(Context context, int notificationId) {
        return notificationId != NOTIFICATION_STRUCTURE_SYNC_ID && notificationId != NOTIFICATION_PASSCODE_ID && notificationId != NOTIFICATION_WAITING_SYNC_ID &&
                (NetworkHelper.isDataNetworkAvailable(context) || (notificationId != NOTIFICATION_STRUCTURE_SYNC_ID && notificationId != NOTIFICATION_DOCUMENT_DOWNLOAD_ID));
    }


    /**
     * Uses the platform builder with a title, text, small icon and content intent. The returned
     * notification has FLAG_SHOW_LIGHTS added, and callers add their own flags before posting.
     */
    private static Notification createNotification(Context context, String title, String text, int progress, PendingIntent pendingIntentForApp) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntentForApp);
        Notification notification = builder.build();

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        return notification;
    }


    /**
     * Only ORs the show-lights and only-alert-once flags into the existing notification, so the
     * title and text already set on it are what gets shown.
     */
    private static void updateNotification(Context context, String title, String text, int progress, int notificationId, Notification notification, PendingIntent pendingIntentForApp) {
        if (notificationId == NOTIFICATION_STRUCTURE_SYNC_ID || notificationId == NOTIFICATION_PASSCODE_ID || notificationId == NOTIFICATION_WAITING_SYNC_ID){
            return;
        }

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

    }

    /**
     * Targets the launch activity by explicit component name with the MAIN/LAUNCHER action and
     * category. It uses the application context, so no Activity is held by the static cache.
     */
    private static PendingIntent getPendingIntentForApp(Context context) {
        if(mPendingIntentForApp == null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            ComponentName c	= new ComponentName("com.solmetro.valnoro", "com.solmetro.valnoro.activity.LaunchActivity");
            intent.setComponent(c);
            mPendingIntentForApp = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
        }
        return mPendingIntentForApp;
    }

    /**
     * Has no suppressed-id check of its own, but postNotification still drops ids 300, 402 and
     * 203. So NOTIFICATION_PASSCODE_ID posts nothing through here.
     */
    public static void notifyPasscode(Context context, String title, String text, int notificationId) {
        if (isNotificationEnabled(context)) {
            Notification mNotification = createNotification(context, title, text, 0, getPendingIntentForApp(context));
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            postNotification(context, mNotification, notificationId);
        }
    }

    /**
     * Always posts under DOWNLOAD_COMPLETE_ID, so a newer completion replaces an older one. It
     * uses a fixed channel id and posts regardless of the show_notifications preference or the
     * network.
     */
    public static void notifyDownloadCompletion(Context context, long downloadReference, String title, String text, PendingIntent pendingIntentForApp) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "blackberry_workspaces");
        builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntentForApp);
        Notification mNotification = builder.build();

        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(DOWNLOAD_COMPLETE_ID, mNotification);
    }

    /**
     * Cancels every notification this app has shown, ongoing ones included.
     */
    public static void ClearAllNotifications(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancelAll();
    }

    public static void HideAllNotification(Context context) {
        HideAllNotifiactionManually(context);
    }

    /**
     * The preference key is global, not per account. When the user has never set it, notifications
     * are on.
     */
    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(context);

        return prefs.getBoolean("show_notifications", true);
    }

    /**
     * The key is per account via getAccountedPrefKey. It defaults to false, so the pop-up shows
     * until the user opts out.
     */
    public static boolean isNotificationPopUpDoNotShowAgain(Context context){
        SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(context);
        String key = ValnoRoAccountManager.getAccountedPrefKey("notifications_disabled_do_not_show_again", context);
        return prefs.getBoolean(key, false);
    }

    public static boolean isNotificationVibrate(Context context) {
        SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(context);
        String key = ValnoRoAccountManager.getAccountedPrefKey("notifications_vibrate", context);

        return prefs.getBoolean(key, true);
    }

    /**
     * The system default notification ringtone's title is looked up on every call, even when a
     * stored per-account title will be returned instead.
     */
    public static String getNotificationSoundTitle(Context context) {
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(context, defaultUri);
        String defaultTitle = r.getTitle(context);

        SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(context);
        String key = ValnoRoAccountManager.getAccountedPrefKey("notifications_sound_title", context);
        return prefs.getString(key, defaultTitle);
    }

    public static Uri getNotificationSound(Context context) {
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(context);
        String key = ValnoRoAccountManager.getAccountedPrefKey("notifications_sound", context);
        // A stored per-account Uri string wins. Otherwise the system default notification sound is
        // used.
        String soundPath = prefs.getString(key, defaultUri.toString());
        // "sheket" marks a silent notification sound
        if("sheket".equals(soundPath)) {
            return null;
        }

        return Uri.parse(soundPath);
    }

    /**
     * Uses NotificationManagerCompat, with the same effect as ClearAllNotifications.
     */
    private static void HideAllNotifiactionManually(Context context) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancelAll();
    }

    /**
     * Notify the user about an account error (invalid grant).
     */
    public static void notifyInvalidGrantError(Context context, String title, String text, int notificationId) {
        if (isNotificationEnabled(context)) {
            // The tap opens the invalid-grant dialog activity instead of the launch activity.
            // SINGLE_TOP reuses the activity if it is already on top of its task. This
            // PendingIntent is built on each call and is not cached.
            Intent accountsIntent = new Intent();
            ComponentName c = new ComponentName("com.solmetro.valnoro", "com.solmetro.valnoro.activity.InvalidGrantDialogActivity");
            accountsIntent.setComponent(c);
            accountsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, accountsIntent, 0);
            // No auto-cancel flag is set, so tapping does not remove this notification.
            Notification notification = createNotification(context, title, text, 0, pendingIntent);
            postNotification(context, notification, notificationId);
        }
    }

}
