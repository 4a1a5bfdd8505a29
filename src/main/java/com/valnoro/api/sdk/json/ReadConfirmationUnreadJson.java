/*
 * Request settings for listing documents that still await read confirmation: a pagination block
 * plus a sort field and direction. Sorting defaults to last-updated ascending, so a caller that
 * sets only paginationInfo still gets a fixed order.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.connectors.common.BaseJson;

@SuppressWarnings("UnusedDeclaration")
public class ReadConfirmationUnreadJson extends BaseJson {

    /**
     * This starts as null, and this class does not fill in a default page.
     */
    private PaginationJson paginationInfo;
    /**
     * Starts as LAST_UPDATED, but the setter accepts null, which replaces this default.
     */
    private ApiDocumentOrderVDR documentOrder = ApiDocumentOrderVDR.LAST_UPDATED;
    private boolean orderAscending = true;

    public PaginationJson getPaginationInfo() {
        return paginationInfo;
    }

    public void setPaginationInfo(PaginationJson paginationInfo) {
        this.paginationInfo = paginationInfo;
    }

    public void setDocumentOrder(ApiDocumentOrderVDR documentOrder) {
        this.documentOrder = documentOrder;
    }

    public ApiDocumentOrderVDR getDocumentOrder() {
        return documentOrder;
    }

    /**
     * A primitive boolean read through a "get" getter; Jackson names the property "orderAscending"
     * in either case.
     */
    public boolean getOrderAscending() {
        return orderAscending;
    }

    public void setOrderAscending(boolean orderAscending) {
        this.orderAscending = orderAscending;
    }

}
