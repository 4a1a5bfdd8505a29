/*
 * Describes a document search with a text query, starred and read filters, a folder scope, a room
 * scope, a device type, paging and ordering. The constructor presets paging, order, filters and
 * adminMode. The folder scope and room scope are left null until set. The folder can be named
 * three ways (folderPath, folderId, folderGuid), and rooms two ways (roomGuids, roomIds). All of
 * these are stored independently, with nothing here choosing between them or checking that they
 * agree.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.TrueFalseEither;
import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class SearchDocumentsVdrJson extends BaseJson {
    private String searchString;	// document content to search for
    private TrueFalseEither starred;
    private TrueFalseEither read;	// read mode
    private String folderPath;
    /**
     * Not set by the constructor, so it starts null.
     */
    private DeviceType deviceType;
    private Integer folderId;
    private String folderGuid;
    /**
     * Lists keep order and allow duplicates, unlike the Set used for workspaceTypes.
     */
    private List<String> roomGuids;
    /**
     * Room ids are held as strings here, even though folderId is an Integer.
     */
    private List<String> roomIds;
    private Integer pageSize;		// page size
    private Integer pageNumber;		// page number
    private boolean orderAscending;	// ascending sort order
    private ApiDocumentOrderVDR documentOrder;	// document ordering
    private boolean adminMode;
    private Set<String> workspaceTypes;
    /**
     * No default, so it is null unless setOrderByTagName is called. It is stored separately from
     * documentOrder.
     */
    private String orderByTagName;

    /**
     * With these defaults a request asks for page 0 of 25 results, ordered by SCORE and not
     * ascending, with starred and read both EITHER and adminMode on.
     */
    public SearchDocumentsVdrJson() {
        this.pageSize = 25;
        this.documentOrder = ApiDocumentOrderVDR.SCORE;
        this.orderAscending = false;
        this.starred = TrueFalseEither.EITHER;
        this.pageNumber = 0;
        this.read = TrueFalseEither.EITHER;
        // The only flag that starts true. Callers that must not run in this mode have to call
        // setAdminMode(false).
        this.adminMode = true;
    }

    public Set<String> getWorkspaceTypes() {
        return workspaceTypes;
    }

    public void setWorkspaceTypes(Set<String> workspaceTypes) {
        this.workspaceTypes = workspaceTypes;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public List<String> getRoomIds() {
        return roomIds;
    }

    public void setRoomIds(List<String> roomIds) {
        this.roomIds = roomIds;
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

    public ApiDocumentOrderVDR getDocumentOrder() {
        return documentOrder;
    }

    public void setDocumentOrder(ApiDocumentOrderVDR documentOrder) {
        this.documentOrder = documentOrder;
    }

    public boolean isOrderAscending() {
        return orderAscending;
    }

    public void setOrderAscending(boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

    /**
     * Returns the list held in the field, not a copy.
     */
    public List<String> getRoomGuids() {
        return roomGuids;
    }

    public void setRoomGuids(List<String> roomGuids) {
        this.roomGuids = roomGuids;
    }

    public TrueFalseEither getStarred() {
        return starred;
    }

    public void setStarred(TrueFalseEither starred) {
        this.starred = starred;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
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

    public boolean isAdminMode() {
        return adminMode;
    }

    public void setAdminMode(boolean adminMode) {
        this.adminMode = adminMode;
    }

    public String getOrderByTagName() {
        return orderByTagName;
    }

    public void setOrderByTagName(String orderByTagName) {
        this.orderByTagName = orderByTagName;
    }
}
