/*
 * Names one entity that a user grants permissions to, as an address string plus an EntityType.
 * Both fields start as null and are stored without any check.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.connectors.common.BaseJson;

@SuppressWarnings("UnusedDeclaration")
public class PermittedEntityFromUserJson extends BaseJson {

    /**
     * Any string is accepted, and this class does not check that it matches the entity type.
     */
    private String address;
    private EntityType entityType;


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }
}
