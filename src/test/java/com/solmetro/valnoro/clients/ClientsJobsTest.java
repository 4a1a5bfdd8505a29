package com.solmetro.valnoro.clients;

import android.accounts.Account;
import android.content.Context;
import android.net.Uri;

import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.solmetro.valnoro.api.ValnoroSingleton;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.authenticator.WDAndroidAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.model.UserLicense;
import com.solmetro.valnoro.model.UserPermission;
import com.solmetro.valnoro.sealer.DocumentInfo;
import com.solmetro.valnoro.sealer.Unsealer;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoAPIClientFactory;
import com.solmetro.valnoro.watchdoxapi.impl.APIRequestFactory;
import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.solmetro.valnoro.watchdoxapi.impl.ValnoRoAPIClientImpl;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiAnonymousClientImpl;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiClient;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.ValnoroSDKTokenExpiredException;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.enums.AuthenticationMethod;
import com.valnoro.api.sdk.enums.LogActionType;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.json.*;
import com.valnoro.connectors.common.BaseJson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

/**
 * The API clients' jobs against the replacement server (stubs/server), through ValnoRoApiManager
 * as the screens reach it (ValnoRoComponentManager.getValnoRoApiManager for the signed-in
 * account), the anonymous client for the sign-in steps, and the old client for uploads, licences
 * and document links.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientsJobsTest {

    private static Process server;
    private static String site;
    private static File dir;
    private Context context;

    @BeforeClass
    public static void startServer() throws Exception {
        dir = Files.createTempDirectory("clients-docserver").toFile();
        server = new ProcessBuilder("java", "-jar", "stubs/server/target/docserver.jar", "--port", "0",
                "--data", dir.getPath(), "--truststore", new File(dir, "trust.p12").getPath(),
                "--seed", new File("src/test/resources/clients/seed.json").getAbsolutePath())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        Pattern listening = Pattern.compile("listening on (https://localhost:\\d+)");
        for (String line; site == null && (line = out.readLine()) != null; ) {
            Matcher m = listening.matcher(line);
            if (m.find()) site = m.group(1);
        }
        assertNotNull("docserver did not start", site);
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.destroy();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Util.setIsDynamicsApp(true);   // as LaunchActivity sets it in the container app
        ValnoRoComponentManager.invalidateApiManager();
    }

    private ValnoRoApiAnonymousClientImpl anonymous() {
        return new ValnoRoApiAnonymousClientImpl(site, context);
    }

    /** E-mail PIN sign-in: a device is created, the PIN from the outbox gives a code, the code a token. */
    private GetOrRefreshAccessTokenResponseJson pinSignIn(String email) throws Exception {
        ValnoRoApiAnonymousClientImpl anon = anonymous();
        DeviceOperationAuthJson device = new DeviceOperationAuthJson();
        device.setEmail(email);
        NewDeviceJson newDevice = anon.createDevice(device);
        Matcher pin = Pattern.compile("To: " + Pattern.quote(email) + "\\n.*\\nPIN: (\\d+)")
                .matcher(new String(Files.readAllBytes(new File(dir, "outbox.txt").toPath()), StandardCharsets.UTF_8));
        String last = null;
        while (pin.find()) last = pin.group(1);
        EmailAuthenticationValidateLoginJson validate = new EmailAuthenticationValidateLoginJson();
        validate.setEmail(email);
        validate.setPinCode(last);
        validate.setDeviceId(newDevice.getDevice());
        GetOrRefreshAccessTokenJson exchange = new GetOrRefreshAccessTokenJson();
        exchange.setGrantType("authorization_code");
        exchange.setCode(anon.emailAuthenticationValidateLogin(validate).getCode());
        return anon.getOrRefreshAccessToken(exchange, null);
    }

    private String containerSignOn(String containerToken) throws Exception {
        CreateValnoroTokenFromGoodTokenRequestJson request = new CreateValnoroTokenFromGoodTokenRequestJson();
        request.setGoodToken(containerToken);
        return anonymous().createValnoroTokenFromGoodToken(request).getToken();
    }

    /** The account as the authenticator leaves it after an OAuth sign-in, made the active one. */
    private Account account(String email, String accessToken, String refreshToken) {
        String host = site.substring("https://".length());
        Account account = new Account(email + " " + host, "com.solmetro.valnoro.authenticator");
        WDAndroidAccountManager accounts = WDAndroidAccountManager.get(context);
        accounts.addAccountExplicitly(account, refreshToken, null);
        accounts.setUserData(account, "authType", "OAUTH");
        accounts.setUserData(account, "server_url", site);
        accounts.setUserData(account, "accessTokenUri", site + "/api/3.0/authentication/token");
        accounts.setAuthToken(account, "com.solmetro.valnoro.authenticator", accessToken);
        ValnoRoAccountManager.setActiveAccount(account, context);
        ValnoroSDKUtils.getSharedPreferences(context).edit().putString("last_used_server_url", host)
                .putString("LAST_USED_ACCOUNT_NAME", account.name).commit();
        return account;
    }

    private Account ann() throws Exception {
        return account("ann@example.com", containerSignOn("ct-ann"), null);
    }

    private static WorkspaceInfoJson workspace(ValnoRoApiClient client, String name) throws Exception {
        List<WorkspaceInfoJson> all = new ArrayList<>();
        for (BaseJson item : client.listRooms(false, false, true).getItems()) all.add((WorkspaceInfoJson) item);
        ValnoroSingleton.setAllWorkspaces(all);   // as the workspace list screen keeps them
        for (WorkspaceInfoJson w : all) if (name.equals(w.getName())) return w;
        return null;
    }

    private static ListDocumentsVdrJson folder(String path) {
        ListDocumentsVdrJson list = new ListDocumentsVdrJson();
        list.setFolderPath(path);
        list.setPageSize(50);
        list.setPageNumber(0);
        return list;
    }

    private static List<String> names(PagingItemListJson list) {
        List<String> names = new ArrayList<>();
        if (list != null) for (BaseJson item : list.getItems())
            names.add(item instanceof DocumentJson ? ((DocumentJson) item).getName() : ((FolderJson) item).getName());
        return names;
    }

    private static DocumentJson document(PagingItemListJson list, String name) {
        for (BaseJson item : list.getItems())
            if (item instanceof DocumentJson && name.equals(((DocumentJson) item).getName())) return (DocumentJson) item;
        return null;
    }

    @Test
    public void anonymousCallsSignInByPinAndByContainer() throws Exception {
        ValnoRoApiAnonymousClientImpl anon = anonymous();
        assertEquals("3.0", anon.systemProperties().getServerVersion());
        AuthenticationParametersJson parameters = anon.getAuthenticationParameters("pin@example.com");
        assertEquals(AuthenticationMethod.EMAIL_SELF_ENROLLMENT, parameters.getAuthenticationMethod());
        // the web sign-in's page asks for the organization's branding (it has no logo)
        assertNotNull(anon.getSubdomainDefaultCustomization(new SubdomainNameJson()).getSubdomainCustomizations());

        GetOrRefreshAccessTokenResponseJson tokens = pinSignIn("pin@example.com");
        assertNotNull(tokens.getAccess_token());
        assertNotNull(tokens.getRefresh_token());
        assertNotNull(containerSignOn("ct-ann"));

        EmailAuthenticationValidateLoginJson wrong = new EmailAuthenticationValidateLoginJson();
        wrong.setEmail("pin@example.com");
        wrong.setPinCode("not-a-pin");
        DeviceOperationAuthJson device = new DeviceOperationAuthJson();
        device.setEmail("pin@example.com");
        anon.createDevice(device);
        try {
            anon.emailAuthenticationValidateLogin(wrong);
            fail("a wrong PIN signed in");
        } catch (ValnoroSDKException e) {
            assertEquals(216, e.getErrorCode());
        }
    }

    @Test
    public void browseAndChangeFolders() throws Exception {
        ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(context, ann());
        ValnoRoApiClient web = manager.getWebOnlyApiClient();
        assertEquals("ann@example.com", web.getUserData().getEmail());
        WorkspaceInfoJson projects = workspace(web, "Projects");
        assertNotNull(projects);

        PagingItemListJson reports = web.listDocuments(projects.getId(), folder("/Reports"));
        DocumentJson notes = document(reports, "notes.txt");
        assertNotNull(notes);
        assertEquals("notes.txt", web.getDocumentInfo(notes.getGuid()).getName());
        assertEquals("some notes", new String(web.downloadOriginalFile(notes.getGuid()).readAllBytes(), StandardCharsets.UTF_8));
        CreateActivityLogRecordJson printed = new CreateActivityLogRecordJson();
        printed.setType(LogActionType.PRINT);
        printed.setApplication("Android");
        web.logAction(notes.getGuid(), printed);
        ActivityLogRecordJson last = (ActivityLogRecordJson) web.getActivityLog(notes.getGuid(), projects.getId(), false, null, null).getItems().get(0);   // as FileActivitiesActivity
        assertEquals("PRINT", last.getActionType());

        CreateFolderJson create = new CreateFolderJson();
        create.setRoomId(Integer.valueOf(projects.getId()));
        create.setPath("/");
        create.setName("Drafts");
        FolderJson drafts = web.createFoldersInFolder(create);
        RenameFolderJson rename = new RenameFolderJson();
        rename.setFolderId(drafts.getId());
        rename.setNewFolderName("Old drafts");
        web.renameFolder(projects.getId(), rename, String.valueOf(drafts.getId()));
        MoveJson move = new MoveJson();
        move.setDocumentGuids(new HashSet<>(List.of(notes.getGuid())));
        move.setTargetId(drafts.getId());
        assertTrue(web.moveFilesFolders(projects.getId(), move).isFullSuccess());
        assertEquals(List.of("notes.txt"), names(web.listDocuments(projects.getId(), folder("/Old drafts"))));
        assertFalse(names(web.listDocuments(projects.getId(), folder("/Reports"))).contains("notes.txt"));

        DeleteFolderJson delete = new DeleteFolderJson();
        delete.setFolderId(drafts.getId());
        web.deleteFolder(projects.getId(), delete);
        assertFalse(names(web.listDocuments(projects.getId(), folder("/"))).contains("Old drafts"));
    }

    @Test
    public void uploadInChunksThenSubmitAndOpenProtected() throws Exception {
        Account ann = ann();
        ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(context, ann);
        ValnoRoApiClient web = manager.getWebOnlyApiClient();
        String workspaceId = workspace(web, "Projects").getId();

        // as UploadTask: a guid, the chunks as multipart posts, completion, then the submit
        String guid = web.generateGuid(workspaceId).getGuid();
        long start = 0;
        for (String chunk : new String[]{"%PDF-1.4\n", "%%EOF\n"}) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.addBinaryBody("documentName", "report.pdf".getBytes(StandardCharsets.UTF_8));
            builder.addBinaryBody("fileName", "report.pdf".getBytes(StandardCharsets.UTF_8));
            builder.addTextBody("deviceType", "ANDROID_APP");
            builder.addTextBody("start", String.valueOf(start));
            builder.addBinaryBody("data", new ByteArrayInputStream(chunk.getBytes(StandardCharsets.UTF_8)),
                    ContentType.APPLICATION_OCTET_STREAM, "report.pdf");
            assertEquals(ResultCode.SUCCESS,
                    APIRequestFactory.uploadFileToWorkspace(ann, guid, workspaceId, builder, null).execute(context).getResultCode());
            start += chunk.length();
        }
        web.documentUploadComplete(guid, workspaceId);
        SubmitDocumentVdrJson submit = new SubmitDocumentVdrJson();
        submit.setFolder("/");
        submit.setDocumentGuid(guid);
        submit.setDocumentName("report.pdf");
        submit.setSendToDefaultEntities(true);
        String submitted = web.submitDocumentIfNew(workspaceId, submit).getDocument().getGuid();
        assertEquals("%PDF-1.4\n%%EOF\n", new String(web.downloadOriginalFile(submitted).readAllBytes(), StandardCharsets.UTF_8));

        // protected PDF: the licence, read with the user's private key, and the sealed file
        ValnoRoAPIClientImpl client = (ValnoRoAPIClientImpl) ValnoRoAPIClientFactory.getValnoRoApiClient(context, ann);
        String privateKey = web.getUserKeys(context, "example.com", "ann").getUserKeys().getPrivateKey();
        UserLicense licence = client.generateUserLicense(client.getLicense(submitted), privateKey);
        assertTrue(licence.getPermissions().contains(UserPermission.VIEW));
        File sealed = new File(dir, "sealed.pdf");
        Files.write(sealed.toPath(), web.downloadProtectedPdfForAndroid(submitted).readAllBytes());
        Unsealer unsealer = new Unsealer();
        DocumentInfo info = unsealer.extractDocumentInfo(new RandomAccessFile(sealed, "r"));
        assertEquals(submitted, info.getUuid());
        try (InputStream in = unsealer.getInputStream(new RandomAccessFile(sealed, "r"), licence.getContentKey(), 0, info.getBlockCipherMode())) {
            assertEquals("%PDF-1.4\n%%EOF\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // a link to the document, as the app receives it, leads to its details
        DocumentLinkHandler links = new DocumentLinkHandler(context, ann);
        assertEquals("report.pdf", links.handleLinkAndReturnDocumentDetail(Uri.parse(site + "/ngdox/#/viewer/" + submitted)).getName());
    }

    @Test
    public void commentsPermissionsRequestsSharingSearchAndNotifications() throws Exception {
        ValnoRoApiClient web = ValnoRoComponentManager.getValnoRoApiManager(context, ann()).getWebOnlyApiClient();
        WorkspaceInfoJson projects = workspace(web, "Projects");
        DocumentJson plan = document(web.searchDocuments(search("plan")), "plan.txt");
        assertNotNull(plan);

        CreateNewCommentJson comment = new CreateNewCommentJson();
        comment.setDocumentUuid(plan.getGuid());
        comment.setData("looks good");
        web.createNewComment(comment);
        ListDocumentCommentsJson comments = new ListDocumentCommentsJson();
        comments.setDocumentUuid(plan.getGuid());
        assertEquals("looks good", ((DocumentCommentJson) web.listComments(comments).getItems().get(0)).getData());
        Set<String> permitted = new HashSet<>();
        for (BaseJson p : web.getPermissions(plan.getGuid()).getItems())
            permitted.add(((EntityPermissionJson) p).getPermittedEntity().getAddress());
        assertTrue(permitted.contains("ann@example.com"));

        ValnoRoApiClient pin = new com.solmetro.valnoro.watchdoxapinew.ValnoRoWebApiClientForCMISImpl(
                pinSignIn("pin@example.com").getAccess_token(), site + "/api", "test", false);
        AddDocumentPermissionRequestJson request = new AddDocumentPermissionRequestJson();
        request.setDocUUID(plan.getGuid());
        request.setRequestType(PermissionRequestTypeExternalInterface.VIEW);
        pin.addDocumentPermissionRequest(request, false);
        assertEquals(1, web.listDocumentsPermissionRequests(new ListDocumentsPermissionRequestsJson(), false, false).getItems().size());

        InviteJson invite = new InviteJson();
        invite.setAdditionalEmails(new HashSet<>(List.of("pin@example.com")));
        web.invite(plan.getGuid(), projects.getId(), invite);   // as SendMessageTask calls it
        SharedWithMeListResponseJson shared = pin.listSharedWithMe(new SharedWithMeJson());
        assertEquals("plan.txt", shared.getItems().get(0).getEmbeddedNotificationJson().getDocumentName());
        assertEquals("plan.txt", ((DocumentJson) shared.getItems().get(0).getItemJson()).getName());   // as the home page reads it
        assertFalse(pin.listAllEmbeddedNotificationsList(new ListAllNotificationsJson()).getItems().isEmpty());
    }

    private static SearchDocumentsVdrJson search(String text) {
        SearchDocumentsVdrJson search = new SearchDocumentsVdrJson();
        search.setSearchString(text);
        search.setPageSize(10);
        search.setPageNumber(0);
        return search;
    }

    @Test
    public void staleTokenIsRefreshedAndTheCallRetriedRefusedRefreshFails() throws Exception {
        GetOrRefreshAccessTokenResponseJson tokens = pinSignIn("pin@example.com");
        Account pin = account("pin@example.com", "stale-token", tokens.getRefresh_token());
        ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(context, pin);
        assertEquals(1, manager.getWebOnlyApiClient().listRooms(false, false, true).getItems().size());
        assertNotEquals(tokens.getRefresh_token(), WDAndroidAccountManager.get(context).getPassword(pin));

        // a refresh token the server refuses leaves the call failed as expired, for the sign-in screen
        ValnoRoComponentManager.invalidateApiManager();
        WDAndroidAccountManager.get(context).setPassword(pin, "refused");
        WDAndroidAccountManager.get(context).setAuthToken(pin, "com.solmetro.valnoro.authenticator", "stale-token");
        try {
            ValnoRoComponentManager.getValnoRoApiManager(context, pin).getWebOnlyApiClient().listRooms(false, false, true);
            fail("a refused refresh token still listed");
        } catch (ValnoroSDKTokenExpiredException expected) {
        }
    }

    @Test
    public void cacheAnswersTheSameListingOffline() throws Exception {
        ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(context, ann());
        ValnoRoApiClient synced = manager.getSyncedCacheApiClient();
        String workspaceId = workspace(synced, "Projects").getId();
        List<String> online = names(synced.listDocuments(workspaceId, folder("/")));
        assertFalse(online.isEmpty());

        ValnoRoApiClient cache = manager.getCacheOnlyApiClient();
        assertNotNull(workspace(cache, "Projects"));
        assertEquals(online, names(cache.listDocuments(workspaceId, folder("/"))));
    }

    @Test
    public void backgroundSyncTakesAFolderWhoseTwoSettingsSwapped() throws Exception {
        ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(context, ann());
        String workspaceId = workspace(manager.getSyncedCacheApiClient(), "Projects").getId();
        FolderJson reports = (FolderJson) manager.getSyncedCacheApiClient().listDocuments(workspaceId, folder("/")).getItems().get(0);
        // the cache from before the folder's subfolder was removed and it took its workspace's permissions again
        String kept = reports.getJson().replace("\"hasSubfolders\":false", "\"hasSubfolders\":true").replace("\"isPermsInherited\":true", "\"isPermsInherited\":false");
        assertNotEquals(reports.getJson(), kept);
        ValnoRoComponentManager.getWdSQL().getWritableDatabase().execSQL("update folder set json = ? where id = ?", new Object[]{ValnoroSDKUtils.zip(kept), reports.getId()});

        manager.getSyncingWebAndUpdateCacheApiClient().listDocuments(workspaceId, folder("/"));   // the cached list, then the server's in the background
        ValnoRoApiClient cache = manager.getCacheOnlyApiClient();
        for (int n = 0; n < 100 && ((FolderJson) cache.listDocuments(workspaceId, folder("/")).getItems().get(0)).getHasSubfolders(); n++) Thread.sleep(100);
        assertFalse(((FolderJson) cache.listDocuments(workspaceId, folder("/")).getItems().get(0)).getHasSubfolders());
    }
}
