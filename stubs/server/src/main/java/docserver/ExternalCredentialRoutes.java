/*
 * Replacement document server (stubs/server): the sign-in that an external workspace keeps for its repository.
 * A workspace whose saved credentials its repository refuses (the seed's "credentialsRefused")
 * is answered with externalRepositoryCloudStatus AUTHENTICATION_ERROR (Api.roomJson), and its admin saves them
 * again (the app's Reconnect): credentials that the repository's own sign-in (the seed repository's "user",
 * "password") refuses get the code the app reads (10601), right ones clear the status. A workspace made in such a
 * repository is checked the same way. Registered by Api.routes().
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;

final class ExternalCredentialRoutes {
    private ExternalCredentialRoutes() { }

    static void register(Api api) {
        api.on("POST", "/transient/workspace/credentials/save", r -> {
            Store.Room room = api.roomFor(r, Api.text(r.json(), "workspaceGuid"), true, "ADMIN");
            if (api.repository(room.repository) != null) check(api.repository(room.repository), r.json());
            room.credentialsRefused = false;
            return api.folderJson(api.store.folder(room.rootFolder), r.user.email, false);
        });
    }

    /** Credentials given for a workspace in the repository: refused unless they are its sign-in (where it has one). */
    static void check(Store.Repository repo, JsonNode b) {
        if (repo.user != null && !(repo.user.equals(Api.text(b, "userName")) && String.valueOf(repo.password).equals(Api.text(b, "password"))))
            throw Api.fail(400, "EXTERNAL_REPOSITORY_AUTHENTICATION_FAILED", 10601, "The repository refused these credentials");
    }
}
