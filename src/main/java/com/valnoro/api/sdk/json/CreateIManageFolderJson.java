/*
 * Request body for creating a folder in a workspace under a parent item, with the folder's name.
 * deviceType defaults to ANDROID_APP and has a getter but no setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class CreateIManageFolderJson extends BaseJson {
    private String workspaceGuid;
    private String name;
    private String parentItemId;

    /**
     * No setter is declared, so Java callers cannot move this off ANDROID_APP.
     */
    private DeviceType deviceType=DeviceType.ANDROID_APP;

    public CreateIManageFolderJson(){}

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getParentItemId() {
        return parentItemId;
    }

    public void setParentItemId(String parentItemId) {
        this.parentItemId = parentItemId;
    }

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
