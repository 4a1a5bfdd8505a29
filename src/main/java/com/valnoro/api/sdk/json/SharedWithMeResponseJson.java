/*
 * Holds one result entry: an embedded notification, a generic item of any BaseJson subtype, and an
 * optional error message with a numeric code, all null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SharedWithMeResponseJson extends BaseJson {
    private EmbeddedNotificationJson embeddedNotificationJson;
    /**
     * Package-private and typed as BaseJson, so it can hold any subclass, and classes in this
     * package can read or write it without the accessors.
     */
    BaseJson itemJson;
    private String transientError;
    private Integer transientErrorCode;

    public EmbeddedNotificationJson getEmbeddedNotificationJson() {
        return embeddedNotificationJson;
    }

    public void setEmbeddedNotificationJson(EmbeddedNotificationJson embeddedNotificationJson) {
        this.embeddedNotificationJson = embeddedNotificationJson;
    }

    public BaseJson getItemJson() {
        return itemJson;
    }

    public void setItemJson(BaseJson itemJson) {
        this.itemJson = itemJson;
    }

    public String getTransientError() {
        return transientError;
    }

    public void setTransientError(String transientError) {
        this.transientError = transientError;
    }

    public Integer getTransientErrorCode() {
        return transientErrorCode;
    }

    public void setTransientErrorCode(Integer transientErrorCode) {
        this.transientErrorCode = transientErrorCode;
    }
}
