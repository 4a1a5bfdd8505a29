package com.solmetro.valnoro.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.NewWorkspaceActivity;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A workspace made through the new-workspace screen, opened with the intent that startNewWorkspaceComposer builds. */
@RunWith(RobolectricTestRunner.class)
public class NewWorkspaceJobTest {

    @Test
    public void workspaceIsCreated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        Intent i = new Intent(context, NewWorkspaceActivity.class);
        i.putExtra("USER_DETAILS", ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient().getUserData());
        NewWorkspaceActivity screen = Robolectric.buildActivity(NewWorkspaceActivity.class, i).setup().get();
        CollabTestSupport.idle();

        ((TextView) screen.findViewById(R.id.etNewWorkspaceName)).setText("Budget 2027");
        ((TextView) screen.findViewById(R.id.etNewWorkspaceDesc)).setText("Figures for next year");
        screen.findViewById(R.id.btnCreate).performClick();
        CollabTestSupport.idle();

        boolean made = false;
        for (JsonNode room : CollabTestSupport.call("GET", "/rooms", null).path("items")) {
            made |= "Budget 2027".equals(room.path("name").asText()) && "Figures for next year".equals(room.path("description").asText());
        }
        assertTrue(made);
    }

    @Test
    public void adminTypedAfterTheLastChipIsMadeAdmin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        Intent i = new Intent(context, NewWorkspaceActivity.class);
        i.putExtra("USER_DETAILS", ValnoRoComponentManager.getValnoRoApiManager(context, account).getWebOnlyApiClient().getUserData());
        NewWorkspaceActivity screen = Robolectric.buildActivity(NewWorkspaceActivity.class, i).setup().get();
        CollabTestSupport.idle();

        // the admin's address typed, not yet made a chip, then Create
        ((TextView) screen.findViewById(R.id.etNewWorkspaceName)).setText("Audit 2027");
        ((TextView) screen.findViewById(R.id.acNewWorkspaceAddAdmin)).append("bob@example.com");
        screen.findViewById(R.id.btnCreate).performClick();
        CollabTestSupport.idle();

        String level = null;
        for (JsonNode room : CollabTestSupport.callAs(CollabTestSupport.tokenOf("bob@example.com"), "GET", "/rooms", null).path("items")) {
            if ("Audit 2027".equals(room.path("name").asText())) level = room.path("accessLevel").asText();
        }
        assertEquals("ADMIN", level);
    }
}
