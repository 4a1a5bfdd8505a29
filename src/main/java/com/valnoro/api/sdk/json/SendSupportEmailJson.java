/*
 * Wraps a single email body string, null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class SendSupportEmailJson extends BaseJson {
	/** Email's body */
	private String emailBody;

	public String getEmailBody() {
		return emailBody;
	}

	public void setEmailBody(String emailBody) {
		this.emailBody = emailBody;
	}
}
