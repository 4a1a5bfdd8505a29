/*
 * Holds a new file name and the device type for a document update; the device type defaults to
 * ANDROID_APP, and the name stays null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class UpdateDocumentJson extends BaseJson {

    private String newFileName;
    private DeviceType deviceType = DeviceType.ANDROID_APP;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getNewFileName() {
        return newFileName;
    }

    public void setNewFileName(String newFileName) {
        this.newFileName = newFileName;
    }
}
