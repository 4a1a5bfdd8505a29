/*
 * Request body asking for a transient document guid within a workspace, tagged with a device type.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class GenerateTransientDocumentGuidJson extends BaseJson {
    private String workspaceGuid;
    /**
     * No setter is declared, so Java callers of this class cannot change it from ANDROID_APP.
     */
    private DeviceType deviceType = DeviceType.ANDROID_APP;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }
}
