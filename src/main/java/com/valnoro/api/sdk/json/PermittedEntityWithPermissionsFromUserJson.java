/*
 * Pairs a permitted entity with its permissions, a role string, an isDefault flag and a revoke
 * flag for one entry of a user's permission request. The fields are stored as given with no
 * checks. The revoke flag has two getters, and the Jackson annotations choose which one feeds the
 * JSON property.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

@SuppressWarnings("UnusedDeclaration")
public class PermittedEntityWithPermissionsFromUserJson extends BaseJson{

    private PermittedEntityFromUserJson permittedEntity;
    /**
     * Because the getter is named getIsDefault, Jackson names this JSON property "isDefault" and
     * not "default".
     */
    private Boolean isDefault;
    private PermissionFromUserJson permissions;
    private String role;
    /**
     * The explicit false matches the primitive default, so an entry does not revoke unless the
     * setter is called with true.
     */
    private boolean revokePermissions = false;

    public PermittedEntityFromUserJson getPermittedEntity() {
        return permittedEntity;
    }

    public void setPermittedEntity(PermittedEntityFromUserJson permittedEntity) {
        this.permittedEntity = permittedEntity;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public PermissionFromUserJson getPermissions() {
        return permissions;
    }

    public void setPermissions(PermissionFromUserJson permissions) {
        this.permissions = permissions;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    @JsonIgnore
    public boolean isRevokePermissions() {
        return revokePermissions;
    }

    @JsonProperty
    @Deprecated
    public boolean getRevokePermissions() {
        return revokePermissions;
    }

    public void setRevokePermissions(boolean revokePermissions) {
        this.revokePermissions = revokePermissions;
    }
}
