package com.solmetro.valnoro.model;

import java.util.List;

/**
 * The links sent to documents/translate.
 */
public class UrlList extends BaseModel {

	private List<String> urls;

	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}
}
