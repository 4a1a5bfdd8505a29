/*
 * Shows a rename prompt for either a folder-or-document item or a whole workspace, depending on
 * which constructor runs. Both constructors fill the fields and then call init(). init() inflates
 * the layout, works out whether the room is CMIS and whether the rename would cost offline access,
 * and leaves the view wiring to an OnShowListener, because the buttons and inner views can only be
 * looked up once the dialog has been created. The Rename button rebuilds the full name, puts back
 * the original extension for documents, and starts a RenameTask kept in mTask so hasTask() can
 * report it. Cancel hides the dialog and sends a message to the refresh handler.
 */
package com.solmetro.valnoro.dialog;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.async.RenameTask;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.EditText;

import org.apache.commons.io.FilenameUtils;

public class RenameDialog extends AlertDialog {

    private EditText mNameEditText;
    private String mRoomID;
    private Account mAccount;
    private boolean mIsFolder;
    private boolean mIsWorkspace;
    /**
     * True when the room ID is an outbox room; together with isInbox it feeds the first RenameTask
     * argument.
     */
    private boolean mIsSend;
    private FolderAndDocumentListActivity mFodAndDocAct;
    private AbstractBaseListActivity mActivity;
    private FolderOrDocument mSelFolderOrDoc;
    private WorkspaceInfoJson mTheWorkspace;
    /**
     * Null until the Rename button is clicked, so hasTask() tells whether a rename has been
     * started from this dialog.
     */
    private RenameTask mTask;
    private Handler handlerToRefresh;
    private boolean isInbox;

    /**
     * Item path: mActivity stays null here, so the code below picks mFodAndDocAct whenever
     * mActivity is null.
     */
    public RenameDialog(FolderAndDocumentListActivity folderAndDocAct, FolderOrDocument selFolderOrDoc, Account account, String roomID, Handler handleToRefresh) {
        super(folderAndDocAct);
        mTask = null;
        mIsFolder = false;
        mFodAndDocAct = folderAndDocAct;
        mRoomID = roomID;
        mAccount = account;
        mSelFolderOrDoc = selFolderOrDoc;
        mIsFolder = mSelFolderOrDoc.isFolder();
        mIsWorkspace = false;
        mIsSend = ValnoroUtils.isOutbox(roomID);
        isInbox = ValnoroUtils.isInbox(roomID);
        this.handlerToRefresh = handleToRefresh;
        init();
    }

    /**
     * Workspace path: mSelFolderOrDoc and mFodAndDocAct stay null, and the workspace ID doubles as
     * the room ID.
     */
    public RenameDialog(AbstractBaseListActivity activity, WorkspaceInfoJson theWorkspace, Account account, Handler handleToRefresh) {
        super(activity);
        mTask = null;
        mIsFolder = false;
        mActivity = activity;
        mTheWorkspace = theWorkspace;
        mAccount = account;
        mRoomID = theWorkspace.getId();
        mIsWorkspace = true;
        this.handlerToRefresh = handleToRefresh;
        init();
    }

    private void init() {
        Context context = getContext();

        LayoutInflater i = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = i.inflate(R.layout.dialog_rename, null);

        // If mRoomID is set, the room ID decides CMIS; otherwise the item's own room does. For
        // example, the item constructor called with a null roomID falls back to
        // mSelFolderOrDoc.getRoom(), and a workspace is never null here because its ID is always
        // used.
        boolean isWorkSpaceCmis = mSelFolderOrDoc != null ? ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom()) : false;
        boolean isCMIS = mRoomID != null ? ValnoroSdkCmis.isWorkspaceCmis(mRoomID) : isWorkSpaceCmis;

        boolean hasOfflineAccess = false;
        String warningOfflineAccessLose = "";
        boolean fromFavorites = false;

        ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(mFodAndDocAct, mAccount);

