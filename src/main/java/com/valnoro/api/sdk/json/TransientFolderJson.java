/*
 * Describes one folder: its name, its own and its parent's full paths, room name and UUID, shared
 * folder id, capabilities, last modifier and update time, an invite email and time, and an
 * external identifier. subFolders lets a folder hold child TransientFolderJson objects, so one
 * instance can carry a whole tree. Plain getters and setters read and write the fields with no
 * checks. No field is derived from another, so fullPath, parentFullPath, hasSubfolders and
 * subFolders agree only if callers set them to agree.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class TransientFolderJson extends BaseJson {

    private String name;
    private String parentFullPath;
    private ExternalRepositoryIdResultJson externalIdentifier;
    private String fullPath;
    /**
     * Boxed Boolean with no default, so it can be true, false, or null when unset.
     */
    private Boolean isPermsInherited;
    private String roomUUID;
    private String room;
    private String sharedFolderId;
    /**
     * Left null until set, unlike hasSubfolders, so readers must allow for null.
     */
    private Set<WorkspaceCapabilityType> folderCapabilities;
    /**
     * Defaults to false; it is stored apart from subFolders and does not change when that list is
     * set.
     */
    private Boolean hasSubfolders = false;
    private String modifiedBy;
    private Date updateDate;
    private String email;
    private Date timeInvited;


    /**
     * Null by default, so a folder whose children were never set returns null from getSubFolders
     * rather than an empty list; entries are of this same type, which allows nesting to any depth.
     */
    private List<TransientFolderJson> subFolders;

    public Boolean getHasSubfolders() {
        return hasSubfolders;
    }

    public void setHasSubfolders(Boolean hasSubfolders) {
        this.hasSubfolders = hasSubfolders;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public List<TransientFolderJson> getSubFolders() {
        return subFolders;
    }

    public void setSubFolders(List<TransientFolderJson> subFolders) {
        this.subFolders = subFolders;
    }

    public Set<WorkspaceCapabilityType> getFolderCapabilities() {
        return folderCapabilities;
    }

    public void setFolderCapabilities(Set<WorkspaceCapabilityType> folderCapabilities) {
        this.folderCapabilities = folderCapabilities;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentFullPath() {
        return parentFullPath;
    }

    public void setParentFullPath(String parentFullPath) {
        this.parentFullPath = parentFullPath;
    }

    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return externalIdentifier;
    }

    public void setExternalIdentifier(ExternalRepositoryIdResultJson externalIdentifier) {
        this.externalIdentifier = externalIdentifier;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public Boolean getIsPermsInherited() {
        return isPermsInherited;
    }

    public void setIsPermsInherited(Boolean isPermsInherited) {
        this.isPermsInherited = isPermsInherited;
    }

    public String getRoomUUID() {
        return roomUUID;
    }

    public void setRoomUUID(String roomUUID) {
        this.roomUUID = roomUUID;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getSharedFolderId() {
        return sharedFolderId;
    }

    public void setSharedFolderId(String sharedFolderId) {
        this.sharedFolderId = sharedFolderId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getTimeInvited() {
        return timeInvited;
    }

    public void setTimeInvited(Date timeInvited) {
        this.timeInvited = timeInvited;
    }

}
