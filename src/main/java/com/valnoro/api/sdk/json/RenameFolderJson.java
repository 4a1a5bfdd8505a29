/*
 * Request to rename a folder, which can be located by GUID, numeric id or path, along with the new
 * name and a device type. Only deviceType has a default, ANDROID_APP. The other fields start as
 * null and are not checked against each other or for emptiness.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

@SuppressWarnings("UnusedDeclaration")
public class RenameFolderJson extends BaseJson{

    
    /**
     * folderGuid, folderId and path are three separate ways to locate the folder; none is required
     * here, and setting one leaves the others as they are.
     */
    private String folderGuid;
    private Integer folderId;
    private String path;
    private String newFolderName;
    /**
     * Defaults to ANDROID_APP for every new request unless the setter replaces it; the setter
     * accepts null.
     */
    private DeviceType deviceType = DeviceType.ANDROID_APP;

    public String getFolderGuid() {
        return folderGuid;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    public String getNewFolderName() {
        return newFolderName;
    }

    public void setNewFolderName(String newFolderName) {
        this.newFolderName = newFolderName;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }
}
