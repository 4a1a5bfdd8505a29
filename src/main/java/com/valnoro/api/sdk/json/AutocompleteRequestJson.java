/*
 * Collects the inputs for one autocomplete search: the text typed, a location context, optional
 * connector, workspace and folder identifiers, paging, and a list of filters. The class only
 * stores these values and checks none of them, so which combination is needed is decided by the
 * code that reads the request.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.SearchContext;
import com.valnoro.connectors.common.BaseJson;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteRequestJson extends BaseJson {
    /**
     * The explicit null initialisers match Java's default for reference fields; a field left unset
     * stays null.
     */
    private String searchString = null ;
    private SearchContext locationContext = null ;
    private String connectorUuid = null ;
    private String workspaceUuid = null ;
    /**
     * Workspace and folder can each be given as a UUID string or as an Integer id; the class
     * stores both and does not choose between them.
     */
    private Integer workspaceId = null ;
    private String folderUuid = null ;
    private Integer folderId = null ;
    /**
     * Unlike the filter list, pagination has no initial value and is null until set.
     */
    private PaginationJson pagination ;
    /**
     * Starts as an empty ArrayList, so a caller can add filters to getSearchFilters() on a new
     * request without creating a list first.
     */
    private List<SearchFilterJson> searchFilters = new ArrayList<SearchFilterJson>() ;


    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public SearchContext getLocationContext() {
        return locationContext;
    }

    public void setLocationContext(SearchContext locationContext) {
        this.locationContext = locationContext;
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

    public PaginationJson getPagination() {
        return pagination;
    }

    public void setPagination(PaginationJson pagination) {
        this.pagination = pagination;
    }


    /**
     * Returns the stored list itself, so adding to the result changes this request's filters.
     */
    public List<SearchFilterJson> getSearchFilters() {
        return searchFilters;
    }

    /**
     * Replaces the whole list, and passing null brings back the null case the initial empty list
     * avoids.
     */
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
