/*
 * Replacement document server (stubs/server): the routes of a document in an external (CMIS) workspace
 * that the app's external-repository client (ValnoRoWebApiClientForCMISImpl) names by its path in the
 * repository and its workspace (the app's transient guid, "path|Cmis-Room=workspace"): the viewer's
 * document info, licence, protected PDF, original and encrypted copy, the document's star, who has annotated it and
 * their annotations (uploaded and deleted too), its comments, its activity and a view of it logged, a copy sent (Api.sendCopies), an upload's guid and a new version on a taken name (the chunks,
 * completion and submitIfNew are Api's own routes, under /transient/workspace/{id}). Each answers
 * through Api's logic for local workspaces. Registered by Api.routes().
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class ExternalDocumentRoutes {
    private ExternalDocumentRoutes() { }

    /**
     * The document at the path (as the repository names it) in the external workspace, which the user may see (and has
     * the right to, if one is named). A row of the workspace's list names its document by the guid that the list gave
     * (the app takes the "path" from that guid), so a guid of the workspace's is taken too.
     */
    static Store.Doc doc(Api api, Api.Req r, String workspace, String path, String right) {
        Store.Room room = api.roomFor(r, workspace, false);
        Store.Doc d = api.docRef(room, path);
        return api.docFor(r, d == null ? null : d.guid, right);
    }

    static void register(Api api) {
        // the document's info, under the guid that the app names it by (its path and workspace, as the viewer does)
        api.on("POST", "/transient/workspace/document/info", r -> {
            JsonNode b = r.json();
            String path = Api.text(b, "objectUrl");
            Store.Doc d = doc(api, r, Api.text(b, "workspaceGuid"), path, null);
            ObjectNode n = api.docJson(d, r.user.email);
            if (!d.guid.equals(path)) n.put("guid", URLEncoder.encode(path + "|Cmis-Room=" + api.store.room(d.roomId).uuid, StandardCharsets.UTF_8));
            return n;
        });
        api.on("POST", "/transient/workspace/license", r -> api.licence(r, doc(api, r, Api.text(r.json(), "workspaceUuid"), Api.text(r.json(), "path"), "view")));
        // the protected PDF, its hash made of the path and the workspace as the app names them
        api.on("POST", "/transient/workspace/download/PDF/android", r -> {
            JsonNode b = r.json();
            String path = Api.text(b, "objectUrl"), workspace = Api.text(b, "workspaceUuid");
            return api.androidPdf(r, doc(api, r, workspace, path, "view"), path + ":" + workspace, String.valueOf(Api.text(b, "hash")));
        });
        // who has annotated it (the app's form: its path and workspace)
        api.on("POST", "/transient/workspace/annotations/list", r -> {
            java.util.Map<String, java.util.List<String>> f = Api.form(new String(r.body, StandardCharsets.UTF_8));
            return CoreRoutes.annotationsList(doc(api, r, f.get("workspaceUuid").get(0), f.get("path").get(0), "view").guid);
        });
        api.on("POST", "/transient/workspace/document/annotations/download", r -> CoreRoutes.annotations(doc(api, r, Api.text(r.json(), "workspaceGuid"), Api.text(r.json(), "path"), "view"), r.json()));
        // the user's annotations uploaded (the app's JSON under "annotations"), and all of them deleted, as a local document's
        api.on("POST", "/transient/workspace/annotations/uploadWithDevice", r -> api.local(r, "POST", "/documents/"
                + doc(api, r, Api.text(r.json(), "workspaceGuid"), Api.text(r.json(), "path"), "view").guid + "/annotations/uploadWithDevice", r.json().get("annotations")));
        api.on("POST", "/transient/workspace/document/annotations/delete", r -> api.local(r, "GET", "/documents/"
                + doc(api, r, Api.text(r.json(), "workspaceGuid"), Api.text(r.json(), "path"), "view").guid + "/annotations/delete", r.json()));
        // its comments listed, added, edited and deleted (the app's form: its path and workspace)
        api.on("POST", "/transient/workspace/comment/(list|create|update|delete)", r -> {
            ObjectNode b = r.json().deepCopy();
            b.put("documentUuid", doc(api, r, Api.text(b, "workspaceGuid"), Api.text(b, "path"), null).guid);
            return api.local(r, "POST", "/documents/comment/" + r.g(1), b);
        });
        api.on("GET", "/transient/workspace/([^/]+)/download", r -> api.original(r, doc(api, r, r.g(1), r.p("documentPath"), "downloadOriginal")));
        api.on("POST", "/transient/workspace/download/encrypted", r -> api.local(r, "POST", "/documents/download/encrypted",
                Api.o("uuid", doc(api, r, Api.text(r.json(), "workspaceUuid"), Api.text(r.json(), "objectUrl"), null).guid)));
        api.on("POST", "/transient/workspace/documents/(star|unstar)", r -> {
            for (String path : Api.strings(r.json().get("documentPaths"))) {
                String key = r.user.email + "|" + doc(api, r, Api.text(r.json(), "workspaceUuid"), path, null).guid;
                if ("star".equals(r.g(1))) api.store.db.favourites.add(key); else api.store.db.favourites.remove(key);
            }
            return Api.bulkOk();
        });
        // a view (or other action) of it logged, as the app's log and its replay of offline views send it
        api.on("POST", "/transient/workspace/logAction", r -> api.local(r, "POST",
                "/documents/" + doc(api, r, Api.text(r.json(), "roomGuid"), Api.text(r.json(), "documentPath"), null).guid + "/logAction", r.json()));
        api.on("POST", "/transient/workspace/activityLog", r -> {
            JsonNode b = r.json();
            return api.activityLog(r, doc(api, r, Api.text(b, "roomGuid"), Api.text(b, "documentPath"), null),
                    b.path("lastActionPerUser").asBoolean(false), b.get("pageNumber"), b.get("pageSize"));
        });
        // a copy sent (the app then polls the transaction's status): as several documents are sent, this one by its path
        api.on("POST", "/transient/workspace/copy/exchange/async", r -> {
            JsonNode b = r.json();
            return api.sendCopies(r, b, Store.MAPPER.createArrayNode().add(Api.o("pathInfoJson", Api.o("path", Api.text(b, "documentPath"), "workspaceUuid", Api.text(b, "workspaceUuid")))));
        });
        // an upload into the workspace: its guid, then (on a name the folder holds) a new version of the document of that name
        api.on("POST", "/transient/workspace/documents/guid/create", r -> api.newUpload(r, api.roomFor(r, Api.text(r.json(), "workspaceGuid"), true, "ADMIN", "CONTRIBUTOR")));
        api.on("POST", "/transient/workspace/documents/submitVersion", r -> {
            JsonNode b = r.json();
            String folder = Api.text(b, "folder") == null ? "" : Api.text(b, "folder").replaceAll("/$", "");
            return api.newVersion(r, doc(api, r, Api.text(b, "roomGuid"), folder + "/" + Api.text(b, "documentName"), "edit"), b);
        });
    }
}
