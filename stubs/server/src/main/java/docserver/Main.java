/*
 * Replacement document server (stubs/server): start, HTTPS plumbing and seeding. A small working
 * stand-in for the document server the app is a client of (https://SITE/api/3.0/...), written
 * for this project from the app's client code. Start:
 *   java -jar target/docserver.jar --port P [--data DIR] [--truststore FILE] [--seed FILE] [--name HOST,...] [--launcher-port Q]
 * It makes a certificate for localhost (and the --name hosts) at start and writes it to the trust store (PKCS12,
 * password "changeit") that a client JVM is pointed at with -Djavax.net.ssl.trustStore.
 * --launcher-port also starts the launcher's services on plain HTTP (LauncherRoutes).
 */
package docserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;

public class Main {

    public final HttpsServer http;
    public final Api api;
    public final int port;
    /** Host names besides localhost that the certificate names (--name a,b): a site that a device's host setting points here. */
    static String[] names = {};

    /**
     * Starts the server on localhost:port (0 picks a free port). data may be null (memory only);
     * trustStore receives the certificate.
     */
    public Main(int port, File data, File trustStore) throws Exception {
        File work = data != null ? data : java.nio.file.Files.createTempDirectory("docserver").toFile();
        Store store = new Store(data);
        api = new Api(store, new File(work, "outbox.txt"));
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(Sealing.tls(new File(work, "tls"), trustStore, names)));
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        this.port = http.getAddress().getPort();
    }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    private void serve(HttpExchange ex) throws IOException {
        Api.Res res;
        try {
            res = api.handle(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
        } catch (Exception e) {
            e.printStackTrace();
            res = Api.error(500, "INTERNAL_ERROR", 1, String.valueOf(e));
        }
        res.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(res.body); }
    }

    /**
     * Seed file (JSON): {"serverVersion","users":[{"email","fullName","password","auth":"oauth|email","containerToken"}],
     * "workspaces":[{"name","owner","members":{"email":"VIEWER"},"folders":["A","A/B",{"name":"C","sharedFolderId":"id"}],
     * "documents":[{"folder":"A","file":"path"|"text":"...","name":"x.pdf","creator":"email"}]}] (a name given again in its folder: its next version),
     * "repositories":[{"name","type":"CMIS|GEMS_CIFS|...","user","password"}]} (the organisation's external repositories,
     * with the sign-in that the repository itself takes, where it asks for one; a workspace's
     * "repository" (a repository's name) and "path" make it a workspace in that repository, at that path there, and its
     * "credentialsRefused": true one whose saved sign-in the repository refuses until it is saved again;
     * a folder given with a "sharedFolderId" is a Dropbox shared-folder invitation there until it is accepted).
     * Everything goes into the store as if made through the API. Relative file paths are taken
     * from the seed file's folder.
     */
    public void seed(File seedFile) throws Exception {
        JsonNode s = Store.MAPPER.readTree(seedFile);
        synchronized (api) {
            api.serverVersion = s.path("serverVersion").asText(api.serverVersion);
            for (JsonNode u : s.path("users")) {
                api.addUser(u.path("email").asText(), u.path("fullName").asText(null), u.path("password").asText(null),
                        u.path("auth").asText("oauth"), u.path("containerToken").asText(null));
            }
            for (JsonNode x : s.path("repositories")) {
                Store.Repository repo = new Store.Repository();
                repo.uuid = Store.uuid(); repo.name = x.path("name").asText(); repo.type = x.path("type").asText("CMIS");
                repo.user = x.path("user").asText(null); repo.password = x.path("password").asText(null);
                api.store.db.repositories.add(repo);
            }
            for (JsonNode w : s.path("workspaces")) {
                String owner = w.path("owner").asText();
                Store.Room room = api.store.createRoom(w.path("name").asText(), w.path("description").asText(null), owner, false);
                for (Store.Repository repo : api.store.db.repositories)
                    if (repo.name.equals(w.path("repository").asText())) { room.repository = repo.uuid; room.externalPath = w.path("path").asText("/"); room.credentialsRefused = w.path("credentialsRefused").asBoolean(); }
                for (Iterator<Map.Entry<String, JsonNode>> it = w.path("members").fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> m = it.next();
                    Store.Member mem = new Store.Member();
                    mem.roomId = room.id; mem.entity = m.getKey().toLowerCase(); mem.role = m.getValue().asText("VIEWER");
                    api.store.db.members.add(mem);
                }
                for (JsonNode f : w.path("folders")) api.mkdirs(room, f.path("name").asText(f.asText())).sharedFolderId = f.path("sharedFolderId").asText(null);
                for (JsonNode d : w.path("documents")) {
                    byte[] bytes = d.has("file") ? java.nio.file.Files.readAllBytes(
                            seedFile.getAbsoluteFile().getParentFile().toPath().resolve(d.path("file").asText()))
                            : d.path("text").asText("").getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    String content = Store.uuid();
                    api.store.writeBlob(content, 0, bytes);
                    Store.Folder folder = api.mkdirs(room, d.path("folder").asText("/"));
                    String creator = d.path("creator").asText(owner), name = d.path("name").asText();
                    Store.Doc taken = null;   // a name that the folder holds: the document's next version, as an upload of it makes
                    for (Store.Doc x : api.store.db.docs) if (x.roomId == room.id && x.folderId == folder.id && x.name.equalsIgnoreCase(name)) taken = x;
                    if (taken != null) api.store.addVersion(taken, content, creator, name);
                    api.activity(taken != null ? taken : api.store.createDoc(room.id, folder.id, name, creator, content), creator, taken != null ? "UPDATED_DOCUMENT" : "UPLOADED_FILE", "Android");
                }
            }
            api.store.save();
        }
    }

    public static void main(String[] args) throws Exception {
        // a failed start ends the server, whose started threads would keep it running
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> { e.printStackTrace(); System.exit(1); });
        int port = 0;
        Integer launcherPort = null;
        File data = null, trust = new File("docserver-truststore.p12"), seed = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--data": data = new File(args[i + 1]); break;
                case "--truststore": trust = new File(args[i + 1]); break;
                case "--seed": seed = new File(args[i + 1]); break;
                case "--launcher-port": launcherPort = Integer.parseInt(args[i + 1]); break;
                case "--name": names = args[i + 1].split(","); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Main m = new Main(port, data, trust);
        if (seed != null) m.seed(seed);
        if (launcherPort != null) {
            LauncherRoutes launcher = new LauncherRoutes(launcherPort);
            if (seed != null) launcher.seed(Store.MAPPER.readTree(seed));
            System.out.println("launcher services listening on http://localhost:" + launcher.port());
        }
        System.out.println("docserver listening on https://localhost:" + m.port + " trust store " + trust.getAbsolutePath()
                + " outbox " + m.api.outbox.getAbsolutePath());
    }
}
