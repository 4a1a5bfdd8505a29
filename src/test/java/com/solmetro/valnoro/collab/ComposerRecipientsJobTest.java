package com.solmetro.valnoro.collab;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.ComposerActivity;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.json.UserDataJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The composer's recipient field, in send mode as the document menu opens it (FolderAndDocumentListActivity.startComposer). */
@RunWith(RobolectricTestRunner.class)
public class ComposerRecipientsJobTest {

    @Test
    public void emptyOrInvalidRecipientIsRefusedWithTheComposersMessage() throws Exception {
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

        composer.findViewById(R.id.btnShare).performClick();
        CollabTestSupport.idle();
        assertEquals(composer.getString(R.string.composer_error_no_recipients_share), alertMessage());

        ((MultiAutoCompleteTextView) composer.findViewById(R.id.mactvTo)).setText("bob@");
        composer.findViewById(R.id.btnShare).performClick();
        CollabTestSupport.idle();
        assertEquals(composer.getString(R.string.setEmailErrorMessage), alertMessage());
    }

    private static String alertMessage() {
        Dialog alert = ShadowDialog.getLatestDialog();
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }
}
