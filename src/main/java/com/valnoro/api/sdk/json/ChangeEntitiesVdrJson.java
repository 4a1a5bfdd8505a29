/*
 * Describes a permission change inside a room, which is named either by roomGuid or by roomId.
 * Folders can be given as a set, in folderPathsOrIds, or as a single folderPathOrId, each entry
 * holding a path or a folder id. Permitted entities come with their permissions, and two Boolean
 * switches default to false.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ChangeEntitiesVdrJson extends BaseJson {
    /**
     * Set membership depends on PathOrFolderIdJson's equals and hashCode, so duplicates are
     * removed only if that class defines equality by value; the set is null until assigned.
     */
    private Set<PathOrFolderIdJson> folderPathsOrIds;
    private Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions;
    /**
     * Room name and room id are separate fields with no check that they agree or that either is
     * set.
     */
    private String roomGuid ;
    private Integer roomId ;
    /**
     * Both switches default to false and stay so unless a setter changes them, which may also pass
     * null.
     */
    private Boolean forceInheritanceOnDescendants = false;
    private PathOrFolderIdJson folderPathOrId ;
    private Boolean forceAction = false ;

    public Boolean getForceInheritanceOnDescendants() {
        return forceInheritanceOnDescendants;
    }

    public void setForceInheritanceOnDescendants(Boolean forceInheritanceOnDescendants) {
        this.forceInheritanceOnDescendants = forceInheritanceOnDescendants;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public Set<PermittedEntityWithPermissionsFromUserJson> getPermittedEntitiesWithPermissions() {
        return permittedEntitiesWithPermissions;
    }

    public void setPermittedEntitiesWithPermissions(Set<PermittedEntityWithPermissionsFromUserJson> permittedEntitiesWithPermissions) {
        this.permittedEntitiesWithPermissions = permittedEntitiesWithPermissions;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public PathOrFolderIdJson getFolderPathOrId() {
        return folderPathOrId;
    }

    public void setFolderPathOrId(PathOrFolderIdJson folderPathOrId) {
        this.folderPathOrId = folderPathOrId;
    }

    public Set<PathOrFolderIdJson> getFolderPathsOrIds() {
        return folderPathsOrIds;
    }

    public void setFolderPathsOrIds(Set<PathOrFolderIdJson> folderPathsOrIds) {
        this.folderPathsOrIds = folderPathsOrIds;
    }

    public Boolean getForceAction() {
        return forceAction;
    }

    public void setForceAction(Boolean forceAction) {
        this.forceAction = forceAction;
    }
}
