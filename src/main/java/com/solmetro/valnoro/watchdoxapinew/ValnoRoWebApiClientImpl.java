/*
 * Turns each operation of ValnoRoApiClient into one REST call through APIRunner.sendAPIRequest.
 * Each method builds a relative path and passes it through the nested URIUtil.encodeQuery, which
 * returns it unchanged. It serializes any body with getStringRepresentation and sends it with the
 * ssid this object holds. The constructor configures APIRunner before any request, and setSsid
 * changes the ssid that later calls send. A few methods reshape replies: listRooms filters and
 * sorts, listDocuments picks an endpoint from a server-capability flag, the exchange count
 * rechecks expiry dates, and getUserKeys decrypts keys or falls back to a plain endpoint. The
 * local cache, offline and favourite bookkeeping methods of the interface return null, false, true
 * or nothing here, without any request.
 */
package com.solmetro.valnoro.watchdoxapinew;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.common.ErrorCodes;
import com.solmetro.valnoro.model.FolderAndDocumentList;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.utils.BouncyCastleCrypto;
import com.solmetro.valnoro.watchdoxapi.utils.HashUtils;
import com.valnoro.api.sdk.APIHttpMethod;
import com.valnoro.api.sdk.APIRunner;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.ApiFilterScope;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.api.sdk.enums.ExternalRepositoryShowValue;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.enums.TrueFalseEither;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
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
import com.valnoro.api.sdk.json.CreateIManageWorkspaceJson;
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
import com.valnoro.api.sdk.json.DocumentVersionReadConfirmedJson;
import com.valnoro.api.sdk.json.DownloadEncriptedJson;
import com.valnoro.api.sdk.json.DownloadSingleDocumentSelectionJson;
import com.valnoro.api.sdk.json.DropboxOAuthParamsJson;
import com.valnoro.api.sdk.json.EditCollaborationJson;
import com.valnoro.api.sdk.json.EditFoldersAndDocumentsSettingsBulkJson;
import com.valnoro.api.sdk.json.EditManagersOnGroupJson;
import com.valnoro.api.sdk.json.EditRoomJson;
import com.valnoro.api.sdk.json.ExternalTransactionInputJson;
import com.valnoro.api.sdk.json.ExternalTransactionStatusJson;
import com.valnoro.api.sdk.json.FcmRegisterJson;
import com.valnoro.api.sdk.json.FolderDefaultPermissionsJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.FolderReadConfirmationEditJson;
import com.valnoro.api.sdk.json.FoldersDocumentsJson;
import com.valnoro.api.sdk.json.GetDocumentActivityLogRequestJson;
import com.valnoro.api.sdk.json.GetDocumentVersionInfoSDSJson;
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
import com.valnoro.api.sdk.json.ListVersionsReadConfirmationJson;
import com.valnoro.api.sdk.json.ListVersionsReadConfirmationRetJson;
import com.valnoro.api.sdk.json.LockDocumentsRequestJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionSdsJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.MarkEmbeddedNotificationJson;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import com.valnoro.api.sdk.json.MountDropboxSharedFolderJson;
import com.valnoro.api.sdk.json.MountDropboxSharedFolderResultJson;
import com.valnoro.api.sdk.json.MoveJson;
import com.valnoro.api.sdk.json.OnDemandRequestJson;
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
import com.valnoro.api.sdk.json.SetDocumentCurrentVersionJson;
import com.valnoro.api.sdk.json.ShareDocumentAnnotationJson;
import com.valnoro.api.sdk.json.SharedWithMeJson;
import com.valnoro.api.sdk.json.SharedWithMeListResponseJson;
import com.valnoro.api.sdk.json.SubmitConflictedVdrJson;
import com.valnoro.api.sdk.json.SubmitDocumentResultJson;
import com.valnoro.api.sdk.json.SubmitDocumentSdsJson;
import com.valnoro.api.sdk.json.SubmitDocumentVdrJson;
import com.valnoro.api.sdk.json.SubmitIfNewJson;
import com.valnoro.api.sdk.json.SubmitVersionSdsJson;
import com.valnoro.api.sdk.json.SubmitVersionVdrJson;
import com.valnoro.api.sdk.json.SystemPropertiesJson;
import com.valnoro.api.sdk.json.TransactionInputJson;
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

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.URIException;

/**
 * This Web Api Client implementation sends requests to the server REST API
 */

public abstract class ValnoRoWebApiClientImpl implements ValnoRoApiClient {
    /**
     * Bound used by getTotalNumberOfDocumentsInExchange. Only when the shared-with-me total is
     * between 1 and 99 does that method fetch one page of this size (100) and recount the
     * documents that have not expired. A total of 100 or more is returned as the server reported
     * it, with no expiry check.
     */
    private static final Integer MAX_NUMBER_TO_CHECK_EXPIRED_DOCUMENTS = 100;

    //Instance variables
    protected String ssid;



    /**
     * Stores the ssid that every request method sends, then configures APIRunner through static
     * calls. The address, user agent and SSL flag therefore live on APIRunner rather than on this
     * instance, and constructing another client sets them again for all callers.
     */
    public ValnoRoWebApiClientImpl(String ssid, String baseURL, String userAgent, boolean allowUntrustedSSL) {
        this.ssid = ssid;


        // Every method below builds only a relative path such as "/rooms/create" or
        // "/documents/search", and these paths are sent against this address.
        APIRunner.setApiAddress(baseURL);
        APIRunner.setUserAgent(userAgent);
        // The flag is handed to APIRunner exactly as the caller passed it; this class does not
        // look at it again.
        APIRunner.setAllowUntrustedSSL(allowUntrustedSSL);


    }


    /**
     * Replaces the ssid for requests started after this call. A request already running passed the
     * old value as an argument when it began, so it keeps that value.
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Sends a GET to /systemProperties with no body. As in every method here, the path goes
     * through URIUtil.encodeQuery, which returns its input unchanged and never throws, so the
     * empty URIException catch is never entered and the path is sent exactly as built.
     */
    @Override
    public SystemPropertiesJson systemProerties() throws ValnoroSDKException {
        String request = "/systemProperties";
        try {
            request=URIUtil.encodeQuery(request);
        } catch (URIException e) {
        }

        // Every request in this class passes arguments in this order: the class to map the reply
        // into, the HTTP method, the relative path, the JSON body or null, the content type
        // "application/json", the ssid, a null, and "3.0". The same "3.0" string is also given to
        // getStringRepresentation whenever a body is serialized.
        return APIRunner.sendAPIRequest(SystemPropertiesJson.class, APIHttpMethod.GET, request,null, "application/json",ssid,null, "3.0");
    }


