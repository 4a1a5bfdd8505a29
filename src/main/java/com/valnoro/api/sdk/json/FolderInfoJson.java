/*
 * Describes one folder as a mutable JSON bean, with identity (id, uuid, name, paths), parent and
 * room links, capability set, timestamps and size totals. Child folders are held as FolderJson
 * entries, not as this type, so only the top folder carries the totals and the external repository
 * data. Each value is stored and returned as given through getter and setter pairs. The
 * inherited-permissions flag is a single primitive field reached through two getter/setter pairs
 * under different names.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class FolderInfoJson extends BaseJson {
    private Date updateDate;
    /**
     * Children are the lighter FolderJson type, which has no totalCount or totalFilesSize fields.
     */
    private List<FolderJson> subFolders;
    private Integer id;
    private String folder;
    private Integer parentId;
    private Set<WorkspaceCapabilityType> folderCapabilities;
    /**
     * Starts at 0 rather than null, so a fresh instance reports a count of zero;
     * setTotalCount(null) can still make the getter return null.
     */
    private Integer totalCount = 0;
    private String name;
    private ExternalRepositoryIdResultJson externalIdentifier;
    private String fullPath;
    private String uuid;
    private String room;
    private String folderRole;
    private String sharedFolderId;
    private String email;
    private String modifiedBy;
    private Date timeInvited;

    /**
     * Primitive, so it defaults to false and can never be null, unlike the boxed hasSubfolders
     * below.
     */
    private boolean isPermissionsInherited;

    /**
     * Boxed Boolean: null means the value was never set, separate from a known false.
     */
    private Boolean hasSubfolders;

    private Date lastFileModifiedDate;

    /**
     * Nested object that carries its own ExternalRepositoryIdResultJson, independent of the
     * externalIdentifier field above.
     */
    private FolderExternalRepositoryDataJson externalRepositoryData;

    /**
     * Long, so sizes past the int range fit; it defaults to 0L, but the setter also accepts null.
     */
    private Long totalFilesSize = 0L;

    public Boolean getHasSubfolders() {
        return hasSubfolders;
    }

    public void setHasSubfolders(Boolean hasSubfolders) {
        this.hasSubfolders = hasSubfolders;
    }

    public Date getLastFileModifiedDate() {
        return lastFileModifiedDate;
    }

    public void setLastFileModifiedDate(Date lastFileModifiedDate) {
        this.lastFileModifiedDate = lastFileModifiedDate;
    }

    public FolderExternalRepositoryDataJson getExternalRepositoryData() {
        return externalRepositoryData;
    }

    public void setExternalRepositoryData(FolderExternalRepositoryDataJson externalRepositoryData) {
        this.externalRepositoryData = externalRepositoryData;
    }

    public Long getTotalFilesSize() {
        return totalFilesSize;
    }

    public void setTotalFilesSize(Long totalFilesSize) {
        this.totalFilesSize = totalFilesSize;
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
     * Stores the caller's list reference without copying, so later changes to that list show
     * through the getter.
     */
    public void setSubFolders(List<FolderJson> subFolders) {
        this.subFolders = subFolders;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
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

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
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

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Both this getter and isPermissionsInherited read the same field; the ignore keeps this
     * is-prefixed accessor from adding its own property to the JSON, under Jackson's default bean
     * naming.
     */
    @JsonIgnore
    public boolean isIsPermissionsInherited() {
        return isPermissionsInherited;
    }

    /**
     * Under Jackson's default naming this maps to the property permissionsInherited.
     */
    public boolean isPermissionsInherited() {
        return isPermissionsInherited;
    }

    /**
     * Writes the same field as setPermissionsInherited, so the last call wins:
     * setIsPermissionsInherited(true) followed by setPermissionsInherited(false) leaves false.
     */
    public void setIsPermissionsInherited(boolean isPermissionsInherited) {
        this.isPermissionsInherited = isPermissionsInherited;
    }

    public void setPermissionsInherited(boolean isPermissionsInherited) {
        this.isPermissionsInherited = isPermissionsInherited;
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
