package com.valnoro.api.sdk.json;

public class DocumentNotificationDataJson extends BaseNotificationDataJson {

    private String fileName;
    private String url;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
