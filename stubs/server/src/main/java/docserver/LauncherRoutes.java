/*
 * Replacement document server (stubs/server): the servers of the container services that the
 * app's launcher library calls, com.solmetro.gdservice.enterprise.launcher and .presence, written
 * from its clients (DataChannel, SyncStore, PresenceService). Main starts them with
 * --launcher-port P on plain HTTP (the launcher's client takes https for port 443 only); what they
 * keep lives in memory:
 *   GET /launcher/policies, POST (one record, by its "id"), DELETE /launcher/policies/{id}
 *   GET, PUT, DELETE /sync/{key}: one record a key, 404 where there is none
 *   POST /presence/subscriptions {"userid", "notify", "contacts"} (with the push channel's token,
 *   X-Good-GNP-Token) and GET /presence/subscriptions/{notify}?sequence=n: the presence of the
 *   subscription's contacts, {"sequence", "expiry", "contacts": [...]}; errors come in a 200 answer
 *   as the client reads them, {"error": {"errorCode": 3002 (no token) | 2001 (no subscription)}}.
 * The seed gives the users' presence (their "presence" objects) and records ("launcher": {"sync":
 * {key: record}}).
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LauncherRoutes {
    /** Seconds a presence answer holds; the client polls again before then. */
    static final long EXPIRY = 300;

    final HttpServer http;
    private final Map<String, JsonNode> policies = new LinkedHashMap<>();
    private final Map<String, String> records = new HashMap<>();
    private final Map<String, JsonNode> presence = new HashMap<>();
    /** A subscription's notify id to its contacts and the sequence of its last answer. */
    private final Map<String, List<String>> subscriptions = new HashMap<>();
    private final Map<String, Long> sequences = new HashMap<>();

    LauncherRoutes(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::serve);
        http.start();
    }

    int port() {
        return http.getAddress().getPort();
    }

    synchronized void seed(JsonNode seed) {
        for (JsonNode user : seed.path("users")) {
            if (user.has("presence")) {
                presence.put(user.path("email").asText().toLowerCase(), user.get("presence"));
            }
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = seed.path("launcher").path("sync").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> record = it.next();
            records.put(record.getKey(), record.getValue().toString());
        }
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        int status = 200;
        Object answer = null;
        if (path.equals("/launcher/policies") && method.equals("GET")) {
            answer = Api.OUT.createArrayNode().addAll(policies.values());
        } else if (path.equals("/launcher/policies") && method.equals("POST")) {
            JsonNode policy = Store.MAPPER.readTree(body);
            policies.put(policy.path("id").asText(), policy);
            answer = policy;
        } else if (path.startsWith("/launcher/policies/") && method.equals("DELETE")) {
            status = policies.remove(decode(path.substring("/launcher/policies/".length()))) == null ? 404 : 200;
        } else if (path.startsWith("/sync/")) {
            String key = decode(path.substring("/sync/".length()));
            if (method.equals("PUT")) {
                records.put(key, new String(body, StandardCharsets.UTF_8));
            } else if (method.equals("DELETE") ? records.remove(key) == null : !records.containsKey(key)) {
                status = 404;
            }
            answer = method.equals("DELETE") ? null : records.get(key);
        } else if (path.equals("/presence/subscriptions") && method.equals("POST")) {
            JsonNode request = Store.MAPPER.readTree(body);
            if (ex.getRequestHeaders().getFirst("X-Good-GNP-Token") == null) {
                answer = error(3002, "no push channel token");
            } else {
                String notify = request.path("notify").asText();
                subscriptions.put(notify, Api.strings(request.get("contacts")));
                answer = presence(notify);
            }
        } else if (path.startsWith("/presence/subscriptions/") && method.equals("GET")) {
            String notify = decode(path.substring("/presence/subscriptions/".length()));
            answer = subscriptions.containsKey(notify) ? presence(notify) : error(2001, "subscription not found");
        } else {
            status = 404;
        }
        byte[] out = answer == null ? new byte[0]
                : (answer instanceof String ? (String) answer : Api.OUT.writeValueAsString(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** The subscription's contacts as the seed knows them (an unknown one with an error), under its next sequence. */
    private ObjectNode presence(String notify) {
        long sequence = sequences.merge(notify, 1L, Long::sum);
        ObjectNode answer = Api.o("sequence", sequence, "expiry", EXPIRY);
        ArrayNode contacts = answer.putArray("contacts");
        for (String email : subscriptions.get(notify)) {
            JsonNode known = presence.get(email.toLowerCase());
            ObjectNode contact = known == null ? Api.o("error", "CONTACT_NOT_FOUND") : (ObjectNode) known.deepCopy();
            contacts.add(contact.put("email", email));
        }
        return answer;
    }

    private static ObjectNode error(int code, String description) {
        return Api.o("error", Api.o("errorCode", code, "description", description));
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
