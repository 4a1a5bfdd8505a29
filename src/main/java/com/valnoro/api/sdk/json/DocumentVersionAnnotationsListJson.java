/*
 * Wraps a collection of DocumentVersionAnnotationsListRecordJson entries, the version-level
 * counterpart to DocumentAnnotationsListJson; the setter keeps the caller's collection itself, so
 * a null or empty one is stored unchanged.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Collection;

public class DocumentVersionAnnotationsListJson extends BaseJson {
	    private Collection<DocumentVersionAnnotationsListRecordJson> annotationRecordJsons;

	public Collection<DocumentVersionAnnotationsListRecordJson> getAnnotationRecordJsons() {
		return annotationRecordJsons;
	}

	public void setAnnotationRecordJsons(
			Collection<DocumentVersionAnnotationsListRecordJson> annotationRecordJsons) {
		this.annotationRecordJsons = annotationRecordJsons;
	}
	    



}
