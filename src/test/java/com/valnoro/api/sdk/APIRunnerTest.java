package com.valnoro.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.enums.LogActionType;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.CreateActivityLogRecordJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.api.sdk.json.cached.WorkspaceInfoJsonCached;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SDK's request runner against a small HTTP server on 127.0.0.1 that answers as the document
 * server does: typed list replies, request bodies, error and expiry replies, lazily read objects.
 */
@RunWith(RobolectricTestRunner.class)
public class APIRunnerTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private volatile int status = 200;
    private volatile String reply = "";

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            synchronized (requests) {
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + "\nAuthorization: " + exchange.getRequestHeaders().getFirst("Authorization")
                        + "\nContent-Type: " + exchange.getRequestHeaders().getFirst("Content-Type")
                        + "\n\n" + body.toString("UTF-8"));
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        Util.setIsDynamicsApp(true);
        Util.setIsDynamicsAppOnLocalEnv(false);
        APIRunner.setApiAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        APIRunner.setUserAgent("test-agent");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void typedListReplyIsReadIntoTheSdkClasses() throws Exception {
        reply = "{\n"
                + "  \"total\" : 3,\n"
                + "  \"items\" : [ {\n"
                + "    \"@class\" : \"com.confidela.api.json.room.RoomJson\",\n"
                + "    \"id\" : \"17\",\n"
                + "    \"name\" : \"Board papers\",\n"
                + "    \"explicitRoom\" : true,\n"
                + "    \"accessLevel\" : \"CONTRIBUTOR\",\n"
                + "    \"roomCapabilities\" : [ \"VIEW_ROOM\", \"UPLOAD_DOCUMENT\" ],\n"
                + "    \"creator\" : { \"address\" : \"ann@example.com\", \"name\" : \"Ann\" }\n"
                + "  }, {\n"
                + "    \"@class\" : \"com.confidela.api.json.document.DocumentJson\",\n"
                + "    \"guid\" : \"d-1\",\n"
                + "    \"name\" : \"Minutes.pdf\"\n"
                + "  }, {\n"
                + "    \"@class\" : \"com.confidela.api.json.folder.FolderJson\",\n"
                + "    \"name\" : \"Drafts\"\n"
                + "  } ]\n"
                + "}";

        PagingItemListJson list = APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.GET,
                "/rooms/17/documents/list", null, "application/json", "token-1", null, "3.0");

        assertEquals(3, list.getTotal());
        WorkspaceInfoJson room = (WorkspaceInfoJson) list.getItems().get(0);
        assertTrue(room instanceof WorkspaceInfoJsonCached);
        assertEquals("17", room.getId());
        assertEquals("Board papers", room.getName());
        assertTrue(room.isExplicitRoom());
        assertEquals(RoomAccessLevel.CONTRIBUTOR, room.getAccessLevel());
        assertEquals(EnumSet.of(WorkspaceCapabilityType.VIEW_ROOM, WorkspaceCapabilityType.UPLOAD_DOCUMENT),
                room.getRoomCapabilities());
        assertEquals("ann@example.com", room.getCreator().getAddress());
        assertEquals("Minutes.pdf", ((DocumentJson) list.getItems().get(1)).getName());
        assertEquals("d-1", ((DocumentJson) list.getItems().get(1)).getGuid());
        assertEquals("Drafts", ((FolderJson) list.getItems().get(2)).getName());
        assertTrue(requests.get(0).startsWith("GET /api/3.0/rooms/17/documents/list\nAuthorization: Bearer token-1\n"));
    }

    @Test
    public void requestBodyIsWrittenAsTheServerReadsIt() throws Exception {
        reply = "";
        Date clientDate = new Date(1714557600000L);
        CreateActivityLogRecordJson record = new CreateActivityLogRecordJson();
        record.setType(LogActionType.VIEW);
        record.setApplication("Android");
        record.setClientDate(clientDate);

        String answer = APIRunner.sendAPIRequest(String.class, APIHttpMethod.POST, "/documents/d-1/logAction",
                APIRunner.getStringRepresentation(record, "3.0"), "application/json", "token-2", null, "3.0");

        assertEquals("", answer);
        String request = requests.get(0);
        assertTrue(request, request.startsWith("POST /api/3.0/documents/d-1/logAction\nAuthorization: Bearer token-2\n"
                + "Content-Type: application/json;charset=UTF-8\n\n"));
        String body = request.substring(request.indexOf("\n\n") + 2);
        assertTrue(body, body.contains("\"type\" : \"VIEW\""));
        assertTrue(body, body.contains("\"application\" : \"Android\""));
        Matcher date = Pattern.compile("\"clientDate\" : \"(\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4})\"").matcher(body);
        assertTrue(body, date.find());
        assertEquals(clientDate, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(date.group(1)));
        // unset fields and the empty set of annotating users are left out
        assertFalse(body, body.contains("annotatingUsers"));
        assertFalse(body, body.contains("printerName"));
        assertFalse(body, body.contains("null"));
    }

    @Test
    public void errorReplyBecomesSdkExceptionWithItsCode() throws Exception {
        status = 400;
        reply = "{\n  \"messages\" : [ {\n    \"action\" : \"DOCUMENT_NOT_FOUND\",\n"
                + "    \"text\" : \"The document was not found\",\n    \"code\" : 131,\n"
                + "    \"severity\" : \"ERROR\"\n  } ],\n  \"exceptions\" : [ ]\n}";
        try {
            APIRunner.sendAPIRequest(DocumentJson.class, APIHttpMethod.GET, "/documents/d-9", null,
                    "application/json", "token-3", null, "3.0");
            fail("no exception");
        } catch (ValnoroSDKException e) {
            assertEquals(131, e.getErrorCode());
            assertEquals("DOCUMENT_NOT_FOUND", e.getErrorType());
            assertEquals("The document was not found", e.getErrorText());
        }
    }

    @Test
    public void expiredTokenAndGatewayErrorsHaveTheirOwnExceptions() throws Exception {
        reply = "{\"error\":\"invalid_token\",\"error_description\":\"Token expired\"}";
        try {
            APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.GET, "/rooms", null, "application/json",
                    "token-4", null, "3.0");
            fail("no exception");
        } catch (ValnoroSDKTokenExpiredException e) {
            assertEquals(107, e.getErrorCode());
            assertEquals(reply, e.getErrorText());
        }

        // no token at all: nothing is sent
        try {
            APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.GET, "/rooms", null, "application/json",
                    null, null, "3.0");
            fail("no exception");
        } catch (ValnoroSDKTokenExpiredException e) {
            assertEquals(1, requests.size());
        }

        status = 502;
        reply = "Bad gateway";
        try {
            APIRunner.sendAPIRequest(ItemListJson.class, APIHttpMethod.GET, "/rooms", null, "application/json",
                    "token-4", null, "3.0");
            fail("no exception");
        } catch (ValnoRoInternalServerException e) {
            assertEquals(502, e.getErrorCode());
        }

        // the anonymous session sends no Authorization header
        status = 200;
        reply = "{ \"guid\" : \"g-7\" }";
        assertEquals(reply, APIRunner.sendAPIRequest(String.class, APIHttpMethod.GET, "/systemProperties", null,
                "application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null, "3.0"));
        assertTrue(requests.get(requests.size() - 1).contains("\nAuthorization: null\n"));
    }

    @Test
    public void cachedObjectReadsItsFieldsLazilyFromTheJson() {
        WorkspaceInfoJson room = Util.parseLazyJson("{\"id\":\"5\",\"name\":\"Legal\",\"explicitRoom\":false,"
                + "\"deletedItemsCount\":4,\"creationDate\":\"2024-05-01T10:00:00+0000\","
                + "\"defaultWorkspaceOrder\":\"NAME\",\"creator\":{\"address\":\"bob@example.com\"},"
                + "\"roomCapabilities\":[\"VIEW_ROOM\",\"NO_SUCH_CAPABILITY\"]}", WorkspaceInfoJson.class);

        assertTrue(room instanceof WorkspaceInfoJsonCached);
        assertNull(room.getDescription());
        assertEquals("Legal", room.getName());
        assertEquals("5", room.getId());
        assertFalse(room.isExplicitRoom());
        assertEquals(Integer.valueOf(4), room.getDeletedItemsCount());
        assertEquals(new Date(1714557600000L), room.getCreationDate());
        assertEquals("NAME", room.getDefaultWorkspaceOrder().name());
        assertEquals("bob@example.com", room.getCreator().getAddress());
        assertTrue(room.getRoomCapabilities().contains(WorkspaceCapabilityType.VIEW_ROOM));
        assertTrue(room.getRoomCapabilities().contains(null));
        assertNull(Util.parseLazyJson("not json", WorkspaceInfoJson.class));
    }
}
