/*
 * Jackson response for one page: its page number and the annotations on it.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DocumentPageAnnotationDto extends BaseModel {
	
	/**
	 * There are no setters; Jackson fills both fields. The page number defaults to 0 if absent.
	 */
	@JsonProperty
	private int annotationsPageNo;
	
	@JsonProperty
	private List<PageAnnotationDto> pageAnnotations;

	public int getAnnotationsPageNo() {
		return annotationsPageNo;
	}

	public List<PageAnnotationDto> getPageAnnotations() {
		return pageAnnotations;
	}
	
}
