/*
 * Request body for giving entities access to a folder in a room, with the room given by GUID or
 * numeric id and the folder by a path-or-id object. It carries the entities (a single one, a set,
 * group lists and group membership), a role, description, new permissions, an identifier and email
 * options. It also has flags for default entity, mail sending and whether sub-items are included.
 * Unlike the document variant, no accessor carries Jackson annotations, and the collections start
 * null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class AddFolderEntityJson extends BaseJson {
    private String roomGuid;
    /**
     * Alternative to roomGuid; the class does not check which one is set.
     */
    private Integer roomId;
    private PathOrFolderIdJson folderPathOrId;
    private AddMembersToGroupJson groupMembers;
    /**
     * The primitive flags default to false when absent.
     */
    private boolean isDefaultEntity = false;
    private boolean isSendMail = false;
    private List<GroupAndMembersJson> roomGroups;
    /**
     * The group list keeps order and allows repeats; this Set drops entities that
     * PermittedEntityFromUserJson equality treats as equal.
     */
    private Set<PermittedEntityFromUserJson> roomEntities;
    /**
     * Single-entity form, separate from roomEntities; both may be set.
     */
    private PermittedEntityFromUserJson permittedEntity;
    private String emailSubject;
    private String emailMessage;
    /**
     * Defaults to an empty string rather than null.
     */
    private String description = "";
    private PermissionFromUserJson newPermissions;
    private String role;
    private String identifier;
    /**
     * Boxed, so unlike the two primitive flags it can become null through the setter.
     */
    private Boolean includeAllSubItems = false;

    public Boolean getIncludeAllSubItems() {
        return includeAllSubItems;
    }

    public void setIncludeAllSubItems(Boolean includeAllSubItems) {
        this.includeAllSubItems = includeAllSubItems;
    }

    public Set<PermittedEntityFromUserJson> getRoomEntities() {
        return roomEntities;
    }

    public void setRoomEntities(Set<PermittedEntityFromUserJson> roomEntities) {
        this.roomEntities = roomEntities;
    }

    public AddMembersToGroupJson getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(AddMembersToGroupJson groupMembers) {
        this.groupMembers = groupMembers;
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

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public List<GroupAndMembersJson> getRoomGroups() {
        return roomGroups;
    }

    public void setRoomGroups(List<GroupAndMembersJson> roomGroups) {
        this.roomGroups = roomGroups;
    }

    public PermittedEntityFromUserJson getPermittedEntity() {
        return permittedEntity;
    }

    public void setPermittedEntity(PermittedEntityFromUserJson permittedEntity) {
        this.permittedEntity = permittedEntity;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    /**
     * With plain bean naming, isIsDefaultEntity and setIsDefaultEntity share the property name
     * isDefaultEntity.
     */
    public boolean isIsDefaultEntity() {
        return isDefaultEntity;
    }

    public void setIsDefaultEntity(boolean isDefaultEntity) {
        this.isDefaultEntity = isDefaultEntity;
    }

    /**
     * Likewise maps to the property isSendMail.
     */
    public boolean isIsSendMail() {
        return isSendMail;
    }

    public void setIsSendMail(boolean isSendMail) {
        this.isSendMail = isSendMail;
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

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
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
