/*
 * Pairs a permission request type with a requester address as two independent fields. Both start
 * null, and the setters store their values as given, with no check on the address.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestType;
import com.valnoro.connectors.common.BaseJson;

public class PermissionRequestUserAndTypeJson extends BaseJson {
    private PermissionRequestType requestType;
    private String requesterAddress;

    public PermissionRequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(PermissionRequestType requestType) {
        this.requestType = requestType;
    }

    public String getRequesterAddress() {
        return requesterAddress;
    }

    public void setRequesterAddress(String requesterAddress) {
        this.requesterAddress = requesterAddress;
    }
}
