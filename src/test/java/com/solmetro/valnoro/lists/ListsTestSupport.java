package com.solmetro.valnoro.lists;

import android.accounts.Account;
import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.solmetro.valnoro.TestServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the replacement document server for the list jobs and signs ann in as a container sign-in does. */
final class ListsTestSupport {
    static final String ANN = "ann@example.com";
    static final String BOB = "bob@example.com";
    static final String DORA = "dora@archive.example";   // the only one who sees the external workspace Ledger
    /** The version the server tells (the home page's Shared with me section needs 7.0.0); set before the first sign-in. */
    static String serverVersion = "3.6.5";
    static Process server;
    static int port;
    static File dir;
    static String token;

    static synchronized void startServer() throws Exception {
        if (server != null) return;
        dir = Files.createTempDirectory("lists").toFile();
        String seed = "{\"serverVersion\":\"" + serverVersion + "\",\"users\":[{\"email\":\"" + ANN + "\",\"fullName\":\"Ann Lister\",\"password\":\"pw\",\"containerToken\":\"container-ann\"},"
                + "{\"email\":\"" + BOB + "\",\"fullName\":\"Bob Sender\",\"password\":\"pw\",\"containerToken\":\"container-bob\"},"
                + "{\"email\":\"" + DORA + "\",\"password\":\"pw\",\"containerToken\":\"container-dora\"}],"
                + "\"workspaces\":["
                + "{\"name\":\"Reports\",\"owner\":\"" + ANN + "\",\"members\":{},\"folders\":[\"Budget/Q1\",\"Archive\",\"Minutes\"],"
                + "\"documents\":[{\"folder\":\"Budget\",\"name\":\"plan.txt\",\"text\":\"the plan\"},{\"folder\":\"Budget/Q1\",\"name\":\"q1.txt\",\"text\":\"q1\"},"
                + "{\"folder\":\"\",\"name\":\"notes.txt\",\"text\":\"notes\"},{\"folder\":\"\",\"name\":\"agenda.txt\",\"text\":\"agenda\"}]},"
                + "{\"name\":\"Acme v Smith\",\"owner\":\"" + ANN + "\",\"repository\":\"Legal DMS\",\"path\":\"/matters/acme\",\"folders\":[\"Pleadings\"],"
                + "\"documents\":[{\"folder\":\"\",\"name\":\"memo.txt\",\"text\":\"memo\"}]},"
                + "{\"name\":\"Baker Estate\",\"owner\":\"" + ANN + "\",\"repository\":\"Firm DMS\",\"path\":\"/matters/baker\",\"folders\":[\"Wills\",\"Wills/Old\"],"
                + "\"documents\":[{\"folder\":\"Wills\",\"name\":\"Will.txt\",\"text\":\"will\"},{\"folder\":\"Wills\",\"name\":\"Codicil.txt\",\"text\":\"codicil\"},"
                + "{\"folder\":\"Wills\",\"name\":\"Draft.txt\",\"text\":\"draft\"}]},"
                + "{\"name\":\"Design\",\"owner\":\"" + ANN + "\",\"members\":{},\"folders\":[\"Plans\",\"Sketches\",\"Old\"],"
                + "\"documents\":[{\"folder\":\"\",\"name\":\"logo.txt\",\"text\":\"logo\"},{\"folder\":\"Plans\",\"name\":\"brief.txt\",\"text\":\"brief\"}]},"
                + "{\"name\":\"Ledger\",\"owner\":\"" + DORA + "\",\"repository\":\"Archive share\",\"path\":\"/sites/ledger\",\"credentialsRefused\":true}],"
                + "\"repositories\":[{\"name\":\"Team share\",\"type\":\"CMIS\"},{\"name\":\"Archive share\",\"type\":\"CMIS\",\"user\":\"dora.share\",\"password\":\"opensesame\"},"
                + "{\"name\":\"Legal DMS\",\"type\":\"IMANAGE\",\"user\":\"jdoe\",\"password\":\"dms-pass\"},{\"name\":\"Firm DMS\",\"type\":\"IMANAGE\",\"user\":\"jdoe\",\"password\":\"dms-pass\"},{\"name\":\"Team box\",\"type\":\"DROPBOX\"}]}";
        TestServer started = TestServer.start(dir, seed);
        server = started.process;
        port = started.port;
    }

    static String site() {
        return "localhost:" + port;
    }

    /** The account that ann's container sign-in leaves: the server's token, kept by the app's account manager. */
    static Account signIn(Context context) throws Exception {
        return signIn(context, ANN, "container-ann");
    }

    static Account signIn(Context context, String email, String containerToken) throws Exception {
        startServer();
        freshProcess();
        token = TestServer.token(site(), TestServer.trust(dir), containerToken);
        Account account = TestServer.signIn(context, email, site(), "https://" + site(), token, "3a5c7e9b1d2f4680");
        // The start (LaunchActivity) builds the account's API manager that the list screens use.
        com.solmetro.valnoro.utils.ValnoRoComponentManager.getValnoRoApiManager(context, account);
        return account;
    }

    /** The app's process-wide singletons start empty, as in a new process (tests share one JVM). */
    static void freshProcess() throws Exception {
        TestServer.freshProcess();
    }

    /** One call to the server's API as ann. */
    static JsonNode call(String method, String path, String body) throws Exception {
        return callAs(token, method, path, body);
    }

    static JsonNode callAs(String bearer, String method, String path, String body) throws Exception {
        return TestServer.call(site(), TestServer.trust(dir), bearer, method, path, body);
    }

