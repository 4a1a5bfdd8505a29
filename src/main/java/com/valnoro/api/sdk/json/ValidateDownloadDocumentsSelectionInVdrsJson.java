/*
 * Requests validation of downloading a set of documents named by GUID strings. Initializers turn
 * on message aggregation, PDF conversion and forceAction, and set the maximum-allowed download
 * type, so documentGuids is the only field that starts out null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ValidateDownloadDocumentsSelectionInVdrsJson extends BaseJson {
    /**
     * As a Set it collapses duplicate GUIDs into one entry; null and empty sets are both stored as
     * given.
     */
    private Set<String> documentGuids;
    /**
     * Boxed Boolean defaulting to TRUE; setting null stores null, not false.
     */
    private Boolean shouldAggregateMessage = Boolean.TRUE;
    private DownloadTypes downloadType = DownloadTypes.MAX_ALLOWED;
    private boolean shouldInitiatePdfConversion = true;
    /**
     * Boxed, unlike the primitive forceAction in the single-version request, so getForceAction can
     * return null after setForceAction(null).
     */
    private Boolean forceAction = true;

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
