/*
 * Identifies one comment for deletion by pairing a document UUID with a comment UUID. Both start
 * null and are set independently. deviceType stays ANDROID_APP because it has a getter but no
 * setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.connectors.common.BaseJson;

public class DeleteCommentJson extends BaseJson{

    public DeviceType getDeviceType() {
        return deviceType;
    }

    private DeviceType deviceType = DeviceType.ANDROID_APP;

    private String documentUuid;

    public String getDocumentUuid() {
        return documentUuid;
    }

    public void setDocumentUuid(String documentUuid) {
        this.documentUuid = documentUuid;
    }

    private String commentUuid;

    public String getCommentUuid() {
        return commentUuid;
    }

    public void setCommentUuid(String commentUuid) {
        this.commentUuid = commentUuid;
    }
}
