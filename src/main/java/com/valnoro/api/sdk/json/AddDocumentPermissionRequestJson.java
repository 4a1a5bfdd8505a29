package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.connectors.common.BaseJson;

public class AddDocumentPermissionRequestJson extends BaseJson {

    private String docUUID;
    private PermissionRequestTypeExternalInterface requestType;

    public String getDocUUID() {
        return docUUID;
    }

    public void setDocUUID(String docUUID) {
        this.docUUID = docUUID;
    }

    public PermissionRequestTypeExternalInterface getRequestType() {
        return requestType;
    }

    public void setRequestType(PermissionRequestTypeExternalInterface requestType) {
        this.requestType = requestType;
    }
}
