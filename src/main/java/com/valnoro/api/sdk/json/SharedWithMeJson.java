/*
 * Carries listing options: a pagination object that is null until set, an ascending flag that
 * starts false, and a sort key that starts as the SHARED_DATE constant.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.SharedWithMeOrder;
import com.valnoro.connectors.common.BaseJson;

public class SharedWithMeJson extends BaseJson {
    private PaginationJson paginationJson;
    private Boolean orderAscending = false;
    /**
     * Stored as the enum's string form; setOrder accepts any string and does not check it against
     * SharedWithMeOrder.
     */
    private String order = SharedWithMeOrder.SHARED_DATE.toString();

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

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
