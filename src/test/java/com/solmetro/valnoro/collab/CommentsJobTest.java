package com.solmetro.valnoro.collab;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.CommentsActivity;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Comments on a document, opened with the intent that the document menu builds (FolderAndDocumentListActivity). */
@RunWith(RobolectricTestRunner.class)
public class CommentsJobTest {

    @Test
    public void commentIsAddedAndRepliedTo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        String guid = CollabTestSupport.planGuid();
        WDFile plan = new WDFile(api.getWebOnlyApiClient().getDocumentInfo(guid));

        Intent i = new Intent(context, CommentsActivity.class);
        i.putExtra("guid", plan.getGuid());
        i.putExtra("document-name", plan.getName());
        i.putExtra("document_detail", plan);
        i.putExtra("workspace", plan.getRoom());
        i.putExtra("activeAccount", account);
        i.putExtra("user_detail", api.getWebOnlyApiClient().getUserData());
        CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, i).setup().get();
        CollabTestSupport.idle();

        post(comments, "First draft is ready");
        JsonNode list = CollabTestSupport.call("POST", "/documents/comment/list", "{\"documentUuid\":\"" + guid + "\"}").path("items");
        assertEquals(1, list.size());
        assertEquals("First draft is ready", list.get(0).path("data").asText());

        // the reply button of the comment just shown
        View thread = ((ViewGroup) comments.findViewById(R.id.comments_list_container)).getChildAt(0);
        thread.findViewById(R.id.btn_reply).performClick();
        post(comments, "Reviewed, thanks");
        list = CollabTestSupport.call("POST", "/documents/comment/list", "{\"documentUuid\":\"" + guid + "\"}").path("items");
        assertEquals(1, list.size());
        assertEquals("Reviewed, thanks", list.get(0).path("replyCommentsList").get(0).path("data").asText());
    }

    private static void post(CommentsActivity comments, String text) throws Exception {
        ((TextView) comments.findViewById(R.id.new_comment)).setText(text);
        comments.findViewById(R.id.post_btn).performClick();
        CollabTestSupport.idle();
    }
}
