/*
 * Request body for a new comment on a document, carrying the comment text in data, the document
 * UUID and a parent comment UUID that stays null unless set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class CreateNewCommentJson extends BaseJson {
    private String parentCommentUuid;
    private String data;
    /**
     * Fixed at ANDROID_APP for Java callers, since only a getter is declared.
     */
    private DeviceType deviceType=DeviceType.ANDROID_APP;
    private String documentUuid;

    public CreateNewCommentJson(){}

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getParentCommentUuid() {
        return parentCommentUuid;
    }

    public void setParentCommentUuid(String parentCommentUuid) {
        this.parentCommentUuid = parentCommentUuid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDocumentUuid() {
        return documentUuid;
    }

    public void setDocumentUuid(String documentUuid) {
        this.documentUuid = documentUuid;
    }
}
