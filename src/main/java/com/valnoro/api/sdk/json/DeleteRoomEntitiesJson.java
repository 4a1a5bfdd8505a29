/*
 * Lists the entities to remove from a room as PermittedEntityFromUserJson items, together with a
 * scope flag and a deviceType fixed at ANDROID_APP.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class DeleteRoomEntitiesJson extends BaseJson{

    /**
     * Defaults to true, so a caller must call the setter with false to narrow the scope. Because
     * the type is boxed, null can also be set.
     */
    private Boolean deleteUsersFromEntireWorkspace = true;

    public Boolean getDeleteUsersFromEntireWorkspace() {
        return deleteUsersFromEntireWorkspace;
    }

    public void setDeleteUsersFromEntireWorkspace(Boolean deleteUsersFromEntireWorkspace) {
        this.deleteUsersFromEntireWorkspace = deleteUsersFromEntireWorkspace;
    }

    private List<PermittedEntityFromUserJson> entities;

    public List<PermittedEntityFromUserJson> getEntities() {
        return entities;
    }

    public void setEntities(List<PermittedEntityFromUserJson> entities) {
        this.entities = entities;
    }

    private DeviceType deviceType = DeviceType.ANDROID_APP;

    public DeviceType getDeviceType() {
        return deviceType;
    }
}
