/*
 * Holds a request to convert one object, named by its URL, within a workspace given by its GUID,
 * into a chosen format.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.TransientInitiateConversionFileFormat;
import com.valnoro.connectors.common.BaseJson;

public class TransientInitiateConversionJson extends BaseJson {

    private String objectUrl;
    private String workspaceGuid;

    /**
     * Defaults to CONVERTED_PDF, so a request with no format set asks for that format; setting
     * null clears it.
     */
    private TransientInitiateConversionFileFormat format = TransientInitiateConversionFileFormat.CONVERTED_PDF;

    public String getObjectUrl() {
        return objectUrl;
    }

    public void setObjectUrl(String objectUrl) {
        this.objectUrl = objectUrl;
    }

    public TransientInitiateConversionFileFormat getFormat() {
        return format;
    }

    public void setFormat(TransientInitiateConversionFileFormat format) {
        this.format = format;
    }

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
    }
}
