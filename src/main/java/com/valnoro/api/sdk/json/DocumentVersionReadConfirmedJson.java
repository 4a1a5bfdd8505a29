/*
 * Pairs a document identifier with one of its version identifiers as two plain strings. Nothing
 * here checks that either one is set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentVersionReadConfirmedJson extends BaseJson {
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
