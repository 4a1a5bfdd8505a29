/*
 * Wraps a nested userKeys object that holds a private key, mapped by Jackson through the
 * JsonProperty annotations on the private fields.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KeysWrapper extends BaseModel {
	@JsonProperty
	private UserKeys userKeys;



	public UserKeys getUserKeys() {
		return userKeys;
	}

	public void setUserKeys(UserKeys userKeys) {
		this.userKeys = userKeys;
	}
	
	/**
	 * Returns the private key string itself, and throws NullPointerException when userKeys is
	 * unset.
	 */
	@Override
	public String toString() {
		return userKeys.privateKey;
	}


	public static class UserKeys {
		@JsonProperty
		private String privateKey;

		public String getPrivateKey() {
			return privateKey;
		}

		public void setPrivateKey(String privateKey) {
			this.privateKey = privateKey;
		}
	}
}
