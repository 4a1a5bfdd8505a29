package com.solmetro.launcher.network.request;

import org.json.JSONObject;

public class RequestBody {
    private final ContentType contentType;
    private final String content;

    public RequestBody(ContentType contentType, JSONObject content) {
        this(contentType, content.toString());
    }

    public RequestBody(ContentType contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }
}
