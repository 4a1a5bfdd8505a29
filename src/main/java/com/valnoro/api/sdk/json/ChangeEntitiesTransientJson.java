/*
 * Describes a permission change for entities over a set of document paths and folder paths within
 * one workspace. Each permitted entity is paired with the permissions to give it, and two Boolean
 * switches force the action and push inheritance onto descendants. The class only holds these
 * values for the code that runs the change.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class ChangeEntitiesTransientJson extends BaseJson {
    /**
     * No initial value, so this is null until set, while the two path sets below start empty.
     */
    private Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions;
    /**
     * Both path sets start as empty HashSets, so paths can be added at once and a path added twice
     * is kept only once.
     */
    private Set<String> documentPaths = new HashSet<String>();
    private Set<String> folderPaths = new HashSet<String>();
    private String workspaceUuid ;
    /**
     * Both switches start as false but are Boolean wrappers, so a setter can still make them null.
     */
    private Boolean forceAction = false ;
    private Boolean forceInheritanceOnDescendants = false;

    public Set<PermittedEntityWithPermissionsFromUserJson> getPermittedEntitiesWithPermissions() {
        return permittedEntitiesWithPermissions;
    }

    public void setPermittedEntitiesWithPermissions(Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions) {
        this.permittedEntitiesWithPermissions = permittedEntitiesWithPermissions;
    }

    public Set<String> getDocumentPaths() {
        return documentPaths;
    }

    public void setDocumentPaths(Set<String> documentPaths) {
        this.documentPaths = documentPaths;
    }

    public Boolean getForceInheritanceOnDescendants() {
        return forceInheritanceOnDescendants;
    }

    public void setForceInheritanceOnDescendants(Boolean forceInheritanceOnDescendants) {
        this.forceInheritanceOnDescendants = forceInheritanceOnDescendants;
    }

    public Set<String> getFolderPaths() {
        return folderPaths;
    }

    public void setFolderPaths(Set<String> folderPaths) {
        this.folderPaths = folderPaths;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public Boolean getForceAction() {
        return forceAction;
    }

    public void setForceAction(Boolean forceAction) {
        this.forceAction = forceAction;
    }
}
