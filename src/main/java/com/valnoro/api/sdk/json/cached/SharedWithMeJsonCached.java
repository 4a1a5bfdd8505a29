/*
 * Overrides the shared-with-me query getters to return the inherited lookup's value: a
 * PaginationJson object, the ascending flag as a Boolean and the order as a String.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.SharedWithMeJson;

public class SharedWithMeJsonCached extends SharedWithMeJson {

    @Override
    public PaginationJson getPaginationJson() {
        return (PaginationJson) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getOrderAscending() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getOrder() {
        // The order string is returned as stored; nothing here checks it against known values.
        return (String) getFromMapAndUpdateAttribute();
    }
}
