/*
 * Holds a device string and a web app sync URL, both null until their setters are called.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class NewDeviceJson extends BaseJson {

    private String device;

    public String getWebappSyncUrl() {
        return webappSyncUrl;
    }

    public void setWebappSyncUrl(String webappSyncUrl) {
        this.webappSyncUrl = webappSyncUrl;
    }

    /**
     * The field is declared after its accessors, which Java allows; its position has no effect on
     * behavior.
     */
    private String webappSyncUrl;
    
    public String getDevice() {
        return device;
    }
    
    public void setDevice(final String device) {
        this.device = device;
    }
}
