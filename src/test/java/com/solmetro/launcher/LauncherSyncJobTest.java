package com.solmetro.launcher;

import static com.solmetro.launcher.LauncherTestSupport.containerSettings;
import static com.solmetro.launcher.LauncherTestSupport.idleUntil;
import static com.solmetro.launcher.LauncherTestSupport.service;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.solmetro.gd.push.PushChannel;
import com.solmetro.launcher.controller.LauncherController;
import com.solmetro.launcher.launchpad.model.LaunchpadItem;
import com.solmetro.launcher.ordering.OrderingState;
import com.solmetro.launcher.presence.PresenceInfo;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.storage.CoachMarkStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Policy, ordering and presence sync through the container stand-in's server list and push channel. */
@RunWith(RobolectricTestRunner.class)
public class LauncherSyncJobTest {

    private static final String DEVICE_KEY = (Build.MANUFACTURER.replaceAll("[^A-Za-z0-9]", "") + "_"
            + Build.MODEL.replaceAll("[^A-Za-z0-9]", "")).toUpperCase(Locale.ENGLISH);
    private static final String MARKER_KEY = "launchercustomizationsyncmarker_" + DEVICE_KEY;
    private static final String ORDERING_PATH = "/sync/launchercustomizationinfo_" + DEVICE_KEY;

    private LauncherTestSupport.RecordServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new LauncherTestSupport.RecordServer();
        app = RuntimeEnvironment.getApplication();
        containerSettings(new JSONObject()
                .put("config", new JSONObject().put("userId", "user@example.com"))
                .put("services", new JSONArray()
                        .put(service("com.solmetro.gdservice.launcher", "application", "Mail", "com.example.mail", null))
                        .put(service("com.solmetro.gdservice.launcher", "application", "Notes", "com.example.notes", null))
                        .put(service("com.solmetro.gdservice.enterprise.launcher", "server", "launcher", null, server.port()))
                        .put(service("com.solmetro.gdservice.enterprise.presence", "server", "presence", null, server.port()))));
        HostingApp.getInstance().initialize(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void policiesAndOrderingFromTheServerAreStoredAndApplied() throws Exception {
        server.records.put("/launcher/policies", new JSONArray()
                .put(new JSONObject().put("id", "com.other.app").put("com.other.app.action.mail", 1))
                .put(new JSONObject().put("id", MARKER_KEY).put("marker", "m1")).toString());
        server.records.put(ORDERING_PATH, new JSONObject().put("id", "launchercustomizationinfo")
                .put("UpdateTime", "1000").put("SyncMarker", "m1")
                .put("OrderedList", new JSONArray()
                        .put(new JSONObject().put("Type", "Application").put("App ID", "com.example.notes")
                                .put("ISASection", 0).put("IS_FAVORITE", 1).toString())
                        .put(new JSONObject().put("Type", "Application").put("App ID", "com.example.mail")
                                .put("ISASection", 0).put("IS_FAVORITE", 0).toString())).toString());
        LauncherController controller = LauncherController.getInstance();
        controller.reload(false);

        HostingApp.getInstance().setAuthorized(false);
        HostingApp.getInstance().setAuthorized(true);
        idleUntil(() -> "m1".equals(CoachMarkStorage.load().localMarker));

        assertEquals(Boolean.TRUE, CoachMarkStorage.loadPolicies(CoachMarkStorage.PolicyType.EXTERNAL).get("com.other.app.mail"));
        assertEquals("m1", CoachMarkStorage.loadMarkers().get(MARKER_KEY));
        OrderingState.OrderingSnapshot stored = CoachMarkStorage.load();
        assertEquals("m1", stored.localMarker);
        assertEquals("com.example.notes", stored.items.get(0).appId);
        List<LaunchpadItem> sections = controller.getSectionsModel().getSections();
        assertEquals("com.example.notes", sections.get(0).getApp().getAppId());
        assertTrue(sections.get(0).isFavorite());

        List<LaunchpadItem> edited = new ArrayList<>(sections);
        edited.get(1).setFavorite(true);
        controller.getOrderManager().saveOrder(edited);
        idleUntil(() -> server.received.containsKey("POST /launcher/policies"));

        String newMarker = CoachMarkStorage.load().localMarker;
        assertNotEquals("m1", newMarker);
        JSONObject submitted = new JSONObject(server.records.get(ORDERING_PATH));
        assertEquals(newMarker, submitted.getString("SyncMarker"));
        assertEquals(newMarker, new JSONObject(server.received.get("POST /launcher/policies")).getString("marker"));
        idleUntil(() -> newMarker.equals(CoachMarkStorage.load().syncMarker));
        assertEquals(newMarker, CoachMarkStorage.load().syncMarker);
    }

    @Test
    public void presenceArrivesThroughThePushChannel() throws Exception {
        server.records.put("/presence/subscriptions", new JSONObject().put("sequence", 4).put("expiry", 300)
                .put("contacts", new JSONArray().put(new JSONObject().put("email", "user@example.com")
                        .put("availability", 6500).put("secondaryPresence", "in-a-meeting"))).toString());
        final PresenceInfo[] received = {null};
        PresenceManager.getInstance().addListener("user@example.com", info -> received[0] = info);

        app.sendBroadcast(new Intent("com.solmetro.gd.push.EVENT.com.garrobex.launcher.pushchannel.presence")
                .setPackage(app.getPackageName()).putExtra("type", PushChannel.PushChannelEventType.Open.name())
                .putExtra("token", "t1"));
        idleUntil(() -> received[0] != null);

        assertNotNull(PresenceManager.getInstance().getPresence());
        assertEquals(R.drawable.presence_status_busy, received[0].getIconRes());
        JSONObject subscription = new JSONObject(server.received.get("POST /presence/subscriptions"));
        assertEquals("user@example.com", subscription.getJSONArray("contacts").getString(0));
    }
}
