package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

/**
 * Request body for deleting a room. The room can be given by GUID or by numeric id, and neither is
 * required here.
 */
public class DeleteRoomJson extends BaseJson{
    public DeviceType getDeviceType() {
        return deviceType;
    }

    private DeviceType deviceType = DeviceType.ANDROID_APP;

    /**
     * The room's globally unique identifier.
     */
    private String roomGuid;

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    /**
     * The room's id.
     */
    private Integer roomId;

    /**
     * This is a wrapper Integer, so an absent id stays null rather than 0.
     */
    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    /**
     * Pass true if you want the remove operation to be permanent.
     * The default value is false.
     */
    private Boolean isPermanent = false;

    /**
     * Jackson derives the JSON key isPermanent from this getter name. Setting null replaces the
     * false default.
     */
    public Boolean getIsPermanent() {
        return isPermanent;
    }

    public void setIsPermanent(Boolean isPermanent) {
        this.isPermanent = isPermanent;
    }
}
