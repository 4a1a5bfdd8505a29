/*
 * Replacement document server (stubs/server): the routes the collaboration screens need beyond
 * Api's own: people suggested while typing (comments' @mentions, the composer's address book),
 * the history of resolved access requests, people and groups given to a document, a workspace or
 * a folder, and a document or its annotations shared in its workspace. Paths and bodies follow
 * the app's web API clients (ValnoRoWebApiClientImpl, ValnoRoWebApiClientForCMISImpl); every
 * reply is computed from the store.
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
            List<ObjectNode> l = new ArrayList<>();
            if (types.isEmpty() || types.contains("USER"))
                for (User u : people(store, r.user, prefix, b.path("showOnlyFromMyOrg").asBoolean(true)))
                    l.add(cls("PermittedEntitySuggestionJson", o("address", u.email, "name", u.fullName, "entityType", "USER")));
            String roomId = text(b, "roomGuid") != null ? text(b, "roomGuid") : text(b, "roomId");
            if (roomId != null && types.contains("GROUP")) {
                Room room = api.roomFor(r, roomId, false);
                for (Group g : store.db.groups)
                    if (g.roomId == room.id && g.name.toLowerCase().contains(prefix))
                        l.add(cls("PermittedEntitySuggestionJson", o("address", g.name, "name", g.name, "entityType", "GROUP")));
            }
            return list(l);
        });

        // the organization's address book as the composer asks it while an address is typed (?prefix=): its people, each by address
        api.on("GET", "/organizations/autocomplete/exchange", r -> {
            List<ObjectNode> l = new ArrayList<>();
            for (User u : people(store, r.user, r.p("prefix") == null ? "" : r.p("prefix").toLowerCase(), true))
                l.add(o("name", u.email, "distributionList", false));
            ObjectNode n = o("totalContacts", l.size());
            n.set("items", OUT.valueToTree(l));
            return n;
        });

        // what a document sent to people gets unless the sender changes it, and what a grant in a workspace gets when none is named (Api.grant);
        // no default expiration is left out, not null (the app's parser takes a present defaultExpirationDays for a number)
        api.on("POST", "/organizations/permission/default/exchange/list", r -> {
            ObjectNode n = Store.MAPPER.valueToTree(store.db.policy.exchangePermissions);
            if (n.path("defaultExpirationDays").isNull()) n.remove("defaultExpirationDays");
            return n;
        });
        api.on("POST", "/organizations/permission/default/workspace/list", r -> o("canPrint", false, "canEdit", false, "canCopy", false,
                "canDownloadOriginal", false, "canDownloadProtected", true, "isWatermark", false, "isComment", true, "isSpotlight", false,
                "isProgrammaticAccess", false, "permissionTemplateName", api.templateName(false, false, false, false)));

        // the organization's built-in workspace roles; their names are what the app sends as a role (see role())
        api.on("POST", "/organizations/rooms/roles/list", r -> {
            List<ObjectNode> l = new ArrayList<>();
            String[][] roles = {{"Administrator", "ADM", "VIEW_ROOM VIEW_ALL_DOCS OPEN_ALL_DOCS UPLOAD_DOCUMENT UPDATE_ALL_DOCS DELETE_ALL_DOCS CRU_FOLDERS MOVE_DOCS_FOLDERS"
                    + " VIEW_GROUPS CRUD_GROUPS VIEW_PERMISSIONS EDIT_PERMISSIONS EDIT_ENTITIES_PERMISSIONS SHARE_ROOM DELETE_ROOM CAN_APPROVE_PERMISSION_REQUESTS SEND_EMAILS"},
                    {"Contributor", "CON", "VIEW_ROOM VIEW_ALL_DOCS OPEN_ALL_DOCS UPLOAD_DOCUMENT UPDATE_ALL_DOCS CRU_FOLDERS SEND_EMAILS"}, {"Visitor", "VIS", "VIEW_ROOM"}};
            for (String[] role : roles)   // what each may do follows the server's ADMIN, CONTRIBUTOR and VIEWER rules (Api.role, canWrite, canManage)
                l.add(cls("ListOrganizationWorkspaceRolesResponseJson", o("uuid", role[1].toLowerCase() + "-role", "name", role[0], "acronym", role[1], "isBuiltIn", true,
                        "roomCapabilities", List.of(role[2].split(" ")))));
            return list(l);
        });

        // users, a group (made in the workspace if new, with its members) or a domain given access to documents, with a template's rights
        api.on("POST", "/rooms/documents/entity/add", r -> {
            JsonNode b = r.json();
            Room room = api.roomFor(r, text(b, "roomGuid") != null ? text(b, "roomGuid") : text(b, "roomId"), true, "ADMIN");
            List<Doc> docs = api.selectedDocs(r, b, room);
            ObjectNode set = templateRights(api, b.path("permissionsTemplate"));
            if (b.hasNonNull("expirationDate")) set.set("expirationDate", b.get("expirationDate"));
            else set.put("neverExpires", true);
            List<String[]> to = api.entities(b.get("roomEntities"));
            if (b.hasNonNull("permittedEntity")) to.addAll(api.entities(OUT.createArrayNode().add(b.get("permittedEntity"))));
            for (String[] e : to) {
                if ("GROUP".equals(e[1])) addGroup(api, room, e[0], b.path("groupMembers"));
                for (Doc d : docs) {
                    api.grant(set, d.guid, null, e[0], e[1]);
                    if ("USER".equals(e[1]) && b.path("isSendMail").asBoolean(false))
                        api.notify(e[0].toLowerCase(), "SHARE", "A document was shared with you", r.user.email, d, text(b, "emailMessage"));
                }
            }
            return bulkOk();
        });

        // users, a domain or groups (made in the workspace if new, with their members and managers) given the workspace's role
        // named (its people then, with the permission chosen), or, on a folder below the workspace's top, that folder's rights
        api.on("POST", "/rooms/folders/entity/add", r -> {
            JsonNode b = r.json();
            Room room = api.roomFor(r, text(b, "roomGuid") != null ? text(b, "roomGuid") : text(b, "roomId"), true, "ADMIN");
            Folder folder = api.folderOf(room, b.path("folderPathOrId"), "folderGuid", "folderId", "path");
            String role = role(text(b, "role"));
            List<String[]> to = api.entities(b.get("roomEntities"));
            if (b.hasNonNull("permittedEntity")) to.addAll(api.entities(OUT.createArrayNode().add(b.get("permittedEntity"))));
            for (String[] e : to) if ("GROUP".equals(e[1])) addGroup(api, room, e[0], b.path("groupMembers"));
            for (JsonNode g : b.path("roomGroups")) to.add(new String[]{addGroup(api, room, text(g, "groupName"), g).name, "GROUP"});
            for (String[] e : to) {
                String entity = "USER".equals(e[1]) ? e[0].toLowerCase() : e[0];
                if (folder.parentId == null) api.addMember(room, entity, e[1], role, r.user.email, b.path("isSendMail").asBoolean(false) ? text(b, "emailMessage") : null);
                if (folder.parentId != null || b.hasNonNull("newPermissions") && !"ADMIN".equals(role)) api.grant(b.path("newPermissions"), null, folder.uuid, entity, e[1]);
            }
            return bulkOk();
        });

        // a workspace document, or the caller's annotations of it, shared with people of the workspace: those named, the members of the
        // groups named (the workspace's or those granted on the document), its administrators or all its people; each of them who may
        // view the document is told, with the message
        api.on("POST", "/documents/([^/]+)/(annotations/)?share", r -> {
            JsonNode b = r.json();
            Doc d = api.docFor(r, r.g(1), null);
            Set<String> to = new LinkedHashSet<>();
            for (String e : strings(b.get("userAddressesToShareWith"))) to.add(e.toLowerCase());
            List<String> groups = strings(b.get("groupsToShareWith"));
            for (Member m : store.db.members) {
                if (m.roomId != d.roomId || !(b.path("shareWithAllWorkspaceGroups").asBoolean(false)
                        || b.path("shareWithWorkspaceAdmins").asBoolean(false) && "ADMIN".equals(m.role) || groups.contains(m.entity))) continue;
                if ("USER".equals(m.type)) to.add(m.entity);
                for (Group g : store.db.groups) if (g.roomId == d.roomId && g.name.equalsIgnoreCase(m.entity)) to.addAll(g.members);
            }
            for (Group g : store.db.groups) if (g.roomId == d.roomId && groups.contains(g.name)) to.addAll(g.members);   // also a group granted on the document only
            for (String email : to)
                if (api.rights(email, d).contains("view"))
                    api.notify(email, "SHARE", r.m.group(2) == null ? "A document was shared with you" : "Annotations were shared with you", r.user.email, d, text(b, "mailBody"));
            return bulkOk();
        });

        // requests resolved in the last days, on what the caller may resolve
        // (those of external-repository workspaces under their own routes, as the pending ones are: Api.listRequests)
        api.on("POST", "/documents/permissions/requests/listLastResolve", r -> lastResolved(api, r, true, false));
        api.on("POST", "/rooms/folders/permissions/requests/listLastResolve", r -> lastResolved(api, r, false, false));
        api.on("POST", "/transient/workspace/documents/permissions/requests/listLastResolve", r -> lastResolved(api, r, true, true));
        api.on("POST", "/transient/workspace/folder/permissions/requests/listLastResolve", r -> lastResolved(api, r, false, true));
        // iManage workspaces: this server holds none, so none were resolved there
        api.on("POST", "/imanage/workspace/documents/permissions/requests/listLastResolve", r -> list(List.of()));
        api.on("POST", "/imanage/workspace/folder/permissions/requests/listLastResolve", r -> list(List.of()));
    }

    /** The users (of the caller's organization only, when asked so) whose address or name holds the lower-case prefix. */
    static List<User> people(Store store, User caller, String prefix, boolean ownOrganization) {
        String domain = caller.email.substring(caller.email.indexOf('@'));
        List<User> l = new ArrayList<>();
        for (User u : store.db.users.values())
            if ((!ownOrganization || u.email.endsWith(domain)) && (u.email.contains(prefix) || (u.fullName != null && u.fullName.toLowerCase().contains(prefix)))) l.add(u);
        return l;
    }

    /** The workspace role of the organization's role of that name, or of the app's built-in one (ADMINS, CONTRIBUTORS); Visitor for any other. */
    static String role(String name) {
        String n = String.valueOf(name).toUpperCase();
        return n.startsWith("ADMIN") ? "ADMIN" : n.startsWith("CONTRIBUTOR") ? "CONTRIBUTOR" : "VIEWER";
    }

    /** The rights of the organization's template of that name (the first template, view only, when none is named), with its watermark and comment choices. */
    static ObjectNode templateRights(Api api, JsonNode t) {
        Store.Policy.PermissionTemplate chosen = api.store.db.policy.templates.get(0);
        for (Store.Policy.PermissionTemplate p : api.store.db.policy.templates) if (p.name.equals(text(t, "templateName"))) chosen = p;
        return o("print", chosen.canPrint, "copy", chosen.canCopy, "edit", chosen.canEdit, "downloadOriginal", chosen.canDownloadOriginal,
                "watermark", t.path("watermark").asBoolean(false), "comment", t.path("comment").asBoolean(false));
    }

    /** The workspace's group of that name, made if new, with the given members and managers added. */
    static Group addGroup(Api api, Room room, String name, JsonNode members) {
        Group group = null;
        for (Group g : api.store.db.groups) if (g.roomId == room.id && g.name.equalsIgnoreCase(name)) group = g;
        if (group == null) {
            group = new Group(); group.roomId = room.id; group.name = name;
            api.store.db.groups.add(group);
        }
        for (String[] e : api.entities(members.get("membersList"))) group.members.add(e[0].toLowerCase());
        for (String[] e : api.entities(members.get("managersList"))) { group.members.add(e[0].toLowerCase()); group.managers.add(e[0].toLowerCase()); }
        return group;
    }

    /** The requests resolved in the last days on documents (or folders) of local workspaces, or of external ones (each with its workspace's uuid). */
    static ObjectNode lastResolved(Api api, Api.Req r, boolean docs, boolean external) {
        Store store = api.store;
        int days = r.json().path("numberOfLastDaysToShowRequestsFrom").asInt(7);
        Date since = new Date(System.currentTimeMillis() - days * 24L * 3600_000L);
        String kind = external ? "Transient" : "";
        List<ObjectNode> l = new ArrayList<>();
        for (PermRequest q : store.db.requests) {
            if ("NONE".equals(q.action) || (q.docGuid != null) != docs || q.resolved.before(since) || !api.canResolve(r.user.email, q)) continue;
            Room room = store.room(docs ? store.doc(q.docGuid).roomId : store.folder(q.folderUuid).roomId);
            if (external != (room != null && room.repository != null)) continue;
            ObjectNode n = o("requesterEmail", q.requester, "requestType", q.type, "adminAddress", q.resolvedBy, "actionTaken", q.action,
                    "actionDate", q.resolved, "requestDate", q.date, "userMessage", q.message, "workspaceUuid", room == null ? null : room.uuid);
            if (docs) {
                Doc d = store.doc(q.docGuid);
                n.setAll(o("docUUID", d.guid, "documentName", d.name, "roomId", room == null ? null : room.id, "roomName", room == null ? null : room.name,
                        "folderPath", room == null ? null : store.path(store.folder(d.folderId))));
                l.add(cls("LastResolved" + kind + "DocumentPermissionRequestResultJson", n));
            } else {
                Folder f = store.folder(q.folderUuid);
                n.setAll(o("roomId", room.id, "roomName", room.name, "folderPath", f.parentId == null ? "/" : store.path(f)));
                l.add(cls("LastResolved" + kind + "FolderPermissionRequestResultJson", n));
            }
        }
        return list(l);
    }
}
