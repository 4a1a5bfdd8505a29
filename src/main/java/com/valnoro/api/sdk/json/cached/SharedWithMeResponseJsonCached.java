/*
 * Overrides the shared-with-me response getters to return, from the inherited lookup, an embedded
 * notification, the item as a general BaseJson, and a transient error message with its Integer
 * code.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;
import com.valnoro.connectors.common.BaseJson;

public class SharedWithMeResponseJsonCached extends SharedWithMeResponseJson {

    @Override
    public EmbeddedNotificationJson getEmbeddedNotificationJson() {
        return (EmbeddedNotificationJson) getFromMapAndUpdateAttribute();
    }

    @Override
    public BaseJson getItemJson() {
        // Typed as BaseJson, so callers must check for or cast to the concrete item type they
        // expect.
        return (BaseJson) getFromMapAndUpdateAttribute();
    }

    @Override
    public String getTransientError() {
        return (String) getFromMapAndUpdateAttribute();
    }

    /**
     * A boxed Integer, so a null code is returned as null, not as zero.
     */
    @Override
    public Integer getTransientErrorCode() {
        return (Integer) getFromMapAndUpdateAttribute();
    }
}
