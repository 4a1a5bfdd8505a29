/*
 * Request body with a credentials string and a UUID, both plain properties that start null and are
 * stored exactly as given.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ActivateDeviceJson extends BaseJson {
    private String credentials;
    private String uuid;

    public String getCredentials() {
        return credentials;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
