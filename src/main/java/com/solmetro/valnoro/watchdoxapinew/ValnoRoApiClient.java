/*
 * Declares every operation an implementation of this client must supply. Most methods take an SDK
 * request object or string ids and return SDK result types: BulkOperationResultJson or a String
 * for changes, ItemListJson or PagingItemListJson for lists, and InputStream for downloads. A
 * second group declares no exception and deals in cache entries, counts, dates and flags. Several
 * of these values feed back into other calls, such as settings fetched and then sent back, or
 * counts set and read. The only shared value at this level is ALL_ROOMS, and nothing in the
 * interface enforces an order of calls between its methods.
 */
package com.solmetro.valnoro.watchdoxapinew;

import android.content.Context;
import android.util.Pair;

import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.DownloadTypes;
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
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentLicenseJson;
import com.valnoro.api.sdk.json.DropboxOAuthParamsJson;
import com.valnoro.api.sdk.json.EditCollaborationJson;
import com.valnoro.api.sdk.json.EditFoldersAndDocumentsSettingsBulkJson;
import com.valnoro.api.sdk.json.EditManagersOnGroupJson;
import com.valnoro.api.sdk.json.EditRoomJson;
import com.valnoro.api.sdk.json.ExternalTransactionInputJson;
import com.valnoro.api.sdk.json.ExternalTransactionStatusJson;
import com.valnoro.api.sdk.json.FolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.FolderReadConfirmationEditJson;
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
import com.valnoro.api.sdk.json.InvitationMessagesJson;
import com.valnoro.api.sdk.json.InviteJson;
import com.valnoro.api.sdk.json.IsActiveDirectoryConfiguredResultJson;
import com.valnoro.api.sdk.json.IsActiveDirectorySettingsEnabledJson;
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
import com.valnoro.api.sdk.json.ListFolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.ListFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListLastResolvedFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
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
import com.valnoro.connectors.common.CachedEntities;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * No default or static method bodies are declared, so every implementing class must provide all of
 * these abstract methods, and adding a method here forces each implementation to change with it.
 */
public interface ValnoRoApiClient {
    /**
     * Interface fields are implicitly public, static and final, so this is a compile-time String
     * constant. Callers get the value inlined into their own class files, which means changing the
     * text needs those callers recompiled to see it.
     */
    static final String ALL_ROOMS = "all_rooms";

    /**
     * Being void, this reports success only by returning normally; any failure reaches the caller
     * solely as a thrown ValnoroSDKException.
     */
    void addDocumentReadConfirmation(String roomId, String documentId) throws ValnoroSDKException;

    /**
     * Returns a plain String rather than a structured result, and the room id travels beside the
     * request object rather than inside it.
     */
    String addEntity(String roomId, AddEntityVdrJson addEntityVdrJson) throws ValnoroSDKException;

    BulkOperationResultJson addPermissions(String roomId, VdrAddPermissionsJson addPermissionsVdrJson) throws ValnoroSDKException;

    /**
     * Declares neither a result nor an exception, so an implementation has no checked way to tell
     * the caller that clearing failed or what was removed.
     */
    void clearAllRecent();

    BulkOperationResultJson deleteDocuments(String roomId, DeleteDocumentsSelectionVdrJson deletePermissionsVdrJson) throws ValnoroSDKException;

    /**
     * This is the one-argument form of getDocumentInfo. The four-argument overload adds
     * permission, activity-log and transient flags, and getDocumentInfoEvenIfDeleted adds a client
     * version.
     */
    @ReturnFromMemCacheFirst
    DocumentJson getDocumentInfo(String documentId) throws ValnoroSDKException;

    PagingItemListJson entityPagedList(ListRoomEntitiesJson iManageDetailsBaseJson) throws ValnoroSDKException;

    /**
     * Returns a single String with no argument and declares no exception. removeLoggedAction takes
     * a String of the same kind, but nothing here ties the value passed there to one read from
     * this method.
     */
    String getLoggedAction();

    TransientFolderJson saveTransientWorkspaceCredentials(SaveTransientWorkspaceCredentialsJson saveCredentialsRequestJson) throws ValnoroSDKException;

    String deleteEntities(String iManageWorkspaceId, DeleteRoomEntitiesJson workspaceJson) throws ValnoroSDKException;

    PagingItemListJson searchActiveDirectoryGroups(ListActiveDirectoryGroupsSuggestionsJson listActiveDirectoryGroupsSuggestionsJson) throws ValnoroSDKException;

    DocumentLicenseJson getTransientDocumentLicense(AcquireTransientLicenseResponseJson acquireTransientLicenseResponseJson) throws ValnoroSDKException;

    UnuathDocumentConversionStatusJson getDocumentConversionStatusUnauth(String documentId, String versionId) throws ValnoroSDKException;

    /**
     * entityType is boxed, so a null reaches the implementation as null rather than failing at the
     * call site. The final boolean selects whether the entity is marked or unmarked.
     */
    void markForCache(String entityId, Integer entityType, String entityName, boolean shouldBeChached);

    /**
     * Returns a List, which unlike the Set from clearAllCache may hold the same string more than
     * once and keeps an order.
     */
    List<String> removeFolderFromCache(String folderId, Integer entityType);

    /**
     * The Set result guarantees, by the collection contract, that no string appears twice,
     * whatever the implementation removed.
     */
    Set<String> clearAllCache();

    /**
     * Taking a Set means a caller cannot hand over the same document string twice in one call.
     */
    void removeDocuments(Set<String> updatedDocuments);

