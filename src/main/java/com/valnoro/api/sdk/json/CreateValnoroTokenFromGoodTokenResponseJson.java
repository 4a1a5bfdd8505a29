package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateValnoroTokenFromGoodTokenResponseJson extends BaseJson {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
