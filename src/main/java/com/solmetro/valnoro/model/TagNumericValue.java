package com.solmetro.valnoro.model;

/**
 * One tag name paired with a numeric value. Both stay null until set.
 */
public class TagNumericValue extends BaseModel {

	private String tagName;

	private Number tagValue;

	public String getTagName() {
		return this.tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public Number getTagValue() {
		return this.tagValue;
	}

	public void setTagValue(Number tagValue) {
		this.tagValue = tagValue;
	}

}
