/*
 * Describes one stored version of a document: its identity, creator, dates, filename, size,
 * preview link, nested annotations and whether it is the current version. Every field is read and
 * written through accessor pairs. The current-version flag has two getters, and their Jackson
 * annotations decide which one writes the JSON key.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class DocumentVersionJson extends BaseJson {

	private String versionUuid;
	private String versionCreatorAddress;
	private Date updateDate;
	private String previewUrl;
	private String filename;
	/**
	 * A primitive boolean, so the flag is false until it is set and can never be null.
	 */
	private boolean isCurrentVersion;
    private DocumentVersionAnnotationsListJson annotations;
    /**
     * A primitive long, so a size that is never set reads as 0, not null.
     */
    private long versionSize;
	private Date creationDate;

	public String getVersionUuid() {
		return versionUuid;
	}
	public void setVersionUuid(String versionUuid) {
		this.versionUuid = versionUuid;
	}
	public String getVersionCreatorAddress() {
		return versionCreatorAddress;
	}
	public void setVersionCreatorAddress(String versionCreatorAddress) {
		this.versionCreatorAddress = versionCreatorAddress;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	public String getPreviewUrl() {
		return previewUrl;
	}
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}

    /**
     * Jackson reads both getters as the property isCurrentVersion. This one is ignored, so the
     * JSON value comes only from getIsCurrentVersion.
     */
    @JsonIgnore
    public boolean isIsCurrentVersion() {
        return isCurrentVersion;
    }

    @JsonProperty
    @Deprecated
    public boolean getIsCurrentVersion() {
        return isCurrentVersion;
    }

	public void setIsCurrentVersion(boolean isCurrentVersion) {
		this.isCurrentVersion = isCurrentVersion;
	}
    public DocumentVersionAnnotationsListJson getAnnotations() {
        return annotations;
    }

    public void setAnnotations(DocumentVersionAnnotationsListJson annotations) {
        this.annotations = annotations;
    }
    public long getVersionSize() {
        return versionSize;
    }

    public void setVersionSize(long versionSize) {
        this.versionSize = versionSize;
    }

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
}
