/*
 * Requests validation of downloading documents and folders addressed by path inside a workspace,
 * which is given by its GUID string, instead of by document GUID. Aggregation, the maximum-allowed
 * download type and forceAction are on by default. Unlike the other download validation requests,
 * it has no PDF conversion flag.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ValidateDownloadTransientDocumentsJson extends BaseJson {	
	
	private String workspaceGuid;
	/**
	 * Paths are kept in Sets, so an exact repeat collapses into one entry, but nothing here
	 * normalizes them, so two spellings of the same path stay separate.
	 */
	private Set<String> folderPaths; 
    private Set<String> documentPaths;
    /**
     * Boxed Boolean, TRUE by default; setting null stores null.
     */
    private Boolean shouldAggregateMessage = Boolean.TRUE;
    private DownloadTypes downloadType = DownloadTypes.MAX_ALLOWED;
    private Boolean forceAction = true;

	public String getWorkspaceGuid() {
		return workspaceGuid;
	}


	public void setWorkspaceGuid(final String workspaceGuid) {
		this.workspaceGuid = workspaceGuid;
	}

	public Boolean getShouldAggregateMessage() {
		return shouldAggregateMessage;
	}

	public void setShouldAggregateMessage(final Boolean shouldAggregateMessage) {
		this.shouldAggregateMessage = shouldAggregateMessage;
	}

	public DownloadTypes getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(final DownloadTypes downloadType) {
		this.downloadType = downloadType;
	}

	public Set<String> getDocumentPaths() {
		return documentPaths;
	}

	public void setDocumentPaths(final Set<String> documentPaths) {
		this.documentPaths = documentPaths;
	}

	public Set<String> getFolderPaths() {
		return folderPaths;
	}

	public void setFolderPaths(final Set<String> folderPaths) {
		this.folderPaths = folderPaths;
	}

	public Boolean getForceAction() {
		return forceAction;
	}

	public void setForceAction(final Boolean forceAction) {
		this.forceAction = forceAction;
	}
}