    /**
     * Has the same parameter list as getNonCachedEntitiesInFolder, so the method name alone
     * decides which of the two entity sets comes back.
     */
    CachedEntities getCachedEntitiesInFolder(String folderId, Integer itemTypeWorkspace, boolean isTransient);

    CachedEntities getCachedEntitiesForExchange(boolean isTransient);

    /**
     * Takes the item type as a String, while the sibling cache methods take it as Integer, so a
     * numeric type value must be converted before it can be passed here.
     */
    CachedEntities getEntitiesMarkedForCache(String itemTypeWorkspace);

    /**
     * Overloads the updateLastUsageDate that takes a String second argument. Because Integer and
     * String are unrelated types, a call with a bare null in that position will not compile
     * without a cast to pick one of them.
     */
    void updateLastUsageDate(String itemId, Integer itemTypeOfflineDocument, String userId, long currTime);

    /**
     * Short form of updateLastCached. The five-argument overload adds a Date for lastModified and
     * a boolean that asks for an immediate write.
     */
    void updateLastCached(String itemId, Integer itemTypeOfflineDocument, String userId);

    void updateLastCached(String itemId, Integer itemTypeOfflineDocument, String userId, Date lastModified, boolean bWriteImmediate);

    void removeLoggedAction(String loggedAction);

    BulkOperationResultJson lockDocuments(LockDocumentsRequestJson lockDocumentsRequestJson) throws ValnoroSDKException;

    @NoTokenRefresh
    BulkOperationResultJson logOut() throws ValnoroSDKException;

    /**
     * Hands back an InputStream. The interface declares nothing about who closes it, so whoever
     * holds the stream after the call has to release it.
     */
    InputStream downloadOriginalFile(String documentId) throws ValnoroSDKException;

    TransientWorkspaceJson createDropboxWorkspace(CreateDropboxWorkspaceJson createDropboxWorkspaceJson) throws ValnoroSDKException;

    DropboxOAuthParamsJson getDropboxOAuthParameters(GetDropboxWorkspaceJson getDropboxWorkspaceJson) throws ValnoroSDKException;

    /**
     * Shares GetDropboxWorkspaceJson with getDropboxOAuthParameters and signOutDropboxWorkspace,
     * so one request object can be built once and passed to all three.
     */
    CheckDropboxAccessTokenResultJson hasDropboxAccessToken( GetDropboxWorkspaceJson getDropboxWorkspaceJson) throws ValnoroSDKException;

    PagingItemListJson getDocumentsInfo(GetDocumentsGuidsInfoJson guidsInfoJson) throws ValnoroSDKException;

    UserDeviceNotificationTypeSettingsJson getUserDeviceNotificationSettingsList(DeviceTypeJson deviceTypeJson) throws ValnoroSDKException;

    /**
     * Pairs with markUserDeviceNotificationSettingsListAsSynced by name. Both declare
     * ValnoroSDKException, and neither enforces the order in which the two are called.
     */
    boolean wasUserDeviceNotificationSettingsListModifiedOffline() throws ValnoroSDKException;

    void markUserDeviceNotificationSettingsListAsSynced() throws ValnoroSDKException;

    /**
     * Accepts the same type that getUserDeviceNotificationSettingsList returns, so a fetched
     * settings object can be edited and passed straight back in.
     */
    BulkOperationResultJson setUserDeviceNotificationSettings(UserDeviceNotificationTypeSettingsJson userDeviceNotificationTypeSettingsJson)
            throws ValnoroSDKException;

    BulkOperationResultJson unlockDocuments(UnlockDocumentsRequestJson unlockDocumentsJson) throws ValnoroSDKException;

    WorkspaceInfoJson getWorkspaceInfo(String workspaceId) throws ValnoroSDKException;

    /**
     * Returns a Date and declares no exception, with the same shape as getFolderLastUpdate and
     * getDocumentLastUpdate. The boolean picks the transient variant of the lookup.
     */
    Date getWorkspaceLastUpdate(String workspaceId, boolean isTransient);

    BulkOperationResultJson setUserWorkspaceNotificationSettings(ListUserWorkspaceNotificationsSettingsJson listUserWorkspaceNotificationsSettingsJson) throws ValnoroSDKException;

    /**
     * Both ids are Strings, with workspaceId first, so swapping them still compiles and the
     * mistake only shows at run time.
     */
    FolderJson getFolder(String workspaceId, String folderId) throws ValnoroSDKException;

    FolderJson getFolderTree(String parentFolderId) throws ValnoroSDKException;

    Date getFolderLastUpdate(String folderId, boolean isTransient);

    FolderJson createFoldersInFolder(CreateFolderJson createFolderJson) throws ValnoroSDKException;

    /**
     * One of three mark overloads plus markDocuments. This form is the only one that takes a
     * separate workspace id ahead of the request.
     */
    BulkOperationResultJson mark(String workspaceId,MarkDocumentsSelectionVdrJson markDocumentsSelectionJson) throws ValnoroSDKException;

    /**
     * Returns a String, whereas changeDefaultPermissionsBulk returns a BulkOperationResultJson.
     */
    String changeDefaultPermissions(String workspaceId, ChangeEntityVdrJson changeDefaultPermissionsVdrJson) throws ValnoroSDKException;

    /**
     * Places folderId last, after the request object, unlike getFolder, which puts it second.
     * Callers must follow each method's own argument order.
     */
    String renameFolder(String workspaceId, RenameFolderJson renameFolderJson, String folderId) throws ValnoroSDKException;

    BulkOperationResultJson deleteFolder(String workspaceId, DeleteFolderJson deleteFolderJson) throws ValnoroSDKException;

