/*
 * Serializable model carrying a single workspace GUID through a plain getter and setter.
 */
package com.solmetro.valnoro.model;

import java.io.Serializable;

public class ListPermittedUsersToTransientWorkspaceJson extends BaseModel implements Serializable{
	private String workspaceGuid;

	public String getWorkspaceGuid() {
		return workspaceGuid;
	}

	public void setWorkspaceGuid(String workspaceGuid) {
		this.workspaceGuid = workspaceGuid;
	}
}
