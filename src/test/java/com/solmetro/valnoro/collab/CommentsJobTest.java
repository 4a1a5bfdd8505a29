package com.solmetro.valnoro.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.CommentsActivity;
import com.solmetro.valnoro.autocomplete.adapter.ContactDetail;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Comments on a document, opened with the intent that the document menu builds (FolderAndDocumentListActivity). */
@RunWith(RobolectricTestRunner.class)
public class CommentsJobTest {

    private String guid;

    @Test
    public void commentIsAddedAndRepliedTo() throws Exception {
        CommentsActivity comments = open();
        post(comments, "First draft is ready");
        assertNotNull(onServer("First draft is ready"));

        thread(comments, "First draft is ready").findViewById(R.id.btn_reply).performClick();
        post(comments, "Reviewed, thanks");
        assertEquals("Reviewed, thanks", onServer("First draft is ready").path("replyCommentsList").get(0).path("data").asText());
    }

    @Test
    public void commentIsEditedAndDeleted() throws Exception {
        CommentsActivity comments = open();
        post(comments, "Typo in teh plan");

        // the comment's actions, then Edit
        thread(comments, "Typo in teh plan").findViewById(R.id.comment_actions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_comment_row_menu_button).performClick();
        post(comments, "Typo in the plan");
        assertNull(onServer("Typo in teh plan"));
        assertNotNull(onServer("Typo in the plan"));

        // the comment's actions, then Delete, then the confirmation
        thread(comments, "Typo in the plan").findViewById(R.id.comment_actions).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_comment_menu_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CollabTestSupport.idle();
        assertNull(onServer("Typo in the plan"));
    }

    @Test
    public void typedMentionIsSuggestedAndPostedAsMention() throws Exception {
        CommentsActivity comments = open();
        MultiAutoCompleteTextView field = comments.findViewById(R.id.new_comment);
        field.requestFocus();
        field.setText("Please check @b");
        field.setSelection(field.length());
        field.append("o");       // typed at the cursor
        CollabTestSupport.idle();

        // the organization's people whose name or address holds "bo" are offered; bob is picked
        assertTrue("suggestions shown", field.isPopupShowing());
        ListAdapter suggestions = field.getAdapter();
        int bob = -1;
        for (int n = 0; n < suggestions.getCount(); n++) {
            if ("bob@example.com".equals(((ContactDetail) suggestions.getItem(n)).getEmail())) bob = n;
        }
        assertTrue("bob is suggested", bob >= 0);
        field.setListSelection(bob);
        field.performCompletion();
        CollabTestSupport.idle();

        comments.findViewById(R.id.post_btn).performClick();
        CollabTestSupport.idle();
        assertNotNull(onServer("Please check <Bob><@bob@example.com>"));
    }

    @Test
    public void personMentionedTwiceIsPostedAsTwoMentions() throws Exception {
        CommentsActivity comments = open();
        MultiAutoCompleteTextView field = comments.findViewById(R.id.new_comment);
        field.requestFocus();
        for (String typed : new String[]{"Ask @b", "or @b"}) {
            field.append(typed);
            field.setSelection(field.length());
            field.append("o");
            CollabTestSupport.idle();
            for (int n = 0; n < field.getAdapter().getCount(); n++) {
                if ("bob@example.com".equals(((ContactDetail) field.getAdapter().getItem(n)).getEmail())) field.setListSelection(n);
            }
            field.performCompletion();
            CollabTestSupport.idle();
        }
        comments.findViewById(R.id.post_btn).performClick();
        CollabTestSupport.idle();
        // each picked person is followed by two spaces
        assertNotNull(onServer("Ask <Bob><@bob@example.com>  or <Bob><@bob@example.com>"));
    }

    @Test
    public void mentionPickedLaterKeepsTheTextThatBeginsWithAnAt() throws Exception {
        CommentsActivity comments = open();
        MultiAutoCompleteTextView field = comments.findViewById(R.id.new_comment);
        field.setText("@all: the plan is late, @b");
        field.setSelection(field.length());
        field.requestFocus();
        field.append("o");
        CollabTestSupport.idle();
        // the keyboard's pick of bob, suggested for the word typed last: only that word is replaced
        assertEquals("bob@example.com", ((ContactDetail) field.getAdapter().getItem(0)).getEmail());
        field.onCommitCompletion(new android.view.inputmethod.CompletionInfo(0, 0, null));
        CollabTestSupport.idle();
        assertEquals("@all: the plan is late, bob@example.com  ", field.getText().toString());
    }

