package com.solmetro.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solmetro.gd.GDAndroid;
import com.solmetro.valnoro.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test helpers: the container stand-in's settings, and the replacement server's launcher services. */
final class LauncherTestSupport {

    private LauncherTestSupport() {
    }

    /** Gives the container stand-in these settings in place of its (empty) settings file. */
    static void containerSettings(JSONObject settings) throws Exception {
        Field field = GDAndroid.class.getDeclaredField("settings");
        field.setAccessible(true);
        field.set(GDAndroid.getInstance(), settings);
    }

    static JSONObject service(String id, String type, String name, String address, Integer port) throws Exception {
        JSONObject service = new JSONObject().put("service", id).put("version", "1.0.0.0").put("type", type)
                .put("name", name).put("address", address);
        if (port != null) {
            service.put("servers", new JSONArray().put(new JSONObject().put("server", "localhost")
                    .put("port", port).put("priority", 1)));
        }
        return service;
    }

    /** Runs the main looper until the condition holds (responses come from other threads). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The replacement server with its launcher services (started once), the user's presence in its seed. */
    static synchronized TestServer launcherServer() throws Exception {
        if (server == null) {
            server = TestServer.start(Files.createTempDirectory("launcher").toFile(), "{\"users\":[{\"email\":\"user@example.com\","
                    + "\"password\":\"pw\",\"presence\":{\"availability\":6500,\"secondaryPresence\":\"in-a-meeting\"}}]}", "--launcher-port", "0");
        }
        return server;
    }

    private static TestServer server;

    /** One call to the launcher services, as their administrator or another device makes it; the answer, or null for 404. */
    static String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + launcherServer().launcherPort + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c.getResponseCode() == 404 ? null : new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
