package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.dialog.NewFileDialog;
import com.solmetro.valnoro.dialog.NewFolderDialog;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.Consts;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.model.OrganizationSyncPolicy;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.upload.UploadManager;
import com.solmetro.valnoro.upload.UploadTask;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.GDUtils;
import com.valnoro.mime.MimeMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,
        AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

    private NewFolderDialog mNewFolderDialog = null;
    private NewFileDialog mRenameFileDialog = null;
    private boolean fullAccessDialogShown;

    private FolderAndDocumentListAdapter mAdapter;

    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    // This will hold a reference to the item that was clicked so
    // in rename dialog we will be able to set the new name back to the list
    public TextView mLastClickedView = null;

    //could mean either a folder or document in context menu, last clicked item
    private FolderOrDocument mSelFolderOrDoc;

    private String mFolder;
    private String mWorkspace;
    private String mCmisPath;
    private Context mContext;
    private WorkspaceInfoJson mWorkspaceInfo;

    /**
     * Returns true when the upload can go ahead at once: no image falls outside protection and no
     * non-controllable type is accepted unprotected. Otherwise it shows a warning dialog and
     * returns false, and the upload only continues from that dialog's Upload button.
     */
    private boolean AllOKBeforeMultiUpload(final ArrayList<String> arrayUris, final boolean afterActionDeleteSourceFile, final boolean notifyRecipients) {

        boolean protectImagesInWorkspaces = mUserDetails.getAbilities().getWorkspacesPolicy().isProtectImagesInWorkspaces();
        final ArrayList<String> setttingNotAppliedForImages = new ArrayList<String>();
        final ArrayList<String> setttingNotAppliedForOthers = new ArrayList<String>();
        boolean containZeroLengthFiles = false;


        // Good container URIs are resolved through the container's File type and file name;
        // anything else is a plain filesystem path.
        for (String uri : arrayUris){
            File selectedFile;
            if (GDUtils.isGoodFile(uri)) {
                selectedFile = new com.solmetro.gd.file.File(GDUtils.getGoodFileName(uri));
            } else {
                selectedFile = new File(uri);
            }
            String fileName;
            if (GDUtils.isGoodFile(uri)){
                fileName = GDUtils.getGoodFileName(uri);
            } else {
                fileName = selectedFile.getName();
            }

            String tempDrmType;
            String extension = DocumentLinkHandler.getDocumentContentTypeFromFileName(fileName);
            if (extension == null){
                tempDrmType = "application/octet-stream";
            } else {
                tempDrmType = extension;
            }

            switch (MimeMapper.getMimeGroup(tempDrmType)) {
                case IMAGE:
                    if (!protectImagesInWorkspaces){
                        setttingNotAppliedForImages.add(fileName);
                    }
                    break;
                case PDF:
                case DOCUMENT:
                case SPREADSHEET:
                case PRESENTATION:
                case TEXT:
                    break;
                // Non-controllable types either get a refusal message when the policy forbids
                // them, or are listed as uploading without protection.
                default:
                { // check whether the policy allows uploading non-controllable file types
                    if (!mUserDetails.getAbilities().getWorkspacesPolicy().isAllowNonControllableFileTypes()) {

                        CommonExceptionHandler.showMessageDialog(this, fileName, getString(R.string.can_not_upload_not_supported_msg));
                    } else {
                        setttingNotAppliedForOthers.add(fileName);
                    }
                }
            }

            if (selectedFile.length() == 0)
                containZeroLengthFiles = true;


        }

        // Nothing needs a warning, so the caller proceeds immediately.
        if ( setttingNotAppliedForImages.size()<=0 &&
                setttingNotAppliedForOthers.size()<=0) {
            if (containZeroLengthFiles){
                Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.error_upload_empty_files),
                        Toast.LENGTH_LONG).show();
            }
            return true;
        }

        boolean userMustAcknowledge = doesRequireReadConfirmation();

        // set dialog message
        String dlgTitle = getString(R.string.some_settings_not_applied);
        String text1;
        // Exactly one image picks the singular wording; zero or several pick the plural.
        if (setttingNotAppliedForImages.size() == 1){
            text1 = getString(R.string.document_will_have_full_access_dialog_msg);
        }else {
            text1 = getString(R.string.documents_will_have_full_access_dialog_msg);
        }
        String text2 = getString(R.string.document_will_have_full_access_dialog_url);
        String text3 = getString(R.string.document_will_have_full_access_dialog_lnk);
        String linkText = "<div>" + text1 + "</div>" + "<a href='" + text2 + "'>" + text3 + "</a><br/>";
        Spanned dlgMsg = Html.fromHtml(linkText);

        ArrayList<String> setttingNotApplied = new ArrayList<String>();
        ArrayList<String> setttingNotAppliedAndAcknowledgment = new ArrayList<String>();
        ArrayList<String> pureAcknowledgment = new ArrayList<String>();
        ArrayList<String> acknowledgmentNotApplied = new ArrayList<String>();

        int numberOfItemsToShow=setttingNotAppliedForImages.size() + setttingNotAppliedForOthers.size();
        if (numberOfItemsToShow > 0){
            for(String name : setttingNotAppliedForImages){
                setttingNotApplied.add(name);
            }
            for(String name : setttingNotAppliedForOthers){
                setttingNotApplied.add(name);
            }
        }

        // When read confirmation is required, non-controllable files lack both the settings and
        // the acknowledgement, so they are also listed here. Images never enter this list.
        if (userMustAcknowledge && setttingNotAppliedForOthers.size()>0){
            for(String name : setttingNotAppliedForOthers){
                pureAcknowledgment.add(name);
            }
        }

        for(String name : setttingNotApplied){
            if (pureAcknowledgment.contains(name)) {
                setttingNotAppliedAndAcknowledgment.add(name);
            }
        }

        // A name found in both lists moves to the combined group and is taken out of the other
        // two. remove() drops one occurrence per call, and a duplicated name is added here once
        // per occurrence, so the counts match. For example, two images plus "a.zip" with
        // acknowledgement required gives setting-only [both images] and combined ["a.zip"].
        for(String name : setttingNotAppliedAndAcknowledgment){
            setttingNotApplied.remove(name);
            pureAcknowledgment.remove(name);
        }

        String dialogMsg = "";
        int n1 = setttingNotApplied.size();
        if (n1 > 0) {
            if (n1 == 1){
                dialogMsg += "<div>" + getString(R.string.file_setting_not_applied) + "</div>";
            }else {
                dialogMsg += "<div>" + getString(R.string.files_setting_not_applied) + "</div>";
            }

            for(String name : setttingNotApplied){
                dialogMsg += name+"<br/>";
            }
        }

        int n2 = pureAcknowledgment.size();
        if (n2 > 0) {
            if (n2 == 1){
                dialogMsg += "<div>" + getString(R.string.file_acknowledgement_not_applied) + "</div>";
            }else {
                dialogMsg += "<div>" + getString(R.string.files_acknowledgement_not_applied) + "</div>";
            }

            for(String name : pureAcknowledgment) {
                dialogMsg += name + "<br/>";
            }
        }

        int n3 = setttingNotAppliedAndAcknowledgment.size();
        if (n3 > 0) {
            if (n3 == 1){
                dialogMsg += "<div>" + getString(R.string.file_setting_and_acknowledgement_not_applied) + "</div>";
            }else {
                dialogMsg += "<div>" + getString(R.string.files_setting_and_acknowledgement_not_applied) + "</div>";
            }

            for(String name : setttingNotAppliedAndAcknowledgment) {
                dialogMsg += name + "<br/>";
            }
        }

        dialogMsg += "<br/>" + "<a href='" + text2 + "'>" + text3 + "</a><br/>";
        dlgMsg = Html.fromHtml(dialogMsg);

        final boolean finalContainZeroLengthFiles = containZeroLengthFiles;
        // show dialog
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Empty files do not block the upload. They only raise a toast, and on this path
                // only after the user confirms.
                if (finalContainZeroLengthFiles) {
                    Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.error_upload_empty_files),
                            Toast.LENGTH_LONG).show();
                }

                fullAccessDialogShown = true;
                // Uploading resumes here, after fullAccessDialogShown is set, so the next pass
                // knows the warning has already been accepted.
                TryToUploadMultiple(arrayUris, afterActionDeleteSourceFile, notifyRecipients);
            }
        };
        AlertDialog mainDialog = new AlertDialog.Builder(this)
                .setTitle(dlgTitle)
                .setMessage(dlgMsg)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.upload), onClick)
                .show();

        // The dialog's message view only exists after show(). LinkMovementMethod makes the anchor
        // in the message respond to taps; without it the link is shown as plain text.
        TextView messageView = (TextView) mainDialog.findViewById(android.R.id.message);
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        return false;
    }

    public void startUploadManager(FolderOrDocument item, String newDocType, boolean keep_source_file,
                                   final boolean notify, Boolean bForce) {
        UploadManager uploadManager = UploadManager.getUploadManager(this);

        UploadManager.UploadTarget uTarget = UploadManager.UploadTarget.NEW_WORKSPACE_FILE;

        // Only the first queued task goes to the Wi-Fi check. get(0) throws if nothing was queued.
        List<UploadTask> uploadTask = uploadManager.enqueueNewFileUploadTask(item, this, newDocType, uTarget, keep_source_file,
                null, notify);
                    needNoWifiDialogStartUpload(uploadTask.get(0), bForce);

    }

    // In case a file was prepared and user canceled the upload process, we
    // will need to delete it
    public void deleteTheNewFile() {
        // The selection input object must be a single path String here; a list would fail the
        // cast.
        String createdFilePath = (String)
        getFolderSelectionInputObject();
        File file = new File(createdFilePath);
        file.delete();
    }

    public void uploadTheNewFile(String newDocType, String newDocExtension, Boolean finalBForce, Boolean bEncription) {
        FolderOrDocument item = getCreatedDocument();

        DocumentJson documentJsonData = ((WDFile)item).getDocumentJson();
        documentJsonData.setId(item.getId());
        documentJsonData.setGuid(item.getGuid());

        documentJsonData.setRoom(mWorkspace);

        // mFolder holds a numeric folder id, except for null or "/", which both mean the root.
        // Integer.parseInt throws NumberFormatException on any other non-numeric value.
        if (mFolder != null && !mFolder.equals("/")) {
            documentJsonData.setFolderId(Integer.parseInt(mFolder));

            // Now we need to make sure folder will be null because otherwise
            // API for create folder will try to go to server and try to
            // create folder with path.
            // While if id is null no call for server happen.
            documentJsonData.setFolder(null);
        }else
        {
            documentJsonData.setFolder("/");
            documentJsonData.setFolderId(null);
        }

        // A CMIS path, when present, replaces whatever folder value was set above.
        if (!StringUtils.isEmpty(mCmisPath)) {
            documentJsonData.setFolder(mCmisPath);
        }


        // With no type or extension given, the document keeps its own file name and the MIME type
        // is looked up from the text after the last dot. For example, "report.docx" looks up
        // "docx". With no dot, lastIndexOf gives -1, so the whole name is looked up. An unknown
        // extension leaves the content type null.
        if (TextUtils.isEmpty(newDocType) || TextUtils.isEmpty(newDocExtension)) {
            String fname = documentJsonData.getFilename();
            documentJsonData.setDocumentName(fname);
            documentJsonData.setName(fname);
            String exp = documentJsonData.getDocumentName().substring(documentJsonData.getDocumentName().lastIndexOf(".")+1);
            String extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(exp);
            documentJsonData.setContentType(extension);
        }else {
            // Type and extension are joined with no separator, so newDocExtension must carry its
            // own dot if one is wanted.
            documentJsonData.setName(newDocType + newDocExtension);
            documentJsonData.setDocumentName(newDocType + newDocExtension);
            documentJsonData.setFilename(newDocType + newDocExtension);
        }


        // Check if the file name conflicts with existing names in the cached
        // data.
        if (!IManageUtil.isImanage(mWorkspace) ) {
            if (IsNameAlreadyExist(item.getFilename())) {
                // Ask the user for a different name
                mRenameFileDialog = new NewFileDialog(this, FilenameUtils.getExtension(item.getFilename()));
                mRenameFileDialog.show();
                return;
            }
        }
        // Now we can prepare the file.
        String createdFilePath = (String)
        getFolderSelectionInputObject();
        WDFile createdItem = new WDFile(documentJsonData);


        UploadManager uploadManager = UploadManager.getUploadManager(this);
        UploadManager.UploadTarget uTarget = UploadManager.UploadTarget.NEW_WORKSPACE_FILE_ENC;
        List<UploadTask> uploadTask = uploadManager.enqueueNewEncFileUploadTask(createdItem, this, createdFilePath, uTarget,
                true, null, bEncription, mCreatedFileEncKey);
                    needNoWifiDialogStartUpload(uploadTask.get(0), finalBForce);

    }

    /**
     * Check if restriction is present and prompt user with message if so
     *
     * @return false if restriction is present, otherwise true
     */
    public boolean checkRestrictions(FolderOrDocument item, boolean isForSend) {
        return checkRestrictions(this, mUserDetails, mWorkspaceInfo, item, isForSend);
    }

    /**
     * With isForSend, violations are reported only through the false return value and no dialog is
     * shown. The size message includes the policy's limit in MB.
     */
    public static boolean checkRestrictions(final AppCompatActivity activity, UserDataJson ud, WorkspaceInfoJson workspaceInfo,
                                            FolderOrDocument item, boolean isForSend) {

        OrganizationSyncPolicy policy = ValnoroUtils.getWorkspaceOrgSyncPolicy(ud, workspaceInfo);

        ValnoroUtils.ORG_POLICY_TEST_RESULT res = ValnoroUtils.checkOrgSyncPolicy(policy, item);
        if (ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_SIZE == res) {
            if (!isForSend) {
                CommonExceptionHandler.showMessageDialog(activity, activity.getString(R.string.permission_error_title),
                        activity.getString(R.string.org_sync_restrictions_size, String.valueOf(policy.getMaxSizeMB())));
            }
            return false;

        } else if (ValnoroUtils.ORG_POLICY_TEST_RESULT.ERROR_FILE_NAME == res) {
            if (!isForSend) {
                CommonExceptionHandler.showMessageDialog(activity, activity.getString(R.string.permission_error_title),
                        activity.getString(R.string.org_sync_restrictions_filename));
            }
            return false;
        }

        return true;
    }

    /**
     * Acts on mSellectedFoldersOrDocs. Exactly one item is named in the message, and any other
     * count is shown as a number. A single folder and a single document get different wording.
     */
    private void handleDeleteAndHideOperation(boolean isHideOperation) {

        String title;
        String deleteHideConfirmationMessage;
        String actionLabel;//delete or hide
        if (isHideOperation) {
            title = getString(R.string.confirm_hide_title);
            actionLabel = getString(R.string.hide);
            deleteHideConfirmationMessage = mSellectedFoldersOrDocs.size() == 1 ? getString(R.string.confirm_document_hide_message, mSellectedFoldersOrDocs.get(0).getName())
                    : getString(R.string.confirm_items_hide_message, String.valueOf(mSellectedFoldersOrDocs.size()));
        } else {
            title = getString(R.string.confirm_deletion_title);
            actionLabel = getString(R.string.delete);
            /**the wording between one selected doc and one selected folder is different*/
            deleteHideConfirmationMessage = mSellectedFoldersOrDocs.size() == 1 ? (mSellectedFoldersOrDocs.get(0).isFolder() ? getString(R.string.confirm_folder_deletion_message, mSellectedFoldersOrDocs.get(0).getName())
                    : getString(R.string.confirm_document_deletion_message, mSellectedFoldersOrDocs.get(0).getName()))
                    : getString(R.string.confirm_items_deletion_message, String.valueOf(mSellectedFoldersOrDocs.size()));
        }

        // The dialog cannot be dismissed by back or an outside tap, so the selection is always
        // either acted on or cleared through Cancel.
        new AlertDialog.Builder(this).setMessage(
                deleteHideConfirmationMessage).setTitle(title).setPositiveButton(actionLabel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The thread pool executor lets deletion run alongside other AsyncTasks
                        // instead of queuing behind them on the serial default executor.
                        new DeleteTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mAdapter.clearSelections();
                showMultiSelectionActionBar(false, 0);
            }
        }).setCancelable(false).show();
    }

    /**
     * A null or empty list starts no task.
     */
    public static void handleClearOperation(Context context, ArrayList<FolderOrDocument> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        new ClearTask(context, items).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // In case an element changed name (file rename dialog or folder name
    // dialog) we want to reset the name on list item
    public void SetRenamedElement(String newName) {

        // The tapped row shows the new name at once. The filtered list is updated separately, and
        // outside search mode the content is reloaded from the source.
        if (mLastClickedView != null) {
            mLastClickedView.setText(newName);
        }
        if(isInFilteredList()){
            updateDocuemntFilteredList();
        }
        if(!isInSearchMode()){
            refreshContent();
        }

    }

    @Override
    public void cleareSelectionAndRefreshList() {
        // Does nothing while no adapter has been set.
        if (mAdapter != null) {
            mAdapter.clearSelections();
            mAdapter.notifyDataSetChanged();
            showMultiSelectionActionBar(false, 0);
            inflateMenu(mMenu);
        }

    }

    @Override
    protected boolean isInSearchMode() {
        return mWorkspace == Constants.SEARCH_REQUEST;
    }

    @Override
    protected void createSubContainer() {
        // For iManage with no CMIS path yet, the path is taken from the workspace's external id
        // and cached in mCmisPath for later uploads. The folder passed on is the integer read from
        // that path.
        String currentFolder = mFolder;
        if (IManageUtil.isImanage(mWorkspace) && mCmisPath == null) {
            mCmisPath = ValnoroSdkCmis.getWorkspace(mWorkspace).getExternalIdentifier().getExternalId();
            currentFolder = String.valueOf(Util.getIntegerFromString(mCmisPath));
        }
        mNewFolderDialog = new NewFolderDialog(this, getValnoRoAPIClient().getAccount(), mWorkspace, currentFolder, false);
        mNewFolderDialog.show();
    }

    @Override
    protected void createSubContainerForExtRepo(String repoName, boolean isColab) {
        mNewFolderDialog = new NewFolderDialog(this, getValnoRoAPIClient().getAccount(), mWorkspace, mFolder, true);
        mNewFolderDialog.show();
    }

    @Override
    protected boolean canCreateSubContainer() {
        return ValnoroUtils.userHasCapability(mWorkspaceInfo, WorkspaceCapabilityType.CRU_FOLDERS);
    }

    @Override
    public boolean isInbox() {
        return isInbox(mWorkspace);
    }

    /**
     * Both capabilities are required: upload, and mobile editing for an admin or contributor.
     */
    public boolean canCreateAndUploadToWorkspace() {
        boolean canUpload = ValnoroUtils.userHasCapability(mWorkspaceInfo, WorkspaceCapabilityType.UPLOAD_DOCUMENT);
        boolean canCreate = ValnoroUtils.userHasCapabilityAndAdminOrContrib(mWorkspaceInfo, WorkspaceCapabilityType.MOBILE_EDITING);
        return (canUpload && canCreate);
    }

    public static boolean isInbox(String workspaceType) {
        return ValnoroUtils.isInbox(workspaceType);
    }

    public boolean isOutbox() {
        return ValnoroUtils.isOutbox(mWorkspace);
    }

    @Override
    public boolean isSentItems() {
        return isSentItems(mWorkspace);
    }

    /**
     * Sent items and outbox use the same workspace test.
     */
    public static boolean isSentItems(String workspaceType) {
        return ValnoroUtils.isOutbox(workspaceType);
    }

    public boolean isFileOwner(FolderOrDocument folderOrDocument) {
        return isFileOwner(getAccount(), folderOrDocument);
    }

    /**
     * Case-insensitive prefix match: true when the account name begins with the sender string.
     */
    public static boolean isFileOwner(Account account, FolderOrDocument folderOrDocument) {
        return account.name.toLowerCase().startsWith(folderOrDocument.getSender().toLowerCase());
    }

    /**
     * Room "0" marks a file in the exchange.
     */
    public static boolean isFileInExchange(FolderOrDocument folderOrDocument) {
        return folderOrDocument.getRoom().equals("0");
    }

    public boolean isFileOwnerInExchange(FolderOrDocument folderOrDocument) {
        return isFileOwnerInExchange(getAccount(), folderOrDocument);
    }

    public static boolean isFileOwnerInExchange(Account account, FolderOrDocument folderOrDocument) {
        return isFileInExchange(folderOrDocument) && isFileOwner(account, folderOrDocument);
    }

    private boolean isAllOfflineFilesOnly() {
        return isAllOfflineFilesOnly(mWorkspace);
    }

    private static boolean isAllOfflineFilesOnly(String workspaceType) {
        return ValnoroUtils.isAllOfflineFilesOnly(workspaceType);
    }

    private boolean isFavoriteFilesOnly() {
        return isFavoriteFilesOnly(mWorkspace);
    }

    private static boolean isFavoriteFilesOnly(String workspaceType) {
        return ValnoroUtils.isFavoriteFilesOnly(workspaceType);
    }

    private boolean isPendingAcknowledgementFilesOnly() {
        return isPendingAcknowledgementFilesOnly(mWorkspace);
    }

    private static boolean isPendingAcknowledgementFilesOnly(String workspaceType) {
        return ValnoroUtils.isPendingAcknowledgementFilesOnly(workspaceType);
    }

    private boolean isRecentFilesOnly() {
        return isRecentFilesOnly(mWorkspace);
    }

    private static boolean isRecentFilesOnly(String workspaceType) {
        return ValnoroUtils.isRecentFilesOnly(workspaceType);
    }

    @Override
    public void prepareFilesForUploadFinished(FolderSelectionMode folderSelectionMode) {
        // The input object is a String for a single pick and an ArrayList<String> for several.
        if (getFolderSelectionInputObject() != null) {
            if (folderSelectionMode == FolderSelectionMode.SEND || folderSelectionMode == FolderSelectionMode.UPLOAD_NEW_VERSION) {
                ArrayList<Uri> uriList = new ArrayList<Uri>();
                if (getFolderSelectionInputObject() != null) {
                    if (getFolderSelectionInputObject() instanceof String) { // single selection
                        uriList.add(Uri.parse((String) getFolderSelectionInputObject()));
                    } else { // multiple selection
                        for (String uri : (ArrayList<String>)
                                getFolderSelectionInputObject()) {
                            uriList.add(Uri.parse(uri));
                        }
                    }
                }

                if (uriList.size() > 0) {
                    if (folderSelectionMode == FolderSelectionMode.SEND) {
                        ComposerActivity.startComposerActivity(this, getValnoRoAPIClient().getAccount(), new OrganizationPolicy(
                                mUserDetails.getOrganizationPolicyJson()), null, ComposerActivity.ComposerMode.SEND_MODE, Consts.WorkspaceType.INBOX, ComposerActivity.ComposerSpecialTextMode.NONE,
                                false, mUserDetails, uriList);

                    } else if (folderSelectionMode == FolderSelectionMode.UPLOAD_NEW_VERSION) {
                        // A new version may change extension only when both names are of the same
                        // office type. Only the first picked URI is used.
                        String ext1 = FilenameUtils.getExtension(uriList.get(0).toString());
                        String ext2 = FilenameUtils.getExtension(mSelFolderOrDoc.getFilename());

                        if (!ext2.equals(ext1) && !ValnoroUtils.isSameOfficeType(mSelFolderOrDoc.getFilename(),uriList.get(0).toString()))
                        {
                                new AlertDialog.Builder(this)
                                        .setTitle(R.string.error_title)
                                        .setMessage(
                                                R.string.upload_new_version_error_extensions_not_match)
                                        .setPositiveButton(getString(R.string.ok), null)
                                        .show();
                        } else {
                            UploadNewVersionActivity.startActivity(this, getValnoRoAPIClient().getAccount(), (WDFile) mSelFolderOrDoc, uriList.get(0),
                                    mUserDetails);
                        }
                    }
                }

            }
        }
    }

    public boolean isActionAllowed(
            FolderOrDocument fod, ItemActionType actionType, WorkspaceInfoJson wsInfo, WDFolder folderInfo)
    {
        return isActionAllowed(mContext, getAccount(), mUserDetails, mWorkspace, fod,
                actionType, wsInfo, folderInfo);
    }

    public static boolean isActionAllowed(
            Context context,
                Account account,
                UserDataJson userDetails,
                String mWorkspace,
                FolderOrDocument fod,
                    ItemActionType actionType,
                WorkspaceInfoJson wsInfo,
                WDFolder folderInfo)
    {
        return isActionAllowed(
                context,
                account,
                userDetails,
                mWorkspace,
                fod,
                actionType,
                wsInfo,
                folderInfo,
                false);
    }

}
