/*
 * Read-only holder of an OAuth flag and two URI strings; the class itself never assigns them.
 */
package com.solmetro.valnoro.oauth2;

public class AuthenticationDetails {

    private boolean isOauth;
	private String authorizationUri;
	private String accessTokenUri;

    public boolean isIsOauth() {
		return isOauth;
	}

	public String getAuthorizationUri() {
		return authorizationUri;
	}

	public String getAccessTokenUri() {
		return accessTokenUri;
	}

}
