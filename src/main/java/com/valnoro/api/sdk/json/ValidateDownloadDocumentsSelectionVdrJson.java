/*
 * Requests validation of downloading a selection that may name documents by GUID and folders in
 * three ways: by GUID, by path or by integer id. The four selector sets start out null and are
 * stored as given. The defaults differ from the document-only selection request in one place: PDF
 * conversion starts off here. Aggregation, the maximum-allowed download type and forceAction start
 * on.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ValidateDownloadDocumentsSelectionVdrJson extends BaseJson {

    private Set<String> documentGuids;
    private Set<String> folderGuids;
    private Set<String> folderPaths;
    /**
     * Integer ids, unlike the string GUIDs and paths; being a Set, it drops duplicate ids.
     */
    private Set<Integer> folderIds;
    private Boolean shouldAggregateMessage = Boolean.TRUE;
    private DownloadTypes downloadType = DownloadTypes.MAX_ALLOWED;
    /**
     * Explicitly false, so a caller who wants conversion must call
     * setShouldInitiatePdfConversion(true).
     */
    private boolean shouldInitiatePdfConversion = false;
    /**
     * Boxed and defaulting to true; null can be set and is returned as is.
     */
    private Boolean forceAction = true;

    public Set<Integer> getFolderIds() {
        return folderIds;
    }

    public void setFolderIds(final Set<Integer> folderIds) {
        this.folderIds = folderIds;
    }

    public Set<String> getFolderPaths() {
        return folderPaths;
    }

    public void setFolderPaths(final Set<String> folderPaths) {
        this.folderPaths = folderPaths;
    }

    public Set<String> getFolderGuids() {
        return folderGuids;
    }

    public void setFolderGuids(final Set<String> folderGuids) {
        this.folderGuids = folderGuids;
    }

    public Set<String> getDocumentGuids() {
        return documentGuids;
    }

    public void setDocumentGuids(final Set<String> documentGuids) {
        this.documentGuids = documentGuids;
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

	public boolean isShouldInitiatePdfConversion() {
		return shouldInitiatePdfConversion;
	}

	public void setShouldInitiatePdfConversion(final boolean shouldInitiatePdfConversion) {
		this.shouldInitiatePdfConversion = shouldInitiatePdfConversion;
	}

	public Boolean getForceAction() {
		return forceAction;
	}

	public void setForceAction(final Boolean forceAction) {
		this.forceAction = forceAction;
	}
}
