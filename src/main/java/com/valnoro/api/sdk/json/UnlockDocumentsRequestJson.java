/*
 * Holds a request that names a room both by GUID and by numeric id, together with a set of
 * document UUIDs and the device type making the request.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class UnlockDocumentsRequestJson extends BaseJson {

    private String roomGuid;
    private Integer roomId;

    /**
     * No default, so the set is null until a caller sets it.
     */
    private Set<String> documentUuids;
    /**
     * Defaults to ANDROID_APP when the caller sets no other device type.
     */
    private DeviceType deviceType = DeviceType.ANDROID_APP;

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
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
