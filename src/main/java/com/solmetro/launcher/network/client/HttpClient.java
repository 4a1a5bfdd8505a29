package com.solmetro.launcher.network.client;

import android.os.Handler;
import android.os.Looper;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDAppServer;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.launcher.network.queue.RequestQueue;
import com.solmetro.launcher.network.request.Request;
import com.solmetro.launcher.network.response.Response;
import com.solmetro.launcher.network.response.ResponseCallback;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.utils.ServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends launcher requests to the server that the container lists for the request's service (the
 * one with the lowest priority number; port 443 means https) and hands the response to the
 * callback on the main thread.
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void send(final Request request, final RequestQueue<Response> queue, final ResponseCallback callback) {
        if (!queue.offer()) {
            Logger.warn(HttpClient.class, "LAUNCHER_LIB", "Request queue full, dropped " + request.getPath());
            return;
        }
        final String baseUrl = resolveServer(request.getServiceId());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Response response = baseUrl == null ? new Response(0, null) : execute(baseUrl, request);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (queue.complete(response)) {
                            callback.onResponse(response, request);
                        }
                    }
                });
            }
        });
    }

    private static String resolveServer(String serviceId) {
        GDAppServer best = null;
        for (GDServiceProvider provider : GDAndroid.getInstance().getServiceProvidersFor(serviceId,
                ServiceUtils.SERVICE_VERSION, GDServiceType.GD_SERVICE_TYPE_SERVER)) {
            for (GDAppServer server : provider.getServerCluster()) {
                if (best == null || server.priority < best.priority) {
                    best = server;
                }
            }
        }
        if (best == null) {
            Logger.warn(HttpClient.class, "LAUNCHER_LIB", "No server for " + serviceId);
            return null;
        }
        return (best.port == 443 ? "https://" : "http://") + best.server + ":" + best.port;
    }

    private static Response execute(String baseUrl, Request request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + request.getPath()).openConnection();
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            if (request.getHeaders() != null) {
                for (String[] header : request.getHeaders().getEntries()) {
                    connection.addRequestProperty(header[0], header[1]);
                }
            }
            if (request.getBody() != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBody().getContentType().getMimeType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getContent().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Response(status, read(in));
        } catch (IOException e) {
            Logger.error(HttpClient.class, "LAUNCHER_LIB", "Request failed: " + request.getPath(), e);
            return new Response(0, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
