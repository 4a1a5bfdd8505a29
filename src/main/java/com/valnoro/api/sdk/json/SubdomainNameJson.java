/*
 * Wraps a single subdomain name string, null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SubdomainNameJson extends BaseJson{
	
	private String subdomainName;

	public String getSubdomainName() {
		return subdomainName;
	}

	public void setSubdomainName(String subdomainName) {
		this.subdomainName = subdomainName;
	}

}