    /**
     * Three String ids surround the request here: workspaceId, then documentId, then the request,
     * then folderId last. Any swap among the Strings compiles silently.
     */
    String renameDocument(String workspaceId, String documentId, UpdateDocumentJson updateDocumentJson, String folderId) throws ValnoroSDKException;

    /**
     * Takes no workspace or folder id, only the document id and the same UpdateDocumentJson that
     * renameDocument uses.
     */
    String renameDocumentExchange(String documentId, UpdateDocumentJson updateDocumentJson) throws ValnoroSDKException;

    BulkOperationResultJson moveFilesFolders(String workspaceId,MoveJson moveJson) throws ValnoroSDKException;

    /**
     * Returns the same SubmitIfNewJson type as createNewDocument. The final modifier on an
     * abstract method's parameter is not part of its signature and places no constraint on
     * implementations.
     */
    SubmitIfNewJson submitDocumentIfNew(String workspaceId, final SubmitDocumentVdrJson submitDocumentVdrJson) throws ValnoroSDKException;

    ItemListJson submitDocuments(SubmitDocumentSdsJson submitDocumentSdsJson) throws ValnoroSDKException;

    SubmitIfNewJson createNewDocument(final CreateNewDocumentJson createNewDocumentTypeJson) throws ValnoroSDKException;

    /**
     * Input and result share the FolderAndDocumentList type. The signature does not say whether
     * the returned object is the argument itself, so callers should read the returned value.
     */
    FolderAndDocumentList areSavedForOfflineDocuments(final FolderAndDocumentList guids) throws ValnoroSDKException;

    DefaultWorkspacePermissionsJson listDefaultWorkspacePermissions() throws ValnoroSDKException;

    /**
     * The two invite overloads differ by arity. This form takes a workspace id only, and the other
     * adds a folderId between the workspace id and the request.
     */
    BulkOperationResultJson invite(String iManageWorkspaceId, InviteJson inviteRequestJson) throws ValnoroSDKException;

    BulkOperationResultJson invite(String workspaceId, String folderId, InviteJson inviteRequestJson) throws ValnoroSDKException;

    BulkOperationResultJson editCollaboration(EditCollaborationJson editCollaborationJson) throws ValnoroSDKException;

    MountDropboxSharedFolderResultJson mountDropboxSharedFolder( MountDropboxSharedFolderJson mountDropboxSharedFolderJson) throws ValnoroSDKException;

    BulkOperationResultJson hideEmbeddedNotification( HideNotificationJson hideNotificationJson) throws ValnoroSDKException;

    /**
     * The no-argument generateGuid and the overload taking a workspace id both return GuidJson.
     */
    GuidJson generateGuid() throws ValnoroSDKException;

    GuidJson generateGuid(String workspaceId) throws ValnoroSDKException;

    BulkOperationResultJson addEntityToFolder(AddFolderEntityJson addFolderEntityJson) throws ValnoroSDKException;

    /**
     * Needs both a document entity request and a PermissionFromUserJson. Both are declared final,
     * which again binds no implementation.
     */
    BulkOperationResultJson addEntityToDocument(final AddDocumentEntityJson addDocumentEntityJson, final PermissionFromUserJson permissionFromUserJson) throws ValnoroSDKException;

    CreateNewCommentResultJson createNewComment(CreateNewCommentJson createNewCommentJson) throws ValnoroSDKException;

    /**
     * With one argument only the guid is given. The overload adds a versionId as a second String,
     * so the two ids must not be swapped.
     */
    ItemListJson getPermissions(final String guid) throws ValnoroSDKException;

    ItemListJson getPermissions(String guid, String versionId) throws ValnoroSDKException;

    /**
     * Five positional booleans with no names at the call site: getUserData(true, false, true,
     * false, false) includes workspaces and settings only, and any reordering still compiles.
     */
    UserDataJson getUserData(final boolean includeWorkspaces, boolean includeRooms, final boolean includeSettings, final boolean includeKeys, final boolean includeDetails) throws ValnoroSDKException;

    /**
     * listDocuments takes the room id apart from the list request and returns one page as
     * PagingItemListJson.
     */
    @HandleError(errorTypes = "ROOM_NOT_FOUND")
    @ReturnCacheResultOnSyncedApiClient
    PagingItemListJson listDocuments(String roomId, ListDocumentsVdrJson listDocumentsVdrJson) throws ValnoroSDKException;

    SubmitTransientDocumentResultJson submitTransientDocumentVersion(final SubmitTransientVersionVdrJson submitTransientVersionSdsJson) throws ValnoroSDKException;

    /**
     * The two submitVersion overloads return different types. Passing a SubmitVersionSdsJson
     * yields DocumentJson, while a SubmitVersionVdrJson yields SubmitDocumentResultJson, so the
     * argument's static type decides what the caller can read.
     */
    DocumentJson submitVersion(final SubmitVersionSdsJson submitVersionSdsJson) throws ValnoroSDKException;

    SubmitDocumentResultJson submitVersion(final SubmitVersionVdrJson submitVersionVdrJson) throws ValnoroSDKException;

    ItemListJson listComments(final ListDocumentCommentsJson listDocumentCommentsJson) throws ValnoroSDKException;

    /**
     * Three positional booleans in the order archived, deleted, permissions; listRooms(false,
     * false, true) asks for permissions only.
     */
    ItemListJson listRooms(boolean includeArchivedRooms, boolean includeDeletedRooms, boolean includePermissions) throws ValnoroSDKException;

    BulkOperationResultJson resolveActionForDocumentPermissionRequest(ResolveActionForDocumentPermissionRequestJson resolveActionForDocumentPermissionRequestJson) throws ValnoroSDKException;

