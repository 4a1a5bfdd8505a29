package com.solmetro.valnoro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.authenticator.WDAndroidAccountManager;
import com.solmetro.valnoro.model.ValnoroNotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/** Push messages of the account's site (a shared folder, a shared file), delivered to the messaging service, become notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushMessageOfTheSiteIsShownAsANotification() {
        Context context = signedInToTheSite();

        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("pushNotificationsType", "SHARED_FOLDER")
                .putExtra("siteUrl", "https://SITE.example")
                .putExtra("sender", "bob@example.com")
                .putExtra("url", "https://site.example/ngdox/#/folder/1");
        Robolectric.buildService(ValnoroMessagingService.class, push).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertTrue(shown.size() >= 1);

        // a shared file is shown as well
        Intent file = new Intent(push).putExtra("pushNotificationsType", "SHARED_FILE").putExtra("documentNotificationDataJsonList",
                "[{\"fileName\":\"budget.txt\",\"url\":\"https://site.example/ngdox/#/documents/d1?from=push\"}]");
        Robolectric.buildService(ValnoroMessagingService.class, file).create().startCommand(0, 2);
        assertTrue(Shadows.shadowOf(manager).getAllNotifications().size() > shown.size());
        shown = Shadows.shadowOf(manager).getAllNotifications();

        // a message of another site is dropped
        Intent other = new Intent(push).putExtra("siteUrl", "https://other.example").putExtra("url", "https://other.example/ngdox/#/folder/2");
        Robolectric.buildService(ValnoroMessagingService.class, other).create().startCommand(0, 3);
        assertEquals(shown.size(), Shadows.shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void sharedFileWhoseLinkHasNoQueryIsShownAndItsTapKeepsTheSummary() {
        Context context = signedInToTheSite();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // two shared files, the link of each without a query part
        for (String name : new String[] {"plan", "budget"}) {
            String url = "https://site.example/ngdox/#/documents/" + name;
            Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("pushNotificationsType", "SHARED_FILE")
                    .putExtra("siteUrl", "https://site.example").putExtra("sender", "bob@example.com").putExtra("url", url)
                    .putExtra("documentNotificationDataJsonList", "[{\"fileName\":\"" + name + ".txt\",\"url\":\"" + url + "\"}]");
            Robolectric.buildService(ValnoroMessagingService.class, push).create().startCommand(0, 1);
        }
        // the two files and their group's summary
        assertEquals(3, Shadows.shadowOf(manager).getAllNotifications().size());

        // the first one tapped: LaunchActivity hands its intent on; the summary stays for the other one
        Notification first = Shadows.shadowOf(manager).getAllNotifications().stream()
                .filter(n -> (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0).findFirst().get();
        Intent tapped = Shadows.shadowOf(first.contentIntent).getSavedIntent();
        manager.cancel(tapped.getIntExtra("fcm.valnoro.notificationid", 0));
        ValnoroNotificationManager.getInstance(context).onNotificationRemovedReply(context, tapped);
        assertEquals(2, Shadows.shadowOf(manager).getAllNotifications().size());
    }

    /** The app with ann's account of https://site.example, the active one. */
    private static Context signedInToTheSite() {
        Context context = RuntimeEnvironment.getApplication();
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, "ann@example.com", "https://site.example");
        WDAndroidAccountManager.get(context).addAccountExplicitly(account, null, null);
        WDAndroidAccountManager.get(context).setUserData(account, "server_url", "https://site.example");
        ValnoRoAccountManager.setActiveAccount(account, context);
        return context;
    }
}
