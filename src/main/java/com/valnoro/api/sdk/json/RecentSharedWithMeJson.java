/*
 * Holds only the sort direction for a recent shared-with-me listing, which defaults to
 * Boolean.FALSE, the opposite of ReadConfirmationUnreadJson's default.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

@SuppressWarnings("UnusedDeclaration")
public class RecentSharedWithMeJson extends BaseJson {

    /**
     * A wrapper Boolean, so the setter can store null, unlike the primitive in
     * ReadConfirmationUnreadJson.
     */
    private Boolean orderAscending = Boolean.FALSE;

    public Boolean getOrderAscending() {
        return orderAscending;
    }

    public void setOrderAscending(Boolean orderAscending) {
        this.orderAscending = orderAscending;
    }
}
