/*
 * Holds one string, senderViewUri, read and written through a plain getter and setter. It stays
 * null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocuSignURLJson extends BaseJson{
    private String senderViewUri;

    public String getSenderViewUri() {
        return senderViewUri;
    }

    public void setSenderViewUri(String senderViewUri) {
        this.senderViewUri = senderViewUri;
    }
}
