/*
 * Serves the ValnoRoApiClient calls from a local SQLite store held in wdDb, so lists, metadata,
 * permissions, keys and downloaded files can be read without the server. Rows in tables such as
 * workspace, folder, file, user_data and embedded_notifications carry JSON, mostly as zipped
 * blobs; these are unzipped, parsed with ValnoroSDKUtils.parseLazyJson and given map entries such
 * as cacheStatus, derived from the marked_for_cache and last_cached columns by getCacheStatus.
 * Writes run inside beginTransaction, setTransactionSuccessful and endTransaction blocks, and
 * updateEntities is the shared path that applies one ContentValues set to a workspace, a folder
 * tree or a single file. Several stored counters and settings use a negative value to flag local,
 * unsynced state. Most of the remaining interface methods return null without touching the
 * database.
 */
package com.solmetro.valnoro.watchdoxapinew;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteException;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.model.FolderOrDocument;
import com.solmetro.valnoro.security.ValnoroSecureDataCrypter;
import com.solmetro.valnoro.storage.DocumentStorage;
import com.solmetro.valnoro.storage.SecureStorageManager;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.WDKeyStore;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.ApiFavoriteItemOrder;
import com.valnoro.api.sdk.enums.CacheDocumentStatus;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.enums.SharedWithMeOrder;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.AcquireTransientLicenseResponseJson;
import com.valnoro.api.sdk.json.AddDocumentEntityJson;
import com.valnoro.api.sdk.json.AddDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.AddEntityVdrJson;
import com.valnoro.api.sdk.json.AddFolderEntityJson;
import com.valnoro.api.sdk.json.AddFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.AddMembersToGroupWithGroupJson;
import com.valnoro.api.sdk.json.AutocompleteRequestJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.ChangeEntitiesVdrJson;
import com.valnoro.api.sdk.json.ChangeEntityVdrJson;
import com.valnoro.api.sdk.json.CheckDropboxAccessTokenResultJson;
import com.valnoro.api.sdk.json.CheckIManageCredential;
import com.valnoro.api.sdk.json.CheckIManageCredentialJson;
import com.valnoro.api.sdk.json.CheckIManageCredentialResultJson;
import com.valnoro.api.sdk.json.CopyMultipleDocumentsToExchangeAsyncJson;
import com.valnoro.api.sdk.json.CreateActivityLogRecordJson;
import com.valnoro.api.sdk.json.CreateDropboxWorkspaceJson;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.CreateNewCommentJson;
import com.valnoro.api.sdk.json.CreateNewCommentResultJson;
import com.valnoro.api.sdk.json.CreateNewDocumentJson;
import com.valnoro.api.sdk.json.CreateRoomJson;
import com.valnoro.api.sdk.json.CreateTransientWorkspaceJson;
import com.valnoro.api.sdk.json.CreateiManageWorkspaceCredentialsJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.DeleteCommentJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.DeleteEmbeddedNotificationJson;
import com.valnoro.api.sdk.json.DeleteFolderJson;
import com.valnoro.api.sdk.json.DeleteRoomEntitiesJson;
import com.valnoro.api.sdk.json.DeleteRoomJson;
import com.valnoro.api.sdk.json.DeviceTypeJson;
import com.valnoro.api.sdk.json.DocuSignURLJson;
import com.valnoro.api.sdk.json.DocuSignUploadJson;
import com.valnoro.api.sdk.json.DocumentChunksJson;
import com.valnoro.api.sdk.json.DocumentCommentJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentLicenseJson;
import com.valnoro.api.sdk.json.DropboxOAuthParamsJson;
import com.valnoro.api.sdk.json.EditCollaborationJson;
import com.valnoro.api.sdk.json.EditFoldersAndDocumentsSettingsBulkJson;
import com.valnoro.api.sdk.json.EditManagersOnGroupJson;
import com.valnoro.api.sdk.json.EditRoomJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.ExternalTransactionInputJson;
import com.valnoro.api.sdk.json.ExternalTransactionStatusJson;
import com.valnoro.api.sdk.json.FolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.FolderReadConfirmationEditJson;
import com.valnoro.api.sdk.json.FoldersDocumentsJson;
import com.valnoro.api.sdk.json.GetDocumentActivityLogRequestJson;
import com.valnoro.api.sdk.json.GetDocumentsGuidsInfoJson;
import com.valnoro.api.sdk.json.GetDropboxWorkspaceJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.GetGroupInfoJson;
import com.valnoro.api.sdk.json.GetKeysJson;
import com.valnoro.api.sdk.json.GetSubdomainForDocumentRequestJson;
import com.valnoro.api.sdk.json.GetSubdomainForDocumentResponseJson;
import com.valnoro.api.sdk.json.GetSubdomainForRoomRequestJson;
import com.valnoro.api.sdk.json.GetSubdomainForRoomResponseJson;
import com.valnoro.api.sdk.json.GuidJson;
import com.valnoro.api.sdk.json.HideNotificationJson;
import com.valnoro.api.sdk.json.IManageDocumentJson;
import com.valnoro.api.sdk.json.IManageFolderJson;
import com.valnoro.api.sdk.json.InvitationMessagesJson;
import com.valnoro.api.sdk.json.InviteJson;
import com.valnoro.api.sdk.json.IsActiveDirectoryConfiguredResultJson;
import com.valnoro.api.sdk.json.IsActiveDirectorySettingsEnabledJson;
import com.valnoro.api.sdk.json.KeyPairJson;
import com.valnoro.api.sdk.json.LastDocWithActivityJson;
import com.valnoro.api.sdk.json.LastDocsWithActivityJson;
import com.valnoro.api.sdk.json.ListActiveDirectoryGroupsSuggestionsJson;
import com.valnoro.api.sdk.json.ListAllFavoriteItemsJson;
import com.valnoro.api.sdk.json.ListAllNotificationsJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListDocumentCommentsJson;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.ListExchangesRecycleBinDocumentsJson;
import com.valnoro.api.sdk.json.ListExternalConnectorsJson;
import com.valnoro.api.sdk.json.ListExternalRepositorySimpleDataResultJson;
import com.valnoro.api.sdk.json.ListFolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.ListFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListLastResolvedFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.ListRoomsByTypeJson;
import com.valnoro.api.sdk.json.ListSimpleDataExternalRepositoriesSettingsJson;
import com.valnoro.api.sdk.json.ListSummaryEmbeddedNotificationJson;
import com.valnoro.api.sdk.json.ListUserAvailableSubdomainsRequestJson;
import com.valnoro.api.sdk.json.ListUserAvailableSubdomainsResponseJson;
import com.valnoro.api.sdk.json.ListUserPermittedEntitiesSuggestionsJson;
import com.valnoro.api.sdk.json.ListUserRoomsUpdatedDocumentsJson;
import com.valnoro.api.sdk.json.ListUserRoomsUpdatedDocumentsResultJson;
import com.valnoro.api.sdk.json.ListUserSelectedWorkspacesUpdatedFoldersJson;
import com.valnoro.api.sdk.json.ListUserWorkspaceNotificationsSettingsJson;
import com.valnoro.api.sdk.json.LockDocumentsRequestJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.MarkEmbeddedNotificationJson;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import com.valnoro.api.sdk.json.MountDropboxSharedFolderJson;
import com.valnoro.api.sdk.json.MountDropboxSharedFolderResultJson;
import com.valnoro.api.sdk.json.MoveJson;
import com.valnoro.api.sdk.json.OrganizationPolicyJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionFromUserJson;
import com.valnoro.api.sdk.json.PermissionTemplatePayloadJson;
import com.valnoro.api.sdk.json.ReadConfirmationUnreadJson;
import com.valnoro.api.sdk.json.RecentSharedWithMeJson;
import com.valnoro.api.sdk.json.RemoveMembersFromGroupJson;
import com.valnoro.api.sdk.json.RenameFolderJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.RoomEntityJson;
import com.valnoro.api.sdk.json.RoomJson;
import com.valnoro.api.sdk.json.RoomReadConfirmationUnreadJson;
import com.valnoro.api.sdk.json.SaveTransientWorkspaceCredentialsJson;
import com.valnoro.api.sdk.json.SdsEditPermissionsJson;
import com.valnoro.api.sdk.json.SdsRevokePermissionsJson;
import com.valnoro.api.sdk.json.SearchDocumentsSdsJson;
import com.valnoro.api.sdk.json.SearchDocumentsVdrJson;
import com.valnoro.api.sdk.json.SearchRequestJson;
import com.valnoro.api.sdk.json.SendEmailBulkJson;
import com.valnoro.api.sdk.json.SendSupportEmailJson;
import com.valnoro.api.sdk.json.ShareDocumentAnnotationJson;
import com.valnoro.api.sdk.json.SharedWithMeJson;
import com.valnoro.api.sdk.json.SharedWithMeListResponseJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;
import com.valnoro.api.sdk.json.SubmitConflictedVdrJson;
import com.valnoro.api.sdk.json.SubmitDocumentResultJson;
import com.valnoro.api.sdk.json.SubmitDocumentSdsJson;
import com.valnoro.api.sdk.json.SubmitDocumentVdrJson;
import com.valnoro.api.sdk.json.SubmitIfNewJson;
import com.valnoro.api.sdk.json.SubmitTransientDocumentResultJson;
import com.valnoro.api.sdk.json.SubmitTransientVersionVdrJson;
import com.valnoro.api.sdk.json.SubmitVersionSdsJson;
import com.valnoro.api.sdk.json.SubmitVersionVdrJson;
import com.valnoro.api.sdk.json.SystemPropertiesJson;
import com.valnoro.api.sdk.json.TransactionStatusJson;
import com.valnoro.api.sdk.json.TransientFolderJson;
import com.valnoro.api.sdk.json.TransientWorkspaceJson;
import com.valnoro.api.sdk.json.UnlockDocumentsRequestJson;
import com.valnoro.api.sdk.json.UnuathDocumentConversionStatusJson;
import com.valnoro.api.sdk.json.UpdateCommentJson;
import com.valnoro.api.sdk.json.UpdateDocumentJson;
import com.valnoro.api.sdk.json.UpdatedWorkspaceFoldersJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserDeviceNotificationTypeSettingsJson;
import com.valnoro.api.sdk.json.UserKeysJson;
import com.valnoro.api.sdk.json.UsersReportRequestJson;
import com.valnoro.api.sdk.json.ValidateDownloadDocumentVersionInVdrsJson;
import com.valnoro.api.sdk.json.ValidateDownloadDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.VdrAddPermissionsJson;
import com.valnoro.api.sdk.json.VdrRevokePermissionJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.connectors.common.CachedEntities;
import com.valnoro.connectors.common.JacksonContextResolver;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This API client wraps the DB to provide data offline
 */
public class ValnoRoCacheApiClientImpl implements ValnoRoApiClient {
    /**
     * Handle for every SQL query, update, insert and delete in this class; methods open
     * transactions directly on it, and helpers such as updateEntities and
     * deleteAllSubItemsFromFolder rely on the caller having opened one.
     */
    SQLiteDatabase wdDb;
    /**
     * Passed to DocumentStorage and SecureStorageManager to locate locally stored files and
     * licences; getUserKeys and the crypter calls use their own Context parameter instead.
     */
    Context mContext;
    /**
     * Account passed with mContext to DocumentStorage and SecureStorageManager, so stored files
     * and licences are looked up per account.
     */
    Account mAccount;

    /**
     * Only stores the three references; no query runs until a method is called, so the database
     * must already be open when methods are used.
     */
    public ValnoRoCacheApiClientImpl(Context c, Account pAccount, SQLiteDatabase db) {
        wdDb = db;
        mContext = c;
        mAccount = pAccount;
    }

    @Override
    public BulkOperationResultJson deleteFolder(String workspaceId, DeleteFolderJson folder) {
        wdDb.beginTransaction();
        if (String.valueOf(folder.getFolderId()) != null) {
            Set<Integer> uuid = new HashSet<Integer>();
            // The id is wrapped in a one-element set so the recursive helper, which takes a set,
            // can start from this folder.
            uuid.add(folder.getFolderId());
            deleteAllSubItemsFromFolder(workspaceId, uuid);
        }
        // Matching on workspace_id as well as id keeps the delete inside the given workspace,
        // since folder ids are only compared together with the workspace here.
        wdDb.delete("folder", "workspace_id=? AND id=? ", new String[]{workspaceId, String.valueOf(folder.getFolderId())});
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
        return null;
    }

