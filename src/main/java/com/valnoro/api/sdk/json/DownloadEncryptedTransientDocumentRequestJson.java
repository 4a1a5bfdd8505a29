/*
 * Request body that names an object by URL, with a workspace uuid and a device type string. It
 * differs from DownloadEncryptedIManageDocumentJson only in having objectUrl where that class has
 * itemId. No field has a default, so each stays null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DownloadEncryptedTransientDocumentRequestJson extends BaseJson {

    private String workspaceUuid;
    private String deviceType;
    private String objectUrl;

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

    public String getObjectUrl() {
        return objectUrl;
    }

    public void setObjectUrl(String objectUrl) {
        this.objectUrl = objectUrl;
    }
}
