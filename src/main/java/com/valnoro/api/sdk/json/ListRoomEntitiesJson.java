/*
 * Request bean carrying a room key in two forms, an optional pagination object, a sort direction
 * and a flag for member data; fields start at their declared defaults and change only through the
 * setters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListRoomEntitiesJson extends BaseJson {

    private String roomGuid;

    private Integer roomId;

    private PaginationJson pagination;

    /**
     * Primitive, so it can never be null; it starts true.
     */
    private boolean ascending = true;

    /**
     * Boxed with a true default, so setFetchMembers(null) leaves null here rather than false.
     */
    private Boolean fetchMembers = true;

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public boolean isAscending() {
        return ascending;
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public Boolean getFetchMembers() {
        return fetchMembers;
    }

    public void setFetchMembers(Boolean fetchMembers) {
        this.fetchMembers = fetchMembers;
    }

    public PaginationJson getPagination() {
        return pagination;
    }

    public void setPagination(PaginationJson pagination) {
        this.pagination = pagination;
    }
}
