/*
 * Holds organization settings: two default document orders, named vdr and sic, and whether users
 * may switch accounts. Each starts null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.connectors.common.BaseJson;

public class OrganizationCustomizationJson extends BaseJson {

	private ApiDocumentOrderVDR vdrDefaultDocOrder;
	private ApiDocumentOrderVDR sicDefaultDocOrder;
	/**
	 * A Boolean wrapper, so null means unset and differs from false; unboxing a null result of
	 * getAllowUserSwitchAccounts in a condition throws NullPointerException.
	 */
	private Boolean allowUserSwitchAccounts;

	public ApiDocumentOrderVDR getVdrDefaultDocOrder() {
		return vdrDefaultDocOrder;
	}

	public void setVdrDefaultDocOrder(ApiDocumentOrderVDR vdrDefaultDocOrder) {
		this.vdrDefaultDocOrder = vdrDefaultDocOrder;
	}

	public Boolean getAllowUserSwitchAccounts() {
		return allowUserSwitchAccounts;
	}

	public void setAllowUserSwitchAccounts(Boolean allowUserSwitchAccounts) {
		this.allowUserSwitchAccounts = allowUserSwitchAccounts;
	}

	public ApiDocumentOrderVDR getSicDefaultDocOrder() {
		return sicDefaultDocOrder;
	}

	public void setSicDefaultDocOrder(ApiDocumentOrderVDR sicDefaultDocOrder) {
		this.sicDefaultDocOrder = sicDefaultDocOrder;
	}

}
