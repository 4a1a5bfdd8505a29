/*
 * Holds a single recipientAddress string with no format check. It is null until
 * setRecipientAddress is called.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentAnnotationLinkJson extends BaseJson{

    private String recipientAddress;

    public String getRecipientAddress() {
        return recipientAddress;
    }

    public void setRecipientAddress(String recipientAddress) {
        this.recipientAddress = recipientAddress;
    }
}
