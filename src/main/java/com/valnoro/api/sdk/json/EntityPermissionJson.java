/*
 * Pairs a permitted entity with its permissions. It has the same two fields as
 * EntityInFolderPermissionsJson but no folder role.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class EntityPermissionJson extends BaseJson {
	/**
	 * Both fields refer to other JSON classes and are stored as given, with no defaults.
	 */
	private PermittedEntityToUserJson permittedEntity;
	private PermissionsToUserForGetPermissionsJson permissions;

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
}