    @Override
    public void deleteAllSubItemsFromFolder(String workspaceId, Set<Integer> uuid) {
        for (Integer uuidOfFile : uuid) {
            // A fresh cursor per level; each recursive call opens and closes its own before the
            // parent's deletes run.
            Cursor c = wdDb.rawQuery("select id from folder where workspace_id=? AND parent_folder_id=?", new String[]{workspaceId, String.valueOf(uuidOfFile)});
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Integer uuid1 = c.getInt(0);
                Set<Integer> uuid2 = new HashSet<Integer>();
                // Each child id is passed as its own one-element set so the same method handles
                // the whole subtree.
                uuid2.add(uuid1);
                deleteAllSubItemsFromFolder(workspaceId, uuid2);
                c.moveToNext();
            }
            // The cursor is closed before the deletes below, so the rows being iterated are not
            // removed while the cursor still reads them.
            c.close();
            wdDb.delete("folder", "workspace_id=? AND id=? ", new String[]{workspaceId, String.valueOf(uuidOfFile)});
            // Only files whose parent_folder_id is this folder are deleted; files in deeper
            // folders are removed by the recursive calls.
            wdDb.delete("file", "workspace_id=? AND parent_folder_id=? ", new String[]{workspaceId, String.valueOf(uuidOfFile)});
        }
    }

    @Override
    public BulkOperationResultJson deleteRoom(DeleteRoomJson room) {
        wdDb.beginTransaction();
        // room.getRoomId().toString() is evaluated for each delete, so the room id must be
        // non-null.
        wdDb.delete("workspace", "id = ?", new String[]{room.getRoomId().toString()});
        wdDb.delete("folder", "workspace_id = ?", new String[]{room.getRoomId().toString()});
        wdDb.delete("file", "workspace_id = ?", new String[]{room.getRoomId().toString()});
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
        return null;
    }

    /**
     * Builds "select json[, marked_for_cache, last_cached] from folder where <column> = ? " and
     * hands it to getSingleObject; only with the two extra columns can getSingleObject compute a
     * cacheStatus entry. Example: select "select json ", from "from folder where ", column "id",
     * checkCacheStatus true gives "select json , marked_for_cache, last_cached from folder where
     * id = ? ".
     */
    private FolderJson getSingleObjectFolder(String select, String from, String columnName, String columnValue, boolean checkCacheStatus) {
        if (checkCacheStatus)
            select += ", marked_for_cache, last_cached ";
        return getSingleObject(select + from + columnName + " = ? ", columnValue, FolderJson.class);
    }

    @Override
    public FolderJson getFolderInfo(GetFolderInfoJson folderInfoJson) throws ValnoroSDKException {
        Boolean checkCacheStatus = false;
        // includeCacheStatus in the request map switches on the extra cache columns; it is cast to
        // Boolean, so a non-Boolean value there throws a ClassCastException.
        if (folderInfoJson != null && folderInfoJson.getMap() != null && folderInfoJson.getMap().get("includeCacheStatus") != null)
            checkCacheStatus = (Boolean) folderInfoJson.getMap().get("includeCacheStatus");
        // For rooms that IManageUtil.isImanage accepts, the numeric id comes from getFolderId when
        // set, otherwise from Util.getIntegerFromString applied to the path, the same derivation
        // listDocuments uses for these rooms.
        if (folderInfoJson.getRoomGuid() != null && IManageUtil.isImanage(folderInfoJson.getRoomGuid()))
            return getSingleObjectFolder("select json ", "from folder where ", "id", (folderInfoJson.getFolderId() != null ? folderInfoJson.getFolderId() : Util.getIntegerFromString(folderInfoJson.getPath())).toString(), checkCacheStatus);
        // For CMIS workspaces the folder id is derived from the workspace CMIS guid joined with
        // ":" and the path, the same formula listFolderPermissionsBulk uses, so both look up the
        // same folder row.
        if (folderInfoJson.getRoomId() != null && ValnoroSdkCmis.isWorkspaceCmis(folderInfoJson.getRoomId().toString()))
            return getSingleObjectFolder("select json ", "from folder where ", "id", Util.getIntegerFromString(ValnoroSdkCmis.getWorkspaceCmisGuid(folderInfoJson.getRoomId().toString()) + ":" + folderInfoJson.getPath()).toString(), checkCacheStatus);
        if (folderInfoJson.getFolderId() != null)
            return getSingleObjectFolder("select json ", "from folder where ", "id", folderInfoJson.getFolderId().toString(), checkCacheStatus);
        // With no room-specific rule and no id, the row is found by its uuid column instead of id.
        return getSingleObjectFolder("select json ", "from folder where ", "uuid", folderInfoJson.getFolderGuid(), checkCacheStatus);
    }

    @Override
    public ItemListJson listPermissionTemplates() throws ValnoroSDKException {
        ItemListJson ret = null;
        try {
            Cursor c = wdDb.rawQuery("select permissions_templates from user_data", null);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                try {
                    String permList = c.getString(0);
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown properties are ignored so stored JSON with fields this ItemListJson
                    // lacks still parses.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    ret = mapper.readValue(permList, ItemListJson.class);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                } finally {
                    c.close();
                    // The return inside finally makes this block end with ret after closing the
                    // cursor, whether or not readValue threw.
                    return ret;
                }
            }
            c.close();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return ret;
    }

    @Override
    public ItemListJson listRooms(boolean eArchived, boolean eMindMap, boolean eArchive) throws ValnoroSDKException {
        ListRoomsByTypeJson listRoomsByTypeJson = new ListRoomsByTypeJson();
        listRoomsByTypeJson.setExternalRepositoryUuid("all_rooms");
        return listRoomsByType(listRoomsByTypeJson);
    }

    @Override
    @ReturnCacheResultOnSyncedApiClient
    public PagingItemListJson listDocuments(String workspaceId, ListDocumentsVdrJson documentsVdrJson) throws ValnoroSDKException {
        // The id is normalised before use, and the normalised value is what gets bound to both
        // halves of the query and checked by isDropbox below.
        workspaceId  = ValnoroSdkCmis.getWorkspaceCmisId(workspaceId);
        List<BaseJson> items = new ArrayList<BaseJson>();

        Integer pageNumber = documentsVdrJson.getPageNumber();
        Integer itemsPerPage = documentsVdrJson.getPageSize();
        String query = "";
        FolderJson sharedWithMeRootFolder = null;
        List<FolderJson> sharedWithDropoxFolders = new ArrayList<FolderJson>();
        // For workspaces that IManageUtil.isImanage accepts, the folder id is rebuilt from the
        // path; a null path or "/" clears it so the query below selects top-level rows with
        // "parent_folder_id is null". This mutates the caller's request object.
        if(IManageUtil.isImanage(workspaceId)) {
            if (documentsVdrJson.getFolderPath() == null || documentsVdrJson.getFolderPath().equals("/"))
                documentsVdrJson.setFolderId(null);
            else
                documentsVdrJson.setFolderId(Util.getIntegerFromString(documentsVdrJson.getFolderPath()));
        }
        // Both halves must select the same eight columns in the same order (json, name,
        // last_updated, marked_for_cache, last_cached, type, last_synced, marked_favorite);
        // folders have no favourite column, so an empty string fills that slot.
        query = "select json, lower(name) as name, last_updated, marked_for_cache, last_cached, \"1\" as type, last_synced, \"\" as marked_favorite from folder where workspace_id = ?";
        if (documentsVdrJson.getFolderId() != null)
            query += " and parent_folder_id = ?";
        else
            query += " and parent_folder_id is null";

        // Any non-null value under filterSavedOffline, even false, adds the filter; it keeps only
        // rows whose last_cached is still null.
        if (documentsVdrJson.getMap() != null && documentsVdrJson.getMap().get("filterSavedOffline")!= null )
            query += " and last_cached is null";

        query += " union all select json, lower(name) as name, last_updated, marked_for_cache, last_cached, \"2\" as type, last_synced, marked_favorite from file where workspace_id = ?";
        if (documentsVdrJson.getFolderId() != null)
            query += " and parent_folder_id = ?";
        else
            query += " and parent_folder_id is null";

        if (documentsVdrJson.getMap() != null && documentsVdrJson.getMap().get("filterSavedOffline")!= null )
            query += " and last_cached is null";

        // Sorting on type first puts folder rows ("1") before file rows ("2"); the desc suffix is
        // applied only to the later keys, so folders stay first in both directions.
        query += " order by type, ";

        String orderString = "";
        if (!documentsVdrJson.isOrderAscending()) {
            orderString = " desc";
        }

        // DOCUMENT_NAME sorts by the lower-cased name alias case-insensitively; every other order
        // sorts by last_updated and breaks ties by last_synced and then name.
        switch (documentsVdrJson.getDocumentOrder()) {
            case DOCUMENT_NAME:
                query += " name COLLATE NOCASE" + orderString;
                break;
            default:
                query += " last_updated" + orderString + ", last_synced, name";
                break;
        }
        // pageNumber is zero-based: page 2 with 20 items per page appends "limit 20 offset 40".
        // With either value null the whole listing is returned.
        if (pageNumber != null && itemsPerPage != null)
            query += " limit " + itemsPerPage + " offset " + itemsPerPage*pageNumber;

        // Arguments are added in placeholder order, once per half of the UNION: workspace "5" and
        // folder 12 give ["5", "12", "5", "12"]; with no folder id they are ["5", "5"].
        List<String> args = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            args.add(workspaceId);
            if (documentsVdrJson.getFolderId() != null)
                args.add(String.valueOf(documentsVdrJson.getFolderId()));
        }
        Cursor c = wdDb.rawQuery(query, args.toArray(new String[args.size()]));
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // The json column holds zipped bytes, so it is read as a blob and unzipped before
            // parsing.
            byte[] zipped = c.getBlob(0);
            String json = ValnoroSDKUtils.unzip(zipped);
            try {
                BaseJson parsedObject = null;
                // The target class is chosen by a text search for an objType of DOCUMENT, written
                // with or without spaces around the colon; anything else is parsed as a
                // FolderJson.
                parsedObject = ValnoroSDKUtils.parseLazyJson(json, (Class<? extends BaseJson>) ((json.contains("\"objType\" : \"DOCUMENT\"") || json.contains("\"objType\":\"DOCUMENT\"")) ? DocumentJson.class : FolderJson.class));

                // A folder with no parent whose stored name ends with "_root" is skipped; the
                // cursor is advanced here because continue bypasses the moveToNext at the bottom
                // of the loop.
                if(parsedObject instanceof FolderJson && ((FolderJson) parsedObject).getParentId() == null && c.getString(1).toLowerCase().endsWith("_root")) {
                    c.moveToNext();
                    continue;
                }
                // JSON containing an "itemId" key is treated as the IManageUtil shape: folders are
                // re-parsed as IManageFolderJson and converted, documents are reloaded by guid
                // through getSingleObject and converted; the map from the first parse is copied
                // onto the converted object so its entries survive.
                if (json.contains("\"itemId\" :")){
                    Map map = parsedObject.getMap();
                    if (parsedObject instanceof FolderJson)
                        parsedObject = IManageUtil.convertIManageFolderJsonToFolderJson(ValnoroSDKUtils.parseLazyJson(json, IManageFolderJson.class));
                    else if (parsedObject instanceof DocumentJson)
                        parsedObject = IManageUtil.convertIManageDocumentJsonToDocumentJson(getSingleObject("select json, marked_for_cache, last_cached from file where uuid = ?", ((DocumentJson) parsedObject).getGuid(), IManageDocumentJson.class));
                    parsedObject.setMap(map);
                }
                Map tmp = parsedObject.getMap();
                // Columns 3 and 4 are marked_for_cache and last_cached; getCacheStatus turns them
                // into NOT_CACHED, IN_PROGRESS or AVAILABLE_IN_CACHE.
                tmp.put("cacheStatus", getCacheStatus(c.getString(3), c.getString(4)));
                if (parsedObject instanceof DocumentJson){
                    // Column 7 is marked_favorite, which only file rows carry, so the entry is
                    // added to documents only.
                    tmp.put("addedToFavorites", c.getString(7));
                }

                // The shared-with-me root folder is held aside instead of added, so it can be
                // placed first after the loop; if several match, the last one read is kept.
                if(parsedObject instanceof FolderJson && IManageUtil.isSharedWithMeFolder(((FolderJson) parsedObject).getUuid()))
                    sharedWithMeRootFolder = (FolderJson)parsedObject;
                else if(parsedObject instanceof FolderJson && ((FolderJson) parsedObject).getSharedFolderId() != null && ValnoroSdkCmis.isDropbox((workspaceId))) {
                    sharedWithDropoxFolders.add((FolderJson) parsedObject);
                } else
                    items.add(parsedObject);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            c.moveToNext();
        }
        c.close();
        // Dropbox shared folders are inserted at index 0 first and the shared-with-me root after,
        // so the final order is root, shared folders, then the SQL-ordered rows.
        if(!sharedWithDropoxFolders.isEmpty()) {
            items.addAll(0, sharedWithDropoxFolders);
        }

        if(sharedWithMeRootFolder != null) {
            items.add(0, sharedWithMeRootFolder);
        }

        // total is the size of this page, not of the full listing; the offset is itemsPerPage *
        // pageNumber, or 0 when paging was not requested.
        if (items.isEmpty())
            return null;
        else
            return new PagingItemListJson(pageNumber != null && itemsPerPage != null ? itemsPerPage*pageNumber : 0, items.size(), items);
    }
    /**
     * Maps the two cache columns to a status: neither set gives NOT_CACHED, marked_for_cache set
     * without last_cached gives IN_PROGRESS, and any non-null last_cached gives AVAILABLE_IN_CACHE
     * whatever marked_for_cache holds.
     */
    private String getCacheStatus(String markedForCache, String lastCache) {
        if (markedForCache == null) {
            if (lastCache == null)
                return FolderOrDocument.CacheStatus.NOT_CACHED.name();
            else
                return FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.name();
        } else {
            if (lastCache == null)
                return FolderOrDocument.CacheStatus.IN_PROGRESS.name();
            else
                return FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.name();
        }
    }

    @Override
    public UserDataJson getUserData(boolean folders, boolean rooms, boolean keys, boolean permissions, boolean recent) throws ValnoroSDKException {
        Cursor c = wdDb.rawQuery("select json from user_data", null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            String userDataJson = c.getString(0);
            try {
                UserDataJson parsedObject = ValnoroSDKUtils.parseLazyJson(userDataJson, UserDataJson.class);
                return parsedObject;
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            } finally {
                c.close();
            }
        } else {
            c.close();
        }
        return null;
    }

    @Override
    @ReturnFromMemCacheFirst
    public UserDataJson getUserData() throws ValnoroSDKException {
        // Delegates with keys set to true, but the overload ignores all its flags, so both forms
        // return the same stored object.
        return getUserData(false, false, true, false, false);
    }

    @Override
    public WorkspaceInfoJson getWorkspaceInfo(String workspaceId) throws ValnoroSDKException {
        return getSingleObject("select json, marked_for_cache, last_cached from workspace where id = ?", workspaceId, WorkspaceInfoJson.class);
    }

    @Override
    public IsActiveDirectoryConfiguredResultJson isActiveDirectorySettingsEnabled(IsActiveDirectorySettingsEnabledJson settings) throws ValnoroSDKException {
        IsActiveDirectoryConfiguredResultJson ret = null;
        try {
            Cursor c = wdDb.rawQuery("select is_active_directory from user_data", null);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                try {
                    Integer isActiveDir = c.getInt(0);
                    // Only the two explicit states produce a result object; the finally return
                    // then hands back ret, which stays null for other values.
                    if (isActiveDir == 1 || isActiveDir == -1) {
                        ret = new IsActiveDirectoryConfiguredResultJson();
                        ret.setConfigured(isActiveDir == 1);
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                } finally {
                    c.close();
                    return ret;
                }
            }
            c.close();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    @Override
    @ReturnFromMemCacheFirst
    public DocumentJson getDocumentInfo(String documentId) throws ValnoroSDKException {
        if (IManageUtil.isImanageGuid(documentId)) {
            IManageDocumentJson doc = getSingleObject("select json, marked_for_cache, last_cached from file where uuid = ?", documentId, IManageDocumentJson.class);
            // When the stored document has no cache status of its own but the map says
            // AVAILABLE_IN_CACHE, it is set to EXISTS before conversion, so the converted
            // DocumentJson reflects the local copy.
            if (doc != null && doc.getCacheStatus() == null && doc.getMap() != null && doc.getMap().get("cacheStatus") != null && doc.getMap().get("cacheStatus").equals(FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE.toString()))
                doc.setCacheStatus(CacheDocumentStatus.EXISTS);
            return IManageUtil.convertIManageDocumentJsonToDocumentJson(doc);
        }
        return getSingleObject("select json, marked_for_cache, last_cached from file where uuid = ?", documentId, DocumentJson.class);
    }

    @Override
    public DocumentJson getDocumentInfo(String documentGuid, boolean includeLatestVersion, boolean includePermissions, boolean includeApprovalRequests) throws ValnoroSDKException {
        return getDocumentInfo(documentGuid);
    }

    /**
     * Runs a query with one bound argument and turns the first row into an object of the given
     * type. Column 0 is read as text, or as a zipped blob when reading text throws; columns 1 and
     * 2, when selected, yield a cacheStatus entry. Returns null when there is no row or anything
     * fails, logging the exception.
     */
    private <T> T getSingleObject(String query, String arg, Class<T> type) {
        try {
            Cursor c = wdDb.rawQuery(query, new String[]{arg});
            c.moveToFirst();
            if (!c.isAfterLast()) {
                String json;
                try {
                    // Reading text is tried first; SQLiteException here means the column holds a
                    // blob, which is then unzipped, so this helper works for both plain and zipped
                    // json columns.
                    json = c.getString(0);
                } catch (SQLiteException e) {
                    byte[] zipped = c.getBlob(0);
                    json = ValnoroSDKUtils.unzip(zipped);
                }
                String cacheStatus = null;
                try {
                    // Queries that select only json make these reads throw; the empty catch leaves
                    // cacheStatus null so no entry is added.
                    cacheStatus = getCacheStatus(c.getString(1), c.getString(2));
                } catch (Exception e) {}

                // Parsing goes through the JacksonContextResolver mapper for the requested type,
                // not parseLazyJson as the list methods use.
                BaseJson parsedObject = (BaseJson) (new JacksonContextResolver()).getContext(type).readValue(json, type);
                if (cacheStatus != null) {
                    // A fresh map is created when the parsed object has none, so the cacheStatus
                    // entry always has somewhere to go.
                    if (parsedObject.getMap() == null)
                        parsedObject.setMap(new HashMap());
                    ((Map)parsedObject.getMap()).put("cacheStatus", cacheStatus);
                }
                c.close();
                return (T) parsedObject;
            }
            c.close();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    @Override
    public FolderJson getFolder(String workspaceId, String folderId) {
        return getSingleObject("select json from folder where id = ?", folderId, FolderJson.class);
    }

    /**
     * Reads last_cached when forCache is true, otherwise last_synced, from the first matching row
     * and converts the stored milliseconds text to a Date. Returns null when no row matches or the
     * column is null; a non-numeric value makes Long.parseLong throw to the caller.
     */
    private Date getLastUpdate(String table, String columnName, String arg, boolean forCache) {
        // Table and column names are concatenated into the SQL, so callers pass fixed names; only
        // the key value is bound.
        Cursor c = wdDb.rawQuery("select " + (forCache ? "last_cached" : "last_synced") + " from " + table + " where " + columnName + " = ?", new String[]{arg});
        c.moveToFirst();
        if (!c.isAfterLast()) {
            String lastSynced = c.getString(0);
            c.close();
            if (lastSynced == null)
                return null;
            return new Date(Long.parseLong(lastSynced));
        }
        c.close();
        return null;
    }

    @Override
    public Date getFolderLastUpdate(String guidOrId, boolean forOfflineCache) {
        return getLastUpdate("folder", "id", guidOrId, forOfflineCache);
    }

    @Override
    public Date getWorkspaceLastUpdate(String guidOrId, boolean forOfflineCache) {
        return getLastUpdate("workspace", "id", guidOrId, forOfflineCache);
    }

    @Override
    public Date getDocumentLastUpdate(String guidOrId, boolean forOfflineCache) {
        return getLastUpdate("file", "uuid", guidOrId, forOfflineCache);
    }

    @Override
    @ReturnCacheResultOnSyncedApiClient
    public PagingItemListJson listExchangeDocuments(ApiDocumentFilter filter, ApiDocumentOrderSDS order, boolean orderAscending, Integer pageNumber, Integer itemsPerPage, boolean filterSavedOffline) throws ValnoroSDKException {
        List<BaseJson> items = new ArrayList<BaseJson>();
        // SHARED_BY_ME selects the SENT_ITEMS container; every other filter value selects INBOX.
        String inOut = filter == ApiDocumentFilter.SHARED_BY_ME ? "SENT_ITEMS" : "INBOX";
        String query = "select json, name, last_updated, marked_for_cache, last_cached, marked_favorite from file where container_type = ?";
        // Here filterSavedOffline keeps only files that have marked_for_cache set, whatever their
        // last_cached value.
        if (filterSavedOffline)
            query += " and marked_for_cache is not null";

        query += " order by ";

        String orderString = "";
        if (!orderAscending)
            orderString = " desc";

        // NAME sorts case-insensitively by name; LAST_UPDATED and every other order sort by
        // last_updated.
        switch (order) {
            case NAME:
                query += " name COLLATE NOCASE" + orderString;
                break;
            case LAST_UPDATED:
                query += " last_updated" + orderString;
                break;
            default:
                query += " last_updated" + orderString;
                break;
        }

        // Zero-based paging as in listDocuments: page 1 of size 50 gives "limit 50 offset 50".
        if (pageNumber != null && itemsPerPage != null)
            query += " limit " + itemsPerPage + " offset " + itemsPerPage*pageNumber;

        Cursor c = wdDb.rawQuery(query, new String[]{inOut});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            byte[] zipped = c.getBlob(0);
            String json = ValnoroSDKUtils.unzip(zipped);
            try {
                DocumentJson parsedDocument = ValnoroSDKUtils.parseLazyJson(json, DocumentJson.class);
                Map map = parsedDocument.getMap();

                // Columns 3, 4 and 5 are marked_for_cache, last_cached and marked_favorite.
                map.put("cacheStatus", getCacheStatus(c.getString(3), c.getString(4)));
                map.put("addedToFavorites", c.getString(5));
                items.add(parsedDocument);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            c.moveToNext();
        }
        c.close();
        if (items.isEmpty())
            return null;
        else
            return new PagingItemListJson(itemsPerPage*pageNumber, items.size(), items);
    }

    @Override
    public List<Integer> getWorkspacesWithOfflineFiles(Boolean filterSavedOffline) {
        // UNION removes duplicates, so a workspace with several marked folders and files is listed
        // once; each third of the query gets the same last_cached condition.
        String query = "select id as workspace_id from workspace where marked_for_cache = 1 " +
                (filterSavedOffline != null ? ("and last_cached " + (filterSavedOffline ? "is null" : "is not null")) : "") +
                " union select workspace_id from folder where marked_for_cache = 1 " +
                (filterSavedOffline != null ? ("and last_cached " + (filterSavedOffline ? "is null" : "is not null")) : "") +
                " union select workspace_id from file where marked_for_cache = 1 " +
                (filterSavedOffline != null ? ("and last_cached " + (filterSavedOffline ? "is null" : "is not null")) : "");

        Cursor c = wdDb.rawQuery(query, null);
        c.moveToFirst();
        List<Integer> ids = new ArrayList<Integer>();
        while (!c.isAfterLast()) {
            ids.add(c.getInt(0));
            c.moveToNext();
        }
        c.close();
        return ids;
    }

    @Override
    public CachedEntities getEntitiesMarkedForCache(String workspaceUuid) {
        String query = "select id, \"ws\" as type from workspace where id = ? and marked_for_cache = 1 " +
                "union select id, \"fd\" as type from folder where marked_for_cache = 1 and workspace_id = ? " +
                "union select uuid, \"fl\" as type from file where marked_for_cache = 1 and workspace_id = ? ";

        return getCachedEntities(workspaceUuid, null, query, new String[]{workspaceUuid, workspaceUuid, workspaceUuid});
    }

    @Override
    public CachedEntities getCachedEntitiesInFolder(String workspaceId, Integer folderId, boolean rootFolder) {
        String query =  " select id, \"fd\" as type from folder where last_cached is not null and workspace_id = ? " + (rootFolder ? "" : ("and parent_folder_id " + (folderId != null ? "= ?" : "is null"))) +
                " union select uuid, \"fl\" as type from file where last_cached is not null and workspace_id = ? " + (rootFolder ? "" : ("and parent_folder_id " + (folderId == null ? "is null" : "= ?")));

        // The argument array must match the placeholders: two entries when no "= ?" was added,
        // four otherwise, for example ["5", "12", "5", "12"] for workspace 5 and folder 12.
        return getCachedEntities(workspaceId, folderId, query, rootFolder || folderId == null ? new String[]{workspaceId, workspaceId} : new String[]{workspaceId, String.valueOf(folderId), workspaceId, String.valueOf(folderId)});
    }

    @Override
    public CachedEntities getNonCachedEntitiesInFolder(String workspaceId, Integer folderId, boolean rootFolder) {
        String query =  " select id, \"fd\" as type from folder where last_cached is null and workspace_id = ? " + (rootFolder ? "" : ("and parent_folder_id " + (folderId != null ? "= ?" : "is null"))) +
                " union select uuid, \"fl\" as type from file where last_cached is null and workspace_id = ? " + (rootFolder ? "" : ("and parent_folder_id " + (folderId == null ? "is null" : "= ?")));

        return getCachedEntities(workspaceId, folderId, query, rootFolder || folderId == null ? new String[]{workspaceId, workspaceId} : new String[]{workspaceId, String.valueOf(folderId), workspaceId, String.valueOf(folderId)});
    }

    /**
     * Runs a query that yields (id, type) rows and sorts them into a CachedEntities: "ws" sets the
     * workspace flag, "fd" adds an integer folder id, and any other tag adds the id column as a
     * file guid. workspaceId and folderId are not read; the query and args carry everything.
     */
    public CachedEntities getCachedEntities(String workspaceId, Integer folderId, String query, String[] args) {
        Cursor c = wdDb.rawQuery(query, args);
        c.moveToFirst();
        CachedEntities ce = new CachedEntities();
        while (!c.isAfterLast()) {
            String type = c.getString(1);
            if (type.equals("ws"))
                ce.setWorkspaceCached(true);
            else if (type.equals("fd"))
                ce.addFolderId(c.getInt(0));
            else
                ce.addFileGuid(c.getString(0));
            c.moveToNext();
        }
        c.close();
        return ce;
    }

    @Override
    public CachedEntities getCachedEntitiesForExchange(boolean fromInbox) {
        Cursor c = wdDb.rawQuery("select uuid from file where last_cached is not null and container_type = ?", new String[]{fromInbox ? "INBOX" : "SENT_ITEMS"});
        c.moveToFirst();
        CachedEntities ce = new CachedEntities();
        while (!c.isAfterLast()) {
            ce.addFileGuid(c.getString(0));
            c.moveToNext();
        }
        c.close();
        return ce;
    }

    @Override
    public Integer getTotalNumberOfDocumentsInWorkspace(String workspaceId) throws ValnoroSDKException {
        Cursor c = wdDb.rawQuery("select current_total_files from workspace where id = ?", new String[]{workspaceId});
        c.moveToFirst();
        if (!c.isAfterLast()) {
            String numOfFiles = c.getString(0);
            c.close();
            if (numOfFiles == null)
                return null;
            return Integer.parseInt(numOfFiles);
        }
        c.close();
        return null;
    }

    @Override
    public List<Integer> getWorkspaceIds(boolean onlyMissingFileNums) throws ValnoroSDKException {
        // The boolean sort key is 0 for names equal to "my workspace" or starting with "my
        // workspace(", so those sort first; the rest follow by lower-cased name.
        Cursor c = wdDb.rawQuery("select id from workspace" + (onlyMissingFileNums ? " where current_total_files is null OR current_total_files < 0" : "") + " order by (lower(name) != 'my workspace' and lower(name) not like 'my workspace(%'), lower(name)", null);
        c.moveToFirst();
        List<Integer> ids = new ArrayList<Integer>();
        while (!c.isAfterLast()) {
            ids.add(c.getInt(0));
            c.moveToNext();
        }
        c.close();
        return ids;
    }

    @Override
    public void resetWorkspaceFileCount(String workspaceId) {
        wdDb.beginTransaction();
        // The UPDATE is issued through rawQuery and the cursor is moved and closed; no rows are
        // read from it.
        Cursor c = wdDb.rawQuery("update workspace set current_total_files = -(abs(current_total_files)+1) where current_total_files >= 0 and id = ?", new String[]{workspaceId});
        c.moveToFirst();
        c.close();
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public InputStream downloadProtectedPdfForAndroid(String documentGuid) throws ValnoroSDKException {
        try {
            return DocumentStorage.getProtectedFile(mContext, mAccount, documentGuid);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public InputStream downloadOriginalFile(String documentGuid) throws ValnoroSDKException {
        try {
            return DocumentStorage.getOriginalFile(mContext, mAccount, documentGuid);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public DocumentLicenseJson acquireLicense(String documentGuid, Integer version) throws ValnoroSDKException {
        try {
            String license = SecureStorageManager.getLocalLicense(mContext, mAccount, documentGuid);
            if (license == null)
                return null;
            DocumentLicenseJson docLicense = new DocumentLicenseJson();

            docLicense.setLatestVersion(version);
            docLicense.setLicense(license);

            return docLicense;
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    @Override
    public InputStream downloadEncryptedDocument(String documentGuid) throws ValnoroSDKException {
        try {
            return DocumentStorage.getEncryptedFile(mContext, mAccount, documentGuid);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public void updateLastCached(String workspaceId, Integer folderId, String guid) {
        updateLastCached(workspaceId, folderId, guid, new Date(), false);
    }

    @Override
    public void updateLastCached(String workspaceId, Integer folderId, String guid, Date date, boolean recursive) {
        ContentValues cv = new ContentValues();
        cv.put("last_cached", date.getTime());
        wdDb.beginTransaction();
        updateEntities(workspaceId, folderId, guid, cv, recursive);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public void markForCache(String workspaceId, Integer folderId, String guid, boolean removeFromCache) {
        ContentValues cv = new ContentValues();
        if (removeFromCache) {
            cv.putNull("last_cached");
            cv.putNull("marked_for_cache");
        } else
            cv.put("marked_for_cache", 1);
        wdDb.beginTransaction();
        updateEntities(workspaceId, folderId, guid, cv, false);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public List<String> removeFolderFromCache(String workspaceUuid, Integer folderId) {
        wdDb.beginTransaction();
        List<String> guids = removeFolderTreeFromCache(workspaceUuid, folderId);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
        return guids;
    }

    /**
     * Clears last_cached and marked_for_cache on the files and folders directly under folderId,
     * gathers child folder ids and file uuids, then recurses into each child folder and appends
     * its uuids. The row of folderId itself is not changed here. Needs an open transaction from
     * the caller.
     */
    private List<String> removeFolderTreeFromCache(String workspaceId, Integer folderId) {
        List<String> guids = new ArrayList<String>();
        ContentValues cv = new ContentValues();
        cv.putNull("last_cached");
        cv.putNull("marked_for_cache");
        // One args array serves all four statements below because each has the same placeholders:
        // the workspace id and, unless folderId is null, the parent id.
        String[] args = folderId == null ? new String[] {workspaceId} : new String[] {workspaceId, String.valueOf(folderId)};
        wdDb.update("file", cv, "workspace_id = ? and parent_folder_id " + (folderId == null ? "is null" : " = ?"), args);
        wdDb.update("folder", cv, "workspace_id = ? and parent_folder_id " + (folderId == null ? "is null" : " = ?"), args);

        Cursor c = wdDb.rawQuery("select id from folder where workspace_id = ? and parent_folder_id " + (folderId == null ? "is null" : " = ?"), args);
        c.moveToFirst();
        List<Integer> ids = new ArrayList<Integer>();
        while (!c.isAfterLast()) {
            ids.add(c.getInt(0));
            c.moveToNext();
        }
        // Child ids are collected into a list and the cursor closed before recursing, so no cursor
        // is held open during the deeper queries.
        c.close();
        c = wdDb.rawQuery("select uuid from file where workspace_id = ? and parent_folder_id " + (folderId != null ? " = ?" : "is null"), args);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            guids.add(c.getString(0));
            c.moveToNext();
        }
        c.close();
        // Recursion happens after this level's files are collected, so the returned list holds a
        // folder's own files before those of its subfolders.
        for (Integer id: ids)
            guids.addAll(removeFolderTreeFromCache(workspaceId, id));
        return guids;
    }

    @Override
    public List<String> removeExchangeFolderFromCache(boolean inbox) {
        wdDb.beginTransaction();
        List<String> guids = new ArrayList<String>();
        ContentValues cv = new ContentValues();
        cv.putNull("last_cached");
        cv.putNull("marked_for_cache");
        wdDb.update("file", cv, "container_type = ?", new String[]{inbox ? "INBOX" : "SENT_ITEMS"});
        Cursor c = wdDb.rawQuery("select uuid from file where container_type = ?", new String[]{!inbox ? "SENT_ITEMS" : "INBOX"});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            guids.add(c.getString(0));
            c.moveToNext();
        }
        c.close();
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
        return guids;
    }

    /**
     * Applies one ContentValues set to a single target chosen by precedence: workspaceId if
     * non-null, else folderId, else fileGuid; later arguments are ignored once an earlier one is
     * set. With recursive true, a workspace update also covers all its folders and files, and a
     * folder update covers its files and recurses into child folders. It opens no transaction.
     */
    public void updateEntities(String workspaceId, Integer folderId, String fileGuid, ContentValues cv, boolean recursive) {
        if (workspaceId != null) {
            wdDb.update("workspace", cv, "id = ?", new String[]{workspaceId});
            if (recursive) {
                wdDb.update("folder", cv, "workspace_id = ?", new String[]{workspaceId});
                wdDb.update("file", cv, "workspace_id = ?", new String[]{workspaceId});
            }
        } else if (folderId != null) {
            wdDb.update("folder", cv, "id = ?", new String[]{String.valueOf(folderId)});
            // Example: folder 3 with child 7 updates folder 3, the files under 3, then calls
            // itself for 7, which updates folder 7 and the files under 7.
            if (recursive) {
                wdDb.update("file", cv, "parent_folder_id = ?", new String[]{String.valueOf(folderId)});
                Cursor c = wdDb.rawQuery("select id from folder where parent_folder_id = ?", new String[]{String.valueOf(folderId)});
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    updateEntities(null, c.getInt(0), null, cv, recursive);
                    c.moveToNext();
                }
                c.close();
            }
        } else if (fileGuid != null) {
            wdDb.update("file", cv, "uuid = ?", new String[]{fileGuid});
        }
    }

    /**
     * Reads the private key from user_data.key. On KITKAT and later the value is expected to carry
     * a keystore layer under the alias "email_serverName" inside a ValnoroSecureDataCrypter
     * layer. If that unwrapping yields nothing, the value is treated as crypter-only, decrypted
     * once, and written back in the two-layer form so the next call succeeds on the first path.
     */
    @Override
    public UserKeysJson getUserKeys(Context context, String email, String serverName) throws ValnoroSDKException {
        WDKeyStore keyStore = new WDKeyStore();
        // The keystore alias joins email and server name with an underscore, so the same pair must
        // be passed each time for decryption to find the key.
        String alias = email + "_" + serverName;
        String privateKey = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Cursor c = null;
            try {
                c = wdDb.rawQuery("select key from user_data", null);
                // Requires both a first row and a non-zero count before reading; an empty
                // user_data table leaves privateKey null and falls through to the second path.
                if (c.moveToFirst() && c.getCount() > 0) {
                    if (!c.isAfterLast()) {
                        String encryptedKey = c.getString(0);
                        if (!TextUtils.isEmpty(encryptedKey)) {
                            try {
                                // The outer layer is removed with the crypter first, and the
                                // result is then decrypted by the keystore under the alias.
                                privateKey = keyStore.decryptString(alias, ValnoroSecureDataCrypter.getInstance().decryptString(context, encryptedKey));
                                // An empty result is normalised to null so the fallback below
                                // runs.
                                if(privateKey == null || privateKey.length() == 0)
                                  privateKey = null;
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            } finally {
                if(c != null)
                  c.close();
            }
        }

        // Reached when the two-layer read failed or on API levels below KITKAT; here the column is
        // treated as crypter-only.
        if(privateKey == null) {
            Cursor c = wdDb.rawQuery("select key from user_data", null);
            c.moveToFirst();
            if (!c.isAfterLast()) {
                String encryptedKey = c.getString(0);
                c.close();
                // A null key column returns null at once, skipping the rewrite below.
                if (encryptedKey == null)
                    return null;

                try {
                    privateKey = ValnoroSecureDataCrypter.getInstance().decryptString(context, encryptedKey);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                // On KITKAT and later the key is wrapped with the keystore under the alias and
                // then with the crypter, and written to every user_data row, so later calls
                // decrypt on the first path. A failure here is logged and the key read above is
                // still returned.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String encryptedKeyStore = keyStore.EncryptKeyStore(alias, privateKey, context);
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put("key", ValnoroSecureDataCrypter.getInstance().encryptString(context, encryptedKeyStore));
                        wdDb.beginTransaction();
                        wdDb.update("user_data", cv, null, null);
                        wdDb.setTransactionSuccessful();
                        wdDb.endTransaction();
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }

                ContentValues cv = new ContentValues();
            }

            c.close();
        }

        if (privateKey == null)
            return null;
        // The result carries only the private key; no public key is filled in.
        UserKeysJson userKeys = new UserKeysJson();
        KeyPairJson privateKeyJson = new KeyPairJson();
        privateKeyJson.setPrivateKey(privateKey);
        userKeys.setUserKeys(privateKeyJson);
        return userKeys;
    }

    @Override
    public void markExchangeFolderForOffline(boolean inbox, boolean remove) {
        wdDb.beginTransaction();
        ContentValues cv = new ContentValues();
        if (inbox) {
            if (remove)
                cv.putNull("inbox_marked_offline");
            else
                cv.put("inbox_marked_offline", 1);
        } else {
            if (remove)
                cv.putNull("sent_items_marked_offline");
            else
                cv.put("sent_items_marked_offline", 1);
        }
        wdDb.update("user_data", cv, null, null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public Pair<Boolean, Boolean> isExchangeMarkedForOffline() {
        // A non-null value in either flag column means that container is marked for offline use.
        Cursor c = wdDb.rawQuery("select inbox_marked_offline, sent_items_marked_offline from user_data", null);
        c.moveToFirst();
        boolean inbox = c.getString(0) != null;
        boolean sentItems = c.getString(1) != null;
        c.close();
        return new Pair<Boolean, Boolean>(inbox, sentItems);
    }

    @Override
    public Pair<Integer, Integer> getExchangeLastCount() {
        Cursor c = null;
        String inboxLastCount;
        String sentItemsLastCount;
        try {
            c = wdDb.rawQuery("select inbox_last_count, sent_items_last_count from user_data", null);
            c.moveToFirst();
            inboxLastCount = c.getString(0);
            sentItemsLastCount = c.getString(1);
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null)
                c.close();
        }

        return new Pair<Integer, Integer>(inboxLastCount == null ? null : Integer.parseInt(inboxLastCount), sentItemsLastCount == null ? null : Integer.parseInt(sentItemsLastCount));
    }

    @Override
    public void setExchangeFileCount(boolean inbox, Integer count) {
        String column = inbox ? "inbox_last_count" : "sent_items_last_count";
        wdDb.beginTransaction();

        Cursor c;
        if (count == null)
            c = wdDb.rawQuery("update user_data set " + column + " = -(abs(" + column + ")+1)", null);
        else if (count < 0)
            c = wdDb.rawQuery("update user_data set " + column + " = -(abs(" + column + ")-" + Math.abs(count+1) + ")", null);
        else {
            // Only the plain value is bound; the two negative forms build their arithmetic into
            // the SQL text from the column name and an integer.
            c = wdDb.rawQuery("update user_data set " + column + " = ?", new String[] {String.valueOf(count)});
        }
        c.moveToFirst();
        c.close();
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public Integer getPendingReadAckLastCount() {
        Cursor c = null;
        String lastCount;
        try {
            c = wdDb.rawQuery("select pending_read_ack_last_count from user_data", null);
            c.moveToFirst();
            lastCount = c.getString(0);
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null)
                c.close();
        }

        return lastCount == null ? null : Integer.parseInt(lastCount);
    }

    @Override
    public void setPendingReadAckLastCount(Integer count) {
        wdDb.beginTransaction();
        String column = "pending_read_ack_last_count";
        Cursor c;
        c = wdDb.rawQuery("update user_data set " + column + " = ?", new String[] {String.valueOf(count)});
        c.moveToFirst();
        c.close();
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public Integer getTotalNumberOfDocumentsInExchange(boolean isInbox) throws ValnoroSDKException {
        Pair<Integer, Integer> countPair = getExchangeLastCount();
        return countPair == null ? null : (isInbox ? countPair.first : countPair.second);
    }

    @Override
    public Set<String> clearAllCache() {
        Set<String> uuids = new HashSet<String>();
        Cursor c = wdDb.rawQuery("select uuid from file, workspace where file.workspace_id = workspace.id and force_pin = 0 and file.last_cached is not null", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            uuids.add(c.getString(0));
            c.moveToNext();
        }
        c.close();

        wdDb.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.putNull("last_cached");
        cv.putNull("marked_for_cache");
        // Folder rows are cleared in every workspace, pinned or not.
        wdDb.update("folder", cv, null, null);
        wdDb.update("workspace", cv, "force_pin = 0", null);
        // cacheable is added to the same ContentValues after the folder and workspace updates, so
        // only the file update clears it.
        cv.putNull("cacheable");
        wdDb.update("file", cv, "workspace_id not in (select id from workspace where force_pin = 1)", null);
        // Both calls open their own transactions, nested inside the one opened above.
        markExchangeFolderForOffline(true, true);
        markExchangeFolderForOffline(false, true);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
        return uuids;
    }

    @Override
    public PagingItemListJson entityPagedList(ListRoomEntitiesJson json) throws ValnoroSDKException {
        PagingItemListJson entitiesList = null;
        try {
            Cursor c = wdDb.rawQuery("select permissions_entities from workspace where id = ?", new String[]{json.getRoomId().toString()});
            c.moveToFirst();
            if (!c.isAfterLast()) {
                try {
                    String entities = c.getString(0);
                    if (TextUtils.isEmpty(entities))
                        return null;

                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
                    entitiesList = mapper.readValue(entities, PagingItemListJson.class);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                } finally {
                    c.close();
                    return entitiesList;
                }
            }
            c.close();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    @Override
    public PermissionDetailsJson listPermissionDetails(ListPermissionDetailsJson permissionDetailsJson) throws ValnoroSDKException {
        PermissionDetailsJson permList = null;
        String documentGuid = null;
        Iterator iterator = permissionDetailsJson.getDocumentGuids().iterator();
        if (iterator.hasNext())
            documentGuid = (String)iterator.next();
        try {
            Cursor c = wdDb.rawQuery("select aggregated_permissions_entities from file where uuid = ?", new String[]{documentGuid});
            c.moveToFirst();
            if (!c.isAfterLast()) {
                try {
                    String entities = c.getString(0);
                    if (TextUtils.isEmpty(entities))
                        return null;

                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    permList = mapper.readValue(entities, PermissionDetailsJson.class);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                } finally {
                    c.close();
                    return permList;
                }
            }
            c.close();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    @Override
    public PermissionDetailsJson listFolderPermissionsBulk(ListBulkFolderPermissionsJson folderPermissionsJson) throws ValnoroSDKException {
        PermissionDetailsJson permList = null;
        boolean isMyWorkspace = false;
        PathOrFolderIdJson folderPathOrId = null;
        Integer folderId = 0;

        // Only the first folder entry is used. For a CMIS workspace the folder id is derived from
        // the workspace CMIS guid and the path, and the path "/" selects the workspace row. An
        // entry without a resolved folder id also selects the workspace row.
        Iterator iterator = folderPermissionsJson.getFolderPathsOrIds().iterator();
        if (iterator.hasNext()) {
            folderPathOrId = (PathOrFolderIdJson)iterator.next();
            if(ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(folderPermissionsJson.getRoomId()))) {
                folderId = Util.getIntegerFromString(ValnoroSdkCmis.getWorkspaceCmisGuid(folderPermissionsJson.getRoomId().toString()) + ":" + folderPathOrId.getPath());
                isMyWorkspace =  "/".equals(folderPathOrId.getPath()) ? true : false;
            } else {
                folderId = folderPathOrId.getFolderId();
            }

            if(folderId == null)
                isMyWorkspace = true;
        }

        // The workspace row is read when the path was "/" for a CMIS workspace or no folder id was
        // resolved; otherwise the folder row with the derived or given id.
        try {
            Cursor c;
            if(isMyWorkspace) {
                c = wdDb.rawQuery("select aggregated_permissions_entities from workspace where id = ?", new String[]{folderPermissionsJson.getRoomId().toString()});
            } else {
                c = wdDb.rawQuery("select aggregated_permissions_entities from folder where id = ?", new String[]{folderId.toString()});
            }

            c.moveToFirst();
            if (!c.isAfterLast()) {
                try {
                    String entities = c.getString(0);
                    // Empty stored text returns null; the finally block then closes the cursor and
                    // returns permList, which is still null.
                    if (TextUtils.isEmpty(entities))
                        return null;

                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
                    permList = mapper.readValue(entities, PermissionDetailsJson.class);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                } finally {
                    c.close();
                    return permList;
                }
            }
            c.close();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    @Override
    public ItemListJson listExternalRepositoriesSimpleData(ListSimpleDataExternalRepositoriesSettingsJson listSimpleDataExternalRepositoriesSettingsJson) throws ValnoroSDKException {
        String query = "select uuid, name, repository_type, is_inbound from external_repository_data ";
        Cursor c;
        String externalRepositoryType = null;
        if(listSimpleDataExternalRepositoriesSettingsJson != null && listSimpleDataExternalRepositoriesSettingsJson.getExternalRepositoryType() != null) {
            query += " where repository_type=?";
            externalRepositoryType = listSimpleDataExternalRepositoriesSettingsJson.getExternalRepositoryType().name();
        } else if(listSimpleDataExternalRepositoriesSettingsJson != null && listSimpleDataExternalRepositoriesSettingsJson.getExternalRepositoryTypes() != null) {
            Set<String> repositoryTypesSet = new HashSet<String>();
            for(ExternalRepositoryType externalRepositoryTypeForMap : listSimpleDataExternalRepositoriesSettingsJson.getExternalRepositoryTypes()) {
                repositoryTypesSet.add(externalRepositoryTypeForMap.name());
            }
            query += " where repository_type in " + ValnoroSDKUtils.separateByCommaForSQL(repositoryTypesSet);
        }

        if (externalRepositoryType == null)
            c = wdDb.rawQuery(query, null);
        else
            c = wdDb.rawQuery(query, new String[] {externalRepositoryType});

        List<ListExternalRepositorySimpleDataResultJson> items = new ArrayList<ListExternalRepositorySimpleDataResultJson>();

        // A null cursor yields an empty list with total 0.
        if (c == null) {
            return new ItemListJson(0, items);
        }
        try {
            // The cursor starts before the first row, so moveToNext lands on the first row just as
            // moveToFirst would.
            c.moveToNext();
            while(!c.isAfterLast())
            {
                try {
                    ListExternalRepositorySimpleDataResultJson erJson = new ListExternalRepositorySimpleDataResultJson();
                    erJson.setExternalRepositoryUuid(c.getString(0));
                    erJson.setExternalRepositoryName(c.getString(1));
                    // The stored repository_type text is turned into the enum by name; an unknown
                    // name throws, which is logged and ends the listing with the rows read so far
                    // and a total of 0.
                    erJson.setExternalRepositoryType(Enum.valueOf(ExternalRepositoryType.class, c.getString(2)));
                    // is_inbound is only read when CREATE_INBOUND_TRANSIENT_ROOM has a
                    // server-dependent value; the stored text "1" means true.
                    if(ServerDependentValues.getValue(ServerDependentValues.Value.CREATE_INBOUND_TRANSIENT_ROOM) != null)
                        erJson.setIsInbound(c.getString(3).equals("1"));
                    items.add(erJson);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    return new ItemListJson(0, items);
                }
                c.moveToNext();
            }
        } finally {
            c.close();
        }
        return new ItemListJson(items.size(), items);
    }

    @Override
    public ItemListJson listOrganizationWorkspaceRoles(ListOrganizationWorkspaceRolesRequestJson listOrganizationWorkspaceRolesRequestJson) throws ValnoroSDKException {

        Map<String, WorkspaceCapabilityType> workspaceCapabilityMap = new HashMap<String, WorkspaceCapabilityType>();

        for (WorkspaceCapabilityType workspaceCapability : EnumSet.allOf(WorkspaceCapabilityType.class)) {
            workspaceCapabilityMap.put(workspaceCapability.name(), workspaceCapability);
        }

        Cursor c = wdDb.rawQuery("select uuid, name, description, acronym, roomCapabilities, isBuiltIn from workspace_roles order by (lower(name))", null);
        c.moveToFirst();
        List<ListOrganizationWorkspaceRolesResponseJson> items = new ArrayList<ListOrganizationWorkspaceRolesResponseJson>();
        while (!c.isAfterLast()) {
            try {
                ListOrganizationWorkspaceRolesResponseJson WSJson = new ListOrganizationWorkspaceRolesResponseJson();
                WSJson.setUuid(c.getString(0));
                WSJson.setName(c.getString(1));
                WSJson.setDescription(c.getString(2));
                WSJson.setAcronym(c.getString(3));
                // Any non-zero isBuiltIn value counts as built in.
                WSJson.setIsBuiltIn(c.getInt(5) != 0);
                Set<WorkspaceCapabilityType> room_Capabilities = new HashSet<WorkspaceCapabilityType>();
                String roomCapabilities = c.getString(4);
                // Capabilities are stored as bracketed list text such as "[X, Y]"; removing the
                // brackets and splitting on ", " gives ["X", "Y"]. Names not in the enum are
                // dropped, and a null column throws, which skips that role after logging.
                roomCapabilities = roomCapabilities.replace("[", "").replace("]", "");
                String[] roomCapabilitiesArray = roomCapabilities.split(", ");
                for(String roomCapability : roomCapabilitiesArray) {
                    WorkspaceCapabilityType enumRepresentation = workspaceCapabilityMap.get(roomCapability);
                    if(enumRepresentation != null)
                        room_Capabilities.add(enumRepresentation);
                }
                WSJson.setRoomCapabilities(room_Capabilities);

                items.add(WSJson);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            c.moveToNext();
        }
        c.close();
        return new ItemListJson(items.size(), items);

    }

    @Override
    public Integer getSavedForOfflineLastCount(){
        int numberOfDocuments = 0;
        try{
            Cursor c = wdDb.rawQuery("select count(*) from file where marked_for_cache = 1 OR last_cached is not null", null);
            c.moveToFirst();
            numberOfDocuments = c.getInt(0);
            c.close();
        } catch(Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return numberOfDocuments;

    }

    @Override
    public Integer getMarkedFavoritesCount(){
        int numberOfItems = 0;
        try{
            Cursor c = wdDb.rawQuery("select count(*) from file where marked_favorite is not null", null);
            c.moveToFirst();
            numberOfItems += c.getInt(0);
            c.close();
            c = wdDb.rawQuery("select count(*) from folder where marked_favorite is not null", null);
            c.moveToFirst();
            numberOfItems += c.getInt(0);
            c.close();
            c = wdDb.rawQuery("select count(*) from workspace where marked_favorite is not null", null);
            c.moveToFirst();
            numberOfItems += c.getInt(0);
            c.close();
        } catch(Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return numberOfItems;

    }

    @Override
    public Boolean isDocumentMarkedFavorite(String guid) {
        int yes = 0;
        try{
            Cursor c = wdDb.rawQuery("select count(*) from file where marked_favorite is not null AND uuid = ?", new String[]{guid});
            c.moveToFirst();
            yes = c.getInt(0);
            c.close();
        } catch(Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return yes > 0;
    }

    @Override
    public void markItemAsFavorite(String workspaceId, Integer folderId, String guid, boolean markFavorite, long position) {
        ContentValues cv = new ContentValues();
        if (markFavorite && position >= 0)
            cv.put("marked_favorite", position);
        else
            cv.putNull("marked_favorite");
        wdDb.beginTransaction();
        updateEntities(workspaceId, folderId, guid, cv, false);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public PagingItemListJson listRecentWSFolders(ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer itemsPerPage, String nameFilter, Integer limit) {
        String tempName = "";
        if (nameFilter != null)
            tempName = " AND name LIKE '%" + nameFilter.replace("'", "''") + "%'";

        // Workspaces have no last_updated column, so an empty string fills that slot to keep both
        // halves at seven columns.
        String query = "select \"ws\" as tbl_type, json, name, \"\" as last_updated, marked_for_cache, last_cached, last_accessed from workspace where last_accessed is not null " + tempName +
                " union select \"fo\" as tbl_type, json, name, last_updated, marked_for_cache, last_cached, last_accessed from folder where last_accessed is not null " + tempName + " order by last_accessed desc ";

        if (limit != null)
            query += " limit " + limit;

        Cursor c = wdDb.rawQuery(query, null);

        c.moveToFirst();
        List<BaseJson> items = new ArrayList<BaseJson>();
        while (!c.isAfterLast()) {
            byte[] zipped = c.getBlob(1);
            String json = ValnoroSDKUtils.unzip(zipped);
            try {
                BaseJson parsedObject;

                // Column 0 is the tag: "fo" rows parse as FolderJson and every other row as
                // WorkspaceInfoJson.
                if (c.getString(0).compareTo("fo") == 0)
                    parsedObject = ValnoroSDKUtils.parseLazyJson(json, FolderJson.class);
                else
                    parsedObject = ValnoroSDKUtils.parseLazyJson(json, WorkspaceInfoJson.class);

                Map tmp = parsedObject.getMap();
                tmp.put("cacheStatus", getCacheStatus(c.getString(4), c.getString(5)));
                tmp.put("lastAccessed", c.getString(6));
                items.add(parsedObject);
            } catch (Exception e) {
            }
            c.moveToNext();
        }
        c.close();

        // now sort if by NAME and take into consideration the order by
        if (order == ApiDocumentOrderSDS.NAME) {
            // Names are compared in lower case; descending NAME order is produced by reversing the
            // ascending sort.
            Collections.sort(items, new Comparator<BaseJson>() {
                @Override
                public int compare(BaseJson item1, BaseJson item2) {
                    String item1Name;
                    String item2Name;

                    if (item1 instanceof FolderJson) {
                        item1Name = ((FolderJson)item1).getName();
                    } else {
                        item1Name = ((WorkspaceInfoJson)item1).getName();
                    }

                    if (item2 instanceof FolderJson) {
                        item2Name = ((FolderJson)item2).getName();
                    } else {
                        item2Name = ((WorkspaceInfoJson)item2).getName();
                    }

                    return item1Name.toLowerCase().compareTo(item2Name.toLowerCase());
                }

            });
            if (!ascending)
                Collections.reverse(items);
        } else {
            // sort is already by last accessed date, if ascending then reverse
            if(ascending)
                Collections.reverse(items);
        }

        return new PagingItemListJson(itemsPerPage*pageNumber, items.size(), items);
    }

    @Override
    @ReturnCacheResultOnSyncedApiClient
    public LastDocsWithActivityJson listRecentDocuments(ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer itemsPerPage, String nameFilter) throws ValnoroSDKException {
        PagingItemListJson pageInfo = pagingListFilteredDocuments("last_accessed", order, ascending, pageNumber, itemsPerPage, nameFilter);
        List<LastDocWithActivityJson> itemsArray = new ArrayList<LastDocWithActivityJson>();

        for(BaseJson itemJson : pageInfo.getItems()) {
            if(!(itemJson instanceof DocumentJson)) continue;
            DocumentJson documentJson = (DocumentJson)itemJson;
            Date lastAccessed = getLastAccessed(documentJson);
            if(lastAccessed == null) continue;
            String actionType = getActionType(documentJson);
            if(actionType == null) continue;

            String guid = documentJson.getGuid();

            if(guid == null) continue;
            // A guid that ValnoroSdkCmis.isGuidCmis accepts marks the document as transient; it is
            // then placed in the transient slot instead of the regular document slot.
            boolean transientDocument = ValnoroSdkCmis.isGuidCmis(guid);

            LastDocWithActivityJson lastDocWithActivityJson = new LastDocWithActivityJson();
            lastDocWithActivityJson.setLastActionDate(lastAccessed);
            lastDocWithActivityJson.setActionType(actionType);
            lastDocWithActivityJson.setTransient(transientDocument);
            if(!transientDocument)
                lastDocWithActivityJson.setDocumentJson(documentJson);
            else
                lastDocWithActivityJson.setTransientDocumentJson(documentJson);
            itemsArray.add(lastDocWithActivityJson);
        }

        LastDocsWithActivityJson lastDocsWithActivityJson = new LastDocsWithActivityJson();
        lastDocsWithActivityJson.setTotal(itemsArray.size());
        lastDocsWithActivityJson.setItems(itemsArray);
        return lastDocsWithActivityJson;
    }

    /**
     * Turns the lastAccessed map entry, milliseconds since the epoch as text, into a Date; missing
     * or unparseable values give null, the latter after logging.
     */
    private Date getLastAccessed(DocumentJson json) {
        if (json.getMap() != null && json.getMap().get("lastAccessed") != null) {
            String lastAcc =  (String)json.getMap().get("lastAccessed");
            try {
                return new Date(Long.parseLong(lastAcc));
            } catch(Exception e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        }

        return null;
    }

    /**
     * Returns the actionType map entry that listFilteredDocuments copies from last_action_type, or
     * null when there is no map.
     */
    private String getActionType(DocumentJson json) {
        Map map = json.getMap();
        return map == null ? null : (String)map.get("actionType");
    }

    @Override
    public PagingItemListJson listFavoriteDocuments(ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer itemsPerPage, String nameFilter) throws ValnoroSDKException {
        return pagingListFilteredDocuments("marked_favorite", order, ascending, pageNumber, itemsPerPage, nameFilter);
    }

    @Override
    public PagingItemListJson listFavoriteDocuments2Calls(ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer itemsPerPage, String nameFilter) throws ValnoroSDKException {
        return listFavoriteDocuments(order, ascending, pageNumber, itemsPerPage, nameFilter);
    }

    @Override
    public PagingItemListJson listSavedForOfflineWS(ApiDocumentOrderSDS order, Integer pageNumber, Integer itemsPerPage, String nameFilter) {
        List<BaseJson> items = listOfflineFoldersOrWS(order, nameFilter, "workspace", true);

        return new PagingItemListJson(itemsPerPage*pageNumber, items.size(), items);
    }

    @Override
    public PagingItemListJson listSavedForOfflineItems(ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer itemsPerPage, String nameFilter) {
        List<BaseJson> items = new ArrayList<BaseJson>();

        Pair<Boolean, Boolean> inboxSentItems = isExchangeMarkedForOffline();
        if (inboxSentItems.first) {
            WorkspaceInfoJson workspaceInfoJson = new WorkspaceInfoJson();
            workspaceInfoJson.setId("-1");
            items.add(workspaceInfoJson);
        }
        if (inboxSentItems.second) {
            WorkspaceInfoJson workspaceInfoJson = new WorkspaceInfoJson();
            workspaceInfoJson.setId("-2");
            items.add(workspaceInfoJson);
        }
        // With NAME descending the two pseudo-workspaces are reversed, so sent items come before
        // the inbox.
        if (!ascending && order == ApiDocumentOrderSDS.NAME)
            Collections.reverse(items);

        List<BaseJson> workspaces = listOfflineFoldersOrWS(order, nameFilter, "workspace", ascending);
        workspaces.addAll(listOfflineFoldersOrWS(order, nameFilter, "folder", ascending));

        // now sort if by NAME and take into consideration the order by
        Collections.sort(workspaces, new Comparator<BaseJson>() {
            @Override
            public int compare(BaseJson item1, BaseJson item2) {
                String item1Name;
                String item2Name;
                Date item1Time = null;
                Date item2Time = null;

                if (item1 instanceof FolderJson) {
                    FolderJson f = (FolderJson)item1;
                    item1Name = f.getName();
                    item1Time = f.getUpdateDate();
                } else {
                    WorkspaceInfoJson w = (WorkspaceInfoJson)item1;
                    item1Name = w.getName();
                    item1Time = w.getLastFileModifiedDate();
                    if (item1Time == null)
                        item1Time = w.getCreationDate();
                }

                if (item2 instanceof FolderJson) {
                    FolderJson f = (FolderJson)item2;
                    item2Name = f.getName();
                    item2Time = f.getUpdateDate();
                } else {
                    WorkspaceInfoJson w = (WorkspaceInfoJson)item2;
                    item2Name = w.getName();
                    item2Time = w.getLastFileModifiedDate();
                    if (item2Time == null)
                        item2Time = w.getCreationDate();
                }

                // Date order is used only when both items have a time: folders use their update
                // date, workspaces their last file modified date or else their creation date;
                // otherwise names are compared in lower case.
                if (order == ApiDocumentOrderSDS.NAME || item1Time == null || item2Time == null)
                    return item1Name.toLowerCase().compareTo(item2Name.toLowerCase());

                return item1Time.compareTo(item2Time);
            }

        });
        if (!ascending)
            Collections.reverse(workspaces);

        items.addAll(workspaces);
        List<BaseJson> files = listOfflineFoldersOrWS(order, nameFilter, "file", ascending);
        // For NAME the files keep the SQL order by name; other orders sort by modified date in
        // Java, because the last_updated column for files is replaced by an empty string in the
        // query.
        if (order != ApiDocumentOrderSDS.NAME) {
            Collections.sort(files, new Comparator<BaseJson>() {
                @Override
                public int compare(BaseJson item1, BaseJson item2) {
                    Date item1Name;
                    Date item2Name;

                    item1Name = ((DocumentJson) item1).getModifiedDate();
                    item2Name = ((DocumentJson) item2).getModifiedDate();

                    return item1Name.compareTo(item2Name);
                }
            });
            if (!ascending)
                Collections.reverse(files);
        }
        items.addAll(files);

        return new PagingItemListJson(itemsPerPage*pageNumber, items.size(), items);
    }

    /**
     * Reads rows with marked_for_cache = 1 from the named table and parses them by table. Folders
     * select real last_updated and an empty marked_favorite; files select an empty last_updated
     * and real marked_favorite; workspaces have both empty. As the alias matches the ORDER BY
     * name, ordering by last_updated only carries information for folders.
     */
    private List<BaseJson> listOfflineFoldersOrWS(ApiDocumentOrderSDS order, String nameFilter, String table, boolean ascending) {
        String query = table.compareTo("folder") == 0 ? "select json, name, " : ("select json, name, " + " \"\" as ");
        query += " last_updated, marked_for_cache, last_cached, ";
        query += (table.compareTo("file") != 0 ? " \"\" as " : "");
        query += " marked_favorite from " + table + " where marked_for_cache = 1";

        // Quotes in the filter are doubled before it is placed in the LIKE literal.
        if (nameFilter != null)
            query += " AND name LIKE '%" + nameFilter.replace("'", "''") + "%'";

        query += " order by ";

        switch (order) {
            case NAME:
                query += " name COLLATE NOCASE";
                break;
            default:
                query += " last_updated";
        }

        query += (ascending ? " ASC " : " DESC ");

        Cursor c = wdDb.rawQuery(query, null);

        c.moveToFirst();
        List<BaseJson> items = new ArrayList<BaseJson>();
        while (!c.isAfterLast()) {
            byte[] zipped = c.getBlob(0);
            String json = ValnoroSDKUtils.unzip(zipped);
            try {
                BaseJson parsedObject = null;
                if (table.compareTo("folder") == 0)
                    parsedObject = ValnoroSDKUtils.parseLazyJson(json, FolderJson.class);
                else if (table.compareTo("file") == 0)
                    parsedObject = ValnoroSDKUtils.parseLazyJson(json, DocumentJson.class);
                else
                    parsedObject = ValnoroSDKUtils.parseLazyJson(json, WorkspaceInfoJson.class);

                Map tmp = parsedObject.getMap();
                tmp.put("cacheStatus", getCacheStatus(c.getString(3), c.getString(4)));
                tmp.put("addedToFavorites", c.getString(5));
                items.add(parsedObject);
            } catch (Exception e) {
            }
            c.moveToNext();
        }
        c.close();
        return items;

    }

    /**
     * Selects documents from the file table by one column: "read_acknowledged" means read
     * confirmation required but not yet acknowledged; any other name means that column is not
     * null. The column name is written into the SQL, so callers pass fixed names. Rows are
     * ordered, paged and decorated with cacheStatus, addedToFavorites, lastAccessed and
     * actionType.
     */
    private List<BaseJson> listFilteredDocuments(String column, ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer itemsPerPage, String nameFilter) {

        List<BaseJson> items = new ArrayList<BaseJson>();
        String query = "select json, name, last_updated, marked_for_cache, last_cached, marked_favorite, last_accessed, last_action_type from file";
        if (column.compareTo("read_acknowledged") == 0) {
            query += " where read_confirmation = 1 and read_acknowledged = 0";
        } else {
            query += " where " + column + " is not null";
        }

        if (nameFilter != null)
            query += " AND name LIKE '%" + nameFilter.replace("'", "''") + "%'";

        // Listing by last_cached also requires marked_for_cache = 1, so cached files no longer
        // marked are left out.
        if (column.compareTo("last_cached") == 0) query += " AND marked_for_cache = 1 ";

        query += " order by ";

        String orderString = "";
        if (!ascending)
            orderString = " desc";

        // NAME and FILE_NAME sort case-insensitively by name, LAST_VIEWED by last_accessed, and
        // LAST_UPDATED and all other orders by last_updated.
        switch (order) {
            case NAME:
            case FILE_NAME:
                query += " name COLLATE NOCASE " + orderString;
                break;
            case LAST_UPDATED:
                query += " last_updated " + orderString;
                break;
            case LAST_VIEWED:
                query += " last_accessed " + orderString;
                break;
            default:
                query += " last_updated " + orderString;
        }

        // Paging is applied in SQL only when both values are given; page 3 of size 10 gives "limit
        // 10 offset 30".
        if (pageNumber != null && itemsPerPage != null)
            query += " limit " + itemsPerPage + " offset " + itemsPerPage*pageNumber;
        Cursor c = wdDb.rawQuery(query, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            byte[] zipped = c.getBlob(0);
            String json = ValnoroSDKUtils.unzip(zipped);
            try {
                DocumentJson parsedDocument = ValnoroSDKUtils.parseLazyJson(json, DocumentJson.class);
                Map tmp = parsedDocument.getMap();
                tmp.put("cacheStatus", getCacheStatus(c.getString(3), c.getString(4)));
                tmp.put("addedToFavorites", c.getString(5));
                tmp.put("lastAccessed", c.getString(6));
                tmp.put("actionType", c.getString(7));
                items.add(parsedDocument);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            c.moveToNext();
        }
        c.close();
        return items;
    }

    /**
     * Wraps listFilteredDocuments in a PagingItemListJson; an empty result reports offset 0 and
     * total 0 even when paging values were given.
     */
    private PagingItemListJson pagingListFilteredDocuments(String column, ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer itemsPerPage, String nameFilter){
        List<BaseJson> items = listFilteredDocuments(column, order, ascending, pageNumber, itemsPerPage, nameFilter);
        if (items.isEmpty())
            return new PagingItemListJson(0, 0, items);
        else
            return new PagingItemListJson(pageNumber != null && itemsPerPage != null ? itemsPerPage * pageNumber : 0, items.size(), items);
    }

    @Override
    public void updateLastUsageDate(String workspaceId, Integer folderId, String guid, long date) {
        ContentValues cv = new ContentValues();
        cv.put("last_accessed", date);
        wdDb.beginTransaction();
        updateEntities(folderId == null ? workspaceId : null, folderId, guid, cv, false);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public void updateLastUsageDate(String workspaceId, String folderUuid, String fileUuid, long date) {
        ContentValues cv = new ContentValues();
        cv.put("last_accessed", date);
        wdDb.beginTransaction();
        if (folderUuid != null) {
            wdDb.update("folder", cv, "uuid = ?", new String[]{folderUuid});
        } else {
            wdDb.update("workspace", cv, "id = ?", new String[]{String.valueOf(workspaceId)});
        }
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public boolean isMarkedForOffline(Integer workspaceId, Integer folderId) {
        String query = "select count(*) from (select id from workspace where id = ? and marked_for_cache = 1 " +
                (folderId == null ? ")" :
                " union all select id from folder where id in " +
                "(select parent_folder_id from (WITH RECURSIVE  subfolder(parent_folder_id) AS (" +
                "    VALUES(?)" +
                "    UNION ALL" +
                "    SELECT folder.parent_folder_id FROM folder JOIN subfolder ON folder.id=subfolder.parent_folder_id  " +
                " ) SELECT parent_folder_id FROM subfolder) where marked_for_cache = 1))");

        // The argument list matches the query form: only the workspace id without a folder, the
        // workspace id and folder id with one.
        String[] args = folderId == null ? new String[] {String.valueOf(workspaceId)} :
                new String[] {String.valueOf(workspaceId), String.valueOf(folderId)};
        Cursor c = wdDb.rawQuery(query, args);
        c.moveToFirst();
        Integer count = c.getInt(0);
        c.close();
        return count > 0;
    }

    @Override
    public Integer getTotalNumberOfFilesInFolder(boolean subfolders, boolean unCached, Integer folderId) {
        // With subfolders, the CTE collects the folder id and every descendant id by following
        // parent_folder_id downward. Folder 3 with children 7 and 8, and 9 under 7, gives 3, 7, 8
        // and 9. The unCached condition is appended in both branches.
        String query = "select count(*) from file where " +
                "parent_folder_id " + (subfolders ?
                (" in " +
                        " ( WITH RECURSIVE parent(id) AS (" +
                        "\tVALUES(?) UNION ALL" +
                        "\t\tSELECT folder.id" +
                        "\tFROM folder JOIN parent ON folder.parent_folder_id=parent.id" +
                        "\tORDER BY 1 )" +
                        "\tSELECT id FROM parent)") :
                " = ?") + (unCached ? " and last_cached is null" : "");

        // The single argument serves both forms: it fills VALUES(?) in the recursive query or the
        // "= ?" comparison.
        String[] args = {String.valueOf(folderId)};
        Cursor c = wdDb.rawQuery(query, args);
        c.moveToFirst();
        Integer count = c.getInt(0);
        c.close();
        return count;
    }

    @Override
    public void removeDocuments(Set<String> docGuids) {
        wdDb.beginTransaction();
        wdDb.delete("file", "uuid in " + ValnoroSDKUtils.separateByCommaForSQL(docGuids), null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public void clearAllRecent() {
        ContentValues cv = new ContentValues();
        cv.putNull("last_accessed");
        wdDb.beginTransaction();
        wdDb.update("folder", cv, "last_accessed is not null", null);
        wdDb.update("workspace", cv, "last_accessed is not null", null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public boolean isFolderContainsFilesMarkedForOfflineRecursively(String workspaceId) throws ValnoroSDKException {
        boolean ret;
        String query = "select count(*) from file  where parent_folder_id in ( " +
                "WITH RECURSIVE parentfolder(theid) AS ( VALUES((select id from folder where uuid = ?)) UNION " +
                " SELECT id FROM folder, parentfolder WHERE folder.parent_folder_id=parentfolder.theid ) " +
                "SELECT id FROM folder  WHERE id IN parentfolder) and marked_for_cache is not null";
        String[] args = new String[] {workspaceId};
        Cursor c = wdDb.rawQuery(query, args);
        c.moveToFirst();
        Integer count = c.getInt(0);
        ret = count > 0;
        c.close();

        return ret;
    }

    @Override
    public boolean isWorkspacerContainsFilesMarkedForOfflineRecursively(String workspaceId) throws ValnoroSDKException {
        boolean ret;
        String query = "select count(*) from file  where  workspace_id = ? and marked_for_cache is not null";
        String[] args = new String[] {workspaceId};
        Cursor c = wdDb.rawQuery(query, args);
        c.moveToFirst();
        Integer count = c.getInt(0);
        ret = count > 0;
        c.close();

        return ret;
    }

    @Override
    public BulkOperationResultJson logAction(String guid, CreateActivityLogRecordJson log) {
        ContentValues cv = new ContentValues();
        cv.put("uuid", guid);
        cv.put("action_type", log.getType().name());
        cv.put("action_date", System.currentTimeMillis());
        wdDb.beginTransaction();
        wdDb.insert("document_log_action", null, cv);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
        return null;
    }

    @Override
    public String getLoggedAction() {
        String doc = null;
        Cursor c = wdDb.rawQuery("select uuid, action_type, action_date from document_log_action limit 1", null);
        c.moveToFirst();
        if (!c.isAfterLast()) {
            doc = c.getString(0) + "#" + c.getString(1) + "#" + c.getString(2);
        }
        c.close();
        return doc;
    }

    @Override
    public void removeLoggedAction(String date) {
        wdDb.beginTransaction();
        wdDb.delete("document_log_action", "action_date = ?", new String[]{date});
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public ItemListJson listExternalConnectors(ListExternalConnectorsJson listExternalConnectorsJson) throws ValnoroSDKException {
        ListSimpleDataExternalRepositoriesSettingsJson listSimpleDataExternalRepositoriesSettingsJson = new ListSimpleDataExternalRepositoriesSettingsJson();
        listSimpleDataExternalRepositoriesSettingsJson.setExternalRepositoryTypes(listExternalConnectorsJson.getExternalRepositoryTypes());
        return listExternalRepositoriesSimpleData(listSimpleDataExternalRepositoriesSettingsJson);
    }

    @Override
    public ItemListJson listRoomsByType(ListRoomsByTypeJson listRoomsByTypeJson) throws ValnoroSDKException {
        Cursor c;
        if (listRoomsByTypeJson.getExternalRepositoryUuid() == null) {
            // Names equal to "my workspace" or starting with "my workspace(" sort first; the rest
            // sort by lower-cased name with underscores compared as spaces.
            c = wdDb.rawQuery("select json, current_total_files, marked_for_cache, last_cached from workspace where connector_uuid is null order by (lower(name) != 'my workspace' and lower(name) not like 'my workspace(%'), lower(REPLACE(name, '_', ' ')) asc", null);
        } else if (listRoomsByTypeJson.getExternalRepositoryUuid().equals("all_rooms")) {
            c = wdDb.rawQuery("select json, current_total_files, marked_for_cache, last_cached from workspace order by (lower(name) != 'my workspace' and lower(name) not like 'my workspace(%'), lower(REPLACE(name, '_', ' ')) asc", null);
        } else {
            c = wdDb.rawQuery("select json, current_total_files, marked_for_cache, last_cached from workspace where connector_uuid = ? order by (lower(name) != 'my workspace' and lower(name) not like 'my workspace(%'), lower(REPLACE(name, '_', ' ')) asc", new String[]{listRoomsByTypeJson.getExternalRepositoryUuid()});
        }
        c.moveToFirst();
        List<WorkspaceInfoJson> items = new ArrayList<WorkspaceInfoJson>();
        while (!c.isAfterLast()) {
            byte[] zipped = c.getBlob(0);
            String json = ValnoroSDKUtils.unzip(zipped);
            try {
                WorkspaceInfoJson parsedWorkspace = ValnoroSDKUtils.parseLazyJson(json, WorkspaceInfoJson.class);
                String totalFiles = c.getString(1);
                // A null count leaves the workspace's own totalFilesCount untouched; a stored
                // negative (stale) count is copied as it is.
                if (totalFiles != null)
                    parsedWorkspace.setTotalFilesCount(Integer.parseInt((totalFiles)));
                Map tmp = parsedWorkspace.getMap();
                tmp.put("cacheStatus", getCacheStatus(c.getString(2), c.getString(3)));
                items.add(parsedWorkspace);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            c.moveToNext();
        }
        c.close();
        // An empty result returns null only when the file table is empty as well; otherwise an
        // empty list with total 0 is returned.
        if (items.isEmpty()) {
            c = wdDb.rawQuery("select count(*) from file", null);
            c.moveToFirst();
            Integer fileCount = c.getInt(0);
            c.close();
            if (fileCount == 0)
                return null;
        }
        return new ItemListJson(items.size(), items);
    }

    @Override
    public FolderAndDocumentList areSavedForOfflineDocuments(FolderAndDocumentList folderAndDocumentList) throws ValnoroSDKException {
        if (folderAndDocumentList == null || folderAndDocumentList.getItems() == null || folderAndDocumentList.getItems().size() == 0)
            return null;

        Integer size = folderAndDocumentList.getItems().size();
        // One placeholder is added per item: three items give "uuid in (?,?,?)".
        String query = "select uuid, last_cached from file where (marked_for_cache = 1 or last_cached is not null) and uuid in (?";
        for (int i = 1; i < size; i++)
            query += ",?";
        query += ")";

        String[] args = new String[size];

        int i = 0;
        for (FolderOrDocument item: folderAndDocumentList.getItems()) {
            args[i] = item.getGuid();
            i++;
        }

        Cursor c = wdDb.rawQuery(query, args);

        Set<String> inProgressGuids = new HashSet<String>();
        Set<String> availableGuids = new HashSet<String>();

        c.moveToFirst();
        while (!c.isAfterLast()) {
            inProgressGuids.add(c.getString(0));
            if (c.getString(1) != null)
                availableGuids.add(c.getString(0));
            c.moveToNext();
        }
        c.close();

        for (FolderOrDocument item: folderAndDocumentList.getItems()) {
            // A matching row first sets IN_PROGRESS; a non-null last_cached then overrides it with
            // AVAILABLE_IN_CACHE.
            if (inProgressGuids.contains(item.getGuid()))
                item.setCacheStatus(FolderOrDocument.CacheStatus.IN_PROGRESS);
            if (availableGuids.contains(item.getGuid()))
                item.setCacheStatus(FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE);
        }

        return folderAndDocumentList;
    }

    @Override
    public boolean getExternalConnectorWasClicked(String uuid) {
        Cursor c = wdDb.rawQuery("select was_clicked from external_repository_data where uuid = ?", new String[]{uuid});
        c.moveToFirst();
        Integer wasClicked = c.getInt(0);
        c.close();
        return wasClicked != 0;
    }

    @Override
    public ItemListJson listComments(ListDocumentCommentsJson listDocumentCommentsJson) throws ValnoroSDKException {
        Cursor c = wdDb.rawQuery("select json from document_comments where parent_comment_uuid = comment_uuid AND document_uuid = ?", new String[]{listDocumentCommentsJson.getDocumentUuid()});
        c.moveToFirst();
        List<DocumentCommentJson> items = new ArrayList<DocumentCommentJson>();
        while (!c.isAfterLast()) {
            byte[] zipped = c.getBlob(0);
            String json = ValnoroSDKUtils.unzip(zipped);
            try {
                DocumentCommentJson parsedComment = ValnoroSDKUtils.parseLazyJson(json, DocumentCommentJson.class);
                items.add(parsedComment);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
            c.moveToNext();
        }
        c.close();
        return new ItemListJson(items.size(), items);
    }

    @Override
    public Integer numberUnreadComments(String uuid) {
        Cursor c = wdDb.rawQuery("select comment_uuid from document_comments where (is_read is null OR is_read = 0) AND document_uuid = ?", new String[]{uuid});
        c.moveToFirst();
        Integer size = c.getCount();
        c.close();
        return size;

    }

    @Override
    public ItemListJson listDocumentsPermissionRequests(ListDocumentsPermissionRequestsJson jlistDocumentsPermissionRequestsJson, Boolean transient_, Boolean iManage) throws ValnoroSDKException {
        ItemListJson permissionsList = null;
        Cursor cursor = null;

        try {
            String rowName = iManage ? "aggregated_permission_requests_imanage" : (transient_ ? "aggregated_permission_requests_transient" : "aggregated_permission_requests");
            cursor = wdDb.rawQuery("select " + rowName + " from user_data", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String permissions = cursor.getString(0);
                if (!TextUtils.isEmpty(permissions)) {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    permissionsList = mapper.readValue(permissions, ItemListJson.class);
                }
            }
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return permissionsList;
    }

    @Override
    public void addDocumentReadConfirmation(String guid, String version) throws ValnoroSDKException {
        ContentValues cv = new ContentValues();
        cv.put("guid", guid);
        cv.put("version_uuid", version);
        wdDb.beginTransaction();
        wdDb.insert("document_read_confirmation", null, cv);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public boolean isDocumentReadConfirmed(String guid, String version) throws ValnoroSDKException {
        Cursor c = wdDb.rawQuery("select count(*) from document_read_confirmation where guid = ? AND version_uuid = ?", new String[]{guid, version});
        c.moveToFirst();
        Integer count = c.getInt(0);
        c.close();
        return count == 1;
    }

    @Override
    public void markDocumentConfirmationSentToServer(String docuuid, String version_uuid) throws ValnoroSDKException {
        wdDb.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put("sent_to_server", String.valueOf(System.currentTimeMillis()));
        wdDb.update("document_read_confirmation", cv, "guid = ? AND version_uuid = ? ", new String[]{docuuid, version_uuid});
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public List<Pair<String, String>> listCachedDocumentConfirmation() {
        List<Pair<String, String>> docs = new LinkedList<Pair<String, String>>();
        Cursor c = wdDb.rawQuery("select guid, version_uuid from document_read_confirmation where sent_to_server is null", new String[]{});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            docs.add(new Pair<String, String>(c.getString(0), c.getString(1)));
            c.moveToNext();
        }
        c.close();
        return docs;
    }

    @Override
    public boolean isDoneSaveForOffline(String workspaceId, Integer docuuid) throws ValnoroSDKException {
        boolean isDone = false;
        String query;
        String[] args;
        if (docuuid == null) {
            args = new String[] {String.valueOf(workspaceId), String.valueOf(workspaceId)};
            query = "select (" +
                    " " +
                    " (select count(*) from folder where workspace_id = ? and last_cached is null) " +
                    " + " +
                    " (select count(*) from file where workspace_id = ? and last_cached is null " +
                    "  and (cacheable is null or cacheable != 0)))";
        } else {
           args = new String[] {String.valueOf(docuuid)};
            query = "select count(*) from file where " +
                    "parent_folder_id in " +
                    "( WITH RECURSIVE parent(id) AS (  " +
                    " VALUES(?) UNION ALL  " +
                    "  SELECT folder.id  " +
                    " FROM folder JOIN parent ON folder.parent_folder_id = parent.id  " +
                    " ORDER BY 1 )  " +
                    " SELECT id FROM parent) and last_cached is null and (cacheable is null or cacheable != 0)";
        }

        Cursor c = wdDb.rawQuery(query, args);
        c.moveToFirst();
        Integer count = c.getInt(0);
        isDone = count == 0;

        c.close();
        return isDone;
    }

    @Override
    public ItemListJson listFolderPermissionRequests(ListFolderPermissionRequestsJson folderPermissionRequestsJson, Boolean transient_, Boolean iManage) throws ValnoroSDKException {
        ItemListJson permissionsList = null;
        Cursor cursor = null;

        try {
            String rowName = iManage ? "aggregated_permission_requests_imanage_folders" : (transient_ ? "aggregated_permission_requests_transient_folders" : "aggregated_permission_requests_folders");
            cursor = wdDb.rawQuery("select " + rowName + " from user_data", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String permissions = cursor.getString(0);
                if (!TextUtils.isEmpty(permissions)) {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    permissionsList = mapper.readValue(permissions, ItemListJson.class);
                }
            }
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return permissionsList;
    }

    @Override
    public void updateCacheable(String uuid, boolean cacheable) {
        ContentValues cv = new ContentValues();
        cv.put("cacheable", cacheable ? 1 : 0);
        wdDb.beginTransaction();
        updateEntities(null, null, uuid, cv, false);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public Integer getWorkspacesCount() throws ValnoroSDKException {
        int numberOfWorkspaces = 0;
        try{
            Cursor c = wdDb.rawQuery("select count(*) from workspace where lower(name) != 'my workspace'", null);
            c.moveToFirst();
            numberOfWorkspaces = c.getInt(0);
            c.close();
        } catch(Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return numberOfWorkspaces;
    }

    @Override
    public boolean isWorkspaceForcedPin(String workspaceId) throws ValnoroSDKException {
        if (workspaceId == null)
            return false;
        Cursor c = wdDb.rawQuery("select force_pin from workspace where id = ? and force_pin = 1", new String[]{workspaceId});
        c.moveToFirst();
        if (!c.isAfterLast()) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    @Override
    @ReturnCacheResultOnSyncedApiClient
    @ReturnFromMemCacheFirst
    public PagingItemListJson listDocumentsReadConfirmedUnread(ReadConfirmationUnreadJson json, String nameFilter) throws ValnoroSDKException {
        // Same body as listDocumentsReadConfirmedUnreadReturnSyncedFromWeb; both read the file
        // table through internalListDocumentsReadConfirmedUnread.
        return internalListDocumentsReadConfirmedUnread(json, nameFilter);
    }

    @Override
    public PagingItemListJson listDocumentsReadConfirmedUnreadReturnSyncedFromWeb(ReadConfirmationUnreadJson json, String nameFilter) throws ValnoroSDKException {
        // Reads the same rows as listDocumentsReadConfirmedUnread.
        return internalListDocumentsReadConfirmedUnread(json, nameFilter);
    }

    /**
     * Maps the request to listFilteredDocuments: NAME becomes FILE_NAME, which sorts by name, and
     * every other order becomes LAST_UPDATED; page number and size come from the pagination info.
     */
    private PagingItemListJson internalListDocumentsReadConfirmedUnread(ReadConfirmationUnreadJson json, String nameFilter) {
        boolean orderAscending = json.getOrderAscending();
        ApiDocumentOrderSDS order = ApiDocumentOrderSDS.LAST_UPDATED;
        if (json.getDocumentOrder() == ApiDocumentOrderVDR.NAME) {
            order = ApiDocumentOrderSDS.FILE_NAME;
        }
        return pagingListFilteredDocuments("read_acknowledged", order, orderAscending, json.getPaginationInfo().getPageNumber(), json.getPaginationInfo().getPageSize(), nameFilter);
    }

    @Override
    @ReturnFromMemCacheFirst
    public Integer getDocumentsReadConfirmedUnreadCount() {
        int numberOfDocsWithReadConf = 0;
        try{
            Cursor c = wdDb.rawQuery("select count(*) from file where read_confirmation = 1 and read_acknowledged = 0", null);
            c.moveToFirst();
            numberOfDocsWithReadConf = c.getInt(0);
            c.close();
        } catch(Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return numberOfDocsWithReadConf;

    }

    /**
     * Parses the addedToFavorites map entry, the stored marked_favorite text, as milliseconds
     * since the epoch; missing or unparseable values give null.
     */
    private Date getAddedToFavorites(DocumentJson json) {
        if (json != null && json.getMap() != null && json.getMap().get("addedToFavorites") != null) {
            String lastAcc =  (String)json.getMap().get("addedToFavorites");
            try {
                return new Date(Long.parseLong(lastAcc));
            } catch(Exception e) {
                WDLog.getLog().printStackTrace(e);
                return null;
            }
        }

        return null;
    }

    @Override
    @ReturnFromMemCacheFirst
    public PagingItemListJson getAllFavorites(ListAllFavoriteItemsJson json) throws ValnoroSDKException {
        List<BaseJson> items = new ArrayList<BaseJson>();

        boolean ascending =  json.getOrderAscending();
        ApiFavoriteItemOrder order = json.getItemOrder();

        List<BaseJson> workspaces = listFavoriteItems(order, "workspace", ascending);
        List<BaseJson> folders = listFavoriteItems(order, "folder", ascending);
        List<BaseJson> files = listFavoriteItems(order, "file", ascending);

        workspaces.addAll(folders);
        workspaces.addAll(files);

        // now sort if by NAME and take into consideration the order by
        Collections.sort(workspaces, new Comparator<BaseJson>() {
            @Override
            public int compare(BaseJson item1, BaseJson item2) {
                String item1Name;
                String item2Name;
                Date item1Time = null;
                Date item2Time = null;

                if (item1 instanceof FolderJson) {
                    FolderJson f = (FolderJson)item1;
                    item1Name = f.getName();
                    // With MODIFIED_DATE the item's modification time is used, otherwise its
                    // starred date; workspaces and documents fall back to their creation date when
                    // that is null, folders have no fallback.
                    if (order == ApiFavoriteItemOrder.MODIFIED_DATE)
                        item1Time = f.getUpdateDate();
                    else
                        item1Time = f.getStarredDate();
                } else if (item1 instanceof WorkspaceInfoJson) {
                    WorkspaceInfoJson w = (WorkspaceInfoJson) item1;
                    item1Name = w.getName();
                    if (order == ApiFavoriteItemOrder.MODIFIED_DATE)
                        item1Time = w.getLastFileModifiedDate();
                    else
                        item1Time = w.getStarredDate();

                    if (item1Time == null)
                        item1Time = w.getCreationDate();
                } else {
                    DocumentJson d = (DocumentJson) item1;
                    item1Name = d.getName();
                    if (order == ApiFavoriteItemOrder.MODIFIED_DATE)
                        item1Time = d.getModifiedDate();
                    else
                        item1Time = d.getStarredDate();

                    if (item1Time == null)
                        item1Time = d.getCreationDate();
                }

                if (item2 instanceof FolderJson) {
                    FolderJson f = (FolderJson)item2;
                    item2Name = f.getName();
                    if (order == ApiFavoriteItemOrder.MODIFIED_DATE)
                        item2Time = f.getUpdateDate();
                    else
                        item2Time = f.getStarredDate();
                } else if (item2 instanceof WorkspaceInfoJson) {
                    WorkspaceInfoJson w = (WorkspaceInfoJson)item2;
                    item2Name = w.getName();
                    if (order == ApiFavoriteItemOrder.MODIFIED_DATE)
                        item2Time = w.getLastFileModifiedDate();
                    else
                        item2Time = w.getStarredDate();
                    if (item2Time == null)
                        item2Time = w.getCreationDate();
                } else {
                    DocumentJson d = (DocumentJson)item2;
                    item2Name = d.getName();
                    if (order == ApiFavoriteItemOrder.MODIFIED_DATE)
                        item2Time = d.getModifiedDate();
                    else
                        item2Time = d.getStarredDate();
                    if (item2Time == null)
                        item2Time = d.getCreationDate();
                }
                // Name order is used for NAME or whenever either time is missing; descending order
                // comes from reversing the sorted list.
                if (order == ApiFavoriteItemOrder.NAME || item1Time == null || item2Time == null)
                    return item1Name.toLowerCase().compareTo(item2Name.toLowerCase());
                else
                    return item1Time.compareTo(item2Time);
            }

        });
        if (!ascending)
            Collections.reverse(workspaces);

        items.addAll(workspaces);
        return new PagingItemListJson(json.getPagination().getPageSize() * json.getPagination().getPageNumber(), items.size(), items);
    }

    /**
     * Reads rows with non-null marked_favorite from one table. Only folders select their real
     * last_updated; files and workspaces put an empty string there. STARRED_DATE orders by
     * marked_favorite, NAME by name without case, and others by last_updated.
     */
    private List<BaseJson> listFavoriteItems(ApiFavoriteItemOrder order, String table, boolean ascending) {
        String query = table.compareTo("folder") == 0 ? "select json, name, " : ("select json, name, " + " \"\" as ");
        query += " last_updated, marked_for_cache, last_cached, ";
        query += " marked_favorite from " + table + " where marked_favorite is not null";

        query += " order by ";

        switch (order) {
            case NAME:
                query += " name COLLATE NOCASE";
                break;
            case STARRED_DATE:
                query += " marked_favorite";
                break;
            default:
                query += " last_updated";
        }

        query += (ascending ? " ASC " : " DESC ");

        Cursor c = wdDb.rawQuery(query, null);

        c.moveToFirst();
        List<BaseJson> items = new ArrayList<BaseJson>();
        while (!c.isAfterLast()) {
            byte[] zipped = c.getBlob(0);
            String json = ValnoroSDKUtils.unzip(zipped);
            try {
                BaseJson parsedObject = null;
                if (table.compareTo("folder") == 0)
                    parsedObject = ValnoroSDKUtils.parseLazyJson(json, FolderJson.class);
                else if (table.compareTo("file") == 0)
                    parsedObject = ValnoroSDKUtils.parseLazyJson(json, DocumentJson.class);
                else
                    parsedObject = ValnoroSDKUtils.parseLazyJson(json, WorkspaceInfoJson.class);

                Map tmp = parsedObject.getMap();
                tmp.put("cacheStatus", getCacheStatus(c.getString(3), c.getString(4)));
                tmp.put("addedToFavorites", c.getString(5));
                items.add(parsedObject);
            } catch (Exception e) {
            }
            c.moveToNext();
        }
        c.close();
        return items;

    }

    @Override
    public PagingItemListJson listAllEmbeddedNotificationsList(ListAllNotificationsJson listAllNotificationsJson) throws ValnoroSDKException {
        List<EmbeddedNotificationJson> notifications = null;
        notifications = internalListAllEmbeddedNotificationsList(false, listAllNotificationsJson.getOrderAscending(), listAllNotificationsJson.getFilter(), false);
        return new PagingItemListJson(listAllNotificationsJson.getPaginationJson().getPageSize() * listAllNotificationsJson.getPaginationJson().getPageNumber(),
                notifications.size(),  notifications);
    }

    /**
     * Builds the notification query from the filter, runs it and parses each zipped json. The
     * method is synchronized on this client, so two callers do not run it at the same time. Rows
     * that fail to parse are logged and skipped.
     */
    synchronized private List<EmbeddedNotificationJson> internalListAllEmbeddedNotificationsList(boolean sortByName, boolean ascending, String filter, boolean wantItemJson) throws ValnoroSDKException {
        List<EmbeddedNotificationJson> items = new ArrayList<EmbeddedNotificationJson>();

        String query = "select json";

        // we need item_json only to be returned if it is the shared with me panel.

        if(wantItemJson || filter.equals("HOME_PAGE_SHARED_WITH_ME"))
            query += ", item_json";

        query += " from embedded_notifications ";

        // add the filter depending on what list type are we dealing with.
        if(filter.equals("READ"))
            query += " where date_read is not null ";
        else if(filter.equals("UNREAD"))
            query += " where date_read is null ";
        else if(filter.equals("SHARED_WITH_ME")) {
            // SHARED_WITH_ME keeps the six listed action titles, written into the SQL as a list by
            // ValnoroSDKUtils.separateByCommaForSQL.
            Set<String> actionTitles = new HashSet<String>();
            actionTitles.add("ADDED_TO_FOLDER");
            actionTitles.add("NEW_DOCUMENT");
            actionTitles.add("SHARED_ANNOTATION");
            actionTitles.add("INVITATION_MESSAGE");
            actionTitles.add("NEW_VERSION");
            actionTitles.add("READ_CONFIRMATION");
            query += " where action_title in " + ValnoroSDKUtils.separateByCommaForSQL(actionTitles);
        } else if(filter.equals("PERMISSION_REQUESTS")) {
            query += " where action_title == 'PENDING_PERMISSION_REQUEST' ";
        }
        else if(filter.equals("COMMENTS")) {
            query += " where action_title == 'COMMENT' ";
        }

        // Restricts to rows that carry item_json; with the "ALL" filter used by the shared-with-me
        // lists this is the only WHERE clause.
        if(wantItemJson || filter.equals("HOME_PAGE_SHARED_WITH_ME"))
            query += " where item_json not null ";

        // Sorting by name or by action_date follows sortByName; the direction is appended next.
        query += " order by " + (sortByName ? "name" : "action_date ");

        query += (ascending ? " ASC " : " DESC ");

        Cursor c = wdDb.rawQuery(query, null);

        c.moveToFirst();

        while (!c.isAfterLast()) {
            String json = ValnoroSDKUtils.unzip(c.getBlob(0));
            EmbeddedNotificationJson parsedNotification = null;
            try {
                parsedNotification = ValnoroSDKUtils.parseLazyJson(json, EmbeddedNotificationJson.class);

                // The item json is attached only when wantItemJson is true; for
                // HOME_PAGE_SHARED_WITH_ME alone the column is selected but not read.
                if ( (wantItemJson) && (parsedNotification != null)){
                    parsedNotification = addItemJson(parsedNotification, c.getBlob(1));
                }

                items.add(parsedNotification);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }

            c.moveToNext();
        }

        c.close();
        return items;
    }

    // add the json of the object in question so it can be displayed.
    private EmbeddedNotificationJson addItemJson(EmbeddedNotificationJson parsedNotification, byte[] compressedJson) {
        // The notificationObject decides the parse: DOCUMENT as DocumentJson, FOLDER as
        // FolderJson, WORKSPACE as WorkspaceInfoJson; other values, a null object type or a null
        // blob leave the notification unchanged.
        if(compressedJson != null) {
            String notificationObject = parsedNotification.getNotificationObject();
            if(notificationObject != null) {
                String docJson = ValnoroSDKUtils.unzip(compressedJson);
                if(docJson != null) {
                    BaseJson parsedObject = null;
                    if(notificationObject.equals("DOCUMENT")) {
                        parsedObject = ValnoroSDKUtils.parseLazyJson(docJson, DocumentJson.class);
                    }
                    else if(notificationObject.equals("FOLDER")) {
                        parsedObject = ValnoroSDKUtils.parseLazyJson(docJson, FolderJson.class);
                    }
                    else if(notificationObject.equals("WORKSPACE")) {
                        parsedObject = ValnoroSDKUtils.parseLazyJson(docJson, WorkspaceInfoJson.class);
                    }

                    if(parsedObject != null)
                        parsedNotification.setItemJson(parsedObject);
                }
            }
        }

        return parsedNotification;
    }

    @Override
    public UserDeviceNotificationTypeSettingsJson getUserDeviceNotificationSettingsList(DeviceTypeJson deviceTypeRequest) throws ValnoroSDKException {
        UserDeviceNotificationTypeSettingsJson allNotificationsSettings = new UserDeviceNotificationTypeSettingsJson();

        allNotificationsSettings.setPendingPermissionRequest(Boolean.TRUE);
        allNotificationsSettings.setEditFile(Boolean.TRUE);
        allNotificationsSettings.setSharedFile(Boolean.TRUE);
        allNotificationsSettings.setCommentReplied(Boolean.TRUE);
        allNotificationsSettings.setCommentMentioned(Boolean.TRUE);
        allNotificationsSettings.setOtherNotifications(Boolean.TRUE);

        String query = "select pending_permission_request, edit_file, shared_file, comment_replied, comment_mentioned, other_notifications from embedded_notifications_settings";
        Cursor c = wdDb.rawQuery(query, null);

        c.moveToFirst();

        if(!c.isAfterLast()) {
            if(Math.abs(c.getInt(0)) == 2)
                allNotificationsSettings.setPendingPermissionRequest(Boolean.FALSE);
            if(Math.abs(c.getInt(1)) == 2)
                allNotificationsSettings.setEditFile(Boolean.FALSE);
            if(Math.abs(c.getInt(2)) == 2)
                allNotificationsSettings.setSharedFile(Boolean.FALSE);
            if(Math.abs(c.getInt(3)) == 2)
                allNotificationsSettings.setCommentReplied(Boolean.FALSE);
            if(Math.abs(c.getInt(4)) == 2)
                allNotificationsSettings.setCommentMentioned(Boolean.FALSE);
            if(Math.abs(c.getInt(5)) == 2)
                allNotificationsSettings.setOtherNotifications(Boolean.FALSE);
        }

        c.close();

        return allNotificationsSettings;
    }

    @Override
    public BulkOperationResultJson setUserDeviceNotificationSettings(UserDeviceNotificationTypeSettingsJson allNotificationsSettings) throws ValnoroSDKException {
        saveUserDeviceNotificationSettingsList(allNotificationsSettings, false);
        BulkOperationResultJson retValue = new BulkOperationResultJson();
        retValue.setFullSuccess(true);
        return retValue;
    }

    // if actually changing the settings on this device, the stored values are made negative,
    // if updating these settings because the data has been synced from the server,
    // they are stored as positive values since they already are synced.
    private void saveUserDeviceNotificationSettingsList(UserDeviceNotificationTypeSettingsJson allNotificationsSettings, boolean synced) {
        int sign;
        // Encoding example: edit file off is 2, stored as -2 when unsynced or 2 when synced; on is
        // 1 or -1. Null fields are left out of the ContentValues, so those columns keep their
        // values.
        ContentValues cv = new ContentValues();
        if(synced)
            sign = 1;
        else
            sign = -1;

        if(allNotificationsSettings.getPendingPermissionRequest() != null) {
            int pendingPermission =  (allNotificationsSettings.getPendingPermissionRequest() ? 1 : 2);
            cv.put("pending_permission_request", (pendingPermission*sign));
        }

        if(allNotificationsSettings.getEditFile() != null) {
            int editFile = allNotificationsSettings.getEditFile() ? 1 : 2;
            cv.put("edit_file", (editFile*sign));
        }

        if(allNotificationsSettings.getSharedFile() != null) {
            int sharedFile = allNotificationsSettings.getSharedFile() ? 1 : 2;
            cv.put("shared_file", (sharedFile*sign));
        }

        if(allNotificationsSettings.getCommentReplied() != null) {
            int commentReplied = allNotificationsSettings.getCommentReplied() ? 1 : 2;
            cv.put("comment_replied", (commentReplied*sign));
        }

        if(allNotificationsSettings.getCommentMentioned() != null) {
            int commentMentioned = allNotificationsSettings.getCommentMentioned() ? 1 : 2;
            cv.put("comment_mentioned", (commentMentioned*sign));
        }

        if(allNotificationsSettings.getOtherNotifications() != null) {
            int otherNotifications = allNotificationsSettings.getOtherNotifications() ? 1 : 2;
            cv.put("other_notifications", (otherNotifications*sign));
        }

        wdDb.beginTransaction();
        // No WHERE clause, so every row of embedded_notifications_settings receives the values.
        wdDb.update("embedded_notifications_settings", cv, null,null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public boolean wasUserDeviceNotificationSettingsListModifiedOffline() throws ValnoroSDKException {
        String query = "select pending_permission_request, edit_file, shared_file, comment_replied, comment_mentioned, other_notifications from embedded_notifications_settings";
        Cursor c = wdDb.rawQuery(query, null);

        c.moveToFirst();

        boolean ret = false;
        if(!c.isAfterLast()) {
            for(int i = 0; i < 6; i++) {
                int value = c.getInt(i);
                if(value < 0) {
                    ret = true;
                    break;
                }
            }
        }

        c.close();

        return ret;
    }

    @Override
    public void markUserDeviceNotificationSettingsListAsSynced() throws ValnoroSDKException {
        DeviceTypeJson deviceTypeJson = new DeviceTypeJson();
        // The device type is filled in, but getUserDeviceNotificationSettingsList does not read
        // its argument. Decoding then re-saving turns -2 into 2 and -1 into 1; a 0 or null column
        // decodes as on and is written back as 1.
        deviceTypeJson.setDeviceType("ANDROID");
        // re-save the current settings with a positive sign to mark them as synced.
        UserDeviceNotificationTypeSettingsJson allNotificationsSettings = getUserDeviceNotificationSettingsList(deviceTypeJson);
        saveUserDeviceNotificationSettingsList(allNotificationsSettings, true);
    }

    @Override
    public DefaultWorkspacePermissionsJson listDefaultWorkspacePermissions() throws ValnoroSDKException {
        String query = "select default_workspace_permissions from user_data";
        Cursor c = wdDb.rawQuery(query, null);

        c.moveToFirst();

        if(!c.isAfterLast()) {
            String defaultPermissionsStringized = c.getString(0);
            try {
                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(defaultPermissionsStringized, DefaultWorkspacePermissionsJson.class);
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            } finally {
                c.close();
            }
        } else {
            c.close();
        }

        return null;
    }

    /**
     * Decides whether a shared item is left out. Null items are skipped. A document in room "0" is
     * kept; otherwise its workspace must be known to ValnoroSdkCmis and the document present in
     * the local file table. A folder needs room and folder guids, a local folder row and a known
     * workspace. A workspace is skipped only when its id is null, and other types are kept.
     */
    private boolean shouldSkipSharedWithMeItem(BaseJson item) {
        if(item == null) return true;
        BaseJson checkItem = null;

        if(item instanceof DocumentJson) {
            DocumentJson docJson = (DocumentJson) item;
            String room = docJson.getRoom();
            if(room.equals("0") == true) {
                return false;
            }

            WorkspaceInfoJson workspace = ValnoroSdkCmis.getWorkspace(room);
            if(workspace == null) return true;

            try {
                // The local lookup is what decides: a document missing from the file table, or one
                // whose lookup throws, is skipped.
                checkItem = getDocumentInfo(docJson.getGuid());
            } catch (ValnoroSDKException e) {
            }

            return checkItem == null ? true : false;
        } else if(item instanceof FolderJson) {
            FolderJson folderJson = (FolderJson)item;
            String roomGuid = folderJson.getRoomUUID();
            String folderGuid = folderJson.getUuid();

            if(roomGuid == null || folderGuid == null) return true;

            GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
            getFolderInfoJson.setRoomGuid(roomGuid);
            getFolderInfoJson.setFolderGuid(folderGuid);

            try {
                // getFolderInfo is called with a room guid and folder guid; unless IManageUtil
                // treats the room guid as its own, the row is found by folder uuid.
                checkItem = getFolderInfo(getFolderInfoJson);
            } catch (ValnoroSDKException e) {
            }

            return checkItem == null ? true :
                    (ValnoroSdkCmis.getWorkspace(roomGuid) == null ? true : false);
        } else if(item instanceof WorkspaceInfoJson) {
            WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson)item;
            return workspaceInfoJson.getId() == null ? true : false;
        }
        return false;
    }

    @Override
    public SharedWithMeListResponseJson listRecentSharedWithMe(RecentSharedWithMeJson json) throws ValnoroSDKException {
        List<EmbeddedNotificationJson> embeddedNotificationJsonList = null;

        embeddedNotificationJsonList =  internalListAllEmbeddedNotificationsList(false, json.getOrderAscending(), "ALL", true);

        List<SharedWithMeResponseJson> sharedItems = new ArrayList<SharedWithMeResponseJson>();

        for(EmbeddedNotificationJson embeddedNotificationJson : embeddedNotificationJsonList) {
            SharedWithMeResponseJson sharedWithMeResponseJson = new SharedWithMeResponseJson();
            sharedWithMeResponseJson.setEmbeddedNotificationJson(embeddedNotificationJson);

            BaseJson baseJson = embeddedNotificationJson.getItemJson();

            if(shouldSkipSharedWithMeItem(baseJson)) continue;

            sharedWithMeResponseJson.setItemJson(baseJson);
            sharedItems.add(sharedWithMeResponseJson);
        }

        SharedWithMeListResponseJson sharedWithMeListResponseJson = new SharedWithMeListResponseJson();

        sharedWithMeListResponseJson.setTotal(sharedItems.size());
        sharedWithMeListResponseJson.setItems(sharedItems);

        return sharedWithMeListResponseJson;
    }

    @Override
    public SharedWithMeListResponseJson listSharedWithMe(SharedWithMeJson json) throws ValnoroSDKException {
        List<EmbeddedNotificationJson> embeddedNotificationJsonList = null;

        embeddedNotificationJsonList =  internalListAllEmbeddedNotificationsList(json.getOrder().equalsIgnoreCase(SharedWithMeOrder.NAME.toString()), json.getOrderAscending(), "ALL", true);

        List<SharedWithMeResponseJson> sharedItems = new ArrayList<SharedWithMeResponseJson>();

        for(EmbeddedNotificationJson embeddedNotificationJson : embeddedNotificationJsonList) {
            SharedWithMeResponseJson sharedWithMeResponseJson = new SharedWithMeResponseJson();
            sharedWithMeResponseJson.setEmbeddedNotificationJson(embeddedNotificationJson);

            BaseJson baseJson = embeddedNotificationJson.getItemJson();

            if(shouldSkipSharedWithMeItem(baseJson)) continue;

            sharedWithMeResponseJson.setItemJson(baseJson);
            sharedItems.add(sharedWithMeResponseJson);
        }

        SharedWithMeListResponseJson sharedWithMeListResponseJson = new SharedWithMeListResponseJson();

        sharedWithMeListResponseJson.setTotal(sharedItems.size());
        sharedWithMeListResponseJson.setItems(sharedItems);

        return sharedWithMeListResponseJson;
    }

    @Override
    public BulkOperationResultJson signOutIManageWorkspace(CheckIManageCredential checkIManageCredential) throws ValnoroSDKException {
        wdDb.beginTransaction();
        wdDb.delete("workspace", "connector_uuid = ?", new String[]{String.valueOf(checkIManageCredential.getExternalRepositoryUuid())});
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
        return null;
    }

    @Override
    public ItemListJson listMatters(ListRoomsByTypeJson json) throws ValnoroSDKException {
        return listRoomsByType(json);
    }

    @Override
    public void setExternalConnectorWasClicked(String uuid) {
        wdDb.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put("was_clicked", 1);
        wdDb.update("external_repository_data", cv, "uuid = ?", new String[]{uuid});
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    @Override
    public BulkOperationResultJson signOutDropboxWorkspace(GetDropboxWorkspaceJson signOutJson) throws ValnoroSDKException {
        wdDb.beginTransaction();
        wdDb.delete("workspace", "connector_uuid = ?", new String[]{String.valueOf(signOutJson.getExternalRepositoryGuid())});
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
        return null;
    }

    @Override
    public BulkOperationResultJson addDocumentPermissionRequest(AddDocumentPermissionRequestJson addDocumentPermissionRequestJson, boolean isTransient) {

        return null;
    }

    @Override
    public String addEntity(String roomId, AddEntityVdrJson addVDREntityJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson addEntityToDocument(AddDocumentEntityJson addDocumentEntityJson, PermissionFromUserJson permissionFromUserJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson addEntityToFolder(AddFolderEntityJson addFolderEntitiesJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson addFolderPermissionRequest(AddFolderPermissionRequestJson addFolderPermissionRequestJson, boolean isTransient) {

        return null;
    }

    @Override
    public String addMembersToGroup(AddMembersToGroupWithGroupJson addMembersToGroupJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson addPermissions(String roomId, VdrAddPermissionsJson addPermissionsVDRJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson autocompleteGwt(boolean beginningHere, String str) throws ValnoroSDKException {

        return null;
    }

    @Override
    public String changeDefaultPermissions(String roomId, ChangeEntityVdrJson changeDefaultPermissionsVDRJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson changeDefaultPermissionsBulk(ChangeEntitiesVdrJson changeDefaultPermissionsBulkVDRJson, boolean removeExist) throws ValnoroSDKException {

        return null;
    }

    @Override
    public CheckIManageCredentialResultJson checkForCredential(CheckIManageCredentialJson checkIManageCredentialJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson copyMultipleDocumentsToExchange(CopyMultipleDocumentsToExchangeAsyncJson copyMultipleDocumentsToExchangeAsyncJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public TransientWorkspaceJson createDropboxWorkspace(CreateDropboxWorkspaceJson createDropboxWorkspaceJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public FolderJson createFoldersInFolder(CreateFolderJson createFolderJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public CreateNewCommentResultJson createNewComment(CreateNewCommentJson createNewCommentJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public SubmitIfNewJson createNewDocument(CreateNewDocumentJson createRoomDocumentJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public RoomJson createRoom(CreateRoomJson createRoomJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public RoomJson createRoom(CreateTransientWorkspaceJson createTransientWorkspaceJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson deleteComment(DeleteCommentJson deleteCommentJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson deleteDocuments(String workspaceId, DeleteDocumentsSelectionVdrJson deleteDocuments) {

        return null;
    }

    @Override
    public BulkOperationResultJson deleteDocumentsExchange(DeleteDocumentsSelectionSdsJson json) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson deleteEmbeddedNotifications(DeleteEmbeddedNotificationJson deleteNotificationsJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public String deleteEntities(String roomId, DeleteRoomEntitiesJson deleteEntitiesJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson documentUploadComplete(String transactionId) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson documentUploadComplete(String documentGuid, String transactionId) throws ValnoroSDKException {

        return null;
    }

    @Override
    public InputStream downloadProtectedPdfVersion(String documentGuid, String versionUuid) throws ValnoroSDKException{

        return null;
    }

    @Override
    public InputStream downloadSingleDocument(String documentGuid, String versionUuid, DownloadTypes downloadType) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson editCollaboration(EditCollaborationJson editCollaboration) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson editFoldersAndDocumentsSettingsBulk(EditFoldersAndDocumentsSettingsBulkJson editFoldersAndDocumentsSettingsBulkJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson editManagersToGroup(EditManagersOnGroupJson editManagersToGroup) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson editPermissions(SdsEditPermissionsJson sdsEditPermissionsJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public RoomJson editRoom(String roomId, EditRoomJson editRoomJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson foldersReadConfirmationEdit(FolderReadConfirmationEditJson editFolders) throws ValnoroSDKException {

        return null;
    }

    @Override
    public GuidJson generateGuid() throws ValnoroSDKException {

        return null;
    }

    @Override
    public GuidJson generateGuid(String prefix) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson getActivityLog(GetDocumentActivityLogRequestJson activityLogRequestJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson getActivityLog(String docuuid, String clientId, boolean includeLoginInfo, Integer pageNumber, Integer itemsPerPage) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson getActivityLog(String roomId, boolean onlyLogState, Integer pageNumber, Integer itemsPerPage) throws ValnoroSDKException {

        return null;
    }

    @Override
    public DocumentChunksJson getDocumentChunksStatus(String documentUuid) throws ValnoroSDKException {

        return null;
    }

    @Override
    public UnuathDocumentConversionStatusJson getDocumentConversionStatusUnauth(String documentGuid, String guidAndPassword) throws ValnoroSDKException {

        return null;
    }

    @Override
    public DocumentJson getDocumentInfoEvenIfDeleted(String documentGuid, String roomId) throws ValnoroSDKException {

        return null;
    }

    @Override
    public ItemListJson getDocumentVersionInfo(String docuuid) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson getDocumentsInfo(GetDocumentsGuidsInfoJson guidInfoJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public DropboxOAuthParamsJson getDropboxOAuthParameters(GetDropboxWorkspaceJson getDropboxWorkspaceJson) throws ValnoroSDKException {
        return null;
    }

    @Override
    public CheckDropboxAccessTokenResultJson hasDropboxAccessToken(GetDropboxWorkspaceJson getDropboxWorkspaceJson) throws ValnoroSDKException {
        return null;
    }

    @Override
    public ExternalTransactionStatusJson getExternalTransactionStatus(ExternalTransactionInputJson externalTransactionInputJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public FolderJson getFolderTree(String folderuuid) throws ValnoroSDKException {

        return null;
    }

    @Override
    public RoomEntityJson getGroupInfo(GetGroupInfoJson groupInfoJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public ItemListJson getInviteMessages(InvitationMessagesJson invitationMessagesJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public ItemListJson getPermissions(String documentGuid) throws ValnoroSDKException {

        return null;
    }

    @Override
    public ItemListJson getPermissions(String documentGuid, String versionUuid) throws ValnoroSDKException {

        return null;
    }

    @Override
    public GetSubdomainForDocumentResponseJson getSubdomainForDocument(GetSubdomainForDocumentRequestJson subdomainForDocumentRequestJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public GetSubdomainForRoomResponseJson getSubdomainForRoom(GetSubdomainForRoomRequestJson subdomainForRoomRequestJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public TransactionStatusJson getTransactionStatus(String transactionId) throws ValnoroSDKException {

        return null;
    }

    @Override
    public DocumentLicenseJson getTransientDocumentLicense(AcquireTransientLicenseResponseJson acquireLicenseJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public UserKeysJson getUserKeysEncrypted(String email, String serverEmail, GetKeysJson getKeysJson) throws ValnoroSDKException {
        return null;
    }

    @Override
    public BulkOperationResultJson hideEmbeddedNotification(HideNotificationJson hideNotificationJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson invite(String docuuid, InviteJson invite) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson invite(String roomId, String folderGuid, InviteJson invite) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PermissionTemplatePayloadJson listDefaultExchangePermissions() throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson listExchangesRecycleBinDocuments(ListExchangesRecycleBinDocumentsJson listExchangesRecycleBinDocumentsJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public FolderDefaultPermissionsJson listFolderDefaultPermissions(ListFolderDefaultPermissionsJson listFolderDefaultPermissionsJson) throws ValnoroSDKException {

        return null;
    }

    public FoldersDocumentsJson listFoldersAndDocuments(String roomId) throws ValnoroSDKException {

        return null;
    }

    @Override
    public ItemListJson listLastResolvedDocumentPermissionRequests(ListLastResolvedFolderPermissionRequestsJson listLastResolvedDocumentPermissionRequestsJson, boolean transient_, Boolean imanage) throws ValnoroSDKException {

        return null;
    }

    @Override
    public ItemListJson listLastResolvedFolderPermissionRequests(ListLastResolvedFolderPermissionRequestsJson lastResolvedJson, boolean transient_, boolean imanage) throws ValnoroSDKException {

        return null;
    }

    @Override
    public OrganizationPolicyJson listOrganizationPolicy() throws ValnoroSDKException {

        return null;
    }

    @Override
    @ReturnCacheResultOnSyncedApiClient
    public PagingItemListJson listRoomDocumentsReadConfirmedUnread(RoomReadConfirmationUnreadJson roomReadConfirmationUnreadJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public ItemListJson listSummaryEmbeddedNotifications(ListSummaryEmbeddedNotificationJson listNotificationsJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PermissionDetailsJson listTransientPermissionDetails(String transId, ListPermissionDetailsJson listPermList) throws ValnoroSDKException {

        return null;
    }

    @Override
    public ListUserAvailableSubdomainsResponseJson listUserAvailableSubdomains(ListUserAvailableSubdomainsRequestJson requestJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson listUserPermittedEntitiesSuggestions(ListUserPermittedEntitiesSuggestionsJson listSuggestionsJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public ListUserRoomsUpdatedDocumentsResultJson listUsersUpdatedDocuments(ListUserRoomsUpdatedDocumentsJson lastUpdateDate) throws ValnoroSDKException {

        return null;
    }

    @Override
    public UpdatedWorkspaceFoldersJson listUsersWorkspacesUpdatedFolders(ListUserSelectedWorkspacesUpdatedFoldersJson lastUpdateDate) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson lockDocuments(LockDocumentsRequestJson vdrLockJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson logOut() throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson mark(MarkDocumentsSelectionJson markDocuments) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson mark(MarkDocumentsSelectionSdsJson markDocuments) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson mark(String workspaceId, MarkDocumentsSelectionVdrJson markDocuments) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson markDocuments(MarkDocumentsSelectionSdsJson json) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson markEmbeddedNotifications(MarkEmbeddedNotificationJson markNotificationsJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson markItemsStarred(MarkItemsStarredJson json) throws ValnoroSDKException {

        return null;
    }

    @Override
    public MountDropboxSharedFolderResultJson mountDropboxSharedFolder(MountDropboxSharedFolderJson mountDropboxSharedFolderJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson moveFilesFolders(String roomId, MoveJson m) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson registerFcm(String token, boolean isUpdateOnly) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson removeMembersFromGroup(RemoveMembersFromGroupJson removeMembersFromGroupJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public String renameDocument(String workspaceId, String documentGuid, UpdateDocumentJson updateDocument, String guid) throws ValnoroSDKException {

        return null;
    }

    @Override
    public String renameDocumentExchange(String json, UpdateDocumentJson updateDocument) throws ValnoroSDKException {

        return null;
    }

    @Override
    public String renameFolder(String roomId, RenameFolderJson renameFolderJson, String folderId) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson resolveActionForDocumentPermissionRequest(ResolveActionForDocumentPermissionRequestJson resolveActionJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson resolveActionForFolderPermissionRequest(ResolveActionForFolderPermissionRequestJson resolveActionForFolderPermissionRequestJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson revokePermissions(SdsRevokePermissionsJson revokePermissionsVDRJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson revokePermissions(String workspaceId, VdrRevokePermissionJson permission) throws ValnoroSDKException {

        return null;
    }

    @Override
    public TransientFolderJson saveTransientWorkspaceCredentials(SaveTransientWorkspaceCredentialsJson saveTransientWorkspaceCredentialsJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson searchActiveDirectoryGroups(ListActiveDirectoryGroupsSuggestionsJson listSuggestionsJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson searchAdvanced(SearchRequestJson searchRequestJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson searchAutocomplete(AutocompleteRequestJson searchAutocompleteJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson searchDocuments(SearchDocumentsSdsJson searchDocuments) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson searchDocuments(SearchDocumentsVdrJson searchDocuments) throws ValnoroSDKException {

        return null;
    }

    @Override
    public String sendBulkEmail(SendEmailBulkJson sendEmailJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public String sendSupportEmail(SendSupportEmailJson sendSupportEmailJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson setDocumentCurrentVersion(String docuuid, String guid) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson setUserWorkspaceNotificationSettings(ListUserWorkspaceNotificationsSettingsJson listWorkspaceNotifications) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson shareUserDocumentAnnotation(String documentGuid, ShareDocumentAnnotationJson shareJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson signInWorkspace(CreateiManageWorkspaceCredentialsJson createIManageWorkspaceCredentialsJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public SubmitDocumentResultJson submitConflicted(SubmitConflictedVdrJson submitConflictedVDRJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public SubmitIfNewJson submitDocumentIfNew(String workspaceId, SubmitDocumentVdrJson submitDocumentJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public ItemListJson submitDocuments(SubmitDocumentSdsJson submitDocuments) throws ValnoroSDKException {

        return null;
    }

    @Override
    public SubmitTransientDocumentResultJson submitTransientDocumentVersion(SubmitTransientVersionVdrJson submitTransientJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public DocumentJson submitVersion(SubmitVersionSdsJson submitVersionSDS) throws ValnoroSDKException {

        return null;
    }

    @Override
    public SubmitDocumentResultJson submitVersion(SubmitVersionVdrJson submitVersionVDR) throws ValnoroSDKException {

        return null;
    }

    @Override
    public SystemPropertiesJson systemProerties() {

        return null;
    }

    @Override
    public BulkOperationResultJson unlockDocuments(UnlockDocumentsRequestJson vdrUnlockJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson updateComment(UpdateCommentJson updateCommentJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson upgradePdfRequestToOnDemand(String docuuid) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson upgradePdfRequestToOnDemand(String docuuid, String versionUuid) throws ValnoroSDKException {

        return null;
    }

    @Override
    public DocuSignURLJson uploadToDocuSign(DocuSignUploadJson uploadToDocuSignJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public PagingItemListJson userReport(UsersReportRequestJson usersReportRequestJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson validateDocumentsToDownload(ValidateDownloadDocumentVersionInVdrsJson downloadDocumentsInVdrsVDRBulkJson) throws ValnoroSDKException {

        return null;
    }

    @Override
    public BulkOperationResultJson validateDocumentsToDownload(String workspaceId, ValidateDownloadDocumentsSelectionVdrJson downloadDocuments) throws ValnoroSDKException {

        return null;
    }
}
