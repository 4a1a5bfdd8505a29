/*
 * Carries a group-suggestion query made of pagination info, a partial name and an optional set of
 * ADGroupType values to look for.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ADGroupType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListActiveDirectoryGroupsSuggestionsJson extends BaseJson{
	private PaginationJson paginationInfo;
	private String partialName;
	private Set<ADGroupType> entityTypesToFind;

	public ListActiveDirectoryGroupsSuggestionsJson(){
		// The type filter starts null rather than as an empty set, so readers must check for null
		// before iterating it.
		this.entityTypesToFind = null;
	}

	public PaginationJson getPaginationInfo() {
		return paginationInfo;
	}

	public void setPaginationInfo(PaginationJson paginationInfo) {
		this.paginationInfo = paginationInfo;
	}

	public String getPartialName() {
		return partialName;
	}

	public void setPartialName(String partialName) {
		this.partialName = partialName;
	}

	public Set<ADGroupType> getEntityTypesToFind() {
		return entityTypesToFind;
	}

	public void setEntityTypesToFind(Set<ADGroupType> entityTypesToFind) {
		this.entityTypesToFind = entityTypesToFind;
	}
}
