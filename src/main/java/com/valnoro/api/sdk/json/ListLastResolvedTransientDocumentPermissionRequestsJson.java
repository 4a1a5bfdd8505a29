/*
 * Request body for listing transient document permission requests resolved in the last few days.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListLastResolvedTransientDocumentPermissionRequestsJson extends BaseJson {

    /**
     * The window defaults to 7 days; boxed, so null can also be set.
     */
    private Integer numberOfLastDaysToShowRequestsFrom = 7;

    public Integer getNumberOfLastDaysToShowRequestsFrom() {
        return numberOfLastDaysToShowRequestsFrom;
    }

    public void setNumberOfLastDaysToShowRequestsFrom(Integer numberOfLastDaysToShowRequestsFrom) {
        this.numberOfLastDaysToShowRequestsFrom = numberOfLastDaysToShowRequestsFrom;
    }
}
