package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;

import com.solmetro.gd.GDStateListener;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.events.WifiReceiver;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.model.FolderOrDocument.CacheStatus;
import com.solmetro.valnoro.model.OrganizationPolicy;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.model.WDFolder;
import com.solmetro.valnoro.model.WDWorkspace;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.enums.OrgCapabilityType;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.good.GDUtils;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener,
        AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {

    public static boolean isActionAllowed(Context ctx, Account account, UserDataJson userData, String selectedGuid, FolderOrDocument folderOrDocument,
                                         ItemActionType actionType, WorkspaceInfoJson workspaceInfoJson, WDFolder folderJson, Boolean workspaceActionsAllowed)
    {
        boolean mSearchMode = inSearchMode(selectedGuid);
        boolean mInFilteredList = isInFilteredList(selectedGuid);
        FolderOrDocument mDocFile;
        // The home page offers only this fixed set of actions. Others are refused before the item
        // is even looked at.
        if (ctx instanceof HomePageActivity) {

            if (actionType!=ItemActionType.POSSIBLESAVEOFFLINE && actionType!=ItemActionType.SAVEOFFLINE && actionType!=ItemActionType.REMOVEOFFLINE && actionType!=ItemActionType.SENDCOPY &&
                    actionType!=ItemActionType.SHARELINK && actionType!=ItemActionType.EDITSMARTOFFICE && actionType!=ItemActionType.VIEWSMARTOFFICE && actionType!=ItemActionType.OPENWITH && actionType!=ItemActionType.INFO &&
                    actionType!=ItemActionType.POSSIBLEADDFAVORITES && actionType!=ItemActionType.ADDFAVORITES && actionType!=ItemActionType.REMOVEFAVORITES && actionType!=ItemActionType.CLEAR_SHARED_WITH_ME &&
                    actionType!=ItemActionType.OPEN_CONTAINING_FOLDER && actionType!=ItemActionType.VIEW) {

                    return false;
            }
        }

        boolean mIsAllOfflineFilesOnly = isAllOfflineFilesOnly(selectedGuid);
        boolean mIsPendingAckFilesOnly = isPendingAcknowledgementFilesOnly(selectedGuid);
        boolean mIsRecentFilesOnly = isRecentFilesOnly(selectedGuid);
        // The sentinel guids "-1" and "-2" mark the all-shared and all-private selections; both
        // affect DELETE and HIDE.
        boolean selectedAllSharedFiles = "-1".equals(selectedGuid);
        boolean selectedAllPrivateFiles = "-2".equals(selectedGuid);

        if (folderOrDocument != null) {
            mDocFile = folderOrDocument;
            // Only folders, items with a viewer URL, and CMIS documents shown in a filtered list
            // get any action. Everything else reaches the false at the end of this block.
            if (mDocFile.isFolder() || mDocFile.getViewerUrl() != null || (ValnoroSdkCmis.isDocumentCmis(mDocFile.getGuid()) && mInFilteredList)) {
                CacheStatus cacheStatus = mDocFile.getCacheStatus();
                boolean isDownloaded = cacheStatus == CacheStatus.AVAILABLE_IN_CACHE;
                String room = mDocFile.getRoom();
                boolean isFolder = mDocFile.isFolder();
                // CMIS is decided by the room when one is set, and by the item's own guid
                // otherwise.
                boolean isCmis = room != null ? ValnoroSdkCmis.isWorkspaceCmis(room) : ValnoroSdkCmis.isDocumentCmis(mDocFile.getGuid());
                boolean internetAvailable = NetworkHelper.isDataNetworkAvailable(ctx);

                // Items in iManage rooms are limited to these allow-lists. An action that passes
                // still has to clear the general checks below rather than being granted here.
                if (IManageUtil.isImanage(room)){
                    if (isFolder){
                        if (IManageUtil.isSharedWithMeFolder(mDocFile.getGuid()) && actionType != ItemActionType.SHARELINK){
                            return false;
                        }
                        // This is checked before the allow-list below, so a folder with a Dropbox
                        // shared folder id gets nothing here except possibly the invitation
                        // action, which the allow-list then also rejects.
                        if (hasDropboxSharedFolderId(mDocFile) && actionType != ItemActionType.DROPBOX_ACCEPT_INVITATION){
                            return false;
                        } else if (actionType != ItemActionType.SHARELINK && actionType != ItemActionType.RENAME &&
                                actionType != ItemActionType.INFO && actionType != ItemActionType.DELETE &&
                                actionType != ItemActionType.SENDMESSAGE){
                            return false;
                        }
                    }else {
                        if (actionType != ItemActionType.SHARELINK && actionType != ItemActionType.RENAME &&
                                actionType != ItemActionType.INFO && actionType != ItemActionType.OPENWITH &&
                                actionType != ItemActionType.FILEACTIVITIES && actionType != ItemActionType.SENDCOPY &&
                                actionType != ItemActionType.DELETE && actionType != ItemActionType.POSSIBLESAVEOFFLINE &&
                                actionType != ItemActionType.SAVEOFFLINE && actionType != ItemActionType.EDITSMARTOFFICE &&
                                actionType != ItemActionType.REMOVEOFFLINE && actionType != ItemActionType.VIEWSMARTOFFICE &&
                                actionType != ItemActionType.SHARE_FOLDER && actionType != ItemActionType.PERMISSIONS &&
                                actionType != ItemActionType.SENDMESSAGE && actionType != ItemActionType.OPEN_CONTAINING_FOLDER){
                            return false;
                        }
                    }
                }


                if (isFolder && hasDropboxSharedFolderId(mDocFile) && actionType != ItemActionType.DROPBOX_ACCEPT_INVITATION && ValnoroSdkCmis.isDropbox(room)) {
                    return false;
                }

                // The offline actions and INFO are answered here, before any network, policy or
                // capability checks, so they do not depend on connectivity.
                if (actionType == ItemActionType.POSSIBLESAVEOFFLINE) {
                    if (isFolder) {
                        return !isCmis;
                    } else {
                        return mDocFile.canSaveForOffline();
                    }
                } else if (actionType == ItemActionType.SAVEOFFLINE) {
                    if (isFolder) {
                        if (isCmis) {
                            return false;
                        } else {
                            // AVAILABLE_IN_CACHE, IN_PROGRESS and PENDING all count as already
                            // offline. For non-CMIS folders, SAVEOFFLINE and REMOVEOFFLINE are
                            // therefore exact opposites.
                            return !(CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus) || CacheStatus.IN_PROGRESS.equals(cacheStatus) ||
                                    CacheStatus.PENDING.equals(cacheStatus));
                        }
                    } else {
                        return mDocFile.canSaveForOffline() ?
                                !(CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus) || CacheStatus.IN_PROGRESS.equals(cacheStatus) || CacheStatus.PENDING.equals(cacheStatus)) : false;
                    }
                } else if (actionType == ItemActionType.REMOVEOFFLINE) {
                    if (isFolder) {
                        if (isCmis) {
                            return false;
                        } else {
                            return CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus) || CacheStatus.IN_PROGRESS.equals(cacheStatus) || CacheStatus.PENDING.equals(cacheStatus);
                        }
                    } else {
                        // Documents have no CMIS exclusion for removal, unlike folders.
                        return CacheStatus.AVAILABLE_IN_CACHE.equals(cacheStatus) || CacheStatus.IN_PROGRESS.equals(cacheStatus) || CacheStatus.PENDING.equals(cacheStatus);
                    }
                } else if (actionType == ItemActionType.INFO) {
                    return true;
                }

                // This server feature gates SENDCOPY, RENAME and MOVE.
                boolean mFolderIDsEnabled = ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_IDS) != null;
                OrganizationPolicy organizationPolicy = null;
                // From here on, userData must be non-null. When it has no organization policy,
                // OPENWITH and EXPORT_GOOD_MAIL are refused.
                if (userData.getOrganizationPolicyJson() != null) {
                    organizationPolicy = new OrganizationPolicy(userData.getOrganizationPolicyJson());
                }
                if (actionType == ItemActionType.OPENWITH) {
                    if (isFolder) {
                        return false;
                    } else {
                        if (organizationPolicy == null) {
                            return false;
                        }
                        boolean downloadOriginal = mDocFile.canDownloadOriginal();
                        Boolean downloadNew;
                        Boolean downloadExisted;
                        // An explicit downloadOriginal flag in the document's permissions
                        // overrides canDownloadOriginal(). Because downloadExisted is only true
                        // for a non-null flag, the unboxing below cannot meet null.
                        downloadExisted = mDocFile.getPermissionsJson() != null
                                && mDocFile.getPermissionsJson().getDownloadOriginal() != null;
                        downloadNew = null;
                        if (downloadExisted) {
                            downloadNew = mDocFile.getPermissionsJson().getDownloadOriginal();
                        } else {
                            downloadNew = downloadOriginal;
                        }
                        if (downloadNew == false)
                            return false;

                        // Supported types need both the web-open check and the sync-policy check
                        // under current connectivity.
                        if (mDocFile.isEditable() || mDocFile.isPDF() || mDocFile.isViewable()) {

                            boolean isWebOpenAvailable = canOpenWith(mDocFile, organizationPolicy);
                            if (!isWebOpenAvailable)
                                return false;

                            boolean syncPolicyResult = canOpenWith(ctx, mDocFile, organizationPolicy, cacheStatus, NetworkHelper.isDataNetworkAvailable(ctx));
                            if (syncPolicyResult == false)
                                return false;
                            return true;
                        } else {
                            // Any other type needs a network or a cached copy. After that, the
                            // organization's allowOpenUnsupportedInOtherApps flag decides, and an
                            // unset flag counts as allowed.
                            if (!NetworkHelper.isDataNetworkAvailable(ctx) && mDocFile.getCacheStatus() != CacheStatus.AVAILABLE_IN_CACHE){
                                return false;
                            }
                            if (userData.getOrganizationPolicyJson() != null && userData.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps() != null) {
                                return (userData.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps());
                            }
                            return true;
                        }
                    }
                }
                if (actionType == ItemActionType.EXPORT_GOOD_MAIL) {
                    if (isFolder) {
                        return false;
                    } else {
                        if (organizationPolicy == null) {
                            return false;
                        }
                        boolean downloadOriginal = mDocFile.canDownloadOriginal();
                        Boolean downloadNew;
                        Boolean downloadExisted;
                        downloadExisted = mDocFile.getPermissionsJson() != null
                                && mDocFile.getPermissionsJson().getDownloadOriginal() != null;
                        downloadNew = null;
                        if (downloadExisted) {
                            downloadNew = mDocFile.getPermissionsJson().getDownloadOriginal();
                        } else {
                            downloadNew = downloadOriginal;
                        }
                        if (downloadNew == false)
                            return false;

                        boolean isOpenAvailable = false;

                        // Unlike OPENWITH, a viewable-only file is not treated as supported here
                        // and depends on allowOpenUnsupported.
                        if (mDocFile.isEditable() || mDocFile.isPDF()) {
                            boolean isWebOpenAvailable = canOpenWith(mDocFile, organizationPolicy);
                            if (isWebOpenAvailable) {
                                isOpenAvailable = canOpenWith(ctx, mDocFile, organizationPolicy, cacheStatus, NetworkHelper.isDataNetworkAvailable(ctx));
                            }
                        }

                        if (!NetworkHelper.isDataNetworkAvailable(ctx) && mDocFile.getCacheStatus() != CacheStatus.AVAILABLE_IN_CACHE){
                            return false;
                        }

                        // The policy JSON cannot be null here, because organizationPolicy was
                        // built from it and checked above.
                        boolean allowOpenUnsupported = (!mDocFile.isEditable() && !mDocFile.isPDF()) && userData.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps()!= null  && userData.getOrganizationPolicyJson().getAllowOpenUnsupportedInOtherApps();

                        // Export is only ever offered inside a BlackBerry Dynamics app.
                        return GDUtils.isBlackBerryDynamicsApp(ctx) && (allowOpenUnsupported ||isOpenAvailable);
                    }
                }

                else if (actionType == ItemActionType.SHARELINK) {
                    return isFolder ? true : (mDocFile.getUrl() != null);
                }

                // Ownership is only worked out for Exchange files. Elsewhere isOwner and
                // isReceived both stay false, which shuts off every owner-only action below.
                final Boolean isFileInExchange = isFileInExchange(mDocFile);
                Boolean isOwner = false;
                Boolean isReceived = false;
                if (isFileInExchange) {
                    isOwner = isFileOwner(account, mDocFile);
                    isReceived = !isOwner;
                }

                ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager();
                /**Send Message**/
                if (actionType == ItemActionType.SENDMESSAGE) {
                    if (!internetAvailable) {
                        return false;
                    }
                    boolean canSendMessage = false;
                    // Exchange files never get this action, and documents also need the right to
                    // download the original.
                    if (!isFileInExchange && (isFolder || mDocFile.canDownloadOriginal())) {
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.GROUP_MANAGERS) == null) {
                            return false;
                        }
                        if (isFolder) {
                            WDFolder folder = (WDFolder) mDocFile;
                            // A folder qualifies if its role is ADMINS, if it has no capability
                            // list, or if its list contains SEND_EMAILS.
                            if (!"ADMINS".equals(folder.getFolderRole()) && folder.getFolderCapabilities() != null
                                    && !folder.getFolderCapabilities().contains(WorkspaceCapabilityType.SEND_EMAILS)) {
                                return false;
                            }
                        }
                        if (!isFolder) {
                            // a document inherits the right to send e-mails from its cached parent folder or the workspace
                            try {
                                FolderJson parentFolder;
                                if (mDocFile.getParentFolderId() != null) {
                                    // The parent is read from the cache only, so this check makes
                                    // no network call.
                                    parentFolder = apiManager.getCacheOnlyApiClient().getFolder(mDocFile.getRoom(), mDocFile.getParentFolderId().toString());
                                } else {
                                    parentFolder = null;
                                }
                                if (parentFolder == null) {
                                    // With no cached parent, only a workspace ADMIN may send.
                                    if (workspaceInfoJson.getAccessLevel() != RoomAccessLevel.ADMIN) {
                                        return false;
                                    }
                                } else {
                                    // A parent's capability list, when present, decides outright.
                                    // Without one, the parent's role must be ADMINS.
                                    if (parentFolder.getFolderCapabilities() != null) {
                                        return parentFolder.getFolderCapabilities().contains(WorkspaceCapabilityType.SEND_EMAILS);
                                    }
                                    if (!"ADMINS".equals(parentFolder.getFolderRole())) {
                                        return false;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // Reached also when the parent lookup throws, because the exception is
                        // ignored.
                        canSendMessage = true;
                    }
                    return canSendMessage;
                } else
                    /**Comments**/
                    if (actionType == ItemActionType.COMMENTS || actionType == ItemActionType.VIEW) {
                        if (isFolder) {
                            return false;
                        } else {
                            // Needs a network or a downloaded copy, server support for document
                            // comments, and comments enabled by the organization.
                            return (internetAvailable || isDownloaded) && (ServerDependentValues.getValue(ServerDependentValues.Value.DOCUMENT_COMMENTS) != null && userData.getOrganizationPolicyJson().getEnableComments().equals(true));
                        }
                    } else /**Share Annotations**/
                    if (actionType == ItemActionType.SHARE_ANNOTATIONS) {
                        if (isFolder || !internetAvailable) {
                            return false;
                        }
                        if (organizationPolicy != null && organizationPolicy.isAllowedToShare()) {
                            return ComposerActivity.userAnnotatedDocument(mDocFile, userData.getEmail());
                        }
                        return false;
                    } else
                    /**Edit/ View Smart Office**/
                    if (actionType == ItemActionType.VIEWSMARTOFFICE) {
                        return false;
                    } else if (actionType == ItemActionType.EDITSMARTOFFICE) {
                        // The explicit edit permission together with non-viewer workspace access
                        // is enough. Otherwise an editable file falls back to the organization
                        // sync-policy test. In both tests !isFolder comes before the WDFile cast,
                        // so folders are never cast.
                        if (internetAvailable && !isFolder && mDocFile.getPermissionsJson().getEdit() &&
                          workspaceInfoJson != null && workspaceInfoJson.getAccessLevel() != RoomAccessLevel.VIEWER && !TextUtils.isEmpty(((WDFile) mDocFile).getOnlineEditorUrl())) {
                            return true;
                        } else if (!isFolder && mDocFile.isEditable() && internetAvailable && !TextUtils.isEmpty(((WDFile) mDocFile).getOnlineEditorUrl())) {
                            final ValnoroUtils.ORG_POLICY_TEST_RESULT b = ValnoroUtils.checkOrgSyncPolicy(ValnoroUtils.getWorkspaceOrgSyncPolicy(userData,workspaceInfoJson), mDocFile);

                            return canEditWithSmartOffice(account, userData,  mDocFile,  workspaceInfoJson,  apiManager, b);
                        }
                        return false;
                    } else
                    /**Recipients**/
                    if (actionType == ItemActionType.RECIPIENTS) {
                        if (!internetAvailable) {
                            return false;
                        }
                        // isOwner is only true for Exchange files, so nothing else ever qualifies.
                        if (isOwner) {
                            return ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_TEMPLATES) != null;
                        }
                        return false;
                    } else
                    /** POSSIBLEADDFAVORITES **/
                    if (actionType == ItemActionType.POSSIBLEADDFAVORITES) {

                            // CMIS items also need server support for transient favorites.
                            if (isCmis) {
                                Object transientFavorites = ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_FAVORITES);
                                if (transientFavorites == null) {
                                    return false;
                                }
                            }

                            if (!internetAvailable) {
                                return false;
                            } else {
                                // Without workspace and folder favorites only documents can be
                                // starred; with it, CMIS items qualify only when they are
                                // workspaces.
                                if (ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) == null) {
                                    return !mDocFile.isFolder();
                                }
                                return !isCmis || mDocFile instanceof WDWorkspace;
                            }
                    } else
                    /** ADD FAVORITES **/
                    if (actionType == ItemActionType.ADDFAVORITES) {
                        if (internetAvailable) {
                            if (mDocFile.isFolder() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) == null) {
                                return false;
                            } else {
                                boolean isStarred = false;
                                // If reading the starred flag throws, the item counts as not
                                // starred.
                                try {
                                    isStarred = mDocFile.getStarred();
                                } catch (Exception e) {
                                }
                                return !isStarred;
                            }
                        } else {
                            return false;
                        }
                    } else
                    /**REMOVE FAVORITES**/
                    if (actionType == ItemActionType.REMOVEFAVORITES) {
                        if (internetAvailable) {
                            if (mDocFile.isFolder() && ServerDependentValues.getValue(ServerDependentValues.Value.WS_AND_FOLDERS_FAVORITES) == null) {
                                return false;
                            } else {
                                boolean isStarred = false;
                                try {
                                    isStarred = mDocFile.getStarred();
                                } catch (Exception e) {
                                }
                                return isStarred;
                            }
                        } else {
                            return false;
                        }
                    }
                    /**OPEN_CONTAINING_FOLDER**/
                    else if (actionType == ItemActionType.OPEN_CONTAINING_FOLDER) {
                        // Only offered for search results and filtered lists, where the item's
                        // folder is not already on screen.
                        if (!mSearchMode && !mInFilteredList) {
                            return false;
                        }
                        // a parent folder missing from the cache is fetched from the server first
                        try {
                            // The lookup here only fills the cache; its result is not used.
                            // Exceptions are ignored and the action stays allowed. Only a missing
                            // cached parent with no network refuses it.
                            FolderJson  P_FolderObj = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(mDocFile.getRoom(), mDocFile.getParentFolderId().toString());
                            if (P_FolderObj == null ){
                                if(NetworkHelper.isDataNetworkAvailable(ctx)) {
                                    if (ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) != null) {
                                        GetFolderInfoJson folderInfoJson = new GetFolderInfoJson();
                                        // The room id must parse as an integer; if it does not,
                                        // the exception is swallowed like the others.
                                        folderInfoJson.setRoomId(Integer.parseInt(mDocFile.getRoom()));
                                        folderInfoJson.setFolderGuid(((WDFile) mDocFile).getDocumentJson().getFolderUuid());
                                        ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().getFolderInfo(folderInfoJson);
                                    } else {
                                        ValnoRoComponentManager.getValnoRoApiManager().getSyncingWebAndUpdateCacheApiClient().getFolder(mDocFile.getRoom(), mDocFile.getParentFolderId().toString());
                                    }
                                }else {
                                    return false;
                                }
                            }
                        }catch (Exception e){

                        }
                        return true;
                    }
                // the capabilities of the given folder, when known, take precedence over the workspace's
                String workspaceCapabilities=null;
                try{
                    workspaceCapabilities=workspaceInfoJson.getRoomCapabilities().toString();
                }catch (Exception e){

                }
                // When the listed folder's capabilities can be read, they replace the workspace's.
                try{
                    workspaceCapabilities=folderJson.getFolderCapabilities().toString();
                }catch (Exception e){

                }
                String containgFolderCapabilities="";
                if(workspaceCapabilities==null){
                    workspaceCapabilities = "";
                }
                // Only folders fill this in: from the cached parent folder, or from the workspace
                // when there is no parent id or no cached parent. For documents, or when a lookup
                // throws, it stays empty.
                if(isFolder){
                    try{
                        if (mDocFile.getParentFolderId() != null) {
                            FolderJson P_FolderObj = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getFolder(mDocFile.getRoom(), mDocFile.getParentFolderId().toString());
                            if (P_FolderObj == null) {
                                containgFolderCapabilities = workspaceInfoJson.getRoomCapabilities().toString();
                            } else {
                                WDFolder pFolder = new WDFolder(P_FolderObj);
                                containgFolderCapabilities = pFolder.getFolderCapabilities().toString();
                            }
                        }else{
                            containgFolderCapabilities = workspaceInfoJson.getRoomCapabilities().toString();
                        }
                    }catch (Exception e){
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                /** SHARE FOLDER **/
                if (actionType == ItemActionType.SHARE_FOLDER) {
                    if (!isFolder) {
                        // Documents need the IMPROVE_SHARE server feature at all.
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.IMPROVE_SHARE) == null) {
                            return false;
                        }
                    }
                    if (isFolder && internetAvailable) {
                        if (isFolder && ServerDependentValues.getValue(ServerDependentValues.Value.SUPPORTS_FOLDER_GUIDS) == null) {
                            return false;
                        } else {
                            WDFolder folder = (WDFolder) mDocFile;
                            // A folder's own capabilities are used when present; otherwise the
                            // workspace's (or the listed folder's) are used. EDIT_PERMISSIONS plus
                            // PERMISSION_WITH_INHERIT server support are both required.
                            String folderCapabilities = folder.getFolderCapabilities() != null ? folder.getFolderCapabilities().toString() : workspaceCapabilities;
                            Object improveShareServerDependency = ServerDependentValues.getValue(ServerDependentValues.Value.PERMISSION_WITH_INHERIT);
                            return folderCapabilities.contains("EDIT_PERMISSIONS") && improveShareServerDependency != null;
                        }
                    } else if (internetAvailable) {
                        // Online documents need permissions access and must not be limited to
                        // group-manager permissions alone.
                        if (isPermissionsActionAllowed(isCmis, true, workspaceCapabilities))
                            return !ListPermittedGroupsActivity.IsOnlyGroupManager(mDocFile.getRoom(), mDocFile.getRoom(), mDocFile);
                        else
                            return false;
                    } else {
                        return false;
                    }
                } else
                /** PERMISSIONS **/
                if (actionType == ItemActionType.PERMISSIONS) {
                    return isPermissionsActionAllowed(isCmis , internetAvailable, workspaceCapabilities);
                } else
                /**Send copy**/
                if (actionType == ItemActionType.SENDCOPY) {
                    if (isFolder || !internetAvailable || !mFolderIDsEnabled) {
                        return false;
                    }
                    if (isCmis) {
                        Object transientNewGuid = ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_NEW_GUID);
                        if (transientNewGuid == null) {
                            return false;
                        }
                    }
                    // Here downloadOriginal also needs the organization's POST_DOC_SDS capability,
                    // not just the document permission.
                    boolean downloadOriginal = mDocFile.getPermissionsJson() != null && mDocFile.getPermissionsJson().getDownloadOriginal() && userData.getOrgCapabilities() != null &&
                            userData.getOrgCapabilities().contains(OrgCapabilityType.POST_DOC_SDS);
                    if (isFileInExchange || downloadOriginal) {
                        // Owners need the send ability, received files need downloadOriginal, and
                        // watermarked files are never sent.
                        if (isOwner && !userData.getAbilities().isSendFlavor()) {
                            return false;
                        }
                        if (isReceived && !downloadOriginal) {
                            return false;
                        }
                        return !mDocFile.getPermissionsJson().getWatermark();
                    } else {
                        return false;
                    }
                } else
                /**Rename**/
                if (actionType == ItemActionType.RENAME) {
                    if (!internetAvailable || !mFolderIDsEnabled) {
                        return false;
                    }
                    // Received files and search results are never renamed.
                    if (isReceived || mSearchMode)
                        return false;
                    if (!isFileInExchange) {
                        // Folders need CRU_FOLDERS in their containing folder; documents need
                        // MOVE_DOCS_FOLDERS in the workspace.
                        if (isFolder) {
                            if (!containgFolderCapabilities.contains("CRU_FOLDERS")) {
                                return false;
                            }
                        } else if (!workspaceCapabilities.contains("MOVE_DOCS_FOLDERS")) {
                            return false;
                        }
                    }
                    if (isCmis) {
                        Object transientKeepFavorites = ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_KEEP_FAVORITES);
                        if (transientKeepFavorites == null) {
                            // Without TRANSIENT_KEEP_FAVORITES, CMIS items cannot be renamed from
                            // the offline-only or pending-acknowledgement lists, nor folders from
                            // the recent list.
                            return !(mIsAllOfflineFilesOnly || mIsPendingAckFilesOnly || (mIsRecentFilesOnly && isFolder));
                        }
                    }
                    return true;
                } else
                /**Delete**/
                if (actionType == ItemActionType.DELETE) {
                    if (!internetAvailable || mInFilteredList) {
                        return false;
                    } else {
                        if (!isFileInExchange) {
                            // Outside Exchange, deletion follows DELETE_ALL_DOCS in the workspace
                            // capabilities, and for CMIS folders in the containing folder's as
                            // well.
                            if (!workspaceCapabilities.contains("DELETE_ALL_DOCS")) {
                                return false;
                            }
                            if (isCmis && isFolder && !containgFolderCapabilities.contains("DELETE_ALL_DOCS")) {
                                return false;
                            }
                            return true;
                        }
                        // For Exchange files, the "-1" selection or a search hit without FULL
                        // access is never deletable. Past this point, a search hit always has FULL
                        // access, so only the "-2" selection and search mode fall through to the
                        // owner check; anything else is deletable.
                        if (selectedAllSharedFiles || (mSearchMode && mDocFile.getAccessLevel() != DocumentAccessLevel.FULL)) {
                            return false;
                        } else {
                            if (!selectedAllPrivateFiles && (!mSearchMode || mDocFile.getAccessLevel() != DocumentAccessLevel.FULL)) {
                                return true;
                            } else {
                                return isOwner;
                            }
                        }
                    }
                } else
                /**Hide**/
                if (actionType == ItemActionType.HIDE) {
                    if (!internetAvailable || mInFilteredList) {
                        return false;
                    }
                    // Hiding applies only in the cases where deletion was refused above: Exchange
                    // files in the "-1" selection, or search hits without FULL access.
                    if (isFileInExchange && (selectedAllSharedFiles || (mSearchMode && mDocFile.getAccessLevel() != DocumentAccessLevel.FULL))) {
                        if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) == null) {
                            return true;
                        } else if (mDocFile.getReadConfirmation() != null && mDocFile.getReadConfirmation() && mDocFile.getReadAcknowledged() != null && !mDocFile.getReadAcknowledged()) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return false;
                    }
                } else
                /**Clear shared with me**/
                if (actionType == ItemActionType.CLEAR_SHARED_WITH_ME) {
                    if (!internetAvailable)
                        return false;
                    // workspaceActionsAllowed is unboxed here and must not be null.
                    return workspaceActionsAllowed;
                } else
                    if(actionType == ItemActionType.DROPBOX_ACCEPT_INVITATION){
                        if(!internetAvailable)
                            return false;
                        else{
                            return hasDropboxSharedFolderId(mDocFile);
                        }
                    }else /**File activities**/
                    if (actionType == ItemActionType.FILEACTIVITIES) {
                        if (!internetAvailable)
                            return false;
                        if (!isFolder) {
                            // Owners, collaborators on received files, and workspace documents
                            // with TRACK_ALL_DOCS qualify.
                            return isOwner || (isReceived && mDocFile.getCollaboration())
                                    || (!isFileInExchange && workspaceCapabilities.contains("TRACK_ALL_DOCS"));
                        } else
                            return false;
                    } else /**Previous versions**/
                    if (actionType == ItemActionType.PREVIOUS_VERSIONS) {
                        if (!internetAvailable || ServerDependentValues.getValue(ServerDependentValues.Value.WORKSPACE_ROLE_BUILDER) == null) {
                            return false;
                        }
                        if (!isFolder) {
                            // Needs more than one stored version; a null count means no.
                            return (isOwner || (isReceived && mDocFile.getCollaboration())) && mDocFile.getNumOfVersions() != null && mDocFile.getNumOfVersions() > 1;
                        } else {
                            return false;
                        }
                    } else /**Collaboration**/
                    if (actionType == ItemActionType.COLLABORATION) {
                        if (!internetAvailable || ServerDependentValues.getValue(ServerDependentValues.Value.COLLABORATION) == null) {
                            return false;
                        }
                        if (!isFolder && isFileInExchange) {
                            // Only owners of Exchange documents that are not open to anyone.
                            return isOwner && !mDocFile.getOpenToAnyone();
                        } else {
                            return false;
                        }
                    } else /**Upload new version**/
                    if (actionType == ItemActionType.UPLOAD_NEW_VERSION) {
                        if (!internetAvailable)
                            return false;
                        if (!isFolder) {
                            // Non-owners qualify only if the document allows collaboration.
                            return isFileInExchange && (isOwner || mDocFile.getCollaboration());
                        } else {
                            return false;
                        }
                    } else /* MOVE **/
                    if (actionType == ItemActionType.MOVE) {
                        if (!internetAvailable || !mFolderIDsEnabled) {
                            return false;
                        }
                        // Exchange files are never moved. Documents and folders check
                        // MOVE_DOCS_FOLDERS in the workspace and containing folder respectively.
                        if (isFileInExchange) {
                            return false;
                        }
                        if (!isFolder && !workspaceCapabilities.contains("MOVE_DOCS_FOLDERS")) {
                            return false;
                        }
                        if (isFolder && !containgFolderCapabilities.contains("MOVE_DOCS_FOLDERS")) {
                            return false;
                        }
                        if (mSearchMode || mInFilteredList) {
                            return false;
                        }
                        return true;
                    } else
                    if (actionType == ItemActionType.POSSIBLE_LOCK_FILE){
                        if (!internetAvailable)
                            return false;
                        if (!isFolder) {
                            // Locking needs server support and excludes Exchange files and
                            // workspaces with an external identifier.
                            if (ServerDependentValues.getValue(ServerDependentValues.Value.LOCK_FILES) == null
                                    || isFileInExchange
                                    || (workspaceInfoJson != null && workspaceInfoJson.getExternalIdentifier() != null)){
                                return false;
                            }else{
                                // An unset organization setting counts as allowing locks.
                                if (userData.getOrganizationPolicyJson().getAllowLockingDocuments() != null && !userData.getOrganizationPolicyJson().getAllowLockingDocuments()) {
                                    return false;
                                }
                                return workspaceCapabilities.contains(WorkspaceCapabilityType.UPDATE_ALL_DOCS.toString());
                            }
                        } else {
                            return false;
                        }
                    } else if (actionType == ItemActionType.DOCU_SIGN){
                        // DOCU_SIGN is never offered, and any action type not tested above falls
                        // through to allowed.
                        return false;
                    } else
                        return true;
            }
            // Items failing the gate above get no action at all.
            return false;
        } else {
            return false;
        }
    }

}
