/*
 * Describes a folder as a recursive JSON bean: subFolders holds further FolderJson nodes, so one
 * instance can carry a whole tree. Alongside identity, room, role and sharing fields it adds star,
 * read-confirmation and roomUUID data. Inherited permissions are kept in two fields, a nullable
 * Boolean and a primitive boolean, and each of the two setters writes both, so the pair agrees
 * after any setter call. Every other value is stored and returned as given.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class FolderJson extends BaseJson {
    private Date updateDate;
    /**
     * Self-typed list, so the tree can nest to any depth; a null list and an empty list are both
     * possible and stay distinct.
     */
    private List<FolderJson> subFolders;
    private Integer id;
    private String folder;
    private Integer parentId;
    private Set<WorkspaceCapabilityType> folderCapabilities;
    private String name;
    private ExternalRepositoryIdResultJson externalIdentifier;
    private String fullPath;
    /**
     * Kept apart from the room string; no code here derives one from the other.
     */
    private String roomUUID;
    private String uuid;
    private String room;
    private String folderRole;
    private String sharedFolderId;
    private Boolean hasSubfolders;
    /**
     * Nullable twin of isPermissionsInherited: before either setter runs this is null while the
     * primitive reads false.
     */
    private Boolean isPermsInherited;
    private boolean isPermissionsInherited;
    /**
     * Boxed, so null is left when the value was never set.
     */
    private Boolean readConfirmationRequired;
    private String email;
    /**
     * Not tied to starredDate; either can be set without the other.
     */
    private Boolean starred;
    private Date starredDate;
    private String modifiedBy;
    private Date timeInvited;

    public Boolean getHasSubfolders() {
        return hasSubfolders;
    }

    public void setHasSubfolders(Boolean hasSubfolders) {
        this.hasSubfolders = hasSubfolders;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public List<FolderJson> getSubFolders() {
        return subFolders;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setSubFolders(List<FolderJson> subFolders) {
        this.subFolders = subFolders;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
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

    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return externalIdentifier;
    }

    public void setExternalIdentifier(ExternalRepositoryIdResultJson externalIdentifier) {
        this.externalIdentifier = externalIdentifier;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getRoomUUID() {
        return roomUUID;
    }

    public void setRoomUUID(String roomUUID) {
        this.roomUUID = roomUUID;
    }

    /**
     * Returns null until one of the two permission setters has run, even though
     * isPermissionsInherited already reads false.
     */
    public Boolean getIsPermsInherited() {
        return isPermsInherited;
    }

    /**
     * Writes both permission fields so the two getters agree. The argument must be non-null: null
     * is assigned to the Boolean field first, then throws NullPointerException when unboxed into
     * the primitive, leaving the two fields unequal.
     */
    public void setIsPermsInherited(Boolean isPermsInherited) {
        this.isPermsInherited = isPermsInherited;
        this.isPermissionsInherited = isPermsInherited;
    }

    public boolean isPermissionsInherited() {
        return isPermissionsInherited;
    }

    /**
     * Autoboxes into the Boolean field too, so setPermissionsInherited(true) makes
     * getIsPermsInherited return TRUE.
     */
    public void setPermissionsInherited(boolean isPermissionsInherited) {
        this.isPermissionsInherited = isPermissionsInherited;
        this.isPermsInherited = isPermissionsInherited;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getFolderRole() {
        return folderRole;
    }

    public void setFolderRole(String folderRole) {
        this.folderRole = folderRole;
    }

    public Boolean getReadConfirmationRequired() {
        return readConfirmationRequired;
    }

    public void setReadConfirmationRequired(Boolean readConfirmationRequired) {
        this.readConfirmationRequired = readConfirmationRequired;
    }

    public Boolean getStarred() {
        return starred;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public Date getStarredDate() {
        return starredDate;
    }

    public void setStarredDate(Date starredDate) {
        this.starredDate = starredDate;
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

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }
}
