package com.solmetro.valnoro.model;

import java.util.List;

/**
 * Document URLs sent to the server to have them translated into document guids.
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
