package com.solmetro.valnoro.collab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ComposerActivity;
import com.solmetro.valnoro.activity.ListPermittedEntitiesActivity;
import com.solmetro.valnoro.activity.ManageSentPermissionsActivity;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.json.UserDataJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The composer in send mode, as the document menu opens it (FolderAndDocumentListActivity.startComposer). */
@RunWith(RobolectricTestRunner.class)
public class ComposerJobsTest {

    @Test
    public void emptyOrInvalidRecipientIsRefusedWithTheComposersMessage() throws Exception {
        ComposerActivity composer = openComposerOnPlan();

        composer.findViewById(R.id.btnShare).performClick();
        CollabTestSupport.idle();
        assertEquals(composer.getString(R.string.composer_error_no_recipients_share), alertMessage());

        ((MultiAutoCompleteTextView) composer.findViewById(R.id.mactvTo)).setText("bob@");
        composer.findViewById(R.id.btnShare).performClick();
        CollabTestSupport.idle();
        assertEquals(composer.getString(R.string.setEmailErrorMessage), alertMessage());
    }

    @Test
    public void documentIsSentToTwoRecipientsWithTheChosenPermission() throws Exception {
        ComposerActivity composer = openComposerOnPlan();
        // the recipients' permission (by default the organization's, view and print): the composer's chooser, then full access
        // among the permission screen's templates
        CollabTestSupport.touch(composer.findViewById(R.id.ivPermissionsActions));
        Intent chooser = Shadows.shadowOf(composer).getNextStartedActivity();
        ManageSentPermissionsActivity permission = Robolectric.buildActivity(ManageSentPermissionsActivity.class, chooser).setup().get();
        CollabTestSupport.touch(permission.findViewById(R.id.permissions_actions));
        CollabTestSupport.tap(ShadowDialog.getLatestDialog(), permission.getString(R.string.permission_template_full_access));
        Shadows.shadowOf(composer).receiveResult(chooser, Shadows.shadowOf(permission).getResultCode(), Shadows.shadowOf(permission).getResultIntent());
        assertEquals(permission.getString(R.string.permission_template_full_access), ((TextView) composer.findViewById(R.id.tvPermissionsDescription)).getText().toString());

        MultiAutoCompleteTextView to = composer.findViewById(R.id.mactvTo);
        to.append("bob@example.com");
        to.append(" ");          // a typed space makes the address a chip
        to.append("carl@example.com");
        composer.findViewById(R.id.btnShare).performClick();
        CollabTestSupport.idle();

        // a workspace document goes out as a copy (the composer's request is rooms/copy/exchange): each recipient can now open the copy sent to them, and copy from it
        for (String recipient : new String[]{"bob@example.com", "carl@example.com"}) {
            String bearer = CollabTestSupport.tokenOf(recipient);
            JsonNode sent = CollabTestSupport.callAs(bearer, "GET", "/documents?filter=SHARED_WITH_ME", null).path("items");
            assertEquals(1, sent.size());
            JsonNode doc = CollabTestSupport.callAs(bearer, "GET", "/documents/" + sent.get(0).path("guid").asText(), null);
            assertEquals("plan.pdf", doc.path("name").asText());
            assertEquals(CollabTestSupport.ANN, doc.path("sender").asText());
            assertTrue(doc.path("permissionsJson").path("copy").asBoolean());
        }
    }

