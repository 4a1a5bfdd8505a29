/*
 * Replacement document server (stubs/server): the routes of a DROPBOX repository's workspaces.
 * DropBoxOAuthActivity asks for the OAuth parameters, opens the authorize page in its WebView and hands the
 * code that comes back at redirect_uri to createDropboxWorkspace. The authorize page at /dropbox/authorize is
 * a plain stand-in of this server's own for Dropbox's sign-in (no Dropbox is reached): its Allow sends the
 * browser back to redirect_uri with the state given and a new code, its Cancel with error=access_denied.
 * A seed folder marked with a sharedFolderId is a shared-folder invitation until mountDropboxSharedFolder
 * accepts it. Registered by Api.routes().
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class DropboxRoutes {
    private DropboxRoutes() { }

    static void register(Api api) {
        Map<String, String> codes = new HashMap<>();   // an authorization code not yet taken -> the repository it was given for
        api.on("POST", "/transient/workspace/getDropboxOauthParams", r -> {
            Store.Repository repo = dropbox(api, Api.text(r.json(), "externalRepositoryGuid"));
            if (repo == null) throw Api.fail(404, "EXTERNAL_REPOSITORY_NOT_FOUND", 101, "No such repository");
            return Api.o("baseUrl", r.base + "/dropbox", "clientId", repo.uuid, "redirectUri", r.base + "/dropbox_auth_finish");
        });
        api.anon("GET", "^/dropbox/authorize(/allow)?", r -> {
            Store.Repository repo = dropbox(api, r.p("client_id"));
            String back = r.p("redirect_uri"), state = "state=" + URLEncoder.encode(String.valueOf(r.p("state")), StandardCharsets.UTF_8);
            Api.Res res = new Api.Res();
            if (repo == null || !(r.base + "/dropbox_auth_finish").equals(back)) {
                res.status = 400;
                res.type = "text/plain;charset=UTF-8";
                res.body = "Unknown app or redirect_uri".getBytes(StandardCharsets.UTF_8);
            } else if (r.m.group(1) != null) {   // allowed: back to the app with a new code (the last parameter)
                String code = Store.uuid().replace("-", "");
                codes.put(code, repo.uuid);
                res.status = 302;
                res.headers.put("Location", back + "?" + state + "&code=" + code);
            } else {
                String html = "<!DOCTYPE html><html><head><title>Dropbox (stand-in)</title></head><body><h1>Dropbox</h1>"
                        + "<p>A stand-in for Dropbox's sign-in. Valnoro asks to reach the files of " + Sealing.xml(repo.name) + ".</p>"
                        + "<a href=\"" + Sealing.xml("/dropbox/authorize/allow?client_id=" + repo.uuid + "&redirect_uri="
                        + URLEncoder.encode(back, StandardCharsets.UTF_8) + "&" + state) + "\">Allow</a> "
                        + "<a href=\"" + Sealing.xml(back + "?error=access_denied&" + state) + "\">Cancel</a></body></html>";
                res.type = "text/html;charset=UTF-8";
                res.body = html.getBytes(StandardCharsets.UTF_8);
            }
            return res;
        });
        // The workspace of the Dropbox account that the code was given for, named after the user; a code is taken once.
        api.on("POST", "/transient/workspace/createDropboxWorkspace", r -> {
            Store.Repository repo = dropbox(api, Api.text(r.json(), "externalRepositoryGuid"));
            String code = Api.text(r.json(), "oauthCode");
            if (repo == null || code == null || !repo.uuid.equals(codes.remove(code)))
                throw Api.fail(400, "INVALID_AUTHORIZATION_CODE", 10801, "The authorization code is not valid");
            String name = r.user.fullName + "'s Dropbox";
            Store.Room room = api.store.createRoom(api.freeRoomName(r.user.email, name, null), null, r.user.email, false);
            room.repository = repo.uuid;
            room.externalPath = "/";
            return api.roomJson(room, r.user.email);
        });
        // An invitation accepted: the folder is the user's (no longer an invitation); its path in the repository.
        api.on("POST", "/transient/workspace/mountDropboxSharedFolder", r -> {
            JsonNode b = r.json();
            for (Store.Room room : api.visibleRooms(r.user.email)) {
                if (room.repository == null || !room.repository.equals(Api.text(b, "externalRepositoryGuid"))) continue;
                for (Store.Folder f : api.store.db.folders) {
                    if (f.roomId != room.id || f.deleted || f.sharedFolderId == null || !f.sharedFolderId.equals(Api.text(b, "sharedFolderId"))) continue;
                    f.sharedFolderId = null;
                    return Api.o("shared_folder_id", Api.text(b, "sharedFolderId"), "path_lower", Api.repositoryPath(room, api.store.path(f)));
                }
            }
            throw Api.fail(404, "FOLDER_NOT_FOUND", 101, "No such invitation");
        });
    }

    /** The organisation's DROPBOX repository of that uuid, or null. */
    static Store.Repository dropbox(Api api, String uuid) {
        Store.Repository x = api.repository(uuid);
        return x != null && "DROPBOX".equals(x.type) ? x : null;
    }
}