    BulkOperationResultJson resolveActionForFolderPermissionRequest(ResolveActionForFolderPermissionRequestJson actionForFolderPermissionRequestJson) throws ValnoroSDKException;

    /**
     * The two flags are boxed Boolean, so null is a legal third value distinct from true and
     * false, and the signature alone does not fix what it means.
     */
    ItemListJson listDocumentsPermissionRequests(ListDocumentsPermissionRequestsJson listDocumentsPermissionRequestsJson, Boolean fIncludeResolved, Boolean fIncludePermissions) throws ValnoroSDKException;

    ItemListJson listExternalConnectors(ListExternalConnectorsJson listExternalConnectorsJson) throws ValnoroSDKException;

    BulkOperationResultJson logAction(String actionToLog, CreateActivityLogRecordJson createActivityLogRecordJson) throws ValnoroSDKException;

    /**
     * First of three getActivityLog overloads. pageSize and page are Integer, so null can be
     * passed, and the middle overload inserts a versionId String after the guid.
     */
    PagingItemListJson getActivityLog(String guid, boolean includeFullActivityLog, Integer pageSize, Integer page) throws ValnoroSDKException;

    PagingItemListJson getActivityLog(String guid, String versionId, boolean includeFullActivityLog, Integer pageSize, Integer page) throws ValnoroSDKException;

    /**
     * This overload moves all the arguments into one GetDocumentActivityLogRequestJson instead of
     * passing them positionally.
     */
    PagingItemListJson getActivityLog(GetDocumentActivityLogRequestJson getDocumentActivityLogRequestJson) throws ValnoroSDKException;

    BulkOperationResultJson copyMultipleDocumentsToExchange(final CopyMultipleDocumentsToExchangeAsyncJson copyMultipleDocumentsToExchangeAsyncJson) throws ValnoroSDKException;

    /**
     * This one-argument form sits beside an overload that also takes a versionId; both return
     * BulkOperationResultJson.
     */
    BulkOperationResultJson documentUploadComplete(String guid) throws ValnoroSDKException;

    /**
     * The two searchDocuments overloads are chosen by the request type, Sds or Vdr, and both
     * return a PagingItemListJson.
     */
    PagingItemListJson searchDocuments(SearchDocumentsSdsJson searchDocumentsSdsJson) throws ValnoroSDKException;

    PagingItemListJson searchDocuments(SearchDocumentsVdrJson searchDocumentsVdrJson) throws ValnoroSDKException;

    PagingItemListJson searchAdvanced(SearchRequestJson searchRequestJson) throws ValnoroSDKException;

    PagingItemListJson searchAutocomplete(AutocompleteRequestJson autocompleteRequestJson) throws ValnoroSDKException;

    PagingItemListJson userReport(UsersReportRequestJson usersReportRequestJson) throws ValnoroSDKException;

    SystemPropertiesJson systemProerties() throws ValnoroSDKException;

    String sendBulkEmail(SendEmailBulkJson sendEmailBulkJson) throws ValnoroSDKException;

    /**
     * Takes isDescending, while listSavedForOfflineItems, listRecentWSFolders,
     * listFavoriteDocuments2Calls and listExchangeDocuments take isAscending. Passing true here
     * therefore means the opposite direction from true in those calls.
     */
    LastDocsWithActivityJson listRecentDocuments(ApiDocumentOrderSDS order, boolean isDescending, Integer page, Integer pageSize, String predicateContent) throws ValnoroSDKException;

    PagingItemListJson autocompleteGwt(boolean detailedType, String contains) throws ValnoroSDKException;

    /**
     * The Pair carries two Integers in android.util.Pair's first and second fields. Either one can
     * be null, so unboxing them into int can throw NullPointerException.
     */
    Pair<Integer, Integer> getExchangeLastCount();

    /**
     * The two createRoom overloads are chosen by request type, transient-workspace or room, and
     * both return RoomJson.
     */
    RoomJson createRoom(CreateTransientWorkspaceJson createTransientWorkspaceJson) throws ValnoroSDKException;

    RoomJson createRoom(CreateRoomJson createRoomJson) throws ValnoroSDKException;

    RoomJson editRoom(String iManageWorkspaceId, EditRoomJson editRoomJson) throws ValnoroSDKException;

    BulkOperationResultJson deleteRoom(DeleteRoomJson deleteRoomJson) throws ValnoroSDKException;

    ItemListJson listRoomsByType( ListRoomsByTypeJson listRoomsByTypeJson) throws ValnoroSDKException;

    /**
     * Takes the same ListRoomsByTypeJson as listRoomsByType, so one request object can drive
     * either call.
     */
    @ReturnFromMemCacheFirst
    ItemListJson listMatters(ListRoomsByTypeJson listRoomsByTypeJson) throws ValnoroSDKException;

    /**
     * listSharedWithMe and listRecentSharedWithMe return the same SharedWithMeListResponseJson but
     * take different request types.
     */
    SharedWithMeListResponseJson listSharedWithMe(final SharedWithMeJson fixedSharedWithMeJson) throws ValnoroSDKException;

    SharedWithMeListResponseJson listRecentSharedWithMe(final RecentSharedWithMeJson fixedRecentSharedWithMeJson) throws ValnoroSDKException;

    PagingItemListJson listFavoriteDocuments(ApiDocumentOrderSDS order, boolean isDescending, Integer page, Integer pageSize, String predicateContent) throws ValnoroSDKException;

