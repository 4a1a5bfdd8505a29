/*
 * Overrides the personal room's address and name getters to return the inherited lookup's value as
 * a String, passing null through unchanged.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.PersonalRoomJson;

public class PersonalRoomJsonCached extends PersonalRoomJson{

    @Override
    public String getAddress() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getName() {
        return (String) getFromMapAndUpdateAttribute();
    }
}
