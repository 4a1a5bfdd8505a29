/*
 * Replacement document server (stubs/server): the routes that the app's home page, lists and search
 * need beyond Api's own: documents locked and unlocked, the organisation's external
 * repositories (the seed's "repositories") and workspaces made in them, and a folder's permission
 * details asked by path, id or guid. Registered by Api.routes().
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

final class ListsRoutes {
    private ListsRoutes() { }

    static void register(Api api) {
        // A user who may edit the documents locks them (their lockingUserAddress); that user, or
        // one who manages a document, unlocks it. A document locked by another is refused whole.
        api.on("POST", "/rooms/documents/(lock|unlock)", r -> {
            boolean lock = "lock".equals(r.g(1));
            List<Store.Doc> docs = new ArrayList<>();
            for (String guid : Api.strings(r.json().get("documentUuids"))) docs.add(api.docFor(r, guid, "edit"));
            for (Store.Doc d : docs) {
                if (d.lockedBy != null && !d.lockedBy.equals(r.user.email) && (lock || !api.canManage(r.user.email, d)))
                    throw Api.fail(400, "DOCUMENT_LOCKED", 10801, d.name + " is locked by " + d.lockedBy);
            }
            for (Store.Doc d : docs) d.lockedBy = lock ? r.user.email : null;
            return Api.bulkOk();
        });
        // The organisation's external repositories, of the type or types asked for (all when none).
        api.on("POST", "/organizations/external/settings/simple/list", r -> {
            List<String> types = Api.strings(r.json().get("externalRepositoryTypes"));
            if (Api.text(r.json(), "externalRepositoryType") != null) types.add(Api.text(r.json(), "externalRepositoryType"));
            List<ObjectNode> l = new ArrayList<>();
            for (Store.Repository repo : api.store.db.repositories) {
                if (!types.isEmpty() && !types.contains(repo.type)) continue;
                l.add(Api.cls("ListExternalRepositorySimpleDataResultJson", Api.o("externalRepositoryUuid", repo.uuid,
                        "externalRepositoryName", repo.name, "externalRepositoryType", repo.type, "isInbound", false)));
            }
            return Api.list(l);
        });
        // A workspace made in one of those repositories (NewWorkspaceExtActivity): the caller's, naming the repository and
        // the path in it (its externalIdentifier), so it is listed under that repository; a name that the caller's
        // workspaces hold already is refused with the code the app reads (364).
        api.on("POST", "/transient/workspace/create", r -> {
            Store.Repository repo = api.repository(Api.text(r.json(), "externalRepositoryGuid"));
            if (repo != null) ExternalCredentialRoutes.check(repo, r.json());
            return api.roomJson(createInRepository(api, r, Api.text(r.json(), "externalRepositoryGuid"), Api.text(r.json(), "path")), r.user.email);
        });
        // Folders' permission details, each folder given by path, id or guid: as the workspace's
        // permission details list answers for folders.
        api.on("POST", "/rooms/folders/permissionDetails/list/", r -> {
            ObjectNode b = r.json().deepCopy();
            ArrayNode paths = b.putArray("folderPaths"), ids = b.putArray("folderIds"), guids = b.putArray("folderGuids");
            for (JsonNode f : r.json().path("folderPathsOrIds")) {
                if (f.hasNonNull("folderGuid")) guids.add(f.get("folderGuid").asText());
                else if (f.hasNonNull("folderId")) ids.add(f.get("folderId").asText());
                else paths.add(f.path("path").asText("/"));
            }
            r.json = b;
            return api.permissionDetails.handle(r);
        });
        // One folder's entities with their permissions (a folder request's Manage lists them): the same
        // details, each as the entity, its rights and its role.
        api.on("POST", "/rooms/permissionDetails/list/folder", r -> {
            ObjectNode b = r.json().deepCopy();
            JsonNode f = r.json().path("folderPathOrId");
            if (f.hasNonNull("folderGuid")) b.putArray("folderGuids").add(f.get("folderGuid").asText());
            else if (f.hasNonNull("folderId")) b.putArray("folderIds").add(f.get("folderId").asText());
            else b.putArray("folderPaths").add(f.path("path").asText("/"));
            r.json = b;
            ArrayNode entities = Api.OUT.createArrayNode();
            for (JsonNode e : ((JsonNode) api.permissionDetails.handle(r)).path("aggregatedPermissionDetailsList")) {
                JsonNode who = e.path("permittedEntityInRoom"), p = e.path("aggregatedPermissions");
                Store.User u = api.store.user(who.path("entityName").asText());
                entities.add(Api.o("permittedEntity", Api.o("address", who.path("entityName").asText(), "name", u == null ? who.path("entityName").asText() : u.fullName,
                                "entityType", who.path("entityType").asText()),
                        "permissions", Api.o("watermark", e.path("isWaterMark").asBoolean(), "comment", e.path("isComment").asBoolean(), "print", p.path("canPrint").asBoolean(),
                                "edit", p.path("canEdit").asBoolean(), "copy", p.path("canCopy").asBoolean(), "downloadOriginal", p.path("canDownloadOriginal").asBoolean(),
                                "expirationDate", e.get("expirationDate"), "neverExpires", !e.hasNonNull("expirationDate")),
                        "folderRole", e.path("roomRole").asText()));
            }
            ObjectNode n = Api.OUT.createObjectNode();
            n.set("entitiesInFolder", entities);
            return n;
        });
    }

    /** The caller's new workspace (the body's name and description) at that path in that repository. */
    static Store.Room createInRepository(Api api, Api.Req r, String repositoryUuid, String path) {
        JsonNode b = r.json();
        Store.Repository repo = api.repository(repositoryUuid);
        if (repo == null) throw Api.fail(404, "EXTERNAL_REPOSITORY_NOT_FOUND", 101, "No such repository");
        String name = Api.text(b, "name");
        if (name == null || name.isBlank()) throw Api.fail(400, "INVALID_INPUT", 103, "A workspace needs a name");
        Store.Room room = api.store.createRoom(api.freeRoomName(r.user.email, name, null), Api.text(b, "description"), r.user.email, false);
        room.repository = repo.uuid;
        room.externalPath = path;
        return room;
    }
}
