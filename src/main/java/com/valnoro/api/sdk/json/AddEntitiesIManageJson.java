/*
 * Request body for adding entities to a workspace or folder in an external repository, with a
 * matter name and description, document paths or item ids, a role, new permissions and optional
 * email. The constructor gives every collection an empty mutable instance and sets
 * includeAllSubItems to false. As a result, a fresh object returns no null from those getters
 * until a setter passes null. access starts true and isSendMail false. No method validates or
 * combines fields; callers choose which identifiers to fill.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddEntitiesIManageJson extends BaseJson {

    private String externalRepositoryGuid;
    private String workspaceUuid;
    private String folderPath;
    /**
     * Boxed and defaulted to true; setAccess can still store null.
     */
    private Boolean access = true;
    private List<GroupAndMembersJson> roomGroups;
    private Set<PermittedEntityFromUserJson> roomEntities;
    private String matterName;
    private String matterDescription;
    private String role;
    private boolean isSendMail = false;
    /**
     * Null until set; no default permissions are supplied.
     */
    private PermissionFromUserJson newPermissions;
    private String emailSubject;
    private String emailMessage;
    /**
     * Paths and item ids are separate sets, and nothing here requires one or the other.
     */
    private Set<String> documentPaths;
    /**
     * Set to false in the constructor rather than here; the result is the same for new instances.
     */
    private Boolean includeAllSubItems;
    private String itemId;
    private Set<String> documentItemIds;

    /**
     * Gives each collection an empty mutable instance, so callers can add to the getters' results
     * directly. roomGroups keeps insertion order, while the three HashSets drop duplicates and
     * keep no order.
     */
    public AddEntitiesIManageJson() {
        this.roomGroups = new ArrayList<>();
        this.includeAllSubItems = false;
        this.roomEntities = new HashSet<>();
        this.documentPaths = new HashSet<>();
        this.documentItemIds = new HashSet<>();
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Boolean getAccess() {
        return access;
    }

    public void setAccess(Boolean access) {
        this.access = access;
    }

    public List<GroupAndMembersJson> getRoomGroups() {
        return roomGroups;
    }

    public void setRoomGroups(List<GroupAndMembersJson> roomGroups) {
        this.roomGroups = roomGroups;
    }

    /**
     * Under JavaBeans naming, this getter and setIsSendMail share the property name isSendMail.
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

    public String getMatterDescription() {
        return matterDescription;
    }

    public void setMatterDescription(String matterDescription) {
        this.matterDescription = matterDescription;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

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

    public String getExternalRepositoryGuid() {
        return externalRepositoryGuid;
    }

    public void setExternalRepositoryGuid(String externalRepositoryGuid) {
        this.externalRepositoryGuid = externalRepositoryGuid;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public Set<String> getDocumentPaths() {
        return documentPaths;
    }

    public void setDocumentPaths(Set<String> documentPaths) {
        this.documentPaths = documentPaths;
    }

    public String getMatterName() {
        return matterName;
    }

    public void setMatterName(String matterName) {
        this.matterName = matterName;
    }

    public Set<String> getDocumentItemIds() {
        return documentItemIds;
    }

    public void setDocumentItemIds(Set<String> documentItemIds) {
        this.documentItemIds = documentItemIds;
    }
}
