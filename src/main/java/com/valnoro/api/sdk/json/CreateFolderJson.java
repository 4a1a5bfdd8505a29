/*
 * Request body for creating a folder, naming it and locating it by parent, room, path or external
 * repository identifier. Parent and room each come as both a string GUID and an Integer id. The
 * class keeps these independently and checks neither that one form is present nor that the two
 * forms agree.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class CreateFolderJson extends BaseJson {
    private String name;
    private String parentGuid;
    private Integer parentId;
    private String path;
    private String roomGuid;
    private Integer roomId;
    private ExternalRepositoryIdRequestJson externalRepositoryIdentifier;

    /**
     * Defaults to ANDROID_APP, so a caller that never calls setDeviceType sends that value;
     * passing null through the setter clears it.
     */
    private DeviceType deviceType=DeviceType.ANDROID_APP;


    /**
     * This no-argument constructor is the only one, so instances start with every field null
     * except deviceType.
     */
    public CreateFolderJson(){}

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public ExternalRepositoryIdRequestJson getExternalRepositoryIdentifier() {
        return externalRepositoryIdentifier;
    }

    public void setExternalRepositoryIdentifier(ExternalRepositoryIdRequestJson externalRepositoryIdentifier) {
        this.externalRepositoryIdentifier = externalRepositoryIdentifier;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
