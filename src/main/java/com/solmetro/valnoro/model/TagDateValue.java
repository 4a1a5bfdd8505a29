/*
 * Pairs a tag name with a date value; both start null until set.
 */
package com.solmetro.valnoro.model;

import java.util.Date;

public class TagDateValue extends BaseModel {

	private String tagName;

	private Date tagValue;

	public String getTagName() {
		return this.tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public Date getTagValue() {
		return this.tagValue;
	}

	public void setTagValue(Date tagValue) {
		this.tagValue = tagValue;
	}

}
