/*
 * Request body for adding entities at a path in a workspace, with document paths, a role, groups
 * and single entities, new permissions and optional email. The constructor and field initializers
 * leave no collection null, set access to true, and set sendMail and includeAllSubItems to false.
 * getFolderPath rewrites the stored folder path to end in a slash, so reading it changes the
 * object.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AddEntitiesTransientJson extends BaseJson {
    private String workspaceUuid;
    private String folderPath;
    private Set<String> documentPaths;
    private String role;
    private List<GroupAndMembersJson> roomGroups;
    private Set<PermittedEntityFromUserJson> roomEntities;
    /**
     * Boxed with a true default; setAccess can still store null.
     */
    private Boolean access = true;
    private boolean isSendMail = false;
    private PermissionFromUserJson newPermissions;
    private String emailSubject;
    private String emailMessage;
    private Boolean includeAllSubItems = false;

    /**
     * Only the collections are created here; the other defaults come from the field initializers.
     */
    public AddEntitiesTransientJson() {
        roomGroups = new ArrayList<>();
        roomEntities = new HashSet<>();
        documentPaths = new HashSet<>();
    }

    public Boolean getAccess() {
        return access;
    }

    public void setAccess(Boolean access) {
        this.access = access;
    }

    public Boolean getIncludeAllSubItems() {
        return includeAllSubItems;
    }

    public void setIncludeAllSubItems(Boolean includeAllSubItems) {
        this.includeAllSubItems = includeAllSubItems;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    /**
     * Bean property name is isSendMail, shared with setIsSendMail.
     */
    public boolean isIsSendMail() {
        return isSendMail;
    }

    public void setIsSendMail(boolean isSendMail) {
        this.isSendMail = isSendMail;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Set<PermittedEntityFromUserJson> getRoomEntities() {
        return roomEntities;
    }

    public void setRoomEntities(Set<PermittedEntityFromUserJson> roomEntities) {
        this.roomEntities = roomEntities;
    }

    public PermissionFromUserJson getNewPermissions() {
        return newPermissions;
    }

    public void setNewPermissions(PermissionFromUserJson newPermissions) {
        this.newPermissions = newPermissions;
    }

    public List<GroupAndMembersJson> getRoomGroups() {
        return roomGroups;
    }

    public void setRoomGroups(List<GroupAndMembersJson> roomGroups) {
        this.roomGroups = roomGroups;
    }

    /**
     * Appends a trailing slash on read and writes it back into the field, so "matters/reports"
     * becomes "matters/reports/". A value that already ends in a slash is returned unchanged,
     * which keeps repeated calls stable, and null passes through as null.
     */
    public String getFolderPath() {
        if (folderPath != null && !folderPath.endsWith("/")) {
            this.folderPath = folderPath + "/";
        }
        return folderPath;
    }

    /**
     * Stores the value unchanged; the slash appears only once getFolderPath runs.
     */
    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public Set<String> getDocumentPaths() {
        return documentPaths;
    }

    public void setDocumentPaths(Set<String> documentPaths) {
        this.documentPaths = documentPaths;
    }
}
