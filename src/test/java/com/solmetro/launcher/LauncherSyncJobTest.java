package com.solmetro.launcher;

import static com.solmetro.launcher.LauncherTestSupport.call;
import static com.solmetro.launcher.LauncherTestSupport.containerSettings;
import static com.solmetro.launcher.LauncherTestSupport.idleUntil;
import static com.solmetro.launcher.LauncherTestSupport.launcherServer;
import static com.solmetro.launcher.LauncherTestSupport.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.solmetro.launcher.controller.LauncherController;
import com.solmetro.launcher.customization.CustomizationIcon;
import com.solmetro.launcher.customization.CustomizationManager;
import com.solmetro.launcher.launchpad.model.LaunchpadItem;
import com.solmetro.launcher.ordering.OrderingState;
import com.solmetro.launcher.policy.PolicyManager;
import com.solmetro.launcher.presence.PresenceInfo;
import com.solmetro.launcher.presence.PresenceListener;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.storage.CoachMarkStorage;
import com.solmetro.launcher.util.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Policy, ordering, icon customisation and presence sync with the replacement server's launcher services, as the container names them. */
@RunWith(RobolectricTestRunner.class)
public class LauncherSyncJobTest {

    private static final String DEVICE_KEY = (Build.MANUFACTURER.replaceAll("[^A-Za-z0-9]", "") + "_"
            + Build.MODEL.replaceAll("[^A-Za-z0-9]", "")).toUpperCase(Locale.ENGLISH);
    private static final String MARKER_KEY = "launchercustomizationsyncmarker_" + DEVICE_KEY;
    private static final String ORDERING_PATH = "/sync/launchercustomizationinfo_" + DEVICE_KEY;

    private Application app;

    @Before
    public void setUp() throws Exception {
        int port = launcherServer().launcherPort;
        app = RuntimeEnvironment.getApplication();
        containerSettings(new JSONObject()
                .put("config", new JSONObject().put("userId", "user@example.com"))
                .put("services", new JSONArray()
                        .put(service("com.solmetro.gdservice.launcher", "application", "Mail", "com.example.mail", null))
                        .put(service("com.solmetro.gdservice.launcher", "application", "Notes", "com.example.notes", null))
                        .put(service("com.solmetro.gdservice.launcher", "application", "App Store", "com.rim.mobilefusion.client.bbappStore", null))
                        .put(service("com.solmetro.gdservice.enterprise.launcher", "server", "launcher", null, port))
                        .put(service("com.solmetro.gdservice.enterprise.presence", "server", "presence", null, port))));
        HostingApp.getInstance().initialize(app);
    }

    @Test
    public void policiesOrderingAndIconFromTheServerAreStoredAndApplied() throws Exception {
        call("POST", "/launcher/policies", new JSONObject().put("id", "com.other.app").put("com.other.app.action.mail", 1).toString());
        call("POST", "/launcher/policies", new JSONObject().put("id", MARKER_KEY).put("marker", "m1").toString());
        call("PUT", ORDERING_PATH, new JSONObject().put("id", "launchercustomizationinfo")
                .put("UpdateTime", "1000").put("SyncMarker", "m1")
                .put("OrderedList", new JSONArray()
                        .put(new JSONObject().put("Type", "Application").put("App ID", "com.example.notes")
                                .put("ISASection", 0).put("IS_FAVORITE", 1).toString())
                        .put(new JSONObject().put("Type", "Application").put("App ID", "com.example.mail")
                                .put("ISASection", 0).put("IS_FAVORITE", 0).toString())).toString());
        String icon = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/server/launcher-icon.png")));
        JSONArray images = new JSONArray();
        for (String state : new String[] {"ACTIVE", "IDLE"}) {
            images.put(new JSONObject().put("device", "PHONE").put("state", state).put("image", icon));
        }
        call("PUT", "/sync/launchericoncustomization", new JSONObject().put("IconCustomization",
                new JSONObject().put("enable", true).put("serverVersion", "1").put("images", images)).toString());

        // authorized before the launcher first opens: the policies and markers arrive and are kept
        HostingApp.getInstance().setAuthorized(false);
        HostingApp.getInstance().setAuthorized(true);
        idleUntil(() -> "m1".equals(PolicyManager.getInstance().getMarker(MARKER_KEY)) && CustomizationManager.getInstance().isEnabled());
        assertEquals(Boolean.TRUE, CoachMarkStorage.loadPolicies(CoachMarkStorage.PolicyType.EXTERNAL).get("com.other.app.mail"));
        assertNotNull(CustomizationManager.getInstance().getIcon(DeviceUtils.CustomizationKey.PHONE, CustomizationIcon.IconState.IDLE));

        // the launcher's first opening applies the ordering that the kept marker names
        LauncherController controller = LauncherController.getInstance();
        idleUntil(() -> "m1".equals(CoachMarkStorage.load().localMarker));
        OrderingState.OrderingSnapshot stored = CoachMarkStorage.load();
        assertEquals("com.example.notes", stored.items.get(0).appId);
        List<LaunchpadItem> sections = controller.getSectionsModel().getSections();
        assertEquals("com.example.notes", sections.get(0).getApp().getAppId());
        assertTrue(sections.get(0).isFavorite());

        List<LaunchpadItem> edited = new ArrayList<>(sections);
        edited.get(1).setFavorite(true);
        controller.getOrderManager().saveOrder(edited);
        String newMarker = CoachMarkStorage.load().localMarker;
        assertNotEquals("m1", newMarker);
        idleUntil(() -> newMarker.equals(CoachMarkStorage.load().syncMarker));
        assertEquals(newMarker, new JSONObject(call("GET", ORDERING_PATH, null)).getString("SyncMarker"));
        assertTrue(call("GET", "/launcher/policies", null).contains(newMarker));

        // the app store's policy, off at the first opening, turned on: the next Reload lists it
        call("POST", "/launcher/policies", new JSONObject().put("id", "com.garrobex.feature").put("com.garrobex.feature.action.appstore", 1).toString());
        System.gc();
        controller.reload(true);
        idleUntil(() -> controller.getSectionsModel().getSections().size() == 3);
        assertEquals(3, controller.getSectionsModel().getSections().size());
    }

    @Test
    public void presenceArrivesThroughThePushChannel() throws Exception {
        final PresenceInfo[] received = {null};
        // the container opens the push channel with a token, and the subscription follows
        PresenceManager.getInstance().addListener("user@example.com", info -> received[0] = info);
        idleUntil(() -> received[0] != null);

        assertNotNull(PresenceManager.getInstance().getPresence());
        assertEquals(R.drawable.presence_status_busy, received[0].getIconRes());
    }

    @Test
    public void presenceKeepsReachingTheViewThatStays() throws Exception {
        final int[] updates = {0};
        PresenceListener leaving = info -> { };
        PresenceManager.getInstance().addListener("user@example.com", info -> updates[0]++);
        idleUntil(() -> updates[0] > 0);
        PresenceManager.getInstance().addListener("user@example.com", leaving);
        idleUntil(() -> updates[0] > 1);

        // the other view goes away: the poll before the presence expires still reaches this one
        PresenceManager.getInstance().removeListener(leaving);
        int seen = updates[0];
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        idleUntil(() -> updates[0] > seen);
        assertTrue(updates[0] > seen);
    }
}
