/*
 * Wraps a sync policy JSON object and passes blacklist and whitelist expression sets, a map and a
 * maximum size through to it. getMaxSizeMB derives megabytes from the stored size.
 */
package com.solmetro.valnoro.model;

import com.valnoro.api.sdk.json.OrganizationSyncPolicyJson;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class OrganizationSyncPolicy implements Serializable {
	private static final long serialVersionUID = 229018520860269871L;
	
	private OrganizationSyncPolicyJson organizationSyncPolicyJson;
	
	public OrganizationSyncPolicy(OrganizationSyncPolicyJson organizationSyncPolicyJson) {
		super();
		// A null argument gives an empty JSON object with max size 0, so getMaxSizeMB returns 0
		// instead of failing on a null size.
		if (organizationSyncPolicyJson != null) {
			this.organizationSyncPolicyJson = organizationSyncPolicyJson;
		} else {
			this.organizationSyncPolicyJson = new OrganizationSyncPolicyJson();
			this.organizationSyncPolicyJson.setMaxSize(0l);
		}
	}
	public Set<String> getBlacklistExpressions() {
		return organizationSyncPolicyJson.getBlacklistExpressions();
	}
	public Long getMaxSize() {
		return organizationSyncPolicyJson.getMaxSize();
	}
	public Set<String> getWhitelistExpressions() {
		return organizationSyncPolicyJson.getWhitelistExpressions();
	}
	public void setBlacklistExpressions(Set<String> filterExpressions) {
		organizationSyncPolicyJson.setBlacklistExpressions(filterExpressions);
	}
	public void setMap(Map<String, ?> map) {
		organizationSyncPolicyJson.setMap(map);
	}
	public void setMaxSize(Long maxSize) {
		organizationSyncPolicyJson.setMaxSize(maxSize);
	}
	public void setWhitelistExpressions(Set<String> filterExpressions) {
		organizationSyncPolicyJson.setWhitelistExpressions(filterExpressions);
	}
	@Override
	public String toString() {
		return organizationSyncPolicyJson.toString();
	}

	/**
	 * Integer division by 1024 twice truncates: 5242880 gives 5, and anything under 1048576 gives
	 * 0. A size set to null makes the unboxing throw NullPointerException.
	 */
	public Long getMaxSizeMB()
	{
		return getMaxSize() / 1024L / 1024L;
	}
}
