/*
 * Pairs a document GUID with the version UUID to mark as current. Both are plain strings, null
 * until set, and nothing here checks their format.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SetDocumentCurrentVersionJson extends BaseJson{
	private String versionUuid;
	private String documentGuid;

	public String getVersionUuid() {
		return versionUuid;
	}

	public void setVersionUuid(String versionUuid) {
		this.versionUuid = versionUuid;
	}

	public String getDocumentGuid() {
		return documentGuid;
	}

	public void setDocumentGuid(String documentGuid) {
		this.documentGuid = documentGuid;
	}
}
