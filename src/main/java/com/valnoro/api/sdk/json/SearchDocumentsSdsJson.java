/*
 * Describes a document search with a text query, three tri-state filters, paging and ordering. The
 * constructor fills in defaults before any setter runs. With those defaults a request asks for
 * page 0 of 25 results, ordered by SCORE and not ascending, excluding hidden documents and
 * ignoring the starred and read state. Setters overwrite the defaults with no validation, so a
 * null or negative page value passes through unchanged.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.TrueFalseEither;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class SearchDocumentsSdsJson extends BaseJson {
	/** Document content to search for */
	private String searchString;
	/** Star mode */
	private TrueFalseEither starred;
	/** Hide mode */
	private TrueFalseEither hidden;
	/** Read mode */
	private TrueFalseEither read;
	/** Page size */
	private Integer pageSize;
	/** Page number */
	private Integer pageNumber;
	/** Ascending sort order */
	private boolean orderAscending;
	/** Document ordering */
	private ApiDocumentOrderSDS documentOrder;
	/** Include starred transient documents */
	private Boolean includeStarredTransientDocuments;
	/**
	 * Starts null, as the constructor does not initialise it.
	 */
	private Set<String> workspaceTypes;
	/**
	 * Boxed so that null can mean "not specified" as distinct from true or false.
	 */
	private Boolean allStarredDocuments;

	/**
	 * Sets the defaults listed above. includeStarredTransientDocuments, searchString and
	 * workspaceTypes are not touched and stay null.
	 */
	public SearchDocumentsSdsJson() {
		this.orderAscending = false;
		this.documentOrder = ApiDocumentOrderSDS.SCORE;
		this.starred = TrueFalseEither.EITHER;
		// Unlike starred and read, which default to EITHER, this filter defaults to FALSE, so
		// hidden documents are left out unless setHidden changes it.
		this.hidden = TrueFalseEither.FALSE;
		this.pageSize = 25;
		this.pageNumber = 0;
        // Explicitly null, which matches the field's default.
        this.allStarredDocuments = null;
		this.read = TrueFalseEither.EITHER;
	}

	public Boolean getIncludeStarredTransientDocuments() {
		return includeStarredTransientDocuments;
	}

	public void setIncludeStarredTransientDocuments(Boolean includeStarredTransientDocuments) {
		this.includeStarredTransientDocuments = includeStarredTransientDocuments;
	}

	public boolean isOrderAscending() {
		return orderAscending;
	}

	public void setOrderAscending(boolean orderAscending) {
		this.orderAscending = orderAscending;
	}

	public ApiDocumentOrderSDS getDocumentOrder() {
		return documentOrder;
	}

	public void setDocumentOrder(ApiDocumentOrderSDS documentOrder) {
		this.documentOrder = documentOrder;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public TrueFalseEither getStarred() {
		return starred;
	}

	public void setStarred(TrueFalseEither starred) {
		this.starred = starred;
	}

	public TrueFalseEither getHidden() {
		return hidden;
	}

	public void setHidden(TrueFalseEither hidden) {
		this.hidden = hidden;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public TrueFalseEither getRead() {
		return read;
	}

	public void setRead(TrueFalseEither read) {
		this.read = read;
	}

	public Boolean getAllStarredDocuments() {
		return allStarredDocuments;
	}

	public void setAllStarredDocuments(Boolean allStarredDocuments) {
		this.allStarredDocuments = allStarredDocuments;
	}

	public Set<String> getWorkspaceTypes() {
		return workspaceTypes;
	}

	public void setWorkspaceTypes(Set<String> workspaceTypes) {
		this.workspaceTypes = workspaceTypes;
	}
}
