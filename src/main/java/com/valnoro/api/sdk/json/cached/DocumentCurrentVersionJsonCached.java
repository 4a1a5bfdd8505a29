/*
 * Overrides the current-version uuid and update-date getters to return the inherited
 * getFromMapAndUpdateAttribute result, cast to String and Date.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.DocumentCurrentVersionJson;

import java.util.Date;

public class DocumentCurrentVersionJsonCached extends DocumentCurrentVersionJson {
    @Override
    public String getCurrentVersionUuid() {
        return (String) getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getCurrentDocVersionUpdateDate() {
        return (Date) getFromMapAndUpdateAttribute();
    }
}
