/*
 * Overrides the external data getters to return the inherited lookup's value, with the id as an
 * Integer and the items as a set.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.ExternalDataItemJson;
import com.valnoro.api.sdk.json.RoomExternalDataJson;

import java.util.Set;

public class RoomExternalDataJsonCached extends RoomExternalDataJson {

    @Override
    public Integer getId() {
        return (Integer) getFromMapAndUpdateAttribute();
    }

    @Override
    public Set<ExternalDataItemJson> getItems() {
        // The generic cast is unchecked, so element types are not verified until the items are
        // read.
        return (Set<ExternalDataItemJson>) getFromMapAndUpdateAttribute();
    }

}
