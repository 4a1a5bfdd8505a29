/*
 * Joins a permitted entity with its permissions and a folder role. Each of the three is held as
 * given, with no defaults.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class EntityInFolderPermissionsJson extends BaseJson {
	private PermittedEntityToUserJson permittedEntity;
	private PermissionsToUserForGetPermissionsJson permissions;
	/**
	 * The role is a free string, not an enum, so this class does not check its value.
	 */
	private String folderRole;

	public PermittedEntityToUserJson getPermittedEntity() {
		return permittedEntity;
	}

	public void setPermittedEntity(PermittedEntityToUserJson permittedEntity) {
		this.permittedEntity = permittedEntity;
	}

	public PermissionsToUserForGetPermissionsJson getPermissions() {
		return permissions;
	}

	public void setPermissions(
			PermissionsToUserForGetPermissionsJson permissions) {
		this.permissions = permissions;
	}

	public String getFolderRole() {
		return folderRole;
	}

	public void setFolderRole(String folderRole) {
		this.folderRole = folderRole;
	}
}
