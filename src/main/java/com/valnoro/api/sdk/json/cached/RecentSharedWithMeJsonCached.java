/*
 * Returns the sort-direction flag from the inherited lookup as a Boolean, so a null result passes
 * through.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.RecentSharedWithMeJson;

public class RecentSharedWithMeJsonCached extends RecentSharedWithMeJson {

    @Override
    public Boolean getOrderAscending() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }
}
