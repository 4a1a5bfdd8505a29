/*
 * Describes a search request with a text query, an optional location scope, a list of filters, an
 * order and pagination. The constructor leaves every scope field null, creates an empty mutable
 * filter list and sets the order to RELEVANCE, not ascending. The scope can be given as
 * connectorUuid, as a workspace uuid or id, or as a folder uuid or id, and each is stored
 * independently.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.SearchContext;
import com.valnoro.api.sdk.enums.SearchOrder;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.List;

public class SearchRequestJson extends BaseJson {
	private String searchString;
	private SearchContext locationContext;
	private String connectorUuid;
	private String workspaceUuid;
	private Integer workspaceId;
	private String folderUuid;
	private Integer folderId;
	private List<SearchFilterJson> searchFilters;
	private boolean orderAscending;
	private SearchOrder documentOrder;
	/**
	 * Not initialised by the constructor, so getPagination() returns null until setPagination is
	 * called.
	 */
	private PaginationJson pagination;

	/**
	 * The explicit null assignments match Java's field defaults. What differs from a bare object
	 * is the filter list and the RELEVANCE order.
	 */
	public SearchRequestJson() {
		this.locationContext = null;
		this.connectorUuid = null;
		this.workspaceUuid = null;
		this.workspaceId = null;
		this.folderUuid = null;
		this.folderId = null;
		this.orderAscending = false;
		// A fresh ArrayList per instance, so getSearchFilters().add(...) works without a null
		// check. setSearchFilters(null) removes that guarantee.
		this.searchFilters = new ArrayList<>();
		this.documentOrder = SearchOrder.RELEVANCE;
	}

	public String getConnectorUuid() {
		return connectorUuid;
	}

	public void setConnectorUuid(String connectorUuid) {
		this.connectorUuid = connectorUuid;
	}

	public String getWorkspaceUuid() {
		return workspaceUuid;
	}

	public void setWorkspaceUuid(String workspaceUuid) {
		this.workspaceUuid = workspaceUuid;
	}

	public String getFolderUuid() {
		return folderUuid;
	}

	public void setFolderUuid(String folderUuid) {
		this.folderUuid = folderUuid;
	}

	public boolean isOrderAscending() {
		return orderAscending;
	}

	public void setOrderAscending(boolean orderAscending) {
		this.orderAscending = orderAscending;
	}

	public SearchOrder getDocumentOrder() {
		return documentOrder;
	}

	public void setDocumentOrder(SearchOrder documentOrder) {
		this.documentOrder = documentOrder;
	}

	public SearchContext getLocationContext() {
		return locationContext;
	}

	public void setLocationContext(SearchContext locationContext) {
		this.locationContext = locationContext;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public String getSearchString() {
		return searchString;
	}

	public PaginationJson getPagination() {
		return pagination;
	}

	public void setPagination(PaginationJson pagination) {
		this.pagination = pagination;
	}

	/**
	 * Returns the live list, not a copy, so callers can append filters through it.
	 */
	public List<SearchFilterJson> getSearchFilters() {
		return searchFilters;
	}

	public void setSearchFilters(List<SearchFilterJson> searchFilters) {
		this.searchFilters = searchFilters;
	}

	public Integer getWorkspaceId() {
		return workspaceId;
	}

	public void setWorkspaceId(Integer workspaceId) {
		this.workspaceId = workspaceId;
	}

	public Integer getFolderId() {
		return folderId;
	}

	public void setFolderId(Integer folderId) {
		this.folderId = folderId;
	}
}
