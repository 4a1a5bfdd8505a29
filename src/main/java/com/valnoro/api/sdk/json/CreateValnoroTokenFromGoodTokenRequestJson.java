/*
 * Wraps a single string, goodToken. The explicit no-argument constructor leaves it null until
 * setGoodToken is called.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateValnoroTokenFromGoodTokenRequestJson extends BaseJson{

    public CreateValnoroTokenFromGoodTokenRequestJson() {
    }

    private String goodToken;

    public String getGoodToken() {
        return goodToken;
    }

    public void setGoodToken(String goodToken) {
        this.goodToken = goodToken;
    }

}