    @Test
    public void filterKeepsTheCommentsThatMentionMe() throws Exception {
        CollabTestSupport.signIn(RuntimeEnvironment.getApplication());
        guid = CollabTestSupport.planGuid();
        String gina = CollabTestSupport.tokenOf("gina@example.com");
        for (String text : new String[]{"Ann, see page 2 <Ann Owner><@ann@example.com>", "Page 3 needs figures"}) {
            CollabTestSupport.callAs(gina, "POST", "/documents/comment/create", "{\"documentUuid\":\"" + guid + "\",\"data\":\"" + text + "\"}");
        }
        CommentsActivity comments = open();
        assertTrue(shown(comments, "Page 3 needs figures"));

        // the menu's filter, then "Mentions me"
        Shadows.shadowOf(comments).clickMenuItem(R.id.action_more);
        CollabTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.show_mentions_me).performClick();
        CollabTestSupport.idle();
        assertTrue(shown(comments, "Ann, see page 2 "));
        assertFalse(shown(comments, "Page 3 needs figures"));
    }

    @Test
    public void externalDocumentsCommentIsPostedAndTellsTheOneItNames() throws Exception {
        CollabTestSupport.signIn(RuntimeEnvironment.getApplication());
        String contracts = null;
        for (JsonNode w : CollabTestSupport.call("GET", "/rooms", null).path("items")) if ("Contracts".equals(w.path("name").asText())) contracts = w.path("uuid").asText();
        // draft.txt in the external workspace Contracts, by the guid that its list gives (its path and workspace)
        String draft = "{\"workspaceGuid\":\"" + contracts + "\",\"path\":\"/sites/legal/Drafts/draft.txt\"}";
        CommentsActivity comments = open(java.net.URLEncoder.encode("/sites/legal/Drafts/draft.txt|Cmis-Room=" + contracts, "UTF-8"));
        post(comments, "Terms agreed <Bob><@bob@example.com>");

        assertEquals("Terms agreed <Bob><@bob@example.com>", CollabTestSupport.call("POST", "/transient/workspace/comment/list", draft).path("items").get(0).path("data").asText());
        JsonNode told = CollabTestSupport.callAs(CollabTestSupport.tokenOf("bob@example.com"), "POST", "/notifications/embedded/all/list", "{}").path("items").get(0);
        assertEquals("USER_MENTIONED_IN_COMMENT", told.path("actionType").asText());
    }

    private CommentsActivity open() throws Exception {
        return open(null);
    }

    /** The comments of the document of that guid (plan.pdf where none is given). */
    private CommentsActivity open(String document) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        // the document list is reached through the home page, which has loaded ann's workspaces (HomePageActivity)
        com.solmetro.valnoro.utils.ValnoroUtils.listRoomsByType(api.getSyncedCacheApiClient(), true, false, true);
        com.solmetro.valnoro.utils.ValnoroUtils.updateWorkspacesInSingleton(context, account);
        guid = document != null ? document : CollabTestSupport.planGuid();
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
        return comments;
    }

    private static void post(CommentsActivity comments, String text) throws Exception {
        ((TextView) comments.findViewById(R.id.new_comment)).setText(text);
        comments.findViewById(R.id.post_btn).performClick();
        CollabTestSupport.idle();
    }

    /** Whether a shown thread's main comment begins with text (a mention shows as the person's name). */
    private static boolean shown(CommentsActivity comments, String text) {
        ViewGroup list = comments.findViewById(R.id.comments_list_container);
        for (int n = 0; n < list.getChildCount(); n++) {
            View child = list.getChildAt(n);
            TextView data = child.findViewById(R.id.comment_data);
            if (child.getVisibility() == View.VISIBLE && data != null && data.getText().toString().startsWith(text)) return true;
        }
        return false;
    }

    /** The shown thread whose main comment reads text. */
    private static View thread(CommentsActivity comments, String text) {
        ViewGroup list = comments.findViewById(R.id.comments_list_container);
        for (int n = 0; n < list.getChildCount(); n++) {
            TextView data = list.getChildAt(n).findViewById(R.id.comment_data);
            if (data != null && text.contentEquals(data.getText())) return list.getChildAt(n);
        }
        throw new AssertionError("no thread shows " + text);
    }

    /** The server's top-level comment on the document with that text, or null. */
    private JsonNode onServer(String text) throws Exception {
        for (JsonNode c : CollabTestSupport.call("POST", "/documents/comment/list", "{\"documentUuid\":\"" + guid + "\"}").path("items")) {
            if (text.equals(c.path("data").asText())) return c;
        }
        return null;
    }
}