        // Offline flags and warning texts are computed only for CMIS rooms; elsewhere they stay
        // false and empty, so no offline warning can show.
        if (isCMIS) {
            if (!mIsWorkspace) {
                if (!mIsFolder) {
                    FolderOrDocument.CacheStatus cacheStatus = mSelFolderOrDoc.getCacheStatus();
                    // A document counts as offline if its cache status is AVAILABLE_IN_CACHE,
                    // IN_PROGRESS or PENDING, so files still downloading also trigger the warning.
                    hasOfflineAccess = (FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus) ||
                        FolderOrDocument.CacheStatus.IN_PROGRESS.equals(cacheStatus) || FolderOrDocument.CacheStatus.PENDING.equals(cacheStatus));
                    warningOfflineAccessLose = mFodAndDocAct.getResources().getString(R.string.warning_file_offline_acces_remove);
                } else {
                    try {
                        // Folders need a recursive cache-only query; if it throws, the error is
                        // logged and hasOfflineAccess stays false.
                        hasOfflineAccess = apiManager.getCacheOnlyApiClient().isFolderContainsFilesMarkedForOfflineRecursively(mSelFolderOrDoc.getGuid());
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                    warningOfflineAccessLose = mFodAndDocAct.getResources().getString(R.string.warning_folder_offline_acces_remove);
                }
            } else {
                try {
                    hasOfflineAccess = apiManager.getCacheOnlyApiClient().isWorkspacerContainsFilesMarkedForOfflineRecursively(mRoomID);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                warningOfflineAccessLose = mActivity.getResources().getString(R.string.warning_workspace_offline_acces_remove);
            }
        }

        try {
            // In the workspace path mSelFolderOrDoc is null, so this throws, the empty catch
            // swallows it, and fromFavorites stays false. Only starred documents set it, never
            // folders.
            if (!mSelFolderOrDoc.isFolder() && mSelFolderOrDoc.getStarred()) {
                fromFavorites = true;
            }
        } catch (Exception e) {
        }

        setView(view);
        setTitle(R.string.rename);
        // Null listeners are passed so the buttons exist, and the real View.OnClickListeners are
        // attached in onShow. Clicks handled that way do not dismiss the dialog on their own.
        setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.rename), (OnClickListener) null);
        setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
        // Back and outside taps cannot close the dialog, so Cancel is the only way out before a
        // rename.
        setCancelable(false);

        // Effectively final copies, so the anonymous OnShowListener below can capture them.
        boolean bHasOfflineAccess = hasOfflineAccess;
        String warningOfflineAccessLoseFinal = warningOfflineAccessLose;
        boolean finalFromFavorites = fromFavorites;
        final boolean bOnCmis = isCMIS;

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                AlertDialog alert = (AlertDialog) dialog;
                final Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // hide() keeps the dialog object alive rather than dismissing it; the
                        // empty message 0 asks the list to refresh.
                        hide();
                        Handler handler = getHandlerToRefresh();
                        if (handler != null)
                            handler.sendEmptyMessage(0);
                    }
                });

                // Assigned here instead of in init() because findViewById only finds the field
                // after the dialog has been created.
                mNameEditText = (EditText) findViewById(R.id.etRename);

                TextView extensionTextView = (TextView) findViewById(R.id.file_extension);
                TextView warningTextView = (TextView) findViewById(R.id.warning_offline_acces_remove);
                ImageView imageView = (ImageView) findViewById(R.id.ivFileIcon);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNameEditText.getLayoutParams();
                LinearLayout layoutIcon = (LinearLayout) findViewById(R.id.icon_ph);

                // Workspaces and folders show their full name, hide the extension label and clear
                // the right margin, so the text field is not left with the gap the label would
                // take.
                if (mIsWorkspace) {
                    mNameEditText.append(mTheWorkspace.getName());
                    layoutIcon.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    ValnoroUtils.SetWorkspaceIconResource(mRoomID, layoutIcon, mAccount, mActivity);
                    extensionTextView.setVisibility(View.INVISIBLE);
                    params.rightMargin = 0;
                    mNameEditText.setLayoutParams(params);
                } else if (mIsFolder) {
                    mNameEditText.append(mSelFolderOrDoc.getName());
                    layoutIcon.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    String room = ((WDFolder) mSelFolderOrDoc).getFolderRole();
                    // fromAll is true only when getIsPermsInherited() returns a non-null false; a
                    // null value counts as inherited.
                    boolean fromAll = (mSelFolderOrDoc.getIsPermsInherited() != null) ? !(mSelFolderOrDoc.getIsPermsInherited()) : false;
                    ValnoroUtils.SetFolderIconResource(mFodAndDocAct, layoutIcon, fromAll, room, ((WDFolder) mSelFolderOrDoc).getFolderCapabilities(), false, false);
                    extensionTextView.setVisibility(View.INVISIBLE);
                    params.rightMargin = 0;
                    mNameEditText.setLayoutParams(params);
                } else {
                    // Documents are split with FilenameUtils: for example "report.final.pdf" shows
                    // "report.final" in the field and ".pdf" in a disabled label, so the user
                    // cannot change the extension.
                    String fileNameWithoutExtension = FilenameUtils.getBaseName(mSelFolderOrDoc.getName());
                    mNameEditText.append(fileNameWithoutExtension);
                    imageView.setImageResource(ValnoroUtils.getIconResourceIDFromContentType(
                            mActivity == null ? mFodAndDocAct : mActivity, mSelFolderOrDoc.getFilename(), mSelFolderOrDoc.getContentType(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE));

                    extensionTextView.append("." + FilenameUtils.getExtension(mSelFolderOrDoc.getName()));
                    extensionTextView.setEnabled(false);
                }
                // The offline-loss warning takes priority. The favorites warning appears only for
                // a starred CMIS document with no offline content, and only when the server value
                // LIST_ROOMS_SEPARATION is absent.
                if (bOnCmis && bHasOfflineAccess) {
                    warningTextView.setText(warningOfflineAccessLoseFinal);
                    warningTextView.setVisibility(View.VISIBLE);
                } else if (bOnCmis && finalFromFavorites && ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) == null) {
                    warningTextView.setText(mFodAndDocAct.getResources().getText(R.string.warning_file_favorites_remove));
                    warningTextView.setVisibility(View.VISIBLE);
                }

                // Selecting the whole name lets the first keystroke replace it.
                mNameEditText.selectAll();

                try {
                    // show keyboard
                    InputMethodManager imm = (InputMethodManager) (mActivity != null ? mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) : mFodAndDocAct.getSystemService(Context.INPUT_METHOD_SERVICE));
                    imm.showSoftInput(mNameEditText, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                }

                positiveButton.setOnClickListener(new RenameDialogOnClickListener());
                // Rename is disabled while the trimmed text is empty. The watcher only fires on
                // edits, so the button starts enabled.
                mNameEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s == null || TextUtils.isEmpty(s.toString().trim())) {
                            positiveButton.setEnabled(false);
                        } else {
                            positiveButton.setEnabled(true);
                        }
                    }
                });
            }
        });
    }

    public Handler getHandlerToRefresh() {
        return handlerToRefresh;
    }

    public boolean hasTask() {
        return mTask != null;
    }

    private class RenameDialogOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The text is trimmed before the extension is added, so leading and trailing spaces
            // never reach the task.
            mNameEditText = (EditText) findViewById(R.id.etRename);
            String szValue = mNameEditText.getText().toString();
            if (szValue != null) {
                szValue = szValue.trim();
            }
            // For example, a document named "report.pdf" with " summary " typed in becomes
            // "summary.pdf". A file without an extension gets no trailing dot, and workspaces and
            // folders use the trimmed text as it is.
            String ext = !mIsWorkspace && !mIsFolder && mSelFolderOrDoc != null ? FilenameUtils.getExtension(mSelFolderOrDoc.getName()) : "";
            String newName = !mIsWorkspace && !mIsFolder && !TextUtils.isEmpty(ext) ? szValue + "." + ext : szValue;
            try {
                // hide keyboard
                InputMethodManager imm = (InputMethodManager) (mActivity != null ? mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) : mFodAndDocAct.getSystemService(Context.INPUT_METHOD_SERVICE));
                // hideSoftInputFromWindow closes the keyboard if it is showing and does nothing
                // otherwise.
                imm.hideSoftInputFromWindow(mNameEditText.getWindowToken(), 0);
            } catch (Exception e) {
            }
            if (mIsWorkspace) {
                mTask = new RenameTask(mActivity, newName, mAccount, mRoomID, RenameDialog.this);
            } else {
                // The first argument is true for outbox and inbox rooms, or when the room ID is
                // the string "0". The dialog itself is passed on, and this click does not dismiss
                // it.
                mTask = new RenameTask(mIsSend || isInbox || "0".equals(mRoomID), mFodAndDocAct, mSelFolderOrDoc, newName, mAccount, mRoomID, RenameDialog.this);
            }

            // From API 11 on, execute() runs tasks one at a time, so executeOnExecutor with
            // THREAD_POOL_EXECUTOR lets the rename run alongside other AsyncTasks. It returns the
            // same task, so mTask is unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mTask = (RenameTask) mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{});
            } else {
                mTask.execute(new String[]{});
            }
        }
    }

}
