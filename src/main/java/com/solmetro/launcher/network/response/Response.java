package com.solmetro.launcher.network.response;

import com.solmetro.launcher.serialization.converter.Converter;
import com.solmetro.launcher.serialization.format.Format;

/**
 * A server's answer; status 0 means no answer came.
 */
public class Response {
    private final int status;
    private final String body;

    public Response(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }

    public boolean isSuccessful() {
        return status >= 200 && status < 300;
    }

    /**
     * The body read as the type's JSON form, or null when it is not one.
     */
    public <T> T parse(Class<T> type) {
        if (body == null || body.isEmpty()) {
            return null;
        }
        return Converter.factory.create(type, Format.JSON).deserialize(body);
    }
}