    GetSubdomainForRoomResponseJson getSubdomainForRoom(GetSubdomainForRoomRequestJson getSubdomainForRoomRequestJson) throws ValnoroSDKException;

    PagingItemListJson listUserPermittedEntitiesSuggestions(ListUserPermittedEntitiesSuggestionsJson suggestionsJson) throws ValnoroSDKException;

    ListUserAvailableSubdomainsResponseJson listUserAvailableSubdomains(ListUserAvailableSubdomainsRequestJson listUserAvailableSubdomainsRequestJson) throws ValnoroSDKException;

    ListUserRoomsUpdatedDocumentsResultJson listUsersUpdatedDocuments(ListUserRoomsUpdatedDocumentsJson listUserRoomsUpdatedDocumentsJson) throws ValnoroSDKException;

    UpdatedWorkspaceFoldersJson listUsersWorkspacesUpdatedFolders(ListUserSelectedWorkspacesUpdatedFoldersJson listUserSelectedWorkspacesUpdatedFoldersJson) throws ValnoroSDKException;

    /**
     * Takes ids as Integer, unlike the String ids used by getFolder and the document methods. A
     * String id has to be parsed first, and a null Integer is accepted by the signature.
     */
    boolean isMarkedForOffline(Integer workspaceId, Integer folderId);

    @ReturnFromMemCacheFirst
    UserDataJson getUserData() throws ValnoroSDKException;

    TransactionStatusJson getTransactionStatus(String transactionId) throws ValnoroSDKException;

    /**
     * Returns a boxed Integer with no exception declared, so callers should be ready for null
     * before doing arithmetic on it.
     */
    Integer getSavedForOfflineLastCount();

    void setExchangeFileCount(boolean isOfflineItem, Integer totalCount);

    /**
     * Returns two Boolean values in a Pair, and each may be null. markExchangeFolderForOffline,
     * the setter-shaped call beside it, takes two primitive booleans.
     */
    Pair<Boolean, Boolean> isExchangeMarkedForOffline();

    void markExchangeFolderForOffline(boolean selected, boolean isOffline);

    void resetWorkspaceFileCount(String id);

    /**
     * Unlike most offline-state queries here, this recursive check and
     * isWorkspacerContainsFilesMarkedForOfflineRecursively declare ValnoroSDKException, so callers
     * must handle it.
     */
    boolean isFolderContainsFilesMarkedForOfflineRecursively(String id) throws ValnoroSDKException;

    /**
     * Returns a List of strings, like removeFolderFromCache, but selects the exchange folder by
     * the transient flag instead of an id.
     */
    List<String> removeExchangeFolderFromCache(boolean isTransient);

    /**
     * Shares its parameter list with getCachedEntitiesInFolder. Both return CachedEntities, so the
     * result type cannot tell the cached set from the non-cached one.
     */
    CachedEntities getNonCachedEntitiesInFolder(String folderId, Integer itemTypeWorkspace, boolean isTransient);

    boolean isWorkspacerContainsFilesMarkedForOfflineRecursively(String id) throws ValnoroSDKException;

    /**
     * The revokePermissions overloads differ by arity: the Sds form takes only the request, and
     * the Vdr form also takes a room id first.
     */
    BulkOperationResultJson revokePermissions(SdsRevokePermissionsJson sdsRevokePermissionsJson) throws ValnoroSDKException;

    BulkOperationResultJson revokePermissions(String roomId, VdrRevokePermissionJson vdrRevokePermissionJson) throws ValnoroSDKException;

    ItemListJson getDocumentVersionInfo(String guid) throws ValnoroSDKException;

    DocumentChunksJson getDocumentChunksStatus(String guid) throws ValnoroSDKException;

    /**
     * Returns a count as Integer and declares ValnoroSDKException, unlike
     * getTotalNumberOfFilesInFolder, which declares nothing.
     */
    Integer getTotalNumberOfDocumentsInWorkspace(String guid) throws ValnoroSDKException;

    Integer getTotalNumberOfDocumentsInExchange(boolean isTransient) throws ValnoroSDKException;

    Date getDocumentLastUpdate(String guid, boolean isTransient);

    /**
     * Returns an InputStream; as with the other download methods, closing it falls to whoever
     * holds it.
     */
    InputStream downloadEncryptedDocument(String guid) throws ValnoroSDKException;

    BulkOperationResultJson updateComment(UpdateCommentJson updateCommentJson) throws ValnoroSDKException;

    BulkOperationResultJson deleteComment(DeleteCommentJson deleteCommentJson) throws ValnoroSDKException;

    /**
     * Overloaded with a one-argument form that takes ValidateDownloadDocumentVersionInVdrsJson.
     * This form pairs a room id with a selection request.
     */
    BulkOperationResultJson validateDocumentsToDownload(String roomId, ValidateDownloadDocumentsSelectionVdrJson validateDownloadDocumentsSelectionJson) throws ValnoroSDKException;

    /**
     * The guid and client version are both Strings, and the same pair shape appears in
     * markDocumentConfirmationSentToServer.
     */
    boolean isDocumentReadConfirmed(String guid, String clientVersion) throws ValnoroSDKException;

    void markDocumentConfirmationSentToServer(String documentId, String docClientVersion) throws ValnoroSDKException;

    /**
     * Each element holds two Strings in Pair.first and Pair.second. Their shape matches the two
     * String arguments of markDocumentConfirmationSentToServer, though the interface does not link
     * the two methods.
     */
    List<Pair<String, String>> listCachedDocumentConfirmation();

    BulkOperationResultJson removeMembersFromGroup(RemoveMembersFromGroupJson removeMembersFromGroupJson) throws ValnoroSDKException;

