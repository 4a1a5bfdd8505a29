/*
 * Overrides both getters to return nested JSON objects from the inherited lookup, cast to the
 * external identifier type and the room external data type, with null passed through.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.ExternalRepositoryIdResultJson;
import com.valnoro.api.sdk.json.RoomExternalDataJson;
import com.valnoro.api.sdk.json.RoomExternalRepositoryDataJson;

public class RoomExternalRepositoryDataJsonCached extends RoomExternalRepositoryDataJson {

    @Override
    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return (ExternalRepositoryIdResultJson)getFromMapAndUpdateAttribute();
    }
    @Override
    public RoomExternalDataJson getRoomExternalData() {
        // The cast checks the object against RoomExternalDataJson, so a RoomExternalDataJsonCached
        // instance also passes, since it extends that type.
        return (RoomExternalDataJson)getFromMapAndUpdateAttribute();
    }
}
