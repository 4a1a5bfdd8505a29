package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.GDUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List screen that also listens for content refreshes, list scrolling, GD state and Wi-Fi state.
 */
public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener,
        GDStateListener, WifiReceiver.WifiStateReceiverListener {

    public static final int EXPORT_GOOD_MAIL = 205;

    /**
     * Prepare for row actions dialog {@link FolderAndDocumentListActivity}.
     *
     * @param fileOrFolder {@link FolderOrDocument} item the user selected.
     * @param fileOptions  {@link Dialog} to act as menu of options for the user to choose from.
     * @return True if at least one action row is visible.
     */
    public static boolean prepareRowDialog(Context context, Account account, UserDataJson userData, List<FolderOrDocument> fileOrFolder, FolderOrDocument selected, Dialog fileOptions,
                                           android.view.View.OnClickListener onClickListener, String mRoomId, Boolean isFavorites, Boolean isSharedWithMe) {
        // findViewById returns null for an id missing from the dialog layout, and the setTag calls
        // below would then throw. The layout must contain every id used here.
        LinearLayout saveOfflineRowButton = (LinearLayout) fileOptions.findViewById(R.id.save_offline_fod_row_menu_button);
        SwitchCompat saveOfflineRowButtonSwitch = (SwitchCompat) fileOptions.findViewById(R.id.save_offline_fod_row_menu_button_switch);
        LinearLayout viewButton = (LinearLayout) fileOptions.findViewById(R.id.view_menu_button);
        LinearLayout commentButton = (LinearLayout) fileOptions.findViewById(R.id.comments_row_menu_button);
        LinearLayout sendCopyRowButton = (LinearLayout) fileOptions.findViewById(R.id.send_copy_fod_row_menu_button);
        LinearLayout addRecipientsRowButton = (LinearLayout) fileOptions.findViewById(R.id.add_recipients_fod_row_menu_button);
        LinearLayout shareButton = (LinearLayout) fileOptions.findViewById(R.id.share_fod_row_menu_button);
        LinearLayout shareLinkRowButton = (LinearLayout) fileOptions.findViewById(R.id.share_link_fod_row_menu_button);
        LinearLayout editSmartOfficeRowButton = (LinearLayout) fileOptions.findViewById(R.id.edit_smartoffice_row_menu_button);
        LinearLayout viewSmartOfficeRowButton = (LinearLayout) fileOptions.findViewById(R.id.view_smartoffice_row_menu_button);
        LinearLayout openWithRowButton = (LinearLayout) fileOptions.findViewById(R.id.open_with_row_menu_button);
        LinearLayout exportGoodTablet = (LinearLayout) fileOptions.findViewById(R.id.export_good_mail_row_menu_button);
        LinearLayout permissionRowButton = (LinearLayout) fileOptions.findViewById(R.id.permissions_fod_row_menu_button);
        LinearLayout renameRowButton = (LinearLayout) fileOptions.findViewById(R.id.rename_fod_row_menu_button);
        LinearLayout deleteRowButton = (LinearLayout) fileOptions.findViewById(R.id.delete_fod_row_menu_button);
        LinearLayout hideRowButton = (LinearLayout) fileOptions.findViewById(R.id.hide_fod_row_menu_button);
        LinearLayout clearSharedWithMeButton = (LinearLayout) fileOptions.findViewById(R.id.clear_shared_with_me_fod_row_menu_button);
        LinearLayout dropboxAcceptInvitationButton = (LinearLayout) fileOptions.findViewById(R.id.dropbox_accept_invitation_fod_row_menu_button);
        LinearLayout moveRowButton = (LinearLayout) fileOptions.findViewById(R.id.move_fod_row_menu_button);
        LinearLayout fileActivityRowButton = (LinearLayout) fileOptions.findViewById(R.id.file_activities_fod_row_menu_button);
        LinearLayout previousVersionRowButton = (LinearLayout) fileOptions.findViewById(R.id.previous_versions_fod_row_menu_button);
        LinearLayout uploadNewVersionRowButton = (LinearLayout) fileOptions.findViewById(R.id.upload_new_version_fod_row_menu_button);
        LinearLayout collaborationRowButton = (LinearLayout) fileOptions.findViewById(R.id.collaboration_fod_row_menu_button);
        LinearLayout recipientsRowButton = (LinearLayout) fileOptions.findViewById(R.id.recipients_fod_row_menu_button);
        LinearLayout sendMessageRowButton = (LinearLayout) fileOptions.findViewById(R.id.send_message_row_menu_button);
        LinearLayout infoButton = (LinearLayout) fileOptions.findViewById(R.id.info_folder_row_menu_button);
        LinearLayout favoritesRowButton = (LinearLayout) fileOptions.findViewById(R.id.favorites_fod_row_menu_button);
        SwitchCompat favoritesRowButtonSwitch = (SwitchCompat) fileOptions.findViewById(R.id.favorites_fod_row_menu_button_switch);
        LinearLayout openContainingFolderButton = (LinearLayout) fileOptions.findViewById(R.id.open_containing_folder_row_menu_button);
        LinearLayout lockButton = (LinearLayout) fileOptions.findViewById(R.id.lock_fod_row_menu_button);
        SwitchCompat lockButtonSwitch = (SwitchCompat) fileOptions.findViewById(R.id.lock_fod_row_menu_button_switch);
        LinearLayout shareFolderButton = (LinearLayout) fileOptions.findViewById(R.id.share_folder_fod_row_menu_button);
        LinearLayout dosSign = (LinearLayout) fileOptions.findViewById(R.id.docusign_fod_row_menu_button);

        // Every row carries the selected item as its tag, so the shared click listener reads the
        // item from the clicked view. In a multi-item selection this is still only `selected`.
        saveOfflineRowButton.setTag(selected);
        sendCopyRowButton.setTag(selected);
        addRecipientsRowButton.setTag(selected);
        viewButton.setTag(selected);
        commentButton.setTag(selected);
        shareButton.setTag(selected);
        shareLinkRowButton.setTag(selected);
        editSmartOfficeRowButton.setTag(selected);
        viewSmartOfficeRowButton.setTag(selected);
        openWithRowButton.setTag(selected);
        exportGoodTablet.setTag(selected);
        permissionRowButton.setTag(selected);
        renameRowButton.setTag(selected);
        infoButton.setTag(selected);
        deleteRowButton.setTag(selected);
        hideRowButton.setTag(selected);
        clearSharedWithMeButton.setTag(selected);
        dropboxAcceptInvitationButton.setTag(selected);
        moveRowButton.setTag(selected);
        fileActivityRowButton.setTag(selected);
        previousVersionRowButton.setTag(selected);
        uploadNewVersionRowButton.setTag(selected);
        collaborationRowButton.setTag(selected);
        recipientsRowButton.setTag(selected);
        sendMessageRowButton.setTag(selected);
        favoritesRowButton.setTag(selected);
        openContainingFolderButton.setTag(selected);
        favoritesRowButtonSwitch.setTag(selected);
        saveOfflineRowButtonSwitch.setTag(selected);
        lockButton.setTag(selected);
        lockButtonSwitch.setTag(selected);
        shareFolderButton.setTag(selected);
        dosSign.setTag(selected);

        saveOfflineRowButton.setOnClickListener(onClickListener);
        sendCopyRowButton.setOnClickListener(onClickListener);
        addRecipientsRowButton.setOnClickListener(onClickListener);
        viewButton.setOnClickListener(onClickListener);
        commentButton.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);
        shareLinkRowButton.setOnClickListener(onClickListener);
        editSmartOfficeRowButton.setOnClickListener(onClickListener);
        viewSmartOfficeRowButton.setOnClickListener(onClickListener);
        openWithRowButton.setOnClickListener(onClickListener);
        exportGoodTablet.setOnClickListener(onClickListener);
        permissionRowButton.setOnClickListener(onClickListener);
        renameRowButton.setOnClickListener(onClickListener);
        infoButton.setOnClickListener(onClickListener);
        deleteRowButton.setOnClickListener(onClickListener);
        hideRowButton.setOnClickListener(onClickListener);
        clearSharedWithMeButton.setOnClickListener(onClickListener);
        dropboxAcceptInvitationButton.setOnClickListener(onClickListener);
        moveRowButton.setOnClickListener(onClickListener);
        fileActivityRowButton.setOnClickListener(onClickListener);
        previousVersionRowButton.setOnClickListener(onClickListener);
        uploadNewVersionRowButton.setOnClickListener(onClickListener);
        collaborationRowButton.setOnClickListener(onClickListener);
        recipientsRowButton.setOnClickListener(onClickListener);
        sendMessageRowButton.setOnClickListener(onClickListener);
        favoritesRowButton.setOnClickListener(onClickListener);
        openContainingFolderButton.setOnClickListener(onClickListener);
        lockButton.setOnClickListener(onClickListener);
        shareFolderButton.setOnClickListener(onClickListener);
        dosSign.setOnClickListener(onClickListener);

        // These are per-call caches that isActionAllowed reads. Each room's workspace info and
        // each parent folder is resolved at most once, however many items are selected.
        Map<String, WorkspaceInfoJson> wsInfo = new HashMap<>();
        Map<String, WDFolder> foldersByKey = new HashMap<>();

        //changing the label "View" to "Play" for audio/video files
        if (selected.getContentType() != null && (selected.getContentType().startsWith("audio") || selected.getContentType().startsWith("video"))) {
            TextView viewButtonTxt = (TextView) fileOptions.findViewById(R.id.view_menu_button_txt);
            ImageView viewButtonImg = (ImageView) fileOptions.findViewById(R.id.view_menu_button_img);
            viewButtonTxt.setText(R.string.permission_play);
            viewButtonImg.setImageResource(R.drawable.ic_resume);
        }

        for (FolderOrDocument fileOrFolderItem : fileOrFolder) {
            String roomId = fileOrFolderItem.getRoom();
            // Items with the same room and parent share one cache entry. For example, room "12"
            // with parent 7 gives the key "12//7", and a null parent gives "12//null".
            String folderKey = roomId + "//" + fileOrFolderItem.getParentFolderId();
            if (!wsInfo.containsKey(roomId)) {
                // A room id of "0" gets no workspace lookup and is cached as null. containsKey,
                // not get, guards the lookup, so cached nulls are not fetched again.
                WorkspaceInfoJson workspaceInfoJson = roomId.compareTo("0") == 0 ? null : getWorkspaceInfoFromFod(mRoomId, fileOrFolderItem);
                wsInfo.put(roomId, workspaceInfoJson);
            }
            if (fileOrFolderItem.isFolder()) {
                String favoritesFeature = ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES);
                if (favoritesFeature == null) {
                    // Nothing later sets the favorites row back to visible, so one folder in the
                    // selection without this server value hides it for the whole selection.
                    favoritesRowButton.setVisibility(View.GONE);
                }
            }
            // For a folder item the stored entry is the item itself, filed under its parent's key,
            // and the first item seen for a key wins. A failed or skipped lookup is still stored
            // as null, so it is not retried for the other items in this call.
            if (!foldersByKey.containsKey(folderKey)) {
                WDFolder folder = null;
                if (fileOrFolderItem.isFolder()) {
                    folder = (WDFolder)fileOrFolderItem;
                } else {
                    try {
                        if (fileOrFolderItem.getParentFolderId() != null) {
                            FolderJson folderJson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient()
                                    .getFolder(fileOrFolderItem.getRoom(), fileOrFolderItem.getParentFolderId().toString());
                            folder = new WDFolder(folderJson);
                        }
                    } catch (Exception ex) {
                        WDLog.getLog().printStackTrace(ex);
                    }
                }
                foldersByKey.put(folderKey, folder);
            }
        }
        //if more than one object is selected
        if (fileOrFolder.size() > 1) {
            viewButton.setVisibility(View.GONE);
            commentButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            editSmartOfficeRowButton.setVisibility(View.GONE);
            viewSmartOfficeRowButton.setVisibility(View.GONE);
            openWithRowButton.setVisibility(View.GONE);
            permissionRowButton.setVisibility(View.GONE);
            renameRowButton.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
            sendMessageRowButton.setVisibility(View.GONE);
            openContainingFolderButton.setVisibility(View.GONE);
            fileActivityRowButton.setVisibility(View.GONE);
            previousVersionRowButton.setVisibility(View.GONE);
            uploadNewVersionRowButton.setVisibility(View.GONE);
            collaborationRowButton.setVisibility(View.GONE);
            recipientsRowButton.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
            shareFolderButton.setVisibility(View.GONE);
            TextView fileOrFolderNameTextView = (TextView) fileOptions.findViewById(R.id.file_or_folder_line_txt);
            fileOrFolderNameTextView.setText(R.string.actions);
            fileOptions.findViewById(R.id.ivFileIcon).setVisibility(View.GONE);
        } else {
            TextView fileOrFolderNameTextView = (TextView) fileOptions.findViewById(R.id.file_or_folder_line_txt);
            fileOrFolderNameTextView.setText(fileOrFolder.get(0).getName());
            ImageView fileThumbImageView = (ImageView) fileOptions.findViewById(R.id.ivFileIcon);
            LinearLayout imageViewPh = (LinearLayout) fileOptions.findViewById(R.id.icon_ph);
            if (fileOrFolder.get(0).isFolder()) {
                imageViewPh.setVisibility(View.VISIBLE);
                fileThumbImageView.setVisibility(View.GONE);
                // This converts 6dp to pixels, rounding half up by adding 0.5 before truncating.
                // For example, density 2.75 gives 16.5 + 0.5 = 17 px.
                int dp = (int) (context.getResources().getDisplayMetrics().density * 6.0f + 0.5f);
                fileOrFolderNameTextView.setPadding(0, dp, 0, 0);
                String folderRole = ((WDFolder) fileOrFolder.get(0)).getFolderRole();
                // A null inherited-permissions flag counts as not local. Only an explicit false
                // makes isLocal true.
                boolean isLocal = fileOrFolder.get(0).getIsPermsInherited() != null ? !fileOrFolder.get(0).getIsPermsInherited() : false;
                // The room id passed prefers mRoomId and falls back to the item's own room.
                ValnoroUtils.SetFolderIconResource(context, imageViewPh, isLocal, folderRole, ((WDFolder) fileOrFolder.get(0)).getFolderCapabilities(), false,
                        mRoomId == null ? fileOrFolder.get(0).getRoom() : mRoomId, IManageUtil.isSharedWithMeFolder(selected.getGuid()), hasDropboxSharedFolderId(selected));

            } else {
                fileThumbImageView.setImageResource(ValnoroUtils.getIconResourceIDFromContentType
                        (context, fileOrFolder.get(0).getFilename(), fileOrFolder.get(0).getContentType(), ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_LARGE));
                TextView shareFolderText = (TextView) fileOptions.findViewById(R.id.share_folder_fod_row_menu_button_txt);
                shareFolderText.setText(context.getString(R.string.share_document_menu_title));
                // The lock switch gets a listener only when this activity hosts the dialog. Under
                // other hosts, toggling it does nothing here.
                if (context instanceof FolderAndDocumentListActivity) {
                    // The lock switch is checked before its listener is attached, so restoring the
                    // state does not call lockFile.
                    lockButtonSwitch.setChecked(ValnoroUtils.isLockedBy(selected, account, null));
                    lockButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Locking disables the favourites and offline switches first, so a
                            // second toggle cannot start while the lock runs.
                            ValnoroUtils.showDisabledSwitchWithColor(favoritesRowButtonSwitch, context);
                            ValnoroUtils.showDisabledSwitchWithColor(saveOfflineRowButtonSwitch, context);
                            ((FolderAndDocumentListActivity) context).initOnClick(buttonView);
                            ((FolderAndDocumentListActivity) context).lockFile(buttonView.isChecked());
                        }
                    });
                }
            }
            // These permission checks run only for a single selection. Move, export, delete, hide,
            // favourites, offline and send are checked below for any selection size.
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.VIEW, wsInfo, foldersByKey)) {
                viewButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.COMMENTS, wsInfo, foldersByKey)) {
                commentButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.SHARE_ANNOTATIONS, wsInfo, foldersByKey)) {
                shareButton.setVisibility(View.GONE);
            }
            // Edit is also hidden when the Good policy blocks copying out of the app, whatever the
            // permissions allow.
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.EDITSMARTOFFICE, wsInfo, foldersByKey) || GDUtils.isGoodBlockCopyFromApp(context)) {
                editSmartOfficeRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.VIEWSMARTOFFICE, wsInfo, foldersByKey)) {
                viewSmartOfficeRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.OPENWITH, wsInfo, foldersByKey)) {
                openWithRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.PERMISSIONS, wsInfo, foldersByKey)) {
                permissionRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.RENAME, wsInfo, foldersByKey)) {
                renameRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.INFO, wsInfo, foldersByKey)) {
                infoButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.SENDMESSAGE, wsInfo, foldersByKey)) {
                sendMessageRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.FILEACTIVITIES, wsInfo, foldersByKey)) {
                fileActivityRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.PREVIOUS_VERSIONS, wsInfo, foldersByKey)) {
                previousVersionRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.UPLOAD_NEW_VERSION, wsInfo, foldersByKey)) {
                uploadNewVersionRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.RECIPIENTS, wsInfo, foldersByKey)) {
                recipientsRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.SHARELINK, wsInfo, foldersByKey)) {
                shareLinkRowButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.OPEN_CONTAINING_FOLDER, wsInfo, foldersByKey)) {
                openContainingFolderButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.SHARE_FOLDER, wsInfo, foldersByKey)) {
                shareFolderButton.setVisibility(View.GONE);
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.COLLABORATION, wsInfo, foldersByKey)) {
                collaborationRowButton.setVisibility(View.GONE);
            } else {
                // The label and the lock icon follow the item's current collaboration flag.
                TextView collaborationRowText = (TextView) fileOptions.findViewById(R.id.collaboration_fod_row_menu_button_txt);
                ImageView collaborationRowImg = (ImageView) fileOptions.findViewById(R.id.collaboration_fod_row_menu_button_img);
                if (selected.getCollaboration()) {
                    collaborationRowText.setText(context.getString(R.string.collaboration_block_upload));
                    collaborationRowImg.setImageResource(R.drawable.wd_ic_lock_black_24dp);
                } else {
                    collaborationRowText.setText(context.getString(R.string.collaboration_allow_upload));
                    collaborationRowImg.setImageResource(R.drawable.wd_ic_lock_open_black_24dp);
                }
            }
            if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.POSSIBLE_LOCK_FILE, wsInfo, foldersByKey)) {
                lockButton.setVisibility(View.GONE);
            } else if (ValnoroUtils.isLockedBy(selected, account, false)) {
                lockButtonSwitch.setText(context.getString(R.string.lock_file_by_other, ((WDFile) selected).getLockingUserAddress()));
                try {
                    WorkspaceInfoJson workspaceInfo = getWorkspaceInfoFromFod(mRoomId, selected);
                    FolderJson folderJson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(selected.getRoom(), selected.getParentFolderId().toString());
                    boolean enable;
                    if (folderJson != null) {
                        enable = "ADMINS".equals(folderJson.getFolderRole());
                    } else {
                        enable = workspaceInfo.getAccessLevel() == RoomAccessLevel.ADMIN;
                    }
                    lockButtonSwitch.setEnabled(enable);
                    lockButtonSwitch.setClickable(enable);
                } catch (ValnoroSDKException ex) {
                    WDLog.getLog().printStackTrace(ex);
                }
            }
            boolean isOnlyGroupManager = false;
            try {
                // Any failure here is logged and leaves the permissions label unchanged.
                isOnlyGroupManager = ListPermittedGroupsActivity.IsOnlyGroupManager(selected.getRoom(), selected.getRoom(), fileOrFolder.get(0));
            } catch (Exception ex) {
                WDLog.getLog().printStackTrace(ex);
            }
            if (isOnlyGroupManager) {
                TextView permissionRowText = (TextView) fileOptions.findViewById(R.id.permissions_fod_row_menu_button_txt);
                permissionRowText.setText(R.string.manage_groups);
            }
        }

        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.MOVE, wsInfo, foldersByKey)) {
            moveRowButton.setVisibility(View.GONE);
        }

        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.EXPORT_GOOD_MAIL, wsInfo, foldersByKey)) {
            exportGoodTablet.setVisibility(View.GONE);
        }

        boolean showOnlyFavoriteFiles = isFavoriteFilesOnly(mRoomId);
        // Java binds && tighter than ||, so the offline row hides in two cases. One is when
        // favourites-only is off and isFavorites is TRUE. The other is when favourites-only is on
        // or isFavorites is null, and checkFolderMarkedForOffline holds. For example,
        // showOnlyFavoriteFiles false with isFavorites TRUE hides the row whatever the offline
        // marking is.
        if (showOnlyFavoriteFiles == false && Boolean.TRUE.equals(isFavorites) ||
                (showOnlyFavoriteFiles == true || isFavorites == null) && checkFolderMarkedForOffline(mRoomId, null, selected)) {
            saveOfflineRowButtonSwitch.setVisibility(View.GONE);
            saveOfflineRowButton.setVisibility(View.GONE);
        } else if (isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.POSSIBLESAVEOFFLINE, wsInfo, foldersByKey)) {
            saveOfflineRowButton.setVisibility(View.VISIBLE);
            List<FolderOrDocument> offlineCheckList = fileOrFolder;
            // Only on HomePageActivity with a single file is the item re-read from the cache-only
            // client for the REMOVEOFFLINE check. The list is replaced only when cached document
            // JSON exists, and on an SDK error the original list is used.
            if (context instanceof HomePageActivity && fileOrFolder.size() == 1 && fileOrFolder.get(0) instanceof WDFile) {
                try {
                    WDFile wdFile = new WDFile(ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getDocumentInfo(fileOrFolder.get(0).getGuid()));
                    if ((wdFile).getDocumentJson() != null) {
                        offlineCheckList = new ArrayList<>();
                        offlineCheckList.add(wdFile);
                    }
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
            // The state is set before the listener is attached, so the initial setChecked does not
            // start a save or a removal.
            saveOfflineRowButtonSwitch.setChecked(isActionAllowed(context, account, userData, mRoomId, offlineCheckList, ItemActionType.REMOVEOFFLINE, wsInfo, foldersByKey));
            saveOfflineRowButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (context instanceof FolderAndDocumentListActivity) {
                        ((FolderAndDocumentListActivity) context).initOnClick(buttonView);
                    }
                    favoritesRowButtonSwitch.setEnabled(false);
                    lockButtonSwitch.setEnabled(false);
                    // After the first toggle the switch swallows every touch by returning true,
                    // and the other two switches are disabled. This allows only one save or remove
                    // per dialog.
                    saveOfflineRowButtonSwitch.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                    if (buttonView.isChecked()) {
                        // Handler() posts to the looper of the thread running this listener. The
                        // dialog is dismissed and the save started 1000 ms after the switch turns
                        // on.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (fileOptions != null) {
                                    fileOptions.dismiss();
                                }
                                if (context instanceof FolderAndDocumentListActivity) {
                                    // mDontShowWifiDialog applies once. It is cleared before this
                                    // save runs, so the next save goes through the Wi-Fi prompt
                                    // path again.
                                    if (((AbstractBaseListActivity) context).mDontShowWifiDialog) {
                                        ((AbstractBaseListActivity) context).mDontShowWifiDialog = false;
                                        ((FolderAndDocumentListActivity) context).handleSaveOperation(null, false);
                                    } else {
                                        ((FolderAndDocumentListActivity) context).handleSaveOperation(null);
                                    }
                                } else if (context instanceof HomePageActivity) {
                                    if (((AbstractBaseListActivity) context).mDontShowWifiDialog) {
                                        ((AbstractBaseListActivity) context).mDontShowWifiDialog = false;
                                        ((HomePageActivity) context).handleSaveOperation(selected, true, false);
                                    } else {
                                        ((HomePageActivity) context).handleSaveOperationWiFiDialogIfNeeded(selected, true);
                                    }
                                } else if (context instanceof SharedWithMeListActivity) {
                                    if (((AbstractBaseListActivity) context).mDontShowWifiDialog) {
                                        ((AbstractBaseListActivity) context).mDontShowWifiDialog = false;
                                        ((SharedWithMeListActivity) context).handleSaveOperation(selected, true, false);
                                    } else {
                                        ((SharedWithMeListActivity) context).handleSaveOperationWiFiDialogIfNeeded(selected, true);
                                    }
                                }
                            }
                        }, 1000);
                    } else {
                        // Turning the switch off removes the item straight away with no delay. In
                        // this activity the dialog is not dismissed here, while the other hosts
                        // dismiss it first.
                        if (context instanceof FolderAndDocumentListActivity) {
                            ((FolderAndDocumentListActivity) context).handleRemoveItemFromOffline(null);
                        } else if (context instanceof HomePageActivity) {
                            if (fileOptions != null) {
                                fileOptions.dismiss();
                            }
                            ((HomePageActivity) context).handleSaveOperation(selected, false, false);
                        } else if (context instanceof SharedWithMeListActivity) {
                            if (fileOptions != null) {
                                fileOptions.dismiss();
                            }
                            ((SharedWithMeListActivity) context).handleSaveOperation(selected, false, false);
                        }
                    }
                }
            });
        }

        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.DELETE, wsInfo, foldersByKey)) {
            deleteRowButton.setVisibility(View.GONE);
        }

        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.HIDE, wsInfo, foldersByKey)) {
            hideRowButton.setVisibility(View.GONE);
        }

        // Clear-shared-with-me and Dropbox-invitation checks also take isSharedWithMe, unlike the
        // other actions.
        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.CLEAR_SHARED_WITH_ME, wsInfo, foldersByKey, isSharedWithMe)) {
            clearSharedWithMeButton.setVisibility(View.GONE);
        }

        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.DROPBOX_ACCEPT_INVITATION, wsInfo, foldersByKey, isSharedWithMe)) {
            dropboxAcceptInvitationButton.setVisibility(View.GONE);
        }

        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.POSSIBLEADDFAVORITES, wsInfo, foldersByKey)) {
            favoritesRowButton.setVisibility(View.GONE);
        }

        // As with the offline switch, the checked state is set before the listener is attached so
        // that opening the dialog does not toggle favourites.
        favoritesRowButtonSwitch.setChecked(isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.REMOVEFAVORITES, wsInfo, foldersByKey));
        favoritesRowButtonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Toggling favourites disables the other two switches. Only the HomePageActivity
                // and SharedWithMeListActivity paths dismiss the dialog.
                saveOfflineRowButtonSwitch.setEnabled(false);
                lockButtonSwitch.setEnabled(false);
                if (context instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) context).initOnClick(buttonView);
                    ((FolderAndDocumentListActivity) context).addToFavorites(buttonView.isChecked());
                } else if (context instanceof HomePageActivity) {
                    ((HomePageActivity) context).addToFavorites(selected, buttonView.isChecked());
                    fileOptions.dismiss();
                } else if (context instanceof SharedWithMeListActivity) {
                    ((SharedWithMeListActivity) context).addToFavorites(selected, buttonView.isChecked());
                    fileOptions.dismiss();
                }
            }
        });
        if (!isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.DOCU_SIGN, wsInfo, foldersByKey)) {
            dosSign.setVisibility(View.GONE);
        }

        String feature = ServerDependentValues.getValue(ServerDependentValues.Value.SEND_MULTIPLE_FILES);
        boolean hasMultipleFilesSendFeature = (feature != null);
        // Sending several items needs the server value SEND_MULTIPLE_FILES. Without it, both send
        // rows hide for a multi-item selection.
        if (hasMultipleFilesSendFeature == false && fileOrFolder.size() > 1) {
            sendCopyRowButton.setVisibility(View.GONE);
            addRecipientsRowButton.setVisibility(View.GONE);
        } else if (isActionAllowed(context, account, userData, mRoomId, fileOrFolder, ItemActionType.SENDCOPY, wsInfo, foldersByKey)) {
            boolean allInExchange = true;
            for (int i = 0; i < fileOrFolder.size(); ++i) {
                if (!isFileOwnerInExchange(account, fileOrFolder.get(i))) {
                    allInExchange = false;
                    break;
                }
            }
            // Add-recipients needs exactly one item whose owner is in Exchange. A larger selection
            // hides it even when every owner qualifies.
            if (fileOrFolder.size() > 1) {
                allInExchange = false;
            }
            if (!allInExchange) {
                addRecipientsRowButton.setVisibility(View.GONE);

            }
        } else {
            sendCopyRowButton.setVisibility(View.GONE);
            addRecipientsRowButton.setVisibility(View.GONE);
        }

        // This counts only some rows. View, comments, permissions, send-message, favorites,
        // open-containing-folder and share-folder are left out, so a dialog where only those show
        // returns false.
        return saveOfflineRowButton.getVisibility() == View.VISIBLE ||
                sendCopyRowButton.getVisibility() == View.VISIBLE ||
                addRecipientsRowButton.getVisibility() == View.VISIBLE ||
                shareButton.getVisibility() == View.VISIBLE ||
                shareLinkRowButton.getVisibility() == View.VISIBLE ||
                editSmartOfficeRowButton.getVisibility() == View.VISIBLE ||
                viewSmartOfficeRowButton.getVisibility() == View.VISIBLE ||
                openWithRowButton.getVisibility() == View.VISIBLE ||
                exportGoodTablet.getVisibility() == View.VISIBLE ||
                renameRowButton.getVisibility() == View.VISIBLE ||
                deleteRowButton.getVisibility() == View.VISIBLE ||
                hideRowButton.getVisibility() == View.VISIBLE ||
                clearSharedWithMeButton.getVisibility() == View.VISIBLE ||
                dropboxAcceptInvitationButton.getVisibility() == View.VISIBLE ||
                moveRowButton.getVisibility() == View.VISIBLE ||
                fileActivityRowButton.getVisibility() == View.VISIBLE ||
                previousVersionRowButton.getVisibility() == View.VISIBLE ||
                uploadNewVersionRowButton.getVisibility() == View.VISIBLE ||
                collaborationRowButton.getVisibility() == View.VISIBLE ||
                recipientsRowButton.getVisibility() == View.VISIBLE ||
                infoButton.getVisibility() == View.VISIBLE ||
                lockButton.getVisibility() == View.VISIBLE ||
                dosSign.getVisibility() == View.VISIBLE;
    }
}
