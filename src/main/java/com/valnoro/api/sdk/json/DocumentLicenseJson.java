package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentLicenseJson extends BaseJson {

    private String license;
    private Integer latestVersion;

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public Integer getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(Integer latestVersion) {
        this.latestVersion = latestVersion;
    }
}
