/*
 * Requests a collaboration change for a set of documents, which an ApiDocumentFilter may narrow.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class EditCollaborationJson extends BaseJson{

	private Set<String> documentGuids;
	private ApiDocumentFilter documentFilter;
	/**
	 * A primitive boolean, false by default, so it reads false when never set.
	 */
	private boolean isCollaboration=false;
	
	public Set<String> getDocumentGuids() {
		return documentGuids;
	}
	public void setDocumentGuids(Set<String> documentGuids) {
		this.documentGuids = documentGuids;
	}
	public ApiDocumentFilter getDocumentFilter() {
		return documentFilter;
	}
	public void setDocumentFilter(ApiDocumentFilter documentFilter) {
		this.documentFilter = documentFilter;
	}
    /**
     * Jackson reads both getters as the property isCollaboration. This getter is ignored, so the
     * explicitly annotated getIsCollaboration is the one that writes the value.
     */
    @JsonIgnore
    public boolean isIsCollaboration() {
        return isCollaboration;
    }

    @JsonProperty
    @Deprecated
    public boolean getIsCollaboration() {
        return isCollaboration;
    }

	public void setIsCollaboration(boolean isCollaboration) {
		this.isCollaboration = isCollaboration;
	}
	
}
