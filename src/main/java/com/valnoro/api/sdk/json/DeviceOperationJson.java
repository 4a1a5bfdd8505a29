package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DeviceOperationJson extends BaseJson {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
