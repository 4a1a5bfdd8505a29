/*
 * Holds one page annotation as read-only data: annotator, modification time, free-drawn elements
 * with line width, type, color, rectangle, text and markup locations. It has getters only, and
 * annotationRectangle alone carries @JsonProperty, which marks that private field as a JSON
 * property for Jackson.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

public class PageAnnotationDto extends BaseModel{
	
	private String annotatorId;
	private Date lastModificationDate;
	
	
	private List<FreeDrawnElements> freeDrawnElements;
	/**
	 * Primitive, so an absent width reads as 0, while the object fields read as null.
	 */
	private int lineWidth;
	
	private String annotationType;
	private ColorDto annotationColor;
	
	@JsonProperty
	private RectangleDto annotationRectangle;
	private String text;
	
	private List<MarkupLocationDto> markupLocations;

	public String getAnnotatorId() {
		return annotatorId;
	}

	public Date getLastModificationDate() {
		return lastModificationDate;
	}

	public List<FreeDrawnElements> getFreeDrawnElements() {
		return freeDrawnElements;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public String getAnnotationType() {
		return annotationType;
	}

	public ColorDto getAnnotationColor() {
		return annotationColor;
	}

	public RectangleDto getAnnotationRectangle() {
		return annotationRectangle;
	}

	public String getText() {
		return text;
	}

	public List<MarkupLocationDto> getMarkupLocations() {
		return markupLocations;
	}
	
}
