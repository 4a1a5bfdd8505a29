/*
 * Replacement document server (stubs/server): the routes that the app's screens need
 * beyond Api's own (contact support, the sign-in page's branding, the
 * notification choices, a workspace's notifications). Registered by Api.routes().
 */
package docserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

final class ScreensRoutes {
    private ScreensRoutes() { }

    /** The kinds of notification that a device's settings turn on and off. */
    private static final String[] NOTIFIED = {"commentMentioned", "commentReplied", "sharedFile", "editFile", "pendingPermissionRequest", "otherNotifications"};

    static void register(Api api) {
        // A message to the organisation's support goes to the outbox file, as the server's mails do.
        api.on("POST", "/organizations/support/email/send", r -> {
            String body = Api.text(r.json(), "emailBody");
            if (body == null || body.isBlank()) throw Api.fail(400, "INVALID_INPUT", 120, "emailBody is required");
            String mail = "To: support@" + r.base.replaceFirst("https?://", "") + "\nFrom: " + r.user.email
                    + "\nSubject: Support request from " + r.user.fullName + "\n\n" + body + "\n\n";
            Files.write(api.outbox.toPath(), mail.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return "success";
        });
        // The sign-in page's branding: the organization has none of its own (no logo).
        api.anon("POST", "/organizations/customizations/subdomain/default/list",
                r -> Api.o("defaultCustomizations", Api.o(), "subdomainCustomizations", Api.o()));
        // The device's notification choices in the settings: every kind is notified until the user turns one off.
        api.on("POST", "/notifications/user/device/notifications/settings/list", r -> {
            com.fasterxml.jackson.databind.node.ObjectNode out = Api.o("deviceType", Api.text(r.json(), "deviceType"));
            for (String kind : NOTIFIED) out.put(kind, r.user.notificationsOff == null || !r.user.notificationsOff.contains(kind));
            return out;
        });
        api.on("POST", "/notifications/user/device/notifications/settings/set", r -> {
            if (r.user.notificationsOff == null) r.user.notificationsOff = new java.util.TreeSet<>();
            for (String kind : NOTIFIED) {
                if (!r.json().hasNonNull(kind)) continue;
                if (r.json().get(kind).asBoolean()) r.user.notificationsOff.remove(kind); else r.user.notificationsOff.add(kind);
            }
            return Api.bulkOk();
        });
        // A workspace's notifications, turned on and off from its row menu (and read back as its enabledWorkspaceNotifications).
        api.on("POST", "/notifications/user/workspace/notifications/settings/set", r -> {
            for (com.fasterxml.jackson.databind.JsonNode s : r.json().path("userWorkspaceNotificationsSettings")) {
                String key = r.user.email + "|" + Api.text(s, "workspaceUuid");
                if (s.path("notificationsEnabled").asBoolean(true)) api.store.db.quietRooms.remove(key); else api.store.db.quietRooms.add(key);
            }
            return Api.bulkOk();
        });
    }
}
