/*
 * Names one item, by item id, to be downloaded in encrypted form, together with its workspace and
 * the requesting device type. Here the device type is a free string, not the DeviceType enum that
 * DownloadIManagePdfJson uses.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DownloadEncryptedIManageDocumentJson extends BaseJson {

    private String itemId;
    private String workspaceUuid;
    private String deviceType;

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
