/*
 * Carries the data for creating a folder: a parent path, a workspace identifier and the new
 * folder's name, each with a plain getter and setter. deviceType stays ANDROID_APP because it has
 * no setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class CreateTransientFolderJson extends BaseJson{

    public DeviceType getDeviceType() {
        return deviceType;
    }

    private DeviceType deviceType = DeviceType.ANDROID_APP;

    /**
     * Stored exactly as given. This class checks no path format, and the value is null until set.
     */
    private String parentObjectUrl; //Parent folder path.

    public String getParentObjectUrl() {
        return parentObjectUrl;
    }

    public void setParentObjectUrl(String parentObjectUrl) {
        this.parentObjectUrl = parentObjectUrl;
    }

    private String workspaceGuid;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    private String newFolderName; //New folder name

    public String getNewFolderName() {
        return newFolderName;
    }

    public void setNewFolderName(String newFolderName) {
        this.newFolderName = newFolderName;
    }
}
