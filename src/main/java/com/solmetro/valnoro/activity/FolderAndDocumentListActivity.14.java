package com.solmetro.valnoro.activity;

import android.Manifest;
import android.accounts.Account;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.adapter.FolderAndDocumentListAdapter;
import com.solmetro.valnoro.dialog.VersionHistoryDialog;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang.StringUtils;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,
                                                                                       AbsListView.OnScrollListener,
                                                                                       GDStateListener, WifiReceiver.WifiStateReceiverListener {

    private FolderAndDocumentListAdapter mAdapter;
    private List<FolderOrDocument> mSellectedFoldersOrDocs;
    private FolderOrDocument mSelFolderOrDoc;
    private String mWorkspace;

    /**
     * Resolves which items a row-menu action works on. The clicked row's tag is kept as the single
     * item. If nothing is multi-selected, the clicked item is the whole target. Otherwise every
     * selected item is the target, whether or not the clicked row is among them.
     */
    private void initOnClick(View v) {
        mSelFolderOrDoc = (FolderOrDocument) v.getTag();
        mSellectedFoldersOrDocs = new ArrayList<>();
        if (mAdapter.getSelectedItems().size() == 0) {
            mSellectedFoldersOrDocs.add(mSelFolderOrDoc);
        } else {
            for (int i = 0; i < mAdapter.getSelectedItems().size(); i++) {
                // The adapter's selection holds list positions, so each position is turned back
                // into its item here.
                FolderOrDocument tmpFodJson = (FolderOrDocument) mAdapter.getItem(mAdapter.getSelectedItems().get(i));
                mSellectedFoldersOrDocs.add(tmpFodJson);
            }
        }
        // Clearing must come after the copy above, because the selection positions are read from
        // the adapter.
        cleareSelectionAndRefreshList();
    }

    /**
     * Shared handler for row-menu actions from any list activity. Cases guarded by instanceof do
     * nothing unless the caller is this activity, because they need its instance state.
     * listFileActivityJson is the multi-item target and dataJson is the single item.
     */
    public static void fodContextMenuOnClick(AbstractBaseListActivity activity, Account account, int menuId,
                                             String workspace, String title, WorkspaceInfoJson workspaceInfo,
                                             List<FolderOrDocument> listFileActivityJson, FolderOrDocument dataJson,
                                             boolean enable, UserDataJson userDetails, boolean pathFromFolder) {

        switch (menuId) {
            case R.id.info_folder_row_menu_button:
                // Start the info activity
                startInfoActivity(activity, account, workspace, dataJson);
                break;
            case R.id.upload_new_version_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    // The action runs through the activity's permission flow, with this request
                    // code identifying it when the result arrives.
                    activity.checkPermissionAndPerformAction(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            204);
                }
                break;
            case R.id.share_fod_row_menu_button:
                startComposer(activity, account, userDetails, ComposerActivity.ComposerMode.SHARE_MODE,
                        false, workspace, workspaceInfo, listFileActivityJson, dataJson);
                break;
            case R.id.share_link_fod_row_menu_button:
                // Collects one link per item. The links are joined by a blank line, so two items
                // give "url1\r\n\r\nurl2", and a single item gives just its link with no
                // separator.
                String res = "";
                for (int i = 0; i < listFileActivityJson.size(); i++) {
                    FolderOrDocument fodJson = listFileActivityJson.get(i);
                    String tempUrl = fodJson.getViewerUrl();
                    // The viewer URL is preferred and the plain URL is the fallback. For folders
                    // both are replaced below by a link built from the server URL.
                    if (StringUtils.isEmpty(tempUrl)) {
                        tempUrl = fodJson.getUrl();
                    }
                    if (fodJson.isFolder()) {
                        // In search results each item keeps its own room. Otherwise the current
                        // workspace is used for every item.
                        String room = workspace == Constants.SEARCH_REQUEST ? fodJson.getRoom() : workspace;
                        if (ValnoroSdkCmis.isWorkspaceCmis(room)) {
                            WDFolder folder = (WDFolder) fodJson;
                            String path;
                            String preSlash = "/ngdox/transient/workspace";
                            // Folders whose external repository is neither CMIS nor
                            // GEMS_SHAREPOINT get a transient or iManage link. The others rebuild
                            // the path from the CMIS folder with the workspace prefix swapped for
                            // the room.
                            if (folder.getFolderJson().getExternalIdentifier().getExternalRepository() != ExternalRepositoryShowValue.CMIS &&
                                    folder.getFolderJson().getExternalIdentifier().getExternalRepository() != ExternalRepositoryShowValue.GEMS_SHAREPOINT) {
                                // URLEncoder turns spaces into '+', which is swapped for %20 so
                                // the path works inside a URL. The leading slash of the CMIS
                                // folder is dropped before encoding, and one is added back by the
                                // concatenation.
                                try {
                                    // iman workspaces
                                    if (IManageUtil.isImanage(fodJson.getRoom()))
                                        path = "/" + ValnoroSdkCmis.getWorkspaceCmisGuid(fodJson.getRoom()) + "/" + ValnoroSdkCmis.
                                                getPathFromGuid(fodJson.getGuid()).replace("+", "%20");
                                        // cmis or iman external repository
                                    else
                                        path = "/" + fodJson.getRoom() + "/" + URLEncoder.encode(fodJson.getCmisFolder().substring(1), "utf-8").
                                                replace("+", "%20");
                                } catch (UnsupportedEncodingException e) {
                                    // "utf-8" is a charset every Java runtime must support, so
                                    // this branch is not expected to run.
                                    WDLog.getLog().printStackTrace(e);
                                    path = null;
                                }
                                // iManage rooms use their own link prefix. Every other room keeps
                                // the transient prefix.
                                if (IManageUtil.isImanage(fodJson.getRoom()))
                                    preSlash = "/ngdox/iManage/workspace";

                                // Links start from the last server URL stored in preferences. If
                                // none is stored, the link starts directly with the path.
                                tempUrl = ValnoroSDKUtils.getSharedPreferences(activity).getString("last_used_server_url", "") +
                                        preSlash + path;
                            } else {
                                // The workspace's CMIS path prefix is replaced by "/" plus the
                                // room, and a trailing slash is added. For example, if the CMIS
                                // path is "/ws" and the room is "R", "/ws/A" becomes "/R/A/".
                                String wdPath = fodJson.getCmisFolder().replace(ValnoroSdkCmis.getWorkspaceCmisPath(room), "/" + fodJson.getRoom()) + "/";
                                tempUrl = ValnoroSDKUtils.getSharedPreferences(activity).getString("last_used_server_url", "") +
                                        "/ngdox/transient/workspace" + wdPath;
                            }
                        } else {
                            String wdPath = fodJson.getFullPath();
                            // With pathFromFolder the full path is taken from the folder JSON
                            // instead of from the item.
                            if (pathFromFolder) {
                                wdPath = ((WDFolder) fodJson).getFolderJson().getFullPath();
                            }
                            // An empty path becomes "/". A single leading slash is stripped only
                            // when more follows, so "/Docs" becomes "Docs" and "/" stays "/".
                            if (wdPath.isEmpty())
                                wdPath = "/";
                            else if (wdPath.length() > 1 && wdPath.startsWith("/"))
                                wdPath = wdPath.substring(1);
                            // The whole path is encoded as one segment, so inner slashes become
                            // %2F. "A/B C" encodes to "A%2FB%20C".
                            String path = URLEncoder.encode(wdPath).replace("+", "%20");
                            tempUrl = ValnoroSDKUtils.getSharedPreferences(activity).getString("last_used_server_url", "") +
                                    "/ngdox/workspaces/" + room + "/" + path + "/";
                        }
                    }
                    res = !res.isEmpty() ? res + "\r\n\r\n" + tempUrl : tempUrl;
                }
                activity.openShareLink(res);
                break;
            case R.id.add_recipients_fod_row_menu_button:
                startComposer(activity, account, userDetails, ComposerActivity.ComposerMode.SEND_MODE,
                        true, workspace, workspaceInfo, listFileActivityJson, dataJson);
                break;
            case R.id.send_copy_fod_row_menu_button:
                startComposer(activity, account, userDetails, ComposerActivity.ComposerMode.SEND_MODE,
                        false, workspace, workspaceInfo, listFileActivityJson, dataJson);
                break;
            case R.id.recipients_fod_row_menu_button:
                // Start the ListPermittedEntities activity

                Intent recipientsIntent = new Intent(activity, ListPermittedEntitiesActivity.class);
                // Store the document and account to pass to the activity
                recipientsIntent.putExtra("document_details", dataJson);
                recipientsIntent.putExtra("account", account);
                // userDetails must be non-null here, since its abilities are read.
                recipientsIntent.putExtra(ListPermittedEntitiesActivity.PROTECT_IMAGES,userDetails.getAbilities().getExchangesPolicy().isProtectImagesInExchangeDocuments());
                activity.startActivity(recipientsIntent);
                break;
            case R.id.permissions_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).startFodPermissionsActivity(account, userDetails);
                }
                break;
            case R.id.share_folder_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    startShareWorkspaceWithRolesTask(activity, getWorkspaceInfoFromFod(workspace, dataJson), dataJson, userDetails, account);
                }
                break;
            case R.id.collaboration_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).startEditCollaborationTask(dataJson.getGuid(), enable);
                }
                break;
            case R.id.comments_row_menu_button:
                // Start the comments activity
                updateDocumentInfoAndShowComments(activity, userDetails, account, workspace, title, dataJson,null,null, null);
                break;
            case R.id.send_message_row_menu_button:
                Intent sendMessageIntent = new Intent(activity, SendMessageActivity.class);
                // Store the workspace and document items to pass to the activity
                sendMessageIntent.putExtra("workspace", dataJson.getRoom());
                sendMessageIntent.putExtra("document_details", dataJson);
                activity.startActivity(sendMessageIntent);
                break;
            case R.id.view_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).handleViewOrDownloadDocument(dataJson, null, userDetails);
                }
                break;
            case R.id.open_with_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    activity.checkPermissionAndPerformAction(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            202);
                }
                break;
            case R.id.move_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).handleMoveOperation(listFileActivityJson);
                }
                // The multi-selection bar is hidden for every caller, not only this activity.
                activity.showMultiSelectionActionBar(false, 0);
                break;
            case R.id.delete_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).handleDeleteAndHideOperation(false);
                }
                break;
            case R.id.export_good_mail_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    activity.checkPermissionAndPerformAction(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            205);
                }
                break;
            case R.id.hide_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).handleDeleteAndHideOperation(true);
                }
                break;
            case R.id.previous_versions_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    // dataJson must be a WDFile for this cast.
                    VersionHistoryDialog dialog = new VersionHistoryDialog((FolderAndDocumentListActivity) activity, (WDFile) dataJson, account);
                    dialog.show();
                }
                break;
            case R.id.file_activities_fod_row_menu_button:
                Intent activitiesIntent = new Intent(activity, FileActivitiesActivity.class);
                activitiesIntent.putExtra("document-name", dataJson.getName());
                activitiesIntent.putExtra("workspace", dataJson.getRoom());
                activitiesIntent.putExtra("guid", dataJson.getGuid());
                activitiesIntent.putExtra("account", account);
                activity.startActivity(activitiesIntent);
                break;
            case R.id.edit_smartoffice_row_menu_button:

                // Declared final because the dialog's Edit listener captures it.
                final Intent officeIntent = new Intent(activity, OfficeOnlineActivity.class);
                officeIntent.putExtra("doc4edit", dataJson);

                // The restriction dialog appears only when data transfer is restricted, a data
                // network is up, and the document is not in the cache. Cached documents open
                // straight away.
                if (ValnoroUtils.shouldRestrictInternetDataTransfer(activity) &&
                        NetworkHelper.isDataNetworkAvailable(activity) &&
                        dataJson.getCacheStatus() != FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE) {

                    // device connected to mobile and data should be restricted. Show wifi restriction dialog
                    final String dialogTitle = activity.getString(R.string.no_wifi_dialog_title);
                    final boolean showOsSettingsWarning = WifiReceiver.IsOsSettingsRestrictBackgroundStatus(activity);
                    final String message = activity.getString(showOsSettingsWarning ?
                            R.string.no_wifi_view_action_dialog_os_text :
                            R.string.no_wifi_view_action_dialog_text);

                    // The Cancel listener is empty, so the button only dismisses the dialog.
                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setMessage(message).setTitle(dialogTitle)
                            .setCancelable(false)
                            .setNegativeButton(activity.getResources().
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).create();
                    // When the OS settings restrict background data, only Cancel is offered.
                    // Otherwise an Edit button opens the editor anyway.
                    if (!showOsSettingsWarning) {
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                                activity.getResources().getString(R.string.edit),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.startActivityForResult(officeIntent, OFFICE_ONLINE);
                                    }
                                });
                    }
                    // Not cancelable, so the back key or an outside touch cannot dismiss it
                    // without choosing a button.
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                } else {
                    activity.startActivityForResult(officeIntent, OFFICE_ONLINE);
                }
                break;
            case R.id.docusign_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).handleDocuSign();
                }
                break;
            case R.id.open_containing_folder_row_menu_button:
                openContainingFolder(activity, userDetails, workspace, dataJson);
                break;
            case R.id.dropbox_accept_invitation_fod_row_menu_button:
                if (activity instanceof FolderAndDocumentListActivity) {
                    ((FolderAndDocumentListActivity) activity).dropboxAcceptInvitation(dataJson);
                }
                break;
        }
    }


    private void startEditCollaborationTask(String _guid, boolean _documentHasCollaboration) {
        EditCollaborationTask task = new EditCollaborationTask(_guid, _documentHasCollaboration);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void startShareWorkspaceWithRolesTask(AppCompatActivity activity, WorkspaceInfoJson wksInfoJsonToShare, FolderOrDocument dataJson, UserDataJson userDetails, Account account) {
        ShareWorkspaceWithRolesTask task = new ShareWorkspaceWithRolesTask(wksInfoJsonToShare, dataJson, userDetails, activity, account);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void openContainingFolder(FolderOrDocument _selectedFod) {
        openContainingFolder(this, this.mUserDetails, this.mWorkspace, _selectedFod);
    }

    public static void openContainingFolder(AbstractBaseListActivity activity, UserDataJson userDetails, String workspace, FolderOrDocument _selectedFod) {
        // Items in room "0", or in folder "/", open a room-level list instead of a parent folder.
        if (_selectedFod.getRoom().compareTo("0") == 0 || (_selectedFod.getFolder() != null && _selectedFod.getFolder().compareTo("/") == 0)) {
            //Check If File send or received send to sent file, receive to inbox
            String name;
            String room = _selectedFod.getRoom();
            String capabilities = null;
            // Room "0" with FULL access opens sent items as room "-2". Room "0" with any other
            // access opens the inbox as "-1". Any other room opens that workspace, using its own
            // capabilities.
            if (room.compareTo("0") == 0 && _selectedFod.getAccessLevel() == DocumentAccessLevel.FULL) {
                name = activity.getString(R.string.sent_items);
                room = "-2";
                capabilities = "";
            } else if (room.compareTo("0") != 0) {
                WorkspaceInfoJson rs = getWorkspaceInfoFromFod(workspace, _selectedFod);
                // If the workspace cannot be resolved, nothing is opened.
                if (rs == null) {
                    return;
                }
                if (rs.getRoomCapabilities() != null)
                    capabilities = rs.getRoomCapabilities().toString();
                name = rs.getName();
            } else {
                name = activity.getString(R.string.inbox);
                room = "-1";
                capabilities = "";
            }
            startActivity(activity, room, null, null,
                    name, null, null, userDetails, false, false, capabilities);
        } else {
            try {
                if (ValnoroSdkCmis.isDocumentCmis(_selectedFod.getGuid()) && !IManageUtil.isImanage(_selectedFod.getRoom())) {
                    String path = _selectedFod.getCmisFolder();
                    // upFolder is the CMIS path minus its last segment, so "/ws/A/doc" gives
                    // "/ws/A".
                    int location = _selectedFod.getCmisFolder().lastIndexOf("/");
                    String upFolder = path.substring(0, location);

                    //is SharePoint Online external repo
                    boolean isImanageExrnal = false;
                    if (!_selectedFod.isFolder()) {
                        if (((WDFile) _selectedFod).getDocumentJson().getExternalRepositoryData().getExternalIdentifier()
                                .getExternalRepository() == ExternalRepositoryShowValue.GEMS_SHAREPOINT_ONLINE) {
                            isImanageExrnal = true;
                        }
                    }
                    String newName;
                    // Without the GEMS_SHAREPOINT_ONLINE flag, a parent with exactly one slash
                    // (for example "/ws") counts as the root. With the flag, a parent with no
                    // slash at all does.
                    if ((!isImanageExrnal && upFolder.lastIndexOf("/") == upFolder.indexOf("/")) ||
                            (isImanageExrnal && upFolder.lastIndexOf("/") == -1)) {
                        // the cmis doc is in workspace root folder - so we open workspace
                        WorkspaceInfoJson workspaceInfo = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getWorkspaceInfo(ValnoroSdkCmis.getWorkspaceCmisId(_selectedFod.getRoom()));
                        // The cache is tried first. The synced client is used only when a data
                        // network is available.
                        if (workspaceInfo == null && NetworkHelper.isDataNetworkAvailable(activity)) {
                            workspaceInfo = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getWorkspaceInfo(ValnoroSdkCmis.getWorkspaceCmisId(_selectedFod.getRoom()));
                        }
                        startActivity(activity, _selectedFod.getRoom(), null, null,
                                workspaceInfo.getName(), "", null, userDetails, false, false, workspaceInfo.getRoomCapabilities().toString(), null, null);

                    } else {
                        GetFolderInfoJson input = new GetFolderInfoJson();
                        input.setPath(upFolder);
                        // Integer.valueOf throws on a non-numeric id. The outer catch logs it and
                        // nothing opens.
                        input.setRoomId(Integer.valueOf(ValnoroSdkCmis.getWorkspaceCmisId(_selectedFod.getRoom())));
                        FolderJson wfjson = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolderInfo(input);
                        // Unlike the workspace lookup above, the folder lookup has no network
                        // fallback. If the folder is not cached, nothing opens.
                        if (wfjson == null) {
                            return;
                        }
                        WDFolder wd = new WDFolder(wfjson);
                        newName = wfjson.getName();

                        startActivity(activity, _selectedFod.getRoom(), _selectedFod.getParentFolderId().toString(), null,
                                newName, "", null, userDetails, false, false, wfjson.getFolderCapabilities().toString(),
                                wd.getCmisFolder(), wd.getGuid());
                    }

                } else {
                    // The parent folder is looked up in the cache by id first. iManage rooms then
                    // retry with the item's folder field parsed as an integer, and after that
                    // query the synced client by the document's parentItemId.
                    FolderJson temp = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(_selectedFod.getRoom(), _selectedFod.getParentFolderId().toString());
                    if (temp == null && IManageUtil.isImanage(_selectedFod.getRoom())) {
                        // search in external repository iman cache.
                        Integer externalId = Util.getIntegerFromString(_selectedFod.getFolder());
                        FolderJson tempIman = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(_selectedFod.getRoom(), externalId.toString());
                        if (tempIman != null) {
                            temp = tempIman;
                        } else {
                            // if folder is null search by item id
                            GetFolderInfoJson helperJson = new GetFolderInfoJson();
                            helperJson.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(_selectedFod.getRoom()));
                            // This path assumes the item is a WDFile whose map contains
                            // "parentItemId".
                            helperJson.setPath(((WDFile) _selectedFod).getDocumentJson().getMap().get("parentItemId").toString());
                            temp = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolderInfo(helperJson);
                        }
                    }
                    // The network fetch is the last resort and runs only while no folder has been
                    // found.
                    if (temp == null && NetworkHelper.isDataNetworkAvailable(activity)) {
                        temp = ValnoRoComponentManager.getValnoRoApiManager().getSyncedCacheApiClient().getFolder(_selectedFod.getRoom(), _selectedFod.getParentFolderId().toString());
                    }
                    WDFolder wdfj = new WDFolder(temp);
                    WorkspaceInfoJson rs = getWorkspaceInfoFromFod(workspace, _selectedFod);

                    startActivity(activity, wdfj.getRoom(), wdfj.getId().toString(), null,
                                rs.getName(), "", null, userDetails, false, false, wdfj.getFolderCapabilities().toString(), wdfj.getCmisFolder(),
                                wdfj.getGuid());
                }
            } catch (Exception e) {
                // Any exception from the lookups or the parsing is only logged, and no activity
                // starts.
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    private void startFodPermissionsActivity(Account account, UserDataJson userDetails) {
        Intent fodPermissionsIntent = new Intent(this, ListPermittedGroupsActivity.class);
        // The workspace id is resolved differently for CMIS items
        boolean isCmis = mSelFolderOrDoc.getRoom() != null ?
                ValnoroSdkCmis.isWorkspaceCmis(mSelFolderOrDoc.getRoom()) : ValnoroSdkCmis.isDocumentCmis(mSelFolderOrDoc.getGuid());
        // CMIS rooms need their numeric id extracted. Other rooms are parsed directly. When the
        // room is null, CMIS detection falls back to the GUID.
        if (isCmis) {
            fodPermissionsIntent.putExtra("workspace", Integer.valueOf(ValnoroSdkCmis.getWorkspaceCmisId(mSelFolderOrDoc.getRoom())));
        } else {
            fodPermissionsIntent.putExtra("workspace", Integer.valueOf(mSelFolderOrDoc.getRoom()));
        }
        fodPermissionsIntent.putExtra("document_details", mSelFolderOrDoc);
        fodPermissionsIntent.putExtra("title", mSelFolderOrDoc.getName());
        // The account extra comes from the API client, not from the account argument.
        fodPermissionsIntent.putExtra("account", getValnoRoAPIClient().getAccount());
        startActivity(fodPermissionsIntent);
    }

    /**
     * Returns false while the adapter is not set.
     */
    public boolean IsNameAlreadyExist(String name) {
        if (mAdapter != null) {
            return mAdapter.IsNameAlreadyExistInList(name);
        } else
            return false;
    }

    /**
     * Returns null while the adapter is not set.
     */
    public FolderOrDocument getListItemByName(String name) {
        if (mAdapter != null)
            return mAdapter.getListItemByName(name);
        else
            return null;
    }
}
