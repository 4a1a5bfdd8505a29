/*
 * Request payload holding a document uuid, a version uuid and a device type string, each written
 * and read through plain accessors.
 */
package com.solmetro.valnoro.model;

import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;

import java.io.Serializable;

public class DownloadEncryptedJson extends BaseModel implements Serializable {

    private static final long serialVersionUID = 5930365191659341698L;
    /**
     * Read once from ServerDependentValues when the class initialises. setDeviceType does not use
     * it, so a caller must pass it in explicitly.
     */
    public static final String ANDROID_DEVICE_TYPE = ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME);

    private String uuid;
    private String DeviceType;
    private String versionUuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public void setDeviceType(String deviceType) {
        DeviceType = deviceType;
    }

    public String getVersionUuid() {
        return versionUuid;
    }

    public void setVersionUuid(String versionUuid) {
        this.versionUuid = versionUuid;
    }

}
