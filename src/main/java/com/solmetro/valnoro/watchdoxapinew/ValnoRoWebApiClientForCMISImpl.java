/*
 * Sends room, folder, document, comment and permission operations to per-backend endpoints
 * whenever the GUIDs they carry pass the IManageUtil or ValnoroSdkCmis tests, and hands every
 * other call to the inherited client. Each routed method copies the caller's generic request into
 * a backend-specific request object and posts it with APIRunner.sendAPIRequest, using the
 * inherited ssid. Many /imanage/ replies are turned back into the generic reply type with an
 * IManageUtil converter, so callers get the same type from every branch. Several methods have no
 * routing test and always reach one fixed endpoint: the getDropbox, sign-in, sign-out, credential,
 * license and matter-listing calls. The class declares no fields, and each method is a single
 * request with no ordering between methods.
 */
package com.solmetro.valnoro.watchdoxapinew;

import android.text.TextUtils;
import android.util.Pair;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.watchdoxapi.utils.HashUtils;
import com.valnoro.api.sdk.APIHttpMethod;
import com.valnoro.api.sdk.APIRunner;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.BlockCipherMode;
import com.valnoro.api.sdk.enums.ConversionModuleStatus;
import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.api.sdk.enums.TransientInitiateConversionFileFormat;
import com.valnoro.api.sdk.json.AcquireIManageLicenseRequestJson;
import com.valnoro.api.sdk.json.AcquireTransientLicenseResponseJson;
import com.valnoro.api.sdk.json.AddDocumentEntityJson;
import com.valnoro.api.sdk.json.AddDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.AddEntitiesIManageJson;
import com.valnoro.api.sdk.json.AddEntitiesTransientJson;
import com.valnoro.api.sdk.json.AddFolderEntityJson;
import com.valnoro.api.sdk.json.AddFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.AddIManageDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.AddIManageFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.AddTransientDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.AddTransientFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.ChangeEntitiesTransientJson;
import com.valnoro.api.sdk.json.ChangeEntitiesVdrJson;
import com.valnoro.api.sdk.json.ChangeImanageEntitiesTransientJson;
import com.valnoro.api.sdk.json.CheckDropboxAccessTokenResultJson;
import com.valnoro.api.sdk.json.CheckIManageCredential;
import com.valnoro.api.sdk.json.CheckIManageCredentialJson;
import com.valnoro.api.sdk.json.CheckIManageCredentialResultJson;
import com.valnoro.api.sdk.json.CreateActivityLogRecordJson;
import com.valnoro.api.sdk.json.CreateDropboxWorkspaceJson;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.CreateIManageActivityLogRecordJson;
import com.valnoro.api.sdk.json.CreateIManageFolderJson;
import com.valnoro.api.sdk.json.CreateNewCommentJson;
import com.valnoro.api.sdk.json.CreateNewCommentResultJson;
import com.valnoro.api.sdk.json.CreateNewDocumentJson;
import com.valnoro.api.sdk.json.CreateNewTransientCommentJson;
import com.valnoro.api.sdk.json.CreateNewTransientCommentResultJson;
import com.valnoro.api.sdk.json.CreateTransientActivityLogRecordJson;
import com.valnoro.api.sdk.json.CreateTransientFolderJson;
import com.valnoro.api.sdk.json.CreateiManageWorkspaceCredentialsJson;
import com.valnoro.api.sdk.json.DeleteCommentJson;
import com.valnoro.api.sdk.json.DeleteDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.DeleteFolderJson;
import com.valnoro.api.sdk.json.DeleteIManageDocumentsAndFoldersJson;
import com.valnoro.api.sdk.json.DeleteRoomJson;
import com.valnoro.api.sdk.json.DeleteTransientCommentJson;
import com.valnoro.api.sdk.json.DeleteTransientDocumentsAndFoldersJson;
import com.valnoro.api.sdk.json.DeleteTransientWorkspaceJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.DocumentLicenseJson;
import com.valnoro.api.sdk.json.DownloadEncryptedIManageDocumentJson;
import com.valnoro.api.sdk.json.DownloadEncryptedTransientDocumentRequestJson;
import com.valnoro.api.sdk.json.DownloadIManagePdfJson;
import com.valnoro.api.sdk.json.DownloadTransientPdfForAndroidJson;
import com.valnoro.api.sdk.json.DropboxOAuthParamsJson;
import com.valnoro.api.sdk.json.EditFoldersAndDocumentsSettingsBulkJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GenerateTransientDocumentGuidJson;
import com.valnoro.api.sdk.json.GetDropboxWorkspaceJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.GetIManageDocumentActivityLogRequestJson;
import com.valnoro.api.sdk.json.GetIManageFolderInfoJson;
import com.valnoro.api.sdk.json.GetTransientDocumentActivityLogRequestJson;
import com.valnoro.api.sdk.json.GetTransientFolderInfoJson;
import com.valnoro.api.sdk.json.GroupAndMembersJson;
import com.valnoro.api.sdk.json.GuidJson;
import com.valnoro.api.sdk.json.IManageDocumentInfo;
import com.valnoro.api.sdk.json.IManageDocumentJson;
import com.valnoro.api.sdk.json.IManageFolderJson;
import com.valnoro.api.sdk.json.IManageInitiateConversionJson;
import com.valnoro.api.sdk.json.IManageInvite;
import com.valnoro.api.sdk.json.IManageMatterJson;
import com.valnoro.api.sdk.json.InviteJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListDocumentCommentsJson;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.ListFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListIManageFoldersAndDocumentsJson;
import com.valnoro.api.sdk.json.ListIManageMattersJson;
import com.valnoro.api.sdk.json.ListIManagePermissionDetailsJson;
import com.valnoro.api.sdk.json.ListLastResolvedFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListLastResolvedTransientDocumentPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListLastResolvedTransientFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.ListRoomsByTypeJson;
import com.valnoro.api.sdk.json.ListTransientDocumentCommentsJson;
import com.valnoro.api.sdk.json.ListTransientDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListTransientFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListTransientFoldersAndDocumentsJson;
import com.valnoro.api.sdk.json.ListTransientPermissionDetailsJson;
import com.valnoro.api.sdk.json.MarkDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.MarkIManageWorkspaceStarredJson;
import com.valnoro.api.sdk.json.MarkItemsStarredJson;
import com.valnoro.api.sdk.json.MoveJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.PermissionFromUserJson;
import com.valnoro.api.sdk.json.PermittedEntityFromUserJson;
import com.valnoro.api.sdk.json.RenameFolderJson;
import com.valnoro.api.sdk.json.RenameImanageDocumentJson;
import com.valnoro.api.sdk.json.RenameImanageFolderJson;
import com.valnoro.api.sdk.json.RenameTransientDocumentJson;
import com.valnoro.api.sdk.json.RenameTransientFolderJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForIManageDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForIManageFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForTransientDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.ResolveActionForTransientFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.SaveTransientWorkspaceCredentialsJson;
import com.valnoro.api.sdk.json.SendEmailBulkJson;
import com.valnoro.api.sdk.json.SendEmailsToIManageDocuments;
import com.valnoro.api.sdk.json.StarredTransientDocumentsJson;
import com.valnoro.api.sdk.json.SubmitDocumentVdrJson;
import com.valnoro.api.sdk.json.SubmitIManageDocumentResultJson;
import com.valnoro.api.sdk.json.SubmitIManageDocumentVdrJson;
import com.valnoro.api.sdk.json.SubmitIManageVersionVdrJson;
import com.valnoro.api.sdk.json.SubmitIfNewIManageDocumentJson;
import com.valnoro.api.sdk.json.SubmitIfNewJson;
import com.valnoro.api.sdk.json.SubmitTransientDocumentResultJson;
import com.valnoro.api.sdk.json.SubmitTransientDocumentVdrJson;
import com.valnoro.api.sdk.json.SubmitTransientVersionVdrJson;
import com.valnoro.api.sdk.json.TransientDocumentInfoJson;
import com.valnoro.api.sdk.json.TransientDocumentInviteJson;
import com.valnoro.api.sdk.json.TransientDocumentLicenseJson;
import com.valnoro.api.sdk.json.TransientEditFoldersAndDocumentsSettingsBulkJson;
import com.valnoro.api.sdk.json.TransientFolderJson;
import com.valnoro.api.sdk.json.TransientInitiateConversionJson;
import com.valnoro.api.sdk.json.TransientInitiateConversionResultJson;
import com.valnoro.api.sdk.json.TransientInviteJson;
import com.valnoro.api.sdk.json.TransientMoveJson;
import com.valnoro.api.sdk.json.TransientWorkspaceJson;
import com.valnoro.api.sdk.json.UnStarredTransientDocumentsJson;
import com.valnoro.api.sdk.json.UpdateCommentJson;
import com.valnoro.api.sdk.json.UpdateDocumentJson;
import com.valnoro.api.sdk.json.UpdateTransientCommentJson;
import com.valnoro.api.sdk.json.ValidateDownloadDocumentsSelectionVdrJson;
import com.valnoro.api.sdk.json.ValidateDownloadTransientDocumentsJson;
import com.valnoro.api.sdk.json.VdrRevokePermissionJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.httpclient.URIException;

/**
 * Routes each SDK call by the kind of GUID it receives. The IManageUtil tests decide the /imanage/
 * endpoints, the ValnoroSdkCmis tests decide the /transient/ endpoints, and anything neither
 * accepts goes to ValnoRoWebApiClientImpl unchanged. CMIS GUIDs are turned into the workspace
 * GUID plus the path or item id those endpoints expect, and every request body is serialized with
 * API version "3.0". Where both tests sit side by side the IManageUtil test comes first, so
 * swapping them changes which endpoint a room reaches whenever both tests accept it.
 */
public class ValnoRoWebApiClientForCMISImpl extends ValnoRoWebApiClientImpl {
    /**
     * Passes all four settings straight to ValnoRoWebApiClientImpl and adds nothing else. The ssid
     * that every request in this class sends is the one the superclass keeps from this call.
     */
    public ValnoRoWebApiClientForCMISImpl (String baseUrl, String ssid, String apiVersion, boolean ignoreSsl) {
        super(baseUrl, ssid, apiVersion, ignoreSsl);
    }

