package com.solmetro.valnoro.model;

/**
 * One tag name paired with a free text value. Both stay null until set.
 */
public class TagStringValue extends BaseModel {

	private String tagName;

	private String tagValue;

	public String getTagName() {
		return this.tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public String getTagValue() {
		return this.tagValue;
	}

	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}

}
