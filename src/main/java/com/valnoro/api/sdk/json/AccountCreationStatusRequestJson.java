/*
 * Request body carrying one identifier string, exposed as a JavaBeans property through the getter
 * and setter below.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AccountCreationStatusRequestJson extends BaseJson {
    /**
     * Starts null until set.
     */
    private String usernamePasswordAccountCreationGuid;

    public String getUsernamePasswordAccountCreationGuid() {
        return usernamePasswordAccountCreationGuid;
    }

    public void setUsernamePasswordAccountCreationGuid(String usernamePasswordAccountCreationGuid) {
        this.usernamePasswordAccountCreationGuid = usernamePasswordAccountCreationGuid;
    }
}
