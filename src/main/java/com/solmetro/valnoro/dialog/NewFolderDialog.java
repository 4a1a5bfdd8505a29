/*
 * Shows a dialog that asks for a new folder name, builds a CreateFolderJson for the current room
 * and parent folder, and hands it to a NewFolderTask. The request's shape depends on server
 * capability flags, on the legacy modified-date flag and on whether the room is a CMIS workspace.
 * In one branch the folder is addressed by full path, and in the other by a name plus a parent id
 * or parent GUID. Each dismiss inflates a fresh content view, so the same dialog can be shown
 * again with an empty field. A background check shows a read-confirmation note when the room's
 * root folder requires it.
 */
package com.solmetro.valnoro.dialog;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.async.NewFolderTask;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.EditText;

public class NewFolderDialog extends AlertDialog implements DialogInterface.OnDismissListener {

    /**
     * Room identifier passed as-is to every SDK lookup; for CMIS workspaces it also becomes the
     * room GUID of the request.
     */
    private String mRoomID;

    /**
     * Parent folder id, or null for the room root; it may be non-numeric, which the click handler
     * allows for.
     */
    private String mFolderId;

    private EditText mNameEditText;

    private Account mAccount;

    private FolderAndDocumentListActivity mFodAndDocAct;

    private Button mPositiveButton;

    /**
     * Holds the most recently started creation task.
     */
    private NewFolderTask mTask = null;

// Keeps the dialog from being clicked multiple times.
    private boolean mWasClicked = false;

    /**
     * Only stored here and reported by isExoRepo; nothing else in this dialog reads it.
     */
    private boolean mForExtRepo = false;
    /**
     * Copied from the activity once at construction and used as the parent GUID whenever the room
     * is a CMIS workspace.
     */
    private String mCmisPath;

    public boolean isExoRepo() {
        return mForExtRepo;
    }

    public NewFolderDialog(FolderAndDocumentListActivity fodAndDocAct, Account account, String roomID,
                           String folderId, boolean isForExtRepo) {
        super(fodAndDocAct);
        mFodAndDocAct = fodAndDocAct;
        this.mRoomID = roomID;
        this.mFolderId = folderId;
        this.mAccount = account;
        // Registered before init so that every dismissal rebuilds the content through onDismiss.
        setOnDismissListener(this);
        mCmisPath = mFodAndDocAct.geCmisPath();
        mForExtRepo = isForExtRepo;
        // Must run after mFodAndDocAct is assigned, because init reads the activity's resources.
        init();
    }

    /**
     * Returns the raw, untrimmed field text, unlike the click handler, which trims it.
     */
    public String getCurrentEditText() {
        return mNameEditText.getText().toString();
    }

    public void setCurrentEditText(String strText) {
        mNameEditText.setText(strText);
    }

    /**
     * Can be called more than once. On the first call mNameEditText is null and the view is simply
     * set; on later calls the previously shown view is swapped out.
     */
    private void init() {
        Context context = getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_new_folder, null);
        // Once the dialog was shown, setView no longer changes what it shows, so the new view takes
        // the shown one's place.
        if (mNameEditText != null) {
            // Relies on rlContentView being a direct child of the earlier inflated root, whose
            // parent panel then receives the new view with the same layout params.
            View shownView = (View) findViewById(R.id.rlContentView).getParent();
            ViewGroup panel = (ViewGroup) shownView.getParent();
            panel.removeView(shownView);
            panel.addView(view, shownView.getLayoutParams());
        }
        mNameEditText = view.findViewById(R.id.etNewFolderName);
        setView(view);

