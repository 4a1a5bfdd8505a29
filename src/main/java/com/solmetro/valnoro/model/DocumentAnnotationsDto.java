/*
 * Jackson response holding per-user annotation DTOs.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class DocumentAnnotationsDto extends BaseModel {
	
	/**
	 * Starts as an empty list, so a response without the key gives an empty list, not null.
	 */
	@JsonProperty
	private List<UserAnnotationResponseDto> userAnnotations = new ArrayList<UserAnnotationResponseDto>();

	public List<UserAnnotationResponseDto> getUserAnnotations() {
		return userAnnotations;
	}
}
