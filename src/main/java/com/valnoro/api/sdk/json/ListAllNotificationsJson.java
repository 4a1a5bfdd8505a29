/*
 * Request body for listing notifications with paging, sort direction, a filter string and a fixed
 * device type; unlike the favorites request, paging starts out null here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListAllNotificationsJson extends BaseJson {

    private PaginationJson paginationJson;
    /**
     * Boxed, so it may become null through the setter; the default of false means not ascending.
     */
    private Boolean orderAscending = false;
    /**
     * There is no setter, so through this class the value stays "ANDROID" after construction.
     */
    private String deviceType = "ANDROID";
    private String filter;

    public PaginationJson getPaginationJson() {
        return paginationJson;
    }

    public void setPaginationJson(PaginationJson paginationJson) {
        this.paginationJson = paginationJson;
    }

    public Boolean getOrderAscending() {
        return orderAscending;
    }

    public void setOrderAscending(Boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }
}
