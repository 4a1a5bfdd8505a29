/*
 * Request payload naming a document guid and a version uuid, plus a download type and a watermark
 * flag for downloading that single document.
 */
package com.solmetro.valnoro.model;

import com.valnoro.api.sdk.enums.DownloadTypes;

import java.io.Serializable;

public class DownloadSingleDocumentJson extends BaseModel implements Serializable {

    private String documentGuid;
    private String versionUuid;
    /**
     * Defaults to MAX_ALLOWED, so a request built without setDownloadType still carries a type.
     * The setter can replace it with any value, including null.
     */
    private DownloadTypes downloadType = DownloadTypes.MAX_ALLOWED;
    /**
     * Primitive, so it is always true or false and starts false.
     */
    private boolean forceWatermarks = false;

    public String getVersionUuid() {
        return versionUuid;
    }

    public void setVersionUuid(String versionUuid) {
        this.versionUuid = versionUuid;
    }

    public DownloadTypes getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(DownloadTypes downloadType) {
        this.downloadType = downloadType;
    }

    public boolean isForceWatermarks() {
        return forceWatermarks;
    }

    public void setForceWatermarks(boolean forceWatermarks) {
        this.forceWatermarks = forceWatermarks;
    }

    public String getDocumentGuid() {
        return documentGuid;
    }

    public void setDocumentGuid(String documentGuid) {
        this.documentGuid = documentGuid;
    }
}
