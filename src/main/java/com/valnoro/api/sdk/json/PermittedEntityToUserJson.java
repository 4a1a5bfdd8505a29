package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.EntityType;
import com.valnoro.connectors.common.BaseJson;

public class PermittedEntityToUserJson extends BaseJson {

    private String address;
    private String name;
    private EntityType entityType;
    private String identifier;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