    //FOLDERS
    @Override
    public FolderJson createFoldersInFolder(CreateFolderJson createFolderJson) throws ValnoroSDKException {
        // There are two endpoint shapes. When the server supports modified dates, the room id
        // travels in the body to /rooms/folders/create. Otherwise the room id is moved into the
        // path and removed from the body.
        String autocompleteRequest = "/rooms/folders/create";
        try {
            // ValnoroSDKUtils.isServerSupportsModifiedDate is a static flag read at call time, so
            // the shape follows whatever value it holds when this method runs.
            if(!ValnoroSDKUtils.isServerSupportsModifiedDate){
                autocompleteRequest = "/rooms/"+ createFolderJson.getRoomId() +"/folders/create";
                // This changes the caller's own CreateFolderJson. For example, with room id 42 the
                // path becomes /rooms/42/folders/create and the caller's object now has a null
                // room id, so reusing that object later sends no room id.
                createFolderJson.setRoomId(null);
            }
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        // The body is serialized after the room id may have been cleared, so in the older-server
        // branch the room id reaches the server only through the path.
        return APIRunner.sendAPIRequest(FolderJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(createFolderJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the DeleteFolderJson to /rooms/{roomGuid}/folders/delete and returns the bulk result.
     * The room GUID is inserted into the path as given, with no escaping.
     */
    @Override
    public BulkOperationResultJson deleteFolder(String roomGuid, DeleteFolderJson deleteFolderJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/" + roomGuid +"/folders/delete";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(deleteFolderJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the folder permission request to /rooms/folders/permissions/requests/add. The body
     * alone names the folders; the path has no room or folder id.
     */
    @Override
    public BulkOperationResultJson addFolderPermissionRequest(AddFolderPermissionRequestJson addFolderPermissionRequestJson, boolean returnResultOnWeb) throws ValnoroSDKException {
        String addDocumentsPermissionRequest = "/rooms/folders/permissions/requests/add";

        try {
            addDocumentsPermissionRequest =URIUtil.encodeQuery(addDocumentsPermissionRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, addDocumentsPermissionRequest,APIRunner.getStringRepresentation(addFolderPermissionRequestJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Document counterpart of addFolderPermissionRequest. It posts to
     * /documents/permissions/requests/add and returns the bulk result.
     */
    @Override
    public BulkOperationResultJson addDocumentPermissionRequest(AddDocumentPermissionRequestJson addDocumentPermissionRequestJson, boolean returnResultOnWeb) throws ValnoroSDKException {
        String addDocumentsPermissionRequest = "/documents/permissions/requests/add";

        try {
            addDocumentsPermissionRequest =URIUtil.encodeQuery(addDocumentsPermissionRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, addDocumentsPermissionRequest,APIRunner.getStringRepresentation(addDocumentPermissionRequestJson, "3.0"), "application/json",ssid,null, "3.0");
    }


    //Delete VDR Documents
    @Override
    public BulkOperationResultJson deleteDocuments(String roomGuid, DeleteDocumentsSelectionVdrJson deleteDocumentsSelectionVdrJson) throws ValnoroSDKException {
        // Deletes a selection of documents inside one room by posting to the room-scoped path.
        // deleteDocumentsExchange uses the room-less /documents/delete path for the SDS selection
        // type instead.
        String autocompleteRequest = "/rooms/" + roomGuid + "/documents/delete";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(deleteDocumentsSelectionVdrJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    //Delete VDR Workspace
    @Override
    public BulkOperationResultJson deleteRoom(DeleteRoomJson deleteRoomJson) throws ValnoroSDKException {
        // The rooms to delete are named only in the DeleteRoomJson body, since the path carries no
        // room id. The reply is a bulk result.
        String autocompleteRequest = "/rooms/delete";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(deleteRoomJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    //Delete SDS(Exchange) documents
    @Override
    public BulkOperationResultJson deleteDocumentsExchange(DeleteDocumentsSelectionSdsJson deleteDocumentsSelectionSdsJson) throws ValnoroSDKException {
        // SDS deletion posts the selection to the room-less /documents/delete. The overload shape
        // differs from deleteDocuments, which needs a room GUID.
        String autocompleteRequest = "/documents/delete";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(deleteDocumentsSelectionSdsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    //Rename SDS(exchange) document
    @Override
    public String renameDocumentExchange(String documentGuid, UpdateDocumentJson updateDocumentJson) throws ValnoroSDKException {
        // Posts the new name data to /documents/{documentGuid}/rename. The reply is mapped to a
        // plain String rather than parsed into a JSON type, so callers get whatever text the
        // endpoint returns.
        String autocompleteRequest = "/documents/"+documentGuid +"/rename";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(String.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(updateDocumentJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    //Creates a new room
    @Override
    public RoomJson createRoom(CreateRoomJson roomJson) throws ValnoroSDKException {
        // Posts the CreateRoomJson to /rooms/create and maps the reply to the new RoomJson.
        String autocompleteRequest = "/rooms/create";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(RoomJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(roomJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Chooses an endpoint by the repository type looked up from the request's external repository
     * GUID. IMANAGE and IMANAGE_CLOUD types get a CreateIManageWorkspaceJson built from the
     * request; any other type posts the request unchanged to the transient workspace path. SDK
     * exceptions are rethrown, while any other exception is printed and the method ends by
     * returning null.
     */
    @Override
    public RoomJson createRoom(CreateTransientWorkspaceJson transientWorkspaceJson) throws ValnoroSDKException{
        // getExternalRepoType runs twice with the same GUID, and these calls sit outside the try
        // blocks. If it returns null, the equals call throws NullPointerException straight to the
        // caller instead of reaching the null return.
        if(ValnoroSdkCmis.getExternalRepoType(transientWorkspaceJson.getExternalRepositoryGuid()).equals(ExternalRepositoryType.IMANAGE) ||
                ValnoroSdkCmis.getExternalRepoType(transientWorkspaceJson.getExternalRepositoryGuid()).equals(ExternalRepositoryType.IMANAGE_CLOUD)){
            // The new body copies name, description and repository GUID unchanged, and the
            // transient request's path becomes the item id. No other field of the transient
            // request is carried over.
            CreateIManageWorkspaceJson workspace = new CreateIManageWorkspaceJson();
            workspace.setName(transientWorkspaceJson.getName());
            workspace.setDescription(transientWorkspaceJson.getDescription());
            workspace.setExternalRepositoryGuid(transientWorkspaceJson.getExternalRepositoryGuid());
            workspace.setItemId(transientWorkspaceJson.getPath());
            try{
                // Unlike most paths in this class, this one starts with "/3.0" itself, as does the
                // transient path in the other branch.
                String autocompleteRequest = "/3.0/imanage/workspace/create";
                autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
                return APIRunner.sendAPIRequest(RoomJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(workspace, "3.0"), "application/json",ssid,null, "3.0");
            }catch(ValnoroSDKException ex){
                // SDK errors reach the caller unchanged, so server-side rejections still surface
                // as ValnoroSDKException.
                throw ex;
            }catch(Exception ex){
                // Failures other than ValnoroSDKException are only printed. Control then leaves
                // the if/else and reaches the null return, so callers must treat null as a failed
                // creation.
                ex.printStackTrace();
            }
        }else{
            try{
                // Non-IMANAGE repositories serialize the original CreateTransientWorkspaceJson as
                // it is, with no field mapping.
                String autocompleteRequest = "/3.0/transient/workspace/create";
                autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
                return APIRunner.sendAPIRequest(RoomJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(transientWorkspaceJson, "3.0"), "application/json",ssid,null, "3.0");
            }catch(ValnoroSDKException ex){
                throw ex;
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        // Reached only after a non-SDK exception in one of the two branches, because each
        // successful branch returns from inside its try.
        return null;
    }

    //Rename VDR document
    @Override
    public String renameDocument(String roomGuid, String documentGuid, UpdateDocumentJson updateDocumentJson, String containerGuid) throws ValnoroSDKException {
        // Posts the UpdateDocumentJson to the rename path built from the room and document GUIDs,
        // and returns the raw reply text, like renameDocumentExchange.
        String autocompleteRequest = "/rooms/"+roomGuid+"/documents/" + documentGuid +"/rename";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(String.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(updateDocumentJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * The folder to rename and its new name travel in RenameFolderJson. Only the room GUID appears
     * in the path, and the reply is returned as raw text.
     */
    @Override
    public String renameFolder(String roomGuid, RenameFolderJson renameFolderJson, String containerGuid) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/"+roomGuid+"/folders/rename";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(String.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(renameFolderJson, "3.0"), "application/json",ssid,null, "3.0");
    }


    //Gets the folder tree of the room with the given id.
    @Override
    public FolderJson getFolderTree(String folderId) throws ValnoroSDKException {
        // The argument is placed in the room position of /rooms/{id}/folders, so the caller must
        // pass a room id whatever the parameter is called. The whole tree comes back as one
        // FolderJson from a GET with no body.
        String autocompleteRequest = "/rooms/" + folderId + "/folders";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(FolderJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Posts GetFolderInfoJson to /rooms/folders/info/list and maps the reply to a single
     * FolderJson. getFolder builds this request from numeric string ids.
     */
    @Override
    public FolderJson getFolderInfo(GetFolderInfoJson getFolderInfoJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/folders/info/list";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(FolderJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(getFolderInfoJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the MoveJson to /rooms/{roomGuid}/move. The moved items and their target are described
     * only by the body.
     */
    @Override
    public BulkOperationResultJson moveFilesFolders(String roomGuid, MoveJson moveToFolderJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/" + roomGuid +"/move";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(moveToFolderJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the EditRoomJson to /rooms/{roomGuid}/edit and returns the updated RoomJson from the
     * reply.
     */
    @Override
    public RoomJson editRoom(String roomGuid, EditRoomJson editRoomJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/" + roomGuid +"/edit";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(RoomJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(editRoomJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts with no body to /rooms/{containerId}/documents/create and returns the GUID the server
     * allocates for a new document in that room. The no-argument overload below asks for one with
     * no room, at /documents/create.
     */
    @Override
    public GuidJson generateGuid(String containerId) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/"+ containerId +"/documents/create";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(GuidJson.class, APIHttpMethod.POST, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Room-less variant of generateGuid. It posts an empty request to /documents/create and maps
     * the reply to GuidJson.
     */
    @Override
    public GuidJson generateGuid() throws ValnoroSDKException {
        String autocompleteRequest = "/documents/create";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(GuidJson.class, APIHttpMethod.POST, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the VDR submit request to /rooms/{roomGuid}/documents/submitIfNew. The reply is a
     * SubmitIfNewJson rather than the document itself.
     */
    @Override
    public SubmitIfNewJson submitDocumentIfNew(String roomGuid, SubmitDocumentVdrJson submitDocumentVdrJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/"+roomGuid+"/documents/submitIfNew";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(SubmitIfNewJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(submitDocumentVdrJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * SDS submission of one or more documents. It posts to /documents/submit and returns the reply
     * as an ItemListJson.
     */
    @Override
    public ItemListJson submitDocuments(SubmitDocumentSdsJson submitMultipleDocumentsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/submit";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(submitMultipleDocumentsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * The submitVersion overloads are chosen at compile time by argument type. The SDS version
     * posts to /documents/submitVersion and returns a DocumentJson, while the VDR one returns a
     * SubmitDocumentResultJson.
     */
    @Override
    public DocumentJson submitVersion(SubmitVersionSdsJson submitVersionSdsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/submitVersion";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(DocumentJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(submitVersionSdsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * The VDR version posts to /rooms/documents/submitVersion. Here the room is named in the body
     * rather than in the path.
     */
    @Override
    public SubmitDocumentResultJson submitVersion(SubmitVersionVdrJson submitVersionVdrJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/documents/submitVersion";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(SubmitDocumentResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(submitVersionVdrJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the conflicted-submission request to /rooms/documents/submitConflicted. The reply has
     * the same result type as the VDR submitVersion.
     */
    @Override
    public SubmitDocumentResultJson submitConflicted(SubmitConflictedVdrJson submitConflictedVdrJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/documents/submitConflicted";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(SubmitDocumentResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(submitConflictedVdrJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the SDS mark selection to /documents/mark. mark(MarkDocumentsSelectionSdsJson) further
     * down sends the same type to the same path.
     */
    @Override
    public BulkOperationResultJson markDocuments(MarkDocumentsSelectionSdsJson markDocumentsSelectionJson) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/mark";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(markDocumentsSelectionJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the bulk email request to /rooms/documents/emails/send and returns the raw reply text.
     */
    @Override
    public String sendBulkEmail(SendEmailBulkJson sendEmailBulkJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/documents/emails/send";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(String.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(sendEmailBulkJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Tells the server an upload finished by posting with no body. This overload has no room
     * segment in its path; the two-argument overload adds one.
     */
    @Override
    public BulkOperationResultJson documentUploadComplete(String documentGuid) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/" + documentGuid +"/upload/completed";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Room-scoped upload completion: the path is
     * /rooms/{containerID}/documents/{documentGuid}/upload/completed, again with no body.
     */
    @Override
    public BulkOperationResultJson documentUploadComplete(String documentGuid, String containerID) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/" + containerID + "/documents/" + documentGuid +"/upload/completed";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Sends a GET for a document's activity inside a room. The query is appended after
     * encodeQuery, and pageNumber and pageSize are added only when they are non-null. For example,
     * lastActionPerUser true, pageNumber 2 and pageSize null give
     * /rooms/R/documents/D/activity?lastActionPerUser=true&pageNumber=2.
     */
    @Override
    public PagingItemListJson getActivityLog(String documentGuid, String containerId, boolean lastActionPerUser, Integer pageNumber, Integer pageSize) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/" + containerId + "/documents/" + documentGuid + "/activity";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        // lastActionPerUser is always present, so it opens the query with "?" and each optional
        // parameter after it can begin with "&".
        autocompleteRequest+="?lastActionPerUser="+lastActionPerUser;
        if (pageNumber!=null) {
            autocompleteRequest+="&pageNumber="+pageNumber;
        }
        if (pageSize!=null) {
            autocompleteRequest+="&pageSize="+pageSize;
        }
        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * The document GUID is wrapped in a GetDocumentVersionInfoSDSJson body rather than put in the
     * path. The versions come back as an ItemListJson.
     */
    @Override
    public ItemListJson getDocumentVersionInfo(String documentGuid) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/versions";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        GetDocumentVersionInfoSDSJson json = new GetDocumentVersionInfoSDSJson();
        json.setDocumentGuid(documentGuid);
        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(json, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Builds the body from the two ids and posts it, so the server makes that version current. The
     * bulk result reports the outcome.
     */
    @Override
    public BulkOperationResultJson setDocumentCurrentVersion(String documentGuid, String versionUuid) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/versions/current/set";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        SetDocumentCurrentVersionJson json = new SetDocumentCurrentVersionJson();
        json.setDocumentGuid(documentGuid);
        json.setVersionUuid(versionUuid);

        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(json, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the report request to /organizations/reports/users/create and returns the paged reply.
     */
    @Override
    public PagingItemListJson userReport(UsersReportRequestJson usersReportRequestJson) throws ValnoroSDKException {
        String autocompleteRequest = "/organizations/reports/users/create";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(usersReportRequestJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Sends a GET for /documents/{documentGuid}/permissions with no room. The overload that takes
     * a room GUID uses the room-scoped path instead.
     */
    @Override
    public ItemListJson getPermissions(String documentGuid) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/" + documentGuid +"/permissions";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Posts with no body to /organizations/permission/templates/list and returns the templates as
     * an ItemListJson.
     */
    @Override
    public ItemListJson listPermissionTemplates() throws ValnoroSDKException {
        String autocompleteRequest = "/organizations/permission/templates/list";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * SDS revocation: posts the revoke request to /documents/permissions/revoke.
     * revokePermissions(String, VdrRevokePermissionJson) handles rooms.
     */
    @Override
    public BulkOperationResultJson revokePermissions(SdsRevokePermissionsJson sdsRevokePermissionsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/permissions/revoke";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(sdsRevokePermissionsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the SDS permission edits to /documents/permissions/edit and returns the bulk result.
     */
    @Override
    public BulkOperationResultJson editPermissions(SdsEditPermissionsJson sdsEditPermissionsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/permissions/edit";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(sdsEditPermissionsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the collaboration settings to /documents/collaboration/edit and returns the bulk
     * result.
     */
    @Override
    public BulkOperationResultJson editCollaboration(EditCollaborationJson editCollaborationJson) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/collaboration/edit";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(editCollaborationJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts with no body to /organizations/policy/list and maps the reply to
     * OrganizationPolicyJson.
     */
    @Override
    public OrganizationPolicyJson listOrganizationPolicy() throws ValnoroSDKException {
        String autocompleteRequest = "/organizations/policy/list";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(OrganizationPolicyJson.class, APIHttpMethod.POST, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Sends a GET to /rooms with three flags in the query. It keeps only explicit rooms that have
     * no delete date, sorts them, and writes them back as the items of the server's own
     * ItemListJson. The total returned is the filtered count, not the server's.
     */
    @Override
    public ItemListJson listRooms(boolean addExternalData, boolean adminMode, boolean includeSyncData) throws ValnoroSDKException {
        String request = "/rooms";
        try {
            request = URIUtil.encodeQuery(request);
        } catch (URIException e) {

        }
        request += "?addExternalData=" + addExternalData;
        request += "&adminMode=" + adminMode;
        request += "&includeSyncData=" + includeSyncData;
        // Repeating workspaceTypes asks for all four workspace kinds when external data is wanted.
        // Without external data, no type parameter is sent.
        if(addExternalData){
            request+= "&workspaceTypes=TRANSIENT_WORKSPACE&workspaceTypes=LOCAL_WORKSPACE&workspaceTypes=EXTERNAL_WORKSPACE&workspaceTypes=IMANAGE_WORKSPACE";
        }
        // If APIRunner returns null here, workspaces.getItems() below throws NullPointerException.
        // A null item list, by contrast, yields an empty, sorted result.
        ItemListJson workspaces = APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.GET, request,
                null, "application/json", ssid, null, "3.0");

        List<? extends BaseJson> workspaceInfoList = workspaces.getItems();
        List<BaseJson> realRooms = new ArrayList<BaseJson>();
        if (workspaceInfoList != null) {
            for (BaseJson json : workspaceInfoList) {
                // The cast assumes every item is a WorkspaceInfoJson; any other BaseJson subtype
                // throws ClassCastException.
                WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) json;
                // keep only explicit rooms that were not deleted
                if (workspaceInfoJson.isExplicitRoom() && workspaceInfoJson.getDeleteDate()==null) {
                    realRooms.add(workspaceInfoJson);
                }
            }
        }

        // Personal workspaces compare by an empty name, so they sort before every other room. For
        // example, "beta", personal "zeta" and "Alpha" come out as zeta, Alpha, beta, because the
        // comparison ignores case. A null name on a non-personal room throws NullPointerException.
        Collections.sort(realRooms, new Comparator<BaseJson>() {
            @Override
            public int compare(BaseJson o1, BaseJson o2) {
                String workspace1Name = ((WorkspaceInfoJson) o1).getName();
                String workspace2Name = ((WorkspaceInfoJson) o2).getName();
                workspace1Name = ((WorkspaceInfoJson) o1).isPersonalWorkspaceFlag()?"":workspace1Name;
                workspace2Name = ((WorkspaceInfoJson) o2).isPersonalWorkspaceFlag()?"":workspace2Name;
                return workspace1Name.compareToIgnoreCase(workspace2Name);
            }
        });

        // The new list replaces the server's items, and the total is reset to match. A caller
        // reading getTotal sees only the explicit, undeleted rooms.
        workspaces.setItems(realRooms);
        workspaces.setTotal(realRooms.size());
        return workspaces;
    }

    /**
     * Copies only the fields it uses into a new ListDocumentsVdrJson, so the rewrites below never
     * touch the caller's object. It forces adminMode false and sends one of three requests chosen
     * by server capability and folder path. It returns what sendAPIRequest returned; the
     * URIException catch cannot fire, because encodeQuery never throws.
     */
    @Override
    @HandleError(errorTypes = "ROOM_NOT_FOUND")
    @ReturnCacheResultOnSyncedApiClient
    public PagingItemListJson listDocuments(String roomGuid, ListDocumentsVdrJson listDocumentsVdrJson) throws ValnoroSDKException {
        ListDocumentsVdrJson listDocumentsVdrJsonCopy = new ListDocumentsVdrJson();
        // The folder is named by exactly one field, in priority order: GUID, then numeric id, then
        // path. When GUID and id are both null, the path is copied even if it is null too.
        if(listDocumentsVdrJson.getFolderGuid() != null){
            listDocumentsVdrJsonCopy.setFolderGuid(listDocumentsVdrJson.getFolderGuid());
        }else if(listDocumentsVdrJson.getFolderId() != null){
            listDocumentsVdrJsonCopy.setFolderId(listDocumentsVdrJson.getFolderId());
        }else{
            listDocumentsVdrJsonCopy.setFolderPath(listDocumentsVdrJson.getFolderPath());
        }

        listDocumentsVdrJsonCopy.setPageSize(listDocumentsVdrJson.getPageSize());

        listDocumentsVdrJsonCopy.setDocumentOrder(listDocumentsVdrJson.getDocumentOrder());
        listDocumentsVdrJsonCopy.setDocumentFilter(listDocumentsVdrJson.getDocumentFilter());

        // adminMode is fixed to false whatever the caller set, so this method never lists in admin
        // mode.
        listDocumentsVdrJsonCopy.setAdminMode(false);
        listDocumentsVdrJsonCopy.setFilterScope(listDocumentsVdrJson.getFilterScope());
        listDocumentsVdrJsonCopy.setFolders(listDocumentsVdrJson.isFolders());
        listDocumentsVdrJsonCopy.setPageNumber(listDocumentsVdrJson.getPageNumber());
        listDocumentsVdrJsonCopy.setOrderAscending(listDocumentsVdrJson.isOrderAscending());


        String autocompleteRequest = "/rooms/" + roomGuid + "/documents/list";
        PagingItemListJson pagingItemListJson = null;

        try {
            // Servers with modified-date support get the copied request unchanged, as a POST to
            // /rooms/{roomGuid}/documents/list.
            if(ValnoroSDKUtils.isServerSupportsModifiedDate){
                pagingItemListJson = APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(listDocumentsVdrJsonCopy, "3.0"), "application/json",ssid,null, "3.0");
            }else{
                // without modified date support, a folder given by path is listed through the room root, unless only the size of the root is asked for
                if(listDocumentsVdrJsonCopy.getFolderPath()!= null && (!listDocumentsVdrJsonCopy.getFolderPath().equals("/") || listDocumentsVdrJsonCopy.getPageSize() != 1)){
                    // In this branch the order becomes LAST_UPDATED descending, except
                    // DOCUMENT_NAME, which becomes NAME ascending. The caller's orderAscending and
                    // filter are not sent on this path.
                    String order = "LAST_UPDATED";
                    String orderAscending = "false";
                    if(listDocumentsVdrJsonCopy.getDocumentOrder() == VdrDocumentOrder.DOCUMENT_NAME){
                        order = "NAME";
                        orderAscending = "true";
                    }
                    // For example, room R, path /Docs/Reports, page size 50, page 0 and name order
                    // give
                    // /rooms/R/root/Docs/Reports?pageSize=50&pageNumber=0&order=NAME&orderAscending=true.
                    // The path is appended directly after "root", so it needs a leading "/".
                    String restRequest = "/rooms/"+roomGuid+"/root" + listDocumentsVdrJsonCopy.getFolderPath() + "?pageSize="+listDocumentsVdrJsonCopy.getPageSize()+"&pageNumber="+listDocumentsVdrJsonCopy.getPageNumber() + "&order="+order+"&orderAscending="+orderAscending;
                    restRequest = URIUtil.encodeQuery(restRequest);
                    pagingItemListJson = APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.GET, restRequest,null, "application/json",ssid,null, "3.0");
                }else{
                    // This branch covers a null folder path and the root "/" asked with page size
                    // 1. Before the POST it rewrites MODIFIED_DATE to LAST_UPDATED and VALID_ONLY
                    // to ALL, so the server gets no VALID_ONLY filter here.
                    if(listDocumentsVdrJsonCopy.getDocumentOrder() == VdrDocumentOrder.MODIFIED_DATE){
                        listDocumentsVdrJsonCopy.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
                    }
                    if(listDocumentsVdrJsonCopy.getDocumentFilter() == VdrDocumentFilter.VALID_ONLY){
                        listDocumentsVdrJsonCopy.setDocumentFilter(VdrDocumentFilter.ALL);
                    }
                    // getTotalNumberOfDocumentsInWorkspace sets no folder, so its copy has a null
                    // path and lands here on older servers. Its VALID_ONLY filter is therefore
                    // sent as ALL.
                    pagingItemListJson = APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(listDocumentsVdrJsonCopy, "3.0"), "application/json",ssid,null, "3.0");
                }
            }

        } catch (URIException e) {
        }

        return pagingItemListJson;
    }

    /**
     * Lists page 0 with page size 1 across the entire room, documents only, and reads the total
     * from the paging wrapper. One small request thus gives the count without the items. It
     * returns null when listDocuments does.
     */
    @Override
    public Integer getTotalNumberOfDocumentsInWorkspace(String roomGuid) throws ValnoroSDKException {
        ListDocumentsVdrJson listDocumentsVdrJson = new ListDocumentsVdrJson();
        listDocumentsVdrJson.setDocumentFilter(VdrDocumentFilter.VALID_ONLY);
        listDocumentsVdrJson.setFilterScope(ApiFilterScope.ENTIRE_ROOM);
        listDocumentsVdrJson.setPageNumber(0);
        listDocumentsVdrJson.setPageSize(1);
        listDocumentsVdrJson.setFolders(false);
        PagingItemListJson pagingItemListJson =  listDocuments(roomGuid, listDocumentsVdrJson);
        if(pagingItemListJson != null){
            return pagingItemListJson.getTotal();
        }else{
            return null;
        }
    }

    /**
     * Reads the server total from a one-item page. For shared-with-me totals from 1 to 99, it
     * refetches up to 100 documents and counts only those not yet expired. For example, a total of
     * 3 with one document that expired yesterday returns 2. A total of 150 is returned unchecked,
     * and shared-by-me totals are not recounted.
     */
    @Override
    public Integer getTotalNumberOfDocumentsInExchange(boolean isSharedWithMe) throws ValnoroSDKException {
        PagingItemListJson pagingItemListJson = listExchangeDocuments(isSharedWithMe? ApiDocumentFilter.SHARED_WITH_ME : ApiDocumentFilter.SHARED_BY_ME,
                ApiDocumentOrderSDS.LAST_UPDATED, false, 0, 1, false);
        if(pagingItemListJson != null){
            Integer count = pagingItemListJson.getTotal();
            // count is an Integer. For shared-with-me requests, a null total from the server
            // throws NullPointerException when unboxed here; for shared-by-me requests the &&
            // stops first and the null total is returned.
            if(isSharedWithMe && count < MAX_NUMBER_TO_CHECK_EXPIRED_DOCUMENTS && count > 0){
                // first we get the total number and then, if the total number < MAX_NUMBER_TO_CHECK, we count the number of not expired documents
                pagingItemListJson = listExchangeDocuments(isSharedWithMe? ApiDocumentFilter.SHARED_WITH_ME : ApiDocumentFilter.SHARED_BY_ME,
                        ApiDocumentOrderSDS.LAST_UPDATED, false, 0, MAX_NUMBER_TO_CHECK_EXPIRED_DOCUMENTS, false);
                // Reset so that the loop's count replaces the server total rather than adding to
                // it.
                count = 0;
                for(BaseJson item : pagingItemListJson.getItems()){
                    DocumentJson doc = (DocumentJson) item;
                    // A document counts when it has no permissions object, no expiration date, or
                    // an expiration not before the current moment. Each item compares against a
                    // new Date, and every item must be a DocumentJson, or the cast throws.
                    if(doc.getPermissionsJson() == null || doc.getPermissionsJson().getExpirationDate() == null ||
                            !doc.getPermissionsJson().getExpirationDate().before(new Date())){
                        count++;
                    }
                }
            }
            return count;
        }else{
            return null;
        }
    }

    /**
     * Returns null without contacting the server. The room-scoped overload and the
     * GetDocumentActivityLogRequestJson overload do send requests.
     */
    @Override
    public PagingItemListJson getActivityLog(String documentGuid, boolean lastActionPerUser, Integer pageNumber, Integer pageSize) throws ValnoroSDKException {
        return null;
    }

    /**
     * Delegates with addExternalData and includeSyncData true and the other three flags false.
     */
    @Override
    @ReturnFromMemCacheFirst
    public UserDataJson getUserData() throws ValnoroSDKException {
        return getUserData(true, false, true, false, false);
    }

    /**
     * All five flags are always appended after encodeQuery. For example, the defaults above give
     * /users/userdata?addExternalData=true&adminMode=false&includeSyncData=true&includeTagsClassifications=false&includeWorkspacesList=false.
     */
    @Override
    public UserDataJson getUserData(boolean addExternalData, boolean adminMode, boolean includeSyncData, boolean includeTagsClassifications, boolean includeWorkspacesList) throws ValnoroSDKException {
        String autocompleteRequest = "/users/userdata";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        autocompleteRequest += "?addExternalData=" + addExternalData;
        autocompleteRequest += "&adminMode=" + adminMode;
        autocompleteRequest += "&includeSyncData=" + includeSyncData;
        autocompleteRequest += "&includeTagsClassifications=" + includeTagsClassifications;
        autocompleteRequest += "&includeWorkspacesList=" + includeWorkspacesList;
        return APIRunner.sendAPIRequest(UserDataJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Returns null without any request; no workspace count is computed by this class.
     */
    @Override
    public Integer getWorkspacesCount() throws ValnoroSDKException {
        return null;
    }

    /**
     * Posts with no body to /rooms/{workspaceId}/info. The query fixes external data on, admin
     * mode off and sync data on, whatever the caller might need.
     */
    @Override
    public WorkspaceInfoJson getWorkspaceInfo(String workspaceId) throws ValnoroSDKException {
        String request = "/rooms/"+workspaceId+"/info";
        try {
            request = URIUtil.encodeQuery(request);
        } catch (URIException e) {}
        request += "?addExternalData=true";
        request += "&adminMode=false";
        request += "&includeSyncData=true";
        return APIRunner.sendAPIRequest(WorkspaceInfoJson.class, APIHttpMethod.POST, request,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the request to /organizations/activeDirectory/isEnabled and maps the reply to
     * IsActiveDirectoryConfiguredResultJson.
     */
    @Override
    public IsActiveDirectoryConfiguredResultJson isActiveDirectorySettingsEnabled(IsActiveDirectorySettingsEnabledJson isActiveDirectorySettingsEnabledJson) throws ValnoroSDKException {
        String autocompleteRequest = "/organizations/activeDirectory/isEnabled";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(IsActiveDirectoryConfiguredResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(isActiveDirectorySettingsEnabledJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the suggestion request to /organizations/autocomplete and returns a paged list of
     * entities.
     */
    @Override
    public PagingItemListJson listUserPermittedEntitiesSuggestions(ListUserPermittedEntitiesSuggestionsJson listUserPermittedEntitiesSuggestionsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/organizations/autocomplete";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(listUserPermittedEntitiesSuggestionsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Sends a GET for /documents/{documentGuid}?fetchEvenIfDeleted=true. The query is added before
     * encodeQuery here, while getDocumentInfo adds its query after, and because encodeQuery
     * returns its input unchanged both forms reach APIRunner the same way.
     */
    @Override
    public DocumentJson getDocumentInfoEvenIfDeleted(String containerId, String documentGuid) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/"+documentGuid;
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest+ "?fetchEvenIfDeleted=true");
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(DocumentJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Sends a GET for the document with three boolean flags that are always present in the query.
     * Example: /documents/D?addExternalData=true&allowWapLinks=true&markAsExplicit=true.
     */
    @Override
    public DocumentJson getDocumentInfo(String documentUUID, boolean addExternalData, boolean allowWapLinks, boolean markAsExplicit) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/"+documentUUID;
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        autocompleteRequest += "?addExternalData=" + addExternalData;
        autocompleteRequest += "&allowWapLinks=" + allowWapLinks;
        autocompleteRequest += "&markAsExplicit=" + markAsExplicit;
        return APIRunner.sendAPIRequest(DocumentJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Calls the four-argument getDocumentInfo with every flag set to true.
     */
    @Override
    @ReturnFromMemCacheFirst
    public DocumentJson getDocumentInfo(String documentGuid) throws ValnoroSDKException {
        return getDocumentInfo(documentGuid, true, true, true);
    }

    /**
     * Posts the list of document GUIDs to /documents/info/list and returns their details as a
     * paged list.
     */
    @Override
    public PagingItemListJson getDocumentsInfo(GetDocumentsGuidsInfoJson json) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/info/list";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(json, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the recycle-bin listing request to /documents/recycleBin/list and returns the paged
     * reply.
     */
    @Override
    public PagingItemListJson listExchangesRecycleBinDocuments(ListExchangesRecycleBinDocumentsJson listExchangesRecycleBinDocumentsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/recycleBin/list";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(listExchangesRecycleBinDocumentsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Returns null without sending the credential check to the server.
     */
    @Override
    @ReturnFromMemCacheFirst
    public CheckIManageCredentialResultJson checkForCredential(CheckIManageCredentialJson credentialJson) throws ValnoroSDKException {
        return null;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public BulkOperationResultJson signInWorkspace(CreateiManageWorkspaceCredentialsJson createiManageWorkspaceCredentialsJson) throws ValnoroSDKException {
        return null;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public BulkOperationResultJson signOutIManageWorkspace(CheckIManageCredential json) throws ValnoroSDKException {
        return null;
    }

    /**
     * The version UUID is concatenated straight into the query, so a null version is sent as
     * "versionUUID=null". The conversion status is read with a GET.
     */
    @Override
    public UnuathDocumentConversionStatusJson getDocumentConversionStatusUnauth(String documentGuid, String versionUuid) throws ValnoroSDKException {
        String autocompleteRequest = "/onlineViewer/"+documentGuid+"/conversion/status?versionUUID="+versionUuid;
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(UnuathDocumentConversionStatusJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the update query to /rooms/documents/listRoomsUpdates and maps the reply to
     * ListUserRoomsUpdatedDocumentsResultJson.
     */
    @Override
    public ListUserRoomsUpdatedDocumentsResultJson listUsersUpdatedDocuments(ListUserRoomsUpdatedDocumentsJson listUserRoomsUpdatedDocumentsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/documents/listRoomsUpdates";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ListUserRoomsUpdatedDocumentsResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(listUserRoomsUpdatedDocumentsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the selected workspaces to /rooms/folders/listUpdatedBulk and returns their updated
     * folders.
     */
    @Override
    public UpdatedWorkspaceFoldersJson listUsersWorkspacesUpdatedFolders(ListUserSelectedWorkspacesUpdatedFoldersJson listUserSelectedWorkspacesUpdatedFoldersJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/folders/listUpdatedBulk";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(UpdatedWorkspaceFoldersJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(listUserSelectedWorkspacesUpdatedFoldersJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Parses both strings as decimal integers, so they must hold numeric ids. A null or
     * non-numeric value throws NumberFormatException before any request. Example: roomGuid "12"
     * and folderGuid "7" send roomId 12 and folderId 7 through getFolderInfo.
     */
    @Override
    public FolderJson getFolder(String roomGuid, String folderGuid) throws ValnoroSDKException {
        GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
        getFolderInfoJson.setFolderId(Integer.parseInt(folderGuid));
        getFolderInfoJson.setRoomId(Integer.parseInt(roomGuid));
        return getFolderInfo(getFolderInfoJson);
    }

    /**
     * Returns null without contacting the server.
     */
    @Override
    @ReturnFromMemCacheFirst
    public Integer getDocumentsReadConfirmedUnreadCount() {
        return null;
    }

    /**
     * Builds the /documents query by hand, using first to track whether "?" has been written.
     * orderAscending is always added, so pageNumber, pageSize and internal=true can begin with
     * "&". Example: filter null, order LAST_UPDATED, descending, page 0, size 1 gives
     * /documents?order=LAST_UPDATED&orderAscending=false&pageNumber=0&pageSize=1&internal=true.
     */
    @ReturnCacheResultOnSyncedApiClient
    @Override
    public PagingItemListJson listExchangeDocuments(ApiDocumentFilter filter, ApiDocumentOrderSDS orderSDS, boolean orderAscending, Integer pageNumber, Integer pageSize, boolean addExternalIdentifiers) throws ValnoroSDKException {
        String autocompleteRequest = "/documents";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        boolean first = true;
        if(filter != null){
            autocompleteRequest += "?filter=" + filter;
            first = false;
        }
        if(orderSDS != null){
            autocompleteRequest += first ? "?" : "&";
            first = false;
            autocompleteRequest += "order=" + orderSDS;
        }
        autocompleteRequest += first ? "?" : "&";
        autocompleteRequest += "orderAscending=" + orderAscending;
        if(pageNumber != null){
            autocompleteRequest += "&pageNumber=" + pageNumber;
        }
        if(pageSize != null){
            autocompleteRequest += "&pageSize=" + pageSize;
        }
        // internal=true is appended to every exchange listing, whatever the other arguments are.
        autocompleteRequest +="&internal=true";
        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * The argument goes into the room position of /rooms/{id}/folders/documents/list. The request
     * is a POST with no body.
     */
    public FoldersDocumentsJson listFoldersAndDocuments(String documentGuid) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/" + documentGuid + "/folders/documents/list";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(FoldersDocumentsJson.class, APIHttpMethod.POST, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Appends the MD5 hex of the document GUID, from HashUtils, to an "android-" path segment and
     * asks for CTR block cipher mode. If MD5 is unavailable, the hash stays empty and the segment
     * is just "android-". The reply is returned as an InputStream for the caller to read.
     */
    @Override
    public InputStream downloadProtectedPdfForAndroid(String documentUUID) throws ValnoroSDKException {
        String md5Hex = "";
        try {
            md5Hex = HashUtils.getMD5HashHexForDocGUID(documentUUID);
        } catch (NoSuchAlgorithmException e) {
            WDLog.getLog().printStackTrace(e);
        }
        String autocompleteRequest = "/documents/"+documentUUID+"/download/PDF/android-"+md5Hex+"?blockCipherMode=CTR";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(InputStream.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Sends a GET for /documents/{documentUUID}/download/original and hands back the reply stream
     * directly.
     */
    @Override
    public InputStream downloadOriginalFile(String documentUUID) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/"+documentUUID+"/download/original";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(InputStream.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * The document is named in the body, together with device type ANDROID_APP, instead of in the
     * path, and the reply comes back as a stream.
     */
    @Override
    public InputStream downloadEncryptedDocument(String documentUUID) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/download/encrypted";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        DownloadEncriptedJson downloadEncriptedJson = new DownloadEncriptedJson();
        downloadEncriptedJson.setDeviceType(DeviceType.ANDROID_APP);
        downloadEncriptedJson.setUuid(documentUUID);
        return APIRunner.sendAPIRequest(InputStream.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(downloadEncriptedJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    // request paths are sent as they are
    static class URIUtil {
        /**
         * Returns the request unchanged and never throws, though it declares URIException. Every
         * catch around it is therefore never entered, and spaces or other characters in GUIDs and
         * query values reach APIRunner as they are. Calls to URIUtil in this class resolve to this
         * nested class, since only URIException is imported from the httpclient package.
         */
        public static String encodeQuery(String request) throws URIException {
            return request;
        }
    }

    /**
     * Builds a body from the document GUID, version UUID and download type, posts it to
     * /documents/download, and returns the reply stream.
     */
    @Override
    public InputStream downloadSingleDocument(String documentUUID, String versionUUID, DownloadTypes downloadType) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/download";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        DownloadSingleDocumentSelectionJson downloadSingleDocumentSelectionJson =  new DownloadSingleDocumentSelectionJson();
        downloadSingleDocumentSelectionJson.setDocumentGuid(documentUUID);
        downloadSingleDocumentSelectionJson.setVersionUuid(versionUUID);
        downloadSingleDocumentSelectionJson.setDownloadType(downloadType);
        return APIRunner.sendAPIRequest(InputStream.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(downloadSingleDocumentSelectionJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Both values are concatenated into the path, so a null versionNumber produces a "null"
     * segment. The license is read with a GET.
     */
    @Override
    public DocumentLicenseJson acquireLicense(String documentUUID, Integer versionNumber) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/"+documentUUID+"/"+versionNumber+"/license";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(DocumentLicenseJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * First tries the encrypted exchange: a new BouncyCastleCrypto supplies a public key, and the
     * server returns user, domain and everyone key pairs whose private keys are decrypted and
     * written back into each pair. Any exception except a ValnoroSDKException with
     * USER_DENIED_DEVICE_TYPE falls back to a GET of /users/{userId}/{domainId}/keys, whose reply
     * is returned unchanged.
     */
    @Override
    public UserKeysJson getUserKeys(Context context, String userId, String domainId) throws ValnoroSDKException {
        try {
            GetKeysJson getKeysJson = new GetKeysJson();
            BouncyCastleCrypto bouncyCastleCrypto = new BouncyCastleCrypto();
            // The same crypto instance that produces this public key decrypts the returned private
            // keys below.
            getKeysJson.setPublicKey(bouncyCastleCrypto.getPublicKey());

            UserKeysJson userKeysJson = getUserKeysEncrypted(userId,domainId,getKeysJson);
            // All three private keys are decrypted before any pair is changed. A failure on the
            // second or third therefore leaves the reply untouched, and control moves to the
            // fallback.
            String userPrivateKey = bouncyCastleCrypto.getDecryptedData(userKeysJson.getUserKeys().getPrivateKey());
            String domainPrivateKey = bouncyCastleCrypto.getDecryptedData(userKeysJson.getDomainKeys().getPrivateKey());
            String everyonePrivateKey = bouncyCastleCrypto.getDecryptedData(userKeysJson.getEveryoneKeys().getPrivateKey());

            KeyPairJson userKeyPairJson = userKeysJson.getUserKeys();
            userKeyPairJson.setPrivateKey(userPrivateKey);
            // setUserKeys and setDomainKeys store the same objects that were just changed; the
            // everyone pair is updated in place without a setter.
            userKeysJson.setUserKeys(userKeyPairJson);

            KeyPairJson domainKeyPairJson = userKeysJson.getDomainKeys();
            domainKeyPairJson.setPrivateKey(domainPrivateKey);
            userKeysJson.setDomainKeys(domainKeyPairJson);

            KeyPairJson everyoneKeyPairJson = userKeysJson.getEveryoneKeys();
            everyoneKeyPairJson.setPrivateKey(everyonePrivateKey);

            return userKeysJson;
        } catch (Exception e) {
           // USER_DENIED_DEVICE_TYPE is the only error rethrown here, so the plain endpoint is not
           // tried for it. Null key pairs, decryption errors and other SDK errors all reach the
           // fallback.
           if(e instanceof ValnoroSDKException && ((ValnoroSDKException) e).getErrorCode() == ErrorCodes.USER_DENIED_DEVICE_TYPE){
               throw (ValnoroSDKException) e;
           }else{
               // Logs the failure's message at info level before switching to the plain keys
               // endpoint.
               Log.i("getUserKeys", "Encryped getKeys failed, trying old api call (Exception: " + e.getMessage() + ")");
               String autocompleteRequest = "/users/"+userId+"/"+domainId+"/keys";
               try {
                   autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
               } catch (URIException ex) {
               }
               // An error from this second request propagates to the caller as
               // ValnoroSDKException.
               return APIRunner.sendAPIRequest(UserKeysJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
           }
        }
    }

    /**
     * Returns null, which is no set of cleared items, and sends no request.
     */
    @Override
    public Set<String> clearAllCache() {
        return null;
    }

    /**
     * Path-based variant: the document UUID is in the path and there is no body. The two-argument
     * overload sends both UUIDs in a body to /documents/onDemand/pdf.
     */
    @Override
    public BulkOperationResultJson upgradePdfRequestToOnDemand(String uuid) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/" + uuid + "/onDemand/pdf";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest, null, "application/json", ssid, null, "3.0");
    }

    /**
     * Wraps the document and version UUIDs in an OnDemandRequestJson and posts it to the room-less
     * on-demand path.
     */
    @Override
    public BulkOperationResultJson upgradePdfRequestToOnDemand(String documentUuid, String versionUuid) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/onDemand/pdf";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        OnDemandRequestJson onDemandRequestJson = new OnDemandRequestJson();
        onDemandRequestJson.setDocumentUuid(documentUuid);
        onDemandRequestJson.setVersionUuid(versionUuid);
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest, APIRunner.getStringRepresentation(onDemandRequestJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Does nothing; this class keeps no exchange file counts.
     */
    @Override
    public void setExchangeFileCount(boolean sharedWithMe, Integer count){
    }

    /**
     * Does nothing; no click state is recorded.
     */
    @Override
    public void setExternalConnectorWasClicked(String connectorGuid) {
    }

    /**
     * Reports every connector as already clicked, since this class records no click state.
     */
    @Override
    public boolean getExternalConnectorWasClicked(String connectorGuid) {
        return true;
    }

    /**
     * SDS search posts the request to /documents/search. listFavoriteDocuments and
     * listFavoriteDocuments2Calls build their searches and call this.
     */
    @Override
    public PagingItemListJson searchDocuments(SearchDocumentsSdsJson searchDocumentsSdsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/search";

        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(searchDocumentsSdsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * VDR search posts to /rooms/documents/search. Overload selection depends only on the
     * argument's compile-time type.
     */
    @Override
    public PagingItemListJson searchDocuments(SearchDocumentsVdrJson searchDocumentsVdrJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/documents/search";

        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(searchDocumentsVdrJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the autocomplete request to /search/autocomplete and returns the paged suggestions.
     */
    @Override
    public PagingItemListJson searchAutocomplete(AutocompleteRequestJson autocompleteRequestJson) throws ValnoroSDKException {
        String autocompleteRequest = "/search/autocomplete";

        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(autocompleteRequestJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the full search request to /search and returns the paged reply.
     */
    @Override
    public PagingItemListJson searchAdvanced(SearchRequestJson searchRequestJson) throws ValnoroSDKException {
        String autocompleteRequest = "/search";

        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(searchRequestJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Room-scoped permissions: sends a GET for
     * /rooms/{roomGuid}/documents/{documentGuid}/permissions with no body.
     */
    @Override
    public ItemListJson getPermissions(String documentGuid, String roomGuid) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/"+roomGuid+"/documents/" + documentGuid +"/permissions";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the entity listing request to /rooms/entities and returns the paged entities.
     */
    @Override
    public PagingItemListJson entityPagedList(ListRoomEntitiesJson listRoomEntitiesJson) throws ValnoroSDKException {
        String request = "/rooms/entities";

        try {
            request=URIUtil.encodeQuery(request);
        } catch (URIException e) {
        }


        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, request,APIRunner.getStringRepresentation(listRoomEntitiesJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts to /rooms/permissionDetails/list/folder and maps the reply to
     * FolderDefaultPermissionsJson.
     */
    @Override
    public FolderDefaultPermissionsJson listFolderDefaultPermissions(ListFolderDefaultPermissionsJson listFolderDefaultPermissionsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/permissionDetails/list/folder";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(FolderDefaultPermissionsJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(listFolderDefaultPermissionsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the request to /rooms/permissionDetails/list and maps the reply to
     * PermissionDetailsJson.
     */
    @Override
    public PermissionDetailsJson listPermissionDetails(ListPermissionDetailsJson listPermissionDetailsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/permissionDetails/list";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(PermissionDetailsJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(listPermissionDetailsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Returns null without any request.
     */
    @Override
    public PermissionDetailsJson listTransientPermissionDetails(String workspaceGuid, ListPermissionDetailsJson listPermissionDetailsJson) throws ValnoroSDKException {
        return null;
    }

    /**
     * The path ends with a trailing "/", which is sent as written because encodeQuery leaves it
     * alone.
     */
    @Override
    public PermissionDetailsJson listFolderPermissionsBulk(ListBulkFolderPermissionsJson listBulkFolderPermissionsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/folders/permissionDetails/list/";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(PermissionDetailsJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(listBulkFolderPermissionsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the group lookup to /rooms/group/info and maps the reply to a RoomEntityJson.
     */
    @Override
    public RoomEntityJson getGroupInfo(GetGroupInfoJson getGroupInfoJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/group/info";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(RoomEntityJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(getGroupInfoJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the members to remove to /rooms/group/members/remove and returns the bulk result.
     */
    @Override
    public BulkOperationResultJson removeMembersFromGroup(RemoveMembersFromGroupJson removeMembersFromGroupJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/group/members/remove";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(removeMembersFromGroupJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the members to add to /rooms/group/members/add and returns the raw reply text rather
     * than a bulk result.
     */
    @Override
    public String addMembersToGroup(AddMembersToGroupWithGroupJson addMembersToGroupJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/group/members/add";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(String.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(addMembersToGroupJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Room-scoped revocation: posts to /rooms/{roomGuid}/documents/permissions/revoke.
     */
    @Override
    public BulkOperationResultJson revokePermissions(String roomGuid, VdrRevokePermissionJson vdrRevokePermissionJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/"+roomGuid+"/documents/permissions/revoke";
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(vdrRevokePermissionJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the bulk entity permission changes to /rooms/entities/permissions/change/bulk; the
     * rooms are named only in the body.
     */
    @Override
    public BulkOperationResultJson changeDefaultPermissionsBulk(ChangeEntitiesVdrJson changeEntitiesVdrJson, boolean returnResultOnWeb) throws ValnoroSDKException {
        String changeDefaultPermissionRequest = "/rooms/entities/permissions/change/bulk";
        try {
            changeDefaultPermissionRequest=URIUtil.encodeQuery(changeDefaultPermissionRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, changeDefaultPermissionRequest,APIRunner.getStringRepresentation(changeEntitiesVdrJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the entities to delete to /rooms/{roomGuid}/entities/delete and returns the raw reply
     * text.
     */
    @Override
    public String deleteEntities(String roomGuid, DeleteRoomEntitiesJson deleteRoomEntitiesJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/"+roomGuid+"/entities/delete";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(String.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(deleteRoomEntitiesJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the bulk settings edit to /rooms/folders/documents/settings/edit and returns the bulk
     * result.
     */
    @Override
    public BulkOperationResultJson editFoldersAndDocumentsSettingsBulk(EditFoldersAndDocumentsSettingsBulkJson editFoldersAndDocumentsSettingsBulkJson) throws ValnoroSDKException {
        String editFoldersAndDocumentsSettingsRequest = "/rooms/folders/documents/settings/edit";

        try {
            editFoldersAndDocumentsSettingsRequest=URIUtil.encodeQuery(editFoldersAndDocumentsSettingsRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, editFoldersAndDocumentsSettingsRequest, APIRunner.getStringRepresentation(editFoldersAndDocumentsSettingsBulkJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * This path starts with "/3.0" itself and is posted with the request body. The reply maps to
     * ListUserAvailableSubdomainsResponseJson.
     */
    @Override
    public ListUserAvailableSubdomainsResponseJson listUserAvailableSubdomains(ListUserAvailableSubdomainsRequestJson listUserAvailableSubdomainsRequestJson) throws ValnoroSDKException {
        String listUserAvailableSubdomainsRequest = "/3.0/authentication/subdomains/list";

        try {
            listUserAvailableSubdomainsRequest=URIUtil.encodeQuery(listUserAvailableSubdomainsRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(ListUserAvailableSubdomainsResponseJson.class, APIHttpMethod.POST, listUserAvailableSubdomainsRequest,APIRunner.getStringRepresentation(listUserAvailableSubdomainsRequestJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the permissions to add to /rooms/{roomGuid}/documents/permissions/add and returns the
     * bulk result.
     */
    @Override
    public BulkOperationResultJson addPermissions(String roomGuid, VdrAddPermissionsJson vdrAddPermissionsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/"+roomGuid+"/documents/permissions/add";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(vdrAddPermissionsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the new entity to /rooms/{roomGuid}/entities/add and returns the raw reply text.
     */
    @Override
    public String addEntity(String roomGuid, AddEntityVdrJson addEntityVdrJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/"+roomGuid+"/entities/add";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(String.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(addEntityVdrJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts one entity's permission change to /rooms/{roomGuid}/entities/permissions/change and
     * returns raw text. changeDefaultPermissionsBulk covers many entities.
     */
    @Override
    public String changeDefaultPermissions(String roomGuid, ChangeEntityVdrJson changeEntityVdrJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/"+roomGuid+"/entities/permissions/change";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(String.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(changeEntityVdrJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the entity-to-folder request to /rooms/folders/entity/add and returns the bulk result.
     */
    @Override
    public BulkOperationResultJson addEntityToFolder(AddFolderEntityJson addFolderEntityJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/folders/entity/add";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(addFolderEntityJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Only the AddDocumentEntityJson is serialized into the body posted to
     * /rooms/documents/entity/add.
     */
    @Override
    public BulkOperationResultJson addEntityToDocument(AddDocumentEntityJson addDocumentEntityJson, PermissionFromUserJson permissionFromUserJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/documents/entity/add";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(addDocumentEntityJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts to the document "unauth" subdomain path and maps the reply to
     * GetSubdomainForDocumentResponseJson.
     */
    @Override
    public GetSubdomainForDocumentResponseJson getSubdomainForDocument(GetSubdomainForDocumentRequestJson getSubdomainForDocumentRequestJson) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/unauth/subdomain/info";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(GetSubdomainForDocumentResponseJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(getSubdomainForDocumentRequestJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Room counterpart of getSubdomainForDocument, posting to /rooms/unauth/subdomain/info.
     */
    @Override
    public GetSubdomainForRoomResponseJson getSubdomainForRoom(GetSubdomainForRoomRequestJson getSubdomainForRoomRequestJson) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/unauth/subdomain/info";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(GetSubdomainForRoomResponseJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(getSubdomainForRoomRequestJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Checks whether a selection of documents in one workspace may be downloaded, by posting to
     * /rooms/{workspaceGuid}/documents/validateDownload.
     */
    @Override
    public BulkOperationResultJson validateDocumentsToDownload(String workspaceGuid, ValidateDownloadDocumentsSelectionVdrJson validateDownloadDocumentsSelectionVdrJson) throws ValnoroSDKException {
        String validateDownloadDocumentsVdr = "/rooms/"+workspaceGuid+"/documents/validateDownload";

        try {
            validateDownloadDocumentsVdr=URIUtil.encodeQuery(validateDownloadDocumentsVdr);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, validateDownloadDocumentsVdr,APIRunner.getStringRepresentation(validateDownloadDocumentsSelectionVdrJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Version-level check across rooms: posts to /rooms/documents/versions/validateDownload, with
     * the rooms named only in the body.
     */
    @Override
    public BulkOperationResultJson validateDocumentsToDownload(ValidateDownloadDocumentVersionInVdrsJson validateDownloadDocumentVersionInVdrsJson) throws ValnoroSDKException {
        String validateDownloadDocumentsVdr = "/rooms/documents/versions/validateDownload";

        try {
            validateDownloadDocumentsVdr=URIUtil.encodeQuery(validateDownloadDocumentsVdr);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, validateDownloadDocumentsVdr,APIRunner.getStringRepresentation(validateDownloadDocumentVersionInVdrsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the transaction input to /rooms/external/transaction/status and maps the reply to
     * ExternalTransactionStatusJson.
     */
    @Override
    public ExternalTransactionStatusJson getExternalTransactionStatus(ExternalTransactionInputJson external) throws ValnoroSDKException {
        String autocompleteRequest = "/rooms/external/transaction/status";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(ExternalTransactionStatusJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(external, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Both values are appended to the query before encodeQuery and sent as given. For example,
     * activeDirectory true and prefix "jo" give
     * /organizations/autocomplete/exchange?ad=true&prefix=jo, and a null prefix is sent as
     * "prefix=null".
     */
    @Override
    public PagingItemListJson autocompleteGwt(boolean activeDirectory, String prefix) throws ValnoroSDKException {
        String autocompleteRequest = "/organizations/autocomplete/exchange";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest+"?ad="+activeDirectory+"&prefix="+prefix);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the group search to /organizations/activeDirectory/groups/search and returns the paged
     * suggestions.
     */
    @Override
    public PagingItemListJson searchActiveDirectoryGroups(ListActiveDirectoryGroupsSuggestionsJson listActiveDirectoryGroupsSuggestionsJson) throws ValnoroSDKException {
        String autocompleteRequest = "/organizations/activeDirectory/groups/search";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(listActiveDirectoryGroupsSuggestionsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the GetKeysJson, which carries the client's public key, to /users/keys. getUserKeys
     * calls this and decrypts the private keys in the reply.
     */
    @Override
    public UserKeysJson getUserKeysEncrypted(String userId, String domainId, GetKeysJson getKeysJson) throws ValnoroSDKException {
        String autocompleteRequest = "/users/keys";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(UserKeysJson.class, APIHttpMethod.POST, autocompleteRequest,APIRunner.getStringRepresentation(getKeysJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts with no body to /sessions/logout. The ssid this object holds is not cleared by this
     * call.
     */
    @Override
    public BulkOperationResultJson logOut() throws ValnoroSDKException {
        String request = "/sessions/logout";
        try {
            request=URIUtil.encodeQuery(request);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, request,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Calls toString on three fields of the request, so a null lastActionPerUser, pageNumber or
     * pageSize throws NullPointerException. In the room-scoped overload the paging values are
     * optional.
     */
    @Override
    public PagingItemListJson getActivityLog(GetDocumentActivityLogRequestJson getDocumentActivityLogRequestJson) throws ValnoroSDKException {
        String autocompleteRequest = "/documents/" + getDocumentActivityLogRequestJson.getDocumentGuid()+"/activityLog";
        try {
            autocompleteRequest=URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        autocompleteRequest+="?lastActionPerUser="+getDocumentActivityLogRequestJson.getLastActionPerUser().toString();
        autocompleteRequest+="&pageNumber="+getDocumentActivityLogRequestJson.getPageNumber().toString();
        autocompleteRequest+="&pageSize="+getDocumentActivityLogRequestJson.getPageSize().toString();
        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    /**
     * Workspace-level invitation: posts the InviteJson to /rooms/{workspaceGuid}/invite.
     */
    @Override
    public BulkOperationResultJson invite(String workspaceGuid, InviteJson inviteJson) throws ValnoroSDKException {
        String inviteWorkspaceRequest = "/rooms/"+workspaceGuid+"/invite";

        try {
            inviteWorkspaceRequest=URIUtil.encodeQuery(inviteWorkspaceRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, inviteWorkspaceRequest,APIRunner.getStringRepresentation(inviteJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Document-level invitation inside a workspace. The path contains both GUIDs, with the
     * workspace GUID first.
     */
    @Override
    public BulkOperationResultJson invite(String documentGuid, String workspaceGuid, InviteJson inviteJson) throws ValnoroSDKException {
        String inviteWorkspaceRequest = "/rooms/"+workspaceGuid+"/documents/"+documentGuid+"/invite";

        try {
            inviteWorkspaceRequest=URIUtil.encodeQuery(inviteWorkspaceRequest);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, inviteWorkspaceRequest,APIRunner.getStringRepresentation(inviteJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the settings request to /organizations/external/settings/simple/list and returns an
     * ItemListJson.
     */
    @Override
    public ItemListJson listExternalRepositoriesSimpleData(ListSimpleDataExternalRepositoriesSettingsJson listSimpleDataExternalRepositoriesSettingsJson) throws ValnoroSDKException {
        String request = "/organizations/external/settings/simple/list";


        try {
            request=URIUtil.encodeQuery(request);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, request,APIRunner.getStringRepresentation(listSimpleDataExternalRepositoriesSettingsJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Sorts the returned items in place by name, ignoring case, with a raw Comparator. Every item
     * must be a ListOrganizationWorkspaceRolesResponseJson with a non-null name. A null reply or
     * item list throws NullPointerException, and the list must allow modification.
     */
    @Override
    public ItemListJson listOrganizationWorkspaceRoles(ListOrganizationWorkspaceRolesRequestJson requestJson) throws ValnoroSDKException {
        String request = "/organizations/rooms/roles/list";


        try {
            request=URIUtil.encodeQuery(request);
        } catch (URIException e) {
        }

        ItemListJson items = APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, request,APIRunner.getStringRepresentation(requestJson, "3.0"), "application/json",ssid,null, "3.0");
        Collections.sort(items.getItems(), new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                ListOrganizationWorkspaceRolesResponseJson item1 = (ListOrganizationWorkspaceRolesResponseJson) a;
                ListOrganizationWorkspaceRolesResponseJson item2 = (ListOrganizationWorkspaceRolesResponseJson) b;

                return item1.getName().compareToIgnoreCase(item2.getName());
            }
        });

        return items;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public Pair<Integer, Integer> getExchangeLastCount() {
        return null;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public DropboxOAuthParamsJson getDropboxOAuthParameters(GetDropboxWorkspaceJson dropboxWorkspaceJson) throws ValnoroSDKException {
        return null;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public CheckDropboxAccessTokenResultJson hasDropboxAccessToken(GetDropboxWorkspaceJson dropboxWorkspaceJson) throws ValnoroSDKException {
        return null;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public TransientFolderJson saveTransientWorkspaceCredentials(SaveTransientWorkspaceCredentialsJson saveTransientWorkspaceCredentialsJson) throws ValnoroSDKException {
        return null;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public BulkOperationResultJson signOutDropboxWorkspace(GetDropboxWorkspaceJson dropboxWorkspaceJson) throws ValnoroSDKException {
        return null;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public TransientWorkspaceJson createDropboxWorkspace(CreateDropboxWorkspaceJson dropboxWorkspaceJson) throws ValnoroSDKException {
        return null;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public SubmitIfNewJson createNewDocument(CreateNewDocumentJson createNewDocumentJson) throws ValnoroSDKException {
        return null;
    }

    /**
     * Wraps the two UUIDs and calls documentReadConfirmed. The bulk result is dropped, so only an
     * exception shows a failure.
     */
    @Override
    public void addDocumentReadConfirmation(String documentUuid, String versionUuid) throws ValnoroSDKException {
        DocumentVersionReadConfirmedJson documentVersionReadConfirmedJson = new DocumentVersionReadConfirmedJson();
        documentVersionReadConfirmedJson.setDocumentUuid(documentUuid);
        documentVersionReadConfirmedJson.setVersionUuid(versionUuid);
        documentReadConfirmed(documentVersionReadConfirmedJson);
    }

    /**
     * Posts the read confirmation to /documents/read/confirmed and returns the bulk result.
     */
    public BulkOperationResultJson documentReadConfirmed(DocumentVersionReadConfirmedJson json) throws ValnoroSDKException {
        String url = "/documents/read/confirmed";
        try {
            url=URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url,APIRunner.getStringRepresentation(json, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Asks about a one-element set holding the version UUID. It is true only when the reply's
     * readConfirmed collection contains that UUID. A null collection gives false, and a null reply
     * throws NullPointerException.
     */
    @Override
    public boolean isDocumentReadConfirmed(String documentUuid, String versionUuid) throws ValnoroSDKException {
        ListVersionsReadConfirmationJson json = new ListVersionsReadConfirmationJson();
        Set<String> set = new HashSet<String>();
        set.add(versionUuid);
        json.setVersionUuids(set);
        ListVersionsReadConfirmationRetJson documentVersionReadConfirmedJson = listDocumentsVersionsReadConfirmed(json);
        return documentVersionReadConfirmedJson.getReadConfirmed() != null && documentVersionReadConfirmedJson.getReadConfirmed().contains(versionUuid);
    }

    /**
     * Posts the version UUIDs to /documents/read/confirmation/list; isDocumentReadConfirmed is
     * built on this.
     */
    public ListVersionsReadConfirmationRetJson listDocumentsVersionsReadConfirmed(ListVersionsReadConfirmationJson json) throws ValnoroSDKException {
        String url = "/documents/read/confirmation/list";
        try {
            url=URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ListVersionsReadConfirmationRetJson.class, APIHttpMethod.POST, url,APIRunner.getStringRepresentation(json, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the folder read-confirmation settings to /rooms/folders/read/confirmation/edit.
     */
    @Override
    public BulkOperationResultJson foldersReadConfirmationEdit(FolderReadConfirmationEditJson folderReadConfirmationEditJson) throws ValnoroSDKException {
        String url = "/rooms/folders/read/confirmation/edit";
        try {
            url=URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url,APIRunner.getStringRepresentation(folderReadConfirmationEditJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Posts the copy request to the path ending in "async" and returns the bulk result.
     */
    @Override
    public  BulkOperationResultJson copyMultipleDocumentsToExchange(CopyMultipleDocumentsToExchangeAsyncJson copyMultipleDocumentsToExchangeAsyncJson) throws ValnoroSDKException {
        String url = "/documents/copy/multiple/exchange/async";
        try {
            url=URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url,APIRunner.getStringRepresentation(copyMultipleDocumentsToExchangeAsyncJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * Wraps the transaction UUID in a TransactionInputJson and posts it to
     * /documents/transaction/status.
     */
    @Override
    public TransactionStatusJson getTransactionStatus(String transactionUuid) throws ValnoroSDKException {
        String url = "/documents/transaction/status";
        try {
            url=URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        TransactionInputJson transactionInputJson = new TransactionInputJson();
        transactionInputJson.setTransactionUUID(transactionUuid);
        return APIRunner.sendAPIRequest(TransactionStatusJson.class, APIHttpMethod.POST, url,APIRunner.getStringRepresentation(transactionInputJson, "3.0"), "application/json",ssid,null, "3.0");
    }

    /**
     * The same body, carrying only the device token, goes to the register or the unregister path
     * depending on the flag.
     */
    @Override
    public BulkOperationResultJson registerFcm(String token, boolean fcmRegister) throws ValnoroSDKException {
        String url;
        FcmRegisterJson json = new FcmRegisterJson();
        if (fcmRegister) {
            url = "/users/pushnotifications/register";
        } else {
            url = "/users/pushnotifications/unregister";
        }
        try {
            url= URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        json.setDeviceToken(token);
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the sharing request to /documents/{documentGuid}/annotations/share and returns the
     * bulk result.
     */
    @Override
    public BulkOperationResultJson shareUserDocumentAnnotation(String documentGuid, ShareDocumentAnnotationJson json) throws ValnoroSDKException {
        String url = "/documents/" + documentGuid + "/annotations/share";
        try {
            url= URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts with no body to /documents/{documentGuid}/chunks and maps the reply to
     * DocumentChunksJson.
     */
    @Override
    public DocumentChunksJson getDocumentChunksStatus(String documentGuid) throws ValnoroSDKException {
        String url = "/documents/" + documentGuid + "/chunks";
        try {
            url= URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(DocumentChunksJson.class, APIHttpMethod.POST, url, null, "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the request to /rooms/invite/messages and returns the messages as an ItemListJson.
     */
    @Override
    public ItemListJson getInviteMessages(InvitationMessagesJson json) throws ValnoroSDKException {
        String url = "/rooms/invite/messages";
        try {
            url= URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the listing request to /rooms/folders/permissions/requests/list. Only the request body
     * reaches the server.
     */
    @Override
    public ItemListJson listFolderPermissionRequests(ListFolderPermissionRequestsJson requestJson, Boolean isValid, Boolean downloadExternalIdentifiers) throws ValnoroSDKException {
        String request = "/rooms/folders/permissions/requests/list";
        try {
            request = URIUtil.encodeQuery(request);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, request, APIRunner.getStringRepresentation(requestJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the resolution to /rooms/folders/permissions/requests/resolve and returns the bulk
     * result.
     */
    @Override
    public BulkOperationResultJson resolveActionForFolderPermissionRequest(ResolveActionForFolderPermissionRequestJson requestJson) throws ValnoroSDKException {
        String request = "/rooms/folders/permissions/requests/resolve";
        try {
            request = URIUtil.encodeQuery(request);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, request, APIRunner.getStringRepresentation(requestJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Takes the folder request type, so the same ListLastResolvedFolderPermissionRequestsJson
     * serves the document and folder variants, and only the path differs.
     */
    @Override
    public ItemListJson listLastResolvedDocumentPermissionRequests(ListLastResolvedFolderPermissionRequestsJson requestJson, boolean returnResultOnWeb, Boolean downloadExternalIdentifiers) throws ValnoroSDKException {
        String url = "/documents/permissions/requests/listLastResolve";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(requestJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Folder variant: posts to /rooms/folders/permissions/requests/listLastResolve.
     */
    @Override
    public ItemListJson listLastResolvedFolderPermissionRequests(ListLastResolvedFolderPermissionRequestsJson requestJson, boolean returnResultOnWeb, boolean addExternalIdentifiers) throws ValnoroSDKException {
        String request = "/rooms/folders/permissions/requests/listLastResolve";
        try {
            request = URIUtil.encodeQuery(request);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, request, APIRunner.getStringRepresentation(requestJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts with no body to /organizations/permission/default/exchange/list and maps the reply to
     * PermissionTemplatePayloadJson.
     */
    @Override
    public PermissionTemplatePayloadJson listDefaultExchangePermissions() throws ValnoroSDKException {
        String request = "/organizations/permission/default/exchange/list";
        try {
            request = URIUtil.encodeQuery(request);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(PermissionTemplatePayloadJson.class, APIHttpMethod.POST, request, null, "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the support email to /organizations/support/email/send and returns the raw reply text.
     */
    @Override
    public String sendSupportEmail(SendSupportEmailJson json) throws ValnoroSDKException {
        String request = "/organizations/support/email/send";
        try {
            request = URIUtil.encodeQuery(request);
        } catch (URIException e) {
        }

        return APIRunner.sendAPIRequest(String.class, APIHttpMethod.POST, request, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts to /rooms/read/confirmation/unread and returns the paged unread documents.
     */
    @Override
    @ReturnCacheResultOnSyncedApiClient
    public PagingItemListJson listRoomDocumentsReadConfirmedUnread(RoomReadConfirmationUnreadJson json) throws ValnoroSDKException {
        String url = "/rooms/read/confirmation/unread";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts to /organizations/connectors/list and returns the connectors as an ItemListJson.
     */
    @Override
    public ItemListJson listExternalConnectors(ListExternalConnectorsJson json) throws ValnoroSDKException {
        String url = "/organizations/connectors/list";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Delegates to the shared private request. Apart from their annotations, this method and the
     * next one behave the same here.
     */
    @Override
    @ReturnCacheResultOnSyncedApiClient
    @ReturnFromMemCacheFirst
    public PagingItemListJson listDocumentsReadConfirmedUnread(ReadConfirmationUnreadJson json, String extIdentifier) throws ValnoroSDKException {
        return internalListDocumentsReadConfirmedUnread(json);
    }

    /**
     * Same request as listDocumentsReadConfirmedUnread: it delegates to the shared private method.
     */
    @Override
    public PagingItemListJson listDocumentsReadConfirmedUnreadReturnSyncedFromWeb(ReadConfirmationUnreadJson json, String extIdentifier) throws ValnoroSDKException {
        return internalListDocumentsReadConfirmedUnread(json);
    }

    /**
     * The single place both public variants reach. It posts the ReadConfirmationUnreadJson to
     * /documents/read/confirmation/unread.
     */
    private PagingItemListJson internalListDocumentsReadConfirmedUnread(ReadConfirmationUnreadJson json) throws ValnoroSDKException {
        String url = "/documents/read/confirmation/unread";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the items to star to /items/markFavorite and returns the bulk result.
     */
    @Override
    public BulkOperationResultJson markItemsStarred(MarkItemsStarredJson json) throws ValnoroSDKException {
        String url = "/items/markFavorite";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts to /items/allFavorites and returns the paged favorite items.
     */
    @Override
    @ReturnFromMemCacheFirst
    public PagingItemListJson getAllFavorites(ListAllFavoriteItemsJson json) throws ValnoroSDKException {
        String url = "/items/allFavorites";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts to /notifications/embedded/summary/list and returns an ItemListJson.
     */
    @Override
    public ItemListJson listSummaryEmbeddedNotifications(ListSummaryEmbeddedNotificationJson json) throws ValnoroSDKException {
        String url = "/notifications/embedded/summary/list";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts to /notifications/embedded/all/list and returns a paged list.
     */
    @Override
    public PagingItemListJson listAllEmbeddedNotificationsList(ListAllNotificationsJson json) throws ValnoroSDKException {
        String url = "/notifications/embedded/all/list";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the notifications to mark to /notifications/embedded/mark.
     */
    @Override
    public BulkOperationResultJson markEmbeddedNotifications(MarkEmbeddedNotificationJson json) throws ValnoroSDKException {
        String url = "/notifications/embedded/mark";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the notifications to delete to /notifications/embedded/delete.
     */
    @Override
    public BulkOperationResultJson deleteEmbeddedNotifications(DeleteEmbeddedNotificationJson json) throws ValnoroSDKException {
        String url = "/notifications/embedded/delete";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the DeviceTypeJson and maps the reply to UserDeviceNotificationTypeSettingsJson.
     */
    @Override
    public UserDeviceNotificationTypeSettingsJson getUserDeviceNotificationSettingsList(DeviceTypeJson json) throws ValnoroSDKException {
        String url = "/notifications/user/device/notifications/settings/list";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(UserDeviceNotificationTypeSettingsJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Returns false, because this class keeps no offline edits.
     */
    @Override
    public boolean wasUserDeviceNotificationSettingsListModifiedOffline() throws ValnoroSDKException {
        return false;
    }

    /**
     * Does nothing; there is no offline state to mark.
     */
    @Override
    public void markUserDeviceNotificationSettingsListAsSynced() throws ValnoroSDKException {
    }

    /**
     * Posts the full settings object to the device settings set path and returns the bulk result.
     */
    @Override
    public BulkOperationResultJson setUserDeviceNotificationSettings(UserDeviceNotificationTypeSettingsJson json) throws ValnoroSDKException {
        String url = "/notifications/user/device/notifications/settings/set";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts workspace notification settings to their set path and returns the bulk result.
     */
    @Override
    public BulkOperationResultJson setUserWorkspaceNotificationSettings(ListUserWorkspaceNotificationsSettingsJson json) throws ValnoroSDKException {
        String url = "/notifications/user/workspace/notifications/settings/set";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts with no body to /organizations/permission/default/workspace/list.
     */
    @Override
    public DefaultWorkspacePermissionsJson listDefaultWorkspacePermissions() throws ValnoroSDKException {
        String url = "/organizations/permission/default/workspace/list";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(DefaultWorkspacePermissionsJson.class, APIHttpMethod.POST, url, null, "application/json", ssid, null, "3.0");
    }

    /**
     * Posts to /items/recent/sharedWithMe and maps the reply to SharedWithMeListResponseJson.
     */
    @Override
    public SharedWithMeListResponseJson listRecentSharedWithMe(RecentSharedWithMeJson json) throws ValnoroSDKException {
        String url = "/items/recent/sharedWithMe";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(SharedWithMeListResponseJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts to /items/sharedWithMe, with the same reply type as listRecentSharedWithMe.
     */
    @Override
    public SharedWithMeListResponseJson listSharedWithMe(SharedWithMeJson json) throws ValnoroSDKException {
        String url = "/items/sharedWithMe";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(SharedWithMeListResponseJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the notification to hide to /notifications/hide.
     */
    @Override
    public BulkOperationResultJson hideEmbeddedNotification(HideNotificationJson json) throws ValnoroSDKException {
        String url = "/notifications/hide";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts to the transient workspace mount path. Unlike the transient create path, this one has
     * no "/3.0" prefix.
     */
    @Override
    public MountDropboxSharedFolderResultJson mountDropboxSharedFolder(MountDropboxSharedFolderJson json) throws ValnoroSDKException {
        String url = "/transient/workspace/mountDropboxSharedFolder";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(MountDropboxSharedFolderResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Lists favorites as an SDS search for starred documents and asks for all starred documents. A
     * null search string is sent as "*:*". When ServerDependentValues holds a TRANSIENT_FAVORITES
     * value, starred transient documents from three workspace types are also included.
     */
    @Override
    public PagingItemListJson listFavoriteDocuments(ApiDocumentOrderSDS orderSDS, boolean orderAscending, Integer pageNumber, Integer pageSize, String searchString) throws ValnoroSDKException {
        SearchDocumentsSdsJson searchDocumentsSdsJson = new SearchDocumentsSdsJson();
        searchDocumentsSdsJson.setDocumentOrder(orderSDS);
        searchDocumentsSdsJson.setOrderAscending(orderAscending);
        searchDocumentsSdsJson.setPageNumber(pageNumber);
        searchDocumentsSdsJson.setPageSize(pageSize);
        searchDocumentsSdsJson.setSearchString(searchString == null ? "*:*" : searchString);
        searchDocumentsSdsJson.setStarred(TrueFalseEither.TRUE);
        searchDocumentsSdsJson.setAllStarredDocuments(true);
        if (ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_FAVORITES) != null) {
            searchDocumentsSdsJson.setIncludeStarredTransientDocuments(Boolean.TRUE);
            Set<String> workspaceTypes = new HashSet<String>();
            workspaceTypes.add("LOCAL_WORKSPACE");
            workspaceTypes.add("EXTERNAL_WORKSPACE");
            workspaceTypes.add("TRANSIENT_WORKSPACE");
            searchDocumentsSdsJson.setWorkspaceTypes(workspaceTypes);
        }
        return searchDocuments(searchDocumentsSdsJson);
    }

    /**
     * Runs two searches, SDS then VDR, both descending whatever orderAscending says, and appends
     * the VDR hits after the SDS ones with no merged sort. For example, page 2 of size 20 with 20
     * and 5 hits builds the result from 40 (pageSize times pageNumber), 25 and the 25 items. A
     * null orderSDS, pageSize or pageNumber throws NullPointerException.
     */
    @Override
    public PagingItemListJson listFavoriteDocuments2Calls(ApiDocumentOrderSDS orderSDS, boolean orderAscending, Integer pageNumber, Integer pageSize, String searchString) throws ValnoroSDKException {
        SearchDocumentsSdsJson searchDocumentsSdsJson = new SearchDocumentsSdsJson();
        searchDocumentsSdsJson.setDocumentOrder(orderSDS);
        searchDocumentsSdsJson.setOrderAscending(false);
        searchDocumentsSdsJson.setPageNumber(pageNumber);
        searchDocumentsSdsJson.setPageSize(pageSize);
        searchDocumentsSdsJson.setSearchString(searchString == null ? "*:*" : searchString);
        searchDocumentsSdsJson.setStarred(TrueFalseEither.TRUE);
        PagingItemListJson exchangeFavorites = searchDocuments(searchDocumentsSdsJson);

        SearchDocumentsVdrJson searchDocumentsVdrJson = new SearchDocumentsVdrJson();
        // Only NAME maps to the VDR NAME order; every other SDS order becomes LAST_UPDATED.
        searchDocumentsVdrJson.setDocumentOrder(orderSDS.compareTo(ApiDocumentOrderSDS.NAME) == 0 ? ApiDocumentOrderVDR.NAME : ApiDocumentOrderVDR.LAST_UPDATED);
        searchDocumentsVdrJson.setOrderAscending(false);
        searchDocumentsVdrJson.setPageNumber(pageNumber);
        searchDocumentsVdrJson.setPageSize(pageSize);
        searchDocumentsVdrJson.setSearchString(searchString == null ? "*:*" : searchString);
        searchDocumentsVdrJson.setStarred(TrueFalseEither.TRUE);
        PagingItemListJson workspaceFavorites = searchDocuments(searchDocumentsVdrJson);

        // The SDS reply's own list is extended in place, so it must allow modification. The raw
        // List skips element type checks.
        List items = exchangeFavorites.getItems();
        items.addAll(workspaceFavorites.getItems());
        return new PagingItemListJson(pageSize.intValue() * pageNumber.intValue(), items.size(), items);
    }

    /**
     * Posts with no body to /documents/last/list and copies the items, in server order, into a new
     * LastDocsWithActivityJson. A null reply gives null. A zero or null total, or an empty item
     * list, gives a new LastDocsWithActivityJson from its no-argument constructor.
     */
    @Override
    @ReturnCacheResultOnSyncedApiClient
    public LastDocsWithActivityJson listRecentDocuments(ApiDocumentOrderSDS orderSDS, boolean orderAscending, Integer pageNumber, Integer pageSize, String searchString) throws ValnoroSDKException {
        String url = "/documents/last/list";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        LastDocsWithActivityJson lastDocsWithActivityJson = APIRunner.sendAPIRequest(LastDocsWithActivityJson.class, APIHttpMethod.POST, url, null, "application/json", ssid, null, "3.0");
        if (lastDocsWithActivityJson == null) {
            return null;
        }
        LastDocsWithActivityJson result = new LastDocsWithActivityJson();
        ArrayList<LastDocWithActivityJson> recentDocuments = new ArrayList<LastDocWithActivityJson>();
        // This object is returned only when there are items. The empty case at the end returns a
        // different, freshly built object.
        result.setTotal(0);
        result.setItems(recentDocuments);
        if (lastDocsWithActivityJson.getTotal() != null && lastDocsWithActivityJson.getTotal().intValue() != 0 && lastDocsWithActivityJson.getItems() != null
                && lastDocsWithActivityJson.getItems().size() != 0) {
            for (LastDocWithActivityJson lastDocWithActivityJson : lastDocsWithActivityJson.getItems()) {
                // Boolean.TRUE.equals treats a null transient flag as false, so such items are
                // copied without changes.
                if (Boolean.TRUE.equals(lastDocWithActivityJson.getTransient())) {
                    DocumentJson transientDocumentJson = lastDocWithActivityJson.getTransientDocumentJson();
                    // When the transient document is missing, the iManage one is used. If both are
                    // null, the check below throws NullPointerException.
                    if (transientDocumentJson == null) {
                        transientDocumentJson = lastDocWithActivityJson.getImanageDocumentJson();
                    }
                    // iManage documents get their parent added
                    if (transientDocumentJson.getExternalRepositoryData() != null
                            && ExternalRepositoryShowValue.IMANAGE.equals(transientDocumentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository())
                            || transientDocumentJson.getExternalRepositoryData() != null
                            && ExternalRepositoryShowValue.IMANAGE_CLOUD.equals(transientDocumentJson.getExternalRepositoryData().getExternalIdentifier().getExternalRepository())) {
                        // The document with its parent added always goes into the
                        // ImanageDocumentJson slot, even when the source was the transient
                        // document.
                        lastDocWithActivityJson.setImanageDocumentJson(IManageUtil.addIManageDocumentParentToDocumentJson(transientDocumentJson));
                    }
                }
                recentDocuments.add(lastDocWithActivityJson);
            }
            // The total is the number of items copied, which equals the server's item count.
            result.setTotal(recentDocuments.size());
            result.setItems(recentDocuments);
            return result;
        }
        return new LastDocsWithActivityJson();
    }

    /**
     * Posts the selection to /rooms/documents/mark; the room is named only in the body.
     */
    @Override
    public BulkOperationResultJson mark(MarkDocumentsSelectionJson json) throws ValnoroSDKException {
        String url = "/rooms/documents/mark";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Same path and body type as markDocuments, so either method sends the same request.
     */
    @Override
    public BulkOperationResultJson mark(MarkDocumentsSelectionSdsJson json) throws ValnoroSDKException {
        String url = "/documents/mark";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Room-scoped mark: posts the VDR selection to /rooms/{roomGuid}/documents/mark.
     */
    @Override
    public BulkOperationResultJson mark(String roomGuid, MarkDocumentsSelectionVdrJson json) throws ValnoroSDKException {
        String url = "/rooms/" + roomGuid + "/documents/mark";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the documents to lock to /rooms/documents/lock and returns the bulk result.
     */
    @Override
    public BulkOperationResultJson lockDocuments(LockDocumentsRequestJson json) throws ValnoroSDKException {
        String url = "/rooms/documents/lock";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Counterpart of lockDocuments, posting to /rooms/documents/unlock.
     */
    @Override
    public BulkOperationResultJson unlockDocuments(UnlockDocumentsRequestJson json) throws ValnoroSDKException {
        String url = "/rooms/documents/unlock";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * A null or empty version UUID goes to downloadProtectedPdfForAndroid. Otherwise it builds the
     * same hashed path with a versionUuid parameter after blockCipherMode=CTR.
     */
    @Override
    public InputStream downloadProtectedPdfVersion(String documentUUID, String versionUUID) throws ValnoroSDKException {
        if (TextUtils.isEmpty(versionUUID)) {
            return downloadProtectedPdfForAndroid(documentUUID);
        }
        String md5Hex = "";
        try {
            md5Hex = HashUtils.getMD5HashHexForDocGUID(documentUUID);
        } catch (NoSuchAlgorithmException e) {
            WDLog.getLog().printStackTrace(e);
        }
        String autocompleteRequest = "/documents/"+documentUUID+"/download/PDF/android-"+md5Hex+"?blockCipherMode=CTR&versionUuid="+versionUUID;
        try {
            autocompleteRequest= URIUtil.encodeQuery(autocompleteRequest);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(InputStream.class, APIHttpMethod.GET, autocompleteRequest,null, "application/json",ssid,null, "3.0");
    }

    @Override
    public BulkOperationResultJson logAction(String documentGuid, CreateActivityLogRecordJson json) throws ValnoroSDKException {
        // The activity record is posted to /documents/{documentGuid}/logAction with the document
        // GUID in the path.
        String url = "/documents/" + documentGuid + "/logAction";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        // The reply is read as text and dropped, and the method always returns null, so callers get
        // no bulk result from this call.
        APIRunner.sendAPIRequest(String.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
        return null;
    }

    /**
     * Posts the DocuSignUploadJson and maps the reply to DocuSignURLJson.
     */
    @Override
    public DocuSignURLJson uploadToDocuSign(DocuSignUploadJson json) throws ValnoroSDKException {
        String url = "/documents/docuSignUpload";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(DocuSignURLJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the group manager changes to /rooms/group/managers/edit.
     */
    @Override
    public BulkOperationResultJson editManagersToGroup(EditManagersOnGroupJson json) throws ValnoroSDKException {
        String url = "/rooms/group/managers/edit";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the type filter to /rooms/list. Unlike listRooms, it returns the server's list without
     * filtering or sorting.
     */
    @Override
    public ItemListJson listRoomsByType(ListRoomsByTypeJson json) throws ValnoroSDKException {
        String url = "/rooms/list";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts to /documents/comment/list and returns the comments as an ItemListJson.
     */
    @Override
    public ItemListJson listComments(ListDocumentCommentsJson json) throws ValnoroSDKException {
        String url = "/documents/comment/list";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the new comment to /documents/comment/create and maps the reply to
     * CreateNewCommentResultJson.
     */
    @Override
    public CreateNewCommentResultJson createNewComment(CreateNewCommentJson json) throws ValnoroSDKException {
        String url = "/documents/comment/create";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(CreateNewCommentResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the comment to delete to /documents/comment/delete.
     */
    @Override
    public BulkOperationResultJson deleteComment(DeleteCommentJson json) throws ValnoroSDKException {
        String url = "/documents/comment/delete";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the edited comment to /documents/comment/update.
     */
    @Override
    public BulkOperationResultJson updateComment(UpdateCommentJson json) throws ValnoroSDKException {
        String url = "/documents/comment/update";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(json, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the request body to /documents/permissions/requests/list; the two Boolean arguments
     * are not part of the request.
     */
    @Override
    public ItemListJson listDocumentsPermissionRequests(ListDocumentsPermissionRequestsJson requestJson, Boolean isValid, Boolean downloadExternalIdentifiers) throws ValnoroSDKException {
        String request = "/documents/permissions/requests/list";
        try {
            request = URIUtil.encodeQuery(request);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, request, APIRunner.getStringRepresentation(requestJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Posts the resolution to /documents/permissions/requests/resolve.
     */
    @Override
    public BulkOperationResultJson resolveActionForDocumentPermissionRequest(ResolveActionForDocumentPermissionRequestJson requestJson) throws ValnoroSDKException {
        String request = "/documents/permissions/requests/resolve";
        try {
            request = URIUtil.encodeQuery(request);
        } catch (URIException e) {
        }
        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, request, APIRunner.getStringRepresentation(requestJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Returns null rather than checking anything against a local store.
     */
    @Override
    public FolderAndDocumentList areSavedForOfflineDocuments(FolderAndDocumentList folderAndDocumentList) throws ValnoroSDKException {
        return null;
    }

    /**
     * Does nothing; there is no recent list held here.
     */
    @Override
    public void clearAllRecent() {
    }

    /**
     * Does nothing; no folder contents are stored locally.
     */
    @Override
    public void deleteAllSubItemsFromFolder(String roomGuid, Set<Integer> folderIds) {
    }

    /**
     * Returns null; no cached entities exist here.
     */
    @Override
    public CachedEntities getCachedEntitiesForExchange(boolean sharedWithMe) {
        return null;
    }

    /**
     * Returns null for any folder.
     */
    @Override
    public CachedEntities getCachedEntitiesInFolder(String roomGuid, Integer folderId, boolean recursive) {
        return null;
    }

    /**
     * Returns null for any document.
     */
    @Override
    public Date getDocumentLastUpdate(String documentGuid, boolean recursive) {
        return null;
    }

    /**
     * Returns null for any room.
     */
    @Override
    public CachedEntities getEntitiesMarkedForCache(String roomGuid) {
        return null;
    }

    /**
     * Returns null for any folder.
     */
    @Override
    public Date getFolderLastUpdate(String folderGuid, boolean recursive) {
        return null;
    }

    /**
     * Returns null; no logged action is kept.
     */
    @Override
    public String getLoggedAction() {
        return null;
    }

    /**
     * Returns null without counting favorites.
     */
    @Override
    public Integer getMarkedFavoritesCount() {
        return null;
    }

    /**
     * Returns null for any folder.
     */
    @Override
    public CachedEntities getNonCachedEntitiesInFolder(String roomGuid, Integer folderId, boolean recursive) {
        return null;
    }

    /**
     * Returns null; setPendingReadAckLastCount stores nothing for this to return.
     */
    @Override
    public Integer getPendingReadAckLastCount() {
        return null;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public Integer getSavedForOfflineLastCount() {
        return null;
    }

    /**
     * Returns null for every combination of arguments.
     */
    @Override
    public Integer getTotalNumberOfFilesInFolder(boolean isExchange, boolean sharedWithMe, Integer folderId) {
        return null;
    }

    /**
     * Returns null without sending a request.
     */
    @Override
    public List<Integer> getWorkspaceIds(boolean includeTransient) throws ValnoroSDKException {
        return null;
    }

    /**
     * Returns null for any workspace.
     */
    @Override
    public Date getWorkspaceLastUpdate(String workspaceGuid, boolean recursive) {
        return null;
    }

    /**
     * Returns null whatever forcedPin is.
     */
    @Override
    public List<Integer> getWorkspacesWithOfflineFiles(Boolean forcedPin) {
        return null;
    }

    /**
     * Returns a null Boolean, not false, so callers must check for null before unboxing.
     */
    @Override
    public Boolean isDocumentMarkedFavorite(String documentGuid) {
        return null;
    }

    /**
     * Returns false for every room and folder.
     */
    @Override
    public boolean isDoneSaveForOffline(String roomGuid, Integer folderId) throws ValnoroSDKException {
        return false;
    }

    /**
     * Returns null rather than a pair of flags.
     */
    @Override
    public Pair<Boolean, Boolean> isExchangeMarkedForOffline() {
        return null;
    }

    /**
     * Returns false for every folder.
     */
    @Override
    public boolean isFolderContainsFilesMarkedForOfflineRecursively(String folderGuid) throws ValnoroSDKException {
        return false;
    }

    /**
     * Returns false for every room and folder.
     */
    @Override
    public boolean isMarkedForOffline(Integer roomId, Integer folderId) {
        return false;
    }

    /**
     * Returns false for every workspace.
     */
    @Override
    public boolean isWorkspaceForcedPin(String workspaceGuid) throws ValnoroSDKException {
        return false;
    }

    /**
     * Returns false for every workspace.
     */
    @Override
    public boolean isWorkspacerContainsFilesMarkedForOfflineRecursively(String workspaceGuid) throws ValnoroSDKException {
        return false;
    }

    /**
     * Returns null without sending the ListRoomsByTypeJson. listRoomsByType posts the same type to
     * /rooms/list.
     */
    @Override
    @ReturnFromMemCacheFirst
    public ItemListJson listMatters(ListRoomsByTypeJson json) throws ValnoroSDKException {
        return null;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public PagingItemListJson listRecentWSFolders(ApiDocumentOrderSDS orderSDS, boolean orderAscending, Integer pageNumber, Integer pageSize, String searchString, Integer workspaceId) {
        return null;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public PagingItemListJson listSavedForOfflineItems(ApiDocumentOrderSDS orderSDS, boolean orderAscending, Integer pageNumber, Integer pageSize, String searchString) {
        return null;
    }

    /**
     * Returns null without any request.
     */
    @Override
    public PagingItemListJson listSavedForOfflineWS(ApiDocumentOrderSDS orderSDS, Integer pageNumber, Integer pageSize, String searchString) {
        return null;
    }

    /**
     * One-argument overload, not part of the interface; it does nothing.
     */
    public void markExchangeFolderForOffline(boolean sharedWithMe) {
    }

    /**
     * Does nothing for either flag value.
     */
    @Override
    public void markExchangeFolderForOffline(boolean sharedWithMe, boolean markForOffline) {
    }

    /**
     * Does nothing; nothing is marked.
     */
    @Override
    public void markForCache(String roomGuid, Integer folderId, String documentGuid, boolean markForCache) {
    }

    /**
     * Does nothing; the date argument is not stored.
     */
    @Override
    public void markItemAsFavorite(String roomGuid, Integer folderId, String documentGuid, boolean favorite, long date) {
    }

    /**
     * Returns null without counting comments.
     */
    @Override
    public Integer numberUnreadComments(String documentGuid) {
        return null;
    }

    /**
     * Does nothing; no documents are held locally.
     */
    @Override
    public void removeDocuments(Set<String> documentGuids) {
    }

    /**
     * Returns null; nothing is removed.
     */
    @Override
    public List<String> removeExchangeFolderFromCache(boolean sharedWithMe) {
        return null;
    }

    /**
     * Returns null; nothing is removed.
     */
    @Override
    public List<String> removeFolderFromCache(String roomGuid, Integer folderId) {
        return null;
    }

    /**
     * Does nothing; getLoggedAction returns null in any case.
     */
    @Override
    public void removeLoggedAction(String action) {
    }

    /**
     * Does nothing.
     */
    @Override
    public void resetWorkspaceFileCount(String workspaceGuid) {
    }

    /**
     * Does nothing, so getPendingReadAckLastCount still returns null afterwards.
     */
    @Override
    public void setPendingReadAckLastCount(Integer count) {
    }

    /**
     * Does nothing.
     */
    @Override
    public void updateCacheable(String documentGuid, boolean cacheable) {
    }

    /**
     * Does nothing.
     */
    @Override
    public void updateLastCached(String roomGuid, Integer folderId, String documentGuid) {
    }

    /**
     * Does nothing.
     */
    @Override
    public void updateLastCached(String roomGuid, Integer folderId, String documentGuid, Date date, boolean recursive) {
    }

    /**
     * Does nothing.
     */
    @Override
    public void updateLastUsageDate(String roomGuid, Integer folderId, String documentGuid, long date) {
    }

    /**
     * Does nothing; like the overload above, this variant that takes a folder GUID stores nothing.
     */
    @Override
    public void updateLastUsageDate(String roomGuid, String folderGuid, String documentGuid, long date) {
    }


}
