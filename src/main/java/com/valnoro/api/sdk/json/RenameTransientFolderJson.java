/*
 * Request to rename a folder in a workspace, located by workspace GUID and object URL, with the
 * new folder name. It mirrors RenameTransientDocumentJson: deviceType starts as ANDROID_APP and
 * has a getter but no setter, while the other fields start as null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

@SuppressWarnings("UnusedDeclaration")
public class RenameTransientFolderJson extends BaseJson {
    private String workspaceGuid;
    private String newFolderName;
    private String objectUrl;
    /**
     * Without a setter, this value stays ANDROID_APP unless it is changed outside the class's own
     * methods.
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

    public String getNewFolderName() {
        return newFolderName;
    }

    public void setNewFolderName(String newFolderName) {
        this.newFolderName = newFolderName;
    }

    /**
     * The URL is stored as given, with no parsing or format check.
     */
    public String getObjectUrl() {
        return objectUrl;
    }

    public void setObjectUrl(String objectUrl) {
        this.objectUrl = objectUrl;
    }
}
