package com.solmetro.valnoro.viewer;

import android.accounts.Account;
import android.content.Context;

import com.solmetro.valnoro.TestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Starts the replacement document server for the viewer's jobs and signs a user in as the app does. */
final class ViewerTestSupport {
    static final String EMAIL = "ann@example.com";
    static final String CONTAINER_TOKEN = "container-ann";
    static Process server;
    static int port;
    static File dir;
    /** The server's token of the signed-in user. */
    static String token;

    static synchronized void startServer() throws Exception {
        if (server != null) return;
        dir = Files.createTempDirectory("viewer").toFile();
        Files.write(new File(dir, "report.pdf").toPath(), pdf("Quarterly report", "Second page", "Summary of results"));
        Files.write(new File(dir, "memo.pdf").toPath(), pdf("Please read this memo"));
        Files.write(new File(dir, "minutes.pdf").toPath(), pdf("Board minutes"));
        Files.write(new File(dir, "plan-draft.pdf").toPath(), pdf("Draft plan", "Draft appendix"));
        Files.write(new File(dir, "plan.pdf").toPath(), pdf("Final plan"));
        String seed = "{\"serverVersion\":\"3.6.5\",\"users\":[{\"email\":\"" + EMAIL + "\",\"fullName\":\"Ann Reader\",\"password\":\"pw\",\"containerToken\":\"" + CONTAINER_TOKEN + "\"},{\"email\":\"bob@example.com\"}],"
                + "\"workspaces\":[{\"name\":\"Reports\",\"owner\":\"" + EMAIL + "\",\"members\":{},\"folders\":[\"Q1\",\"Drafts\"],"
                + "\"documents\":[{\"folder\":\"Q1\",\"file\":\"report.pdf\",\"name\":\"report.pdf\"},"
                // plan.pdf given twice: a draft, then its second version
                + "{\"folder\":\"Drafts\",\"file\":\"plan-draft.pdf\",\"name\":\"plan.pdf\"},{\"folder\":\"Drafts\",\"file\":\"plan.pdf\",\"name\":\"plan.pdf\"}]},"
                + "{\"name\":\"Notices\",\"owner\":\"" + EMAIL + "\",\"members\":{},\"folders\":[\"Memos\"],"
                + "\"documents\":[{\"folder\":\"Memos\",\"file\":\"memo.pdf\",\"name\":\"memo.pdf\"}]},"
                // Bob's workspace, where Ann is a viewer: her rights carry a watermark
                + "{\"name\":\"Board\",\"owner\":\"bob@example.com\",\"members\":{\"" + EMAIL + "\":\"VIEWER\"},\"folders\":[\"Minutes\"],"
                + "\"documents\":[{\"folder\":\"Minutes\",\"file\":\"minutes.pdf\",\"name\":\"minutes.pdf\"}]}]}";
        // The organization's settings: its users may be asked to confirm reading documents.
        Files.write(new File(dir, "db.json").toPath(), ("{\"policy\":{\"enableReadConfirmation\":true,"
                + "\"exchanges\":{\"enableReadConfirmation\":true},\"workspaces\":{\"enableReadConfirmation\":true}}}").getBytes(StandardCharsets.UTF_8));
        TestServer started = TestServer.start(dir, seed);
        server = started.process;
        port = started.port;
    }

    static String site() {
        return "localhost:" + port;
    }

    /** The account that a container sign-in leaves: the server's token for the container token, kept by the account manager. */
    static Account signIn(Context context) throws Exception {
        startServer();
        freshProcess();
        // The server's certificate, whatever SSL context an earlier test left as the default.
        token = TestServer.token(site(), TestServer.trust(dir), CONTAINER_TOKEN);
        return TestServer.signIn(context, EMAIL, site(), "https://" + site(), token, "5c0e3a1d2b4f6789");
    }

    /** One call to the server's API as the signed-in user. */
    static com.fasterxml.jackson.databind.JsonNode call(String method, String path, String body) throws Exception {
        return TestServer.call(site(), null, token, method, path, body);
    }

    /** Lets the main looper run what the screens posted while background work goes on, until done() holds or the time is up. */
    static boolean idleUntil(java.util.function.BooleanSupplier done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** The app's process-wide singletons start empty, as in a new process (tests share one JVM). */
    static void freshProcess() throws Exception {
        TestServer.freshProcess();
    }

    /** A small PDF with one line of text on each page, and an outline entry (bookmark) for each page titled with its text. */
    static byte[] pdf(String... pages) {
        return TestServer.pdf(true, pages);
    }
}
