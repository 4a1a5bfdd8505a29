package com.solmetro.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solmetro.launcher.controller.AppInfo;
import com.solmetro.launcher.json.PoliciesConverter;
import com.solmetro.launcher.models.Contact;
import com.solmetro.launcher.models.Policies;
import com.solmetro.launcher.presence.PresenceInfo;
import com.solmetro.launcher.presence.PresenceListener;
import com.solmetro.launcher.presence.PresenceManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The rules that the launcher's sync rests on: policy wire form and presence bands. */
@RunWith(RobolectricTestRunner.class)
public class LauncherRulesTest {

    @Test
    public void policiesTravelInActionFormAndMarkersWithoutAnId() throws Exception {
        PoliciesConverter converter = new PoliciesConverter();
        Map<String, Boolean> policies = new HashMap<>();
        policies.put("com.app.mail", true);
        policies.put("com.app.notes", false);
        JSONObject sent = new JSONObject(converter.serialize(new Policies("com.app", policies,
                Collections.<String, String>emptyMap())));
        assertEquals(1, sent.getInt("com.app.action.mail"));
        assertEquals(0, sent.getInt("com.app.action.notes"));

        JSONObject marker = new JSONObject(converter.serialize(new Policies(null,
                Collections.<String, Boolean>emptyMap(), Collections.singletonMap("k", "m"))));
        assertEquals("k", marker.getString("id"));
        assertEquals("m", marker.getString("marker"));

        Policies received = converter.deserialize(
                "[{\"id\":\"com.app\",\"com.app.action.mail\":1,\"com.app.action.notes\":2},{\"id\":\"k\",\"marker\":\"m\"}]");
        assertEquals(Boolean.TRUE, received.getPolicies().get("com.app.mail"));
        assertEquals(Boolean.FALSE, received.getPolicies().get("com.app.notes"));
        assertNull(received.getPolicies().get("id"));
        assertEquals("m", received.getMarkers().get("k"));
        assertEquals(Policies.EMPTY, converter.deserialize("not json"));
    }

    @Test
    public void presenceBandsPickTheIconAndOutOfOfficeItsMessage() {
        final PresenceInfo[] last = {null};
        PresenceListener listener = info -> last[0] = info;
        PresenceManager manager = PresenceManager.getInstance();
        manager.setEnabled(true);
        manager.addListener("a@example.com", listener);

        manager.updatePresence(Contact.createContact("1", "A", 4600, null, "a@example.com", null));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.presence_status_online_idle, last[0].getIconRes());

        manager.updatePresence(Contact.createContact("1", "A", 100000, "At lunch", "a@example.com", null));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.presence_status, last[0].getIconRes());
        assertEquals("At lunch", last[0].getStatusText());
        manager.removeListener(listener);
        manager.setEnabled(false);
    }
}
