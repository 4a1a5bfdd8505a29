/*
 * Replacement document server (stubs/server): the routes the collaboration screens need beyond
 * Api's own: people suggested while typing (comments' @mentions), the history of resolved access
 * requests, and groups given to a document. Paths and bodies follow the app's web API clients
 * (ValnoRoWebApiClientImpl, ValnoRoWebApiClientForCMISImpl); every reply is computed from the store.
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import docserver.Store.*;

import static docserver.Api.*;

final class CollabRoutes {

    private CollabRoutes() { }

    static void register(Api api) {
        Store store = api.store;

        // users (and, in a workspace, its groups) whose address or name holds the typed prefix
        api.on("POST", "/organizations/autocomplete", r -> {
            JsonNode b = r.json();
            String prefix = text(b, "prefix") == null ? "" : text(b, "prefix").toLowerCase();
            List<String> types = strings(b.get("entityTypesToSuggest"));
            String domain = r.user.email.substring(r.user.email.indexOf('@'));
            List<ObjectNode> l = new ArrayList<>();
            if (types.isEmpty() || types.contains("USER"))
                for (User u : store.db.users.values()) {
                    if (b.path("showOnlyFromMyOrg").asBoolean(true) && !u.email.endsWith(domain)) continue;
                    if (u.email.contains(prefix) || (u.fullName != null && u.fullName.toLowerCase().contains(prefix)))
                        l.add(cls("PermittedEntitySuggestionJson", o("address", u.email, "name", u.fullName, "entityType", "USER")));
                }
            String roomId = text(b, "roomGuid") != null ? text(b, "roomGuid") : text(b, "roomId");
            if (roomId != null && types.contains("GROUP")) {
                Room room = api.roomFor(r, roomId, false);
                for (Group g : store.db.groups)
                    if (g.roomId == room.id && g.name.toLowerCase().contains(prefix))
                        l.add(cls("PermittedEntitySuggestionJson", o("address", g.name, "name", g.name, "entityType", "GROUP")));
            }
            return list(l);
        });

        // what a document sent to people gets unless the sender changes it, and what a grant in a workspace gets when none is named (Api.grant)
        api.on("POST", "/organizations/permission/default/exchange/list", r -> Store.MAPPER.valueToTree(store.db.policy.exchangePermissions));
        api.on("POST", "/organizations/permission/default/workspace/list", r -> o("canPrint", false, "canEdit", false, "canCopy", false,
                "canDownloadOriginal", false, "canDownloadProtected", true, "isWatermark", false, "isComment", true, "isSpotlight", false,
                "isProgrammaticAccess", false, "permissionTemplateName", api.templateName(false, false, false, false)));

        // requests resolved in the last days, on what the caller may resolve
        api.on("POST", "/documents/permissions/requests/listLastResolve", r -> lastResolved(api, r, true));
        api.on("POST", "/rooms/folders/permissions/requests/listLastResolve", r -> lastResolved(api, r, false));
        // external-repository workspaces: this server holds none, so none were resolved there
        for (String kind : new String[]{"transient", "imanage"}) {
            api.on("POST", "/" + kind + "/workspace/documents/permissions/requests/listLastResolve", r -> list(List.of()));
            api.on("POST", "/" + kind + "/workspace/folder/permissions/requests/listLastResolve", r -> list(List.of()));
        }
    }

    static ObjectNode lastResolved(Api api, Api.Req r, boolean docs) {
        Store store = api.store;
        int days = r.json().path("numberOfLastDaysToShowRequestsFrom").asInt(7);
        Date since = new Date(System.currentTimeMillis() - days * 24L * 3600_000L);
        List<ObjectNode> l = new ArrayList<>();
        for (PermRequest q : store.db.requests) {
            if ("NONE".equals(q.action) || (q.docGuid != null) != docs || q.resolved.before(since) || !api.canResolve(r.user.email, q)) continue;
            ObjectNode n = o("requesterEmail", q.requester, "requestType", q.type, "adminAddress", q.resolvedBy, "actionTaken", q.action,
                    "actionDate", q.resolved, "requestDate", q.date, "userMessage", q.message);
            if (docs) {
                Doc d = store.doc(q.docGuid);
                Room room = d.roomId == 0 ? null : store.room(d.roomId);
                n.setAll(o("docUUID", d.guid, "documentName", d.name, "roomId", room == null ? null : room.id, "roomName", room == null ? null : room.name,
                        "folderPath", room == null ? null : store.path(store.folder(d.folderId))));
                l.add(cls("LastResolvedDocumentPermissionRequestResultJson", n));
            } else {
                Folder f = store.folder(q.folderUuid);
                Room room = store.room(f.roomId);
                n.setAll(o("roomId", room.id, "roomName", room.name, "folderPath", f.parentId == null ? "/" : store.path(f)));
                l.add(cls("LastResolvedFolderPermissionRequestResultJson", n));
            }
        }
        return list(l);
    }
}
