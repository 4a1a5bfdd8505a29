/*
 * Overrides the list response getters to return, from the inherited lookup, the total as an
 * Integer and the items as a List.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.SharedWithMeListResponseJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;

import java.util.List;

public class SharedWithMeListResponseJsonCached extends SharedWithMeListResponseJson {

    @Override
    public Integer getTotal() {
        return (Integer) getFromMapAndUpdateAttribute();
    }

    @Override
    public List<SharedWithMeResponseJson> getItems() {
        // The List cast is unchecked, so each element is checked only when it is read as a
        // SharedWithMeResponseJson.
        return (List<SharedWithMeResponseJson>) getFromMapAndUpdateAttribute();
    }
}
