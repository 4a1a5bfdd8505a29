/*
 * Reports a match with an existing document: its guid and version guid, a suggested name and a
 * permitted flag.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ExistingDocumentJson extends BaseJson {
	private String documentGuid;
	/**
	 * A boxed Boolean, so it has three states: true, false, and null when the flag was never set.
	 */
	private Boolean permitted;
	private String suggestedName;
	private String versionGuid;

	public String getVersionGuid() {
		return versionGuid;
	}

	public void setVersionGuid(String versionGuid) {
		this.versionGuid = versionGuid;
	}

	public String getSuggestedName() {
		return suggestedName;
	}

	public void setSuggestedName(String suggestedName) {
		this.suggestedName = suggestedName;
	}

	public String getDocumentGuid() {
		return documentGuid;
	}

	public void setDocumentGuid(String documentGuid) {
		this.documentGuid = documentGuid;
	}

	public Boolean getPermitted() {
		return permitted;
	}

	public void setPermitted(Boolean permitted) {
		this.permitted = permitted;
	}
}
