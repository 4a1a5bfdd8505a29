/*
 * Holds one annotation's text as a single string, the plain counterpart to DocumentAnnotationJson
 * within DocumentPageAnnotationsJson.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentPlainAnnotationJson extends BaseJson {
	private String annotationPDFText;

	public String getAnnotationPDFText() {
		return annotationPDFText;
	}

	public void setAnnotationPDFText(String annotationPDFText) {
		this.annotationPDFText = annotationPDFText;
	}



}
