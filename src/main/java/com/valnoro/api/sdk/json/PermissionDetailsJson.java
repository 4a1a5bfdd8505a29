/*
 * Wraps a single list of aggregated permission detail responses so it can travel as one object.
 * The list starts null, and both accessors pass the same reference through.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class PermissionDetailsJson extends BaseJson {

    private List<AggregatedPermissionDetailsResponseJson> aggregatedPermissionDetailsList;


    public List<AggregatedPermissionDetailsResponseJson> getAggregatedPermissionDetailsList() {
        return aggregatedPermissionDetailsList;
    }

    public void setAggregatedPermissionDetailsList(
            List<AggregatedPermissionDetailsResponseJson> aggregatedPermissionDetailsList) {
        this.aggregatedPermissionDetailsList = aggregatedPermissionDetailsList;
    }
}
