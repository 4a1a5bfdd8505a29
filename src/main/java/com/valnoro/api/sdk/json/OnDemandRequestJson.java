/*
 * Identifies a document and a version by two UUID strings; neither is validated, and both start
 * null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class OnDemandRequestJson extends BaseJson {
	
	private String documentUuid;
	private String versionUuid;
	
	public String getVersionUuid() {
		return versionUuid;
	}
	public void setVersionUuid(String versionUuid) {
		this.versionUuid = versionUuid;
	}
	public String getDocumentUuid() {
		return documentUuid;
	}
	public void setDocumentUuid(String documentUuid) {
		this.documentUuid = documentUuid;
	}

}
