/*
 * Replacement document server (stubs/server): the endpoints under /api/3.0 and the web sign-in
 * page. Paths, bodies and reply shapes follow the app's clients (APIRunner, the watchdoxapinew
 * clients, APIRequestFactory/WebExecutor, the upload and sealer code); every reply is computed
 * from the store. Errors use the body APIRunner and WebExecutor detect:
 * {"messages":[{"action","text","code","severity":"ERROR"}],"exceptions":[...]}; a bad bearer
 * token gets 401 {"error":"invalid_token"}, a bad grant 400 {"error":"invalid_grant"}.
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import docserver.Store.*;

public class Api {

    static final ObjectMapper OUT = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    static final String PKG = "com.valnoro.api.sdk.json.";
    static final long TOKEN_LIFE = 8 * 3600_000L, CODE_LIFE = 10 * 60_000L, LICENCE_LIFE = 24 * 3600L;
    static final List<String> OWNER = List.of("view", "print", "edit", "copy", "downloadOriginal", "comment", "owner", "nowatermark");
    static final List<String> CONTRIBUTOR = List.of("view", "print", "edit", "copy", "downloadOriginal", "comment", "nowatermark");
    static final List<String> VIEWER = List.of("view", "comment");

    final Store store;
    final File outbox;
    /** The version this server tells the app (the seed's "serverVersion"); the app's features follow it. */
    String serverVersion = "3.0";

    Api(Store store, File outbox) { this.store = store; this.outbox = outbox; routes(); }

    // ------------------------------------------------------------------ plumbing

    public static class Res {
        int status = 200; String type = "application/json;charset=UTF-8"; byte[] body = new byte[0];
        Map<String, String> headers = new HashMap<>();
    }

    static class Fail extends RuntimeException {
        final Res res;
        Fail(Res res) { super(new String(res.body, StandardCharsets.UTF_8)); this.res = res; }
    }

    static class Req {
        String method, path, base; Map<String, List<String>> q = new HashMap<>(); byte[] body; Headers h; Matcher m; User user;
        JsonNode json;
        String g(int i) { return URLDecoder.decode(m.group(i), StandardCharsets.UTF_8); }
        String p(String name) { List<String> l = q.get(name); return l == null ? null : l.get(0); }
        JsonNode json() {
            if (json == null) {
                try { json = body.length == 0 ? OUT.createObjectNode() : OUT.readTree(body); }
                catch (IOException e) { throw new Fail(error(400, "INVALID_INPUT", 120, "Body is not JSON")); }
            }
            return json;
        }
    }

    interface Handler { Object handle(Req r) throws Exception; }
    record Route(String method, Pattern pattern, boolean anonymous, Handler h) {}
    final List<Route> routes = new ArrayList<>();
    /** The workspace's permission details list (ListsRoutes answers folders' with it). */
    Handler permissionDetails;

    void on(String method, String regex, Handler h) { routes.add(new Route(method, Pattern.compile(regex), false, h)); }
    void anon(String method, String regex, Handler h) { routes.add(new Route(method, Pattern.compile(regex), true, h)); }

    static Res error(int status, String action, int code, String text) {
        ObjectNode msg = o("action", action, "text", text, "code", code, "severity", "ERROR");
        ObjectNode body = OUT.createObjectNode();
        body.putArray("messages").add(msg);
        body.putArray("exceptions").add(o("type", action, "message", text));
        return json(status, body);
    }
    static Fail fail(int status, String action, int code, String text) { return new Fail(error(status, action, code, text)); }
    static Fail notFound(String what) { return fail(404, "ITEM_NOT_FOUND", 101, what + " not found"); }
    static Fail denied() { return fail(403, "NO_PERMISSION", 272, "No permission for this operation"); }
    static Fail oauth(int status, String err, String text) { return new Fail(json(status, o("error", err, "error_description", text))); }

    static Res json(int status, Object body) {
        Res r = new Res(); r.status = status;
        try { r.body = OUT.writeValueAsBytes(body); } catch (IOException e) { throw new IllegalStateException(e); }
        return r;
    }

    static String fmt(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static Date parseDate(JsonNode n) {
        if (n == null || n.isNull() || n.isMissingNode()) return null;
        if (n.isNumber()) return new Date(n.asLong());
        try { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(n.asText()); } catch (Exception e) { return null; }
    }

    /** An object from key/value pairs; null values are left out, dates formatted as the client reads them. */
    static ObjectNode o(Object... kv) {
        ObjectNode n = OUT.createObjectNode();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            n.set((String) kv[i], v instanceof Date ? OUT.getNodeFactory().textNode(fmt((Date) v)) : OUT.valueToTree(v));
        }
        return n;
    }

    static ObjectNode cls(String simpleName, ObjectNode n) {
        ObjectNode c = o("@class", PKG + simpleName);
        c.setAll(n);
        return c;
    }

    static ObjectNode list(List<? extends JsonNode> items) {
        ObjectNode n = o("total", items.size());
        n.putArray("items").addAll(items);
        return n;
    }

    static ObjectNode page(List<ObjectNode> items, JsonNode pageNumber, JsonNode pageSize) {
        int size = pageSize == null || pageSize.isNull() ? -1 : pageSize.asInt(-1);
        int num = pageNumber == null || pageNumber.isNull() ? 0 : Math.max(0, pageNumber.asInt(0));
        List<ObjectNode> p = items;
        if (size > 0) p = items.subList(Math.min(items.size(), num * size), Math.min(items.size(), (num + 1) * size));
        ObjectNode n = o("total", items.size());
        n.putArray("items").addAll(p);
        return n;
    }

    static ObjectNode bulkOk() { return o("success", "FULL", "fullSuccess", true, "transactionUuid", Store.uuid()); }

    static String text(JsonNode n, String field) {
        JsonNode v = n.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    static List<String> strings(JsonNode n) {
        List<String> l = new ArrayList<>();
        if (n != null) for (JsonNode v : n) l.add(v.asText());
        return l;
    }

    static Map<String, List<String>> form(String s) {
        Map<String, List<String>> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    /** The address of the request being answered (requests run one at a time): links in answers are absolute. */
    String base = "https://localhost";

    /** Answers one request; every request runs alone against the store and a change is saved. */
    public synchronized Res handle(String method, URI uri, Headers headers, byte[] body) throws Exception {
        Req r = new Req();
        r.method = method; r.h = headers; r.body = body;
        r.q = form(uri.getRawQuery());
        String host = headers.getFirst("Host");
        r.base = base = "https://" + (host == null ? "localhost" : host);
        String raw = uri.getRawPath();
        boolean apiPath = raw.startsWith("/api/3.0/");
        r.path = apiPath ? raw.substring("/api/3.0".length()) : raw;
        try {
            for (Route route : routes) {
                if (!route.method.equals(method) && !(route.method.equals("ANY"))) continue;
                if (apiPath == route.pattern.pattern().startsWith("^")) continue;   // "^/..." routes lie outside /api/3.0
                Matcher m = route.pattern.matcher(r.path);
                if (!m.matches()) continue;
                r.m = m;
                if (!route.anonymous) r.user = authenticate(headers);
                Object out = route.h.handle(r);
                store.save();
                if (out instanceof Res) return (Res) out;
                if (out instanceof byte[]) { Res res = new Res(); res.type = "application/octet-stream"; res.body = (byte[]) out; return res; }
                if (out instanceof String) { Res res = new Res(); res.type = "text/plain;charset=UTF-8"; res.body = ((String) out).getBytes(StandardCharsets.UTF_8); return res; }
                return json(200, out);
            }
            return error(404, "NOT_FOUND", 100, "No such endpoint: " + method + " " + raw);
        } catch (Fail f) {
            return f.res;
        }
    }

    /** The answer of the server's own route for that method and path, given this body (the caller stays the one signed in). */
    Object local(Req r, String method, String path, JsonNode body) throws Exception {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!route.method.equals(method) || !m.matches()) continue;
            r.m = m;
            r.json = body;
            return route.h.handle(r);
        }
        throw fail(404, "NOT_FOUND", 100, "No such endpoint: " + method + " " + path);
    }

    /** The status of each transaction of sent copies, by its uuid (/documents/transaction/status). */
    final Map<String, ObjectNode> transactions = new HashMap<>();

    /**
     * Each document named (its "documentUuid", or its "pathInfoJson": path and external workspace) sent with the request's
     * recipients and permission as /rooms/copy/exchange sends one; a document that fails is a problematic item with its error.
     * Returns the transaction's status, done, whose result is the bulk result.
     */
    ObjectNode sendCopies(Req r, JsonNode b, JsonNode documents) throws Exception {
        List<ObjectNode> problems = new ArrayList<>();
        for (JsonNode id : documents) {
            JsonNode at = id.path("pathInfoJson");
            String item = at.isMissingNode() ? text(id, "documentUuid") : text(at, "path");
            ObjectNode one = b.deepCopy();
            try {
                one.put("documentGuid", at.isMissingNode() ? item : ExternalDocumentRoutes.doc(this, r, text(at, "workspaceUuid"), item, null).guid);
                local(r, "POST", "/rooms/copy/exchange", one);
            } catch (Fail f) {
                JsonNode m = OUT.readTree(f.res.body).path("messages").path(0);
                problems.add(o("itemId", item, "errors", List.of(o("errorCode", m.path("code").asInt(), "errorMessage", m.path("text").asText()))));
            }
        }
        boolean none = problems.size() == documents.size();
        ObjectNode result = o("fullSuccess", problems.isEmpty(), "success", problems.isEmpty() ? "FULL" : none ? "NONE" : "PARTIAL", "problematicItems", problems);
        ObjectNode t = o("transactionUUID", Store.uuid(), "status", problems.isEmpty() ? "SUCCESS" : none ? "ERROR" : "PARTIAL_SUCCESS",
                "resultJson", OUT.writeValueAsString(result));
        transactions.put(text(t, "transactionUUID"), t);
        return t;
    }

    /** One entity's rights on a document or folder (the item given by its guid or path) changed, or revoked (at the workspace's top, as a member). */
    void change(Req r, Room room, JsonNode e, ObjectNode item) throws Exception {
        item.set("entities", item.putArray("permittedEntities").add(e.get("permittedEntity")));
        item.set("permissionSet", e.get("permissions"));
        String revoke = "/".equals(item.path("folderPaths").path(0).asText()) ? "/entities/delete" : "/documents/permissions/revoke";   // at the top: the member the share made
        local(r, "POST", e.path("revokePermissions").asBoolean(false) ? "/rooms/" + room.uuid + revoke
                : item.has("documentGuids") ? "/documents/permissions/edit" : "/rooms/" + room.uuid + "/documents/permissions/add", item);
    }

    User authenticate(Headers h) {
        String a = h.getFirst("Authorization");
        if (a == null || !a.startsWith("Bearer ")) throw oauth(401, "invalid_token", "Token validation failed: no bearer token");
        String t = a.substring(7).trim();
        int comma = t.indexOf(",device_code=");
        if (comma >= 0) t = t.substring(0, comma);
        for (Token tok : store.db.tokens) {
            if (tok.access.equals(t)) {
                if (tok.expires < System.currentTimeMillis()) throw oauth(401, "invalid_token", "Token expired");
                User u = store.user(tok.email);
                if (u != null) return u;
            }
        }
        throw oauth(401, "invalid_token", "Token validation failed");
    }

    // ------------------------------------------------------------------ users and sign-in

    public User addUser(String email, String fullName, String password, String auth, String containerToken) throws Exception {
        User u = new User();
        u.email = email.toLowerCase(); u.fullName = fullName != null ? fullName : email; u.guid = Store.uuid();
        u.password = password; u.auth = auth; u.containerToken = containerToken;
        String[] kp = Sealing.newKeyPair();
        u.publicKey = kp[0]; u.privateKey = kp[1];
        store.db.users.put(u.email, u);
        if (store.db.rooms.stream().noneMatch(r -> r.personal && r.creator.equals(u.email)))
            store.createRoom("My Documents", null, u.email, true);
        return u;
    }

    ObjectNode issueTokens(String email) {
        Token t = new Token();
        t.email = email;
        t.access = "sid=" + Store.uuid() + "&user=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&exp=" + (System.currentTimeMillis() + TOKEN_LIFE);
        t.refresh = Store.uuid();
        t.expires = System.currentTimeMillis() + TOKEN_LIFE;
        store.db.tokens.add(t);
        return o("access_token", t.access, "refresh_token", t.refresh, "token_type", "bearer", "expires_in", TOKEN_LIFE / 1000);
    }

    String newCode(String email) {
        Code c = new Code();
        c.code = Store.uuid().replace("-", ""); c.email = email; c.expires = System.currentTimeMillis() + CODE_LIFE;
        store.db.codes.add(c);
        return c.code;
    }

    Object token(Req r) {
        Map<String, List<String>> p = new HashMap<>(r.q);
        if (r.body.length > 0) p.putAll(form(new String(r.body, StandardCharsets.UTF_8)));
        String grant = p.containsKey("grant_type") ? p.get("grant_type").get(0) : null;
        if ("authorization_code".equals(grant) && p.containsKey("code")) {
            String code = p.get("code").get(0);
            for (Code c : new ArrayList<>(store.db.codes)) {
                if (c.code.equals(code)) {
                    store.db.codes.remove(c);
                    if (c.expires < System.currentTimeMillis()) break;
                    return issueTokens(c.email);
                }
            }
            throw oauth(400, "invalid_grant", "Invalid authorization code");
        }
        if ("refresh_token".equals(grant) && p.containsKey("refresh_token")) {
            String refresh = p.get("refresh_token").get(0);
            for (Token t : store.db.tokens) {
                if (t.refresh.equals(refresh) && store.user(t.email) != null) {
                    store.db.tokens.remove(t);
                    return issueTokens(t.email);
                }
            }
            throw oauth(400, "invalid_grant", "Invalid refresh token");
        }
        throw oauth(400, "invalid_request", "grant_type with code or refresh_token is required");
    }

    Res signInPage(Req r, String message) {
        StringBuilder hidden = new StringBuilder();
        for (String k : new String[]{"redirect_uri", "client_id", "device", "response_type"}) {
            String v = r.p(k);
            if (v == null && r.json != null) v = text(r.json, k);
            if (v != null) hidden.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(Sealing.xml(v)).append("\">");
        }
        String email = r.p("email") == null ? "" : r.p("email");
        String html = "<!DOCTYPE html><html><head><title>Sign in</title></head><body><h1>Sign in</h1>"
                + (message == null ? "" : "<p class=\"error\">" + Sealing.xml(message) + "</p>")
                + "<form method=\"post\" action=\"/oauth/authorize\">" + hidden
                + "<label>E-mail <input type=\"email\" name=\"email\" value=\"" + Sealing.xml(email) + "\"></label>"
                + "<label>Password <input type=\"password\" name=\"password\"></label>"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
        Res res = new Res();
        res.status = message == null ? 200 : 401;
        res.type = "text/html;charset=UTF-8";
        res.body = html.getBytes(StandardCharsets.UTF_8);
        return res;
    }

    Res signInPost(Req r) {
        r.q.putAll(form(new String(r.body, StandardCharsets.UTF_8)));
        User u = store.user(r.p("email"));
        String redirect = r.p("redirect_uri");
        if (u == null || u.password == null || !u.password.equals(r.p("password"))) return signInPage(r, "Wrong e-mail or password");
        if (redirect == null) return signInPage(r, "Missing redirect_uri");
        Res res = new Res();
        res.status = 302;
        res.headers.put("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + newCode(u.email));
        return res;
    }

    ObjectNode authParameters(Req r) {
        User u = store.user(r.p("userEmail"));
        boolean email = u != null && "email".equals(u.auth);
        return o("authenticationMethod", email ? "EMAIL_SELF_ENROLLMENT" : "GENERAL_OAUTH",
                "isOauth", !email, "isValnoRoOauth", !email, "isMultiModeOrganization", false,
                "authorizationUri", r.base + "/oauth/authorize", "accessTokenUri", r.base + "/api/3.0/authentication/token",
                "logoutUri", r.base + "/oauth/logout");
    }

    /** A new device for the user; its PIN and link go to the outbox file instead of a mail server. */
    ObjectNode createDevice(Req r) throws IOException {
        User u = store.user(text(r.json(), "email"));
        if (u == null) throw fail(404, "USER_NOT_FOUND", 104, "Unknown user");
        Device d = new Device();
        d.id = Store.uuid().replace("-", "").substring(0, 16); d.email = u.email; d.created = System.currentTimeMillis();
        d.pin = String.format("%06d", Sealing.RANDOM.nextInt(1_000_000));
        store.db.devices.add(d);
        String mail = "To: " + u.email + "\nSubject: Your sign-in code\nPIN: " + d.pin + "\nLink: " + r.base + "/androidauth/" + d.id
                + "\nSite: " + r.base.replaceFirst("https?://", "") + "\n\n";
        Files.write(outbox.toPath(), mail.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return o("device", d.id, "webappSyncUrl", r.base.replace("https://", "wss://") + "/sync");
    }

    Device device(String id) {
        for (Device d : store.db.devices) if (d.id.equals(id)) return d;
        return null;
    }

    ObjectNode validatePin(Req r) {
        JsonNode b = r.json();
        String email = text(b, "email"), pin = text(b, "pinCode");
        Device latest = null;
        for (Device d : store.db.devices) if (d.email.equalsIgnoreCase(String.valueOf(email)) && !d.used) latest = d;
        if (latest == null) throw fail(401, "INVALID_CREDENTIALS", 128, "No sign-in code was requested for this e-mail");
        if (System.currentTimeMillis() - latest.created > CODE_LIFE) throw fail(401, "VERIFICATION_CODE_EXPIRED", 217, "The sign-in code has expired");
        if (!latest.pin.equals(pin)) throw fail(401, "INVALID_VERIFICATION_CODE", 216, "Wrong sign-in code");
        latest.used = true;
        latest.confirmed = true;
        return o("code", newCode(latest.email));
    }

    ObjectNode containerToken(Req r) {
        String t = text(r.json(), "goodToken");
        for (User u : store.db.users.values())
            if (t != null && t.equals(u.containerToken)) return o("token", issueTokens(u.email).get("access_token").asText());
        throw fail(401, "AUTHENTICATION_FAILED", 206, "The container token is not valid");
    }

    ObjectNode userData(Req r) {
        User u = r.user;
        List<ObjectNode> rooms = new ArrayList<>();
        for (Room room : visibleRooms(u.email)) rooms.add(roomJson(room, u.email));
        String[] parts = u.email.split("@");
        return o("email", u.email, "fullName", u.fullName, "userGuid", u.guid, "language", "en", "isAppliance", false,
                "mainServer", r.base, "sendNotifications", true, "canChangePermissions", true,
                "orgCapabilities", List.of("POST_DOC_SDS"),   // every user of the organization may send documents (canSendDocuments)
                "abilities", abilities(), "organizationPolicyJson", organizationPolicy(parts.length > 1 ? parts[1] : "local"),
                "defaultExchangePermissions", Store.MAPPER.valueToTree(store.db.policy.exchangePermissions),
                "organizationSubdomainCustomization", o("quickStartGuideLink", r.base + ViewerRoutes.GUIDE),   // the organization's own guide (ViewerRoutes)
                "roomList", list(rooms));
    }

    /** The name of the organization's permission template that gives exactly these rights, else CUSTOM. */
    String templateName(boolean print, boolean copy, boolean edit, boolean original) {
        for (Store.Policy.PermissionTemplate t : store.db.policy.templates)
            if (t.canPrint == print && t.canCopy == copy && t.canEdit == edit && t.canDownloadOriginal == original) return t.name;
        return "CUSTOM";
    }

    /** The organization's policy as its settings hold it. */
    ObjectNode organizationPolicy(String name) {
        ObjectNode n = Store.MAPPER.valueToTree(store.db.policy.organization);
        n.put("organizationName", name);
        return n;
    }

    /** What a user of the organization may do, with the rules for sent documents and for workspaces. */
    ObjectNode abilities() {
        Store.Policy p = store.db.policy;
        ObjectNode n = o("canCreateRoom", true, "canSendDocuments", true, "canSend", true, "sendFlavor", true, "enableComments", p.enableComments,
                "enableReadConfirmation", p.enableReadConfirmation, "pinRequired", p.pinRequired);
        n.set("exchangesPolicy", Store.MAPPER.valueToTree(p.exchanges));
        n.set("workspacesPolicy", Store.MAPPER.valueToTree(p.workspaces));
        return n;
    }

    /** The user's own key pair and the domain and everyone pairs, private parts wrapped under the caller's key. */
    ObjectNode keys(Req r, boolean wrapped) throws Exception {
        User u = r.user;
        String domain = u.email.substring(u.email.indexOf('@') + 1);
        String[][] pairs = {{u.publicKey, u.privateKey}, orgPair("domain:" + domain), orgPair("everyone")};
        java.security.PublicKey caller = null;
        if (wrapped) {
            String pk = text(r.json(), "publicKey");
            if (pk == null) throw fail(400, "INVALID_INPUT", 120, "publicKey is required");
            try { caller = Sealing.publicKey(pk); } catch (Exception e) { throw fail(400, "INVALID_INPUT", 120, "publicKey is not an RSA public key"); }
        }
        ObjectNode out = OUT.createObjectNode();
        String[] names = {"userKeys", "domainKeys", "everyoneKeys"};
        for (int i = 0; i < 3; i++) {
            String priv = wrapped ? Sealing.b64(Sealing.wrap(Sealing.unb64(pairs[i][1]), caller)) : pairs[i][1];
            out.set(names[i], o("publicKey", pairs[i][0], "privateKey", priv));
        }
        return out;
    }

    String[] orgPair(String name) throws Exception {
        if (!store.db.orgKeys.containsKey(name + ".pub")) {
            String[] kp = Sealing.newKeyPair();
            store.db.orgKeys.put(name + ".pub", kp[0]);
            store.db.orgKeys.put(name + ".priv", kp[1]);
        }
        return new String[]{store.db.orgKeys.get(name + ".pub"), store.db.orgKeys.get(name + ".priv")};
    }

    // ------------------------------------------------------------------ permissions

    boolean matches(String email, String entity, String type, int roomId) {
        if (entity == null) return false;
        switch (type == null ? "USER" : type) {
            case "GROUP": case "GROUP_MANAGER":
                for (Group g : store.db.groups) if (g.roomId == roomId && g.name.equalsIgnoreCase(entity) && g.members.contains(email)) return true;
                return false;
            case "DOMAIN": return email.endsWith("@" + entity.toLowerCase());
            case "EVERYONE": return true;
            default: return entity.equalsIgnoreCase(email);
        }
    }

    String role(String email, Room room) {
        if (room == null) return null;
        String best = null;
        for (Member m : store.db.members) {
            if (m.roomId != room.id || !matches(email, m.entity, m.type, room.id)) continue;
            if (best == null || rank(m.role) < rank(best)) best = m.role;
        }
        return best;
    }

    static int rank(String role) { return "ADMIN".equals(role) ? 0 : "CONTRIBUTOR".equals(role) ? 1 : 2; }

    boolean grantApplies(Perm p, Doc d) {
        if (p.expires != null && p.expires.before(new Date())) return false;
        if (d.guid.equals(p.docGuid)) return true;
        if (p.folderUuid == null || d.roomId == 0) return false;
        for (Folder f : store.ancestors(store.folder(d.folderId))) if (f.uuid.equals(p.folderUuid)) return true;
        return false;
    }

    /** Whether the grant is at its workspace's top: for a member, the permission chosen for it there, which its documents follow instead of its role's. */
    boolean atTop(Perm p, Room room) { return store.folder(room.rootFolder).uuid.equals(p.folderUuid); }

    /** What the user may do with the document, from the room role, ownership and the grants. */
    Set<String> rights(String email, Doc d) {
        Set<String> r = new HashSet<>();
        if (d.roomId == 0 && email.equals(d.creator)) r.addAll(OWNER);
        String role = d.roomId == 0 ? null : role(email, store.room(d.roomId));
        if (role != null && !"ADMIN".equals(role) && store.db.perms.stream().anyMatch(p -> atTop(p, store.room(d.roomId)) && matches(email, p.entity, p.type, d.roomId))) role = null;
        if ("ADMIN".equals(role)) r.addAll(OWNER);
        else if ("CONTRIBUTOR".equals(role)) r.addAll(CONTRIBUTOR);
        else if ("VIEWER".equals(role)) r.addAll(VIEWER);
        for (Perm p : store.db.perms) {
            if (!grantApplies(p, d) || !matches(email, p.entity, p.type, d.roomId)) continue;
            if (p.view) r.add("view");
            if (p.print) r.add("print");
            if (p.edit) r.add("edit");
            if (p.copy) r.add("copy");
            if (p.downloadOriginal) r.add("downloadOriginal");
            if (p.comment) r.add("comment");
            if (!p.watermark) r.add("nowatermark");
        }
        return r;
    }

    Date grantExpiry(String email, Doc d) {
        Date latest = null;
        boolean never = d.roomId != 0 && role(email, store.room(d.roomId)) != null || email.equals(d.creator);
        for (Perm p : store.db.perms) {
            if (!grantApplies(p, d) || !matches(email, p.entity, p.type, d.roomId)) continue;
            if (p.expires == null) never = true;
            else if (latest == null || p.expires.after(latest)) latest = p.expires;
        }
        return never ? null : latest;
    }

    List<Room> visibleRooms(String email) {
        List<Room> l = new ArrayList<>();
        for (Room r : store.db.rooms) {
            if (r.deleted != null) continue;
            if (role(email, r) != null || store.db.docs.stream().anyMatch(d -> d.deleted == null && d.roomId == r.id && rights(email, d).contains("view")))
                l.add(r);
        }
        return l;
    }

    /** The name, unless another workspace that the user sees holds it already (in any case): refused with the code that the app reads (364). */
    String freeRoomName(String email, String name, Room self) {
        for (Room room : visibleRooms(email))
            if (room != self && room.name.equalsIgnoreCase(name)) throw fail(400, "ROOM_NAME_ALREADY_EXISTS", 364, "A workspace named " + name + " exists");
        return name;
    }

    Room roomFor(Req r, String idOrUuid, boolean needRole, String... roles) {
        Room room = store.room(idOrUuid);
        if (room == null) room = IManageRoutes.room(this, r, idOrUuid);   // a matter, by the app's id or name for it
        if (room == null || !visibleRooms(r.user.email).contains(room)) throw fail(404, "ROOM_NOT_FOUND", 101, "Workspace not found");
        if (needRole && !List.of(roles).contains(role(r.user.email, room))) throw denied();
        return room;
    }

    Doc docFor(Req r, String guid, String right) {
        Doc d = store.doc(guid);
        if (d == null) throw notFound("Document");
        Set<String> rights = rights(r.user.email, d);
        if (!rights.contains("view")) throw notFound("Document");
        if (right != null && !rights.contains(right)) throw denied();
        return d;
    }

    boolean canManage(String email, Doc d) {
        return rights(email, d).contains("owner");
    }

    boolean canWrite(String email, Room room) {
        String role = role(email, room);
        return "ADMIN".equals(role) || "CONTRIBUTOR".equals(role);
    }

    // ------------------------------------------------------------------ JSON of rooms, folders, documents

    ObjectNode roomJson(Room room, String email) {
        String role = role(email, room);
        List<String> caps = new ArrayList<>(List.of("VIEW_ROOM", "VIEW_ALL_DOCS", "OPEN_ALL_DOCS", "LIST_DOCUMENT_VERSIONS"));
        if ("ADMIN".equals(role) || "CONTRIBUTOR".equals(role)) caps.addAll(List.of("CRU_FOLDERS", "UPLOAD_DOCUMENT", "UPDATE_ALL_DOCS", "MOVE_DOCS_FOLDERS", "DELETE_ALL_DOCS", "SEND_EMAILS"));
        if ("ADMIN".equals(role)) caps.addAll(List.of("DELETE_ROOM", "EDIT_PERMISSIONS", "VIEW_PERMISSIONS", "CRUD_GROUPS", "VIEW_GROUPS", "SHARE_ROOM", "EDIT_ENTITIES_PERMISSIONS", "SET_DOCUMENT_CURRENT_VERSION", "CAN_APPROVE_PERMISSION_REQUESTS", "TRACK_ALL_DOCS"));
        ObjectNode external = externalIdentifier(room, room.externalPath);
        long files = store.db.docs.stream().filter(d -> d.deleted == null && d.roomId == room.id).count();
        long folders = store.db.folders.stream().filter(f -> !f.deleted && f.roomId == room.id && f.parentId != null).count();
        return cls("WorkspaceInfoJson", o("id", String.valueOf(room.id), "uuid", room.uuid, "name", room.name, "description", room.description,
                "explicitRoom", true, "explicit", true, "personalWorkspaceFlag", room.personal, "accessLevel", role == null ? "VIEWER" : role,
                "roomCapabilities", caps, "creationDate", room.created, "totalFilesCount", files, "totalFoldersCount", folders,
                "rootFolderUuid", store.folder(room.rootFolder).uuid, "workspaceType", external == null ? "LOCAL_WORKSPACE" : "TRANSIENT_WORKSPACE", "product", "VDR",
                "starred", store.db.favourites.contains(email + "|" + room.uuid), "forcePin", false, "deleteDate", room.deleted,
                "enabledWorkspaceNotifications", !store.db.quietRooms.contains(email + "|" + room.uuid),
                "externalIdentifier", external, "externalRepositoryCloudStatus", external == null ? null : room.credentialsRefused ? "AUTHENTICATION_ERROR" : "OK"));
    }

    /** The organisation's external repository of that uuid; null where none. */
    Repository repository(String uuid) {
        for (Repository x : store.db.repositories) if (x.uuid.equals(uuid)) return x;
        return null;
    }

    /** A workspace in an external repository: that repository and the path there (the workspace's or an item's in it); null for others. */
    ObjectNode externalIdentifier(Room room, String path) {
        Repository repo = repository(room.repository);
        return repo == null ? null : o("externalRepository", repo.type, "externalRepositoryUuid", repo.uuid, "externalId", path);
    }

    /** A path inside an external workspace as its repository names it: the workspace's path there, then the path inside. */
    static String repositoryPath(Room room, String path) {
        String base = room.externalPath == null ? "" : room.externalPath.replaceAll("/$", "");
        return path.equals("/") && !base.isEmpty() ? base : base + path;
    }

    /** A path that the app names in an external workspace's repository: the path inside the workspace (others as they are). */
    static String inRoom(Room room, String path) {
        String base = room.externalPath == null ? "" : room.externalPath.replaceAll("/$", "");
        return room.repository == null || base.isEmpty() || !(path.equals(base) || path.startsWith(base + "/")) ? path : path.substring(base.length());
    }

    /** The document at a path in a workspace (its folder's path, then its file name or name), an external workspace's path as its repository names it; null where none. */
    Doc docAt(Room room, String path) {
        String p = inRoom(room, path);
        int cut = p.lastIndexOf('/');
        Folder f = store.folderByPath(room, cut <= 0 ? "/" : p.substring(0, cut));
        String name = p.substring(cut + 1);
        for (Doc d : store.db.docs) {
            if (f == null || d.deleted != null || d.roomId != room.id || d.folderId != f.id) continue;
            Version v = store.current(d);
            if (name.equals(v == null ? d.name : v.filename) || name.equals(d.name)) return d;
        }
        return null;
    }

    /**
     * The document of the workspace that an external workspace's client names: by its path (either form), by its transient guid
     * (the path, "|Cmis-Room=", the workspace; URL-encoded) or by the guid that its list gave; null where none.
     */
    Doc docRef(Room room, String ref) {
        if (ref == null) return null;
        Doc d = docAt(room, (ref.contains("%7CCmis-Room%3D") ? URLDecoder.decode(ref, StandardCharsets.UTF_8) : ref).replaceFirst("\\|Cmis-Room=.*", ""));
        if (d == null) d = store.doc(ref);
        return d == null || d.roomId != room.id ? null : d;
    }

    ObjectNode folderJson(Folder f, String email, boolean tree) {
        Room room = store.room(f.roomId);
        List<Folder> kids = store.children(f);
        ObjectNode n = cls("FolderJson", o("id", f.id, "uuid", f.uuid, "name", f.parentId == null ? room.name : f.name,
                "fullPath", store.path(f), "folder", f.parentId == null ? "/" : store.path(store.folder(f.parentId)), "parentId", f.parentId, "room", String.valueOf(f.roomId),
                "roomUUID", room.uuid, "hasSubfolders", !kids.isEmpty(), "updateDate", f.updated, "isPermsInherited", true,
                "isPermissionsInherited", true, "starred", store.db.favourites.contains(email + "|" + f.uuid), "sharedFolderId", f.sharedFolderId,
                "externalIdentifier", externalIdentifier(room, repositoryPath(room, store.path(f)))));
        n.set("folderCapabilities", roomJson(room, email).get("roomCapabilities"));   // a folder has its workspace's capabilities
        if (tree) {
            ArrayNode sub = n.putArray("subFolders");
            for (Folder k : kids) if (folderVisible(email, k)) sub.add(folderJson(k, email, true));
        }
        return n;
    }

    boolean folderVisible(String email, Folder f) {
        if (role(email, store.room(f.roomId)) != null) return true;
        for (Doc d : store.db.docs)
            if (d.deleted == null && d.roomId == f.roomId && store.ancestors(store.folder(d.folderId)).contains(f) && rights(email, d).contains("view")) return true;
        return false;
    }

    ObjectNode docJson(Doc d, String email) {
        Set<String> rights = rights(email, d);
        Version v = store.current(d);
        Folder f = d.roomId == 0 ? null : store.folder(d.folderId);
        String filename = v == null ? d.name : v.filename;
        // in an external workspace, the document's path in the repository (the app takes its folder there from it)
        Room room = f == null ? null : store.room(f.roomId);
        ObjectNode external = room == null ? null : externalIdentifier(room, repositoryPath(room, store.path(f).replaceAll("/$", "") + "/" + filename));
        User creator = store.user(d.creator);
        Date expires = grantExpiry(email, d);
        boolean pdf = "application/pdf".equals(d.contentType);
        ObjectNode perms = o("accessLevel", rights.contains("owner") ? "FULL_CONTROL" : "OPEN", "print", rights.contains("print"),
                "edit", rights.contains("edit"), "copy", rights.contains("copy"), "download", rights.contains("downloadOriginal"),
                "downloadOriginal", rights.contains("downloadOriginal"), "watermark", !rights.contains("nowatermark"),
                "comment", rights.contains("comment"), "spotlight", false, "progAccess", false, "pinRequired", false,
                "neverExpires", expires == null, "expirationDate", expires);
        return cls("DocumentJson", o("id", d.id, "guid", external == null ? d.guid : null,   // in an external workspace the app makes the guid from the path (DocumentJsonCached.getGuid)
                "name", d.name, "documentName", d.name, "filename", filename,
                "room", String.valueOf(d.roomId), "folder", f == null ? null : store.path(f),
                "folderId", f == null ? null : f.id, "folderUuid", f == null ? null : f.uuid, "contentType", d.contentType, "type", "DOCUMENT", "objType", "DOCUMENT",   // the app's cache tells documents from folders by objType
                "downloadSize", v == null ? 0 : v.size, "originalSize", v == null ? 0 : v.size, "downloadPdfSize", v == null || !pdf ? 0 : v.size,
                "creationDate", d.created, "modifiedDate", d.modified, "lastUpdated", d.modified, "lastUpdateDate", d.modified,
                "sender", d.creator, "modifiedBy", v == null ? d.creator : v.creator, "lastVersionUploaderUserAddress", v == null ? null : v.creator,
                "lockingUserAddress", d.lockedBy, "accessLevel", rights.contains("owner") || rights.contains("edit") ? "FULL" : "VIEWER",
                "permissionsJson", perms, "numOfVersions", d.versions.size(), "supportedFileType", true, "openToAnyone", false, "collaboration", d.collaboration,
                "documentCurrentVersion", v == null ? null : o("currentVersionUuid", v.uuid, "currentDocVersionUpdateDate", v.date),
                "pdfConversionStatus", pdf ? "COMPLETED" : d.contentType.startsWith("image/") ? "ERROR" : "NOT_SUPPORTED", "readyForDownloadOriginal", "READY",   // an image has no PDF: the app shows its original
                "annotationsList", CoreRoutes.annotationsList(d.guid),
                "readConfirmation", ViewerRoutes.readConfirmationRequired(this, d), "readAcknowledged", ViewerRoutes.readAcknowledged(d, email),
                "starred", store.db.favourites.contains(email + "|" + d.guid), "read", v != null && store.db.reads.contains(email + "|" + v.uuid),
                "expires", expires, "licenseHoursValid", LICENCE_LIFE / 3600, "pendingRequests",
                canManage(email, d) ? store.db.requests.stream().filter(q -> d.guid.equals(q.docGuid) && "NONE".equals(q.action)).count() : 0,
                "url", base + "/ngdox/#/workspaces/" + d.roomId + "/documents/" + d.guid,
                "viewerUrl", base + "/ngdox/#/workspaces/" + d.roomId + "/documents/" + d.guid,   // the app offers a document's row actions only with it
                "onlineEditorUrl", d.contentType.contains("officedocument") ? base + "/ngdox/#/workspaces/" + d.roomId + "/documents/" + d.guid + "/edit" : null,
                "externalRepositoryData", external == null ? null : o("externalIdentifier", external)));
    }

    List<ObjectNode> folderItems(Folder folder, String email, JsonNode b) {
        boolean entire = "ENTIRE_ROOM".equals(text(b, "filterScope"));
        String filter = text(b, "documentFilter");
        List<Doc> docs = new ArrayList<>();
        for (Doc d : store.db.docs) {
            if (d.deleted != null || d.roomId != folder.roomId) continue;
            if (entire ? false : d.folderId != folder.id) continue;
            if (!rights(email, d).contains("view")) continue;
            Version v = store.current(d);
            boolean read = v != null && store.db.reads.contains(email + "|" + v.uuid), star = store.db.favourites.contains(email + "|" + d.guid);
            if ("READ".equals(filter) && !read || "UNREAD".equals(filter) && read || "STARRED".equals(filter) && !star || "UNSTARRED".equals(filter) && star) continue;
            if ("VALID_ONLY".equals(filter) && grantExpiry(email, d) != null && grantExpiry(email, d).before(new Date())) continue;
            docs.add(d);
        }
        String order = text(b, "documentOrder");
        Comparator<Doc> c = "SIZE".equals(order) ? Comparator.comparingLong(d -> store.current(d) == null ? 0 : store.current(d).size)
                : "LAST_UPDATED".equals(order) || "MODIFIED_DATE".equals(order) ? Comparator.comparing(d -> d.modified)
                : "SENDER".equals(order) || "SENDER_ADDRESS".equals(order) ? Comparator.comparing(d -> d.creator)
                : Comparator.comparing(d -> d.name.toLowerCase());
        boolean asc = !b.has("orderAscending") || b.path("orderAscending").asBoolean(true);
        docs.sort(asc ? c : c.reversed());
        List<ObjectNode> items = new ArrayList<>();
        if (b.path("folders").asBoolean(false) && !entire) {
            List<Folder> kids = store.children(folder);
            Comparator<Folder> byName = Comparator.comparing(f -> f.name.toLowerCase());
            boolean nameOrder = order == null || order.contains("NAME");   // folders follow a name order's direction
            kids.sort(nameOrder && !asc ? byName.reversed() : byName);
            for (Folder k : kids) if (folderVisible(email, k)) items.add(folderJson(k, email, false));
        }
        for (Doc d : docs) items.add(docJson(d, email));
        return items;
    }

    // ------------------------------------------------------------------ helpers for changes

    Folder mkdirs(Room room, String path) {
        Folder f = store.folder(room.rootFolder);
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            Folder next = null;
            for (Folder k : store.children(f)) if (k.name.equals(part)) next = k;
            f = next != null ? next : store.createFolder(f, part);
        }
        return f;
    }

    Folder folderOf(Room room, JsonNode b, String guidKey, String idKey, String pathKey) {
        Folder f = null;
        if (text(b, guidKey) != null) f = store.folder(text(b, guidKey));
        else if (b.hasNonNull(idKey)) f = store.folder(b.get(idKey).asInt());
        else if (text(b, pathKey) != null) f = store.folderByPath(room, inRoom(room, text(b, pathKey)));
        else f = store.folder(room.rootFolder);
        if (f == null || f.roomId != room.id) throw fail(404, "FOLDER_NOT_FOUND", 101, "Folder not found");
        return f;
    }

    /** A document's last action in the words that the recent list and file info know (UPLOADED, VIEWED ...), by its activity code. */
    static final Map<String, String> LAST_ACTION = Map.of("UPLOADED_FILE", "UPLOADED", "UPDATED_DOCUMENT", "UPDATED", "VIEW", "VIEWED",
            "DOWNLOAD_PROTECTED", "DOWNLOADED", "DOWNLOAD_ORIGINAL", "DOWNLOADED", "RENAME_DOCUMENT", "RENAMED");

    Notification notify(String email, String type, String title, String sender, Doc d, String message) {
        if (store.user(email) == null || email.equals(sender)) return null;
        Notification n = new Notification();
        n.uuid = Store.uuid(); n.email = email; n.type = type; n.title = title; n.sender = sender; n.date = new Date();
        n.docGuid = d == null ? null : d.guid; n.roomUuid = d == null || d.roomId == 0 ? null : store.room(d.roomId).uuid; n.message = message;
        if (store.db.quietRooms.contains(email + "|" + n.roomUuid)) return null;   // the user turned this workspace's notifications off
        store.db.notifications.add(n);
        return n;
    }

    ObjectNode notificationJson(Notification n) {
        Doc d = n.docGuid == null ? null : store.doc(n.docGuid);
        User s = store.user(n.sender);
        Room room = n.roomUuid == null ? null : store.room(n.roomUuid);
        Folder f = n.folderUuid == null ? null : store.folder(n.folderUuid);
        if (f != null && f.parentId == null) f = null;   // a workspace's top folder is the workspace
        // the app's codes: shares and invitations by their title alone, requests (stored by their kind, VIEW_PERMISSION_REQUEST...) and answers by their type
        boolean request = n.type.endsWith("_PERMISSION_REQUEST");
        String title = request ? "PENDING_PERMISSION_REQUEST" : Map.of("SHARE", "NEW_DOCUMENT", "INVITE", "ADDED_TO_FOLDER").getOrDefault(n.type, n.type);
        String type = request ? n.type : Map.of("PERMISSION_GRANTED", "PERMISSION_REQUEST_APPROVED", "PERMISSION_DENIED", "PERMISSION_REQUEST_DENIED").get(n.type);
        // a comment tells the one it names (<Name><@email>) of a mention, the document's other people of a reply
        if ("COMMENT".equals(n.type)) type = n.message != null && n.message.contains("<@" + n.email + ">") ? "USER_MENTIONED_IN_COMMENT" : "USER_REPLIED_TO_COMMENT";
        return cls("EmbeddedNotificationJson", o("notificationUuid", n.uuid, "actionType", type, "actionTitle", title,
                "actionDate", n.date, "readDate", n.read, "senderAddress", n.sender, "senderName", s == null ? n.sender : s.fullName,
                "documentUuid", n.docGuid, "documentName", d == null ? null : d.name, "workspaceUuid", n.roomUuid,
                "workspaceName", room == null ? null : room.name, "message", n.message, "subject", n.title,
                "folderUuid", f == null ? null : f.uuid, "folderName", f == null ? null : f.name, "path", f == null ? null : store.path(f),
                "notificationObject", d != null ? "DOCUMENT" : f != null ? "FOLDER" : room != null ? "WORKSPACE" : null));
    }

    Perm grant(JsonNode set, String docGuid, String folderUuid, String entity, String type) {
        Perm p = new Perm();
        p.docGuid = docGuid; p.folderUuid = folderUuid; p.type = type == null ? "USER" : type; p.entity = "USER".equals(p.type) ? entity.toLowerCase() : entity;
        p.print = yes(set, "print"); p.edit = yes(set, "edit"); p.copy = yes(set, "copy");
        p.downloadOriginal = yes(set, "downloadOriginal"); p.watermark = yes(set, "watermark");
        p.comment = !set.has("comment") || yes(set, "comment");
        p.expires = set.path("neverExpires").asBoolean(false) ? null : parseDate(set.get("expirationDate"));
        store.db.perms.removeIf(q -> p.entity.equals(q.entity) && java.util.Objects.equals(q.docGuid, docGuid) && java.util.Objects.equals(q.folderUuid, folderUuid));
        store.db.perms.add(p);
        return p;
    }

    static boolean yes(JsonNode n, String field) {
        JsonNode v = n.get(field);
        return v != null && (v.asBoolean(false) || "YES".equals(v.asText()));
    }

    void deleteDoc(Doc d) { d.deleted = new Date(); }

    void deleteFolder(Folder f) {
        for (Folder k : store.children(f)) deleteFolder(k);
        for (Doc d : store.db.docs) if (d.deleted == null && d.roomId == f.roomId && d.folderId == f.id) deleteDoc(d);
        f.deleted = true;
    }

    void deleteAll(List<Folder> folders, List<Doc> docs) {
        for (Folder f : folders) if (f.parentId != null) deleteFolder(f);
        for (Doc d : docs) deleteDoc(d);
    }

    /** A new folder of that name in the parent; an empty name and a taken one are refused with the codes that the app reads (103, 366). */
    ObjectNode newFolder(Req r, Folder parent, String name) {
        if (name == null || name.isBlank() || name.contains("/")) throw fail(400, "INVALID_INPUT", 103, "Invalid folder name");
        return folderJson(store.createFolder(parent, freeFolderName(parent, name, null)), r.user.email, false);
    }

    /** The name, unless another folder of the parent holds it already: refused with the code that the app reads (366). */
    String freeFolderName(Folder parent, String name, Folder self) {
        for (Folder k : store.children(parent)) if (k != self && k.name.equals(name)) throw fail(400, "FOLDER_ALREADY_EXISTS", 366, "A folder of that name exists");
        return name;
    }

    void renameFolder(Folder f, String name) {
        if (f.parentId == null || name == null || name.isBlank() || name.contains("/")) throw fail(400, "INVALID_INPUT", 120, "Invalid folder name");
        f.name = freeFolderName(store.folder(f.parentId), name, f); f.updated = new Date();
    }

    void renameDoc(Req r, Doc d, String name) {
        if (!(d.roomId == 0 ? canManage(r.user.email, d) : canWrite(r.user.email, store.room(d.roomId)))) throw denied();
        if (name == null || name.isBlank()) throw fail(400, "INVALID_INPUT", 120, "Invalid document name");
        if (d.roomId != 0 && !d.name.equalsIgnoreCase(name) && exists(store.room(d.roomId), store.folder(d.folderId), name))
            throw fail(400, "DOCUMENT_ALREADY_EXISTS", 308, "A document of that name exists");
        d.name = name; d.modified = new Date();
        activity(d, r.user.email, "RENAME_DOCUMENT", "Android");
    }

    void move(Folder target, List<Folder> folders, List<Doc> docs) {
        for (Folder f : folders) {
            if (store.ancestors(target).contains(f) || f.parentId == null) throw fail(400, "INVALID_INPUT", 120, "A folder cannot move into itself");
            f.parentId = target.id;
        }
        for (Doc d : docs) d.folderId = target.id;
    }

    /** A record of the document's activity log; type is the app's LogActionType name, which the file activities screen words. */
    void activity(Doc d, String email, String type, String app) {
        Activity a = new Activity();
        a.docGuid = d.guid; a.version = d.current; a.email = email; a.type = type; a.application = app; a.date = new Date();
        store.db.activity.add(a);
    }

    /** The document's activity, newest first (each user's last only, if asked), for those who manage it or may write in its workspace. */
    ObjectNode activityLog(Req r, Doc d, boolean lastPerUser, JsonNode pageNumber, JsonNode pageSize) {
        if (!canManage(r.user.email, d) && !canWrite(r.user.email, store.room(d.roomId))) throw fail(403, "NO_PERMISSION", 300, "No permission to see the activity");
        List<ObjectNode> l = new ArrayList<>();
        Set<String> users = new HashSet<>();
        List<Activity> acts = new ArrayList<>(store.db.activity);
        java.util.Collections.reverse(acts);
        for (Activity a : acts) {
            if (!a.docGuid.equals(d.guid)) continue;
            if (lastPerUser && !users.add(a.email)) continue;
            l.add(cls("ActivityLogRecordJson", o("email", a.email, "activity", a.type, "actionType", a.type, "documentUuid", a.docGuid,
                    "versionUuid", a.version, "time", a.date, "application", a.application)));
        }
        return page(l, pageNumber, pageSize);
    }

    byte[] sealedPdf(Req r, Doc d, Version v) throws Exception {
        if (!"application/pdf".equals(d.contentType)) throw fail(400, "PDF_NOT_SUPPORTED", 300, "The document has no PDF form");
        String mode = "ECB".equals(r.p("blockCipherMode")) ? "ECB" : "CTR";
        String org = r.user.email.substring(r.user.email.indexOf('@') + 1);
        // under the key that the document's licence carries (its current version's), with which the app opens any version
        byte[] sealed = Sealing.seal(store.blob(v.contentGuid), Sealing.unb64(store.current(d).contentKey), mode, d.guid,
                r.base + "/ngdox/#/documents/" + d.guid, org);
        store.db.reads.add(r.user.email + "|" + v.uuid);
        activity(d, r.user.email, "DOWNLOAD_PROTECTED", "Android");
        return sealed;
    }

    /** The document's original, read by the user. */
    byte[] original(Req r, Doc d) throws IOException {
        Version v = store.current(d);
        store.db.reads.add(r.user.email + "|" + v.uuid);
        activity(d, r.user.email, "DOWNLOAD_ORIGINAL", "Android");
        return store.blob(v.contentGuid);
    }

    /** The protected PDF for the app's viewer, which hashes the document's id as it names it (its guid, or an external document's path and workspace). */
    byte[] androidPdf(Req r, Doc d, String id, String hash) throws Exception {
        if (!md5("_wdoxQuirk:" + id + ":0;").equals(hash)) throw fail(400, "INVALID_INPUT", 120, "Bad document hash");
        Version v = store.current(d);   // or the earlier version that the viewer names
        for (Version x : d.versions) if (x.uuid.equals(r.p("versionUuid"))) v = x;
        return sealedPdf(r, d, v);
    }

    ObjectNode licence(Req r, Doc d) throws Exception {
        Version v = store.current(d);
        Set<String> rights = rights(r.user.email, d);
        List<String> granted = new ArrayList<>();
        for (String[] m : new String[][]{{"view", "view"}, {"print", "print"}, {"edit", "edit"}, {"copy", "extract"}, {"nowatermark", "nowatermark"}, {"owner", "owner"}})
            if (rights.contains(m[0])) granted.add(m[1]);
        Date exp = grantExpiry(r.user.email, d);
        String lic = Sealing.licence(r.user.email, d.guid, v.uuid, v.contentKey, granted,
                System.currentTimeMillis() / 1000 + LICENCE_LIFE, exp == null ? 0 : exp.getTime() / 1000, Sealing.publicKey(r.user.publicKey),
                ViewerRoutes.watermarks(rights));
        return o("license", lic, "latestVersion", d.versions.size());
    }

    Doc submitNew(Req r, Upload up, Room room, Folder folder, String name) throws Exception {
        if (up == null || !up.completed) throw fail(400, "UPLOAD_NOT_COMPLETED", 351, "The upload is not completed");
        Doc d = store.createDoc(room == null ? 0 : room.id, folder == null ? 0 : folder.id, name != null ? name : up.name, r.user.email, up.guid);
        store.db.uploads.remove(up.guid);
        if (folder != null) folder.updated = new Date();
        activity(d, r.user.email, "UPLOADED_FILE", "Android");
        return d;
    }

    /** A new upload of the user's, for a workspace (null: to send); its guid. */
    ObjectNode newUpload(Req r, Room room) {
        Upload up = new Upload();
        up.guid = Store.uuid(); up.roomId = room == null ? 0 : room.id; up.creator = r.user.email;
        store.db.uploads.put(up.guid, up);
        return o("guid", up.guid);
    }

    Upload upload(String guid) {
        Upload up = store.db.uploads.get(guid);
        if (up == null) throw notFound("Upload");
        return up;
    }

    ObjectNode newVersion(Req r, JsonNode b) throws Exception {
        Doc d = docFor(r, text(b, "docGuid"), null);
        if (!d.collaboration && !rights(r.user.email, d).contains("edit")) throw denied();   // a sent copy's recipient uploads once the sender allows it
        return newVersion(r, d, b);
    }

    /** The upload (contentGuid) becomes the document's new version, if the version that the app knows (versionGuid) is its current one. */
    ObjectNode newVersion(Req r, Doc d, JsonNode b) throws Exception {
        String expected = text(b, "versionGuid");
        if (expected != null && !expected.equals(d.current))
            throw fail(409, "VERSION_OUT_OF_DATE", 354, "The document has a newer version");
        Upload up = upload(text(b, "contentGuid"));
        if (!up.completed) throw fail(400, "UPLOAD_NOT_COMPLETED", 351, "The upload is not completed");
        store.addVersion(d, up.guid, r.user.email, text(b, "documentName") != null ? text(b, "documentName") : up.name);
        store.db.uploads.remove(up.guid);
        activity(d, r.user.email, "UPDATED_DOCUMENT", "Android");
        return docJson(d, r.user.email);
    }

    List<ObjectNode> permissionEntries(Doc d) {
        List<ObjectNode> l = new ArrayList<>();
        Map<String, String[]> seen = new LinkedHashMap<>();
        if (d.roomId != 0) for (Member m : store.db.members) if (m.roomId == d.roomId) seen.put(m.entity, new String[]{m.type, m.role});
        if (d.roomId == 0) seen.put(d.creator, new String[]{"USER", "OWNER"});
        for (Perm p : store.db.perms) if (grantApplies(p, d)) seen.putIfAbsent(p.entity, new String[]{p.type, null});
        for (Map.Entry<String, String[]> e : seen.entrySet()) {
            String entity = e.getKey(), type = e.getValue()[0];
            Set<String> rights = "USER".equals(type) ? rights(entity, d) : groupRights(entity, type, d, e.getValue()[1]);
            User u = store.user(entity);
            l.add(cls("EntityPermissionJson", o(
                    "permittedEntity", o("address", entity, "entityType", type, "name", u == null ? entity : u.fullName, "role", e.getValue()[1]),
                    "permissions", o("accessLevel", rights.contains("owner") ? "FULL_CONTROL" : "OPEN", "print", rights.contains("print"),
                            "edit", rights.contains("edit"), "copy", rights.contains("copy"), "downloadOriginal", rights.contains("downloadOriginal"),
                            "download", rights.contains("view"), "watermark", !rights.contains("nowatermark"),   // a viewer may download the protected PDF (sealedPdf)
                            "comment", rights.contains("comment"), "neverExpires", true, "revoked", false))));   // a revoked grant is removed (revoke())
        }
        return l;
    }

    Set<String> groupRights(String entity, String type, Doc d, String role) {
        Set<String> r = new HashSet<>("ADMIN".equals(role) ? OWNER : "CONTRIBUTOR".equals(role) ? CONTRIBUTOR : role != null ? VIEWER : List.of());
        for (Perm p : store.db.perms) {
            if (!grantApplies(p, d) || !entity.equals(p.entity) || !type.equals(p.type)) continue;
            r.add("view");
            if (p.print) r.add("print");
            if (p.edit) r.add("edit");
            if (p.copy) r.add("copy");
            if (p.downloadOriginal) r.add("downloadOriginal");
            if (p.comment) r.add("comment");
            if (!p.watermark) r.add("nowatermark");
        }
        return r;
    }

    List<Doc> selectedDocs(Req r, JsonNode b, Room room) {
        List<Doc> l = new ArrayList<>();
        for (String g : strings(b.get("documentGuids"))) {
            Doc d = docFor(r, g, null);
            if (room != null && d.roomId != room.id) throw notFound("Document");
            l.add(d);
        }
        return l;
    }

    List<Folder> selectedFolders(Room room, JsonNode b) {
        List<Folder> l = new ArrayList<>();
        for (String g : strings(b.get("folderGuids"))) l.add(folderOf(room, o("folderGuid", g), "folderGuid", "", ""));
        for (String id : strings(b.get("folderIds"))) l.add(folderOf(room, o("folderId", Integer.parseInt(id)), "", "folderId", ""));
        for (String p : strings(b.get("folderPaths"))) l.add(folderOf(room, o("path", p), "", "", "path"));
        return l;
    }

    List<String[]> entities(JsonNode list) {
        List<String[]> l = new ArrayList<>();
        if (list != null) for (JsonNode e : list) {
            JsonNode en = e.has("entity") ? e.get("entity") : e;
            l.add(new String[]{text(en, "address"), text(en, "entityType") == null ? "USER" : text(en, "entityType")});
        }
        return l;
    }

    // ------------------------------------------------------------------ routes

    private void routes() {
        ScreensRoutes.register(this);
        SearchRoutes.register(this);
        IManageRoutes.register(this);
        anon("GET", "/authentication/parameters", this::authParameters);
        anon("ANY", "/authentication/token", this::token);
        anon("POST", "/authentication/email/validateLogin", this::validatePin);
        anon("POST", "/authentication/token/good/create", this::containerToken);
        anon("POST", "/devices/create", this::createDevice);
        anon("GET", "/systemProperties", r -> o("serverVersion", serverVersion, "serverRevision", 1, "isAppliance", false, "wdPersonalOrgSubdomainURI", r.base));
        anon("GET", "^/oauth/authorize", r -> signInPage(r, null));
        anon("POST", "^/oauth/authorize", this::signInPost);
        anon("GET", "^/oauth/logout", r -> {   // web sign-out; a bearer token sent along ends too
            String a = r.h.getFirst("Authorization");
            if (a != null && a.startsWith("Bearer ")) store.db.tokens.removeIf(t -> t.access.equals(a.substring(7).trim().split(",device_code=")[0]));
            return "Signed out";
        });
        anon("GET", "^/androidauth/([^/]+)", r -> {
            Device d = device(r.g(1));
            if (d == null) throw fail(404, "DEVICE_NOT_FOUND", 101, "Unknown sign-in link");
            d.confirmed = true;
            Res res = new Res();
            res.type = "text/html;charset=UTF-8";
            res.body = "<!DOCTYPE html><html><body><p>This device is confirmed. Return to the app.</p></body></html>".getBytes(StandardCharsets.UTF_8);
            return res;
        });
        anon("POST", "/sessions/create", r -> {
            Device d = device(text(r.json(), "device"));
            if (d == null || !d.confirmed) throw oauth(400, "invalid_grant", "The device is not confirmed");
            return o("ssid", issueTokens(d.email).get("access_token").asText(), "sessionsUser", d.email);
        });

        on("POST", "/sessions/logout", r -> {
            String t = r.h.getFirst("Authorization").substring(7).trim().split(",device_code=")[0];
            store.db.tokens.removeIf(tok -> tok.access.equals(t));
            return bulkOk();
        });
        on("GET", "/users/userdata", this::userData);
        on("POST", "/users/keys", r -> keys(r, true));
        on("GET", "/users/([^/]+)/([^/]+)/keys", r -> {
            if (!(r.g(2) + "@" + r.g(1)).equalsIgnoreCase(r.user.email) && !(r.g(1) + "@" + r.g(2)).equalsIgnoreCase(r.user.email)) throw denied();
            return keys(r, false);
        });

        // workspaces
        Handler rooms = r -> {
            List<ObjectNode> l = new ArrayList<>();
            for (Room room : visibleRooms(r.user.email)) if (!IManageRoutes.isIManage(this, room)) l.add(roomJson(room, r.user.email));   // matters: through their sign-in
            return list(l);
        };
        on("GET", "/rooms", rooms);
        on("POST", "/rooms/list", rooms);
        on("POST", "/rooms/create", r -> {
            String name = text(r.json(), "name");
            if (name == null || name.isBlank()) throw fail(400, "INVALID_INPUT", 120, "A workspace needs a name");
            Room room = store.createRoom(freeRoomName(r.user.email, name, null), text(r.json(), "description"), r.user.email, false);
            for (String admin : strings(r.json().get("administrators"))) {
                Member m = new Member(); m.roomId = room.id; m.entity = admin.toLowerCase(); m.role = "ADMIN";
                store.db.members.add(m);
            }
            return roomJson(room, r.user.email);
        });
        on("POST", "/rooms/([^/]+)/edit", r -> {
            Room room = roomFor(r, r.g(1), true, "ADMIN");
            if (text(r.json(), "name") != null) room.name = freeRoomName(r.user.email, text(r.json(), "name"), room);
            if (text(r.json(), "description") != null) room.description = text(r.json(), "description");
            return roomJson(room, r.user.email);
        });
        on("POST", "/rooms/delete", r -> {
            String id = text(r.json(), "roomGuid") != null ? text(r.json(), "roomGuid") : text(r.json(), "roomId");
            roomFor(r, id, true, "ADMIN").deleted = new Date();
            return bulkOk();
        });
        on("POST", "/rooms/(?!group/)([^/]+)/info", r -> {
            ObjectNode matter = IManageRoutes.info(this, r, r.g(1));
            return matter != null ? matter : roomJson(roomFor(r, r.g(1), false), r.user.email);
        });
        on("GET", "/rooms/([^/]+)/folders", r -> {
            Room room = roomFor(r, r.g(1), false);
            return folderJson(store.folder(room.rootFolder), r.user.email, true);
        });
        on("POST", "/rooms/folders/info/list", r -> {
            JsonNode b = r.json();
            Folder f = b.hasNonNull("folderGuid") ? store.folder(text(b, "folderGuid")) : null;
            String roomId = f != null ? String.valueOf(f.roomId) : text(b, "roomGuid") != null ? text(b, "roomGuid") : text(b, "roomId");
            Room room = roomFor(r, roomId, false);
            f = folderOf(room, b, "folderGuid", "folderId", "path");
            if (!folderVisible(r.user.email, f)) throw fail(404, "FOLDER_NOT_FOUND", 101, "Folder not found");
            return folderJson(f, r.user.email, false);
        });
        on("POST", "/rooms/([^/]+)/documents/list", r -> {
            Room room = roomFor(r, r.g(1), false);
            Folder f = folderOf(room, r.json(), "folderGuid", "folderId", "folderPath");
            return page(folderItems(f, r.user.email, r.json()), r.json().get("pageNumber"), r.json().get("pageSize"));
        });
        // a folder of an external workspace (its path in the workspace): its folders and documents, in the order asked for
        on("POST", "/transient/workspace/folders/documents/list", r -> {
            JsonNode b = r.json();
            Room room = roomFor(r, text(b, "workspaceGuid"), false);
            ObjectNode q = o("folders", true, "documentOrder", text(b, "apiDocumentOrderVDR"), "orderAscending", b.path("orderAscending").asBoolean(true));
            return page(folderItems(folderOf(room, b, "folderGuid", "folderId", "folderPath"), r.user.email, q), b.get("pageNumber"), b.get("pageSize"));
        });
        on("GET", "/rooms/([^/]+)/root(/.*)?", r -> {
            Room room = roomFor(r, r.g(1), false);
            Folder f = store.folderByPath(room, r.m.group(2) == null ? "/" : r.g(2));
            if (f == null) throw fail(400, "FOLDER_NOT_FOUND", 101, "Folder not found");
            String order = "NAME".equals(r.p("order")) ? "DOCUMENT_NAME" : "LAST_UPDATED";
            ObjectNode b = o("folders", true, "documentOrder", order, "orderAscending", Boolean.parseBoolean(r.p("orderAscending")));
            return page(folderItems(f, r.user.email, b), r.p("pageNumber") == null ? null : OUT.valueToTree(Integer.valueOf(r.p("pageNumber"))),
                    r.p("pageSize") == null ? null : OUT.valueToTree(Integer.valueOf(r.p("pageSize"))));
        });

        // folders
        Handler createFolder = r -> {
            JsonNode b = r.json();
            String roomId = r.m.groupCount() > 0 ? r.g(1) : text(b, "roomGuid") != null ? text(b, "roomGuid") : text(b, "roomId");
            Room room = roomFor(r, roomId, true, "ADMIN", "CONTRIBUTOR");
            return newFolder(r, folderOf(room, b, "parentGuid", "parentId", "path"), text(b, "name"));
        };
        on("POST", "/rooms/folders/create", createFolder);
        on("POST", "/rooms/([^/]+)/folders/create", createFolder);
        on("POST", "/rooms/([^/]+)/folders/rename", r -> {
            Room room = roomFor(r, r.g(1), true, "ADMIN", "CONTRIBUTOR");
            renameFolder(folderOf(room, r.json(), "folderGuid", "folderId", "path"), text(r.json(), "newFolderName"));
            return "success";   // the app counts a rename done on this answer (RenameTask)
        });
        on("POST", "/rooms/([^/]+)/folders/delete", r -> {
            Room room = roomFor(r, r.g(1), true, "ADMIN", "CONTRIBUTOR");
            Folder f = folderOf(room, r.json(), "folderGuid", "folderId", "path");
            if (f.parentId == null) throw fail(400, "INVALID_INPUT", 120, "The root folder cannot be deleted");
            deleteFolder(f);
            return bulkOk();
        });
        on("POST", "/rooms/([^/]+)/move", r -> {
            Room room = roomFor(r, r.g(1), true, "ADMIN", "CONTRIBUTOR");
            JsonNode b = r.json();
            move(folderOf(room, b, "targetGuid", "targetId", "targetPath"), selectedFolders(room, b), selectedDocs(r, b, room));
            return bulkOk();
        });

        // documents
        on("GET", "/documents/([^/]+)", r -> {
            Doc d = docFor(r, r.g(1), null);
            return docJson(d, r.user.email);
        });
        on("GET", "/documents", r -> {
            String filter = r.p("filter") == null ? "ALL" : r.p("filter");
            List<Doc> docs = new ArrayList<>();
            for (Doc d : store.db.docs) {
                if (d.deleted != null || d.roomId != 0 || store.db.hidden.contains(r.user.email + "|" + d.guid)) continue;
                boolean mine = d.creator.equals(r.user.email), shared = !mine && rights(r.user.email, d).contains("view");
                if ("SHARED_BY_ME".equals(filter) ? mine : "SHARED_WITH_ME".equals(filter) ? shared : mine || shared) docs.add(d);
            }
            Comparator<Doc> c = "NAME".equals(r.p("order")) ? Comparator.comparing(d -> d.name.toLowerCase()) : Comparator.comparing(d -> d.modified);
            docs.sort(Boolean.parseBoolean(r.p("orderAscending")) || "TRUE".equals(r.p("orderAscending")) ? c : c.reversed());
            List<ObjectNode> l = new ArrayList<>();
            for (Doc d : docs) l.add(docJson(d, r.user.email));
            return page(l, r.p("pageNumber") == null ? null : OUT.valueToTree(Integer.valueOf(r.p("pageNumber"))),
                    r.p("pageSize") == null ? null : OUT.valueToTree(Integer.valueOf(r.p("pageSize"))));
        });
        on("POST", "/documents/versions", r -> {
            Doc d = docFor(r, text(r.json(), "documentGuid"), null);
            List<String> wanted = strings(r.json().get("versionUuids"));
            List<ObjectNode> l = new ArrayList<>();
            for (int i = d.versions.size() - 1; i >= 0; i--) {   // newest first, as the app numbers them
                Version v = d.versions.get(i);
                if (!wanted.isEmpty() && !wanted.contains(v.uuid)) continue;
                l.add(cls("DocumentVersionJson", o("versionUuid", v.uuid, "versionCreatorAddress", v.creator, "updateDate", v.date,
                        "creationDate", v.date, "filename", v.filename, "isCurrentVersion", v.uuid.equals(d.current), "versionSize", v.size)));
            }
            return list(l);
        });
        on("POST", "/documents/versions/current/set", r -> {
            Doc d = docFor(r, text(r.json(), "documentGuid"), "edit");
            String v = text(r.json(), "versionUuid");
            if (d.versions.stream().noneMatch(x -> x.uuid.equals(v))) throw notFound("Version");
            d.current = v; d.modified = new Date();
            return bulkOk();
        });
        on("GET", "/documents/([^/]+)/download/original", r -> original(r, docFor(r, r.g(1), "downloadOriginal")));
        on("GET", "/documents/([^/]+)/download/PDF/android-([0-9a-f]+)", r -> {
            Doc d = docFor(r, r.g(1), "view");
            return androidPdf(r, d, d.guid, r.g(2));
        });
        on("POST", "/documents/download", r -> {
            JsonNode b = r.json();
            Doc d = docFor(r, text(b, "documentGuid"), "view");
            Version v = store.current(d);
            for (Version x : d.versions) if (x.uuid.equals(text(b, "versionUuid"))) v = x;
            String type = text(b, "downloadType");
            if ("ORIGINAL".equals(type) || "MAX_ALLOWED".equals(type) && rights(r.user.email, d).contains("downloadOriginal")) {
                if (!rights(r.user.email, d).contains("downloadOriginal")) throw denied();
                return store.blob(v.contentGuid);
            }
            return sealedPdf(r, d, v);
        });
        on("GET", "/documents/([^/]+)/([^/]+)/license", r -> licence(r, docFor(r, r.g(1), "view")));
        // the current version's original, encrypted under the content key of the document's licence (the app's offline copy)
        on("POST", "/documents/download/encrypted", r -> {
            Version v = store.current(docFor(r, text(r.json(), "uuid"), "view"));
            return Sealing.encrypt(store.blob(v.contentGuid), Sealing.unb64(v.contentKey));
        });
        Handler create = r -> newUpload(r, r.m.groupCount() > 0 ? roomFor(r, r.g(1), true, "ADMIN", "CONTRIBUTOR") : null);
        on("POST", "/documents/create", create);
        on("POST", "/rooms/([^/]+)/documents/create", create);
        Handler chunk = r -> {
            Upload up = upload(r.g(r.m.groupCount()));
            if (!up.creator.equals(r.user.email)) throw denied();
            Map<String, byte[]> parts = Multipart.parse(r.h.getFirst("Content-Type"), r.body);
            byte[] data = parts.get("data");
            if (data == null) throw fail(400, "INVALID_INPUT", 120, "No data part");
            long start = parts.containsKey("start") ? Long.parseLong(new String(parts.get("start"), StandardCharsets.UTF_8).trim()) : 0;
            if (parts.containsKey("documentName")) up.name = new String(parts.get("documentName"), StandardCharsets.UTF_8);
            else if (up.name == null && parts.containsKey("fileName")) up.name = new String(parts.get("fileName"), StandardCharsets.UTF_8);
            store.writeBlob(up.guid, start, data);
            up.chunks.removeIf(c -> c[0] >= start);
            up.chunks.add(new long[]{start, data.length});
            up.completed = false;
            return "OK";
        };
        on("POST", "/documents/([^/]+)/upload", chunk);
        on("POST", "/(?:rooms|transient/workspace)/([^/]+)/documents/([^/]+)/upload", chunk);
        on("POST", "/documents/([^/]+)/chunks", r -> {
            Upload up = upload(r.g(1));
            ArrayNode a = OUT.createArrayNode();
            for (long[] c : up.chunks) a.add(cls("DocumentChunkJson", o("start", c[0], "size", c[1])));
            ObjectNode n = OUT.createObjectNode();
            n.set("chunks", a);
            return n;
        });
        Handler completed = r -> {
            Upload up = upload(r.g(r.m.groupCount()));
            if (!up.creator.equals(r.user.email)) throw denied();
            up.completed = true;
            return bulkOk();
        };
        on("POST", "/documents/([^/]+)/upload/completed", completed);
        on("POST", "/(?:rooms|transient/workspace)/([^/]+)/documents/([^/]+)/upload/completed", completed);
        on("POST", "/(?:rooms|transient/workspace)/([^/]+)/documents/submitIfNew", r -> {
            Room room = roomFor(r, r.g(1), true, "ADMIN", "CONTRIBUTOR");
            JsonNode b = r.json();
            Folder folder = folderOf(room, b, "folderGuid", "folderId", "folder");
            Upload up = upload(text(b, "documentGuid"));
            String name = text(b, "documentName") != null ? text(b, "documentName") : up.name;
            ObjectNode existing = existingDocument(room, folder, name, r.user.email);
            if (existing != null) return existing;
            Doc d = submitNew(r, up, room, folder, name);
            return o("document", docJson(d, r.user.email));
        });
        // a new, empty document (the app's new-file dialog, then edited online) in the workspace's folder (its guid, or its
        // path in an external workspace): a name the folder holds takes the first free "name (n).ext" when the app asks for
        // a suggestion, else the document of that name is answered with it, as submitIfNew does
        Handler newDocument = r -> {
            JsonNode b = r.json();
            Room room = roomFor(r, text(b, "roomGuid") != null ? text(b, "roomGuid") : text(b, "workspaceGuid"), true, "ADMIN", "CONTRIBUTOR");
            Folder folder = folderOf(room, b, "folderGuid", "folderId", "folder");
            String name = text(b, "documentName") != null ? text(b, "documentName") : text(b, "fileName");
            if (name == null) throw fail(400, "INVALID_INPUT", 120, "A document needs a name");
            ObjectNode existing = existingDocument(room, folder, name, r.user.email);
            if (existing != null && !b.path("suggestNewNameWhenAlreadyExists").asBoolean()) return existing;
            String suggested = existing == null ? name : existing.path("existingDocument").path("suggestedName").asText();
            String content = Store.uuid();
            store.writeBlob(content, 0, new byte[0]);
            folder.updated = new Date();
            return o("document", docJson(store.createDoc(room.id, folder.id, suggested, r.user.email, content), r.user.email));
        };
        on("POST", "/rooms/document/new/create", newDocument);
        on("POST", "/transient/workspace/document/new/create", newDocument);
        on("POST", "/documents/submit", r -> {
            JsonNode b = r.json();
            JsonNode perm = b.has("permission") ? b.get("permission") : o();
            List<String> recipients = strings(b.get("userRecipients"));
            List<ObjectNode> l = new ArrayList<>();
            for (String g : strings(b.get("documentGuids"))) {
                Upload up = upload(g);
                if (!up.creator.equals(r.user.email)) throw denied();
                Doc d = submitNew(r, up, null, null, up.name);
                d.collaboration = b.path("isCollaboration").asBoolean(false);
                for (String to : recipients) {
                    grant(perm, d.guid, null, to, "USER");
                    notify(to.toLowerCase(), "SHARE", "New document shared with you", r.user.email, d, text(b, "mailMessage"));
                }
                for (String group : strings(b.get("listRecipients"))) grant(perm, d.guid, null, group, "GROUP");
                l.add(docJson(d, r.user.email));
            }
            return list(l);
        });
        on("POST", "/documents/submitVersion", r -> newVersion(r, r.json()));
        on("POST", "/rooms/documents/submitVersion", r -> newVersion(r, r.json()));
        on("POST", "/rooms/documents/submitConflicted", r -> {
            JsonNode b = r.json();
            Doc old = docFor(r, text(b, "docGuid"), "view");
            Room room = store.room(old.roomId);
            if (!canWrite(r.user.email, room)) throw denied();
            Upload up = upload(text(b, "contentGuid"));
            return docJson(submitNew(r, up, room, store.folder(old.folderId), text(b, "documentName")), r.user.email);
        });
        Handler rename = r -> {
            renameDoc(r, docFor(r, r.g(r.m.groupCount()), null), text(r.json(), "newFileName"));
            return "success";
        };
        on("POST", "/documents/([^/]+)/rename", rename);
        on("POST", "/rooms/([^/]+)/documents/([^/]+)/rename", rename);
        on("POST", "/rooms/([^/]+)/documents/delete", r -> {
            Room room = roomFor(r, r.g(1), true, "ADMIN", "CONTRIBUTOR");
            deleteAll(selectedFolders(room, r.json()), selectedDocs(r, r.json(), room));
            return bulkOk();
        });
        // each workspace named (roomIds or roomGuids): its documents that the user sees, changed or deleted since fromDate (all
        // with none), one entry a workspace; the app caches the changed ones again and drops the deleted ones
        on("POST", "/rooms/documents/listRoomsUpdates", r -> {
            JsonNode b = r.json();
            Date from = parseDate(b.get("fromDate"));
            List<String> ids = new ArrayList<>(strings(b.get("roomGuids")));
            ids.addAll(strings(b.get("roomIds")));
            ArrayNode updates = OUT.createArrayNode();
            for (String id : ids) {
                Room room = roomFor(r, id, false);
                List<ObjectNode> modified = new ArrayList<>();
                List<String> deleted = new ArrayList<>();
                for (Doc d : store.db.docs) {
                    if (d.roomId != room.id || !rights(r.user.email, d).contains("view")) continue;
                    if (d.deleted != null && (from == null || !d.deleted.before(from))) deleted.add(d.guid);
                    else if (d.deleted == null && (from == null || !d.modified.before(from))) modified.add(docJson(d, r.user.email));
                }
                updates.add(o("roomId", String.valueOf(room.id), "reset", false, "modifiedDocuments", modified, "deletedDocumentGuids", deleted));
            }
            ObjectNode n = OUT.createObjectNode();
            n.set("userRoomSyncUpdate", updates);
            return n;
        });
        on("POST", "/documents/delete", r -> {
            for (Doc d : selectedDocs(r, r.json(), null)) {
                if (!canManage(r.user.email, d)) throw denied();
                deleteDoc(d);
            }
            return bulkOk();
        });
        on("POST", "/documents/([^/]+)/logAction", r -> {
            Doc d = docFor(r, r.g(1), null);
            String type = text(r.json(), "type") == null ? "VIEW" : text(r.json(), "type");
            activity(d, r.user.email, type, text(r.json(), "application"));
            if (type.equals("VIEW")) store.db.reads.add(r.user.email + "|" + d.current);
            return "";
        });
        CoreRoutes.register(this);
        ExternalFolderRoutes.register(this);
        ViewerRoutes.register(this);
        Handler activityLog = r -> activityLog(r, docFor(r, r.g(r.m.groupCount()), null), "true".equals(r.p("lastActionPerUser")),
                r.p("pageNumber") == null ? null : OUT.valueToTree(Integer.valueOf(r.p("pageNumber"))), r.p("pageSize") == null ? null : OUT.valueToTree(Integer.valueOf(r.p("pageSize"))));
        on("GET", "/documents/([^/]+)/activityLog", activityLog);
        on("GET", "/rooms/([^/]+)/documents/([^/]+)/activity", activityLog);
        Handler search = r -> {
            JsonNode b = r.json();
            String s = text(b, "searchString") == null ? "" : text(b, "searchString").toLowerCase();
            boolean inRooms = r.path.startsWith("/rooms");
            List<String> roomIds = new ArrayList<>(strings(b.get("roomGuids")));
            roomIds.addAll(strings(b.get("roomIds")));
            List<ObjectNode> l = new ArrayList<>();
            for (Doc d : store.db.docs) {
                if (d.deleted != null || (d.roomId == 0) == inRooms || !d.name.toLowerCase().contains(s)) continue;
                if (inRooms && !roomIds.isEmpty() && roomIds.stream().noneMatch(id -> store.room(id) != null && store.room(id).id == d.roomId)) continue;
                if (rights(r.user.email, d).contains("view")) l.add(docJson(d, r.user.email));
            }
            return page(l, b.get("pageNumber"), b.get("pageSize"));
        };
        on("POST", "/documents/search", search);
        on("POST", "/rooms/documents/search", search);
        Handler mark = r -> {
            JsonNode b = r.json();
            boolean value = b.path("value").asBoolean(true);
            String op = text(b, "operation");
            for (Doc d : selectedDocs(r, b, null)) {
                String key = "READ".equals(op) ? r.user.email + "|" + d.current : r.user.email + "|" + d.guid;
                Set<String> set = "READ".equals(op) ? store.db.reads : "HIDE".equals(op) ? store.db.hidden : store.db.favourites;
                if (value) set.add(key); else set.remove(key);
            }
            return bulkOk();
        };
        on("POST", "/documents/mark", mark);
        on("POST", "/rooms/documents/mark", mark);
        on("POST", "/rooms/([^/]+)/documents/mark", mark);

        // comments
        on("POST", "/documents/comment/list", r -> {
            Doc d = docFor(r, text(r.json(), "documentUuid"), null);
            List<ObjectNode> l = new ArrayList<>();
            for (Comment c : store.db.comments) if (c.docGuid.equals(d.guid) && c.parent == null && c.deleted == null) l.add(commentJson(c, d));
            return list(l);
        });
        on("POST", "/documents/comment/create", r -> {
            Doc d = docFor(r, text(r.json(), "documentUuid"), "comment");
            String data = text(r.json(), "data");
            if (data == null || data.isBlank()) throw fail(400, "INVALID_INPUT", 120, "Empty comment");
            Comment c = new Comment();
            c.uuid = Store.uuid(); c.docGuid = d.guid; c.author = r.user.email; c.data = data; c.created = c.updated = new Date();
            c.parent = text(r.json(), "parentCommentUuid");
            store.db.comments.add(c);
            Set<String> others = new HashSet<>();
            for (Comment x : store.db.comments) if (x.docGuid.equals(d.guid)) others.add(x.author);
            others.add(d.creator);
            for (Matcher m = Pattern.compile("<@([^>]+)>").matcher(data); m.find(); ) others.add(m.group(1).toLowerCase());   // and the ones it names
            for (String e : others) notify(e, "COMMENT", "New comment", r.user.email, d, data);
            return o("commentUuid", c.uuid, "parentCommentUuid", c.parent);
        });
        on("POST", "/documents/comment/update", r -> {
            Comment c = comment(r);
            c.data = text(r.json(), "data"); c.updated = new Date();
            return bulkOk();
        });
        on("POST", "/documents/comment/delete", r -> {
            comment(r).deleted = new Date();
            return bulkOk();
        });

        // permissions
        on("GET", "/documents/([^/]+)/permissions", r -> list(permissionEntries(docFor(r, r.g(1), null))));
        // (the share composer's workspace groups ask it as .../permissions/ios, and keep the groups)
        on("GET", "/rooms/([^/]+)/documents/([^/]+)/permissions(/ios)?", r -> list(permissionEntries(docFor(r, r.g(2), null))));
        on("POST", "/rooms/permissionDetails/list", permissionDetails = r -> {
            JsonNode b = r.json();
            String roomId = text(b, "roomGuid") != null ? text(b, "roomGuid") : text(b, "roomId");
            List<Doc> docs = selectedDocs(r, b, null);
            Room room = roomId != null ? roomFor(r, roomId, false) : docs.isEmpty() ? null : store.room(docs.get(0).roomId);
            if (room == null) throw notFound("Workspace");
            if (!"ADMIN".equals(role(r.user.email, room))) throw denied();
            ArrayNode a = OUT.createArrayNode();
            for (Member m : store.db.members) {
                if (m.roomId != room.id || store.db.perms.stream().anyMatch(p -> atTop(p, room) && p.entity.equalsIgnoreCase(m.entity))) continue;   // its grant's row below
                a.add(o("permittedEntityInRoom", o("entityName", m.entity, "entityDisplayedAddress", m.entity, "entityType", m.type, "roomRole", m.role),
                        "roomRole", m.role, "isWaterMark", String.valueOf("VIEWER".equals(m.role)), "isComment", "true",
                        "aggregatedPermissions", o("canPrint", String.valueOf(!"VIEWER".equals(m.role)), "canEdit", String.valueOf(!"VIEWER".equals(m.role)),
                                "canCopy", String.valueOf(!"VIEWER".equals(m.role)), "canDownloadOriginal", String.valueOf(!"VIEWER".equals(m.role)),
                                "canDownloadProtected", "true", "isComment", "true", "templateName", templateName(!"VIEWER".equals(m.role), !"VIEWER".equals(m.role), !"VIEWER".equals(m.role), !"VIEWER".equals(m.role)))));
            }
            for (Perm p : store.db.perms) {
                boolean hit = false;
                for (Doc d : docs) hit |= grantApplies(p, d);
                for (Folder f : selectedFolders(room, b)) hit |= f.uuid.equals(p.folderUuid);
                // a member's grant at the top (the permission chosen for it there) is its row, with its role, at each item
                Member m = atTop(p, room) ? store.db.members.stream().filter(x -> x.roomId == room.id && x.entity.equalsIgnoreCase(p.entity)).findFirst().orElse(null) : null;
                if (!hit && m == null) continue;
                // given the item only: no role in the workspace, and the row's role is the organization's visitor role (by its name)
                a.add(o("permittedEntityInRoom", o("entityName", p.entity, "entityDisplayedAddress", p.entity, "entityType", p.type, "roomRole", m == null ? null : m.role),
                        "roomRole", m == null ? "Visitor" : m.role, "expirationDate", p.expires, "isWaterMark", String.valueOf(p.watermark), "isComment", String.valueOf(p.comment),
                        "aggregatedPermissions", o("canPrint", String.valueOf(p.print), "canEdit", String.valueOf(p.edit), "canCopy", String.valueOf(p.copy),
                                "canDownloadOriginal", String.valueOf(p.downloadOriginal), "canDownloadProtected", "true", "isComment", String.valueOf(p.comment),
                                "templateName", templateName(p.print, p.copy, p.edit, p.downloadOriginal))));
            }
            ObjectNode n = OUT.createObjectNode();
            n.set("aggregatedPermissionDetailsList", a);
            return n;
        });
        on("POST", "/rooms/([^/]+)/documents/permissions/add", r -> {
            Room room = roomFor(r, r.g(1), true, "ADMIN");
            JsonNode b = r.json();
            JsonNode set = b.has("permissionSet") ? b.get("permissionSet") : o();
            List<Doc> docs = selectedDocs(r, b, room);
            List<Folder> folders = selectedFolders(room, b);
            for (String[] e : entities(b.get("permittedEntities"))) {
                for (Doc d : docs) { grant(set, d.guid, null, e[0], e[1]); notify(e[0].toLowerCase(), "SHARE", "A document was shared with you", r.user.email, d, text(b, "emailMessage")); }
                for (Folder f : folders) grant(set, null, f.uuid, e[0], e[1]);
            }
            return bulkOk();
        });
        on("POST", "/rooms/([^/]+)/documents/permissions/revoke", r -> {
            Room room = roomFor(r, r.g(1), true, "ADMIN");
            JsonNode b = r.json();
            Set<String> targets = new HashSet<>();
            for (Doc d : selectedDocs(r, b, room)) targets.add(d.guid);
            for (Folder f : selectedFolders(room, b)) targets.add(f.uuid);
            revoke(targets, entities(b.get("permittedEntities")), b.path("revokeAllEntities").asBoolean(false));
            return bulkOk();
        });
        on("POST", "/documents/permissions/revoke", r -> {
            JsonNode b = r.json();
            Set<String> targets = new HashSet<>();
            for (Doc d : selectedDocs(r, b, null)) { if (!canManage(r.user.email, d)) throw denied(); targets.add(d.guid); }
            revoke(targets, entities(b.get("permittedEntities")), b.path("revokeAllEntities").asBoolean(false));
            return bulkOk();
        });
        on("POST", "/documents/permissions/edit", r -> {
            JsonNode b = r.json();
            JsonNode set = b.has("permissionSet") ? b.get("permissionSet") : b.has("permission") ? b.get("permission") : o();
            for (Doc d : selectedDocs(r, b, null)) {
                if (!canManage(r.user.email, d)) throw denied();
                for (String[] e : entities(b.get("permittedEntities"))) grant(set, d.guid, null, e[0], e[1]);
            }
            return bulkOk();
        });
        on("POST", "/rooms/([^/]+)/invite", r -> {
            Room room = roomFor(r, r.g(1), true, "ADMIN");
            JsonNode b = r.json();
            for (String email : strings(b.get("additionalEmails"))) {
                Notification n = addMember(room, email.toLowerCase(), "USER", "VIEWER", r.user.email, text(b, "emailMessage"));
                if (n == null) n = invited(room, email.toLowerCase(), r.user.email, text(b, "emailMessage"));   // a member holding a higher role keeps it and is told too
                if (text(b, "emailSubject") != null) n.title = text(b, "emailSubject");   // the message's subject titles it
            }
            for (String g : strings(b.get("groupNames"))) addMember(room, g, "GROUP", "VIEWER", r.user.email, null);
            return bulkOk();
        });
        on("POST", "/organizations/permission/templates/list", r -> {
            List<ObjectNode> l = new ArrayList<>();
            for (Store.Policy.PermissionTemplate t : store.db.policy.templates) l.add(cls("PermissionTemplateResponseJson", Store.MAPPER.valueToTree(t)));
            return list(l);
        });
        on("POST", "/organizations/activeDirectory/isEnabled", r -> o("isConfigured", store.db.policy.activeDirectory));
        on("POST", "/rooms/entities", r -> {   // the workspace's members and groups, with their roles
            JsonNode b = r.json();
            Room room = roomFor(r, text(b, "roomGuid") != null ? text(b, "roomGuid") : text(b, "roomId"), false);
            List<ObjectNode> l = new ArrayList<>();
            for (Member m : store.db.members) {
                if (m.roomId != room.id) continue;
                User u = "USER".equals(m.type) ? store.user(m.entity) : null;
                ObjectNode n = cls("CountingRoomEntityJson", o("id", m.entity, "identifier", m.entity, "name", u == null ? m.entity : u.fullName,
                        "address", m.entity, "entityType", m.type, "role", m.role));
                if ("GROUP".equals(m.type))
                    for (Group g : store.db.groups) if (g.roomId == room.id && g.name.equalsIgnoreCase(m.entity)) n.put("membersCount", g.members.size());
                l.add(n);
            }
            if (!b.path("ascending").asBoolean(true)) java.util.Collections.reverse(l);
            JsonNode p = b.path("pagination");
            return page(l, p.get("pageNumber"), p.get("pageSize"));
        });
        on("POST", "/rooms/copy/exchange", r -> {   // a workspace document sent: a copy goes out to the recipients with the given permissions
            JsonNode b = r.json();
            Doc d = docFor(r, text(b, "documentGuid"), "view");
            if (!canWrite(r.user.email, store.room(d.roomId)) && !canManage(r.user.email, d)) throw denied();
            List<String> to = strings(b.get("userRecipients"));
            if (to.isEmpty()) throw fail(400, "INVALID_INPUT", 120, "No recipients");
            Version v = store.current(d);
            Doc copy = store.createDoc(0, 0, d.name, r.user.email, v.contentGuid);
            copy.collaboration = b.path("isCollaboration").asBoolean(false);   // the composer's Allow uploads
            if (b.path("isCopyAnnotations").asBoolean(false))
                for (Comment c : new ArrayList<>(store.db.comments)) {
                    if (!c.docGuid.equals(d.guid) || c.deleted != null) continue;
                    Comment k = new Comment();
                    k.uuid = Store.uuid(); k.docGuid = copy.guid; k.author = c.author; k.data = c.data; k.parent = c.parent; k.created = c.created; k.updated = c.updated;
                    store.db.comments.add(k);
                }
            JsonNode set = b.has("permission") ? b.get("permission") : o();
            for (String email : to) {
                grant(set, copy.guid, null, email, "USER");
                notify(email.toLowerCase(), "SHARE", text(b, "mailSubject") != null ? text(b, "mailSubject") : "A document was sent to you", r.user.email, copy, text(b, "mailMessage"));
            }
            activity(d, r.user.email, "SENT_A_COPY", "Android");
            return bulkOk();
        });
        // several documents sent at once (the composer's list: by guid, or by path in an external workspace), each as one is sent;
        // the app polls the transaction's status, kept by sendCopies
        on("POST", "/documents/copy/multiple/exchange/async", r -> {
            JsonNode b = r.json();
            return o("transactionUuid", text(sendCopies(r, b, b.path("listDocumentIdentifiersJson")), "transactionUUID"));
        });
        on("POST", "/documents/transaction/status", r -> {
            ObjectNode t = transactions.get(text(r.json(), "transactionUUID"));
            if (t == null) throw notFound("Transaction");
            return t;
        });
        // the sender's roles, which the composer asks before a send: every user of the organization sends documents (as orgCapabilities tell)
        on("POST", "/organizations/reports/users/create", r -> {
            JsonNode b = r.json();
            List<ObjectNode> l = new ArrayList<>();
            for (String email : strings(b.path("reportFilter").get("usersAddresses")))
                if (store.user(email) != null) l.add(cls("UserReportJson", o("roles", List.of("SDS_USER"))));
            JsonNode p = b.path("paginationInfo");
            return page(l, p.get("pageNumber"), p.get("pageSize"));
        });
        on("POST", "/documents/collaboration/edit", r -> {   // a sent document's Allow uploads / Block uploads
            for (Doc d : selectedDocs(r, r.json(), null)) {
                if (!canManage(r.user.email, d)) throw denied();
                d.collaboration = r.json().path("isCollaboration").asBoolean(false);
            }
            return bulkOk();
        });
        on("POST", "/rooms/share", r -> {   // contributors and visitors join the workspace, each told with the message
            JsonNode b = r.json();
            Room room = roomFor(r, text(b, "roomId"), true, "ADMIN");
            for (String[] e : entities(b.get("contributors"))) addMember(room, "USER".equals(e[1]) ? e[0].toLowerCase() : e[0], e[1], "CONTRIBUTOR", r.user.email, text(b, "emailMessage"));
            for (String[] e : entities(b.get("visitors"))) addMember(room, "USER".equals(e[1]) ? e[0].toLowerCase() : e[0], e[1], "VIEWER", r.user.email, text(b, "emailMessage"));
            return bulkOk();
        });
        on("POST", "/rooms/([^/]+)/documents/([^/]+)/invite", r -> {
            Room room = roomFor(r, r.g(1), true, "ADMIN");
            Doc d = docFor(r, r.g(2), null);
            if (d.roomId != room.id) throw notFound("Document");
            String subject = text(r.json(), "emailSubject") != null ? text(r.json(), "emailSubject") : "A document was shared with you";
            for (String email : strings(r.json().get("additionalEmails"))) {
                grant(o("comment", true, "watermark", true), d.guid, null, email, "USER");
                notify(email.toLowerCase(), "SHARE", subject, r.user.email, d, text(r.json(), "emailMessage"));
            }
            for (Group g : store.db.groups)   // a group named is told through its members
                if (g.roomId == room.id && strings(r.json().get("groupNames")).contains(g.name))
                    for (String email : g.members) notify(email, "SHARE", subject, r.user.email, d, text(r.json(), "emailMessage"));
            return bulkOk();
        });
        on("POST", "/rooms/group/info", r -> {
            Group g = group(r, false);
            return cls("RoomEntityJson", o("id", g.name, "identifier", g.name, "name", g.name, "address", g.name, "entityType", "GROUP",
                    "role", roleOfEntity(g), "members", o("userMembers", new ArrayList<>(g.members)), "managers", o("userMembers", new ArrayList<>(g.managers))));
        });
        on("POST", "/rooms/group/members/add", r -> {
            Group g = group(r, true);
            for (String[] e : entities(r.json().get("membersList"))) g.members.add(e[0].toLowerCase());
            for (String[] e : entities(r.json().get("managersList"))) g.managers.add(e[0].toLowerCase());
            return "OK";
        });
        on("POST", "/rooms/group/members/remove", r -> {
            Group g = group(r, true);
            for (String e : strings(r.json().path("members").get("userMembers"))) { g.members.remove(e.toLowerCase()); g.managers.remove(e.toLowerCase()); }
            return bulkOk();
        });
        on("POST", "/rooms/group/managers/edit", r -> {   // members made the group's managers, or no longer
            Group g = group(r, true);
            for (String e : strings(r.json().get("users")))
                if (r.json().path("manager").asBoolean(false)) g.managers.add(e.toLowerCase()); else g.managers.remove(e.toLowerCase());
            return bulkOk();
        });
        on("POST", "/rooms/([^/]+)/entities/permissions/change", r -> {   // a group renamed: the group, its role and its grants in the workspace
            Room room = roomFor(r, r.g(1), true, "ADMIN");
            String old = text(r.json().path("permittedEntity"), "address"), name = text(r.json(), "newGroupName");
            if (name == null || name.isBlank()) throw fail(400, "INVALID_INPUT", 103, "Invalid group name");
            Group group = null;
            for (Group g : store.db.groups)
                if (g.roomId == room.id && g.name.equalsIgnoreCase(old)) group = g;
                else if (g.roomId == room.id && g.name.equalsIgnoreCase(name)) throw fail(400, "GROUP_ALREADY_EXISTS", 363, "A group of that name exists");
            if (group == null) throw notFound("Group");
            for (Member m : store.db.members) if (m.roomId == room.id && "GROUP".equals(m.type) && m.entity.equalsIgnoreCase(old)) m.entity = name;
            Set<String> items = items(room);
            for (Perm p : store.db.perms)
                if (String.valueOf(p.type).startsWith("GROUP") && old.equalsIgnoreCase(p.entity) && (items.contains(p.docGuid) || items.contains(p.folderUuid))) p.entity = name;
            group.name = name;
            return "success";   // the app reads the rename's success from this answer alone (ListPermittedGroupsActivity.RenameGroup)
        });
        on("POST", "/rooms/([^/]+)/entities/delete", r -> {   // people, groups or domains taken out of the workspace: their role, their grants there and a group itself
            Room room = roomFor(r, r.g(1), true, "ADMIN");
            List<String[]> gone = entities(r.json().get("entities"));
            revoke(items(room), gone, false);
            for (String[] e : gone) {
                store.db.members.removeIf(m -> m.roomId == room.id && m.entity.equalsIgnoreCase(e[0]));
                if ("GROUP".equals(e[1])) store.db.groups.removeIf(g -> g.roomId == room.id && g.name.equalsIgnoreCase(e[0]));
            }
            return "success";   // the app counts the entities deleted on this answer alone (ListPermittedGroupsActivity.deleteGroup)
        });
        // each entity's rights at folders (the workspace's top: "/") changed, or revoked, as in an external workspace
        on("POST", "/rooms/entities/permissions/change/bulk", r -> {
            Room room = roomFor(r, r.json().path("roomId").asText(), true, "ADMIN");
            for (JsonNode e : r.json().path("permittedEntitiesWithPermissions"))
                for (JsonNode p : r.json().path("folderPathsOrIds"))
                    change(r, room, e, o("folderPaths", List.of(store.path(folderOf(room, p, "", "folderId", "path")))));
            return bulkOk();
        });

        // permission requests
        on("POST", "/documents/permissions/requests/add", r -> {
            Doc d = store.doc(String.valueOf(text(r.json(), "docUUID")));
            if (d == null) throw notFound("Document");
            return addRequest(r, d, null);
        });
        on("POST", "/rooms/folders/permissions/requests/add", r -> {
            JsonNode b = r.json();
            Room room = store.room(String.valueOf(text(b, "roomGuid") != null ? text(b, "roomGuid") : text(b, "roomId")));
            if (room == null) throw fail(404, "ROOM_NOT_FOUND", 101, "Workspace not found");
            return addRequest(r, null, folderOf(room, b.path("folderPathOrId"), "folderGuid", "folderId", "path"));
        });
        on("POST", "/documents/permissions/requests/list", r -> listRequests(r, true, false));
        on("POST", "/rooms/folders/permissions/requests/list", r -> listRequests(r, false, false));
        on("POST", "/documents/permissions/requests/resolve", r -> resolve(r, store.doc(text(r.json(), "docUUID")), null));
        on("POST", "/rooms/folders/permissions/requests/resolve", r -> {
            JsonNode b = r.json();
            return resolve(r, null, store.folder(String.valueOf(text(b, "folderGuid") != null ? text(b, "folderGuid") : text(b, "folderId"))));
        });

        // favourites, recent, shared with me, notifications
        on("POST", "/items/markFavorite", r -> {
            JsonNode b = r.json();
            boolean value = b.path("value").asBoolean(true);
            List<String> ids = new ArrayList<>();
            for (Doc d : selectedDocs(r, b, null)) ids.add(d.guid);
            for (String g : strings(b.get("folderGuids"))) { Folder f = store.folder(g); if (f == null || !folderVisible(r.user.email, f)) throw notFound("Folder"); ids.add(f.uuid); }
            for (String g : strings(b.get("workspaceGuids"))) ids.add(roomFor(r, g, false).uuid);
            for (String id : ids) if (value) store.db.favourites.add(r.user.email + "|" + id); else store.db.favourites.remove(r.user.email + "|" + id);
            return bulkOk();
        });
        on("POST", "/items/allFavorites", r -> {
            List<ObjectNode> l = new ArrayList<>();
            for (String key : store.db.favourites) {
                if (!key.startsWith(r.user.email + "|")) continue;
                String id = key.substring(r.user.email.length() + 1);
                Doc d = store.doc(id); Folder f = store.folder(id); Room room = store.room(id);
                if (d != null && rights(r.user.email, d).contains("view")) l.add(docJson(d, r.user.email));
                else if (f != null && folderVisible(r.user.email, f)) l.add(folderJson(f, r.user.email, false));
                else if (room != null && visibleRooms(r.user.email).contains(room)) l.add(roomJson(room, r.user.email));
            }
            JsonNode p = r.json().path("pagination");
            return page(l, p.get("pageNumber"), p.get("pageSize"));
        });
        on("POST", "/documents/last/list", r -> {
            Map<String, Activity> last = new LinkedHashMap<>();
            for (Activity a : store.db.activity) if (a.email.equals(r.user.email)) { last.remove(a.docGuid); last.put(a.docGuid, a); }
            List<ObjectNode> l = new ArrayList<>();
            List<Activity> acts = new ArrayList<>(last.values());
            java.util.Collections.reverse(acts);
            for (Activity a : acts) {
                Doc d = store.doc(a.docGuid);
                if (d == null || !rights(r.user.email, d).contains("view")) continue;
                l.add(cls("LastDocWithActivityJson", o("documentJson", docJson(d, r.user.email), "lastActionDate", a.date, "actionType", LAST_ACTION.getOrDefault(a.type, a.type))));
            }
            return list(l);
        });
        Handler sharedWithMe = r -> {
            List<ObjectNode> l = new ArrayList<>();
            List<Notification> ns = new ArrayList<>(store.db.notifications);
            java.util.Collections.reverse(ns);
            Set<String> seen = new HashSet<>();
            for (Notification n : ns) {
                if (!n.email.equals(r.user.email) || !"SHARE".equals(n.type) || n.deleted || n.hidden || !seen.add(n.docGuid)) continue;
                Doc d = store.doc(n.docGuid);
                if (d == null || !rights(r.user.email, d).contains("view")) continue;
                l.add(cls("SharedWithMeResponseJson", o("embeddedNotificationJson", notificationJson(n), "itemJson", docJson(d, r.user.email))));
            }
            JsonNode p = r.json().path("paginationJson");
            return page(l, p.get("pageNumber"), p.get("pageSize"));
        };
        on("POST", "/items/sharedWithMe", sharedWithMe);
        on("POST", "/items/recent/sharedWithMe", sharedWithMe);
        on("POST", "/notifications/embedded/all/list", r -> {
            List<ObjectNode> l = new ArrayList<>();
            String filter = text(r.json(), "filter");
            for (Notification n : store.db.notifications) {
                if (!n.email.equals(r.user.email) || n.deleted || n.hidden) continue;
                if ("UNREAD".equals(filter) && n.read != null) continue;
                l.add(notificationJson(n));
            }
            if (!r.json().path("orderAscending").asBoolean(false)) java.util.Collections.reverse(l);
            JsonNode p = r.json().path("paginationJson");
            return page(l, p.get("pageNumber"), p.get("pageSize"));
        });
        on("POST", "/notifications/embedded/summary/list", r -> {
            long unread = store.db.notifications.stream().filter(n -> n.email.equals(r.user.email) && !n.deleted && !n.hidden && n.read == null).count();
            return list(List.of(o("filter", "UNREAD", "count", unread)));
        });
        on("POST", "/notifications/embedded/mark", r -> notifications(r, n -> {
            n.read = r.json().path("value").asBoolean(true) ? new Date() : null;
            return true;
        }));
        on("POST", "/notifications/embedded/delete", r -> notifications(r, n -> n.deleted = true));
        on("POST", "/notifications/hide", r -> notifications(r, n -> n.hidden = true));
        CollabRoutes.register(this);
        ListsRoutes.register(this);
        DropboxRoutes.register(this);
        ExternalCredentialRoutes.register(this);
        ExternalSharingRoutes.register(this);
        ExternalDocumentRoutes.register(this);
    }

    static String md5(String s) throws Exception {
        String h = new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))).toString(16);
        return "0".repeat(32 - h.length()) + h;
    }

    /** The answer to a new document whose name the folder holds: that document, and the first free "name (n).ext"; null when the name is free. */
    ObjectNode existingDocument(Room room, Folder folder, String name, String email) {
        for (Doc d : store.db.docs) {
            if (d.deleted == null && d.roomId == room.id && d.folderId == folder.id && d.name.equalsIgnoreCase(name)) {
                String suggested = name;
                for (int i = 1; exists(room, folder, suggested); i++) suggested = suffix(name, i);
                return o("existingDocument", o("documentGuid", d.guid, "versionGuid", d.current,
                        "permitted", rights(email, d).contains("edit"), "suggestedName", suggested));
            }
        }
        return null;
    }

    boolean exists(Room room, Folder folder, String name) {
        return store.db.docs.stream().anyMatch(d -> d.deleted == null && d.roomId == room.id && d.folderId == folder.id && d.name.equalsIgnoreCase(name));
    }

    static String suffix(String name, int i) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) + " (" + i + ")" + name.substring(dot) : name + " (" + i + ")";
    }

    ObjectNode commentJson(Comment c, Doc d) {
        User u = store.user(c.author);
        ArrayNode replies = OUT.createArrayNode();
        for (Comment x : store.db.comments) if (c.uuid.equals(x.parent) && x.deleted == null) replies.add(commentJson(x, d));
        ObjectNode n = cls("DocumentCommentJson", o("commentUuid", c.uuid, "documentUuid", c.docGuid, "parentCommentUuid", c.parent == null ? c.uuid : c.parent,   // a thread's main comment is its own parent
                "creatingUserAddress", c.author, "creatingUserName", u == null ? c.author : u.fullName, "data", c.data,
                "creationDate", c.created, "updateDate", c.updated, "roomId", d.roomId == 0 ? null : d.roomId,
                "workspaceUuid", d.roomId == 0 ? null : store.room(d.roomId).uuid));
        if (!replies.isEmpty()) n.set("replyCommentsList", replies);
        return n;
    }

    Comment comment(Req r) {
        String id = text(r.json(), "commentUuid");
        for (Comment c : store.db.comments) {
            if (!c.uuid.equals(id) || c.deleted != null) continue;
            Doc d = docFor(r, c.docGuid, null);
            if (!c.author.equals(r.user.email) && !canManage(r.user.email, d)) throw denied();
            return c;
        }
        throw notFound("Comment");
    }

    /** The guids of the workspace's documents and folders, where its grants stand. */
    Set<String> items(Room room) {
        Set<String> items = new HashSet<>();
        for (Doc d : store.db.docs) if (d.roomId == room.id) items.add(d.guid);
        for (Folder f : store.db.folders) if (f.roomId == room.id) items.add(f.uuid);
        return items;
    }

    void revoke(Set<String> targets, List<String[]> entities, boolean all) {
        store.db.perms.removeIf(p -> (targets.contains(p.docGuid) || targets.contains(p.folderUuid))
                && (all || entities.stream().anyMatch(e -> e[0] != null && e[0].equalsIgnoreCase(p.entity))));
    }

    /** The entity joins the workspace with the role (unless it holds a higher one); a user is told, by the notification returned. */
    Notification addMember(Room room, String entity, String type, String role, String by, String message) {
        store.db.members.removeIf(m -> m.roomId == room.id && m.entity.equalsIgnoreCase(entity) && rank(m.role) >= rank(role));
        if (store.db.members.stream().anyMatch(m -> m.roomId == room.id && m.entity.equalsIgnoreCase(entity))) return null;
        Member m = new Member(); m.roomId = room.id; m.entity = entity; m.type = type; m.role = role;
        store.db.members.add(m);
        return "USER".equals(type) ? invited(room, entity, by, message) : null;
    }

    /** The user is told that he was invited to the workspace, by the notification returned. */
    Notification invited(Room room, String entity, String by, String message) {
        Notification n = new Notification();
        n.uuid = Store.uuid(); n.email = entity; n.type = "INVITE"; n.title = "You were invited to " + room.name; n.sender = by;
        n.roomUuid = room.uuid; n.date = new Date(); n.message = message;
        if (store.user(entity) != null && !entity.equals(by)) store.db.notifications.add(n);
        return n;
    }

    String roleOfEntity(Group g) {
        for (Member m : store.db.members) if (m.roomId == g.roomId && "GROUP".equals(m.type) && m.entity.equalsIgnoreCase(g.name)) return m.role;
        return null;
    }

    Group group(Req r, boolean change) {
        JsonNode b = r.json();
        String roomId = text(b, "roomGuid") != null ? text(b, "roomGuid") : text(b, "roomId");
        String name = text(b, "groupName") != null ? text(b, "groupName") : text(b, "name");
        Room room = roomFor(r, roomId, false);
        if (name == null) throw fail(400, "INVALID_INPUT", 120, "groupName is required");
        for (Group g : store.db.groups) {
            if (g.roomId != room.id || !g.name.equalsIgnoreCase(name)) continue;
            if (change && !"ADMIN".equals(role(r.user.email, room)) && !g.managers.contains(r.user.email)) throw denied();
            return g;
        }
        if (!change || !"ADMIN".equals(role(r.user.email, room))) throw notFound("Group");
        Group g = new Group(); g.roomId = room.id; g.name = name;
        store.db.groups.add(g);
        return g;
    }

    ObjectNode addRequest(Req r, Doc d, Folder f) {
        PermRequest q = new PermRequest();
        q.id = Store.uuid(); q.docGuid = d == null ? null : d.guid; q.folderUuid = f == null ? null : f.uuid;
        q.requester = r.user.email; q.type = text(r.json(), "requestType") == null ? "VIEW" : text(r.json(), "requestType");
        q.message = text(r.json(), "userMessage") != null ? text(r.json(), "userMessage") : text(r.json(), "message"); q.date = new Date();
        store.db.requests.add(q);
        int roomId = d != null ? d.roomId : f.roomId;
        Set<String> admins = new HashSet<>();
        if (roomId == 0) admins.add(d.creator);
        else for (Member m : store.db.members) if (m.roomId == roomId && "ADMIN".equals(m.role) && "USER".equals(m.type)) admins.add(m.entity);
        for (String a : admins) {
            Notification told = notify(a, ("TIME_EXTENSION".equals(q.type) ? "EXTENSION" : q.type) + "_PERMISSION_REQUEST", "Permission requested", r.user.email, d, q.message);
            if (told != null && f != null) { told.roomUuid = store.room(f.roomId).uuid; told.folderUuid = f.uuid; }   // a folder's request names its workspace and folder
        }
        return bulkOk();
    }

    boolean canResolve(String email, PermRequest q) {
        if (q.docGuid != null) { Doc d = store.doc(q.docGuid); return d != null && canManage(email, d); }
        Folder f = store.folder(q.folderUuid);
        return f != null && "ADMIN".equals(role(email, store.room(f.roomId)));
    }

    /** Open requests the user may resolve, one entry per document or folder with its requests; those in external-repository workspaces or the others. */
    ObjectNode listRequests(Req r, boolean docs, boolean external) {
        Map<String, List<PermRequest>> byItem = new LinkedHashMap<>();
        for (PermRequest q : store.db.requests) {
            if (!"NONE".equals(q.action) || (q.docGuid != null) != docs || !canResolve(r.user.email, q)) continue;
            Room room = store.room(docs ? store.doc(q.docGuid).roomId : store.folder(q.folderUuid).roomId);
            if (external != (room != null && room.repository != null)) continue;
            byItem.computeIfAbsent(docs ? q.docGuid : q.folderUuid, k -> new ArrayList<>()).add(q);
        }
        List<ObjectNode> l = new ArrayList<>();
        for (Map.Entry<String, List<PermRequest>> e : byItem.entrySet()) {
            ArrayNode requests = OUT.createArrayNode();
            for (PermRequest q : e.getValue())
                requests.add(o("requesterEmail", q.requester, "requestType", q.type, "userMessage", q.message, "requestDate", q.date, "docUUID", q.docGuid));
            ObjectNode item;
            if (docs) {
                Doc d = store.doc(e.getKey());
                Room room = d.roomId == 0 ? null : store.room(d.roomId);
                item = cls("DocumentPermissionRequestsResultsJson", o("guid", d.guid, "name", d.name, "roomId", room == null ? null : room.id,
                        "roomName", room == null ? null : room.name, "folderPath", room == null ? null : store.path(store.folder(d.folderId))));
            } else {
                Folder f = store.folder(e.getKey());
                Room room = store.room(f.roomId);
                item = cls("FolderPendingPermissionRequestsJson", o("folderId", f.id, "folderUuid", f.uuid,
                        "folderName", f.parentId == null ? room.name + "_root" : f.name, "folderPath", store.path(f), "roomId", room.id, "roomName", room.name));
            }
            item.set("permissionRequests", requests);
            l.add(item);
        }
        return list(l);
    }

    /** Approving grants what was asked for, on the document or folder, until the given date; the requester is told either answer, with its message. */
    ObjectNode resolve(Req r, Doc d, Folder f) {
        JsonNode b = r.json();
        if (d == null && f == null) throw notFound("Item");
        boolean approve = "APPROVE".equals(text(b, "action"));
        Set<String> who = new HashSet<>();
        for (JsonNode q : b.path("requesters")) who.add(text(q, "requesterAddress").toLowerCase());
        boolean any = false;
        for (PermRequest q : store.db.requests) {
            if (!"NONE".equals(q.action) || !(d != null ? d.guid.equals(q.docGuid) : f.uuid.equals(q.folderUuid))) continue;
            if (!who.isEmpty() && !who.contains(q.requester)) continue;
            if (!canResolve(r.user.email, q)) throw denied();
            any = true;
            q.action = approve ? "APPROVED" : "DENIED"; q.resolvedBy = r.user.email; q.resolved = new Date();
            Notification told = notify(q.requester, approve ? "PERMISSION_GRANTED" : "PERMISSION_DENIED", approve ? "Your request was approved" : "Your request was denied",
                    r.user.email, d, text(b, "messageToSend"));
            if (told != null && f != null) told.roomUuid = store.room(f.roomId).uuid;   // a folder's answer names its workspace
            if (!approve) continue;
            Perm existing = null;
            for (Perm p : store.db.perms) if (p.entity.equals(q.requester) && java.util.Objects.equals(p.docGuid, q.docGuid) && java.util.Objects.equals(p.folderUuid, q.folderUuid)) existing = p;
            // the permission that the approver chose (a document's template, or a folder's with the role), else what was asked for
            JsonNode chosen = d != null ? b.path("permissionTemplateToBeApprovedBy") : b.path("directUserPermissionsToBeApprovedBy").path("permissionsTemplate");
            boolean picked = chosen.hasNonNull("templateName");
            ObjectNode set = picked ? CollabRoutes.templateRights(this, chosen) : existing == null ? o("watermark", true, "comment", true)
                    : o("print", existing.print, "edit", existing.edit, "copy", existing.copy, "downloadOriginal", existing.downloadOriginal,
                        "watermark", existing.watermark, "comment", existing.comment, "expirationDate", existing.expires);
            if ("PRINT".equals(q.type) && !picked) set.put("print", true);
            if ("COMMENT".equals(q.type) && !picked) set.put("comment", true);
            if (b.path("setNeverExpires").asBoolean(false)) set.put("neverExpires", true);
            else if (b.hasNonNull("expirationDate")) set.set("expirationDate", b.get("expirationDate"));
            else if (chosen.hasNonNull("expirationDate")) set.set("expirationDate", chosen.get("expirationDate"));
            else if ("TIME_EXTENSION".equals(q.type)) set.put("neverExpires", true);
            String group = text(b, "groupAddressToBeApprovedBy");   // approved by adding the requester to a group that has access
            String role = text(b.path("directUserPermissionsToBeApprovedBy"), "role");   // a workspace's requester joins it with the role chosen
            if (f != null && f.parentId == null && role != null) addMember(store.room(f.roomId), q.requester, "USER", CollabRoutes.role(role), r.user.email, null);
            if (group == null) grant(set, q.docGuid, q.folderUuid, q.requester, "USER");
            else for (Group g : store.db.groups) if (g.roomId == (d != null ? d.roomId : f.roomId) && g.name.equalsIgnoreCase(group)) g.members.add(q.requester);
        }
        if (!any) throw notFound("Permission request");
        return bulkOk();
    }

    ObjectNode notifications(Req r, Predicate<Notification> change) {
        JsonNode b = r.json();
        Set<String> ids = new HashSet<>(strings(b.get("uuids")));
        ids.addAll(strings(b.get("notificationUuids")));
        boolean all = b.path("allNotifications").asBoolean(false);
        for (Notification n : store.db.notifications) if (n.email.equals(r.user.email) && (all || ids.contains(n.uuid))) change.test(n);
        return bulkOk();
    }
}
