package com.solmetro.valnoro.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.solmetro.valnoro.activity.LaunchActivity;
import com.solmetro.valnoro.activity.LogoutActivity;
import com.solmetro.valnoro.activity.SendSupportActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.utils.CommonMenuHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Sign out of the active account: the account is gone and the app starts over. */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {

    @Test
    public void signOutRemovesTheAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = ScreensTestSupport.signIn(app);
        SendSupportActivity screen = Robolectric.buildActivity(SendSupportActivity.class).setup().get();
        CommonMenuHandler.signOut(screen, account);
        Intent logout = shadowOf(screen).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), logout.getComponent().getClassName());
        LogoutActivity activity = Robolectric.buildActivity(LogoutActivity.class, logout).setup().get();
        // The sign-out runs in the background, then starts the app over.
        Intent next = null;
        for (int i = 0; i < 100 && !isLaunch(next); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(isLaunch(next));
        assertEquals(0, AccountManager.get(app).getAccountsByType(account.type).length);
        assertNull(ValnoRoAccountManager.getActiveAccount(app));
    }

    private static boolean isLaunch(Intent intent) {
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(LaunchActivity.class.getName());
    }
}
