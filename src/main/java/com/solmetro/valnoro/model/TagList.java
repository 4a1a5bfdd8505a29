/*
 * Groups tag values by kind, with numeric, date and free-text values each kept in its own list.
 */
package com.solmetro.valnoro.model;

import java.util.List;

public class TagList extends BaseModel {
	
	/**
	 * All three lists start null, not empty, and the getters return the stored list itself, so
	 * callers must check for null.
	 */
	private List<TagNumericValue> numericValues;
	private List<TagDateValue> dateValues;
	private List<TagStringValue> freeTextValues;
	
	public List<TagNumericValue> getNumericValues() {
		return this.numericValues;
	}
	
	public void setNumericValues(List<TagNumericValue> numericValues) {
		this.numericValues = numericValues;
	}
	
	public List<TagDateValue> getDateValues() {
		return this.dateValues;
	}
	
	public void setDateValues(List<TagDateValue> dateValues) {
		this.dateValues = dateValues;
	}
	
	public List<TagStringValue> getFreeTextValues() {	
		return this.freeTextValues;
	}
	
	public void setFreeTextValues(List<TagStringValue> freeTextValues) {
		this.freeTextValues = freeTextValues;
	}	
}
