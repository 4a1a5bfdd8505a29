/*
 * Pairs a workspace identifier with an item identifier in a mutable BaseJson bean; both start null
 * and the setters store values unchanged.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class IManageDocumentInfo extends BaseJson {
	private String workspaceGuid;
	private String itemId;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getWorkspaceGuid() {
		return workspaceGuid;
	}

	public void setWorkspaceGuid(String workspaceGuid) {
		this.workspaceGuid = workspaceGuid;
	}
}