    /**
     * Has no routing test. The caller's workspace JSON is serialized unchanged and posted to the
     * fixed transient path, and the reply is parsed as DropboxOAuthParamsJson. This URL has no
     * "/3.0" prefix, unlike many URLs further down. The API version still reaches APIRunner as its
     * last argument.
     */
    public DropboxOAuthParamsJson getDropboxOAuthParameters(GetDropboxWorkspaceJson getDropboxWorkspaceJson) throws ValnoroSDKException {

        String url = "/transient/workspace/getDropboxOauthParams";
        try {
            // URIUtil here resolves to the nested class at the bottom of this class, whose
            // encodeQuery returns its argument, so url keeps the literal path. The try block
            // compiles only because encodeQuery declares URIException, which makes the empty catch
            // legal even though the body never throws it. The same pattern recurs in most methods
            // below.
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
            //@empty
        }

        return APIRunner.sendAPIRequest(DropboxOAuthParamsJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(getDropboxWorkspaceJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Same shape as getDropboxOAuthParameters: an unconditional POST of the same request type,
     * with the reply parsed as CheckDropboxAccessTokenResultJson. No GUID is inspected, so the
     * caller must already know the workspace belongs to this backend.
     */
    public CheckDropboxAccessTokenResultJson hasDropboxAccessToken(GetDropboxWorkspaceJson getDropboxWorkspaceJson) throws ValnoroSDKException {

        String url = "/transient/workspace/hasDropboxAccessToken";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
            //@empty
        }

        return APIRunner.sendAPIRequest(CheckDropboxAccessTokenResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(getDropboxWorkspaceJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Unconditional POST. The reply is parsed as TransientWorkspaceJson, the type the other
     * transient workspace endpoints in this class use for a workspace.
     */
    public TransientWorkspaceJson createDropboxWorkspace(CreateDropboxWorkspaceJson createDropboxWorkspaceJson) throws ValnoroSDKException {

        String url = "/transient/workspace/createDropboxWorkspace";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
            //@empty
        }

        return APIRunner.sendAPIRequest(TransientWorkspaceJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(createDropboxWorkspaceJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Takes the same GetDropboxWorkspaceJson as the two lookups above and returns the server's
     * BulkOperationResultJson for the sign-out. No routing and no fallback to the superclass.
     */
    public BulkOperationResultJson signOutDropboxWorkspace(GetDropboxWorkspaceJson getDropboxWorkspaceJson) throws ValnoroSDKException {

        String url = "/transient/workspace/signOutDropbox";
        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
            //@empty
        }

        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(getDropboxWorkspaceJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Returns null rather than an empty list, so every caller has to check for null before
     * iterating over the result.
     */
    public List<Pair<String,String>> listCachedDocumentConfirmation() {
        //will not be supported for CMIS
        return null;
    }

    /**
     * The body is empty, so this method never throws even though it declares ValnoroSDKException,
     * and a caller's error handling around it never runs.
     */
    public void markDocumentConfirmationSentToServer(String documentConfirmationUuid, String errorMessage) throws ValnoroSDKException {
        //will not be supported for CMIS
    }

    /**
     * Routes on the room GUID carried inside the request. The IManageUtil test runs first, so a
     * GUID that both tests accept reaches /imanage/. Each backend branch builds a new request
     * type, and any other room passes the untouched request to the superclass.
     */
    public FolderJson createFoldersInFolder(CreateFolderJson createFolderJson) throws ValnoroSDKException {

        if (IManageUtil.isImanage(createFolderJson.getRoomGuid())) {

            CreateIManageFolderJson createIManageFolderJson = new CreateIManageFolderJson();
            // The /imanage/ workspace GUID comes from ValnoroSdkCmis.getWorkspaceCmisGuid. The
            // parent GUID is copied unconverted into the parent item id, so the caller's parent
            // GUID must already be the id the endpoint expects.
            createIManageFolderJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(createFolderJson.getRoomGuid()));
            createIManageFolderJson.setName(createFolderJson.getName());
            createIManageFolderJson.setParentItemId(createFolderJson.getParentGuid());

            // The reply is read as IManageFolderJson rather than FolderJson, which is why a
            // conversion step follows before returning.
            IManageFolderJson iManageFolderJson = APIRunner.sendAPIRequest(IManageFolderJson.class, APIHttpMethod.POST, "/imanage/workspace/folder/create", APIRunner.getStringRepresentation(createIManageFolderJson, "3.0"), "application/json", ssid, null, "3.0");
            // The reply's room UUID is overwritten with the derived workspace GUID before
            // conversion. The converter therefore receives the value set here, not whatever came
            // back in that field.
            iManageFolderJson.setRoomUUID(ValnoroSdkCmis.getWorkspaceCmisGuid(createFolderJson.getRoomGuid()));

            return IManageUtil.convertIManageFolderJsonToFolderJson(iManageFolderJson);

        } else if (ValnoroSdkCmis.isWorkspaceCmis(createFolderJson.getRoomGuid())){

            CreateTransientFolderJson createTransientFolderJson = new CreateTransientFolderJson();
            createTransientFolderJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(createFolderJson.getRoomGuid()));
            createTransientFolderJson.setNewFolderName(createFolderJson.getName());
            // A null parent means the workspace root: the transient body receives "/" as its
            // parent object URL, so creating at the top level needs no parent. The /imanage/
            // branch above has no such default and passes a null parent through.
            createTransientFolderJson.setParentObjectUrl(createFolderJson.getParentGuid() != null ? createFolderJson.getParentGuid() : "/");

            // Unlike the /imanage/ branch, the reply is parsed directly as FolderJson with no
            // conversion and no room UUID rewrite.
            return APIRunner.sendAPIRequest(FolderJson.class, APIHttpMethod.POST, "/transient/workspace/folder/create", APIRunner.getStringRepresentation(createTransientFolderJson, "3.0"), "application/json", ssid, null, "3.0");

        }
        else  {
            // Rooms that pass neither test keep the superclass behaviour, with the request object
            // passed on unmodified.
            return super.createFoldersInFolder(createFolderJson);
        }
    }

    /**
     * Deletes one folder by wrapping deleteFolderJson.getPath() in a one-element set. Each backend
     * uses its bulk documents/delete endpoint, which also takes documents, so here only the folder
     * set is filled in. The IManageUtil test again comes first.
     */
    public BulkOperationResultJson deleteFolder(String roomGuid, DeleteFolderJson deleteFolderJson) throws ValnoroSDKException {

        if(IManageUtil.isImanage(roomGuid)) {

            DeleteIManageDocumentsAndFoldersJson deleteIManageDocumentsAndFoldersJson = new DeleteIManageDocumentsAndFoldersJson();
            deleteIManageDocumentsAndFoldersJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid));

            // The folder path goes into the /imanage/ folder item id set as is, with no
            // getPathFromGuid conversion. The caller's path must therefore already be the item id
            // that backend expects.
            Set<String> folderPaths = new HashSet<String>();
            folderPaths.add(deleteFolderJson.getPath());

            deleteIManageDocumentsAndFoldersJson.setFolderItemIds(folderPaths);

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, "/imanage/workspace/documents/delete", APIRunner.getStringRepresentation(deleteIManageDocumentsAndFoldersJson, "3.0"), "application/json", ssid, null, "3.0");

        } else if (ValnoroSdkCmis.isWorkspaceCmis(roomGuid)){
            DeleteTransientDocumentsAndFoldersJson deleteTransientDocumentsAndFoldersJson = new DeleteTransientDocumentsAndFoldersJson();
            deleteTransientDocumentsAndFoldersJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid));

            // The transient body gets the same single path in its folder path set. The document
            // path set is never set in this method.
            Set<String> transientFolderPaths = new HashSet<String>();
            transientFolderPaths.add(deleteFolderJson.getPath());

            deleteTransientDocumentsAndFoldersJson.setFolderPaths(transientFolderPaths);

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, "/transient/workspace/documents/delete", APIRunner.getStringRepresentation(deleteTransientDocumentsAndFoldersJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.deleteFolder(roomGuid, deleteFolderJson);
        }
    }

    /**
     * Deletes documents only. Both backend branches send an explicitly empty folder set next to
     * the document set. Each caller GUID is mapped through ValnoroSdkCmis.getPathFromGuid, and two
     * GUIDs that map to the same path collapse into one HashSet entry, so the body can list fewer
     * items than the caller passed.
     */
    public BulkOperationResultJson deleteDocuments(String roomGuid, DeleteDocumentsSelectionVdrJson deleteDocumentsSelectionVdrJson) throws ValnoroSDKException {
        if (IManageUtil.isImanage(roomGuid)) {

            DeleteIManageDocumentsAndFoldersJson deleteIManageDocumentsAndFoldersJson = new DeleteIManageDocumentsAndFoldersJson();
            deleteIManageDocumentsAndFoldersJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid));

            Set<String> folderPaths = new HashSet<String>();
            deleteIManageDocumentsAndFoldersJson.setFolderItemIds(folderPaths);

            Set<String> documentPaths = new HashSet<String>();

            // Iterates getDocumentGuids directly, so a null selection throws NullPointerException
            // before any request is sent. The transient branch below has the same precondition.
            for (String uuid : deleteDocumentsSelectionVdrJson.getDocumentGuids()){
                documentPaths.add(ValnoroSdkCmis.getPathFromGuid(uuid));
            }

            deleteIManageDocumentsAndFoldersJson.setDocumentItemIds(documentPaths);

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, "/imanage/workspace/documents/delete", APIRunner.getStringRepresentation(deleteIManageDocumentsAndFoldersJson, "3.0"), "application/json", ssid, null, "3.0");

        } else if (ValnoroSdkCmis.isWorkspaceCmis(roomGuid)){

            DeleteTransientDocumentsAndFoldersJson deleteTransientDocumentsAndFoldersJson = new DeleteTransientDocumentsAndFoldersJson();
            deleteTransientDocumentsAndFoldersJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid));

            Set<String> transientFolderPaths = new HashSet<String>();
            deleteTransientDocumentsAndFoldersJson.setFolderPaths(transientFolderPaths);

            Set<String> documentPaths = new HashSet<String>();

            // Same GUID-to-path mapping as the /imanage/ branch. A HashSet is used, so the order
            // of paths in the body follows the set, not the caller's selection.
            for (String uuid : deleteDocumentsSelectionVdrJson.getDocumentGuids()){
                documentPaths.add(ValnoroSdkCmis.getPathFromGuid(uuid));
            }

            deleteTransientDocumentsAndFoldersJson.setDocumentPaths(documentPaths);

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, "/transient/workspace/documents/delete", APIRunner.getStringRepresentation(deleteTransientDocumentsAndFoldersJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.deleteDocuments(roomGuid, deleteDocumentsSelectionVdrJson);
        }
    }

    /**
     * The room id is turned into its string form with String.valueOf before the String-based tests
     * run. The two backend branches both build a DeleteTransientWorkspaceJson and post it to their
     * own versioned delete path; the IManageUtil test runs first.
     */
    public BulkOperationResultJson deleteRoom(DeleteRoomJson deleteRoomJson) throws ValnoroSDKException {
        String url1 = "/3.0/transient/workspace/delete";
        String url2 = "/3.0/imanage/workspace/delete";
        String roomGuid = String.valueOf(deleteRoomJson.getRoomId());

        if(IManageUtil.isImanage(roomGuid)) {

            try {
                url2 = URIUtil.encodeQuery(url2);
            } catch (URIException e) {
                //@empty
            }

            // The /imanage/ delete uses the transient request type as its body. Only the workspace
            // GUID field is set.
            DeleteTransientWorkspaceJson deleteTransientWorkspaceJson = new DeleteTransientWorkspaceJson();
            deleteTransientWorkspaceJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid));

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url2, APIRunner.getStringRepresentation(deleteTransientWorkspaceJson, "3.0"), "application/json", ssid, null, "3.0");

        } else if (ValnoroSdkCmis.isWorkspaceCmis(roomGuid)) {

            try {
                url1 = URIUtil.encodeQuery(url1);
            } catch (URIException e) {
                //@empty
            }

            DeleteTransientWorkspaceJson deleteTransientWorkspaceJson = new DeleteTransientWorkspaceJson();
            deleteTransientWorkspaceJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid)));

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url1, APIRunner.getStringRepresentation(deleteTransientWorkspaceJson, "3.0"), "application/json", ssid, null, "3.0");
        } else {
            return super.deleteRoom(deleteRoomJson);
        }
    }

    /**
     * Unconditional POST to the versioned credentials path. The reply is parsed as
     * TransientFolderJson, and there is no superclass fallback.
     */
    public TransientFolderJson saveTransientWorkspaceCredentials(SaveTransientWorkspaceCredentialsJson saveTransientWorkspaceCredentialsJson) throws ValnoroSDKException {
        String requestUrl = "/3.0/transient/workspace/credentials/save";
        try {
            requestUrl = URIUtil.encodeQuery(requestUrl);
        } catch (URIException e) {
            //@empty
        }

        return APIRunner.sendAPIRequest(TransientFolderJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(saveTransientWorkspaceCredentialsJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * In both backend branches the result is the literal "success" string, whatever the reply
     * contains. A failed call can therefore reach the caller only as an exception thrown out of
     * APIRunner.sendAPIRequest. Routing follows the room GUID, with the IManageUtil test first.
     */
    public String renameDocument(String roomGuid, String docGuid, UpdateDocumentJson updateDocumentJson, String originalName) throws ValnoroSDKException {
        if(IManageUtil.isImanage(roomGuid)) {

            RenameImanageDocumentJson renameImanageDocumentJson = new RenameImanageDocumentJson();
            renameImanageDocumentJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid));
            renameImanageDocumentJson.setNewDocumentName(updateDocumentJson.getNewFileName());
            // For /imanage/ the document GUID becomes the item id through getPathFromGuid, and
            // originalName fills the parent item id field.
            renameImanageDocumentJson.setItemId(ValnoroSdkCmis.getPathFromGuid(docGuid));
            renameImanageDocumentJson.setParentItemId(originalName);

            if (!TextUtils.isEmpty(originalName)) {
                renameImanageDocumentJson.setParentItemId(originalName);
            }

            // The reply is parsed as DocumentJson but not returned; the caller sees only the fixed
            // string below.
            DocumentJson documentJson = APIRunner.sendAPIRequest(DocumentJson.class, APIHttpMethod.POST, "/imanage/workspace/document/rename", APIRunner.getStringRepresentation(renameImanageDocumentJson, "3.0"), "application/json", ssid, null, "3.0");

            return "success";

        } else if (ValnoroSdkCmis.isWorkspaceCmis(roomGuid)) {
            // For the transient backend the object URL is originalName itself and docGuid is not
            // read. Callers reaching this branch must pass the document's object URL in
            // originalName.
            RenameTransientDocumentJson renameTransientDocumentJson = new RenameTransientDocumentJson();
            renameTransientDocumentJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid));
            renameTransientDocumentJson.setNewDocumentName(updateDocumentJson.getNewFileName());
            renameTransientDocumentJson.setObjectUrl(originalName);

            DocumentJson documentJson = APIRunner.sendAPIRequest(DocumentJson.class, APIHttpMethod.POST, "/transient/workspace/document/rename", APIRunner.getStringRepresentation(renameTransientDocumentJson, "3.0"), "application/json", ssid, null, "3.0");

            return "success";

        } else {
            // Non-backend rooms get the superclass rename with all four arguments unchanged, so
            // only that path can return something other than "success".
            return super.renameDocument(roomGuid, docGuid, updateDocumentJson, originalName);
        }
    }

    /**
     * Returns the same fixed "success" string as renameDocument. For /imanage/ the folder GUID
     * becomes the item id and folderLocation the parent item id. For the transient backend
     * folderLocation alone names the folder as its object URL, and the folder GUID is not read.
     */
    public String renameFolder(String roomGuid, RenameFolderJson renameFolderJson, String folderLocation) throws ValnoroSDKException {
        if(IManageUtil.isImanage(roomGuid)) {

            RenameImanageFolderJson renameImanageFolderJson = new RenameImanageFolderJson();
            renameImanageFolderJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid));
            renameImanageFolderJson.setNewFolderName(renameFolderJson.getNewFolderName());
            renameImanageFolderJson.setItemId(ValnoroSdkCmis.getPathFromGuid(renameFolderJson.getFolderGuid()));
            renameImanageFolderJson.setParentItemId(folderLocation);

            // The FolderJson reply is kept in a local only; nothing from it reaches the caller.
            FolderJson folderJson = APIRunner.sendAPIRequest(FolderJson.class, APIHttpMethod.POST, "/imanage/workspace/folder/rename", APIRunner.getStringRepresentation(renameImanageFolderJson, "3.0"), "application/json", ssid, null, "3.0");

            return "success";

        } else if (ValnoroSdkCmis.isWorkspaceCmis(roomGuid)){

            RenameTransientFolderJson renameTransientFolderJson = new RenameTransientFolderJson();
            renameTransientFolderJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid));
            renameTransientFolderJson.setNewFolderName(renameFolderJson.getNewFolderName());
            renameTransientFolderJson.setObjectUrl(folderLocation);
            FolderJson folderJson = APIRunner.sendAPIRequest(FolderJson.class, APIHttpMethod.POST, "/transient/workspace/folder/rename", APIRunner.getStringRepresentation(renameTransientFolderJson, "3.0"), "application/json", ssid, null, "3.0");

            return "success";

        } else {
            return super.renameFolder(roomGuid, renameFolderJson, folderLocation);
        }
    }

    /**
     * For /imanage/ the caller's path goes unconverted into the folder item id. As in
     * createFoldersInFolder, the reply's room UUID is replaced with the derived workspace GUID
     * before IManageUtil converts it to FolderJson. The transient branch returns the parsed
     * FolderJson as is, and neither branch defaults a null path.
     */
    public FolderJson getFolderInfo(GetFolderInfoJson getFolderInfoJson) throws ValnoroSDKException {
        if (IManageUtil.isImanage(getFolderInfoJson.getRoomGuid())) {

            GetIManageFolderInfoJson getIManageFolderInfoJson = new GetIManageFolderInfoJson();
            getIManageFolderInfoJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(getFolderInfoJson.getRoomGuid()));
            getIManageFolderInfoJson.setFolderItemId(getFolderInfoJson.getPath());

            IManageFolderJson iManageFolderJson = APIRunner.sendAPIRequest(IManageFolderJson.class, APIHttpMethod.POST, "/imanage/workspace/folders/info/list", APIRunner.getStringRepresentation(getIManageFolderInfoJson, "3.0"), "application/json", ssid, null, "3.0");
            iManageFolderJson.setRoomUUID(ValnoroSdkCmis.getWorkspaceCmisGuid(getFolderInfoJson.getRoomGuid()));

            return IManageUtil.convertIManageFolderJsonToFolderJson(iManageFolderJson);

        }
        else if (ValnoroSdkCmis.isWorkspaceCmis(getFolderInfoJson.getRoomGuid())){
            GetTransientFolderInfoJson getTransientFolderInfoJson = new GetTransientFolderInfoJson();
            getTransientFolderInfoJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(getFolderInfoJson.getRoomGuid()));
            // The transient folder path is taken from the request with no "/" default, unlike
            // createFoldersInFolder and listDocuments, so a null path is sent as null.
            getTransientFolderInfoJson.setFolderPath(getFolderInfoJson.getPath());

            return APIRunner.sendAPIRequest(FolderJson.class, APIHttpMethod.POST, "/transient/workspace/folders/info/list", APIRunner.getStringRepresentation(getTransientFolderInfoJson, "3.0"), "application/json", ssid, null, "3.0");

        }
        else {
            return super.getFolderInfo(getFolderInfoJson);
        }
    }

    /**
     * Invites to a room or to a folder inside it. The /imanage/ branch looks the workspace up with
     * ValnoroSdkCmis.getWorkspace and sends its UUID. The transient branch is taken only when a
     * folder UUID is present, so a CMIS room invite without a folder falls through to the
     * superclass.
     */
    public BulkOperationResultJson invite(String roomGuid, InviteJson inviteJson) throws ValnoroSDKException {

        if (IManageUtil.isImanage(roomGuid)) {
            IManageInvite iManageInvite = new IManageInvite();

            WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(String.valueOf(roomGuid));

            iManageInvite.setWorkspaceGuid(workspaceInfoJson.getUuid());
            iManageInvite.setEmailMessage(inviteJson.getEmailMessage());
            iManageInvite.setEmailSubject(inviteJson.getEmailSubject());
            iManageInvite.setGroupNames(inviteJson.getGroupNames());
            // A null folder UUID means the whole workspace: the workspace's external id is used as
            // the folder item id. getExternalIdentifier() is dereferenced only in that case, so a
            // workspace without an external identifier fails only for whole-workspace invites.
            iManageInvite.setFolderItemId(inviteJson.getFolderUuid() != null ? inviteJson.getFolderUuid() : workspaceInfoJson.getExternalIdentifier().getExternalId());
            iManageInvite.setAdditionalEmails(inviteJson.getAdditionalEmails());

            String requestUrl = "/3.0/imanage/workspace/invite";
            try {
                requestUrl = URIUtil.encodeQuery(requestUrl);
            } catch (URIException e) {
                //@empty
            }

            // The versioned /imanage/ invite path is posted with the IManageInvite body. Active
            // directory group GUIDs are copied only in the transient branch below, not here.
            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(iManageInvite, "3.0"), "application/json", ssid, null, "3.0");

        } else if (ValnoroSdkCmis.isWorkspaceCmis(roomGuid) && inviteJson.getFolderUuid() != null){

            TransientInviteJson transientInviteJson = new TransientInviteJson();
            transientInviteJson.setActiveDirectoryGroupsGuids(inviteJson.getActiveDirectoryGroupsGuids());
            transientInviteJson.setAdditionalEmails(inviteJson.getAdditionalEmails());
            transientInviteJson.setEmailMessage(inviteJson.getEmailMessage());
            transientInviteJson.setEmailSubject(inviteJson.getEmailSubject());
            // The folder UUID is sent as the folder path without getPathFromGuid conversion, and
            // the room GUID is sent as received, without getWorkspaceCmisGuid.
            transientInviteJson.setFolderPath(inviteJson.getFolderUuid());
            transientInviteJson.setGroupNames(inviteJson.getGroupNames());
            transientInviteJson.setWorkspaceGuid(roomGuid);

            String requestUrl = "/3.0/transient/workspace/invite";
            try {
                requestUrl = URIUtil.encodeQuery(requestUrl);
            } catch (URIException e) {
                //@empty
            }

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(transientInviteJson, "3.0"), "application/json", ssid, null, "3.0");

        } else {
            return super.invite(roomGuid, inviteJson);
        }
    }

    /**
     * Invites to a single document. There is no IManageUtil test here, so any room passing the
     * ValnoroSdkCmis workspace test uses the transient document invite endpoint. docGuid is sent
     * as the document path unconverted, and roomGuid as received.
     */
    public BulkOperationResultJson invite(String docGuid, String roomGuid, InviteJson inviteJson) throws ValnoroSDKException {

        if (ValnoroSdkCmis.isWorkspaceCmis(roomGuid)){
            TransientDocumentInviteJson transientDocumentInviteJson = new TransientDocumentInviteJson();
            transientDocumentInviteJson.setActiveDirectoryGroupsGuids(inviteJson.getActiveDirectoryGroupsGuids());
            transientDocumentInviteJson.setAdditionalEmails(inviteJson.getAdditionalEmails());
            transientDocumentInviteJson.setEmailMessage(inviteJson.getEmailMessage());
            transientDocumentInviteJson.setEmailSubject(inviteJson.getEmailSubject());
            transientDocumentInviteJson.setGroupNames(inviteJson.getGroupNames());
            transientDocumentInviteJson.setWorkspaceGuid(roomGuid);
            transientDocumentInviteJson.setDocumentPath(docGuid);

            String requestUrl = "/3.0/transient/workspace/documents/invite";
            try {
                requestUrl = URIUtil.encodeQuery(requestUrl);
            } catch (URIException e) {
                //@empty
            }

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(transientDocumentInviteJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.invite(docGuid, roomGuid, inviteJson);
        }
    }

    /**
     * Only the ValnoroSdkCmis workspace test applies. Documents and folders are exclusive in one
     * call: when getDocumentGuids is non-null only document paths are sent and the folder paths
     * are not copied, so moving both kinds takes two calls.
     */
    public BulkOperationResultJson moveFilesFolders(String originalRoomGuid, MoveJson moveJson) throws ValnoroSDKException{

        if(ValnoroSdkCmis.isWorkspaceCmis(originalRoomGuid)){

            TransientMoveJson transientMoveJson = new TransientMoveJson();
            transientMoveJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(originalRoomGuid));

            if(moveJson.getDocumentGuids() != null) {
                // The document GUIDs are passed as paths without getPathFromGuid, unlike
                // deleteDocuments, so callers must already hold paths in this field.
                transientMoveJson.setDocumentPaths(moveJson.getDocumentGuids());
            }
            else {
                transientMoveJson.setFolderPaths(moveJson.getFolderPaths());
            }

            // A null target path becomes "/", so moving to the workspace root needs no target.
            transientMoveJson.setTargetPath(moveJson.getTargetPath() != null ? moveJson.getTargetPath(): "/");


            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, "/transient/workspace/move", APIRunner.getStringRepresentation(transientMoveJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.moveFilesFolders(originalRoomGuid, moveJson);
        }
    }

    /**
     * Documents take priority as in moveFilesFolders. When document GUIDs are present, each is
     * converted with getPathFromGuid and the folder set is not read. Otherwise the folder paths
     * pass through unchanged. The workspace UUID is the room GUID as received, and
     * makeDescendantsInherit is copied over.
     */
    @Override
    public BulkOperationResultJson editFoldersAndDocumentsSettingsBulk(EditFoldersAndDocumentsSettingsBulkJson editFoldersAndDocumentsSettingsBulkJsontojson) throws ValnoroSDKException {
        String requestUrl = "/transient/workspace/folders/documents/settings/edit";

        if(ValnoroSdkCmis.isWorkspaceCmis(editFoldersAndDocumentsSettingsBulkJsontojson.getRoomGuid())){

            TransientEditFoldersAndDocumentsSettingsBulkJson transientEditFoldersAndDocumentsSettingsBulkJson = new TransientEditFoldersAndDocumentsSettingsBulkJson();

            Set<String> documentGuids = editFoldersAndDocumentsSettingsBulkJsontojson.getDocumentGuids();
            Set<String> documentPaths = new HashSet<String>();

            // A null document set is what selects the folder branch. An empty but non-null set
            // still takes this branch and sends an empty document path set, dropping any folder
            // paths.
            if(documentGuids!= null){
                for(String eachGuid : documentGuids){
                    documentPaths.add(ValnoroSdkCmis.getPathFromGuid(eachGuid));
                }
                transientEditFoldersAndDocumentsSettingsBulkJson.setDocumentPaths(documentPaths);
            }
            else {
                Set<String> folderPaths = editFoldersAndDocumentsSettingsBulkJsontojson.getFolderPaths();
                transientEditFoldersAndDocumentsSettingsBulkJson.setFolderPaths(folderPaths);
            }

            transientEditFoldersAndDocumentsSettingsBulkJson.setWorkspaceUuid(editFoldersAndDocumentsSettingsBulkJsontojson.getRoomGuid());
            transientEditFoldersAndDocumentsSettingsBulkJson.setMakeDescendantsInherit(editFoldersAndDocumentsSettingsBulkJsontojson.getMakeDescendantsInherit());


            try {
                requestUrl = URIUtil.encodeQuery(requestUrl);
            } catch (URIException e) {
                //@empty
            }

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(transientEditFoldersAndDocumentsSettingsBulkJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.editFoldersAndDocumentsSettingsBulk(editFoldersAndDocumentsSettingsBulkJsontojson);
        }
    }

    /**
     * The server call happens only when the room passes the ValnoroSdkCmis test and the
     * TRANSIENT_NEW_GUID server-dependent value is non-null. Otherwise, including CMIS rooms
     * without that value, the superclass generates the GUID. Unlike most methods, the
     * ValnoroSdkCmis test here comes before the IManageUtil test, so an /imanage/ room reaches the
     * /imanage/ endpoint only if it also passes the outer test.
     */
    public GuidJson generateGuid(String originalRoomGuid) throws ValnoroSDKException {
        String requestUrl = "/transient/workspace/documents/guid/create";

        if(ValnoroSdkCmis.isWorkspaceCmis(originalRoomGuid)) {

            if(ServerDependentValues.getValue(ServerDependentValues.Value.TRANSIENT_NEW_GUID) != null){
                try {
                    requestUrl = URIUtil.encodeQuery(requestUrl);
                } catch (URIException e) {
                    //@empty
                }

                if(IManageUtil.isImanage(originalRoomGuid)){
                    // Replaces the transient URL chosen above. encodeQuery returns its input, so
                    // skipping it for this path changes nothing in the request.
                    requestUrl = "/imanage/workspace/documents/guid/create";
                }

                GenerateTransientDocumentGuidJson generateTransientDocumentGuidJson = new GenerateTransientDocumentGuidJson();

                // Both endpoints get the same GenerateTransientDocumentGuidJson body. Only the URL
                // differs between the two.
                generateTransientDocumentGuidJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(originalRoomGuid));


                return APIRunner.sendAPIRequest(GuidJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(generateTransientDocumentGuidJson, "3.0"), "application/json", ssid, null, "3.0");
            }
        }
        return super.generateGuid(originalRoomGuid);
    }

    /**
     * Submits a document if it is new. The /imanage/ branch puts the workspace GUID in the URL
     * path and the parent folder in the body. Its reply is unwrapped: the existing-document flag
     * is copied, and the document is converted with IManageUtil, so callers receive a
     * SubmitIfNewJson from either branch.
     */
    public SubmitIfNewJson submitDocumentIfNew(String originalRoomGuid, SubmitDocumentVdrJson submitDocumentVdrJsonparam) throws ValnoroSDKException {
        if(IManageUtil.isImanage(originalRoomGuid)) {

            String folder = submitDocumentVdrJsonparam.getFolder();
            String parentFolder = folder;

            // TextUtils.isEmpty treats null and "" alike. Either one makes the workspace's
            // external id the parent, which is the workspace root on the /imanage/ side.
            if (TextUtils.isEmpty(submitDocumentVdrJsonparam.getFolder())) {
                WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(String.valueOf(originalRoomGuid));
                parentFolder = workspaceInfoJson.getExternalIdentifier().getExternalId();
            }

            String requestUrl = "/imanage/workspace/" + ValnoroSdkCmis.getWorkspaceCmisGuid(originalRoomGuid) + "/documents/submitIfNew";

            SubmitIManageDocumentVdrJson submitIManageDocumentVdrJson = new SubmitIManageDocumentVdrJson();
            submitIManageDocumentVdrJson.setParentItemId(parentFolder);
            submitIManageDocumentVdrJson.setDeviceType(submitDocumentVdrJsonparam.getDeviceType());
            submitIManageDocumentVdrJson.setDocumentGuid(submitDocumentVdrJsonparam.getDocumentGuid());
            submitIManageDocumentVdrJson.setDocumentName(submitDocumentVdrJsonparam.getDocumentName());

            SubmitIfNewIManageDocumentJson submitIfNewIManageDocumentJson = APIRunner.sendAPIRequest(SubmitIfNewIManageDocumentJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(submitIManageDocumentVdrJson, "3.0"), "application/json", ssid, null, "3.0");

            SubmitIfNewJson result = new SubmitIfNewJson();
            result.setExistingDocument(submitIfNewIManageDocumentJson.getExistingDocument());
            result.setDocument(IManageUtil.convertIManageDocumentJsonToDocumentJson(submitIfNewIManageDocumentJson.getDocument()));

            return result;

        } else if (ValnoroSdkCmis.isWorkspaceCmis(originalRoomGuid)){

            // The transient URL uses getWorkspaceCmisId, not the getWorkspaceCmisGuid used in the
            // /imanage/ URL above. The two helpers fill different URL segments.
            String requestUrl = "/transient/workspace/" + ValnoroSdkCmis.getWorkspaceCmisId(originalRoomGuid) + "/documents/submitIfNew";

            SubmitTransientDocumentVdrJson submitTransientDocumentVdrJson = new SubmitTransientDocumentVdrJson();
            // An empty or null folder becomes "/" for the transient backend, which is the
            // counterpart of the external-id root used above.
            submitTransientDocumentVdrJson.setFolder(TextUtils.isEmpty(submitDocumentVdrJsonparam.getFolder()) ? "/" : submitDocumentVdrJsonparam.getFolder());
            submitTransientDocumentVdrJson.setDeviceType(submitDocumentVdrJsonparam.getDeviceType());
            submitTransientDocumentVdrJson.setDocumentGuid(submitDocumentVdrJsonparam.getDocumentGuid());
            submitTransientDocumentVdrJson.setDocumentName(submitDocumentVdrJsonparam.getDocumentName());

            return APIRunner.sendAPIRequest(SubmitIfNewJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(submitTransientDocumentVdrJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.submitDocumentIfNew(originalRoomGuid, submitDocumentVdrJsonparam);
        }
    }

    /**
     * Posts with a null body, since the ids travel in the URL. The order of tests decides the URL.
     * A room passing IManageUtil uses the raw room GUID and doc UUID. Next, a CMIS document GUID
     * uses the raw room GUID plus getPathFromGuid of the document. Last, a CMIS workspace uses
     * getWorkspaceCmisId plus the raw doc UUID. For example, a CMIS document in a CMIS room takes
     * the second branch, so its room GUID is not converted.
     */
    public BulkOperationResultJson documentUploadComplete(String docUuid, String originalRoomGuid) throws ValnoroSDKException {
        String requestUrl;

       if (IManageUtil.isImanage(originalRoomGuid)){
           requestUrl = "/imanage/workspace/" + originalRoomGuid + "/documents/" + docUuid + "/upload/completed";

           // The /imanage/ URL skips the encodeQuery call used by the other branches. Since
           // encodeQuery returns its argument, the three URLs are equally unescaped.
           return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, requestUrl, null, "application/json", ssid, null, "3.0");
       }
       else if (ValnoroSdkCmis.isDocumentCmis(docUuid)){
            requestUrl = "/transient/workspace/" + originalRoomGuid + "/documents/" + ValnoroSdkCmis.getPathFromGuid(docUuid) + "/upload/completed";
            try {
                requestUrl = URIUtil.encodeQuery(requestUrl);
            } catch (URIException e) {
                //@empty
            }

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, requestUrl, null, "application/json", ssid, null, "3.0");
        }
       else if (ValnoroSdkCmis.isWorkspaceCmis(originalRoomGuid)){
           String workspaceCmisId = ValnoroSdkCmis.getWorkspaceCmisId(originalRoomGuid);
           requestUrl = "/transient/workspace/" + workspaceCmisId + "/documents/" + docUuid + "/upload/completed";
           try {
               requestUrl = URIUtil.encodeQuery(requestUrl);
           } catch (URIException e) {
               //@empty
           }

           return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, requestUrl, null, "application/json", ssid, null, "3.0");
       }
        else {
           return super.documentUploadComplete(docUuid, originalRoomGuid);
        }
    }

    /**
     * Null paging arguments default to page 0 and a page size of 9999, so omitting them asks for
     * the first page of up to 9999 entries. The /imanage/ body names the document by item id and
     * the workspace by GUID, while the transient body puts the same two values into document path
     * and room GUID fields.
     */
    @Override
    public PagingItemListJson getActivityLog(String docGuid, String originalRoomGuid, boolean lastActionPerUser, Integer pageNumber, Integer pageSize) throws ValnoroSDKException {

        if(IManageUtil.isImanage(originalRoomGuid)) {

            GetIManageDocumentActivityLogRequestJson getIManageDocumentActivityLogRequestJson = new GetIManageDocumentActivityLogRequestJson();

            getIManageDocumentActivityLogRequestJson.setItemId(ValnoroSdkCmis.getPathFromGuid(docGuid));
            getIManageDocumentActivityLogRequestJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(originalRoomGuid));
            getIManageDocumentActivityLogRequestJson.setLastActionPerUser(lastActionPerUser);
            getIManageDocumentActivityLogRequestJson.setPageNumber(pageNumber != null ? pageNumber : 0);
            getIManageDocumentActivityLogRequestJson.setPageSize(pageSize != null ? pageSize : 9999);

            return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, "/imanage/workspace/activityLog", APIRunner.getStringRepresentation(getIManageDocumentActivityLogRequestJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else if (ValnoroSdkCmis.isWorkspaceCmis(originalRoomGuid)) {

            GetTransientDocumentActivityLogRequestJson getTransientDocumentActivityLogRequestJson = new GetTransientDocumentActivityLogRequestJson();

            getTransientDocumentActivityLogRequestJson.setDocumentPath(ValnoroSdkCmis.getPathFromGuid(docGuid));
            getTransientDocumentActivityLogRequestJson.setRoomGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(originalRoomGuid));
            getTransientDocumentActivityLogRequestJson.setLastActionPerUser(lastActionPerUser);
            getTransientDocumentActivityLogRequestJson.setPageNumber(pageNumber != null ? pageNumber : 0);
            getTransientDocumentActivityLogRequestJson.setPageSize(pageSize != null ? pageSize : 9999);

            return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, "/transient/workspace/activityLog", APIRunner.getStringRepresentation(getTransientDocumentActivityLogRequestJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            // All five arguments go to the superclass unchanged. Null page values are not
            // defaulted on this path.
            return super.getActivityLog(docGuid, originalRoomGuid, lastActionPerUser, pageNumber, pageSize);
        }
    }

    /**
     * The workspace is looked up before any routing test, so every call, including the ones that
     * end in the superclass, pays for getWorkspace. Only the /imanage/ branch reads the result, as
     * its workspace GUID.
     */
    @ReturnCacheResultOnSyncedApiClient
    @HandleError(errorTypes = "ROOM_NOT_FOUND")
    public PagingItemListJson listDocuments(String originalRoomGuid, ListDocumentsVdrJson listDocumentsVdrJson) throws ValnoroSDKException {

        WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(originalRoomGuid);

        if(IManageUtil.isImanage(originalRoomGuid)) {

            ListIManageFoldersAndDocumentsJson listIManageFoldersAndDocumentsJson = new ListIManageFoldersAndDocumentsJson();

            // Both branches translate the caller's document order with ValnoroSdkCmis.getOrderVdr
            // and copy ascending flag, page number and page size unchanged.
            listIManageFoldersAndDocumentsJson.setApiDocumentOrderVDR(ValnoroSdkCmis.getOrderVdr(listDocumentsVdrJson.getDocumentOrder()));
            // The two backends read different fields of the caller's request. /imanage/ uses the
            // folder GUID, converted with getPathFromGuid and left null when absent. The transient
            // branch uses the folder path and defaults a null one to "/".
            listIManageFoldersAndDocumentsJson.setFolderItemId(listDocumentsVdrJson.getFolderGuid() == null ? null : ValnoroSdkCmis.getPathFromGuid(listDocumentsVdrJson.getFolderGuid()));
            listIManageFoldersAndDocumentsJson.setOrderAscending(listDocumentsVdrJson.isOrderAscending());
            listIManageFoldersAndDocumentsJson.setPageNumber(listDocumentsVdrJson.getPageNumber());
            listIManageFoldersAndDocumentsJson.setPageSize(listDocumentsVdrJson.getPageSize());
            listIManageFoldersAndDocumentsJson.setWorkspaceGuid(workspaceInfoJson.getUuid());

            return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, "/imanage/workspace/folders/documents/list", APIRunner.getStringRepresentation(listIManageFoldersAndDocumentsJson, "3.0"), "application/json", ssid, null, "3.0");

        }else if (ValnoroSdkCmis.isWorkspaceCmis(originalRoomGuid)) {

            ListTransientFoldersAndDocumentsJson listTransientFoldersAndDocumentsJson = new ListTransientFoldersAndDocumentsJson();

            listTransientFoldersAndDocumentsJson.setApiDocumentOrderVDR(ValnoroSdkCmis.getOrderVdr(listDocumentsVdrJson.getDocumentOrder()));
            listTransientFoldersAndDocumentsJson.setFolderPath(listDocumentsVdrJson.getFolderPath() == null ? "/" : listDocumentsVdrJson.getFolderPath());
            listTransientFoldersAndDocumentsJson.setOrderAscending(listDocumentsVdrJson.isOrderAscending());
            listTransientFoldersAndDocumentsJson.setPageNumber(listDocumentsVdrJson.getPageNumber());
            listTransientFoldersAndDocumentsJson.setPageSize(listDocumentsVdrJson.getPageSize());
            // The transient workspace GUID is derived with getWorkspaceCmisGuid, not taken from
            // the workspace info fetched above.
            listTransientFoldersAndDocumentsJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(originalRoomGuid));

            return APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, "/transient/workspace/folders/documents/list", APIRunner.getStringRepresentation(listTransientFoldersAndDocumentsJson, "3.0"), "application/json", ssid, null, "3.0");
        }
       else {
            return super.listDocuments(originalRoomGuid, listDocumentsVdrJson);
        }
    }

    /**
     * Asks for a CONVERTED_PDF conversion. The /imanage/ test runs on the workspace GUID derived
     * from the document, but the transient test runs on the document GUID itself. Both branches
     * reduce the conversion reply to a BulkOperationResultJson whose only set field is
     * fullSuccess.
     */
    public BulkOperationResultJson upgradePdfRequestToOnDemand(String docUuid) throws ValnoroSDKException {

        String urlTransient = "/3.0/transient/workspace/conversion/initiate";
        String urlImanage = "/3.0/imanage/workspace/conversion/initiate";

        String workspaceCmisGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(docUuid);

        if(IManageUtil.isImanage(workspaceCmisGuid)) {

            IManageInitiateConversionJson initiateConversionJson = new IManageInitiateConversionJson();
            initiateConversionJson.setFormat(TransientInitiateConversionFileFormat.CONVERTED_PDF);
            initiateConversionJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(workspaceCmisGuid));
            // The /imanage/ body gets getWorkspaceCmisGuid of the derived workspace GUID and the
            // document's path as item id.
            initiateConversionJson.setItemId(ValnoroSdkCmis.getPathFromGuid(docUuid));

            try {
                urlImanage = URIUtil.encodeQuery(urlImanage);
            } catch (URIException e) {
                //@empty
            }

            TransientInitiateConversionResultJson result = APIRunner.sendAPIRequest(TransientInitiateConversionResultJson.class, APIHttpMethod.POST, urlImanage, APIRunner.getStringRepresentation(initiateConversionJson, "3.0"), "application/json", ssid, null, "3.0");

            BulkOperationResultJson bulkOperationResultJson = new BulkOperationResultJson();
            // fullSuccess is false when the reply is null or its status is
            // ConversionModuleStatus.ERROR, and true for any other status. For example, a reply
            // with status ERROR yields false, while any other status yields true without looking
            // further.
            bulkOperationResultJson.setFullSuccess(result == null || result.getStatus() == ConversionModuleStatus.ERROR ? false : true);

            return bulkOperationResultJson;

        } else if(ValnoroSdkCmis.isDocumentCmis(docUuid)) {

            TransientInitiateConversionJson initiateConversionJson1 = new TransientInitiateConversionJson();

            initiateConversionJson1.setFormat(TransientInitiateConversionFileFormat.CONVERTED_PDF);
            initiateConversionJson1.setObjectUrl(ValnoroSdkCmis.getPathFromGuid(docUuid));
            // The transient body takes the workspace GUID derived from the document directly,
            // while the /imanage/ branch passes it through getWorkspaceCmisGuid first.
            initiateConversionJson1.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(docUuid));

            try {
                urlTransient = URIUtil.encodeQuery(urlTransient);
            } catch (URIException e) {
                //@empty
            }

            TransientInitiateConversionResultJson result = APIRunner.sendAPIRequest(TransientInitiateConversionResultJson.class, APIHttpMethod.POST, urlTransient, APIRunner.getStringRepresentation(initiateConversionJson1, "3.0"), "application/json", ssid, null, "3.0");

            BulkOperationResultJson bulkOperationResultJson = new BulkOperationResultJson();
            bulkOperationResultJson.setFullSuccess(result == null || result.getStatus() == ConversionModuleStatus.ERROR ? false : true);

            return bulkOperationResultJson;

        }
        else {
            return super.upgradePdfRequestToOnDemand(docUuid);
        }
     }

     /**
      * Unconditional POST of the caller's license JSON to the versioned transient license path.
      * The reply is parsed as DocumentLicenseJson.
      */
     public DocumentLicenseJson getTransientDocumentLicense(AcquireTransientLicenseResponseJson acquireTransientLicenseResponseJson) throws ValnoroSDKException {
        return APIRunner.sendAPIRequest(DocumentLicenseJson.class, APIHttpMethod.POST, "/3.0/transient/workspace/license", APIRunner.getStringRepresentation(acquireTransientLicenseResponseJson, "3.0"), "application/json", ssid, null, "3.0");
     }

    /**
     * There is no ValnoroSdkCmis test and no superclass call. Anything the IManageUtil test
     * rejects is posted unchanged to the transient submitVersion path, non-CMIS rooms included.
     */
    public SubmitTransientDocumentResultJson submitTransientDocumentVersion(SubmitTransientVersionVdrJson submitTransientVersionVdrJson) throws ValnoroSDKException {
        String requestUrl = "/3.0/transient/workspace/documents/submitVersion";
        if(IManageUtil.isImanage(submitTransientVersionVdrJson.getRoomGuid())){

            SubmitIManageVersionVdrJson submitIManageVersionVdrJson = new SubmitIManageVersionVdrJson();

            // The room GUID goes into the workspace GUID unconverted. Further down, the content
            // GUID becomes the item id and the folder becomes the parent item id.
            submitIManageVersionVdrJson.setWorkspaceGuid(submitTransientVersionVdrJson.getRoomGuid());
            submitIManageVersionVdrJson.setDeviceType(submitTransientVersionVdrJson.getDeviceType());
            submitIManageVersionVdrJson.setDocGuid(submitTransientVersionVdrJson.getDocGuid());
            submitIManageVersionVdrJson.setDocumentName(submitTransientVersionVdrJson.getDocumentName());
            submitIManageVersionVdrJson.setIsSendMail(submitTransientVersionVdrJson.isIsSendMail());
            submitIManageVersionVdrJson.setItemId(submitTransientVersionVdrJson.getContentGuid());
            submitIManageVersionVdrJson.setMailMessage(submitTransientVersionVdrJson.getMailMessage());
            submitIManageVersionVdrJson.setMailSubject(submitTransientVersionVdrJson.getMailSubject());
            submitIManageVersionVdrJson.setModifiedDate(submitTransientVersionVdrJson.getModifiedDate());
            submitIManageVersionVdrJson.setParentItemId(submitTransientVersionVdrJson.getFolder());
            submitIManageVersionVdrJson.setShowInformativeVersionGuidOutOfDateError(submitTransientVersionVdrJson.getShowInformativeVersionGuidOutOfDateError());
            submitIManageVersionVdrJson.setSuggestNewNameWhenAlreadyExists(submitTransientVersionVdrJson.getSuggestNewNameWhenAlreadyExists());
            submitIManageVersionVdrJson.setVersionGuid(submitTransientVersionVdrJson.getVersionGuid());

           // The /imanage/ reply arrives as SubmitIManageDocumentResultJson and is converted to
           // SubmitTransientDocumentResultJson, so both branches return the same type.
           return IManageUtil.convertSubmitIManageDocumentResultJsonToSubmitTransientDocumentResultJson(APIRunner.sendAPIRequest(SubmitIManageDocumentResultJson.class, APIHttpMethod.POST, "/3.0/imanage/workspace/documents/submitVersion", APIRunner.getStringRepresentation(submitIManageVersionVdrJson, "3.0"), "application/json", ssid, null, "3.0"));

        }
        else {

            try {
                requestUrl = URIUtil.encodeQuery(requestUrl);
            } catch (URIException e) {
               //@empty
            }

            return APIRunner.sendAPIRequest(SubmitTransientDocumentResultJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(submitTransientVersionVdrJson, "3.0"), "application/json", ssid, null, "3.0");
        }
    }

    /**
     * For CMIS workspaces the path and wsGuid are sent as given, with no IManageUtil branch. The
     * reply's room field is then replaced by getWorkspaceCmisGuid applied to itself, matching what
     * getDocumentInfo does with its transient reply.
     */
    public DocumentJson getDocumentInfoEvenIfDeleted(String wsGuid, String path) throws ValnoroSDKException {

        if(ValnoroSdkCmis.isWorkspaceCmis(wsGuid)){
            TransientDocumentInfoJson transientDocumentInfoJson = new TransientDocumentInfoJson();
            transientDocumentInfoJson.setObjectUrl(path);
            transientDocumentInfoJson.setWorkspaceGuid(wsGuid);

            DocumentJson documentJson = APIRunner.sendAPIRequest(DocumentJson.class, APIHttpMethod.POST, "/3.0/transient/workspace/document/info", APIRunner.getStringRepresentation(transientDocumentInfoJson, "3.0"), "application/json", ssid, null, "3.0");

            // Dereferences the reply, so a null reply from APIRunner would throw
            // NullPointerException here rather than being returned.
            documentJson.setRoom(ValnoroSdkCmis.getWorkspaceCmisGuid(documentJson.getRoom()));

            return documentJson;
        }
        else {
            return super.getDocumentInfoEvenIfDeleted(wsGuid, path);
        }
    }

    /**
     * Routes on the document GUID, with IManageUtil.isImanageGuid first. In both backend branches
     * the workspace is getWorkspaceCmisGuid of getWorkspaceGuidFromDocumentGuid, and the item is
     * named by getPathFromGuid. Only the superclass call uses the three boolean flags.
     */
    public DocumentJson getDocumentInfo(String docUuid, boolean isDeletedEvenIfParentIsNot, boolean showLatestVersion, boolean isIgnoreTranslations) throws ValnoroSDKException {

        String requestUrl = "/imanage/workspace/document/info";

        if(IManageUtil.isImanageGuid(docUuid)) {

            IManageDocumentInfo iManageDocumentInfo = new IManageDocumentInfo();

            iManageDocumentInfo.setItemId(ValnoroSdkCmis.getPathFromGuid(docUuid));
            iManageDocumentInfo.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(docUuid)));

            try {
                requestUrl = URIUtil.encodeQuery(requestUrl);
            } catch (URIException e) {
                //@empty
            }

            IManageDocumentJson iManageDocumentJson = APIRunner.sendAPIRequest(IManageDocumentJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(iManageDocumentInfo, "3.0"), "application/json", ssid, null, "3.0");

            // The /imanage/ reply is converted to DocumentJson. Its room field is not rewritten
            // the way the transient reply's is below.
            return IManageUtil.convertIManageDocumentJsonToDocumentJson(iManageDocumentJson);

        }
        else if (ValnoroSdkCmis.isDocumentCmis(docUuid)){

            TransientDocumentInfoJson transientDocumentInfoJson = new TransientDocumentInfoJson();

            transientDocumentInfoJson.setObjectUrl(ValnoroSdkCmis.getPathFromGuid(docUuid));
            transientDocumentInfoJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(docUuid)));

            DocumentJson documentJson = APIRunner.sendAPIRequest(DocumentJson.class, APIHttpMethod.POST, "/3.0/transient/workspace/document/info", APIRunner.getStringRepresentation(transientDocumentInfoJson, "3.0"), "application/json", ssid, null, "3.0");

            // Rewrites the transient reply's room with getWorkspaceCmisGuid, so callers see the
            // same converted room form as the request used.
            documentJson.setRoom(ValnoroSdkCmis.getWorkspaceCmisGuid(documentJson.getRoom()));

            return documentJson;
        }
        else {
            return super.getDocumentInfo(docUuid, isDeletedEvenIfParentIsNot, showLatestVersion, isIgnoreTranslations);
        }
    }

    /**
     * Passes true for all three flags. A CMIS id reaches the four-argument overload above through
     * normal virtual dispatch and is routed there. Any other id calls the superclass overload
     * directly and skips this class's routing.
     */
    @ReturnFromMemCacheFirst
    public DocumentJson getDocumentInfo(final String documentId) throws ValnoroSDKException {
        if (ValnoroSdkCmis.isDocumentCmis(documentId)){
            return getDocumentInfo(documentId, true, true, true);
        }
        else{
            return super.getDocumentInfo(documentId, true, true, true);
        }
    }

    /**
     * versionNumber is used only by the superclass call. The /imanage/ reply comes back as
     * TransientDocumentLicenseJson and is copied into a new DocumentLicenseJson. The transient
     * reply is parsed as DocumentLicenseJson directly.
     */
    public DocumentLicenseJson acquireLicense(String contentGuid, Integer versionNumber) throws ValnoroSDKException {

        String requestUrl = "/imanage/workspace/license";

        if(IManageUtil.isImanageGuid(contentGuid)) {

            AcquireIManageLicenseRequestJson acquireIManageLicenseRequestJson = new AcquireIManageLicenseRequestJson();

            acquireIManageLicenseRequestJson.setItemId(ValnoroSdkCmis.getPathFromGuid(contentGuid));
            acquireIManageLicenseRequestJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceCmisGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(contentGuid)));

            try {
                requestUrl = URIUtil.encodeQuery(requestUrl);
            } catch (URIException e) {
                //@empty
            }

            TransientDocumentLicenseJson transientDocumentLicenseJson = APIRunner.sendAPIRequest(TransientDocumentLicenseJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(acquireIManageLicenseRequestJson, "3.0"), "application/json", ssid, null, "3.0");

            DocumentLicenseJson documentLicenseJson = new DocumentLicenseJson();

            // The latest version is fixed at 0 whatever the /imanage/ reply holds. Only the
            // license and json fields are copied from it.
            documentLicenseJson.setLatestVersion(0);
            documentLicenseJson.setLicense(transientDocumentLicenseJson.getLicense());
            documentLicenseJson.setJson(transientDocumentLicenseJson.getJson());

            return documentLicenseJson;

        } else if (ValnoroSdkCmis.isDocumentCmis(contentGuid)){

            AcquireTransientLicenseResponseJson acquireLicenseRequestJson = new AcquireTransientLicenseResponseJson();
            acquireLicenseRequestJson.setPath(ValnoroSdkCmis.getPathFromGuid(contentGuid));
            // The workspace UUID is getWorkspaceCmisGuid of the GUID derived from the document,
            // the same derivation the /imanage/ branch uses.
            acquireLicenseRequestJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceCmisGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(contentGuid)));

            return APIRunner.sendAPIRequest(DocumentLicenseJson.class, APIHttpMethod.POST, "/transient/workspace/license", APIRunner.getStringRepresentation(acquireLicenseRequestJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
           return super.acquireLicense(contentGuid, versionNumber);
        }
    }

    /**
     * Has no routing: every GUID, CMIS or not, goes to the superclass implementation.
     */
    public InputStream downloadProtectedPdfVersion(String contentGuid, String version) throws ValnoroSDKException {
        return super.downloadProtectedPdfVersion(contentGuid, version);
    }

    /**
     * Both backend branches post block cipher mode CTR and a hash from
     * HashUtils.getMD5HashHexForDocGUID over "<path>:<workspace>". The workspace part differs. For
     * /imanage/ it is getWorkspaceCmisGuid of the workspace GUID derived from the document. For
     * the transient branch it is the derived GUID itself. The same value is also sent as the
     * body's workspace UUID, so hash and body always agree.
     */
    public InputStream downloadProtectedPdfForAndroid(String contentGuid) throws ValnoroSDKException {

        String requestUrl = "/imanage/workspace/download/PDF/android";

        if(IManageUtil.isImanageGuid(contentGuid)){
            String workspaceCmisGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(contentGuid);
            // If MD5 is unavailable the exception is logged, hash keeps its initial value, and the
            // request is still sent with that value.
            String hash = "";
            try {
                hash = HashUtils.getMD5HashHexForDocGUID(ValnoroSdkCmis.getPathFromGuid(contentGuid) + ":" + ValnoroSdkCmis.getWorkspaceCmisGuid(workspaceCmisGuid));
            } catch (NoSuchAlgorithmException e) {
                WDLog.getLog().printStackTrace(e);
            }

            DownloadIManagePdfJson downloadIManagePdfJson = new DownloadIManagePdfJson();
            downloadIManagePdfJson.setBlockCipherMode(BlockCipherMode.CTR);
            downloadIManagePdfJson.setDeviceType(null);
            downloadIManagePdfJson.setHash(hash);
            downloadIManagePdfJson.setItemId(ValnoroSdkCmis.getPathFromGuid(contentGuid));
            downloadIManagePdfJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceCmisGuid(workspaceCmisGuid));
            // This encodeQuery call catches every Exception and logs it. Since encodeQuery returns
            // its argument, the handler never runs.
            try {
                requestUrl = URIUtil.encodeQuery(requestUrl);
            } catch (Exception e){
                WDLog.getLog().printStackTrace(e);
            }

            return APIRunner.sendAPIRequest(InputStream.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(downloadIManagePdfJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else if(ValnoroSdkCmis.isDocumentCmis(contentGuid)){

            DownloadTransientPdfForAndroidJson downloadTransientPdfForAndroidJson = new DownloadTransientPdfForAndroidJson();

            String workspaceCmisGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(contentGuid);
            downloadTransientPdfForAndroidJson.setWorkspaceUuid(workspaceCmisGuid);

            String objectUrl = ValnoroSdkCmis.getPathFromGuid(contentGuid);
            downloadTransientPdfForAndroidJson.setObjectUrl(objectUrl);

            downloadTransientPdfForAndroidJson.setBlockCipherMode(BlockCipherMode.CTR);

            try {
                // If the hash cannot be computed, the exception is logged and the hash field is
                // left unset, unlike the /imanage/ branch, which sends its initial value.
                downloadTransientPdfForAndroidJson.setHash(HashUtils.getMD5HashHexForDocGUID(objectUrl + ":" + workspaceCmisGuid));
            } catch (NoSuchAlgorithmException e) {
                WDLog.getLog().printStackTrace(e);
            }

            return APIRunner.sendAPIRequest(InputStream.class, APIHttpMethod.POST, "/transient/workspace/download/PDF/android", APIRunner.getStringRepresentation(downloadTransientPdfForAndroidJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {

            return super.downloadProtectedPdfForAndroid(contentGuid);
      }
    }

    /**
     * The only GET request in this class; the ids travel in the URL. The CMIS document test runs
     * first and the IManageUtil GUID test is nested inside it, the reverse of most methods. The
     * path is encoded with URLEncoder as UTF-8 into the itemId or documentPath query parameter,
     * while the workspace GUID goes into the path unencoded.
     */
    public InputStream downloadOriginalFile(String contentGuid) throws ValnoroSDKException {
        if (ValnoroSdkCmis.isDocumentCmis(contentGuid)) {

            String url = null;

            try {
                if (IManageUtil.isImanageGuid(contentGuid)) {
                    String workspaceCmisGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(contentGuid);

                    // URLEncoder uses form encoding. For example, a path "a b/c" is sent as
                    // itemId=a+b%2Fc.
                    String endPoint = "?itemId=" + URLEncoder.encode(ValnoroSdkCmis.getPathFromGuid(contentGuid), "utf-8");
                    url = "/imanage/workspace/" + workspaceCmisGuid + "/download" + endPoint;
                } else {
                    String workspaceCmisGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(contentGuid);
                    String endPoint = "?documentPath=" + URLEncoder.encode(ValnoroSdkCmis.getPathFromGuid(contentGuid), "utf-8");
                    url = "/transient/workspace/" + workspaceCmisGuid + "/download" + endPoint;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return APIRunner.sendAPIRequest(InputStream.class, APIHttpMethod.GET, url, null, "application/json", ssid, null, "3.0");
        } else {
            return super.downloadOriginalFile(contentGuid);
        }
    }

    /**
     * Both branches set the device type from the API_APP_NAME server-dependent value. They take
     * the workspace UUID from getWorkspaceGuidFromDocumentGuid without getWorkspaceCmisGuid. The
     * two branches differ only in the item field (item id or object URL) and the endpoint.
     */
    public InputStream downloadEncryptedDocument(String contentGuid) throws ValnoroSDKException {
        if(IManageUtil.isImanageGuid(contentGuid)){

            DownloadEncryptedIManageDocumentJson downloadEncryptedIManageDocumentJson = new DownloadEncryptedIManageDocumentJson();
            downloadEncryptedIManageDocumentJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(contentGuid));
            downloadEncryptedIManageDocumentJson.setItemId(ValnoroSdkCmis.getPathFromGuid(contentGuid));
            downloadEncryptedIManageDocumentJson.setDeviceType(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME));

            return APIRunner.sendAPIRequest(InputStream.class, APIHttpMethod.POST, "/imanage/workspace/download/encrypted", APIRunner.getStringRepresentation(downloadEncryptedIManageDocumentJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else if (ValnoroSdkCmis.isDocumentCmis(contentGuid)){

            DownloadEncryptedTransientDocumentRequestJson documentRequestJson = new DownloadEncryptedTransientDocumentRequestJson();
            documentRequestJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(contentGuid));
            documentRequestJson.setObjectUrl(ValnoroSdkCmis.getPathFromGuid(contentGuid));
            documentRequestJson.setDeviceType(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME));

            return APIRunner.sendAPIRequest(InputStream.class, APIHttpMethod.POST, "/transient/workspace/download/encrypted", APIRunner.getStringRepresentation(documentRequestJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.downloadEncryptedDocument(contentGuid);
        }
    }


    /**
     * Only the ValnoroSdkCmis workspace test applies. Download type, force action and aggregation
     * flag pass through unchanged, and each document GUID is mapped to a path.
     */
    public BulkOperationResultJson validateDocumentsToDownload(String roomGuid, ValidateDownloadDocumentsSelectionVdrJson validateDownloadDocumentsSelectionVdrJson) throws ValnoroSDKException {
        if(ValnoroSdkCmis.isWorkspaceCmis(roomGuid)){

            ValidateDownloadTransientDocumentsJson validateDownloadTransientDocumentsJson = new ValidateDownloadTransientDocumentsJson();
            validateDownloadTransientDocumentsJson.setDownloadType(validateDownloadDocumentsSelectionVdrJson.getDownloadType());
            validateDownloadTransientDocumentsJson.setForceAction(validateDownloadDocumentsSelectionVdrJson.getForceAction());
            validateDownloadTransientDocumentsJson.setShouldAggregateMessage(validateDownloadDocumentsSelectionVdrJson.getShouldAggregateMessage());

            Set<String> documentPaths = new HashSet<String>();
            Set<String> documentGuids = validateDownloadDocumentsSelectionVdrJson.getDocumentGuids();

            // A null GUID set throws NullPointerException here. Duplicate paths collapse in the
            // HashSet.
            for (String eachGuid : documentGuids){
                documentPaths.add(ValnoroSdkCmis.getPathFromGuid(eachGuid));
            }

            validateDownloadTransientDocumentsJson.setDocumentPaths(documentPaths);
            validateDownloadTransientDocumentsJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceCmisGuid(roomGuid));


            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, "/transient/workspace/documents/validateDownload", APIRunner.getStringRepresentation(validateDownloadTransientDocumentsJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.validateDocumentsToDownload(roomGuid, validateDownloadDocumentsSelectionVdrJson);
        }
    }

    /**
     * For /imanage/ the workspace info supplies the workspace UUID, the external repository UUID
     * and the matter name, and the caller's description becomes the matter description. The
     * transient branch builds its body from the caller's fields plus a derived workspace GUID. The
     * IManageUtil test runs first.
     */
    public BulkOperationResultJson addEntityToFolder(AddFolderEntityJson addFolderEntityJson)throws ValnoroSDKException {
        String transientUrl = "/transient/workspace/entities/add";

            if (IManageUtil.isImanage(String.valueOf(addFolderEntityJson.getRoomId()))) {
                WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(String.valueOf(addFolderEntityJson.getRoomId()));

                AddEntitiesIManageJson addEntitiesIManageJson = new AddEntitiesIManageJson();
                addEntitiesIManageJson.setRole(addFolderEntityJson.getRole());
                addEntitiesIManageJson.setRoomEntities(addFolderEntityJson.getRoomEntities());
                addEntitiesIManageJson.setRoomGroups(addFolderEntityJson.getRoomGroups());
                addEntitiesIManageJson.setIsSendMail(addFolderEntityJson.isIsSendMail());
                addEntitiesIManageJson.setNewPermissions(addFolderEntityJson.getNewPermissions());
                addEntitiesIManageJson.setMatterDescription(addFolderEntityJson.getDescription());
                addEntitiesIManageJson.setEmailSubject(addFolderEntityJson.getEmailSubject());
                addEntitiesIManageJson.setWorkspaceUuid(workspaceInfoJson.getUuid());
                addEntitiesIManageJson.setIncludeAllSubItems(addFolderEntityJson.getIncludeAllSubItems());
                // getExternalIdentifier() must be non-null for the /imanage/ branch, since it is
                // dereferenced unconditionally here.
                addEntitiesIManageJson.setExternalRepositoryGuid(workspaceInfoJson.getExternalIdentifier().getExternalRepositoryUuid());
                addEntitiesIManageJson.setEmailMessage(addFolderEntityJson.getEmailMessage());
                addEntitiesIManageJson.setMatterName(workspaceInfoJson.getName());

                String imanageUrl = "/3.0/imanage/workspace/entities/add";
                try {
                    imanageUrl = URIUtil.encodeQuery(imanageUrl);
                } catch (URIException e) {
                    //@empty
                }

                return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, imanageUrl, APIRunner.getStringRepresentation(addEntitiesIManageJson, "3.0"), "application/json", ssid, null, "3.0");
            }
            else if (ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(addFolderEntityJson.getRoomId()))) {
                AddEntitiesTransientJson addEntitiesTransientJson = new AddEntitiesTransientJson();
                addEntitiesTransientJson.setEmailMessage(addFolderEntityJson.getEmailMessage());
                String folderPath = addFolderEntityJson.getFolderPathOrId().getPath();
                // A path starting with "//" loses exactly one leading slash. For example,
                // "//Reports" becomes "/Reports", while "/Reports" and "Reports" stay as they are.
                // getPath() must be non-null because startsWith is called on it.
                addEntitiesTransientJson.setFolderPath(folderPath.startsWith("//") ? folderPath.substring(1) : folderPath);
                addEntitiesTransientJson.setIsSendMail(addFolderEntityJson.isIsSendMail());
                addEntitiesTransientJson.setNewPermissions(addFolderEntityJson.getNewPermissions());
                addEntitiesTransientJson.setRole(addFolderEntityJson.getRole());
                addEntitiesTransientJson.setRoomEntities(addFolderEntityJson.getRoomEntities());
                addEntitiesTransientJson.setRoomGroups(addFolderEntityJson.getRoomGroups());
                addEntitiesTransientJson.setIncludeAllSubItems(addFolderEntityJson.getIncludeAllSubItems());
                addEntitiesTransientJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceCmisGuid(String.valueOf(addFolderEntityJson.getRoomId())));

                GroupAndMembersJson groupAndMembersJson = new GroupAndMembersJson();
                groupAndMembersJson.setDescription(addFolderEntityJson.getDescription());

                // When a permitted entity is present, the room groups copied a few lines up are
                // replaced by one group. That group is named after the entity's address and
                // carries the caller's description, plus the members and managers if group members
                // were given. Without a permitted entity the caller's room groups are sent as they
                // were.
                if (addFolderEntityJson.getPermittedEntity() != null) {
                    groupAndMembersJson.setGroupName(addFolderEntityJson.getPermittedEntity().getAddress());

                if (addFolderEntityJson.getGroupMembers() != null) {
                    groupAndMembersJson.setMembersList(addFolderEntityJson.getGroupMembers().getMembersList());
                    groupAndMembersJson.setManagersList(addFolderEntityJson.getGroupMembers().getManagersList());
                }

                List<GroupAndMembersJson> groupAndMembersVdrPojos = new ArrayList<GroupAndMembersJson>();
                groupAndMembersVdrPojos.add(groupAndMembersJson);
                addEntitiesTransientJson.setRoomGroups(groupAndMembersVdrPojos);
                }

                try {
                   transientUrl = URIUtil.encodeQuery(transientUrl);
                } catch (URIException e) {
                //@empty
                }

                return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, transientUrl, APIRunner.getStringRepresentation(addEntitiesTransientJson, "3.0"), "application/json", ssid, null, "3.0");
            }
            else {
            return super.addEntityToFolder(addFolderEntityJson);
            }
    }

    /**
     * Only the ValnoroSdkCmis workspace test leads in. The transient body is always built first,
     * and for /imanage/ rooms it is then copied field by field into AddEntitiesIManageJson. The
     * /imanage/ request therefore carries the converted document paths as item ids and whatever
     * room groups the transient body ended with.
     */
    public BulkOperationResultJson addEntityToDocument(AddDocumentEntityJson addDocumentEntityVDR, PermissionFromUserJson permissions) throws ValnoroSDKException {
        String transientUrl = "/transient/workspace/entities/add";

        if(ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(addDocumentEntityVDR.getRoomId()))){

            AddEntitiesTransientJson addEntitiesTransientJson = new AddEntitiesTransientJson();
            addEntitiesTransientJson.setEmailMessage(addDocumentEntityVDR.getEmailMessage());

            String documentPath = "";
            for (String docPath : addDocumentEntityVDR.getDocumentGuids()) {
                documentPath = docPath;
            }

            Set<String> documentPaths =  new HashSet<String>();
            // The single chosen GUID is converted with getPathFromGuid and sent as a one-element
            // document path set.
            documentPaths.add(ValnoroSdkCmis.getPathFromGuid(documentPath));
            addEntitiesTransientJson.setDocumentPaths(documentPaths);
            addEntitiesTransientJson.setIsSendMail(addDocumentEntityVDR.isIsSendMail());
            addEntitiesTransientJson.setNewPermissions(permissions);
            addEntitiesTransientJson.setRole(addDocumentEntityVDR.getRole());
            addEntitiesTransientJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceCmisGuid(String.valueOf(addDocumentEntityVDR.getRoomId())));
            addEntitiesTransientJson.setRoomEntities(addDocumentEntityVDR.getRoomEntities());
            // A single group replaces the caller's room groups when a permitted entity exists, or
            // when group members exist and getRoomGroups is non-empty. The group is named after
            // the entity's address, or else after the first room group. When group members are
            // present without a permitted entity, getRoomGroups must be non-null, because size()
            // is called on it.
            if(addDocumentEntityVDR.getPermittedEntity()!= null || (addDocumentEntityVDR.getGroupMembers()!= null && addDocumentEntityVDR.getRoomGroups().size()>0)) {
                GroupAndMembersJson groupAndMembersJson = new GroupAndMembersJson();
                groupAndMembersJson.setDescription(addDocumentEntityVDR.getDescription());
                if (addDocumentEntityVDR.getPermittedEntity() != null) {
                    groupAndMembersJson.setGroupName(addDocumentEntityVDR.getPermittedEntity().getAddress());
                } else {
                    groupAndMembersJson.setGroupName((addDocumentEntityVDR.getRoomGroups().get(0)).getGroupName());
                }


                if (addDocumentEntityVDR.getGroupMembers() != null) {
                    groupAndMembersJson.setMembersList(addDocumentEntityVDR.getGroupMembers().getMembersList());
                    groupAndMembersJson.setManagersList(addDocumentEntityVDR.getGroupMembers().getManagersList());
                }

                List<GroupAndMembersJson> groupAndMembersVdrPojos = new ArrayList<GroupAndMembersJson>();
                groupAndMembersVdrPojos.add(groupAndMembersJson);
                addEntitiesTransientJson.setRoomGroups(groupAndMembersVdrPojos);
            }

            try {
                transientUrl = URIUtil.encodeQuery(transientUrl);
            } catch (URIException e) {
                //@empty
            }

            //Imanage
            if (IManageUtil.isImanage(String.valueOf(addDocumentEntityVDR.getRoomId()))) {

                AddEntitiesIManageJson addEntitiesIManageJson = new AddEntitiesIManageJson();
                addEntitiesIManageJson.setEmailMessage(addEntitiesTransientJson.getEmailMessage());
                addEntitiesIManageJson.setDocumentItemIds(addEntitiesTransientJson.getDocumentPaths());
                addEntitiesIManageJson.setIsSendMail(addEntitiesTransientJson.isIsSendMail());
                addEntitiesIManageJson.setNewPermissions(addEntitiesTransientJson.getNewPermissions());
                addEntitiesIManageJson.setRole(addEntitiesTransientJson.getRole());
                addEntitiesIManageJson.setWorkspaceUuid(addEntitiesTransientJson.getWorkspaceUuid());
                addEntitiesIManageJson.setRoomEntities(addEntitiesTransientJson.getRoomEntities());
                addEntitiesIManageJson.setRoomGroups(addEntitiesTransientJson.getRoomGroups());

                return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, "/imanage/workspace/entities/add", APIRunner.getStringRepresentation(addEntitiesIManageJson, "3.0"), "application/json", ssid, null, "3.0");
            }
            else {
                return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, transientUrl, APIRunner.getStringRepresentation(addEntitiesTransientJson, "3.0"), "application/json", ssid, null, "3.0");
            }

        }
        else {
            return super.addEntityToDocument(addDocumentEntityVDR, permissions);
        }
    }

    /**
     * Requires the ValnoroSdkCmis workspace test first, then splits on IManageUtil. Both branches
     * take the workspace UUID from ValnoroSdkCmis.getWorkspace. getRoomId() must be non-null here
     * because toString() is called on it.
     */
    public PermissionDetailsJson listFolderPermissionsBulk(ListBulkFolderPermissionsJson listBulkFolderPermissionsJson) throws ValnoroSDKException {
        if(ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(listBulkFolderPermissionsJson.getRoomId()))) {

            WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(listBulkFolderPermissionsJson.getRoomId().toString());

            if (IManageUtil.isImanage(String.valueOf(listBulkFolderPermissionsJson.getRoomId()))) {

                ListIManagePermissionDetailsJson iManagePermissionDetailsJson = new ListIManagePermissionDetailsJson();

                iManagePermissionDetailsJson.setPermissionTemplateFilter(listBulkFolderPermissionsJson.getTemplatePermissionsFilter());
                iManagePermissionDetailsJson.setWorkspaceUuid(workspaceInfoJson.getUuid());

                // The /imanage/ request asks about one folder, the workspace's external id, and
                // does not read getFolderPathsOrIds. Only the template filter comes from the
                // caller.
                Set<String> folders = new HashSet<String>();
                folders.add(workspaceInfoJson.getExternalIdentifier().getExternalId());
                iManagePermissionDetailsJson.setFolderItemIds(folders);

                String requestUrl = "/3.0/imanage/workspace/permissionDetails/list";

                try {
                    requestUrl = URIUtil.encodeQuery(requestUrl);
                } catch (URIException e) {
                    //@empty
                }

                 return APIRunner.sendAPIRequest(PermissionDetailsJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(iManagePermissionDetailsJson, "3.0"), "application/json", ssid, null, "3.0");
            }
            else {

                ListTransientPermissionDetailsJson listTransientPermissionDetailsJson = new ListTransientPermissionDetailsJson();
                Set<String> folderPaths = new HashSet<String>();
                // The transient request takes the path of each PathOrFolderIdJson. Duplicate paths
                // collapse in the set.
                for (PathOrFolderIdJson parentPath : listBulkFolderPermissionsJson.getFolderPathsOrIds()) {
                    folderPaths.add(parentPath.getPath());
                }
                listTransientPermissionDetailsJson.setFolderPaths(folderPaths);
                listTransientPermissionDetailsJson.setWorkspaceUuid(workspaceInfoJson.getUuid());

                String requestUrl = "/3.0/transient/workspace/permissionDetails/list";

                try {
                    requestUrl = URIUtil.encodeQuery(requestUrl);
                } catch (URIException e) {
                //@empty
                }


                return APIRunner.sendAPIRequest(PermissionDetailsJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(listTransientPermissionDetailsJson, "3.0"), "application/json", ssid, null, "3.0");
            }
        }
        else {
            return super.listFolderPermissionsBulk(listBulkFolderPermissionsJson);
        }
    }

    /**
     * Only the ValnoroSdkCmis workspace test applies, with no /imanage/ branch. Documents and
     * folders can both be sent in one request, each mapped through getPathFromGuid.
     */
    public PermissionDetailsJson listPermissionDetails(ListPermissionDetailsJson listPermissionDetailsJson) throws ValnoroSDKException {

       if(ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(listPermissionDetailsJson.getRoomId()))){

           ListTransientPermissionDetailsJson listTransientPermissionDetailsJson = new ListTransientPermissionDetailsJson();

           Set<String> documentPaths = new HashSet<String>();
           Set<String> folderPaths = new HashSet<String>();
           Set<String> guids = listPermissionDetailsJson.getDocumentGuids();
           String workspaceCmisGuid = "";

           if(guids != null && guids.size()>0) {
               for (String eachGuid : guids) {
                   documentPaths.add(ValnoroSdkCmis.getPathFromGuid(eachGuid));
                   // The workspace UUID is recomputed for every GUID. It ends up as the value for
                   // the last one iterated, folders after documents. With no GUIDs at all it keeps
                   // its initial value.
                   workspaceCmisGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(eachGuid);
               }
               listTransientPermissionDetailsJson.setDocumentPaths(documentPaths);
           }

           guids = listPermissionDetailsJson.getFolderGuids();
           if(guids != null && guids.size()>0) {
               for (String eachGuid : guids) {
                   folderPaths.add(ValnoroSdkCmis.getPathFromGuid(eachGuid));
                   workspaceCmisGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(eachGuid);
               }
               listTransientPermissionDetailsJson.setFolderPaths(folderPaths);
           }

           listTransientPermissionDetailsJson.setWorkspaceUuid(workspaceCmisGuid);

           String requestUrl = "/3.0/transient/workspace/permissionDetails/list";

           try {
               requestUrl = URIUtil.encodeQuery(requestUrl);
           } catch (URIException e) {
               //@empty
           }

           return APIRunner.sendAPIRequest(PermissionDetailsJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(listTransientPermissionDetailsJson, "3.0"), "application/json", ssid, null, "3.0");

       }
       else {
           return super.listPermissionDetails(listPermissionDetailsJson);
       }
    }

    /**
     * Sends a permission change through changeDefaultPermissionsBulk(ChangeEntitiesTransientJson),
     * which can still redirect to /imanage/. The change has force action on and descendant
     * inheritance off. It holds one non-default entity entry with revokePermissions true and role
     * "VISITORS", and every permission flag is false except watermark.
     */
    public BulkOperationResultJson revokePermissions(String originalRoomGuid, VdrRevokePermissionJson vdrRevokePermissionJson) throws ValnoroSDKException {
        if(ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(originalRoomGuid))){

            ChangeEntitiesTransientJson changeEntitiesTransientJson = new ChangeEntitiesTransientJson();

            // The raw room GUID becomes the workspace UUID. It is this value that
            // changeDefaultPermissionsBulk later tests with IManageUtil.isImanage.
            changeEntitiesTransientJson.setWorkspaceUuid(originalRoomGuid);
            changeEntitiesTransientJson.setForceAction(true);
            changeEntitiesTransientJson.setForceInheritanceOnDescendants(false);

            Set<String> documentPaths = new HashSet<String>();


            // A null document GUID set throws NullPointerException here. Each GUID becomes a path
            // via getPathFromGuid.
            for(String eachDocument : vdrRevokePermissionJson.getDocumentGuids()){
                documentPaths.add(ValnoroSdkCmis.getPathFromGuid(eachDocument));
            }

            changeEntitiesTransientJson.setDocumentPaths(documentPaths);

            com.valnoro.api.sdk.json.PermittedEntityWithPermissionsFromUserJson permittedEntityWithPermissionsFromUserJson = new com.valnoro.api.sdk.json.PermittedEntityWithPermissionsFromUserJson();
            permittedEntityWithPermissionsFromUserJson.setIsDefault(false);
            permittedEntityWithPermissionsFromUserJson.setRevokePermissions(true);
            permittedEntityWithPermissionsFromUserJson.setRole("VISITORS");


            com.valnoro.api.sdk.json.PermissionFromUserJson permissionFromUserJson = new com.valnoro.api.sdk.json.PermissionFromUserJson();
            permissionFromUserJson.setCopy(false);
            permissionFromUserJson.setDownload(false);
            permissionFromUserJson.setDownloadOriginal(false);
            permissionFromUserJson.setEdit(false);
            permissionFromUserJson.setPrint(false);
            permissionFromUserJson.setProgAccess(false);
            permissionFromUserJson.setSpotlight(false);
            permissionFromUserJson.setWatermark(true);

            permittedEntityWithPermissionsFromUserJson.setPermissions(permissionFromUserJson);

            com.valnoro.api.sdk.json.PermittedEntityFromUserJson permittedEntityFromUserJson = new com.valnoro.api.sdk.json.PermittedEntityFromUserJson();

            List<PermittedEntityFromUserJson> permittedEntities = vdrRevokePermissionJson.getPermittedEntities();

            // Only the first permitted entity's address and type are read. An empty list throws
            // IndexOutOfBoundsException, and a null list throws NullPointerException.
            permittedEntityFromUserJson.setAddress(permittedEntities.get(0).getAddress());
            permittedEntityFromUserJson.setEntityType(permittedEntities.get(0).getEntityType());

            permittedEntityWithPermissionsFromUserJson.setPermittedEntity(permittedEntityFromUserJson);


            Set<com.valnoro.api.sdk.json.PermittedEntityWithPermissionsFromUserJson> entityWithPermissionsFromUserJsons = new HashSet<com.valnoro.api.sdk.json.PermittedEntityWithPermissionsFromUserJson>();
            entityWithPermissionsFromUserJsons.add(permittedEntityWithPermissionsFromUserJson);

            changeEntitiesTransientJson.setPermittedEntitiesWithPermissions(entityWithPermissionsFromUserJsons);

            return changeDefaultPermissionsBulk(changeEntitiesTransientJson);

        }
        else {
            return super.revokePermissions(originalRoomGuid, vdrRevokePermissionJson);
        }
    }

    /**
     * The workspace is looked up before routing. For /imanage/, the PathOrFolderIdJson paths
     * become document item ids only when isForDocument is set; otherwise no items are named. For
     * CMIS workspaces, the same paths become document paths or folder paths depending on
     * isForDocument, and the single-argument overload below sends the request.
     */
    public BulkOperationResultJson changeDefaultPermissionsBulk(ChangeEntitiesVdrJson changeEntitiesVdrJson, boolean isForDocument) throws ValnoroSDKException {

        Integer roomId = changeEntitiesVdrJson.getRoomId();
        WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(String.valueOf(roomId));

        if (IManageUtil.isImanage(String.valueOf(roomId)) ) {

            ChangeImanageEntitiesTransientJson changeImanageEntitiesTransientJson = new ChangeImanageEntitiesTransientJson();
            changeImanageEntitiesTransientJson.setWorkspaceUuid(workspaceInfoJson.getUuid());
            changeImanageEntitiesTransientJson.setForceAction(changeEntitiesVdrJson.getForceAction());
            changeImanageEntitiesTransientJson.setForceInheritanceOnDescendants(changeEntitiesVdrJson.getForceInheritanceOnDescendants());
            changeImanageEntitiesTransientJson.setPermittedEntitiesWithPermissions(changeEntitiesVdrJson.getPermittedEntitiesWithPermissions());
            // With isForDocument false, the /imanage/ body carries no item ids, only the workspace
            // UUID, flags and permitted entities.
            if (isForDocument && changeEntitiesVdrJson.getFolderPathsOrIds() != null) {
                Set<String> documentId = new HashSet<String>();
                for (PathOrFolderIdJson parentPath : changeEntitiesVdrJson.getFolderPathsOrIds()) {
                    documentId.add(parentPath.getPath());
                }

                changeImanageEntitiesTransientJson.setDocumentItemIds(documentId);
            }

            String requestUrl = "/3.0/imanage/workspace/entities/permissions/change";
            try {
                requestUrl = URIUtil.encodeQuery(requestUrl);
            } catch (URIException e) {
                //@empty
            }

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(changeImanageEntitiesTransientJson, "3.0"), "application/json", ssid, null, "3.0");

        }
        else if (ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(roomId))) {

            ChangeEntitiesTransientJson changeEntitiesTransientJson = new ChangeEntitiesTransientJson();

            changeEntitiesTransientJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspace(String.valueOf(roomId)).getUuid());
            changeEntitiesTransientJson.setForceAction(changeEntitiesVdrJson.getForceAction());
            changeEntitiesTransientJson.setForceInheritanceOnDescendants(changeEntitiesVdrJson.getForceInheritanceOnDescendants());

            if (changeEntitiesVdrJson.getFolderPathsOrIds() != null) {
                Set<String> folderPaths = new HashSet<String>();
                for (PathOrFolderIdJson parentPath : changeEntitiesVdrJson.getFolderPathsOrIds()) {
                    folderPaths.add(parentPath.getPath());
                }

                if(isForDocument){
                    changeEntitiesTransientJson.setDocumentPaths(folderPaths);
                }
                else {
                    changeEntitiesTransientJson.setFolderPaths(folderPaths);
                }
            }

            changeEntitiesTransientJson.setPermittedEntitiesWithPermissions(changeEntitiesVdrJson.getPermittedEntitiesWithPermissions());

            // Hands off to the overload below instead of posting directly. That overload re-tests
            // the workspace UUID set above with IManageUtil.
            return changeDefaultPermissionsBulk(changeEntitiesTransientJson);

        }
        else {
            return super.changeDefaultPermissionsBulk(changeEntitiesVdrJson, isForDocument);
        }
    }

    /**
     * Final sender for transient permission changes, also reached from revokePermissions. A
     * workspace UUID accepted by IManageUtil.isImanage rewrites the body into the /imanage/ form,
     * with the UUID taken from getWorkspace and the document paths as item ids. Folder paths are
     * not carried over. Any other UUID is posted as is to the transient path.
     */
    public BulkOperationResultJson changeDefaultPermissionsBulk(ChangeEntitiesTransientJson changeEntitiesTransientJson) throws ValnoroSDKException {
        String requestUrl = "/3.0/transient/workspace/entities/permissions/change";
        try {
            requestUrl = URIUtil.encodeQuery(requestUrl);
        } catch (URIException e) {
            //@empty
        }

        if(IManageUtil.isImanage(changeEntitiesTransientJson.getWorkspaceUuid())) {

            WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(String.valueOf(changeEntitiesTransientJson.getWorkspaceUuid()));

            ChangeImanageEntitiesTransientJson changeImanageEntitiesTransientJson = new ChangeImanageEntitiesTransientJson();
            changeImanageEntitiesTransientJson.setWorkspaceUuid(workspaceInfoJson.getUuid());
            changeImanageEntitiesTransientJson.setForceAction(changeEntitiesTransientJson.getForceAction());
            changeImanageEntitiesTransientJson.setForceInheritanceOnDescendants(changeEntitiesTransientJson.getForceInheritanceOnDescendants());
            changeImanageEntitiesTransientJson.setPermittedEntitiesWithPermissions(changeEntitiesTransientJson.getPermittedEntitiesWithPermissions());
            changeImanageEntitiesTransientJson.setDocumentItemIds(changeEntitiesTransientJson.getDocumentPaths());

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, "/3.0/imanage/workspace/entities/permissions/change", APIRunner.getStringRepresentation(changeImanageEntitiesTransientJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(changeEntitiesTransientJson, "3.0"), "application/json", ssid, null, "3.0");
        }
    }

    /**
     * Only the ValnoroSdkCmis workspace test applies. The GUIDs are converted to paths once, then
     * getValue() selects the star endpoint when true and the unstar endpoint when false. Both use
     * getWorkspaceCmisGuid for the workspace.
     */
    public BulkOperationResultJson mark(String originalRoomGuid, MarkDocumentsSelectionVdrJson markDocumentsSelectionVdrJson) throws ValnoroSDKException {

        if(ValnoroSdkCmis.isWorkspaceCmis(originalRoomGuid)){

            Set<String> documentPaths = new HashSet<String>();
            for (String eachGuid: markDocumentsSelectionVdrJson.getDocumentGuids()){
                documentPaths.add(ValnoroSdkCmis.getPathFromGuid(eachGuid));
            }

            if(markDocumentsSelectionVdrJson.getValue()){

                String requestUrl = "/3.0/transient/workspace/documents/star";
                try {
                    requestUrl = URIUtil.encodeQuery(requestUrl);
                } catch (URIException e) {
                    //@empty
                }
                StarredTransientDocumentsJson starredTransientDocumentsJson = new StarredTransientDocumentsJson();
                starredTransientDocumentsJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceCmisGuid(originalRoomGuid));
                starredTransientDocumentsJson.setDocumentPaths(documentPaths);

                return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(starredTransientDocumentsJson, "3.0"), "application/json", ssid, null, "3.0");

            } else {

                String requestUrl = "/3.0/transient/workspace/documents/unstar";
                try {
                    requestUrl = URIUtil.encodeQuery(requestUrl);
                } catch (URIException e) {
                    //@empty
                }

                UnStarredTransientDocumentsJson unStarredTransientDocumentsJson = new UnStarredTransientDocumentsJson();
                unStarredTransientDocumentsJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceCmisGuid(originalRoomGuid));
                unStarredTransientDocumentsJson.setDocumentPaths(documentPaths);

                return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(unStarredTransientDocumentsJson, "3.0"), "application/json", ssid, null, "3.0");
            }
        }
        else {
            return super.mark(originalRoomGuid, markDocumentsSelectionVdrJson);
        }
    }

    /**
     * Routes on the document GUID first, then tests the workspace GUID derived from it with
     * IManageUtil. Both bodies copy type, client date and application, name the document by
     * getPathFromGuid, and use the derived workspace GUID without getWorkspaceCmisGuid.
     */
    public BulkOperationResultJson logAction(String docUuid, CreateActivityLogRecordJson createActivityLogRecordJson) throws ValnoroSDKException {
        if(ValnoroSdkCmis.isDocumentCmis(docUuid)){

            if(IManageUtil.isImanage(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(docUuid))){

                CreateIManageActivityLogRecordJson createIManageActivityLogRecordJson = new CreateIManageActivityLogRecordJson();
                createIManageActivityLogRecordJson.setType(createActivityLogRecordJson.getType());
                createIManageActivityLogRecordJson.setClientDate(createActivityLogRecordJson.getClientDate());
                createIManageActivityLogRecordJson.setApplication(createActivityLogRecordJson.getApplication());
                createIManageActivityLogRecordJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(docUuid));
                createIManageActivityLogRecordJson.setItemId(ValnoroSdkCmis.getPathFromGuid(docUuid));

                return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, "/3.0/imanage/workspace/logAction", APIRunner.getStringRepresentation(createIManageActivityLogRecordJson, "3.0"), "application/json", ssid, null, "3.0");

            }
            else {

                String requestUrl = "/3.0/transient/workspace/logAction";
                try {
                    requestUrl = URIUtil.encodeQuery(requestUrl);
                } catch (URIException e) {
                    //@empty
                }

                CreateTransientActivityLogRecordJson createTransientActivityLogRecordJson = new CreateTransientActivityLogRecordJson();
                createTransientActivityLogRecordJson.setType(createActivityLogRecordJson.getType());
                createTransientActivityLogRecordJson.setClientDate(createActivityLogRecordJson.getClientDate());
                createTransientActivityLogRecordJson.setApplication(createActivityLogRecordJson.getApplication());
                createTransientActivityLogRecordJson.setRoomGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(docUuid));
                createTransientActivityLogRecordJson.setDocumentPath(ValnoroSdkCmis.getPathFromGuid(docUuid));

                return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, requestUrl, APIRunner.getStringRepresentation(createTransientActivityLogRecordJson, "3.0"), "application/json", ssid, null, "3.0");
            }

        }else{
            return super.logAction(docUuid, createActivityLogRecordJson);
        }
    }

    /**
     * The backend is chosen by the isImanage flag, not by a GUID test. The /imanage/ branch has no
     * fallback, while the transient branch needs both a room GUID and a path and otherwise defers
     * to the superclass. The room GUID is sent unconverted in both branches.
     */
    public BulkOperationResultJson addFolderPermissionRequest(AddFolderPermissionRequestJson addFolderPermissionRequestJson, boolean isImanage) throws ValnoroSDKException {
        String urlImanage = "/imanage/workspace/folder/permissions/requests/add";
        String urlTransient = "/transient/workspace/folder/permissions/requests/add";

        if(isImanage){

            String folderPath = addFolderPermissionRequestJson.getFolderPathOrId().getPath();

            // One leading and one trailing slash are trimmed to form the item id. For example,
            // "/Matter/Folder/" becomes "Matter/Folder" and "Folder" stays "Folder". A null path
            // throws NullPointerException at startsWith.
            if(folderPath.startsWith("/")) {
                folderPath = folderPath.substring(1);
            }

            if(folderPath.endsWith("/")){
                folderPath = folderPath.substring(0,folderPath.length()-1);
            }

            AddIManageFolderPermissionRequestJson iManageFolderPermissionRequestJson = new AddIManageFolderPermissionRequestJson();
            iManageFolderPermissionRequestJson.setItemId(folderPath);
            iManageFolderPermissionRequestJson.setWorkspaceGuid(addFolderPermissionRequestJson.getRoomGuid());

            try {
                urlImanage = URIUtil.encodeQuery(urlImanage);
            } catch (URIException e) {
                //@empty
            }

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, urlImanage, APIRunner.getStringRepresentation(iManageFolderPermissionRequestJson, "3.0"), "application/json", ssid, null, "3.0");

         } else {

            if(addFolderPermissionRequestJson.getRoomGuid() != null && addFolderPermissionRequestJson.getFolderPathOrId().getPath() != null){

                AddTransientFolderPermissionRequestJson transientFolderPermissionRequestJson = new AddTransientFolderPermissionRequestJson();
                transientFolderPermissionRequestJson.setPath(addFolderPermissionRequestJson.getFolderPathOrId().getPath());
                transientFolderPermissionRequestJson.setRoomGuid(addFolderPermissionRequestJson.getRoomGuid());

                try {
                    urlTransient = URIUtil.encodeQuery(urlTransient);
                } catch (URIException e) {
                    //@empty
                }

                return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, urlTransient, APIRunner.getStringRepresentation(transientFolderPermissionRequestJson, "3.0"), "application/json", ssid, null, "3.0");
            }


            else {
             return super.addFolderPermissionRequest(addFolderPermissionRequestJson, isImanage);
            }
        }
    }

    public BulkOperationResultJson addDocumentPermissionRequest(AddDocumentPermissionRequestJson addDocumentPermissionRequestJson, boolean isImanage) throws ValnoroSDKException {
        String urlTransient = "/transient/workspace/documents/permissions/requests/add";
        String urlImanage = "/imanage/workspace/documents/permissions/requests/add";

        // Requires a CMIS document GUID. Non-CMIS documents go to the superclass whatever the
        // isImanage flag says.
        if(ValnoroSdkCmis.isDocumentCmis(addDocumentPermissionRequestJson.getDocUUID())){

            String roomGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(addDocumentPermissionRequestJson.getDocUUID());

            // The derived workspace GUID is cut at the first "?". For example, "ws?x=1" becomes
            // "ws", and a GUID without "?" is unchanged.
            if(roomGuid.contains("?")) {
                roomGuid = roomGuid.substring(0, roomGuid.indexOf("?"));
            }

            if (isImanage){

                String path = ValnoroSdkCmis.getPathFromGuid(addDocumentPermissionRequestJson.getDocUUID());

                AddIManageDocumentPermissionRequestJson iManageDocumentPermissionRequestJson = new AddIManageDocumentPermissionRequestJson();
                iManageDocumentPermissionRequestJson.setItemId(path);
                iManageDocumentPermissionRequestJson.setWorkspaceGuid(roomGuid);
                // The /imanage/ request always asks for VIEW, whatever request type the caller
                // gave.
                iManageDocumentPermissionRequestJson.setRequestType(PermissionRequestType.VIEW);

                try {
                    urlImanage = URIUtil.encodeQuery(urlImanage);
                } catch (URIException e) {
                    //@empty
                }

                return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, urlImanage, APIRunner.getStringRepresentation(iManageDocumentPermissionRequestJson, "3.0"), "application/json", ssid, null, "3.0");

            }else {
                AddTransientDocumentPermissionRequestJson transientDocumentPermissionRequestJson = new AddTransientDocumentPermissionRequestJson();
                transientDocumentPermissionRequestJson.setPath(ValnoroSdkCmis.getPathFromGuid(addDocumentPermissionRequestJson.getDocUUID()));
                transientDocumentPermissionRequestJson.setWorkspaceUuid(roomGuid);

                // The transient request maps COMMENT, VIEW, TIME_EXTENSION and PRINT one to one.
                // Any other request type leaves NONE.
                PermissionRequestType type = PermissionRequestType.NONE;

                // Switching on a null enum throws NullPointerException in Java, so getRequestType
                // must be non-null on this branch.
                switch (addDocumentPermissionRequestJson.getRequestType()) {
                    case COMMENT:
                        type = PermissionRequestType.COMMENT;
                        break;
                    case VIEW:
                        type = PermissionRequestType.VIEW;
                        break;
                    case TIME_EXTENSION:
                        type = PermissionRequestType.TIME_EXTENSION;
                        break;
                    case PRINT:
                        type = PermissionRequestType.PRINT;
                        break;
                }

                transientDocumentPermissionRequestJson.setRequestType(type);
                try {
                    urlTransient = URIUtil.encodeQuery(urlTransient);
                } catch (URIException e) {
                    //@empty
                }

                return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, urlTransient, APIRunner.getStringRepresentation(transientDocumentPermissionRequestJson, "3.0"), "application/json", ssid, null, "3.0");
            }
        }
        else {
            return super.addDocumentPermissionRequest(addDocumentPermissionRequestJson, isImanage);
        }
    }

    /**
     * Only the CMIS document test applies, so every document GUID that passes it uses the
     * transient comment endpoint. The document becomes a path, and the workspace is the GUID
     * derived from the document, unconverted. The comment methods below follow the same pattern.
     */
    public ItemListJson listComments(ListDocumentCommentsJson listDocumentCommentsJson) throws ValnoroSDKException {
        String url = "/3.0/transient/workspace/comment/list";

        if(ValnoroSdkCmis.isDocumentCmis(listDocumentCommentsJson.getDocumentUuid())) {

            ListTransientDocumentCommentsJson listTransientDocumentCommentsJson = new ListTransientDocumentCommentsJson();
            listTransientDocumentCommentsJson.setPath(ValnoroSdkCmis.getPathFromGuid(listDocumentCommentsJson.getDocumentUuid()));
            listTransientDocumentCommentsJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(listDocumentCommentsJson.getDocumentUuid()));

            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
                //@empty
            }

            return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(listTransientDocumentCommentsJson, "3.0"), "application/json", ssid, null, "3.0");

        }
        else {
            return super.listComments(listDocumentCommentsJson);
        }
    }

    public CreateNewCommentResultJson createNewComment(CreateNewCommentJson createNewCommentJson) throws ValnoroSDKException {
        String url = "/3.0/transient/workspace/comment/create";

        if(ValnoroSdkCmis.isDocumentCmis(createNewCommentJson.getDocumentUuid())){

            CreateNewTransientCommentJson createNewTransientCommentJson = new CreateNewTransientCommentJson();

            createNewTransientCommentJson.setData(createNewCommentJson.getData());
            createNewTransientCommentJson.setParentCommentUuid(createNewCommentJson.getParentCommentUuid());
            createNewTransientCommentJson.setPath(ValnoroSdkCmis.getPathFromGuid(createNewCommentJson.getDocumentUuid()));
            createNewTransientCommentJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(createNewCommentJson.getDocumentUuid()));

            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
                //@empty
            }

            // The transient reply type is mapped to the generic CreateNewCommentResultJson by
            // copying the parent comment UUID and the new comment UUID. Nothing else from the
            // reply is kept.
            CreateNewTransientCommentResultJson createNewTransientCommentResultJson = APIRunner.sendAPIRequest(CreateNewTransientCommentResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(createNewTransientCommentJson, "3.0"), "application/json", ssid, null, "3.0");

            CreateNewCommentResultJson createNewCommentResultJson = new CreateNewCommentResultJson();
            createNewCommentResultJson.setParentCommentUuid(createNewTransientCommentResultJson.getParentCommentUuid());
            createNewCommentResultJson.setCommentUuid(createNewTransientCommentResultJson.getCommentUuid());

            return createNewCommentResultJson;
        }
        else {
            return super.createNewComment(createNewCommentJson);
        }
    }

    public BulkOperationResultJson deleteComment(DeleteCommentJson deleteCommentJson) throws ValnoroSDKException {
        String url = "/3.0/transient/workspace/comment/delete";

        // Same CMIS document test and path and workspace derivation as listComments. The comment
        // UUID is passed through unchanged.
        if(ValnoroSdkCmis.isDocumentCmis(deleteCommentJson.getDocumentUuid())){

                DeleteTransientCommentJson deleteTransientCommentJson = new DeleteTransientCommentJson();
                deleteTransientCommentJson.setCommentUuid(deleteCommentJson.getCommentUuid());
                deleteTransientCommentJson.setPath(ValnoroSdkCmis.getPathFromGuid(deleteCommentJson.getDocumentUuid()));
                deleteTransientCommentJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(deleteCommentJson.getDocumentUuid()));

                try {
                    url = URIUtil.encodeQuery(url);
                } catch (URIException e) {
                    //@empty
                }

                return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(deleteTransientCommentJson, "3.0"), "application/json", ssid, null, "3.0");

        }
        else {
            return super.deleteComment(deleteCommentJson);
        }
    }

    public BulkOperationResultJson updateComment(UpdateCommentJson updateCommentJson) throws ValnoroSDKException {
        String url = "/3.0/transient/workspace/comment/update";

        // Same routing as deleteComment. Here encodeQuery runs before the body is built, which
        // makes no difference because it returns its argument.
        if(ValnoroSdkCmis.isDocumentCmis(updateCommentJson.getDocumentUuid())){
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
                //@empty
            }

            UpdateTransientCommentJson updateTransientCommentJson = new UpdateTransientCommentJson();
            updateTransientCommentJson.setCommentUuid(updateCommentJson.getCommentUuid());
            updateTransientCommentJson.setData(updateCommentJson.getData());
            updateTransientCommentJson.setPath(ValnoroSdkCmis.getPathFromGuid(updateCommentJson.getDocumentUuid()));
            updateTransientCommentJson.setWorkspaceGuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(updateCommentJson.getDocumentUuid()));

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(updateTransientCommentJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.updateComment(updateCommentJson);
        }
    }

    /**
     * Flags pick the backend, isImanage first. isImanage.equals needs a non-null isImanage, or it
     * throws NullPointerException. isTransient is matched by reference to Boolean.TRUE; autoboxed
     * true and Boolean.valueOf(true) both give that instance. Both backend branches post a newly
     * constructed request object.
     */
    public ItemListJson listDocumentsPermissionRequests(ListDocumentsPermissionRequestsJson listDocumentsPermissionRequestsJson, Boolean isTransient, Boolean isImanage) throws ValnoroSDKException {
        if (isImanage.equals(Boolean.TRUE)) {
            String url = "/3.0/imanage/workspace/documents/permissions/requests/list";
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
            	//@empty
            }
            
            ListTransientFolderPermissionRequestsJson listTransientFolderPermissionRequestsJson = new ListTransientFolderPermissionRequestsJson();
            return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(listTransientFolderPermissionRequestsJson, "3.0"), "application/json", ssid, null, "3.0");
            
        }
        else if(isTransient == Boolean.TRUE){
            String url = "/3.0/transient/workspace/documents/permissions/requests/list";
            
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
            	//@empty
            }
            
            ListTransientDocumentsPermissionRequestsJson listTransientDocumentsPermissionRequestsJson = new ListTransientDocumentsPermissionRequestsJson();
            return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(listTransientDocumentsPermissionRequestsJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.listDocumentsPermissionRequests(listDocumentsPermissionRequestsJson, isTransient, isImanage);
        }
    }

    public BulkOperationResultJson resolveActionForDocumentPermissionRequest(ResolveActionForDocumentPermissionRequestJson resolveActionForDocumentPermissionRequestJson) throws ValnoroSDKException {
        if(IManageUtil.isImanageGuid(resolveActionForDocumentPermissionRequestJson.getDocUUID())) {
            String url = "/3.0/imanage/workspace/documents/permissions/requests/resolve";
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
            	//@empty
            }

            ResolveActionForIManageDocumentPermissionRequestJson iManageDocumentPermissionRequestJson = new ResolveActionForIManageDocumentPermissionRequestJson();
            iManageDocumentPermissionRequestJson.setApproveByAddingAsDirectUsers(resolveActionForDocumentPermissionRequestJson.getApproveByAddingAsDirectUsers());
            iManageDocumentPermissionRequestJson.setAction(resolveActionForDocumentPermissionRequestJson.getAction());
            iManageDocumentPermissionRequestJson.setApproveBySendCopy(resolveActionForDocumentPermissionRequestJson.getApproveBySendCopy());
            iManageDocumentPermissionRequestJson.setExpirationDate(resolveActionForDocumentPermissionRequestJson.getExpirationDate());
            iManageDocumentPermissionRequestJson.setGroupAddressToBeApprovedBy(resolveActionForDocumentPermissionRequestJson.getGroupAddressToBeApprovedBy());
            iManageDocumentPermissionRequestJson.setMessageToSend(resolveActionForDocumentPermissionRequestJson.getMessageToSend());
            iManageDocumentPermissionRequestJson.setPermissionTemplateToBeApprovedBy(resolveActionForDocumentPermissionRequestJson.getPermissionTemplateToBeApprovedBy());
            iManageDocumentPermissionRequestJson.setRequesters(resolveActionForDocumentPermissionRequestJson.getRequesters());
            iManageDocumentPermissionRequestJson.setSendEmail(resolveActionForDocumentPermissionRequestJson.isSendEmail());
            iManageDocumentPermissionRequestJson.setSetNeverExpires(resolveActionForDocumentPermissionRequestJson.getSetNeverExpires());
            iManageDocumentPermissionRequestJson.setItemId(ValnoroSdkCmis.getPathFromGuid(resolveActionForDocumentPermissionRequestJson.getDocUUID()));
            iManageDocumentPermissionRequestJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(resolveActionForDocumentPermissionRequestJson.getDocUUID()));

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(iManageDocumentPermissionRequestJson, "3.0"), "application/json", ssid, null, "3.0");
        }
         
        else if(ValnoroSdkCmis.isDocumentCmis(resolveActionForDocumentPermissionRequestJson.getDocUUID())) {
            String url = "/3.0/transient/workspace/documents/permissions/requests/resolve";
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
            	//@empty
            }

            ResolveActionForTransientDocumentPermissionRequestJson transientDocumentPermissionRequestJson = new ResolveActionForTransientDocumentPermissionRequestJson();
            transientDocumentPermissionRequestJson.setApproveByAddingAsDirectUsers(resolveActionForDocumentPermissionRequestJson.getApproveByAddingAsDirectUsers());
            transientDocumentPermissionRequestJson.setAction(resolveActionForDocumentPermissionRequestJson.getAction());
            transientDocumentPermissionRequestJson.setApproveBySendCopy(resolveActionForDocumentPermissionRequestJson.getApproveBySendCopy());
            transientDocumentPermissionRequestJson.setExpirationDate(resolveActionForDocumentPermissionRequestJson.getExpirationDate());
            transientDocumentPermissionRequestJson.setGroupAddressToBeApprovedBy(resolveActionForDocumentPermissionRequestJson.getGroupAddressToBeApprovedBy());
            transientDocumentPermissionRequestJson.setMessageToSend(resolveActionForDocumentPermissionRequestJson.getMessageToSend());
            transientDocumentPermissionRequestJson.setPermissionTemplateToBeApprovedBy(resolveActionForDocumentPermissionRequestJson.getPermissionTemplateToBeApprovedBy());
            transientDocumentPermissionRequestJson.setRequesters(resolveActionForDocumentPermissionRequestJson.getRequesters());
            transientDocumentPermissionRequestJson.setSendEmail(resolveActionForDocumentPermissionRequestJson.isSendEmail());
            transientDocumentPermissionRequestJson.setSetNeverExpires(resolveActionForDocumentPermissionRequestJson.getSetNeverExpires());
            transientDocumentPermissionRequestJson.setPath(ValnoroSdkCmis.getPathFromGuid(resolveActionForDocumentPermissionRequestJson.getDocUUID()));
            transientDocumentPermissionRequestJson.setWorkspaceUuid(ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(resolveActionForDocumentPermissionRequestJson.getDocUUID()));

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(transientDocumentPermissionRequestJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.resolveActionForDocumentPermissionRequest(resolveActionForDocumentPermissionRequestJson);
        }
    }

    public ItemListJson listFolderPermissionRequests(ListFolderPermissionRequestsJson listFolderPermissionRequestsJson, Boolean isTransient, Boolean isImanage) throws ValnoroSDKException {
        // Same flag order as the document variant, but both flags are compared with equals. Each
        // flag must be non-null when its test is reached. The /imanage/ path is posted without the
        // encodeQuery step.
        if(isImanage.equals(Boolean.TRUE)){
            ListTransientFolderPermissionRequestsJson listTransientFolderPermissionRequestsJson = new ListTransientFolderPermissionRequestsJson();

            return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, "/3.0/imanage/workspace/folder/permissions/requests/list", APIRunner.getStringRepresentation(listTransientFolderPermissionRequestsJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else if(isTransient.equals(Boolean.TRUE)){
            String url = "/3.0/transient/workspace/folder/permissions/requests/list";
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
            	//@empty
            }

            ListTransientFolderPermissionRequestsJson listTransientFolderPermissionRequestsJson = new ListTransientFolderPermissionRequestsJson();
            return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(listTransientFolderPermissionRequestsJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.listFolderPermissionRequests(listFolderPermissionRequestsJson, isTransient, isImanage);
        }
    }

    public ItemListJson listLastResolvedDocumentPermissionRequests(ListLastResolvedFolderPermissionRequestsJson listLastResolvedFolderPermissionRequestsJson, boolean isTransient, Boolean isImanage) throws ValnoroSDKException {
        // isImanage is a Boolean that gets unboxed here, so null throws NullPointerException.
        // isTransient is a primitive. A fresh request object is posted in both backend branches.
        if(isImanage){
            String url = "/3.0/imanage/workspace/documents/permissions/requests/listLastResolve";
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
            	//@empty
            }
            
            ListLastResolvedTransientDocumentPermissionRequestsJson documentPermissionRequestsJson = new ListLastResolvedTransientDocumentPermissionRequestsJson();
            return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(documentPermissionRequestsJson, "3.0"), "application/json", ssid, null, "3.0");
            
        }
        else if(isTransient){
            String url = "/3.0/transient/workspace/documents/permissions/requests/listLastResolve";
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
            	//@empty
            }
            
            ListLastResolvedTransientDocumentPermissionRequestsJson documentPermissionRequestsJson = new ListLastResolvedTransientDocumentPermissionRequestsJson();
            return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(documentPermissionRequestsJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.listLastResolvedDocumentPermissionRequests(listLastResolvedFolderPermissionRequestsJson, isTransient, isImanage);
        }
    }

    public ItemListJson listLastResolvedFolderPermissionRequests(ListLastResolvedFolderPermissionRequestsJson listLastResolvedFolderPermissionRequestsJson, boolean isTransient, boolean isImanage) throws ValnoroSDKException {
        // Both flags are primitives, so null cannot reach these tests. /imanage/ wins if both are
        // true.
        if(isImanage){
            String url = "/3.0/imanage/workspace/folder/permissions/requests/listLastResolve";
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
            	//@empty
            }
            
            ListLastResolvedTransientFolderPermissionRequestsJson folderPermissionRequestsJson = new ListLastResolvedTransientFolderPermissionRequestsJson();
            return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(folderPermissionRequestsJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else if (isTransient){
            String url = "/3.0/transient/workspace/folder/permissions/requests/listLastResolve";
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
            	//@empty
            }

            ListLastResolvedTransientFolderPermissionRequestsJson folderPermissionRequestsJson = new ListLastResolvedTransientFolderPermissionRequestsJson();
            return APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(folderPermissionRequestsJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            return super.listLastResolvedFolderPermissionRequests(listLastResolvedFolderPermissionRequestsJson, isTransient, isImanage);
        }
    }

    /**
     * The /imanage/ branch routes on the room GUID and sends it as the workspace GUID. The
     * transient branch also accepts a room that fails the workspace test when the folder GUID is
     * non-null and passes ValnoroSdkCmis.isGuidCmis. The folder GUID becomes the path via
     * getPathFromGuid, and the room GUID is passed as received.
     */
    public BulkOperationResultJson resolveActionForFolderPermissionRequest(ResolveActionForFolderPermissionRequestJson resolveActionForFolderPermissionRequestJson) throws ValnoroSDKException {
        if(IManageUtil.isImanage(resolveActionForFolderPermissionRequestJson.getRoomGuid())) {
            String url = "/3.0/imanage/workspace/folder/permissions/requests/resolve";
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
            	//@empty
            }

            ResolveActionForIManageFolderPermissionRequestJson iManageFolderPermissionRequestJson = new ResolveActionForIManageFolderPermissionRequestJson();
            iManageFolderPermissionRequestJson.setAction(resolveActionForFolderPermissionRequestJson.getAction());
            iManageFolderPermissionRequestJson.setDirectUserPermissionsToBeApprovedBy(resolveActionForFolderPermissionRequestJson.getDirectUserPermissionsToBeApprovedBy());
            iManageFolderPermissionRequestJson.setGroupAddressToBeApprovedBy(resolveActionForFolderPermissionRequestJson.getGroupAddressToBeApprovedBy());
            iManageFolderPermissionRequestJson.setMessageToSend(resolveActionForFolderPermissionRequestJson.getMessageToSend());
            iManageFolderPermissionRequestJson.setRequesters(resolveActionForFolderPermissionRequestJson.getRequesters());
            iManageFolderPermissionRequestJson.setWorkspaceGuid(resolveActionForFolderPermissionRequestJson.getRoomGuid());

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(iManageFolderPermissionRequestJson, "3.0"), "application/json", ssid, null, "3.0");
        
        } else if(ValnoroSdkCmis.isWorkspaceCmis(resolveActionForFolderPermissionRequestJson.getRoomGuid()) ||
                (resolveActionForFolderPermissionRequestJson.getFolderGuid() != null && ValnoroSdkCmis.isGuidCmis(resolveActionForFolderPermissionRequestJson.getFolderGuid()))) {

            ResolveActionForTransientFolderPermissionRequestJson transientFolderPermissionRequestJson = new ResolveActionForTransientFolderPermissionRequestJson();
            transientFolderPermissionRequestJson.setAction(resolveActionForFolderPermissionRequestJson.getAction());
            transientFolderPermissionRequestJson.setDirectUserPermissionsToBeApprovedBy(resolveActionForFolderPermissionRequestJson.getDirectUserPermissionsToBeApprovedBy());
            transientFolderPermissionRequestJson.setGroupAddressToBeApprovedBy(resolveActionForFolderPermissionRequestJson.getGroupAddressToBeApprovedBy());
            transientFolderPermissionRequestJson.setMessageToSend(resolveActionForFolderPermissionRequestJson.getMessageToSend());
            transientFolderPermissionRequestJson.setRequesters(resolveActionForFolderPermissionRequestJson.getRequesters());
            transientFolderPermissionRequestJson.setPath(ValnoroSdkCmis.getPathFromGuid(resolveActionForFolderPermissionRequestJson.getFolderGuid()));
            transientFolderPermissionRequestJson.setRoomGuid(resolveActionForFolderPermissionRequestJson.getRoomGuid());

            String url = "/3.0/transient/workspace/folder/permissions/requests/resolve";
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
                //@empty
            }

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(transientFolderPermissionRequestJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else{
            return super.resolveActionForFolderPermissionRequest(resolveActionForFolderPermissionRequestJson);
        }
    }

    /**
     * There is no superclass fallback: any room the IManageUtil test rejects goes to the transient
     * endpoint. The IManageUtil test uses the roomGuid parameter, while the /imanage/ workspace
     * lookup uses listPermissionDetailsJson.getRoomGuid().
     */
    public PermissionDetailsJson listTransientPermissionDetails(String roomGuid, ListPermissionDetailsJson listPermissionDetailsJson) throws ValnoroSDKException {
        String transientUrl = "/3.0/transient/workspace/permissionDetails/list";
        String imanageUrl = "/3.0/imanage/workspace/permissionDetails/list";
        if(IManageUtil.isImanage(roomGuid)) {

            WorkspaceInfoJson wsInfoJson = ValnoroSdkCmis.getWorkspace(listPermissionDetailsJson.getRoomGuid());

            ListIManagePermissionDetailsJson iManagePermissionDetailsJson = new ListIManagePermissionDetailsJson();
            iManagePermissionDetailsJson.setWorkspaceUuid(wsInfoJson.getUuid());

            // As in listFolderPermissionsBulk, the /imanage/ request asks only about the
            // workspace's external-id folder. It does not read the caller's document or folder
            // GUIDs.
            Set<String> folders = new HashSet<String>();
            folders.add(wsInfoJson.getExternalIdentifier().getExternalId());
            iManagePermissionDetailsJson.setFolderItemIds(folders);

            try {
                imanageUrl = URIUtil.encodeQuery(imanageUrl);
            } catch (URIException e) {
                //@empty
            }

            return APIRunner.sendAPIRequest(PermissionDetailsJson.class, APIHttpMethod.POST, imanageUrl, APIRunner.getStringRepresentation(iManagePermissionDetailsJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {
            ListTransientPermissionDetailsJson listTransientPermissionDetailsJson = new ListTransientPermissionDetailsJson();

            Set<String> documentPaths = new HashSet<String>();
            Set<String> folderPaths = new HashSet<String>();
            Set<String> guids = listPermissionDetailsJson.getDocumentGuids();

            if(guids != null && guids.size()>0) {
                for (String eachGuid : guids) {
                    documentPaths.add(ValnoroSdkCmis.getPathFromGuid(eachGuid));
                }
                listTransientPermissionDetailsJson.setDocumentPaths(documentPaths);
            }

            guids = listPermissionDetailsJson.getFolderGuids();
            if(guids != null && guids.size()>0) {
                for (String eachGuid : guids) {
                    folderPaths.add(ValnoroSdkCmis.getPathFromGuid(eachGuid));
                }
                listTransientPermissionDetailsJson.setFolderPaths(folderPaths);
            }

            // The transient body takes roomGuid unconverted as its workspace UUID, unlike
            // listPermissionDetails, which derives it from the item GUIDs.
            listTransientPermissionDetailsJson.setWorkspaceUuid(roomGuid);

            try {
                transientUrl = URIUtil.encodeQuery(transientUrl);
            } catch (URIException e) {
                //@empty
            }

            return APIRunner.sendAPIRequest(PermissionDetailsJson.class, APIHttpMethod.POST, transientUrl, APIRunner.getStringRepresentation(listTransientPermissionDetailsJson, "3.0"), "application/json", ssid, null, "3.0");

        }
    }

    /**
     * Unconditional POST of the caller's credentials JSON to the versioned /imanage/ sign-in path,
     * with no GUID test and no fallback.
     */
    public BulkOperationResultJson signInWorkspace(CreateiManageWorkspaceCredentialsJson createiManageWorkspaceCredentialsJson) throws ValnoroSDKException {

        String url = "/3.0/imanage/workspace/signIn";

        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(createiManageWorkspaceCredentialsJson, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Unconditional POST of the caller's credential JSON to the /imanage/ sign-out path.
     */
    public BulkOperationResultJson signOutIManageWorkspace(CheckIManageCredential checkIManageCredential) throws ValnoroSDKException {
        String url = "/3.0/imanage/workspace/signOut";

        return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(checkIManageCredential, "3.0"), "application/json", ssid, null, "3.0");
    }

    /**
     * Asks for up to 9999 matters in one page. WorkspaceInfoJson items are kept, IManageMatterJson
     * items are converted with the repository UUID, and any other item type is dropped. The three
     * outcomes are a converted list when items are present, an empty list when items are null and
     * the total is 0, and null otherwise, including a null reply.
     */
    @ReturnFromMemCacheFirst
    public ItemListJson listMatters(ListRoomsByTypeJson listRoomsByTypeJson) throws ValnoroSDKException {
        String url = "/3.0/imanage/workspace/matters/list";

        ListIManageMattersJson listIManageMattersJson = new ListIManageMattersJson();
        listIManageMattersJson.setExternalRepositoryUuid(listRoomsByTypeJson.getExternalRepositoryUuid());
        listIManageMattersJson.setPageSize(9999);

        PagingItemListJson pagingItemListJson = APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(listIManageMattersJson, "3.0"), "application/json", ssid, null, "3.0");

        if(pagingItemListJson != null && pagingItemListJson.getItems() != null){
            List<WorkspaceInfoJson> workspaces = new ArrayList<WorkspaceInfoJson>();
            for (BaseJson object : pagingItemListJson.getItems()) {
                if (object instanceof WorkspaceInfoJson) {
                    workspaces.add((WorkspaceInfoJson) object);
                } else if (object instanceof IManageMatterJson) {
                    workspaces.add(IManageUtil.convertIManageMatterJsonToWorkspaceInfoJson((IManageMatterJson) object, listIManageMattersJson.getExternalRepositoryUuid()));
                }
            }

            // The count given to ItemListJson is the number of workspaces kept after filtering,
            // not the server's total.
            ItemListJson itemListVDR = new ItemListJson(workspaces.size(), workspaces);
            return itemListVDR;
        }
        else if(pagingItemListJson != null && pagingItemListJson.getItems() == null && pagingItemListJson.getTotal() == 0){

            ItemListJson itemListVDR = new ItemListJson(0, new ArrayList<WorkspaceInfoJson>());
            return itemListVDR;
        }

        else{
            return null;
        }
    }

    /**
     * Only the first GUID is examined. It decides the CMIS test and, through its derived
     * workspace, the IManageUtil test, and that one workspace GUID is sent for the whole batch. An
     * empty list throws IndexOutOfBoundsException at get(0). CMIS batches that fail the
     * IManageUtil test also go to the superclass.
     */
    public String sendBulkEmail(SendEmailBulkJson sendEmailBulkJson) throws ValnoroSDKException {

        if(ValnoroSdkCmis.isGuidCmis(sendEmailBulkJson.getGuids().get(0))) {
            String workspaceCmisGuid = ValnoroSdkCmis.getWorkspaceGuidFromDocumentGuid(sendEmailBulkJson.getGuids().get(0));

            if(IManageUtil.isImanage(workspaceCmisGuid)) {

                SendEmailsToIManageDocuments sendEmailsToIManageDocuments = new SendEmailsToIManageDocuments();

                List<String> guids = new ArrayList<String>();

                for(String eachGuid: sendEmailBulkJson.getGuids()){
                    // Every GUID in the batch, not just the first, is converted to an item id with
                    // getPathFromGuid.
                    guids.add(ValnoroSdkCmis.getPathFromGuid(eachGuid));
                }

                sendEmailsToIManageDocuments.setDocumentItemIds(guids);
                sendEmailsToIManageDocuments.setWorkspaceGuid(workspaceCmisGuid);

                return APIRunner.sendAPIRequest(String.class, APIHttpMethod.POST, "/imanage/workspace/documents/emails/send", APIRunner.getStringRepresentation(sendEmailsToIManageDocuments, "3.0"), "application/json", ssid, null, "3.0");

            } else {
                return super.sendBulkEmail(sendEmailBulkJson);
            }
        } else {
            return super.sendBulkEmail(sendEmailBulkJson);
        }
    }

    /**
     * Unconditional POST to the /imanage/ credential check, with the caller's JSON sent unchanged.
     */
    @ReturnFromMemCacheFirst
    public CheckIManageCredentialResultJson checkForCredential(CheckIManageCredentialJson checkIManageCredentialJson) throws ValnoroSDKException {
        String url = "/imanage/workspace/hasCredential";

        return APIRunner.sendAPIRequest(CheckIManageCredentialResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(checkIManageCredentialJson, "3.0"), "application/json", ssid, null, "3.0");

    }

    public BulkOperationResultJson markItemsStarred(MarkItemsStarredJson markItemsStarredJson) throws ValnoroSDKException {
        // A null or empty set goes to the superclass. Otherwise only the first GUID the set's
        // iterator yields is tested, and on a match the whole set is sent to the /imanage/
        // endpoint with the caller's value.
        if (markItemsStarredJson.getWorkspaceGuids() != null && !markItemsStarredJson.getWorkspaceGuids().isEmpty() && IManageUtil.isImanage(markItemsStarredJson.getWorkspaceGuids().iterator().next())) {
            MarkIManageWorkspaceStarredJson markIManageWorkspaceStarredJson = new MarkIManageWorkspaceStarredJson();
            markIManageWorkspaceStarredJson.setWorkspaceGuids(markItemsStarredJson.getWorkspaceGuids());
            markIManageWorkspaceStarredJson.setValue(markItemsStarredJson.getValue());

            String url = "/imanage/workspace/markFavorite";
            try {
                url = URIUtil.encodeQuery(url);
            } catch (URIException e) {
            	//@empty
            }

            return APIRunner.sendAPIRequest(BulkOperationResultJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(markIManageWorkspaceStarredJson, "3.0"), "application/json", ssid, null, "3.0");
        }
        else {

            return super.markItemsStarred(markItemsStarredJson);
        }
    }

    /**
     * There is no GUID test and no superclass call. A non-null workspace GUID selects the
     * transient path, a null one selects the rooms path, and the caller's JSON is posted unchanged
     * either way.
     */
    public SubmitIfNewJson createNewDocument(CreateNewDocumentJson createNewDocumentJson) throws ValnoroSDKException {

        String url;
        if(createNewDocumentJson.getWorkspaceGuid() != null){
            url = "/transient/workspace/document/new/create";
        } else {
            url = "/rooms/document/new/create";
        }

        try {
            url = URIUtil.encodeQuery(url);
        } catch (URIException e) {
            //@empty
        }

        return APIRunner.sendAPIRequest(SubmitIfNewJson.class, APIHttpMethod.POST, url, APIRunner.getStringRepresentation(createNewDocumentJson, "3.0"), "application/json", ssid, null, "3.0");
    }


    // Pass-through stand-in for query encoding: returns the value unchanged.
    static class URIUtil {
        /**
         * Declares URIException from commons-httpclient, which lets the catch blocks throughout
         * this class compile, even though the body cannot throw it.
         */
        public static String encodeQuery(String value) throws URIException {
            return value;
        }
    }
}
