/*
 * Request bean naming documents by UUID within a room, given by integer id or string GUID,
 * together with a device type; no field is checked against another.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class LockDocumentsRequestJson extends BaseJson {

    private Set<String> documentUuids;

    /**
     * Defaults to the ANDROID_APP constant, so a request built without setDeviceType still carries
     * that value; the setter can replace it with null.
     */
    private DeviceType deviceType = DeviceType.ANDROID_APP;

    private Integer roomId;

    private String roomGuid;

    public Integer getRoomId()
    {
        return roomId;
    }

    public void setRoomId(Integer roomId)
    {
        this.roomId = roomId;
    }

    public String getRoomGuid()
    {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid)
    {
        this.roomGuid = roomGuid;
    }

    public Set<String> getDocumentUuids() {
        return documentUuids;
    }

    public void setDocumentUuids(Set<String> documentUuids) {
        this.documentUuids = documentUuids;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }
}
