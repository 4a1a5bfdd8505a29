/*
 * Identifies a document by its UUID and, optionally, by path information held in a
 * GetPathInfoJson; the class itself requires neither field.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentIdentifierJson extends BaseJson {

	private String documentUuid;
	private GetPathInfoJson pathInfoJson;

	public String getDocumentUuid() {
		return documentUuid;
	}

	public void setDocumentUuid(String documentUuid) {
		this.documentUuid = documentUuid;
	}

	public GetPathInfoJson getPathInfoJson() {
		return pathInfoJson;
	}

	public void setPathInfoJson(GetPathInfoJson pathInfoJson) {
		this.pathInfoJson = pathInfoJson;
	}
}
