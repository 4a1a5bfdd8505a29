/*
 * Pairs a set of document paths with one workspace identifier string.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class StarredTransientDocumentsJson extends BaseJson {

	/**
	 * Starts empty so the result of getDocumentPaths can be added to at once; setDocumentPaths
	 * replaces it with the given reference.
	 */
	private Set<String> documentPaths = new HashSet<String>();
	private String workspaceUuid;

	public Set<String> getDocumentPaths() {
		return documentPaths;
	}

	public void setDocumentPaths(Set<String> documentPaths) {
		this.documentPaths = documentPaths;
	}

	public String getWorkspaceUuid() {
		return workspaceUuid;
	}

	public void setWorkspaceUuid(String workspaceUuid) {
		this.workspaceUuid = workspaceUuid;
	}
}
