package docserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the server over HTTPS the way the app's clients call it, trusting only its trust store. */
public class DocServerTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    static final ObjectMapper M = new ObjectMapper();
    static final byte[] PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);

    Main server;
    File data, trust;
    SSLContext tls;
    String base;

    @Before
    public void start() throws Exception {
        data = tmp.newFolder("data");
        trust = new File(tmp.getRoot(), "trust.p12");
        server = new Main(0, data, trust);
        Files.write(new File(tmp.getRoot(), "report.pdf").toPath(), PDF);
        File seed = new File(tmp.getRoot(), "seed.json");
        Files.writeString(seed.toPath(), "{\"users\":[{\"email\":\"alice@example.com\",\"password\":\"secret\"},"
                + "{\"email\":\"bob@example.com\",\"auth\":\"email\",\"containerToken\":\"ct-bob\"}],"
                + "\"workspaces\":[{\"name\":\"Projects\",\"owner\":\"alice@example.com\",\"members\":{\"bob@example.com\":\"VIEWER\"},"
                + "\"folders\":[\"Reports\"],\"documents\":[{\"folder\":\"Reports\",\"file\":\"report.pdf\",\"name\":\"report.pdf\"}]}]}");
        server.seed(seed);
        trustServer();
    }

    /** Trusts the certificate the server made at its start, as a device trusts an installed one. */
    void trustServer() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(trust)) { ks.load(in, "changeit".toCharArray()); }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        tls = SSLContext.getInstance("TLS");
        tls.init(null, tmf.getTrustManagers(), null);
        base = "https://localhost:" + server.port;
    }

    @After
    public void stop() { server.stop(); }

    static class Reply { int status; byte[] body; String location; JsonNode json() throws Exception { return M.readTree(body); } }

    Reply call(String method, String path, String token, String contentType, byte[] body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(base + path).openConnection();
        c.setSSLSocketFactory(tls.getSocketFactory());
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token + ",device_code=0A1B");
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) { out.write(body); }
        }
        Reply r = new Reply();
        r.status = c.getResponseCode();
        r.location = c.getHeaderField("Location");
        InputStream in = r.status < 400 ? c.getInputStream() : c.getErrorStream();
        r.body = in == null ? new byte[0] : in.readAllBytes();
        return r;
    }

    Reply post(String path, String token, String json) throws Exception {
        return call("POST", path, token, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** The web sign-in page and the code exchange, as OAuthActivity and OAuthHelper do them. */
    String signIn(String email, String password) throws Exception {
        JsonNode params = call("GET", "/api/3.0/authentication/parameters?userEmail=" + email, null, null, null).json();
        String redirect = base + "/android/oauth/redirect";
        String page = new String(call("GET", params.get("authorizationUri").asText().substring(base.length())
                + "?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=" + URLEncoder.encode(redirect, "UTF-8"), null, null, null).body);
        assertTrue(page.contains("<form method=\"post\""));
        Reply login = call("POST", "/oauth/authorize", null, "application/x-www-form-urlencoded",
                ("email=" + email + "&password=" + password + "&redirect_uri=" + URLEncoder.encode(redirect, "UTF-8")).getBytes());
        assertEquals(302, login.status);
        String code = login.location.replaceAll(".*code=", "");
        Reply token = call("GET", params.get("accessTokenUri").asText().substring(base.length())
                + "?grant_type=authorization_code&code=" + code + "&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET", null, null, null);
        return token.json().get("access_token").asText();
    }

    /** A seed that names a missing file ends the started server with an error (start.sh waits for it otherwise). */
    @Test
    public void failedSeedEndsTheServer() throws Exception {
        File seed = new File(tmp.getRoot(), "missing.json");
        Files.writeString(seed.toPath(), "{\"workspaces\":[{\"name\":\"W\",\"owner\":\"alice@example.com\",\"documents\":[{\"name\":\"x.pdf\",\"file\":\"none.pdf\"}]}]}");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", System.getProperty("java.class.path"),
                "docserver.Main", "--truststore", new File(tmp.getRoot(), "t.p12").getPath(), "--seed", seed.getPath()).redirectErrorStream(true).start();
        boolean ended = p.waitFor(120, java.util.concurrent.TimeUnit.SECONDS);
        if (!ended) p.destroyForcibly();
        assertTrue(ended);
        assertEquals(1, p.exitValue());
        assertTrue(new String(p.getInputStream().readAllBytes()).contains("NoSuchFileException"));
    }

    @Test
    public void webSignInIssuesTokensAndRefusesBadCredentials() throws Exception {
        String token = signIn("alice@example.com", "secret");
        assertEquals("alice@example.com", token.replaceAll("^.+user=", "").replaceAll("&.+$", "").replace("%40", "@"));
        assertEquals("alice@example.com", call("GET", "/api/3.0/users/userdata?addExternalData=true", token, null, null).json().get("email").asText());

        Reply wrong = call("POST", "/oauth/authorize", null, "application/x-www-form-urlencoded",
                "email=alice@example.com&password=nope&redirect_uri=x".getBytes());
        assertEquals(401, wrong.status);
        assertEquals(null, wrong.location);
        Reply badCode = call("POST", "/api/3.0/authentication/token", null, "application/x-www-form-urlencoded",
                "grant_type=authorization_code&code=unknown&client_id=x&client_secret=y".getBytes());
        assertEquals(400, badCode.status);
        assertEquals("invalid_grant", badCode.json().get("error").asText());
        Reply badToken = call("GET", "/api/3.0/rooms", "sid=forged&user=alice%40example.com", null, null);
        assertEquals(401, badToken.status);
        assertTrue(new String(badToken.body).contains("invalid_token"));
    }

    @Test
    public void refreshTokenReplacesTheSessionAndLogoutEndsIt() throws Exception {
        String code = server.api.newCode("alice@example.com");
        JsonNode first = call("POST", "/api/3.0/authentication/token", null, "application/x-www-form-urlencoded",
                ("grant_type=authorization_code&code=" + code).getBytes()).json();
        JsonNode second = call("GET", "/api/3.0/authentication/token?grant_type=refresh_token&client_id=x&client_secret=y&refresh_token="
                + first.get("refresh_token").asText(), null, null, null).json();
        String token = second.get("access_token").asText();
        assertEquals(200, call("GET", "/api/3.0/rooms", token, null, null).status);
        assertEquals("invalid_grant", call("GET", "/api/3.0/authentication/token?grant_type=refresh_token&refresh_token="
                + first.get("refresh_token").asText(), null, null, null).json().get("error").asText());
        assertEquals("FULL", post("/api/3.0/sessions/logout", token, "").json().get("success").asText());
        assertEquals(401, call("GET", "/api/3.0/rooms", token, null, null).status);
    }

    @Test
    public void emailPinFromTheOutboxSignsInAndAWrongPinIsRefused() throws Exception {
        JsonNode device = post("/api/3.0/devices/create", null, "{\"email\":\"bob@example.com\",\"deviceOperation\":\"ANDROID_EMAIL_AUTH\",\"authScheme\":\"android\"}").json();
        assertNotNull(device.get("device").asText());
        assertEquals("EMAIL_SELF_ENROLLMENT", call("GET", "/api/3.0/authentication/parameters?userEmail=bob@example.com", null, null, null)
                .json().get("authenticationMethod").asText());
        Matcher pin = Pattern.compile("PIN: (\\d{6})").matcher(Files.readString(new File(data, "outbox.txt").toPath()));
        assertTrue(pin.find());

        Reply wrong = post("/api/3.0/authentication/email/validateLogin", null, "{\"email\":\"bob@example.com\",\"pinCode\":\"x\"}");
        assertEquals(216, wrong.json().get("messages").get(0).get("code").asInt());
        assertTrue(wrong.json().has("exceptions"));
        assertEquals(404, post("/api/3.0/devices/create", null, "{\"email\":\"nobody@example.com\"}").status);

        String code = post("/api/3.0/authentication/email/validateLogin", null,
                "{\"email\":\"bob@example.com\",\"pinCode\":\"" + pin.group(1) + "\",\"clientId\":\"YOUR_CLIENT_ID\"}").json().get("code").asText();
        JsonNode tokens = call("POST", "/api/3.0/authentication/token", null, "application/x-www-form-urlencoded",
                ("grant_type=authorization_code&client_id=a&client_secret=b&redirect_uri=%2Fngdox%2Fauth%2Fandroid&code=" + code).getBytes()).json();
        assertEquals(200, call("GET", "/api/3.0/rooms", tokens.get("access_token").asText(), null, null).status);
    }

    @Test
    public void mailedLinkConfirmsTheDeviceBeforeItOpensSessions() throws Exception {
        String device = post("/api/3.0/devices/create", null, "{\"email\":\"bob@example.com\"}").json().get("device").asText();
        String session = "{ \"device\" : \"" + device + "\" }";
        assertEquals("invalid_grant", post("/api/3.0/sessions/create", null, session).json().get("error").asText());
        Matcher link = Pattern.compile("Link: https://[^/]+(/androidauth/\\w+)").matcher(Files.readString(new File(data, "outbox.txt").toPath()));
        assertTrue(link.find());
        assertEquals(200, call("GET", link.group(1), null, null, null).status);
        String raw = new String(post("/api/3.0/sessions/create", null, session).body);
        int start = raw.indexOf("\"ssid\" : \"") + "\"ssid\" : \"".length();
        String ssid = raw.substring(start, raw.indexOf('"', start));
        assertEquals("bob@example.com", call("GET", "/api/3.0/users/userdata", ssid, null, null).json().get("email").asText());
    }

    @Test
    public void containerTokenExchangeAcceptsOnlyARegisteredToken() throws Exception {
        String token = post("/api/3.0/authentication/token/good/create", null, "{\"goodToken\":\"ct-bob\"}").json().get("token").asText();
        assertEquals("bob@example.com", call("GET", "/api/3.0/users/userdata", token, null, null).json().get("email").asText());
        Reply bad = post("/api/3.0/authentication/token/good/create", null, "{\"goodToken\":\"guess\"}");
        assertEquals(206, bad.json().get("messages").get(0).get("code").asInt());
    }

    JsonNode room(String token, String name) throws Exception {
        for (JsonNode r : call("GET", "/api/3.0/rooms?addExternalData=false&adminMode=false&includeSyncData=true", token, null, null).json().get("items"))
            if (r.get("name").asText().equals(name)) return r;
        return null;
    }

    JsonNode list(String token, String roomId, String folderPath) throws Exception {
        return post("/api/3.0/rooms/" + roomId + "/documents/list", token,
                "{\"folderPath\":\"" + folderPath + "\",\"folders\":true,\"pageNumber\":0,\"pageSize\":50,\"documentOrder\":\"DOCUMENT_NAME\",\"orderAscending\":true}").json();
    }

    byte[] chunk(String boundary, long start, byte[] data) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"documentName\"\r\n\r\nplan.txt\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"start\"\r\n\r\n" + start + "\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"data\"; filename=\"plan.txt\"\r\nContent-Type: application/octet-stream\r\n\r\n";
        b.writeBytes(head.getBytes(StandardCharsets.UTF_8));
        b.writeBytes(data);
        b.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return b.toByteArray();
    }

    @Test
    public void workspaceListingUploadAndDownloadKeepTheirDataAcrossARestart() throws Exception {
        String token = signIn("alice@example.com", "secret");
        JsonNode projects = room(token, "Projects");
        assertEquals("com.valnoro.api.sdk.json.WorkspaceInfoJson", projects.get("@class").asText());
        String roomId = projects.get("id").asText();
        JsonNode root = list(token, roomId, "/");
        assertEquals("com.valnoro.api.sdk.json.FolderJson", root.get("items").get(0).get("@class").asText());
        assertEquals("report.pdf", list(token, roomId, "/Reports").get("items").get(0).get("name").asText());

        post("/api/3.0/rooms/" + roomId + "/folders/create", token, "{\"name\":\"Plans\",\"path\":\"/\"}");
        String guid = post("/api/3.0/rooms/" + roomId + "/documents/create", token, "").json().get("guid").asText();
        String type = "multipart/form-data; boundary=XyZ";
        call("POST", "/api/3.0/rooms/" + roomId + "/documents/" + guid + "/upload", token, type, chunk("XyZ", 0, "first half,".getBytes()));
        call("POST", "/api/3.0/rooms/" + roomId + "/documents/" + guid + "/upload", token, type, chunk("XyZ", 11, " second half".getBytes()));
        assertEquals(2, post("/api/3.0/documents/" + guid + "/chunks", token, "").json().get("chunks").size());
        post("/api/3.0/rooms/" + roomId + "/documents/" + guid + "/upload/completed", token, "");
        JsonNode doc = post("/api/3.0/rooms/" + roomId + "/documents/submitIfNew", token,
                "{\"folder\":\"/Plans\",\"documentGuid\":\"" + guid + "\",\"documentName\":\"plan.txt\"}").json().get("document");
        String docGuid = doc.get("guid").asText();

        String again = post("/api/3.0/rooms/" + roomId + "/documents/create", token, "").json().get("guid").asText();
        JsonNode existing = post("/api/3.0/rooms/" + roomId + "/documents/submitIfNew", token,
                "{\"folder\":\"/Plans\",\"documentGuid\":\"" + again + "\",\"documentName\":\"plan.txt\"}").json().get("existingDocument");
        assertEquals(docGuid, existing.get("documentGuid").asText());
        assertEquals("plan (1).txt", existing.get("suggestedName").asText());

        server.stop();
        server = new Main(0, data, trust);
        trustServer();
        assertEquals("plan.txt", list(token, roomId, "/Plans").get("items").get(0).get("name").asText());
        assertEquals("first half, second half", new String(call("GET", "/api/3.0/documents/" + docGuid + "/download/original", token, null, null).body));
    }

    @Test
    public void aSentCopysRecipientUploadsAVersionOnceTheSenderAllowsUploads() throws Exception {
        String alice = signIn("alice@example.com", "secret");
        String roomId = room(alice, "Projects").get("id").asText();
        post("/api/3.0/rooms/copy/exchange", alice, "{\"documentGuid\":\"" + list(alice, roomId, "/Reports").get("items").get(0).get("guid").asText()
                + "\",\"userRecipients\":[\"bob@example.com\"]}");
        String bob = post("/api/3.0/authentication/token/good/create", null, "{\"goodToken\":\"ct-bob\"}").json().get("token").asText();
        String copy = call("GET", "/api/3.0/documents?filter=SHARED_WITH_ME", bob, null, null).json().get("items").get(0).get("guid").asText();
        String upload = post("/api/3.0/documents/create", bob, "").json().get("guid").asText();
        call("POST", "/api/3.0/documents/" + upload + "/upload", bob, "multipart/form-data; boundary=XyZ", chunk("XyZ", 0, PDF));
        post("/api/3.0/documents/" + upload + "/upload/completed", bob, "");
        String version = "{\"docGuid\":\"" + copy + "\",\"contentGuid\":\"" + upload + "\"}";
        assertEquals(403, post("/api/3.0/documents/submitVersion", bob, version).status);
        post("/api/3.0/documents/collaboration/edit", alice, "{\"documentGuids\":[\"" + copy + "\"],\"isCollaboration\":true}");
        assertEquals(200, post("/api/3.0/documents/submitVersion", bob, version).status);
        assertEquals(2, post("/api/3.0/documents/versions", alice, "{\"documentGuid\":\"" + copy + "\"}").json().get("items").size());
    }

    @Test
    public void versionsComeNewestFirstAndAFoldersPermissionDetailsAreAskedByPath() throws Exception {
        String alice = signIn("alice@example.com", "secret");
        String roomId = room(alice, "Projects").get("id").asText();
        String guid = list(alice, roomId, "/Reports").get("items").get(0).get("guid").asText();
        String upload = post("/api/3.0/documents/create", alice, "").json().get("guid").asText();
        call("POST", "/api/3.0/documents/" + upload + "/upload", alice, "multipart/form-data; boundary=XyZ", chunk("XyZ", 0, PDF));
        post("/api/3.0/documents/" + upload + "/upload/completed", alice, "");
        String current = post("/api/3.0/documents/submitVersion", alice, "{\"docGuid\":\"" + guid + "\",\"contentGuid\":\"" + upload + "\"}")
                .json().get("documentCurrentVersion").get("currentVersionUuid").asText();
        JsonNode versions = post("/api/3.0/documents/versions", alice, "{\"documentGuid\":\"" + guid + "\"}").json().get("items");
        assertEquals(2, versions.size());
        assertEquals(current, versions.get(0).get("versionUuid").asText());
        assertTrue(versions.get(0).get("isCurrentVersion").asBoolean());

        String reports = list(alice, roomId, "/").get("items").get(0).get("uuid").asText();
        post("/api/3.0/rooms/" + roomId + "/documents/permissions/add", alice, "{\"folderGuids\":[\"" + reports + "\"],"
                + "\"permittedEntities\":[{\"address\":\"carol@example.com\",\"entityType\":\"USER\"}],\"permissionSet\":{}}");
        JsonNode details = post("/api/3.0/rooms/folders/permissionDetails/list/", alice,
                "{\"roomId\":" + roomId + ",\"folderPathsOrIds\":[{\"path\":\"/Reports\"}]}").json().get("aggregatedPermissionDetailsList");
        assertTrue(details.toString().contains("carol@example.com"));
        for (JsonNode e : details) assertTrue(e.hasNonNull("roomRole"));   // the app's permissions list looks up each row's role by it
    }

    @Test
    public void viewerIsRefusedChangesAndOriginalsUntilGranted() throws Exception {
        String alice = signIn("alice@example.com", "secret");
        String bob = post("/api/3.0/authentication/token/good/create", null, "{\"goodToken\":\"ct-bob\"}").json().get("token").asText();
        String roomId = room(bob, "Projects").get("id").asText();
        assertEquals("VIEWER", room(bob, "Projects").get("accessLevel").asText());
        Reply create = post("/api/3.0/rooms/" + roomId + "/folders/create", bob, "{\"name\":\"Mine\",\"path\":\"/\"}");
        assertEquals(403, create.status);
        assertEquals(272, create.json().get("messages").get(0).get("code").asInt());
        String guid = list(bob, roomId, "/Reports").get("items").get(0).get("guid").asText();
        assertEquals(403, call("GET", "/api/3.0/documents/" + guid + "/download/original", bob, null, null).status);

        post("/api/3.0/rooms/" + roomId + "/documents/permissions/add", alice, "{\"documentGuids\":[\"" + guid + "\"],"
                + "\"permittedEntities\":[{\"address\":\"bob@example.com\",\"entityType\":\"USER\"}],\"permissionSet\":{\"downloadOriginal\":\"YES\"}}");
        assertArrayEquals(PDF, call("GET", "/api/3.0/documents/" + guid + "/download/original", bob, null, null).body);
        for (JsonNode e : call("GET", "/api/3.0/documents/" + guid + "/permissions", alice, null, null).json().get("items"))
            if (e.get("permittedEntity").get("address").asText().equals("bob@example.com"))
                assertTrue(e.get("permissions").get("downloadOriginal").asBoolean());
    }

    /** A taken name is refused with the code that the app reads and the old one kept: a workspace's (made or renamed, in any case), a sibling folder's, a document's in its folder (in any case); its own is not. */
    @Test
    public void takenNamesAreRefusedWithTheCodesTheAppReads() throws Exception {
        File seed = new File(tmp.getRoot(), "archive.json");
        Files.writeString(seed.toPath(), "{\"workspaces\":[{\"name\":\"Archive\",\"owner\":\"alice@example.com\",\"folders\":[\"Old\",\"Plans\"],"
                + "\"documents\":[{\"name\":\"a.txt\",\"text\":\"a\"},{\"name\":\"b.txt\",\"text\":\"b\"}]}]}");
        server.seed(seed);
        String alice = signIn("alice@example.com", "secret");
        String archive = room(alice, "Archive").get("id").asText(), api = "/api/3.0/rooms/" + archive;
        assertEquals(364, post("/api/3.0/rooms/create", alice, "{\"name\":\"projects\"}").json().get("messages").get(0).get("code").asInt());
        assertEquals(364, post(api + "/edit", alice, "{\"name\":\"PROJECTS\"}").json().get("messages").get(0).get("code").asInt());
        assertEquals(366, post(api + "/folders/rename", alice, "{\"path\":\"/Old\",\"newFolderName\":\"Plans\"}").json().get("messages").get(0).get("code").asInt());
        String a = list(alice, archive, "/").get("items").get(2).get("guid").asText();
        assertEquals(308, post(api + "/documents/" + a + "/rename", alice, "{\"newFileName\":\"B.txt\"}").json().get("messages").get(0).get("code").asInt());
        assertEquals(200, post(api + "/edit", alice, "{\"name\":\"Archive\"}").status);
        assertEquals(200, post(api + "/documents/" + a + "/rename", alice, "{\"newFileName\":\"A.txt\"}").status);
        assertEquals("[\"Old\", \"Plans\", \"A.txt\", \"b.txt\"]", list(alice, archive, "/").get("items").findValues("name").toString());
        assertEquals(3, call("GET", "/api/3.0/rooms", alice, null, null).json().get("items").size());
    }

    @Test
    public void approvedPermissionRequestGrantsAccessAndADeniedOneDoesNot() throws Exception {
        server.api.addUser("carol@example.com", "Carol", "c", "oauth", null);
        server.api.addUser("dave@example.com", "Dave", "d", "oauth", null);
        String alice = signIn("alice@example.com", "secret"), carol = signIn("carol@example.com", "c"), dave = signIn("dave@example.com", "d");
        String roomId = room(alice, "Projects").get("id").asText();
        String guid = list(alice, roomId, "/Reports").get("items").get(0).get("guid").asText();
        assertEquals(404, call("GET", "/api/3.0/documents/" + guid, carol, null, null).status);
        for (String t : new String[]{carol, dave})
            post("/api/3.0/documents/permissions/requests/add", t, "{\"docUUID\":\"" + guid + "\",\"requestType\":\"VIEW\"}");
        assertEquals(0, post("/api/3.0/documents/permissions/requests/list", carol, "{}").json().get("total").asInt());
        JsonNode pending = post("/api/3.0/documents/permissions/requests/list", alice, "{}").json().get("items").get(0);
        assertEquals(2, pending.get("permissionRequests").size());

        post("/api/3.0/documents/permissions/requests/resolve", alice, "{\"docUUID\":\"" + guid + "\",\"action\":\"APPROVE\","
                + "\"requesters\":[{\"requesterAddress\":\"carol@example.com\",\"requestType\":\"VIEW\"}]}");
        post("/api/3.0/documents/permissions/requests/resolve", alice, "{\"docUUID\":\"" + guid + "\",\"action\":\"DENY\","
                + "\"requesters\":[{\"requesterAddress\":\"dave@example.com\",\"requestType\":\"VIEW\"}]}");
        assertEquals(guid, call("GET", "/api/3.0/documents/" + guid, carol, null, null).json().get("guid").asText());
        assertEquals(404, call("GET", "/api/3.0/documents/" + guid, dave, null, null).status);
        assertEquals(0, post("/api/3.0/documents/permissions/requests/list", alice, "{}").json().get("total").asInt());
    }

    /** Opens the sealed PDF the way sealer/Unsealer and LicenseParser read it. */
    @Test
    public void sealedPdfOpensWithTheLicenceUnderTheUsersKeyAndCarriesTheGrantedPermissions() throws Exception {
        String alice = signIn("alice@example.com", "secret");
        String bob = post("/api/3.0/authentication/token/good/create", null, "{\"goodToken\":\"ct-bob\"}").json().get("token").asText();
        String roomId = room(bob, "Projects").get("id").asText();
        String guid = list(bob, roomId, "/Reports").get("items").get(0).get("guid").asText();

        // /users/keys: the private key comes back wrapped under the key the client sends
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair client = g.generateKeyPair();
        JsonNode keys = post("/api/3.0/users/keys", bob, "{\"publicKey\":\"" + Base64.getEncoder().withoutPadding()
                .encodeToString(client.getPublic().getEncoded()) + "\"}").json();
        byte[] unwrapped = rsaBlocks(Base64.getDecoder().decode(keys.get("userKeys").get("privateKey").asText()), client.getPrivate());
        int end = unwrapped.length;
        while (unwrapped[end - 1] == 0) end--;
        PrivateKey userKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Arrays.copyOf(unwrapped, end)));

        String md5 = Api.md5("_wdoxQuirk:" + guid + ":0;");
        byte[] sealed = call("GET", "/api/3.0/documents/" + guid + "/download/PDF/android-" + md5 + "?blockCipherMode=CTR", bob, null, null).body;
        assertEquals(400, call("GET", "/api/3.0/documents/" + guid + "/download/PDF/android-00ff", bob, null, null).status);

        // trailer: the magic in the last 4096 bytes, the 16-byte index before it
        byte[] tail = Arrays.copyOfRange(sealed, sealed.length - 4096, sealed.length);
        int magic = -1;
        for (int i = 0; i + Sealing.MAGIC.length <= tail.length && magic < 0; i++)
            if (Arrays.equals(Arrays.copyOfRange(tail, i, i + Sealing.MAGIC.length), Sealing.MAGIC)) magic = i;
        ByteBuffer index = ByteBuffer.wrap(sealed, sealed.length - (4096 - magic) - 16, 16).order(ByteOrder.LITTLE_ENDIAN);
        int contentOff = index.getInt(), contentSize = index.getInt(), licOff = index.getInt(), licSize = index.getInt();
        String publishing = new String(sealed, licOff, licSize, StandardCharsets.UTF_8);
        assertTrue(publishing.startsWith("<ValnoRoPDF><pl>&lt;body&gt;&lt;pl&gt;&lt;documentId&gt;" + guid));

        String licence = call("GET", "/api/3.0/documents/" + guid + "/1/license", bob, null, null).json().get("license").asText();
        String data = licenceData(licence, userKey);
        assertTrue(data.contains("view='True'"));
        assertTrue(data.contains("print='False'"));
        byte[] key = Base64.getDecoder().decode(data.replaceAll(".*<contentkey>", "").replaceAll("</contentkey>.*", ""));
        Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        assertArrayEquals(PDF, aes.doFinal(sealed, contentOff, contentSize));

        // a print grant from the workspace admin shows in the next licence
        post("/api/3.0/rooms/" + roomId + "/documents/permissions/add", alice, "{\"documentGuids\":[\"" + guid + "\"],"
                + "\"permittedEntities\":[{\"address\":\"bob@example.com\",\"entityType\":\"USER\"}],\"permissionSet\":{\"print\":\"YES\"}}");
        licence = call("GET", "/api/3.0/documents/" + guid + "/1/license", bob, null, null).json().get("license").asText();
        assertTrue(licenceData(licence, userKey).contains("print='True'"));
        assertFalse(licenceData(licence, userKey).contains("owner='True'"));
    }

    static byte[] rsaBlocks(byte[] data, PrivateKey key) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        c.init(Cipher.DECRYPT_MODE, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 256) out.writeBytes(c.doFinal(data, i, 256));
        return out.toByteArray();
    }

    static String licenceData(String licence, PrivateKey key) throws Exception {
        String enc = licence.replaceAll(".*<encrypteddata>", "").replaceAll("</encrypteddata>.*", "");
        return new String(rsaBlocks(Base64.getDecoder().decode(enc), key), StandardCharsets.UTF_16LE).replaceAll("\0+$", "");
    }
}
