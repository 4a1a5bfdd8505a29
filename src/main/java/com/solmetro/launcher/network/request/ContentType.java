package com.solmetro.launcher.network.request;

public enum ContentType {
    JSON("application/json; charset=utf-8");

    private final String mimeType;

    ContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
