/*
 * Replacement document server (stubs/server): the routes that the app's core jobs need beyond
 * Api's own (a document's annotations, which the offline caching reads before it keeps
 * a document). Registered by Api.routes(). Annotations are kept in memory, per document and user.
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CoreRoutes {
    private CoreRoutes() { }

    /** Document guid to (user address to the annotations that user uploaded, and when). */
    private static final Map<String, Map<String, Object[]>> ANNOTATIONS = new ConcurrentHashMap<>();

    /** Who has annotated the document and when, as a document's annotationsList (the row menu offers Share to those who have). */
    static ObjectNode annotationsList(String guid) {
        ObjectNode list = Api.OUT.createObjectNode();
        ArrayNode records = list.putArray("annotationRecordJsons");
        ANNOTATIONS.getOrDefault(guid, Map.of()).forEach((user, a) ->
                records.add(Api.o("annotatingUserAddress", user, "annotationUpdateDate", a[1])));
        return list;
    }

    /** The annotations of the document by the users that the body asks for (userAddressesAnnotationsToDownload). */
    static ObjectNode annotations(Store.Doc d, JsonNode body) {
        ObjectNode answer = Api.OUT.createObjectNode();
        ArrayNode users = answer.putArray("userAnnotations");
        Map<String, Object[]> kept = ANNOTATIONS.getOrDefault(d.guid, Map.of());
        for (JsonNode user : body.path("userAddressesAnnotationsToDownload")) {
            Object[] a = kept.get(user.asText());
            if (a == null) continue;
            ObjectNode entry = Api.o("userAddress", user.asText(), "updateDate", a[1]);
            entry.set("userAnnotations", (JsonNode) a[0]);
            users.add(entry);
        }
        return answer;
    }

    static void register(Api api) {
        // A user's annotations of a document, as the app uploads them (its JSON), replacing that user's earlier ones.
        api.on("POST", "/documents/([^/]+)/annotations/uploadWithDevice", r -> {
            Store.Doc d = api.docFor(r, r.g(1), "view");
            // the app sends {"annotations": {"documentPageAnnotations": [...]}} and reads that inner object back as userAnnotations
            JsonNode body = r.json().has("annotations") ? r.json().get("annotations") : r.json();
            // each annotation names its author ("Full Name, address"), as the app reads it back
            String author = r.user.fullName == null ? r.user.email : r.user.fullName + ", " + r.user.email;
            for (JsonNode page : body.path("documentPageAnnotations"))
                for (JsonNode a : page.path("pageAnnotations")) ((ObjectNode) a).put("annotatorId", author);
            ANNOTATIONS.computeIfAbsent(d.guid, k -> new LinkedHashMap<>()).put(r.user.email, new Object[]{body, new Date()});
            return "success";
        });
        // All of the user's annotations of the document deleted (the app asks when none of them is left).
        api.on("GET", "/documents/([^/]+)/annotations/delete", r -> {
            Map<String, Object[]> kept = ANNOTATIONS.get(api.docFor(r, r.g(1), "view").guid);
            if (kept != null) kept.remove(r.user.email);
            return "success";
        });
        // Who has annotated the document.
        api.on("GET", "/documents/([^/]+)/annotations/list", r -> {
            return annotationsList(api.docFor(r, r.g(1), "view").guid);
        });
        // The annotations of the users asked for.
        api.on("POST", "/documents/([^/]+)/annotations/download", r -> annotations(api.docFor(r, r.g(1), "view"), r.json()));
    }
}
