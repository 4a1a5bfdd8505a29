/*
 * Wraps a collection of DocumentAnnotationsListRecordJson entries for a document; the setter keeps
 * the caller's collection itself, so a null or empty one is stored as given.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Collection;

public class DocumentAnnotationsListJson extends BaseJson {
	    private Collection<DocumentAnnotationsListRecordJson> annotationRecordJsons;

	public Collection<DocumentAnnotationsListRecordJson> getAnnotationRecordJsons() {
		return annotationRecordJsons;
	}

	public void setAnnotationRecordJsons(
			Collection<DocumentAnnotationsListRecordJson> annotationRecordJsons) {
		this.annotationRecordJsons = annotationRecordJsons;
	}
	    



}
