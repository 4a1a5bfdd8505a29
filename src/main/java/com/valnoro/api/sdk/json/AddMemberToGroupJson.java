/*
 * Wraps one permitted entity so it can be listed as a group member or manager.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AddMemberToGroupJson extends BaseJson {
    private PermittedEntityFromUserJson entity;

    public PermittedEntityFromUserJson getEntity() {
        return entity;
    }

    public void setEntity(PermittedEntityFromUserJson entity) {
        this.entity = entity;
    }
}
