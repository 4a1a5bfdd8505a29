/*
 * Selects documents and folders in one request. Folders can be named by identifier string, by path
 * or by integer id, next to a set of document identifiers and a force flag. This class repeats the
 * fields of DocumentsSelectionJson instead of extending it, so a change to one class is not seen
 * by the other.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class DocumentsSelectionVdrJson extends BaseJson {

	private Set<String> documentGuids;
	private Set<String> folderGuids;
	private Set<String> folderPaths;
	private Set<Integer> folderIds;
	/**
	 * True unless set otherwise, the same default as DocumentsSelectionJson.
	 */
	private Boolean forceAction = true;

	public Set<String> getDocumentGuids() {
		return documentGuids;
	}

	public void setDocumentGuids(Set<String> documentGuids) {
		this.documentGuids = documentGuids;
	}

	public Set<String> getFolderGuids() {
		return folderGuids;
	}

	public void setFolderGuids(Set<String> folderGuids) {
		this.folderGuids = folderGuids;
	}

	public Set<Integer> getFolderIds() {
		return folderIds;
	}

	public void setFolderIds(Set<Integer> folderIds) {
		this.folderIds = folderIds;
	}

	public Boolean getForceAction() {
		return forceAction;
	}

	public void setForceAction(Boolean forceAction) {
		this.forceAction = forceAction;
	}

	public Set<String> getFolderPaths() {
		return folderPaths;
	}

	public void setFolderPaths(Set<String> folderPaths) {
		this.folderPaths = folderPaths;
	}
}