    BulkOperationResultJson editManagersToGroup(EditManagersOnGroupJson editManagersOnGroupJson) throws ValnoroSDKException;

    /**
     * Takes no folder id at all; the result depends only on the three arguments given and whatever
     * state the implementation keeps.
     */
    Integer getTotalNumberOfFilesInFolder(boolean isTransient, boolean includeOfflineInfo, Integer workspaceType);

    /**
     * A boxed Integer with no exception declared, so null is a possible result that callers must
     * check before unboxing.
     */
    @ReturnFromMemCacheFirst
    Integer getDocumentsReadConfirmedUnreadCount();

    /**
     * The second String is a workspace id here but a user id in listDocumentsReadConfirmedUnread.
     * Both are plain Strings, so passing the wrong one compiles.
     */
    PagingItemListJson listDocumentsReadConfirmedUnreadReturnSyncedFromWeb(final ReadConfirmationUnreadJson readConfirmationUnreadJsonNew, final String wsId) throws ValnoroSDKException;

    @ReturnCacheResultOnSyncedApiClient
    @ReturnFromMemCacheFirst
    PagingItemListJson listDocumentsReadConfirmedUnread(final ReadConfirmationUnreadJson readConfirmationUnreadJson, final String userId) throws ValnoroSDKException;

    @ReturnCacheResultOnSyncedApiClient
    PagingItemListJson listRoomDocumentsReadConfirmedUnread(RoomReadConfirmationUnreadJson roomReadConfirmationUnreadJson) throws ValnoroSDKException;

    /**
     * Takes the same ListPermissionDetailsJson as listPermissionDetails plus a guid placed in
     * front of it.
     */
    PermissionDetailsJson listTransientPermissionDetails(String guid, ListPermissionDetailsJson listPermissionDetailsJson) throws ValnoroSDKException;

    PermissionDetailsJson listPermissionDetails(ListPermissionDetailsJson listPermissionDetailsJson) throws ValnoroSDKException;

    /**
     * The Set of Integer types cannot hold duplicates. The method declares no result, so callers
     * learn nothing about what was deleted.
     */
    void deleteAllSubItemsFromFolder(String folderId, Set<Integer> workspaceType);

    BulkOperationResultJson deleteDocumentsExchange(DeleteDocumentsSelectionSdsJson documentsSelectionJson) throws ValnoroSDKException;

    PagingItemListJson listExchangesRecycleBinDocuments(ListExchangesRecycleBinDocumentsJson listExchangesRecycleBinDocumentsJson) throws ValnoroSDKException;

    /**
     * Six positional arguments with two booleans: isAscending comes before the paging values and
     * isTransient comes last, so mixing them up still compiles.
     */
    @ReturnCacheResultOnSyncedApiClient
    PagingItemListJson listExchangeDocuments(ApiDocumentFilter filter, ApiDocumentOrderSDS order, boolean isAscending, Integer page, Integer pageSize, boolean isTransient) throws ValnoroSDKException;

    ItemListJson getInviteMessages(InvitationMessagesJson invitationMessagesJson) throws ValnoroSDKException;

    DocuSignURLJson uploadToDocuSign(DocuSignUploadJson docuSignUploadJson) throws ValnoroSDKException;

    GetSubdomainForDocumentResponseJson getSubdomainForDocument(GetSubdomainForDocumentRequestJson getSubdomainForDocumentRequestJson) throws ValnoroSDKException;

    /**
     * The setter and getter for the pending read-acknowledgement count both use Integer, so null
     * can be stored and read back.
     */
    void setPendingReadAckLastCount(Integer pendingReadAckLastCount);

    Integer getPendingReadAckLastCount();

    /**
     * Keyed by connectorId. getExternalConnectorWasClicked returns a primitive boolean, so it
     * never yields null for any id.
     */
    void setExternalConnectorWasClicked(String connectorId);

    boolean getExternalConnectorWasClicked(String connectorId);

    /**
     * Returns a boxed Integer and declares no exception, so the result may be null rather than
     * zero.
     */
    Integer numberUnreadComments(String documentId);

    /**
     * Adds a client version to the single-id getDocumentInfo; both declare ValnoroSDKException.
     */
    DocumentJson getDocumentInfoEvenIfDeleted(String documentId, String clientVersion) throws ValnoroSDKException;

    /**
     * The Boolean result is boxed, so null is a legal third outcome beside true and false.
     */
    Boolean isDocumentMarkedFavorite(String documentId);

    BulkOperationResultJson markItemsStarred(MarkItemsStarredJson markItemsStarredJson) throws ValnoroSDKException;

    /**
     * Differs from markItemsStarred by declaring no exception and taking a user id, an
     * isLocalChange flag and a long favoriteIdStorage value instead of a request object.
     */
    void markItemAsFavorite(String itemsId, Integer workspaceType, String userId, boolean isLocalChange, long favoriteIdStorage);

    DocumentJson getDocumentInfo(String documentId, boolean includePermissions, boolean includeActivityLog, boolean isTransient) throws ValnoroSDKException;

    Integer getMarkedFavoritesCount();

    /**
     * Declares ValnoroSDKException, while getMarkedFavoritesCount just above declares none, so
     * only this count forces exception handling on callers.
     */
    Integer getWorkspacesCount() throws ValnoroSDKException;

    List<Integer> getWorkspacesWithOfflineFiles(Boolean isTransient);

    /**
     * All three arguments are declared final, which does not bind implementations. The nonce is
     * passed as an already encoded String.
     */
    UserKeysJson getUserKeysEncrypted(final String userId, final String nonceB64, final GetKeysJson getKeysJson) throws ValnoroSDKException;

