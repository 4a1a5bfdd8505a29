package com.valnoro.api.sdk.json;

public class TransientDocumentJson extends DocumentJson {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
