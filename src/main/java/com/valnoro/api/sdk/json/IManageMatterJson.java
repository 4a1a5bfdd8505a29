/*
 * Describes a matter node as a mutable BaseJson bean whose subFolders list holds further
 * IManageMatterJson instances, forming a tree of one type. Unlike IManageFolderJson, it stores no
 * parent identifier or paths, so a child holds no reference back to its parent. Links run only
 * downward from the root, and every accessor is a plain field read or write.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IManageMatterJson extends BaseJson {
	private Boolean isPermsInherited;
	private String roomUUID;
	private String itemId;
	private String name;
	private Date updateDate;
	/**
	 * Empty ArrayList by default and returned live by getSubFolders, so callers append children in
	 * place; setSubFolders(null) leaves it null.
	 */
	private List<IManageMatterJson> subFolders = new ArrayList<>();
	/**
	 * Empty HashSet by default; the getter returns this live set.
	 */
	private Set<WorkspaceCapabilityType>folderCapabilities = new HashSet<>();
	/**
	 * Starts false and is independent of subFolders; a node with children still reports false
	 * until setHasSubfolders(true) is called.
	 */
	private Boolean hasSubfolders = false;
	private String modifiedBy;
    private ExternalRepositoryIdResultJson externalIdentifier;

    public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public List<IManageMatterJson> getSubFolders() {
		return subFolders;
	}

	public void setSubFolders(List<IManageMatterJson> subFolders) {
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

	public ExternalRepositoryIdResultJson getExternalIdentifier() {
		return externalIdentifier;
	}

	public void setExternalIdentifier(ExternalRepositoryIdResultJson externalIdentifier) {
		this.externalIdentifier = externalIdentifier;
	}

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

}
