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
        Context context = RuntimeEnvironment.getApplication();
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, "ann@example.com", "https://site.example");
        WDAndroidAccountManager.get(context).addAccountExplicitly(account, null, null);
        WDAndroidAccountManager.get(context).setUserData(account, "server_url", "https://site.example");
        ValnoRoAccountManager.setActiveAccount(account, context);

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
}
