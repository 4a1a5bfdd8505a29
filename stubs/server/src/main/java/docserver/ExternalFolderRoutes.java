/*
 * Replacement document server (stubs/server): the folder and document changes inside an external (CMIS)
 * workspace that the app's external-repository client asks for under /transient/workspace/: a
 * folder's info, new folder, rename, delete and move, and the workspace's delete. Items are named by their
 * paths as the repository names them (the workspace's path there, then the path inside: Api.inRoom), or by
 * the guid or uuid that the app keeps them under; each is answered through the logic Api has for local
 * workspaces. Registered by Api.routes().
 */
package docserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import docserver.Store.*;

final class ExternalFolderRoutes {
    private ExternalFolderRoutes() { }

    static void register(Api api) {
        api.on("POST", "/transient/workspace/folders/info/list", r -> {
            Room room = api.roomFor(r, Api.text(r.json(), "workspaceGuid"), false);
            Folder f = api.folderOf(room, r.json(), "folderGuid", "folderId", "folderPath");
            if (!api.folderVisible(r.user.email, f)) throw Api.fail(404, "FOLDER_NOT_FOUND", 101, "Folder not found");
            return api.folderJson(f, r.user.email, false);
        });
        // the parent's path ("/" at the workspace's top)
        api.on("POST", "/transient/workspace/folder/create", r -> {
            Room room = writable(api, r);
            return api.newFolder(r, api.folderOf(room, r.json(), "", "", "parentObjectUrl"), Api.text(r.json(), "newFolderName"));
        });
        // the client reads a folder or a document back (it then tells "success" itself)
        api.on("POST", "/transient/workspace/folder/rename", r -> {
            Folder f = folders(api, writable(api, r), List.of(Api.text(r.json(), "objectUrl"))).get(0);
            api.renameFolder(f, Api.text(r.json(), "newFolderName"));
            return api.folderJson(f, r.user.email, false);
        });
        api.on("POST", "/transient/workspace/document/rename", r -> {
            Doc d = docs(api, r, writable(api, r), List.of(Api.text(r.json(), "objectUrl"))).get(0);
            api.renameDoc(r, d, Api.text(r.json(), "newDocumentName"));
            return api.docJson(d, r.user.email);
        });
        api.on("POST", "/transient/workspace/documents/delete", r -> {
            Room room = writable(api, r);
            api.deleteAll(folders(api, room, Api.strings(r.json().get("folderPaths"))), docs(api, r, room, Api.strings(r.json().get("documentPaths"))));
            return Api.bulkOk();
        });
        api.on("POST", "/transient/workspace/move", r -> {
            Room room = writable(api, r);
            api.move(api.folderOf(room, r.json(), "", "", "targetPath"), folders(api, room, Api.strings(r.json().get("folderPaths"))),
                    docs(api, r, room, Api.strings(r.json().get("documentPaths"))));
            return Api.bulkOk();
        });
        // the workspace itself (the workspace list's row menu), as /rooms/delete
        api.on("POST", "/transient/workspace/delete", r -> {
            api.roomFor(r, Api.text(r.json(), "workspaceGuid"), true, "ADMIN").deleted = new Date();
            return Api.bulkOk();
        });
    }

    /** The workspace named by the body's workspaceGuid, where the caller may change its folders and documents. */
    static Room writable(Api api, Api.Req r) {
        return api.roomFor(r, Api.text(r.json(), "workspaceGuid"), true, "ADMIN", "CONTRIBUTOR");
    }

    /** The workspace's folders by their paths (or their uuids: the app names a moved folder by the uuid that it keeps). */
    static List<Folder> folders(Api api, Room room, List<String> paths) {
        List<Folder> l = new ArrayList<>();
        for (String p : paths)
            l.add(api.folderOf(room, Api.o(api.store.folder(p) != null ? "folderGuid" : "path", p), "folderGuid", "", "path"));
        return l;
    }

    /** The workspace's documents by their paths (or their guids: the app names a deleted or moved document by the guid that it keeps). */
    static List<Doc> docs(Api api, Api.Req r, Room room, List<String> paths) {
        List<Doc> l = new ArrayList<>();
        for (String p : paths) {
            Doc d = api.docRef(room, p);
            l.add(api.docFor(r, d == null ? null : d.guid, null));
        }
        return l;
    }
}
