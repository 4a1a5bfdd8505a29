/*
 * Describes a change to a single permitted entity in a room: the entity, its new permissions, its
 * role and identifier, an optional new group name, and an optional folder given by path or id. The
 * class holds these for the code that applies the change and does no checking itself.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ChangeEntityVdrJson extends BaseJson{
    private PermittedEntityFromUserJson permittedEntity;
    /**
     * Replaces the entity's permissions as a whole PermissionFromUserJson rather than flag by
     * flag.
     */
    private PermissionFromUserJson newPermissions;
    private String role;
    private String identifier;
    private String description;
    /**
     * Both start as null, so when no group rename or folder is set, readers of these fields get
     * null.
     */
    private String newGroupName = null;
    private PathOrFolderIdJson folderPathOrId = null;

    public PermittedEntityFromUserJson getPermittedEntity() {
        return permittedEntity;
    }

    public void setPermittedEntity(PermittedEntityFromUserJson permittedEntity) {
        this.permittedEntity = permittedEntity;
    }

    public PermissionFromUserJson getNewPermissions() {
        return newPermissions;
    }

    public void setNewPermissions(PermissionFromUserJson newPermissions) {
        this.newPermissions = newPermissions;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getNewGroupName() {
        return newGroupName;
    }

    public void setNewGroupName(String newGroupName) {
        this.newGroupName = newGroupName;
    }

    public PathOrFolderIdJson getFolderPathOrId() {
        return folderPathOrId;
    }

    public void setFolderPathOrId(PathOrFolderIdJson folderPathOrId) {
        this.folderPathOrId = folderPathOrId;
    }

    /**
     * The identifier is plain text that is stored and returned unchanged.
     */
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

}
