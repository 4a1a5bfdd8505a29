/*
 * Serializable list of annotation records, mapped by Jackson from the "annotationRecordJsons" key.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class DocumentAnnotationList extends BaseModel implements Serializable {
	private static final long serialVersionUID = 3189666208399823065L;
	
	/**
	 * Stays null when the key is missing, so callers must check for null before iterating.
	 */
	@JsonProperty
	private List<DocumentAnnotation> annotationRecordJsons;

	public void setAnnotationRecordJsons(
			List<DocumentAnnotation> annotationRecordJsons) {
		this.annotationRecordJsons = annotationRecordJsons;
	}

	public List<DocumentAnnotation> getAnnotationRecordJsons() {
		return annotationRecordJsons;
	}

}
