/*
 * Displays an invitation message passed in the extras under "extra_json_info" (its subject, body,
 * target name and icon) and offers a button that opens the message's link through LaunchActivity.
 * Before the screen is built, the message's workspace info is fetched through the API client, and
 * a failed fetch closes the activity. The message's object type decides the title source, the icon
 * and the Go To label. On up or back, LaunchActivity is started first when this is the app's only
 * task.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.databinding.ShowMessageActivityBinding;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.InvitationMessagesInfoJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.HashSet;

public class ShowMessageActivity extends AbstractBaseRoboSherlockFragmentActivity {

    private Account mAccount;
    private WorkspaceInfoJson mWorkspaceInfo;
    private InvitationMessagesInfoJson mInfoJson;
    private ShowMessageActivityBinding mBinding;

    /**
     * Kinds of invitation target; each one selects its own title source, icon and button text.
     */
    public enum JSONObjectType {
        WORKSPACE, FOLDER, DOCUMENT
    }

    /**
     * Builds the intent that opens this screen for a given message; NEW_TASK allows it to be
     * started from a non-activity context.
     */
    public static Intent getActivityIntent(Context context, InvitationMessagesInfoJson iMsg) {
        Intent i = new Intent(context, ShowMessageActivity.class);
        i.putExtra("extra_json_info", iMsg);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /** Initialise the activity */
    private void init() {
        setContentView(R.layout.show_message_activity);
        // The account must be set before getExtras, because the workspace lookup there uses it.
        mAccount = ValnoRoAccountManager.getActiveAccount(this);
        setTitle(R.string.permission_message);
        if (!getExtras()) {
            finish();
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mBinding = DataBindingUtil.setContentView(this, R.layout.show_message_activity);
        setTitleAndIcon();
        displayMessageInfo();

        mBinding.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBinding.btnGoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message link is passed as intent data to LaunchActivity, and this screen
                // closes once that is started.
                String link = mInfoJson.getLink();
                Intent intent = new Intent(ShowMessageActivity.this, LaunchActivity.class);
                intent.setData(Uri.parse(link));
                ShowMessageActivity.this.startActivity(intent);
                finish();
            }
        });
    }

    /** Read the message info from the extras and load its workspace info; return false on failure */
    private Boolean getExtras() {
        Bundle extras = getIntent().getExtras();
        Boolean result = false;
        // Fails when the extras or the message are missing, or when the workspace lookup throws
        // ValnoroSDKException; that exception is logged and the method returns false.
        if (extras == null) {
            WDLog.getLog().debug(this.getClass(), "Missing extras.");
            return result;
        }

        mInfoJson = (InvitationMessagesInfoJson) extras.get("extra_json_info");
        if (mInfoJson == null) {
            return result;
        }

        String workspaceUuid = mInfoJson.getWorkspaceUuid();
        try {
            mWorkspaceInfo = ValnoRoComponentManager.getValnoRoApiManager(this, mAccount)
                    .getWebAndCacheApiClient().getWorkspaceInfo(workspaceUuid);
            result = true;
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return result;
    }

    /** Return the type of the JSON object */
    private JSONObjectType  getJSONObjectType() {
        String containingObjectType = mInfoJson.getObjectType();
        // Maps the server's message type to a kind; any unknown type is treated as WORKSPACE, so a
        // WORKSPACE result does not prove a workspace message. A null type makes the string switch
        // throw.
        switch (containingObjectType) {
            case "WORKSPACE_INVITATION_MESSAGE":
                return JSONObjectType.WORKSPACE;
            case "FOLDER_INVITATION_MESSAGE":
                return JSONObjectType.FOLDER;
            case "DOCUMENT_INVITATION_MESSAGE":
                return JSONObjectType.DOCUMENT;
            default:
                return JSONObjectType.WORKSPACE;
        }
    }

    /** Return the Go To button text based on the JSON object type. */
    private String getGotoBtnText() {
        JSONObjectType type = getJSONObjectType();
        String text;

        switch (type) {
            case DOCUMENT:
                text = getText(R.string.show_message_activity_go_to_file).toString();
                break;
            case FOLDER:
                text = getText(R.string.open_containing_folder).toString();
                break;
            // The default case falls through into WORKSPACE, so unknown kinds get the workspace
            // label.
            default:
            case WORKSPACE:
                text = getText(R.string.show_message_activity_go_to_workspace).toString();
                break;
        }
        return text;
    }
    
    /** Set the title and icon based on the JSON object type. */
    private void setTitleAndIcon() {
        JSONObjectType type = getJSONObjectType();

        // Workspace messages take their title and icon from the fetched workspace info; the other
        // kinds use the object name in the message.
        if (type == JSONObjectType.WORKSPACE) {
            mBinding.tvFileName.setText(mWorkspaceInfo.getName());
            mBinding.iconPh.setVisibility(View.VISIBLE);
            mBinding.ivFileIcon.setVisibility(View.GONE);
            ValnoroUtils.SetWorkspaceIconResource(mWorkspaceInfo.getId(), mBinding.iconPh, mAccount, this);
        } else {
            Boolean isFolder = (type == JSONObjectType.FOLDER);
            String title = mInfoJson.getObjectName();
            mBinding.tvFileName.setText(title);

            if (isFolder) {
                mBinding.iconPh.setVisibility(View.VISIBLE);
                mBinding.ivFileIcon.setVisibility(View.GONE);
                // The folder icon is drawn with a fixed role "ADMINS", an empty capability set and
                // every flag false, since the message carries none of these details.
                ValnoroUtils.SetFolderIconResource(this,
                        mBinding.iconPh,
                        false,
                        "ADMINS",
                        new HashSet<>(),
                        false,
                        false);
            } else {
                // The document icon is chosen from the object name, so its extension decides the
                // image.
                mBinding.ivFileIcon.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(
                        this, title, ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));
            }
        }
    }

    /** Display the message info  */
    private void displayMessageInfo() {
        mBinding.tvSubject.setText(mInfoJson.getSubject());
        mBinding.tvBody.setText(mInfoJson.getMessage());
        mBinding.btnGoto.setText(getGotoBtnText());
    }

    /** On back, start the launch activity when this is the app's only task */
    private void handleBack() {
        // getAppTasks needs API 21. Starting LaunchActivity when this app has a single task means
        // finishing this screen leaves the app open on its launch screen.
        if ((Build.VERSION.SDK_INT >= 21) && (((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks().size() == 1)) {
            startActivity(new Intent(this, LaunchActivity.class));
        }
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            handleBack();
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        handleBack();
        super.onBackPressed();
    }
}
