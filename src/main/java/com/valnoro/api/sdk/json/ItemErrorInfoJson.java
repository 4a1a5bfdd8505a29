/*
 * Pairs an item identifier with its list of ErrorInfoJson entries. Both start null, and the setter
 * stores the given list reference as is.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class ItemErrorInfoJson extends BaseJson{

	private List<ErrorInfoJson> errors;
	private String itemId;
	
	public List<ErrorInfoJson> getErrors() {
		return errors;
	}
	public void setErrors(List<ErrorInfoJson> errors) {
		this.errors = errors;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
