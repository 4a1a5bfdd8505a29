/*
 * Describes a permission change for entities over a set of document item ids in one workspace,
 * with the same force and inheritance switches as ChangeEntitiesTransientJson. Unlike that class
 * it names documents by item id instead of by path.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ChangeImanageEntitiesTransientJson extends BaseJson {
    private Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions;
    /**
     * Has no initial value, so it is null until set; ChangeEntitiesTransientJson instead starts
     * its path sets as empty HashSets.
     */
    private Set<String> documentItemIds;
    private String workspaceUuid;
    /**
     * Both default to false, but as Boolean wrappers they can be set to null.
     */
    private Boolean forceAction = false;
    private Boolean forceInheritanceOnDescendants = false;

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public Set<PermittedEntityWithPermissionsFromUserJson> getPermittedEntitiesWithPermissions() {
        return permittedEntitiesWithPermissions;
    }

    public void setPermittedEntitiesWithPermissions(Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions) {
        this.permittedEntitiesWithPermissions = permittedEntitiesWithPermissions;
    }

    public Boolean getForceAction() {
        return forceAction;
    }

    public void setForceAction(Boolean forceAction) {
        this.forceAction = forceAction;
    }

    public Boolean getForceInheritanceOnDescendants() {
        return forceInheritanceOnDescendants;
    }

    public void setForceInheritanceOnDescendants(Boolean forceInheritanceOnDescendants) {
        this.forceInheritanceOnDescendants = forceInheritanceOnDescendants;
    }

    /**
     * Returns the stored set itself, not a copy, so changes made through the result reach this
     * object.
     */
    public Set<String> getDocumentItemIds() {
        return documentItemIds;
    }

    public void setDocumentItemIds(Set<String> documentItemIds) {
        this.documentItemIds = documentItemIds;
    }
}
