package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DeviceTypeJson extends BaseJson {

    private String deviceType;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
