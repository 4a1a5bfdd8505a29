/*
 * Replacement document server (stubs/server): the advanced search (POST /search) that the app's
 * search screen asks for once the server's version has it. Registered by Api.routes().
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class SearchRoutes {
    private SearchRoutes() { }

    static void register(Api api) {
        // The documents the user may view whose name holds each word of the search string, within
        // the location (a workspace, a folder and what lies in it, or all) and the filters; the
        // autocomplete (as the user types) answers the same way, a page of them.
        Api.Handler search = r -> {
            JsonNode b = r.json();
            String context = Api.text(b, "locationContext");
            List<String> words = new ArrayList<>();
            for (String w : String.valueOf(b.path("searchString").asText("")).toLowerCase(Locale.ROOT).split("\\s+")) if (!w.isEmpty()) words.add(w);
            List<ObjectNode> found = new ArrayList<>();
            for (Store.Doc d : api.store.db.docs) {
                if (d.deleted != null || !api.rights(r.user.email, d).contains("view")) continue;
                if ("WORKSPACE".equals(context) && b.hasNonNull("workspaceId") && d.roomId != b.path("workspaceId").asInt()) continue;
                if ("FOLDER".equals(context) && b.hasNonNull("folderId") && !within(api.store, d.folderId, b.path("folderId").asInt())) continue;
                String name = d.name.toLowerCase(Locale.ROOT);
                boolean match = true;
                for (String w : words) match &= name.contains(w);
                for (JsonNode f : b.path("searchFilters")) match &= matches(api, d, f.path("filterName").asText(), f.path("filterValue").asText("").toLowerCase(Locale.ROOT));
                if (match) found.add(api.docJson(d, r.user.email));
            }
            JsonNode p = b.path("pagination");
            return Api.page(found, p.get("pageNumber"), p.get("pageSize"));
        };
        api.on("POST", "/search", search);
        api.on("POST", "/search/autocomplete", search);
    }

    /** Whether the folder is the given one or lies in it. */
    private static boolean within(Store store, int folderId, int ancestor) {
        for (Store.Folder f = store.folder(folderId); f != null; f = f.parentId == null ? null : store.folder(f.parentId)) {
            if (f.id == ancestor) return true;
        }
        return false;
    }

    /** One filter: the workspace's, the folder's or the file's name, or the uploader (BY, FROM) or a recipient (TO) by name or e-mail. */
    private static boolean matches(Api api, Store.Doc d, String filter, String value) {
        switch (filter) {
            case "WORKSPACE": {
                Store.Room room = api.store.room(d.roomId);
                return room != null && room.name.toLowerCase(Locale.ROOT).contains(value);
            }
            case "FOLDER": {
                Store.Folder folder = api.store.folder(d.folderId);
                return folder != null && folder.name.toLowerCase(Locale.ROOT).contains(value);
            }
            case "FILE":
                return d.name.toLowerCase(Locale.ROOT).contains(value);
            case "BY":
            case "FROM":
                return person(api, d.creator, value);
            case "TO":
                for (Store.Notification n : api.store.db.notifications) if (d.guid.equals(n.docGuid) && "SHARE".equals(n.type) && person(api, n.email, value)) return true;
                return false;
            default:
                return true;
        }
    }

    private static boolean person(Api api, String email, String value) {
        Store.User u = api.store.user(email);
        return email != null && (email.toLowerCase(Locale.ROOT).contains(value) || u != null && u.fullName != null && u.fullName.toLowerCase(Locale.ROOT).contains(value));
    }
}