    @Test
    public void permissionScreenOpenedOfflineWithNoUserDataKeptStillChooses() throws Exception {
        ComposerActivity composer = openComposerOnPlan();
        CollabTestSupport.touch(composer.findViewById(R.id.ivPermissionsActions));
        Intent chooser = Shadows.shadowOf(composer).getNextStartedActivity();
        // the device loses its connection: the account's cache holds no user data, and the web read on resume fails
        Shadows.shadowOf((ConnectivityManager) composer.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ManageSentPermissionsActivity permission = Robolectric.buildActivity(ManageSentPermissionsActivity.class, chooser).setup().get();
        CollabTestSupport.idle();
        CollabTestSupport.touch(permission.findViewById(R.id.permissions_actions));
        CollabTestSupport.tap(ShadowDialog.getLatestDialog(), permission.getString(R.string.permission_template_full_access));
        assertEquals(permission.getString(R.string.permission_template_full_access), ((TextView) permission.findViewById(R.id.permission_description)).getText().toString());
    }

    @Test
    public void sentCopysPermissionChangeThatIsNotSavedIsReported() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        // a copy of the plan sent to erin, as the composer sends one
        CollabTestSupport.call("POST", "/rooms/copy/exchange", "{\"documentGuid\":\"" + CollabTestSupport.planGuid() + "\",\"userRecipients\":[\"erin@example.com\"]}");
        String copy = CollabTestSupport.callAs(CollabTestSupport.tokenOf("erin@example.com"), "GET", "/documents?filter=SHARED_WITH_ME", null).path("items").get(0).path("guid").asText();

        // once the server's properties are loaded, the copy's Recipients, as its row menu in Sent items opens it (a 3.6.5
        // server's: rows offer their actions), then erin's row's Manage permissions
        CollabTestSupport.idle();
        ServerDependentValues.setServer("3.6.5", 0);
        try {
            Intent recipientsIntent = new Intent(context, ListPermittedEntitiesActivity.class);
            recipientsIntent.putExtra("document_details", new WDFile(api.getWebOnlyApiClient().getDocumentInfo(copy)));
            recipientsIntent.putExtra("account", account);
            recipientsIntent.putExtra(ListPermittedEntitiesActivity.PROTECT_IMAGES, api.getWebOnlyApiClient().getUserData().getAbilities().getExchangesPolicy().isProtectImagesInExchangeDocuments());
            ListPermittedEntitiesActivity recipients = Robolectric.buildActivity(ListPermittedEntitiesActivity.class, recipientsIntent).setup().get();
            CollabTestSupport.idle();
            CollabTestSupport.touch(((ListView) recipients.findViewById(R.id.permitted_entities_list)).getChildAt(0).findViewById(R.id.permissions_actions));
            ShadowDialog.getLatestDialog().findViewById(R.id.manage_permissions_recipients_list_button).performClick();
            ManageSentPermissionsActivity permission = Robolectric.buildActivity(ManageSentPermissionsActivity.class, Shadows.shadowOf(recipients).getNextStartedActivity()).setup().get();
            CollabTestSupport.idle();

            // the device loses its connection, then full access is chosen: the server never gets the change, and the screen says so
            Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            CollabTestSupport.touch(permission.findViewById(R.id.permissions_actions));
            CollabTestSupport.tap(ShadowDialog.getLatestDialog(), permission.getString(R.string.permission_template_full_access));
            CollabTestSupport.idle();
            assertEquals(permission.getString(R.string.serverErrorMessage), alertMessage());
        } finally {
            ServerDependentValues.setServer("3.0", 0);
        }
    }

    @Test
    public void twoSelectedDocumentsAreEachSentAsACopy() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        List<FolderOrDocument> selected = new ArrayList<>();
        for (String name : new String[]{"plan.pdf", "brief.pdf"}) selected.add(new WDFile(api.getWebOnlyApiClient().getDocumentInfo(CollabTestSupport.guidOf(name))));
        // a row's Send copy with two documents selected (FolderAndDocumentListActivity.startComposer)
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ComposerActivity.startComposerActivityForMultipleFiles(list, account, api.getWebOnlyApiClient().getUserData(), Consts.WorkspaceType.WORKSPACE, selected);
        ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
        CollabTestSupport.idle();
        MultiAutoCompleteTextView to = composer.findViewById(R.id.mactvTo);
        to.append("dave@example.com");
        to.append(" ");
        composer.findViewById(R.id.btnShare).performClick();
        for (int i = 0; i < 10 && !composer.isFinishing(); i++) CollabTestSupport.idle();

