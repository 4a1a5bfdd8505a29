/*
 * Same two fields and accessors as IManageDocumentInfo, in a separate class; both identifiers
 * start null and the setters do no checking.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class IManageDocumentInfoJson extends BaseJson {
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
