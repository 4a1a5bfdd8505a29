/*
 * Holds a folder permissions template request and a role string; each getter and setter passes the
 * reference through unchanged, so either value may be left null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UserDirectMembershipResolveDataJson extends BaseJson{
    private PermissionsTemplateForFolderRequestJson permissionsTemplate;
    /**
     * Plain string rather than an enum, so this class accepts any value.
     */
    private String role;

    public PermissionsTemplateForFolderRequestJson getPermissionsTemplate() {
        return permissionsTemplate;
    }

    public void setPermissionsTemplate(PermissionsTemplateForFolderRequestJson permissionsTemplate) {
        this.permissionsTemplate = permissionsTemplate;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
