/*
 * Request body for browsing the folders and documents of a workspace held in an external
 * repository, with paging, sort field and direction. Item ids, the workspace guid and the matter
 * name and description are plain strings that start null, while paging, order and the
 * shared-documents flag have defaults.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.connectors.common.BaseJson;

public class ListIManageFoldersAndDocumentsJson extends BaseJson {

    /**
     * Paging starts at page 0 with 25 items per page.
     */
    private Integer pageNumber = 0;
    /**
     * The repository key is a guid here, while the matters request names it
     * externalRepositoryUuid.
     */
    private String externalRepositoryGuid;
    /**
     * itemId and folderItemId are separate strings; nothing here relates them or requires either
     * one.
     */
    private String itemId;
    private String folderItemId;
    private boolean orderAscending = true;
    /**
     * The sort field defaults to NAME and the direction to ascending, the same defaults as in the
     * matters listing.
     */
    private ApiDocumentOrderVDR apiDocumentOrderVDR = ApiDocumentOrderVDR.NAME;
    private Integer pageSize = 25;
    /**
     * The three string fields below stay null unless they are set.
     */
    private String workspaceGuid;
    private String matterName;
    private String matterDescription;
    /**
     * Boxed Boolean defaulting to true, so shared documents are included unless set to false; the
     * setter also accepts null.
     */
    private Boolean includeSharedDocuments = true;

    public String getFolderItemId() {
        return folderItemId;
    }

    public void setFolderItemId(String folderItemId) {
        this.folderItemId = folderItemId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public String getExternalRepositoryGuid() {
        return externalRepositoryGuid;
    }

    public void setExternalRepositoryGuid(String externalRepositoryGuid) {
        this.externalRepositoryGuid = externalRepositoryGuid;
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

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }

    public String getMatterDescription() {
        return matterDescription;
    }

    public void setMatterDescription(String matterDescription) {
        this.matterDescription = matterDescription;
    }

    public String getMatterName() {
        return matterName;
    }

    public void setMatterName(String matterName) {
        this.matterName = matterName;
    }

    public Boolean getIncludeSharedDocuments() {
        return includeSharedDocuments;
    }

    public void setIncludeSharedDocuments(Boolean includeSharedDocuments) {
        this.includeSharedDocuments = includeSharedDocuments;
    }
}
