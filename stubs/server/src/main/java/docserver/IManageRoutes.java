/*
 * Replacement document server (stubs/server): the routes of an iManage repository, a seed
 * repository of type IMANAGE or IMANAGE_CLOUD. A user signs in to it with the repository's own user and
 * password (the seed's), which the server keeps per user and repository; then its workspaces (matters:
 * the user's workspaces placed in it, or made by Add > New workspace) are listed, their folders and
 * documents, a document opened in the viewer, a matter starred, and the iManage permission request lists
 * answered. The app names a matter by its path in the repository, "|Cmis-Room=" and the repository's
 * uuid (URL-encoded), and an item by its path in the repository. Registered by Api.routes().
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class IManageRoutes {
    private IManageRoutes() { }

    static final String DELIMITER = "|Cmis-Room=";

    /** The iManage routes that an external workspace's route answers, each with the pairs of names (iManage's, then that route's) that differ. */
    static final String[][] AS_EXTERNAL = {{"permissionDetails/list", "folderItemIds", "folderPaths", "documentItemIds", "documentPaths"},
            {"entities/add", "documentItemIds", "documentPaths"}, {"entities/permissions/change", "documentItemIds", "documentPaths"}, {"invite"},
            {"activityLog", "workspaceGuid", "roomGuid", "itemId", "documentPath"}, {"document/rename", "itemId", "objectUrl"}, {"folder/rename", "itemId", "objectUrl"},
            {"documents/delete", "folderItemIds", "folderPaths", "documentItemIds", "documentPaths"}, {"delete"},
            {"logAction", "workspaceGuid", "roomGuid", "itemId", "documentPath"}, {"download/encrypted", "itemId", "objectUrl"}, {"copy/exchange/async", "itemId", "documentPath"}};

    static void register(Api api) {
        api.on("POST", "/imanage/workspace/hasCredential", r -> Api.o("hasValidCredential",
                api.store.db.repositorySignIns.contains(r.user.email + "|" + Api.text(r.json(), "externalRepositoryUuid"))));
        // the repository's own sign-in; a wrong one is refused with the code the app reads as invalid credentials
        api.on("POST", "/imanage/workspace/signIn", r -> {
            JsonNode b = r.json();
            Store.Repository repo = api.repository(Api.text(b, "externalRepositoryUuid"));
            if (repo == null) throw Api.fail(404, "EXTERNAL_REPOSITORY_NOT_FOUND", 101, "No such repository");
            if (repo.user == null || !repo.user.equals(Api.text(b, "userName")) || !repo.password.equals(Api.text(b, "password")))
                throw Api.fail(401, "INVALID_CREDENTIALS", 10601, "Wrong user name or password");
            api.store.db.repositorySignIns.add(r.user.email + "|" + repo.uuid);
            return Api.bulkOk();
        });
        api.on("POST", "/imanage/workspace/matters/list", r -> {
            String repo = Api.text(r.json(), "externalRepositoryUuid");
            signedIn(api, r, repo);
            List<ObjectNode> l = new ArrayList<>();
            for (Store.Room room : api.visibleRooms(r.user.email))
                if (repo.equals(room.repository)) l.add(Api.cls("IManageMatterJson", Api.o("itemId", room.externalPath, "name", room.name,
                        "updateDate", room.created, "roomUUID", guid(room), "externalIdentifier", api.externalIdentifier(room, room.externalPath))));
            return Api.page(l, r.json().get("pageNumber"), r.json().get("pageSize"));
        });
        api.on("POST", "/imanage/workspace/create", r -> {
            signedIn(api, r, Api.text(r.json(), "externalRepositoryGuid"));
            return workspace(api, ListsRoutes.createInRepository(api, r, Api.text(r.json(), "externalRepositoryGuid"), Api.text(r.json(), "itemId")), r.user.email);
        });
        // a folder's items (the matter's top without folderItemId), in the order asked for
        api.on("POST", "/imanage/workspace/folders/documents/list", r -> {
            JsonNode b = r.json();
            Store.Room room = matter(api, r, Api.text(b, "workspaceGuid"));
            String path = Api.text(b, "folderItemId");
            Store.Folder f = api.store.folderByPath(room, path == null ? "/" : Api.inRoom(room, path));
            if (f == null) throw Api.fail(404, "FOLDER_NOT_FOUND", 101, "Folder not found");
            List<ObjectNode> l = new ArrayList<>();
            for (ObjectNode n : api.folderItems(f, r.user.email, Api.o("folders", true, "documentOrder", Api.text(b, "apiDocumentOrderVDR"),
                    "orderAscending", b.path("orderAscending").asBoolean(true)))) l.add(item(room, n));
            return Api.page(l, b.get("pageNumber"), b.get("pageSize"));
        });
        api.on("POST", "/imanage/workspace/document/info", r -> item(matter(api, r, Api.text(r.json(), "workspaceGuid")),
                api.docJson(doc(api, r, "workspaceGuid", "view"), r.user.email)));
        api.on("POST", "/imanage/workspace/license", r -> api.licence(r, doc(api, r, "workspaceUuid", "view")));
        api.on("POST", "/imanage/workspace/download/PDF/android", r -> api.androidPdf(r, doc(api, r, "workspaceUuid", "view"),
                Api.text(r.json(), "itemId") + ":" + Api.text(r.json(), "workspaceUuid"), String.valueOf(Api.text(r.json(), "hash"))));
        api.on("GET", "/imanage/workspace/([^/]+)/download", r -> {
            Store.Doc d = api.docAt(matter(api, r, r.g(1)), r.p("itemId"));
            return api.original(r, api.docFor(r, d == null ? null : d.guid, "downloadOriginal"));
        });
        api.on("POST", "/imanage/workspace/markFavorite", r -> {
            boolean star = r.json().path("value").asBoolean();
            for (String g : Api.strings(r.json().get("workspaceGuids"))) {
                String key = r.user.email + "|" + matter(api, r, g).uuid;
                if (star) api.store.db.favourites.add(key); else api.store.db.favourites.remove(key);
            }
            return Api.bulkOk();
        });
        // the jobs on a matter and its items as in a workspace of an external repository: the request under that route's names
        // (the item ids as its paths; a matter's own people: its top folder's), answered by that route
        for (String[] job : AS_EXTERNAL)
            api.on("POST", "/imanage/workspace/" + job[0], r -> {
                ObjectNode b = r.json().deepCopy();
                for (int k = 1; k + 1 < job.length; k += 2) if (b.has(job[k])) b.set(job[k + 1], b.remove(job[k]));
                if (job[0].startsWith("entities/") && b.path("documentPaths").isEmpty()) b.set("folderPaths", Store.MAPPER.valueToTree(List.of("/")));
                return api.local(r, "POST", "/transient/workspace/" + job[0], b);
            });
        // requests on matters' items: this server holds none (it takes no requests there)
        api.on("POST", "/imanage/workspace/documents/permissions/requests/list", r -> Api.list(List.of()));
        api.on("POST", "/imanage/workspace/folder/permissions/requests/list", r -> Api.list(List.of()));
    }

    static boolean isIManage(Api api, Store.Room room) {
        Store.Repository x = api.repository(room.repository);
        return x != null && x.type.startsWith("IMANAGE");
    }

    static void signedIn(Api api, Api.Req r, String repositoryUuid) {
        if (!api.store.db.repositorySignIns.contains(r.user.email + "|" + repositoryUuid))
            throw Api.fail(401, "IMANAGE_CREDENTIALS_MISSING", 10601, "Sign in to the repository first");
    }

    /** The app's name of a matter: its path in the repository and the repository's uuid, URL-encoded. */
    static String guid(Store.Room room) {
        return URLEncoder.encode(room.externalPath + DELIMITER + room.repository, StandardCharsets.UTF_8);
    }

    /** The app's id of a matter, which it derives from the matter's name (9999 and its hash). */
    static String appId(Store.Room room) {
        return String.valueOf(9999 + Math.abs(guid(room).hashCode()));
    }

    /** A matter as the workspace info answers it, under the app's id and name for it. */
    static ObjectNode workspace(Api api, Store.Room room, String email) {
        ObjectNode n = api.roomJson(room, email);
        n.put("id", appId(room));
        n.put("uuid", guid(room));
        return n;
    }

    /** The matter (in a repository the caller signed in to) that the app's id or name names, as the workspace info answers it; null for others. */
    static ObjectNode info(Api api, Api.Req r, String id) {
        Store.Room room = room(api, r, id);
        return room == null ? null : workspace(api, room, r.user.email);
    }

    /** The matter (in a repository the caller signed in to) that the app's id or name names; null for other keys. */
    static Store.Room room(Api api, Api.Req r, String key) {
        if (String.valueOf(key).contains(DELIMITER) || String.valueOf(key).contains(URLEncoder.encode(DELIMITER, StandardCharsets.UTF_8))) return matter(api, r, key);
        for (Store.Room room : api.visibleRooms(r.user.email))
            if (isIManage(api, room) && appId(room).equals(key)) return matter(api, r, guid(room));
        return null;
    }

    /** The matter that the app's name (URL-encoded or not) names, in a repository the caller signed in to. */
    static Store.Room matter(Api api, Api.Req r, String guid) {
        String s = guid == null || guid.contains(DELIMITER) ? String.valueOf(guid) : URLDecoder.decode(guid, StandardCharsets.UTF_8);
        int cut = s.indexOf(DELIMITER);
        if (cut < 0) throw Api.fail(404, "ROOM_NOT_FOUND", 101, "Workspace not found");
        String repo = s.substring(cut + DELIMITER.length());
        signedIn(api, r, repo);
        for (Store.Room room : api.visibleRooms(r.user.email))
            if (repo.equals(room.repository) && s.substring(0, cut).equals(room.externalPath)) return room;
        throw Api.fail(404, "ROOM_NOT_FOUND", 101, "Workspace not found");
    }

    /** The document that the body's itemId names in the body's matter, with that right. */
    static Store.Doc doc(Api api, Api.Req r, String matterKey, String right) {
        Store.Doc d = api.docAt(matter(api, r, Api.text(r.json(), matterKey)), Api.text(r.json(), "itemId"));
        return api.docFor(r, d == null ? null : d.guid, right);
    }

    /** A folder's or document's JSON as iManage's: its path in the repository is its item id, its parent's the parent item id. */
    static ObjectNode item(Store.Room room, ObjectNode n) {
        boolean folder = n.get("@class").asText().endsWith("FolderJson");
        n.put("@class", Api.PKG + (folder ? "IManageFolderJson" : "IManageDocumentJson"));
        n.put("itemId", folder ? n.path("externalIdentifier").path("externalId").asText()
                : n.path("externalRepositoryData").path("externalIdentifier").path("externalId").asText());
        n.put("parentItemId", Api.repositoryPath(room, n.path("folder").asText("/")));
        n.put(folder ? "roomUUID" : "workspaceUuid", guid(room));
        if (folder) n.remove("room"); else n.put("room", guid(room));
        return n;
    }
}
