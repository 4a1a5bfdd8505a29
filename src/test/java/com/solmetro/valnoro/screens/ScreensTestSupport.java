package com.solmetro.valnoro.screens;

import android.accounts.Account;
import android.content.Context;

import com.solmetro.valnoro.TestServer;

import java.io.File;
import java.nio.file.Files;

/** Starts the replacement document server for the screens' jobs and signs a user in as the app does. */
final class ScreensTestSupport {
    static final String EMAIL = "ann@example.com";
    static final String CONTAINER_TOKEN = "container-ann";
    static Process server;
    static int port;
    static File dir;

    static synchronized void startServer() throws Exception {
        if (server != null) return;
        dir = Files.createTempDirectory("screens").toFile();
        Files.write(new File(dir, "report.pdf").toPath(), pdf("Quarterly report", "Second page"));
        // a picture, a video and a letter (workspace Media)
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 400; x++) picture.setRGB(x, y, 0x1E5AA0);
        javax.imageio.ImageIO.write(picture, "png", new File(dir, "harbour.png"));
        Files.write(new File(dir, "clip.mp4").toPath(), "a short film".getBytes());
        Files.write(new File(dir, "letter.docx").toPath(), "a letter".getBytes());
        String seed = "{\"serverVersion\":\"3.6.5\",\"users\":[{\"email\":\"" + EMAIL + "\",\"fullName\":\"Ann Reader\",\"password\":\"pw\",\"containerToken\":\"" + CONTAINER_TOKEN + "\"},"
                + "{\"email\":\"bob@example.com\",\"fullName\":\"Bob Sender\",\"password\":\"pw\",\"containerToken\":\"container-bob\"}],"
                + "\"workspaces\":[{\"name\":\"Reports\",\"owner\":\"" + EMAIL + "\",\"members\":{},\"folders\":[\"Q1\"],"
                + "\"documents\":[{\"folder\":\"Q1\",\"file\":\"report.pdf\",\"name\":\"report.pdf\"},{\"folder\":\"\",\"text\":\"Meeting notes\",\"name\":\"notes.txt\"}]},"
                + "{\"name\":\"Media\",\"owner\":\"" + EMAIL + "\",\"members\":{},\"documents\":[{\"file\":\"harbour.png\",\"name\":\"harbour.png\"},"
                + "{\"file\":\"clip.mp4\",\"name\":\"clip.mp4\"},{\"file\":\"letter.docx\",\"name\":\"letter.docx\"}]},"
                + "{\"name\":\"Bob's plans\",\"owner\":\"bob@example.com\",\"members\":{},\"folders\":[\"Drafts\"],"
                + "\"documents\":[{\"folder\":\"Drafts\",\"text\":\"budget\",\"name\":\"budget.txt\"},{\"folder\":\"Drafts\",\"text\":\"agenda\",\"name\":\"agenda.txt\"}]}],"
                + "\"repositories\":[{\"name\":\"Team share\",\"type\":\"CMIS\"}]}";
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
        String token = TestServer.token(site(), trust(), CONTAINER_TOKEN);
        return TestServer.signIn(context, EMAIL, site(), "https://" + site(), token, "5c0e3a1d2b4f6789");
    }

    /** Lets the main looper run what the screens posted while background work goes on, until the condition holds (at most 15 s). */
    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** The screen that the activity started last, built and shown. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        android.content.Intent i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        if (i == null || !i.getComponent().getClassName().equals(type.getName())) throw new AssertionError("started " + i);
        return org.robolectric.Robolectric.buildActivity(type, i).setup().visible().get();
    }

    /**
     * What the home page (HomePageActivity) has done before the user goes on: the account's API manager made, the user's details,
     * keys (ReloadUserDetailTask keeps them in the cache), the workspaces loaded and the Inbox and Sent items counts kept (their lists read them).
     */
    static com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager home(Context context, Account account) throws Exception {
        com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager api = com.solmetro.valnoro.utils.ValnoRoComponentManager.getValnoRoApiManager(context, account);
        api.getSyncingWebAndUpdateCacheApiClient().getUserData();
        api.getSyncingWebAndUpdateCacheApiClient().getUserKeys(context, EMAIL.split("@")[1], EMAIL.split("@")[0]);
        com.solmetro.valnoro.utils.ValnoroUtils.listRoomsByType(api.getSyncedCacheApiClient(), true, false, true);
        com.solmetro.valnoro.utils.ValnoroUtils.updateWorkspacesInSingleton(context, account);
        api.getSyncedCacheApiClient().getTotalNumberOfDocumentsInExchange(true);
        api.getSyncedCacheApiClient().getTotalNumberOfDocumentsInExchange(false);
        return api;
    }

    /** The folder list of Reports/Q1, reached as a user does: the workspace Reports, then a tap on its folder Q1. */
    static com.solmetro.valnoro.activity.FolderAndDocumentListActivity openQ1(Context context, Account account) throws Exception {
        com.solmetro.valnoro.activity.FolderAndDocumentListActivity reports = openReports(context, account);
        android.widget.ListView list = reports.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        com.solmetro.valnoro.activity.FolderAndDocumentListActivity q1 = next(reports, com.solmetro.valnoro.activity.FolderAndDocumentListActivity.class);
        android.widget.ListView rows = q1.findViewById(android.R.id.list);
        waitFor(() -> rows.getChildCount() > 0);
        return q1;
    }

    /** The folder list of the workspace Reports, opened as the workspace list opens it. */
    static com.solmetro.valnoro.activity.FolderAndDocumentListActivity openReports(Context context, Account account) throws Exception {
        return openWorkspace(context, account, "Reports");
    }

    /** The folder list of the workspace of that name, opened as the workspace list opens it. */
    static com.solmetro.valnoro.activity.FolderAndDocumentListActivity openWorkspace(Context context, Account account, String name) throws Exception {
        return openWorkspace(context, account, name, list -> ((android.widget.ListView) list.findViewById(android.R.id.list)).getChildCount() > 0);
    }

    /** The same, waiting until the screen shows what the condition asks (an empty workspace: its empty list's message). */
    static com.solmetro.valnoro.activity.FolderAndDocumentListActivity openWorkspace(Context context, Account account, String name,
            java.util.function.Predicate<android.app.Activity> shown) throws Exception {
        com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager api = home(context, account);
        String room = null;
        for (com.valnoro.api.sdk.json.WorkspaceInfoJson w : com.solmetro.valnoro.api.ValnoroSingleton.getAllWorkspaces()) if (name.equals(w.getName())) room = w.getId();
        android.app.Activity home = org.robolectric.Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        com.solmetro.valnoro.activity.FolderAndDocumentListActivity.startActivity(home, room, null, "", name, null, null,
                api.getWebOnlyApiClient().getUserData(), false, false, "");
        com.solmetro.valnoro.activity.FolderAndDocumentListActivity reports = next(home, com.solmetro.valnoro.activity.FolderAndDocumentListActivity.class);
        waitFor(() -> shown.test(reports));
        return reports;
    }

    /** The device is connected through Wi-Fi. */
    static void onWifi(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** The device has no connection (its Wi-Fi and mobile data are there, disconnected). */
    static void offline(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        for (int type : new int[] {android.net.ConnectivityManager.TYPE_WIFI, android.net.ConnectivityManager.TYPE_MOBILE})
            org.robolectric.Shadows.shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
    }

    /** The window's picture, written to target/NAME.png. */
    static void shot(android.view.Window window, String name) throws Exception {
        android.view.View root = window.getDecorView();
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(b));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/" + name + ".png")) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The row of the list that shows the name. */
    static android.view.View row(android.app.Activity screen, String name) {
        return row((android.widget.ListView) screen.findViewById(android.R.id.list), name);
    }

    static android.view.View row(android.widget.ListView list, String name) {
        // a row below the list's end is scrolled to, as a user does
        for (int p = 0; p <= list.getCount(); p++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.TextView t = list.getChildAt(i).findViewById(com.solmetro.valnoro.R.id.name);
                if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
            }
            if (p < list.getCount()) {
                list.setSelection(p);
                list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(list.getHeight(), android.view.View.MeasureSpec.EXACTLY));
                list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** One call to the server's API as the given user (a container sign-in's token). */
    static com.fasterxml.jackson.databind.JsonNode call(String email, String method, String path, String body) throws Exception {
        String token = TestServer.token(site(), trust(), "container-" + email.substring(0, email.indexOf('@')));
        return TestServer.call(site(), trust(), token, method, path, body);
    }

    static javax.net.ssl.SSLSocketFactory trust() throws Exception {
        return TestServer.trust(dir);
    }

    /** The app's process-wide singletons start empty, as in a new process (tests share one JVM). */
    static void freshProcess() throws Exception {
        TestServer.freshProcess();
    }

    /** A small PDF with one line of text on each page. */
    static byte[] pdf(String... pages) {
        return TestServer.pdf(pages);
    }
}
