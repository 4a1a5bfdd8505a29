/*
 * Request body for listing folder permission requests, narrowed by workspace type strings and an
 * admin flag.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListFolderPermissionRequestsJson extends BaseJson {
	/**
	 * Null until set; the setter keeps the given Set itself rather than a copy of it.
	 */
	private Set<String> workspaceTypes;
    private boolean adminMode = false;

	public Set<String> getWorkspaceTypes() {
		return workspaceTypes;
	}

	public void setWorkspaceTypes(Set<String> workspaceTypes) {
		this.workspaceTypes = workspaceTypes;
	}

    public boolean isAdminMode() {
        return adminMode;
    }

    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }
}
