/*
 * Four corner points of a markup area, filled by Jackson from the annotated private fields and
 * exposed only through getters.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class MarkupLocationDto extends BaseModel {
	@JsonProperty
	private PointDto lowerLeftCorner;
	@JsonProperty
	private PointDto lowerRightCorner;
	@JsonProperty
	private PointDto upperLeftCorner;
	@JsonProperty
	private PointDto upperRightCorner;

	/**
	 * Concatenates the four points with no separators, in lower-left, lower-right, upper-left,
	 * upper-right order; an unset corner appears as "null".
	 */
	public String toString() {
		return "" + lowerLeftCorner + lowerRightCorner + upperLeftCorner + upperRightCorner;
	}

	public PointDto getLowerLeftCorner() {
		return lowerLeftCorner;
	}
	
	public PointDto getLowerRightCorner() {
		return lowerRightCorner;
	}
	public PointDto getUpperLeftCorner() {
		return upperLeftCorner;
	}
	public PointDto getUpperRightCorner() {
		return upperRightCorner;
	}
}
