/*
 * Selects one document for download, and optionally one of its versions, with a download type and
 * a watermark flag.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DownloadTypes;
import com.valnoro.connectors.common.BaseJson;

public class DownloadSingleDocumentSelectionJson extends BaseJson {
	private String documentGuid;
	private String versionUuid;
	/**
	 * MAX_ALLOWED unless changed. Passing null to the setter leaves the field null; it does not
	 * restore this default.
	 */
	private DownloadTypes downloadType = DownloadTypes.MAX_ALLOWED;
	/**
	 * A primitive boolean, so it can't be null and stays false unless it is set to true.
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
