/*
 * Groups three key pairs, for everyone, for the user and for the domain. Each setter stores the
 * given reference and each getter returns it, so any pair never set stays null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UserKeysJson extends BaseJson {

	/**
	 * All three fields share the KeyPairJson type, so only the accessor names keep them apart.
	 */
	private KeyPairJson everyoneKeys;
	private KeyPairJson userKeys;
	private KeyPairJson domainKeys;
	
	public KeyPairJson getEveryoneKeys() {
		return everyoneKeys;
	}
	
	public void setEveryoneKeys(final KeyPairJson everyoneKeys) {
		this.everyoneKeys = everyoneKeys;
	}
	
	public KeyPairJson getUserKeys() {
		return userKeys;
	}
	
	public void setUserKeys(final KeyPairJson userKeys) {
		this.userKeys = userKeys;
	}

	public KeyPairJson getDomainKeys() {
		return domainKeys;
	}

	public void setDomainKeys(KeyPairJson domainKeys) {
		this.domainKeys = domainKeys;
	}
}
