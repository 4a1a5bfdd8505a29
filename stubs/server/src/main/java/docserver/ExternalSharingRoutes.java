/*
 * Replacement document server (stubs/server): sharing inside a workspace of an external repository:
 * its items' permission details, people and groups given an item, their rights
 * changed or revoked, an item's own rights dropped so that it inherits again, messages sent, a document's
 * permitted entities, and access requests on its items with their answers. The app's external-repository
 * client (ValnoRoWebApiClientForCMISImpl, APIRequestFactory) names items by their paths (the workspace's
 * path in the repository, then the path inside, or the path inside alone); each route finds the folder or
 * document there and answers through the server's own route for a local workspace. Registered by Api.routes().
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import docserver.Store.*;

import static docserver.Api.*;

final class ExternalSharingRoutes {

    private ExternalSharingRoutes() { }

    static void register(Api api) {
        Store store = api.store;

        // the permission details of documents and folders, as the workspace's list gives them
        api.on("POST", "/transient/workspace/permissionDetails/list", r -> {
            JsonNode b = r.json();
            Room room = api.roomFor(r, text(b, "workspaceUuid"), false);
            return api.local(r, "POST", "/rooms/permissionDetails/list", items(api, room, b).put("roomGuid", room.uuid));
        });

        // users and groups given documents (with the rights sent, by the organization's template that holds them) or a folder (the
        // workspace's role at its top)
        api.on("POST", "/transient/workspace/entities/add", r -> {
            ObjectNode b = r.json().deepCopy();
            Room room = api.roomFor(r, text(b, "workspaceUuid"), false);
            b.put("roomGuid", room.uuid);
            JsonNode docs = items(api, room, b).get("documentGuids");
            if (docs.isEmpty()) {
                b.set("folderPathOrId", o("path", text(b, "folderPath")));
                return api.local(r, "POST", "/rooms/folders/entity/add", b);
            }
            b.set("documentGuids", docs);
            JsonNode p = b.path("newPermissions");
            b.set("permissionsTemplate", o("templateName", api.templateName(yes(p, "print"), yes(p, "copy"), yes(p, "edit"), yes(p, "downloadOriginal")),
                    "watermark", yes(p, "watermark"), "comment", !p.has("comment") || yes(p, "comment")));
            if (!p.path("neverExpires").asBoolean(true) && p.hasNonNull("expirationDate")) b.set("expirationDate", p.get("expirationDate"));
            for (JsonNode g : b.path("roomGroups")) {   // a group with its members, as the documents' route takes one
                b.set("permittedEntity", o("address", text(g, "groupName"), "entityType", "GROUP"));
                b.set("groupMembers", g);
            }
            return api.local(r, "POST", "/rooms/documents/entity/add", b);
        });

        // each entity's rights on the items named changed, or revoked
        api.on("POST", "/transient/workspace/entities/permissions/change", r -> {
            JsonNode b = r.json();
            Room room = api.roomFor(r, text(b, "workspaceUuid"), true, "ADMIN");
            for (JsonNode e : b.path("permittedEntitiesWithPermissions")) {
                for (JsonNode path : items(api, room, b).path("documentGuids")) api.change(r, room, e, o("documentGuids", List.of(path.asText())));
                for (JsonNode path : items(api, room, b).path("folderPaths")) api.change(r, room, e, o("folderPaths", List.of(path.asText())));
            }
            return bulkOk();
        });


        // documents or folders (and, when asked, all below them) inherit again: the rights given on them alone are dropped
        api.on("POST", "/transient/workspace/folders/documents/settings/edit", r -> {
            JsonNode b = r.json();
            Room room = api.roomFor(r, text(b, "workspaceUuid"), true, "ADMIN");
            Set<String> targets = new HashSet<>(strings(items(api, room, b).get("documentGuids")));
            for (String path : strings(items(api, room, b).get("folderPaths"))) {
                Folder top = api.folderOf(room, o("path", path), "", "", "path");
                targets.add(top.uuid);
                if (!b.path("makeDescendantsInherit").asBoolean(false)) continue;
                for (Folder f : store.db.folders) if (f.roomId == room.id && store.ancestors(f).contains(top)) targets.add(f.uuid);
                for (Doc d : store.db.docs) if (d.roomId == room.id && store.ancestors(store.folder(d.folderId)).contains(top)) targets.add(d.guid);
            }
            api.revoke(targets, List.of(), true);
            return bulkOk();
        });

        // a message to people, of the workspace or of a document in it
        api.on("POST", "/transient/workspace/invite", r -> api.local(r, "POST", "/rooms/" + api.roomFor(r, text(r.json(), "workspaceGuid"), false).uuid + "/invite", r.json()));
        api.on("POST", "/transient/workspace/documents/invite", r -> {
            Room room = api.roomFor(r, text(r.json(), "workspaceGuid"), false);
            return api.local(r, "POST", "/rooms/" + room.uuid + "/documents/" + doc(api, room, text(r.json(), "documentPath")).guid + "/invite", r.json());
        });

        // the people and groups given a document (the composer's group suggestions)
        api.on("PUT", "/transient/workspace/documents/permissions/ios", r -> {
            Room room = api.roomFor(r, text(r.json(), "workspaceGuid"), false);
            return api.local(r, "GET", "/rooms/" + room.uuid + "/documents/" + doc(api, room, text(r.json(), "documentPath")).guid + "/permissions/ios", null);
        });

        // access asked to a document or a folder (by one who may not see the workspace), the requests pending on the caller's external
        // workspaces, each item by its path as the app names it, and their answers
        api.on("POST", "/transient/workspace/documents/permissions/requests/add", r -> {
            Room room = store.room(String.valueOf(text(r.json(), "workspaceUuid")));
            if (room == null) throw fail(404, "ROOM_NOT_FOUND", 101, "Workspace not found");
            ObjectNode b = r.json().deepCopy();
            b.put("docUUID", doc(api, room, text(b, "path")).guid);
            return api.local(r, "POST", "/documents/permissions/requests/add", b);
        });
        api.on("POST", "/transient/workspace/folder/permissions/requests/add", r -> {
            ObjectNode b = r.json().deepCopy();
            b.set("folderPathOrId", o("path", text(b, "path")));
            return api.local(r, "POST", "/rooms/folders/permissions/requests/add", b);
        });
        for (String kind : new String[]{"documents", "folder"})
            api.on("POST", "/transient/workspace/" + kind + "/permissions/requests/list", r -> {
                List<ObjectNode> l = new ArrayList<>();
                for (JsonNode item : api.listRequests(r, "documents".equals(kind), true).path("items")) {
                    Room room = store.room(item.path("roomId").asText());
                    String folder = item.path("folderPath").asText();
                    ObjectNode t = "documents".equals(kind)
                            ? cls("TransientDocumentPermissionRequestsResultsJson", o("workspaceUuid", room.uuid, "path", repositoryPath(room, folder.replaceAll("/$", "") + "/" + item.path("name").asText()),
                                    "name", item.path("name").asText(), "folderPath", folder, "roomName", room.name))
                            : cls("TransientFolderPermissionRequestsResultsJson", o("path", folder.replaceAll("/$", "") + "/", "roomUuid", room.uuid, "roomName", room.name,
                                    "folderPath", folder, "folderName", item.path("folderName").asText()));
                    t.set("permissionRequests", item.get("permissionRequests"));
                    for (JsonNode q : t.path("permissionRequests")) ((ObjectNode) q).remove("docUUID");
                    l.add(t);
                }
                return list(l);
            });
        api.on("POST", "/transient/workspace/documents/permissions/requests/resolve", r -> {
            Room room = api.roomFor(r, text(r.json(), "workspaceUuid"), false);
            return api.resolve(r, doc(api, room, text(r.json(), "path")), null);
        });
        api.on("POST", "/transient/workspace/folder/permissions/requests/resolve", r -> {
            Room room = api.roomFor(r, text(r.json(), "roomGuid"), false);
            return api.resolve(r, null, api.folderOf(room, o("path", text(r.json(), "path")), "", "", "path"));
        });
    }

    /**
     * The items of a request's documentPaths and folderPaths (a path may name a document in either; a folder may be named by the
     * uuid that the app keeps for it, as a folder's Send message does) as the local routes name them: documentGuids, folderPaths.
     */
    static ObjectNode items(Api api, Room room, JsonNode b) {
        List<String> docs = new ArrayList<>(), folders = new ArrayList<>();
        for (String p : strings(b.get("documentPaths"))) docs.add(doc(api, room, p).guid);
        for (String p : strings(b.get("folderPaths")))
            if (api.docAt(room, p) != null) docs.add(api.docAt(room, p).guid); else folders.add(api.store.path(ExternalFolderRoutes.folders(api, room, List.of(p)).get(0)));
        return o("documentGuids", docs, "folderPaths", folders);
    }

    /** The document at a path in the workspace (or at the path that a transient guid holds: the path, "|Cmis-Room=", the workspace). */
    static Doc doc(Api api, Room room, String path) {
        Doc d = api.docRef(room, path);
        if (d == null) throw notFound("Document");
        return d;
    }
}