        // the sender's report, then one transaction for both (/documents/copy/multiple/exchange/async), polled till done: dave has a copy of each
        assertEquals(composer.getString(R.string.send_documents_success_message), ShadowToast.getTextOfLatestToast());
        List<String> received = new ArrayList<>();
        for (JsonNode d : CollabTestSupport.callAs(CollabTestSupport.tokenOf("dave@example.com"), "GET", "/documents?filter=SHARED_WITH_ME", null).path("items")) received.add(d.path("name").asText());
        assertTrue(received.containsAll(List.of("plan.pdf", "brief.pdf")));
    }

    @Test
    public void subjectAndMessageWithQuotesGoOutWithTheCopy() throws Exception {
        ComposerActivity composer = openComposerOnPlan();
        ((TextView) composer.findViewById(R.id.etSubject)).setText("Plan \"v2\"");
        ((TextView) composer.findViewById(R.id.etBody)).setText("See \"page 2\" in C:\\plans");
        MultiAutoCompleteTextView to = composer.findViewById(R.id.mactvTo);
        to.append("dave@example.com");
        to.append(" ");
        composer.findViewById(R.id.btnShare).performClick();
        CollabTestSupport.idle();

        // the request body stays JSON: dave is told with the subject and message as typed
        List<String> told = new ArrayList<>();
        for (JsonNode n : CollabTestSupport.callAs(CollabTestSupport.tokenOf("dave@example.com"), "POST", "/notifications/embedded/all/list", "{}").path("items"))
            told.add(n.path("subject").asText() + "|" + n.path("message").asText());
        assertTrue(told.toString(), told.contains("Plan \"v2\"|See \"page 2\" in C:\\plans"));
    }

    @Test
    public void readConfirmationStaysLockedForAUserWhoMayNotChangePermissions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(context, CollabTestSupport.signIn(context));
        ComposerActivity composer = openComposerOnPlan();
        // ann's organization offers read confirmation but lets her change no permissions: her user data as the app keeps it,
        // the only data the permission screen has once the device is offline
        ObjectNode data = (ObjectNode) new ObjectMapper().readTree(api.getWebOnlyApiClient().getUserData().getJson());
        data.put("canChangePermissions", false);
        ((ObjectNode) data.path("abilities")).put("enableReadConfirmation", true);
        ((ObjectNode) data.path("abilities").path("exchangesPolicy")).put("enableReadConfirmation", true);
        UserDataJson kept = api.getCacheOnlyApiClient().getUserData();
        api.getCacheUpdater().updateGetUserData(ValnoroSDKUtils.parseLazyJson(data.toString(), UserDataJson.class), null);
        Shadows.shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // the composer's permission row on a 3.6.5 server, which offers read confirmation: a finger's tap on its switch does not turn it
        ServerDependentValues.setServer("3.6.5", 0);
        try {
            CollabTestSupport.touch(composer.findViewById(R.id.ivPermissionsActions));
            ManageSentPermissionsActivity permission = Robolectric.buildActivity(ManageSentPermissionsActivity.class, Shadows.shadowOf(composer).getNextStartedActivity()).setup().get();
            CollabTestSupport.idle();
            CompoundButton readConfirmation = permission.findViewById(R.id.permission_read_confirmation);
            assertTrue(readConfirmation.isShown());
            boolean asked = readConfirmation.isChecked();
            CollabTestSupport.touch(readConfirmation);
            assertEquals(asked, readConfirmation.isChecked());
        } finally {
            ServerDependentValues.setServer("3.0", 0);
            // the app's cache as it was (the screens of the other jobs read it)
            if (kept != null) api.getCacheUpdater().updateGetUserData(kept, null);
            else ValnoRoComponentManager.getWdSQL().getWritableDatabase().delete("user_data", null, null);
        }
    }

    @Test
    public void policyOfSelectedGroupsAloneOffersSelectedGroups() {
        // the organization lets annotations be shared with selected groups only
        OrganizationPolicy policy = new OrganizationPolicy();
        policy.setIsAllowedToShareAnnotationsWithWorkspaceAdmins(false);
        policy.setIsAllowedToShareAnnotationsWithAllWorkspaceGroups(false);
        policy.setIsAllowedToShareAnnotationsWithSelectedGroups(true);
        policy.setIsAllowedToShareAnnotationsWithUsersManually(false);
        assertEquals(OrganizationPolicy.ShareState.SELECTED_GROUPS, policy.getShareState());
    }

    /** The composer in send mode on plan.pdf, as the document menu opens it. */
    private static ComposerActivity openComposerOnPlan() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = CollabTestSupport.signIn(context);
        ValnoRoApiManager api = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        UserDataJson user = api.getWebOnlyApiClient().getUserData();
        WDFile plan = new WDFile(api.getWebOnlyApiClient().getDocumentInfo(CollabTestSupport.planGuid()));

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ComposerActivity.startComposerActivity(list, account, new OrganizationPolicy(user.getOrganizationPolicyJson()), plan,
                ComposerActivity.ComposerMode.SEND_MODE, Consts.WorkspaceType.getWorkSpaceType(plan.getRoom(), false, false),
                ComposerActivity.ComposerSpecialTextMode.NONE, true, user);
        Intent started = Shadows.shadowOf(list).getNextStartedActivity();
        ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, started).setup().get();
        CollabTestSupport.idle();
        return composer;
    }

    private static String alertMessage() {
        Dialog alert = ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }
}
