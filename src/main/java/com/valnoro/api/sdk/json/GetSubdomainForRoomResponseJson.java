/*
 * Reply body carrying the subdomain name returned for a room lookup.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetSubdomainForRoomResponseJson extends BaseJson {
    private String subdomainName;

    public String getSubdomainName() {
        return subdomainName;
    }

    public void setSubdomainName(String subdomainName) {
        this.subdomainName = subdomainName;
    }
}
