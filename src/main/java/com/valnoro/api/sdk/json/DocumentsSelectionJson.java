/*
 * Carries a set of document identifiers together with a force flag.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class DocumentsSelectionJson extends BaseJson {

	private Set<String> documentGuids;
	/**
	 * Defaults to true, so a request that never calls setForceAction carries true. Passing null to
	 * the setter stores null instead.
	 */
	private Boolean forceAction = true;
	
	public Set<String> getDocumentGuids() {
		return documentGuids;
	}

	public void setDocumentGuids(Set<String> documentGuids) {
		this.documentGuids = documentGuids;
	}
	public Boolean getForceAction() {
		return forceAction;
	}

	public void setForceAction(Boolean forceAction) {
		this.forceAction = forceAction;
	}

}
