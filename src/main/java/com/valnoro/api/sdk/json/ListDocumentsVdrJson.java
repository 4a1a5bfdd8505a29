/*
 * Request body for listing documents and folders in a room folder, with paging, ordering,
 * filtering and scope. The folder can be given by path, numeric id or guid, and each field has a
 * default except those three. Jackson annotations choose which of the two
 * includeExternalRepository getters names the JSON property.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.ApiFilterScope;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.connectors.common.BaseJson;

public class ListDocumentsVdrJson extends BaseJson {

    /**
     * Boxed Boolean with a false default; it may become null through the setter.
     */
    private Boolean includeExternalRepository = false;
    private Boolean shortJson = false;
    /**
     * The default page size is 25; boxed, so null can also be set.
     */
    private Integer pageSize = 25;
    /**
     * folderPath, folderId and folderGuid all start null; nothing here decides which one applies
     * if several are set.
     */
    private String folderPath;
    private boolean folders = true; // if true, the listing include folder items
    private Integer folderId;

    private String folderGuid;
    private VdrDocumentOrder documentOrder = VdrDocumentOrder.LAST_UPDATED;
    private boolean orderAscending = true;
    private VdrDocumentFilter documentFilter = VdrDocumentFilter.ALL;
    private boolean noTags = false;
    /**
     * Page number starts at 0 by default; boxed, so null can be set.
     */
    private Integer pageNumber = 0;
    /**
     * Admin mode is on by default here, unlike the permission-request listings, where it starts
     * false.
     */
    private boolean adminMode = true;
    private ApiFilterScope filterScope = ApiFilterScope.SPECIFIC_FOLDER;

    /**
     * Marked ignored, so Jackson does not take this is-form accessor for the property; the JSON
     * value comes from getIncludeExternalRepository below.
     */
    @JsonIgnore
    public Boolean isIncludeExternalRepository() {
        return includeExternalRepository;
    }

    /**
     * Explicitly annotated, so this is the accessor Jackson uses for includeExternalRepository; it
     * is also deprecated, and both getters return the same field.
     */
    @JsonProperty
    @Deprecated
    public Boolean getIncludeExternalRepository() {
        return includeExternalRepository;
    }

    public void setIncludeExternalRepository(Boolean includeExternalRepository) {
        this.includeExternalRepository = includeExternalRepository;
    }

    /**
     * Returns the boxed field, so it yields null if setShortJson(null) was called.
     */
    public Boolean isShortJson() {
        return shortJson;
    }

    public void setShortJson(Boolean shortJson) {
        this.shortJson = shortJson;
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

    public boolean isFolders() {
        return folders;
    }

    public void setFolders(boolean folders) {
        this.folders = folders;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getFolderGuid() {
        return folderGuid;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    public VdrDocumentOrder getDocumentOrder() {
        return documentOrder;
    }

    public void setDocumentOrder(VdrDocumentOrder documentOrder) {
        this.documentOrder = documentOrder;
    }

    public boolean isOrderAscending() {
        return orderAscending;
    }

    public void setOrderAscending(boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

    public VdrDocumentFilter getDocumentFilter() {
        return documentFilter;
    }

    public void setDocumentFilter(VdrDocumentFilter documentFilter) {
        this.documentFilter = documentFilter;
    }

    public boolean isNoTags() {
        return noTags;
    }

    public void setNoTags(boolean noTags) {
        this.noTags = noTags;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public boolean isAdminMode() {
        return adminMode;
    }

    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }

    public ApiFilterScope getFilterScope() {
        return filterScope;
    }

    public void setFilterScope(ApiFilterScope filterScope) {
        this.filterScope = filterScope;
    }
}
