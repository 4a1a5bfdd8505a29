package com.solmetro.launcher.network.request;

import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP request to a server of a container service, by the service id and a path.
 */
public class Request {
    private final String method;
    private final String serviceId;
    private final String path;
    private final Headers headers;
    private final RequestBody body;

    private Request(String method, String serviceId, String path, Headers headers, RequestBody body) {
        this.method = method;
        this.serviceId = serviceId;
        this.path = path;
        this.headers = headers;
        this.body = body;
    }

    public static Request get(String serviceId, String path, Headers headers) {
        return new Request("GET", serviceId, path, headers, null);
    }

    public static Request post(String serviceId, String path, Headers headers, RequestBody body) {
        return new Request("POST", serviceId, path, headers, body);
    }

    public static Request put(String serviceId, String path, Headers headers, RequestBody body) {
        return new Request("PUT", serviceId, path, headers, body);
    }

    public static Request delete(String serviceId, String path, Headers headers) {
        return new Request("DELETE", serviceId, path, headers, null);
    }

    public String getMethod() {
        return method;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getPath() {
        return path;
    }

    public Headers getHeaders() {
        return headers;
    }

    public RequestBody getBody() {
        return body;
    }

    public static class Headers {
        private final List<String[]> entries = new ArrayList<>();

        public Headers add(String name, String value) {
            entries.add(new String[]{name, value});
            return this;
        }

        public List<String[]> getEntries() {
            return entries;
        }
    }
}
