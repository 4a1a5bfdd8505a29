package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class FcmRegisterJson extends BaseJson {

    private String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
