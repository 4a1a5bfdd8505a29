/*
 * Request body describing one entity to add, with a role, description, new permissions, optional
 * group members and an identifier. Two booleans control whether the entity is a default one and
 * whether it goes to all documents. The first flag is written by Jackson through a deprecated
 * get-style accessor, while Java code reads the is-style one.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

public class AddEntityVdrJson extends BaseJson {
    /**
     * Both flags start false when omitted.
     */
    private boolean isDefaultEntity = false;
    private PermittedEntityFromUserJson permittedEntity;
    private String role;
    /**
     * Empty string, not null, when never set.
     */
    private String description = "";
    private PermissionFromUserJson newPermissions;
    private boolean addEntityToAllDocs = false;
    private AddMembersToGroupJson groupMembers;
    private String identifier;

    public PermittedEntityFromUserJson getPermittedEntity() {
        return permittedEntity;
    }

    public void setPermittedEntity(PermittedEntityFromUserJson permittedEntity) {
        this.permittedEntity = permittedEntity;
    }

    /**
     * Ignored by Jackson so the flag appears once in JSON, written through getIsDefaultEntity as
     * isDefaultEntity.
     */
    @JsonIgnore
    public boolean isIsDefaultEntity() {
        return isDefaultEntity;
    }

    @JsonProperty
    @Deprecated
    public boolean getIsDefaultEntity() {
        return isDefaultEntity;
    }

    public void setIsDefaultEntity(boolean isDefaultEntity) {
        this.isDefaultEntity = isDefaultEntity;
    }

    public PermissionFromUserJson getNewPermissions() {
        return newPermissions;
    }

    public void setNewPermissions(PermissionFromUserJson newPermissions) {
        this.newPermissions = newPermissions;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Plain is-getter with no annotations, so under bean naming its property is
     * addEntityToAllDocs.
     */
    public boolean isAddEntityToAllDocs() {
        return addEntityToAllDocs;
    }

    public void setAddEntityToAllDocs(boolean addEntityToAllDocs) {
        this.addEntityToAllDocs = addEntityToAllDocs;
    }

    public AddMembersToGroupJson getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(AddMembersToGroupJson groupMembers) {
        this.groupMembers = groupMembers;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
