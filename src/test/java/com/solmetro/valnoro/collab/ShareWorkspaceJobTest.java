package com.solmetro.valnoro.collab;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ComposerActivity;
import com.solmetro.valnoro.activity.ShareWorkspaceActivity;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.valnoro.api.sdk.json.UserDataJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A workspace shared with a contributor and a visitor and a message, the screen opened as the workspace row menu opens it (AbstractBaseListActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShareWorkspaceJobTest {

    @Test
    public void workspaceIsSharedWithRolesAndMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        UserDataJson user = ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient().getUserData();
        String roomId = null;
        for (JsonNode room : CollabTestSupport.call("GET", "/rooms", null).path("items")) {
            if ("Projects".equals(room.path("name").asText())) roomId = room.path("id").asText();
        }

        Intent i = new Intent(context, ShareWorkspaceActivity.class);
        i.putExtra(ComposerActivity.ROOM_ID, roomId);
        i.putExtra(ShareWorkspaceActivity.WORKSPACE_NAME, "Projects");
        i.putExtra(ComposerActivity.USER_DETAILS, user);
        i.putExtra(ComposerActivity.COMPOSER_MODE_KEY, ComposerActivity.ComposerMode.SHARE_MODE.ordinal());
        if (user.getAbilities() != null) i.putExtra(ComposerActivity.EXCHANGES_POLICY, user.getAbilities().getExchangesPolicy());
        i.putExtra("account", account);
        ShareWorkspaceActivity screen = Robolectric.buildActivity(ShareWorkspaceActivity.class, i).setup().get();
        CollabTestSupport.idle();

        ((TextView) screen.findViewById(R.id.mactvContrib)).setText("erin@example.com");
        ((TextView) screen.findViewById(R.id.mactvVisitor)).setText("frank@example.com");
        ((TextView) screen.findViewById(R.id.etBody)).setText("Welcome to the projects");
        screen.findViewById(R.id.btnShare).performClick();
        CollabTestSupport.idle();

        assertEquals("CONTRIBUTOR", roleIn("Projects", "erin@example.com"));
        assertEquals("VIEWER", roleIn("Projects", "frank@example.com"));
    }

    private static String roleIn(String workspace, String email) throws Exception {
        for (JsonNode room : CollabTestSupport.callAs(CollabTestSupport.tokenOf(email), "GET", "/rooms", null).path("items")) {
            if (workspace.equals(room.path("name").asText())) return room.path("accessLevel").asText();
        }
        return null;
    }
}
