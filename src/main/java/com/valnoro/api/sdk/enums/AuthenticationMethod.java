/*
 * Declares eight plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum AuthenticationMethod {
	EMAIL_SELF_ENROLLMENT,
	USER_PASSWORD,
	AD_SSO,
	GENERAL_OAUTH,
	SAML,
	MULTI_METHODS,
	SYSTEM_ACCOUNT,
	EID_ACCOUNT
}