        final TextView tv = view.findViewById(R.id.folde_read_confirmation_note);
        // The server is asked off the UI thread; the note shows once it tells that confirmation is
        // required.
        tv.setVisibility(View.GONE);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return doesRequireReadConfirmation();
            }

            @Override
            protected void onPostExecute(Boolean required) {
                // Any failure in the check yields false, so the note simply stays hidden.
                if (required)
                    tv.setVisibility(View.VISIBLE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        setTitle(R.string.new_folder_dialog_title);

        // The title is set first and then cleared in landscape, so only portrait dialogs show it.
        if(mFodAndDocAct.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
            setTitle(null);
        String positiveButtonTitle = context.getString(R.string.new_folder_dialog_positive_button);
        // Null listeners only create the buttons; the positive button's real handler is attached
        // in onShow and does not close the dialog itself.
        setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonTitle, (DialogInterface.OnClickListener) null);
        String negativeButtonTitle = context.getString(R.string.cancel);
        setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonTitle, (DialogInterface.OnClickListener) null);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Buttons exist only once the dialog is shown, which is why the wiring happens
                // here instead of in init.
                mPositiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                mPositiveButton.setOnClickListener(new NewFolderDialogOnClickListener());
                mPositiveButton.setEnabled(false);
// Init the button value
                String strText = mNameEditText.getText().toString();
                // Text set before showing keeps the button usable, and the cursor moves to the
                // end, e.g. "Docs" gives selection 4.
                if (strText.trim().length() > 0) {
                    mPositiveButton.setEnabled(true);
                    int wPos = strText.length();
                    mNameEditText.setSelection(wPos);
                }

                mNameEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any edit re-arms the button, so a changed name can be submitted again
                        // after an earlier click.
                        mWasClicked = false;
                        String strCurrText = s.toString().trim();
                        mPositiveButton.setEnabled(strCurrText.length() > 0);
                        // Slashes are removed, e.g. " a/b " becomes "ab". The setText call
                        // re-enters this watcher, which then finds no slash and stops; it also
                        // drops the spaces that were trimmed.
                        if (strCurrText.length() > 0 && strCurrText.contains("/")) {
                            String strNewText = strCurrText.replace("/","");
                            mNameEditText.setText(strNewText);
                        }
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the content so the next show starts with a new, empty name field, then redraws it.
     */
    public void onDismiss(DialogInterface dialogInterface) {
        init();
        View contentView = findViewById(R.id.rlContentView);
        contentView.invalidate();
    }

    /**
     * Runs on a background thread. It returns true only when the web API reports Boolean.TRUE for
     * the room's root path "/". A missing workspace, a non-numeric workspace id or any API error
     * gives false.
     */
    private boolean doesRequireReadConfirmation() {
        WorkspaceInfoJson wpJson = ValnoroSdkCmis.getWorkspace(mRoomID);
        if (wpJson != null){
            try {
                GetFolderInfoJson json = new GetFolderInfoJson();
                json.setRoomId(Integer.parseInt(wpJson.getId()));
                json.setPath("/");
                FolderJson folderJson = ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().getFolderInfo(json);
                if (folderJson.getReadConfirmationRequired() != null && folderJson.getReadConfirmationRequired().equals(Boolean.TRUE)){
                    return true;
                }
            } catch (Exception e){
                WDLog.getLog().printStackTrace(e);
                return false;
            }
        }
        return false;
    }

    private class NewFolderDialogOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            String name = mNameEditText.getText().toString().trim();
            // nothing to create without a name
            if (TextUtils.isEmpty(name)) {
                return;
            }

// This is needed to avoid the interface to be executed multiple clicks.
            if (mWasClicked == true) {
                return;
            }

            mWasClicked = true;

            CreateFolderJson createFolderJson = new CreateFolderJson();
            // The device type is set only when the server reports folder-id support, and is taken
            // from the API app name value.
            if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_IDS) != null) {
                createFolderJson.setDeviceType(DeviceType.valueOf(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME)));
            }

            // Path-based branch: used only when the server lacks modified-date support and the
            // room is not a CMIS workspace.
            if (!ValnoroSDKUtils.isServerSupportsModifiedDate && !ValnoroSdkCmis.isWorkspaceCmis(mRoomID)) {
                String path = "/";
                try {
                    String parentFolderGuid = null;
                    if (null != mFolderId) {
                        FolderJson folder = ValnoRoComponentManager.getValnoRoApiManager(
                                mFodAndDocAct, mAccount).getCacheOnlyApiClient().getFolder(mRoomID, mFolderId);
                        // If the cached folder has no data or the call fails, path stays "/" and
                        // no parent GUID is known.
                        try {
                            path = folder.getFullPath();
                            parentFolderGuid = folder.getUuid();
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                    // With GUID support and a known parent GUID, the request uses parent GUID plus
                    // name; otherwise it uses a full path.
                    if ((ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null) && !ValnoroSdkCmis.isWorkspaceCmis(mRoomID) &&
                            parentFolderGuid != null) {
                            createFolderJson.setParentGuid(parentFolderGuid);
                            createFolderJson.setName(name);
                    } else {
                        // Example: path "/" with name "Reports" gives "/Reports", and path "/A"
                        // gives "/A/Reports".
                        path = path + ("/".equals(path) ? "" : "/") + name;
                        createFolderJson.setPath(path);
                    }
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            } else {
                if (null != mFolderId) {
                    // Name-based branch: a parent GUID is preferred, then the numeric parent id.
                    // With no folder id, neither is set here and the later steps choose the root.
                    String parentFolderGuid = ValnoroUtils.getFolderGuidFromId(mRoomID, mFolderId);
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null &&
                            !ValnoroSdkCmis.isWorkspaceCmis(mRoomID) && parentFolderGuid != null) {
                        createFolderJson.setParentGuid(parentFolderGuid);
                    } else {
                        try {
                            createFolderJson.setParentId(Integer.parseInt(mFolderId));
                        } catch (Exception e) {
                            // A non-numeric folder id fails parseInt and falls back to the
                            // workspace's root folder UUID, when one exists.
                            if (ValnoroSdkCmis.getWorkspace(mRoomID).getRootFolderUuid() != null) {
                                createFolderJson.setParentGuid(ValnoroSdkCmis.getWorkspace(mRoomID).getRootFolderUuid());
                            }
                        }
                    }
                }
                createFolderJson.setName(name);
            }

            // For CMIS workspaces this overrides any parent chosen above with the activity's CMIS
            // path.
            if (ValnoroSdkCmis.isWorkspaceCmis(mRoomID)) {
                createFolderJson.setParentGuid(mCmisPath);
                createFolderJson.setRoomGuid(mRoomID);
            } else {
                // A new WorkspaceInfoJson stays in place if the cached lookup throws, so the
                // getters below still have an object to call.
                WorkspaceInfoJson workspaceJson = new WorkspaceInfoJson();
                try {
                    workspaceJson = ValnoRoComponentManager.getValnoRoApiManager(mFodAndDocAct, mAccount).getCacheOnlyApiClient().getWorkspaceInfo(mRoomID);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                // The root folder UUID fills in only when no parent GUID was set, so path-based
                // and parent-id requests also carry it.
                if (createFolderJson.getParentGuid() == null) {
                    createFolderJson.setParentGuid(workspaceJson.getRootFolderUuid());
                }
                createFolderJson.setRoomGuid(workspaceJson.getUuid());
            }
            // Last fallback for rooms that IManageUtil.isImanage accepts: the workspace's external
            // id becomes the parent GUID.
            if(createFolderJson.getParentGuid() == null && IManageUtil.isImanage(mRoomID)){
                createFolderJson.setParentGuid(ValnoroSdkCmis.getWorkspace(mRoomID).getExternalIdentifier().getExternalId());
            }
            // The task receives this dialog and the trimmed name along with the request.
            mTask = new NewFolderTask(mFodAndDocAct, mAccount, mRoomID, createFolderJson, NewFolderDialog.this, name);

            // The thread-pool executor lets the task run alongside other AsyncTasks, such as the
            // read-confirmation check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mTask = (NewFolderTask) mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                mTask.execute();
            }
        }
    }
}
