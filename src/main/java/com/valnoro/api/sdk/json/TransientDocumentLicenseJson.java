package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class TransientDocumentLicenseJson extends BaseJson {

    private String license;

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }
}
