package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class GetKeysJson extends BaseJson {

    private String publicKey;

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
