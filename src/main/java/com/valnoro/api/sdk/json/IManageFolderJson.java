/*
 * Describes a folder as a mutable BaseJson bean that can hold its child folders, so a whole folder
 * tree can be built from nested instances of this class. Its identity comes from item, parent item
 * and room identifiers, plus full and parent paths. Capabilities and subfolders start as empty
 * collections. Accessors only read or write fields; none keeps hasSubfolders, subFolders, fullPath
 * and parentFullPath consistent with each other.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IManageFolderJson extends BaseJson {
	private String modifiedBy;
	private Boolean isPermsInherited;
	private String roomUUID;
	private String itemId;
	private String parentItemId;
	private String name;
	private String parentFullPath;
	private Date updateDate;
	/**
	 * Starts as an empty HashSet, so callers can add capabilities through the getter. The getter
	 * hands out this live set, and setFolderCapabilities(null) replaces it with null.
	 */
	private Set<WorkspaceCapabilityType> folderCapabilities = new HashSet<>();
	/**
	 * Starts false and is not updated when subFolders gains entries; the caller must set both.
	 */
	private Boolean hasSubfolders = false;
    /**
     * Recursive list of children, empty rather than null by default; getSubFolders returns this
     * same list, so adding to it changes this object.
     */
    private List<IManageFolderJson> subFolders = new ArrayList<>();

    /**
     * The deprecated room string is kept apart from roomUUID; neither setter touches the other.
     */
    @Deprecated
	private String room;
    private ExternalRepositoryIdResultJson externalIdentifier;
    private String fullPath;
    
	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Set<WorkspaceCapabilityType> getFolderCapabilities() {
		return folderCapabilities;
	}

	public void setFolderCapabilities(Set<WorkspaceCapabilityType> folderCapabilities) {
		this.folderCapabilities = folderCapabilities;
	}

	public Boolean getHasSubfolders() {
		return hasSubfolders;
	}

	public void setHasSubfolders(Boolean hasSubfolders) {
		this.hasSubfolders = hasSubfolders;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}


	public List<IManageFolderJson> getSubFolders() {
		return subFolders;
	}

	public void setSubFolders(List<IManageFolderJson> subFolders) {
		this.subFolders = subFolders;
	}
	
	public String getParentItemId() {
		return parentItemId;
	}

	public void setParentItemId(String parentItemId) {
		this.parentItemId = parentItemId;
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

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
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

	public String getParentFullPath() {
		return parentFullPath;
	}

	public void setParentFullPath(String parentFullPath) {
		this.parentFullPath = parentFullPath;
	}

}
