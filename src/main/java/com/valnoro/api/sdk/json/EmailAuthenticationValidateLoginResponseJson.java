/*
 * Holds the two strings returned when an email login is validated, a code and a refresh code. The
 * accessors are plain and do no checks.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class EmailAuthenticationValidateLoginResponseJson extends BaseJson {

	private String code;
	private String refreshCode;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRefreshCode() {
		return refreshCode;
	}

	public void setRefreshCode(String refreshCode) {
		this.refreshCode = refreshCode;
	}

}
