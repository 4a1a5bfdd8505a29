/*
 * Requests validation of downloading one document version, given by a version UUID and a document
 * GUID. Initializers make the defaults the maximum-allowed download type, PDF conversion on and
 * forceAction true. The forceAction flag has two getters, and the Jackson annotations choose which
 * one writes it.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.connectors.common.BaseJson;

public class ValidateDownloadDocumentVersionInVdrsJson extends BaseJson {
    private String versionUuid;
    private String documentGuid;
    /**
     * Nullable enum; setDownloadType(null) removes the MAX_ALLOWED default.
     */
    private DownloadTypes downloadType = DownloadTypes.MAX_ALLOWED;
    private boolean shouldInitiatePdfConversion = true;
    private boolean forceAction = true;

    public String getVersionUuid() {
        return versionUuid;
    }

    public void setVersionUuid(final String versionUuid) {
        this.versionUuid = versionUuid;
    }

    public String getDocumentGuid() {
        return documentGuid;
    }

    public void setDocumentGuid(final String documentGuid) {
        this.documentGuid = documentGuid;
    }

    public DownloadTypes getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(final DownloadTypes downloadType) {
        this.downloadType = downloadType;
    }

    public boolean isShouldInitiatePdfConversion() {
        return shouldInitiatePdfConversion;
    }

    public void setShouldInitiatePdfConversion(final boolean shouldInitiatePdfConversion) {
        this.shouldInitiatePdfConversion = shouldInitiatePdfConversion;
    }

    @JsonIgnore
    public boolean isForceAction() {
        return forceAction;
    }

    @JsonProperty
    @Deprecated
    public boolean getForceAction() {
        return forceAction;
    }

    public void setForceAction(final boolean forceAction) {
        this.forceAction = forceAction;
    }
}
