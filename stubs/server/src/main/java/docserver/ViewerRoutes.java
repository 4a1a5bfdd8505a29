/*
 * Replacement document server (stubs/server): the routes that the app's viewer jobs need beyond
 * Api's own (read confirmation and the documents pending it, watermarks, the organization's quick
 * start guide that the settings link to, an earlier version's conversion). Registered by Api.routes(). A workspace or folder set to
 * require read confirmation (as the new-workspace screen sets it) asks it of its documents; each
 * user's confirmations are kept per document version, in memory.
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class ViewerRoutes {
    private ViewerRoutes() { }

    /** Uuids of the workspaces and folders whose documents ask for read confirmation. */
    private static final Set<String> REQUIRED = ConcurrentHashMap.newKeySet();
    /** "email|version uuid" of each confirmation. */
    private static final Set<String> CONFIRMED = ConcurrentHashMap.newKeySet();

    /** Whether the document's workspace, or its folder or one above it, asks for read confirmation. */
    static boolean readConfirmationRequired(Api api, Store.Doc d) {
        Store.Room room = api.store.room(d.roomId);
        if (room != null && REQUIRED.contains(room.uuid)) return true;
        Store.Folder f = api.store.folder(d.folderId);
        if (f == null) return false;
        for (Store.Folder a : api.store.ancestors(f)) if (REQUIRED.contains(a.uuid)) return true;
        return false;
    }

    /** Whether the user has confirmed reading the document's current version. */
    static boolean readAcknowledged(Store.Doc d, String email) {
        return d.current != null && CONFIRMED.contains(email + "|" + d.current);
    }

    /**
     * The licence's watermark for a reader whose rights carry one (no "nowatermark"): the reader's
     * address and the time of viewing (the app fills them in), grey, tiled across each page.
     */
    static String watermarks(Set<String> rights) {
        return rights.contains("nowatermark") ? "" : "<middleWatermark><position>MIDDLE</position><color>GRAY</color><fontSize>12</fontSize>"
                + "<opacity>0.4</opacity><line1>{UserEmail}</line1><line2>{datetime}</line2></middleWatermark>";
    }

    /** The address of the organization's quick start guide, a plain page. */
    static final String GUIDE = "/help/quick-start";

    static void register(Api api) {
        api.anon("GET", "^" + GUIDE, r -> {
            Api.Res res = new Api.Res();
            res.type = "text/html;charset=UTF-8";
            res.body = ("<!DOCTYPE html><html><body><h1>Quick start</h1><ol><li>Sign in with your e-mail address and your site.</li>"
                    + "<li>Open a workspace, then a folder.</li><li>Tap a document to view it; the + menu annotates, searches and goes to a page.</li>"
                    + "</ol></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return res;
        });
        // A workspace's or folder's documents ask for read confirmation (or no longer do); its administrators set it.
        api.on("POST", "/rooms/folders/read/confirmation/edit", r -> {
            JsonNode b = r.json();
            String room = Api.text(b, "roomUuid"), folder = Api.text(b, "folderUuid");
            String uuid = room != null ? api.roomFor(r, room, true, "ADMIN").uuid : api.store.folder(folder).uuid;
            if (room == null) api.roomFor(r, String.valueOf(api.store.folder(folder).roomId), true, "ADMIN");
            if (b.path("readConfirmationRequired").asBoolean()) REQUIRED.add(uuid); else REQUIRED.remove(uuid);
            return Api.bulkOk();
        });
        // The user has read this version of the document.
        api.on("POST", "/documents/read/confirmed", r -> {
            Store.Doc d = api.docFor(r, Api.text(r.json(), "documentUuid"), "view");
            String version = Api.text(r.json(), "versionUuid");
            if (d.versions.stream().noneMatch(v -> v.uuid.equals(version))) throw Api.notFound("Version");
            CONFIRMED.add(r.user.email + "|" + version);
            return Api.bulkOk();
        });
        // The documents the user may view that ask for read confirmation of their current
        // version and are not yet confirmed (pending acknowledgement), by name or last update.
        api.on("POST", "/documents/read/confirmation/unread", r -> {
            JsonNode b = r.json();
            List<Store.Doc> docs = new ArrayList<>();
            for (Store.Doc d : api.store.db.docs) {
                if (d.deleted == null && readConfirmationRequired(api, d) && !readAcknowledged(d, r.user.email)
                        && api.rights(r.user.email, d).contains("view")) docs.add(d);
            }
            Comparator<Store.Doc> c = "NAME".equals(Api.text(b, "documentOrder")) ? Comparator.comparing(d -> d.name.toLowerCase()) : Comparator.comparing(d -> d.modified);
            docs.sort(b.path("orderAscending").asBoolean(true) ? c : c.reversed());
            List<ObjectNode> l = new ArrayList<>();
            for (Store.Doc d : docs) l.add(api.docJson(d, r.user.email));
            return Api.page(l, b.path("paginationInfo").get("pageNumber"), b.path("paginationInfo").get("pageSize"));
        });
        // Whether an earlier version of the document has its PDF for the viewer: a PDF's versions have it.
        api.on("GET", "/onlineViewer/([^/]+)/conversion/status", r -> {
            Store.Doc d = api.docFor(r, r.g(1), "view");
            if (d.versions.stream().noneMatch(v -> v.uuid.equals(r.p("versionUUID")))) throw Api.notFound("Version");
            return Api.o("pdfStatus", "application/pdf".equals(d.contentType) ? "COMPLETED" : "ERROR");
        });
        // Which of the given versions the user has confirmed reading.
        api.on("POST", "/documents/read/confirmation/list", r -> {
            ObjectNode answer = Api.OUT.createObjectNode();
            ArrayNode confirmed = answer.putArray("readConfirmed");
            for (JsonNode v : r.json().path("versionUuids")) {
                if (CONFIRMED.contains(r.user.email + "|" + v.asText())) confirmed.add(v.asText());
            }
            return answer;
        });
    }
}
