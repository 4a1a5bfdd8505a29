package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

/**
 * Delete folder json
 */
public class DeleteFolderJson extends BaseJson {
    /**
     *  globally unique identifier of the folder.
     */
    private String folderGuid;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Unlike most request types in this package, this one exposes a setter for the device type.
     */
    private DeviceType deviceType = DeviceType.ANDROID_APP;


    /**
     * The path of the folder.
     */
    private String path;

    /**
     * This is a wrapper Integer, so an unset id stays null rather than 0.
     */
    private Integer folderId;
    
    /**
     * Gets globally unique identifier of the folder.
     * @return guid
     */
    public String getFolderGuid() {
        return folderGuid;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Gets the path of the folder.
     * @return path
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the path of the folder.
     * @param path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Gets the  id of the folder.
     * @return the folderId
     */
    public Integer getFolderId() {
        return folderId;
    }

    /**
     * Sets the  id of the folder.
     * @param folderId the folderId to set
     */
    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }
}
