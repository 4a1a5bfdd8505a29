/*
 * Holds a workspace identifier and a folder path as a mutable BaseJson bean; both start null and
 * each setter stores its argument unchanged.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetTransientFolderInfoJson extends BaseJson {
	private String workspaceGuid;
	private String folderPath;

	public String getWorkspaceGuid() {
		return workspaceGuid;
	}

	public void setWorkspaceGuid(String workspaceGuid) {
		this.workspaceGuid = workspaceGuid;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
}