    /**
     * This is the only method here that takes an android.content.Context, so callers must have one
     * available to request keys.
     */
    UserKeysJson getUserKeys(Context context, String userId, String transientWorkspaceId) throws ValnoroSDKException;

    /**
     * The second argument is an Integer item type, and being boxed it can be null.
     */
    boolean isDoneSaveForOffline(String toDownloadFolderId, Integer offlineItemTypeExchange) throws ValnoroSDKException;

    void updateCacheable(String documentId, boolean isCacheable);

    FolderJson getFolderInfo( GetFolderInfoJson getFolderInfoJson) throws ValnoroSDKException;

    RoomEntityJson getGroupInfo(GetGroupInfoJson getGroupInfoJson) throws ValnoroSDKException;

    String addMembersToGroup(AddMembersToGroupWithGroupJson addMembersToGroupWithGroupJson) throws ValnoroSDKException;

    BulkOperationResultJson signOutDropboxWorkspace(GetDropboxWorkspaceJson getDropboxWorkspaceJson) throws ValnoroSDKException;

    /**
     * Returns workspace ids as Integer, matching getWorkspacesWithOfflineFiles, while most other
     * methods take workspace ids as String.
     */
    List<Integer> getWorkspaceIds(boolean isRefreshWorkspaceList) throws ValnoroSDKException;

    @ReturnFromMemCacheFirst
    PagingItemListJson getAllFavorites(ListAllFavoriteItemsJson allFavoriteItemsJson) throws ValnoroSDKException;

    IsActiveDirectoryConfiguredResultJson isActiveDirectorySettingsEnabled(IsActiveDirectorySettingsEnabledJson activeDirectorySettingsEnabledJson) throws ValnoroSDKException;

    boolean isWorkspaceForcedPin(String workspaceId) throws ValnoroSDKException;

    /**
     * Unlike the other saved and recent list methods, this one takes no direction flag, and it
     * declares no exception despite returning a page.
     */
    PagingItemListJson listSavedForOfflineWS(com.valnoro.api.sdk.enums.ApiDocumentOrderSDS nameEnum, Integer page, Integer pageSize, String predicate);

    PagingItemListJson listSavedForOfflineItems(com.valnoro.api.sdk.enums.ApiDocumentOrderSDS nameEnum, boolean isAscending, Integer page, Integer pageSize, String predicate);

    /**
     * Takes both pageSize and a separate trailing Integer size. Both are Integers next to each
     * other, so swapping them compiles.
     */
    PagingItemListJson listRecentWSFolders(com.valnoro.api.sdk.enums.ApiDocumentOrderSDS nameEnum, boolean isAscending, Integer page, Integer pageSize, String predicate, Integer size);

    PagingItemListJson listFavoriteDocuments2Calls(com.valnoro.api.sdk.enums.ApiDocumentOrderSDS nameEnum, boolean isAscending, Integer page, Integer pageSize, String predicate) throws ValnoroSDKException;

    PagingItemListJson listAllEmbeddedNotificationsList(ListAllNotificationsJson listAllNotificationsJson) throws ValnoroSDKException;

    ItemListJson listSummaryEmbeddedNotifications(ListSummaryEmbeddedNotificationJson listSummaryEmbeddedNotificationJson) throws ValnoroSDKException;

    /**
     * resolved and includeFirstPermission are boxed Booleans, so callers can pass null for either
     * one.
     */
    ItemListJson listFolderPermissionRequests(ListFolderPermissionRequestsJson listFolderPermissionRequestsJson, Boolean resolved, Boolean includeFirstPermission) throws ValnoroSDKException;

    BulkOperationResultJson addDocumentPermissionRequest(AddDocumentPermissionRequestJson addDocumentPermissionRequestJson, boolean addToForAllDocumentsInTheFolder) throws ValnoroSDKException;

    ItemListJson listLastResolvedFolderPermissionRequests(ListLastResolvedFolderPermissionRequestsJson lastPermissionsJson, boolean loadRecent, boolean areResolved) throws ValnoroSDKException;

    /**
     * Mixes a primitive boolean with a boxed Boolean in its last two parameters. Only the final
     * one accepts null.
     */
    ItemListJson listLastResolvedDocumentPermissionRequests(ListLastResolvedFolderPermissionRequestsJson lastFolderPermissionsJson, boolean isServerListAscending, Boolean isPreloadFirstPage) throws ValnoroSDKException;

    BulkOperationResultJson addFolderPermissionRequest(AddFolderPermissionRequestJson addFolderPermissionRequestJson, boolean addToAllDocument) throws ValnoroSDKException;

    /**
     * String-typed counterpart of the Integer updateLastUsageDate overload; a null second argument
     * needs a cast to choose between them.
     */
    void updateLastUsageDate(String guid, String wsItemTypeExchange, String mUserName, long currentTime);

    /**
     * The DownloadTypes enum picks what is downloaded for the given guid and versionId, and the
     * result is a stream for the caller to consume.
     */
    InputStream downloadSingleDocument(String guid, String versionId, DownloadTypes downloadTypes) throws ValnoroSDKException;

    BulkOperationResultJson editFoldersAndDocumentsSettingsBulk(EditFoldersAndDocumentsSettingsBulkJson settingsBulkJson) throws ValnoroSDKException;

    FolderDefaultPermissionsJson listFolderDefaultPermissions(ListFolderDefaultPermissionsJson listFolderDefaultPermissionsJson) throws ValnoroSDKException;

