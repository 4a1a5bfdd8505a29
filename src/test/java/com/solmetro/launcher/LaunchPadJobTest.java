package com.solmetro.launcher;

import static com.solmetro.launcher.LauncherTestSupport.containerSettings;
import static com.solmetro.launcher.LauncherTestSupport.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.launcher.bis.security_screen.view.SecurityStatusActivity;
import com.solmetro.launcher.service.bis.BisControllerProvider;
import com.solmetro.valnoro.activity.LaunchActivity;
import com.solmetro.valnoro.activity.ValnoroPreferencesActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launcher button on a host screen, the launch pad it opens, its Settings tab and its shield. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPadJobTest {

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void buttonOpensLaunchPadWithTheContainersApps() throws Exception {
        // the container: its apps, the BIS entitlement and its security engine's assessment of the device
        containerSettings(new JSONObject()
                .put("config", new JSONObject().put("userId", "user@example.com").put("enterpriseIdActivated", false))
                .put("services", new JSONArray()
                        .put(service("com.solmetro.gdservice.launcher", "application", "Mail", "com.example.mail", null))
                        .put(service("com.solmetro.gdservice.launcher", "application", "Notes", "com.example.notes", null)))
                .put("entitlements", new JSONObject().put("com.garrobex.entitlement.geoanalytics", new JSONArray().put("1.0.0.0")))
                .put("bis", new JSONObject().put("name", "Device").put("checks", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("status", "HIGH").put("details",
                                new JSONArray().put(new JSONObject().put("text", "com.example.mail").put("status", "HIGH")))))));
        HostingApp.getInstance().setAuthorized(false);
        CoachMarks.reset();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(host.findViewById(R.id.launchpadButtonContainer));

        HostingApp.getInstance().setAuthorized(true);
        idle(500);
        ViewGroup coachMark = host.findViewById(R.id.launcher_coachmark_container);
        coachMark.getChildAt(0).performClick();
        idle(500);
        View button = host.findViewById(R.id.launchpadButton);
        assertEquals(View.VISIBLE, host.findViewById(R.id.launchpadButtonContainer).getVisibility());

        button.performClick();
        Intent launchPadIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(LaunchPadActivity.class.getName(), launchPadIntent.getComponent().getClassName());

        // the app's start, authorized by the container, hands itself to the launcher for its commands
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LaunchActivity app = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // the container's authorization reaches the analytics engine, which asks for the BIS entitlement
        LauncherTestSupport.idleUntil(() -> BisControllerProvider.get().isEnabled());
        LaunchPadActivity launchPad = Robolectric.buildActivity(LaunchPadActivity.class, launchPadIntent).setup().get();
        idle(100);
        RecyclerView apps = launchPad.findViewById(R.id.appsRecyclerView);
        RecyclerView favorites = launchPad.findViewById(R.id.favoritesRecyclerView);
        assertEquals(2, apps.getAdapter().getItemCount() + favorites.getAdapter().getItemCount());

        View shield = launchPad.findViewById(R.id.bisShield);
        assertEquals(View.VISIBLE, shield.getVisibility());
        shield.performClick();
        Intent securityIntent = shadowOf(launchPad).getNextStartedActivity();
        assertEquals(SecurityStatusActivity.class.getName(), securityIntent.getComponent().getClassName());
        SecurityStatusActivity security = Robolectric.buildActivity(SecurityStatusActivity.class, securityIntent).setup().get();
        assertEquals(security.getString(R.string.launcher_security_status_high),
                ((TextView) security.findViewById(R.id.shapeTitleTV)).getText().toString());
        assertEquals(2, ((RecyclerView) security.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // the button on the host shows the status as the badge over its backdrop at its corner, its icon in sight
        View backdrop = host.findViewById(R.id.bisOvalIV);
        Rect covered = new Rect();
        backdrop.getHitRect(covered);
        assertEquals(1f, backdrop.getAlpha(), 0);
        assertFalse(covered.contains(button.getWidth() / 2, button.getHeight() / 2));

        launchPad.findViewById(R.id.launchpad_tab_settings).performClick();
        idle(100);
        assertEquals(ValnoroPreferencesActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launchPad.isFinishing());
        assertEquals(100, shadowOf(launchPad).getResultCode());
    }
}