    /** A short tap on the row at the position, as a finger gives it (the rows open on ACTION_UP of their touch listener). */
    static void tapRow(android.widget.ListView list, int position) {
        android.view.View row = row(list, position);
        android.view.View target = row.findViewById(com.solmetro.valnoro.R.id.shem);
        long t = android.os.SystemClock.uptimeMillis();
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The row view at the position, scrolled into view. */
    static android.view.View row(android.widget.ListView list, int position) {
        list.setSelection(position);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(list.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Saves the screen as a PNG under target/ (under @GraphicsMode(NATIVE) it is drawn as a device draws it). */
    static void snap(android.app.Activity activity, String name) throws Exception {
        snap(activity.getWindow().getDecorView(), name);
    }

    static void snap(android.view.View screen, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (OutputStream out = new java.io.FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts that the view shows, in order. */
    static List<String> texts(android.view.View v) {
        List<String> out = new java.util.ArrayList<>();
        if (v.getVisibility() != android.view.View.VISIBLE) return out;
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) out.add(((android.widget.TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup) {
            for (int n = 0; n < ((android.view.ViewGroup) v).getChildCount(); n++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(n)));
        }
        return out;
    }

    /** The names of the rows that the list shows. */
    static List<String> names(android.widget.ListAdapter adapter) {
        List<String> names = new java.util.ArrayList<>();
        for (int n = 0; n < adapter.getCount(); n++) names.add(((com.solmetro.valnoro.model.FolderOrDocument) adapter.getItem(n)).getName());
        return names;
    }

    /** The workspace list as the drawer's item opens it (NavigationListAdapter), once it shows the server's workspaces. */
    static com.solmetro.valnoro.activity.WorkspaceListActivity workspaceList(Context context, Account account) throws Exception {
        android.content.Intent i = new android.content.Intent(context, com.solmetro.valnoro.activity.WorkspaceListActivity.class);
        i.putExtra("activeAccount", account);
        com.solmetro.valnoro.activity.WorkspaceListActivity screen = org.robolectric.Robolectric.buildActivity(com.solmetro.valnoro.activity.WorkspaceListActivity.class, i).setup().get();
        waitFor(() -> screen.getListAdapter().getCount() >= 3);
        return screen;
    }

    /** The drawer's item of that repository tapped, once the drawer lists it: the list shows its workspaces. */
    static com.solmetro.valnoro.model.DrawerItem openRepository(com.solmetro.valnoro.activity.WorkspaceListActivity screen, String name) throws Exception {
        com.solmetro.valnoro.adapter.NavigationListAdapter drawer = screen.getNavListAdapter();
        int[] repository = {-1};
        waitFor(() -> {
            for (int n = 0; n < drawer.getCount(); n++) if (name.equals(((com.solmetro.valnoro.model.DrawerItem) drawer.getItem(n)).getDisplayName())) repository[0] = n;
            return repository[0] >= 0;
        });
        drawer.getView(repository[0], null, new android.widget.LinearLayout(screen)).performClick();
        return (com.solmetro.valnoro.model.DrawerItem) drawer.getItem(repository[0]);
    }

    /** Taps the row of that name and opens the folder list that the tap starts, once it has loaded. */
    static com.solmetro.valnoro.activity.FolderAndDocumentListActivity open(com.solmetro.valnoro.activity.base.AbstractBaseListActivity from, String name) throws Exception {
        int[] position = {-1};
        waitFor(() -> {   // the list may still be taking the server's answer
            android.widget.ListAdapter adapter = from.getListAdapter();
            for (int n = 0; n < adapter.getCount(); n++) {
                Object item = adapter.getItem(n);
                String itemName = item instanceof com.valnoro.api.sdk.json.WorkspaceInfoJson ? ((com.valnoro.api.sdk.json.WorkspaceInfoJson) item).getName()
                        : ((com.solmetro.valnoro.model.FolderOrDocument) item).getName();
                if (name.equals(itemName)) position[0] = n;
            }
            return position[0] >= 0;
        });
        tapRow(from.getBaseListView(), position[0]);
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        com.solmetro.valnoro.activity.FolderAndDocumentListActivity list = org.robolectric.Robolectric.buildActivity(com.solmetro.valnoro.activity.FolderAndDocumentListActivity.class, intent).setup().get();
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        return list;
    }

    /** The list of the drawer's filter or exchange item (NavigationListAdapter: Inbox "-1", Sent "-2", Recent "-5", Pending acknowledgement "-6"), once loaded. */
    static com.solmetro.valnoro.activity.FolderAndDocumentListActivity filter(android.app.Activity from, String id, java.util.function.Predicate<List<String>> loaded) throws Exception {
        com.solmetro.valnoro.activity.FolderAndDocumentListActivity.startActivity(from, id, null, "", id, null, null,
                com.solmetro.valnoro.utils.ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().getUserData(), false, false, "");
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        com.solmetro.valnoro.activity.FolderAndDocumentListActivity list = org.robolectric.Robolectric.buildActivity(com.solmetro.valnoro.activity.FolderAndDocumentListActivity.class, intent).setup().get();
        waitFor(() -> list.getListAdapter() != null && !names(list.getListAdapter()).contains(null) && loaded.test(names(list.getListAdapter())));
        return list;
    }

    /** Lets the main looper run what the screens posted until the condition holds (background tasks finish), 10 s at most. */
    static boolean waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