    PermissionDetailsJson listFolderPermissionsBulk(ListBulkFolderPermissionsJson bulkFolderPermissionsJson) throws ValnoroSDKException;

    /**
     * One of several no-argument list calls that still declare ValnoroSDKException.
     */
    OrganizationPolicyJson listOrganizationPolicy() throws ValnoroSDKException;

    ItemListJson listExternalRepositoriesSimpleData(ListSimpleDataExternalRepositoriesSettingsJson listSimpleDataExternalRepositoriesSettingsJson) throws ValnoroSDKException;

    ItemListJson listOrganizationWorkspaceRoles(ListOrganizationWorkspaceRolesRequestJson listOrganizationWorkspaceRolesRequestJson) throws ValnoroSDKException;

    ItemListJson listPermissionTemplates() throws ValnoroSDKException;

    PermissionTemplatePayloadJson listDefaultExchangePermissions() throws ValnoroSDKException;

    InputStream downloadProtectedPdfVersion(String guid, String versionId) throws ValnoroSDKException;

    String sendSupportEmail(SendSupportEmailJson sendSupportEmailJson) throws ValnoroSDKException;

    BulkOperationResultJson validateDocumentsToDownload(ValidateDownloadDocumentVersionInVdrsJson validateDownloadDocumentsSelectionJson) throws ValnoroSDKException;

    /**
     * Takes a single id and returns a stream, unlike downloadProtectedPdfVersion, which needs both
     * a guid and a versionId.
     */
    InputStream downloadProtectedPdfForAndroid(String id) throws ValnoroSDKException;

    BulkOperationResultJson registerFcm(String fcmToken, boolean isLocal) throws ValnoroSDKException;

    /**
     * The license length is a boxed Integer, so null is accepted by the signature.
     */
    DocumentLicenseJson acquireLicense(String documentId, final Integer mLicenseLengthInDays) throws ValnoroSDKException;

    /**
     * The one-argument form omits the client version, which the overload takes as a second String.
     */
    BulkOperationResultJson upgradePdfRequestToOnDemand(String guid) throws ValnoroSDKException;

    BulkOperationResultJson upgradePdfRequestToOnDemand(String guid, String clientVersion) throws ValnoroSDKException;

    /**
     * Returns CheckIManageCredentialResultJson for a CheckIManageCredentialJson.
     * signOutIManageWorkspace takes the similarly named but distinct CheckIManageCredential type.
     */
    @ReturnFromMemCacheFirst
    CheckIManageCredentialResultJson checkForCredential(CheckIManageCredentialJson checkIManageCredentialJson) throws ValnoroSDKException;

    BulkOperationResultJson editPermissions(SdsEditPermissionsJson sdsEditPermissionsJson) throws ValnoroSDKException;

    /**
     * guid and version are both Strings, so the compiler cannot catch them being passed in the
     * wrong order.
     */
    BulkOperationResultJson setDocumentCurrentVersion(String guid, String version) throws ValnoroSDKException;

    BulkOperationResultJson shareUserDocumentAnnotation(String guid, ShareDocumentAnnotationJson shareDocumentAnnotationJson) throws ValnoroSDKException;

    BulkOperationResultJson signInWorkspace(CreateiManageWorkspaceCredentialsJson iManageWorkspaceCredentialsJson) throws ValnoroSDKException;

    BulkOperationResultJson signOutIManageWorkspace(CheckIManageCredential checkIManageCredential) throws ValnoroSDKException;

    BulkOperationResultJson mark(MarkDocumentsSelectionJson markDocumentsSelectionJson) throws ValnoroSDKException;

    /**
     * mark with a MarkDocumentsSelectionSdsJson and markDocuments take the same parameter type and
     * return the same type, so only the method name separates the two calls.
     */
    BulkOperationResultJson mark(MarkDocumentsSelectionSdsJson markDocumentsSelectionSdsJson) throws ValnoroSDKException;

    BulkOperationResultJson markDocuments(MarkDocumentsSelectionSdsJson markDocumentsSelectionSdsJson) throws ValnoroSDKException;

    /**
     * Looks up status from a structured ExternalTransactionInputJson, whereas getTransactionStatus
     * takes a bare transaction id String.
     */
    ExternalTransactionStatusJson getExternalTransactionStatus(final ExternalTransactionInputJson input) throws ValnoroSDKException;

    BulkOperationResultJson markEmbeddedNotifications(MarkEmbeddedNotificationJson markEmbeddedNotificationJson) throws ValnoroSDKException;

    BulkOperationResultJson deleteEmbeddedNotifications(DeleteEmbeddedNotificationJson deleteEmbeddedNotificationJson) throws ValnoroSDKException;

    /**
     * Returns SubmitDocumentResultJson, the same type as the Vdr form of submitVersion.
     */
    SubmitDocumentResultJson submitConflicted(final SubmitConflictedVdrJson submitConflictedVdrJson) throws ValnoroSDKException;

    /**
     * The bulk form returns BulkOperationResultJson and adds a boolean that covers documents
     * containing the workspace, where the single changeDefaultPermissions returns a String.
     */
    BulkOperationResultJson changeDefaultPermissionsBulk(ChangeEntitiesVdrJson changeEntitiesVdrJson, boolean forDocumentsContainingWorkspace) throws ValnoroSDKException;

    BulkOperationResultJson foldersReadConfirmationEdit(FolderReadConfirmationEditJson folderReadConfirmationEditJson) throws ValnoroSDKException;

    /**
     * Adds a versionId after the guid. Both are Strings, so their order must be kept.
     */
    BulkOperationResultJson documentUploadComplete(String guid, String versionId) throws ValnoroSDKException;
}
