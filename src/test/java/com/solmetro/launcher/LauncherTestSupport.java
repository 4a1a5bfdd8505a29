package com.solmetro.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solmetro.gd.GDAndroid;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/** Test helpers: the container stand-in's settings, and a local launcher data server keeping what it is sent. */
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

    /** A record server: PUT/POST keep the body under the path, GET answers it (404 when absent), DELETE drops it. */
    static final class RecordServer {
        final Map<String, String> records = new ConcurrentHashMap<>();
        final Map<String, String> received = new ConcurrentHashMap<>();
        final HttpServer server;

        RecordServer() throws IOException {
            server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/", this::handle);
            server.start();
        }

        int port() {
            return server.getAddress().getPort();
        }

        void stop() {
            server.stop(0);
        }

        private void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = read(exchange.getRequestBody());
            String answer = null;
            int status = 200;
            if (method.equals("GET")) {
                answer = records.get(path);
                status = answer == null ? 404 : 200;
            } else if (method.equals("DELETE")) {
                records.remove(path);
            } else {
                received.put(method + " " + path, body);
                if (!records.containsKey(path) || method.equals("PUT")) {
                    records.put(path, body);
                }
                answer = records.get(path);
            }
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}
