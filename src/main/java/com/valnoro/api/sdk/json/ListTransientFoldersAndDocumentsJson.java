/*
 * Request bean for a folder listing in a workspace. It holds the folder path and workspace
 * identifier, plus a sort field, a sort direction and paging values. Every field except the two
 * strings starts at a default. The setters overwrite values directly, without range or null
 * checks.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.connectors.common.BaseJson;

public class ListTransientFoldersAndDocumentsJson extends BaseJson{

    private String folderPath;

    private String workspaceGuid;

    private boolean orderAscending = true;

    /**
     * The sort field defaults to the NAME constant and is set separately from orderAscending,
     * which defaults to true.
     */
    private ApiDocumentOrderVDR apiDocumentOrderVDR = ApiDocumentOrderVDR.NAME;

    /**
     * A fresh instance carries pageSize 25 and pageNumber 0; both are boxed, so the setters store
     * null or negative numbers unchanged.
     */
    private Integer pageSize = 25;

    private Integer pageNumber = 0;

    public boolean isOrderAscending() {
        return orderAscending;
    }

    public void setOrderAscending(boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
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

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }
}
