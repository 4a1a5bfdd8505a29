package com.solmetro.valnoro.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.solmetro.valnoro.AppStart;
import com.solmetro.valnoro.R;
import com.solmetro.valnoro.activity.FirstTimeMobileTourActivity;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.activity.HomePageActivity;
import com.solmetro.valnoro.activity.ValnoroPreferencesActivity;
import com.solmetro.valnoro.activity.WorkspaceListActivity;
import com.solmetro.valnoro.authenticator.ValnoRoAuthActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The program's start, as README's start command runs it, against the replacement server: from the
 * launcher intent through the container's single sign-on to the home dashboard, then the drawer's
 * workspace list and a workspace's folder list; an e-mail user's sign-in with the mailed code; the
 * settings from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStart.AuthenticatingAccountManager.class)
public class StartFlowTest {

    private static final String EMAIL = "ann@example.com";
    private static Process server;
    private static File dir;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        dir = Files.createTempDirectory("start").toFile();
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String site = "localhost:" + port;
        // the container stand-in's token for this user and site (stubs/android/.../GDUtility.java)
        String token = "standin." + java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString((EMAIL + "\n\n" + site).getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "container.json").toPath(), ("{\"config\":{\"userId\":\"" + EMAIL
                + "\"},\"policy\":{\"workspacesSite\":\"" + site + "\"}}").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "seed.json").toPath(), ("{\"serverVersion\":\"3.6.5\",\"users\":[{\"email\":\"" + EMAIL
                + "\",\"fullName\":\"ann\",\"password\":\"secret\",\"containerToken\":\"" + token + "\"},"
                + "{\"email\":\"eve@example.com\",\"fullName\":\"Eve\",\"auth\":\"email\"}],"
                + "\"workspaces\":[{\"name\":\"Projects\",\"owner\":\"" + EMAIL + "\",\"folders\":[\"Plans\"],"
                + "\"documents\":[{\"folder\":\"Plans\",\"name\":\"Notes.txt\",\"text\":\"First notes\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));
        File jar = new File("stubs/server/target/docserver.jar");
        if (!jar.exists()) {
            new ProcessBuilder("mvn", "-q", "-o", "-f", "stubs/server/pom.xml", "package", "-DskipTests").inheritIO().start().waitFor();
        }
        server = new ProcessBuilder("java", "-jar", jar.getAbsolutePath(), "--port", String.valueOf(port), "--data",
                new File(dir, "data").getPath(), "--truststore", new File(dir, "trust.p12").getPath(),
                "--seed", new File(dir, "seed.json").getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening on")) {
            continue;
        }
        new Thread(() -> { try { while (out.readLine() != null) { } } catch (Exception ignored) { } }).start();
        System.setProperty("gd.container.settings", new File(dir, "container.json").getPath());
        System.setProperty("start.png", new File(dir, "screen.png").getPath());
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("gd.container.settings");
        System.clearProperty("start.png");
        if (server != null) {
            server.destroy();
        }
    }

    /** The app's process-wide singletons start empty, as in a new process (tests share one JVM). */
    private static void freshProcess() throws Exception {
        String[][] singletons = {
                {"com.solmetro.valnoro.authenticator.WDAndroidAccountManager", "wdAndroidAccountManager"},
                {"com.solmetro.valnoro.authenticator.ValnoRoAccountManager", "mActiveAccount"},
                {"com.solmetro.valnoro.utils.ValnoRoComponentManager", "apiManager"},
                {"com.solmetro.valnoro.utils.ValnoRoComponentManager", "lastAccount"}};
        for (String[] f : singletons) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void launcherSignsInToHomeThenWorkspacesAndFolders() throws Exception {
        freshProcess();
        Activity shown = AppStart.launch();
        assertEquals(FirstTimeMobileTourActivity.class, shown.getClass());
        shown = AppStart.tap(shown, "Sign in");
        assertEquals(ValnoRoAuthActivity.class, shown.getClass());
        assertNotNull(AppStart.findText(shown.getWindow().getDecorView(), EMAIL));

        // the container's single sign-on: the server takes its token and the home dashboard shows
        // the user's recent document
        shown = AppStart.tap(shown, "Sign in");
        assertEquals(HomePageActivity.class, shown.getClass());
        assertNotNull(AppStart.findText(shown.getWindow().getDecorView(), "Notes.txt"));
        // the launcher's first-run hint covers the screen until it is tapped away
        shown = AppStart.tap(shown, "Tap the launcher button to open your apps. Drag it to move it.");

        shown = AppStart.tap(AppStart.tap(shown, "Open navigation"), "Workspaces");
        assertEquals(WorkspaceListActivity.class, shown.getClass());
        shown = AppStart.tap(shown, "Projects");
        assertEquals(FolderAndDocumentListActivity.class, shown.getClass());
        assertNotNull(AppStart.findText(shown.getWindow().getDecorView(), "Plans"));
    }

    @Test
    public void emailUserSignsInWithTheMailedCode() throws Exception {
        freshProcess();
        // a user whose site signs in by e-mail: the site mails a code, a wrong one is refused
        Activity shown = AppStart.tap(AppStart.type(AppStart.tap(AppStart.launch(), "Sign in"), EMAIL, "eve@example.com"), "Sign in");
        String outbox = new String(Files.readAllBytes(new File(dir, "data/outbox.txt").toPath()), StandardCharsets.UTF_8);
        String pin = outbox.replaceAll("(?s).*To: eve@example.com\nSubject: Your sign-in code\nPIN: (\\d+).*", "$1");
        String code = shown.getString(R.string.email_code_hint);
        shown = AppStart.tap(AppStart.type(shown, code, pin.equals("000000") ? "111111" : "000000"), "Sign in");
        assertEquals(ValnoRoAuthActivity.class, shown.getClass());
        assertEquals(shown.getString(R.string.invalid_verification_code), ShadowToast.getTextOfLatestToast());

        shown = AppStart.tap(AppStart.type(shown, code, pin), "Sign in");
        assertEquals(HomePageActivity.class, shown.getClass());
        assertNotNull(AppStart.findText(shown.getWindow().getDecorView(), "Hello, Eve"));
    }

    @Test
    public void settingsReachedFromTheDrawer() throws Exception {
        freshProcess();
        Activity shown = AppStart.tap(AppStart.tap(AppStart.launch(), "Sign in"), "Sign in");
        shown = AppStart.tap(AppStart.tap(shown, "Open navigation"), "Settings");
        assertEquals(ValnoroPreferencesActivity.class, shown.getClass());
        assertEquals("1.0", ((TextView) shown.findViewById(R.id.version_number)).getText().toString());
        assertNotNull(AppStart.findText(shown.getWindow().getDecorView(), shown.getString(R.string.sign_out)));
    }

    @Test
    public void anEmptySiteIsRefusedWithTheScreensMessage() throws Exception {
        freshProcess();
        Activity shown = AppStart.tap(AppStart.launch(), "Sign in");
        ((EditText) AppStart.findText(shown.getWindow().getDecorView(), "localhost:" + port)).setText("");
        shown = AppStart.tap(shown, "Sign in");
        assertEquals(ValnoRoAuthActivity.class, shown.getClass());
        assertEquals(shown.getString(R.string.setSiteErrorMessage), ShadowToast.getTextOfLatestToast());
    }
}
