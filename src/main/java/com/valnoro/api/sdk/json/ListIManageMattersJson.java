/*
 * Request body for listing matters in an external repository, paged and sorted; its fields and
 * defaults match the paging and order part of the folders-and-documents request.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.connectors.common.BaseJson;

public class ListIManageMattersJson extends BaseJson {
	
	/**
	 * Page 0 and 25 per page are the defaults; both are boxed, so null can be set.
	 */
	private Integer pageNumber = 0;
	private String externalRepositoryUuid;
	private boolean orderAscending = true;
    /**
     * Defaults to NAME order, and orderAscending on the line above makes that order ascending.
     */
    private ApiDocumentOrderVDR apiDocumentOrderVDR = ApiDocumentOrderVDR.NAME;
    private Integer pageSize = 25;
    
	public String getExternalRepositoryUuid() {
		return externalRepositoryUuid;
	}

	public void setExternalRepositoryUuid(String externalRepositoryUuid) {
		this.externalRepositoryUuid = externalRepositoryUuid;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

	public boolean isOrderAscending() {
		return orderAscending;
	}

	public void setOrderAscending(boolean orderAscending) {
		this.orderAscending = orderAscending;
	}

	public ApiDocumentOrderVDR getApiDocumentOrderVDR() {
		return apiDocumentOrderVDR;
	}

	public void setApiDocumentOrderVDR(ApiDocumentOrderVDR apiDocumentOrderVDR) {
		this.apiDocumentOrderVDR = apiDocumentOrderVDR;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
    
}
