package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ExternalTransactionInputJson extends BaseJson {

    private String transactionUUID;

    public String getTransactionUUID() {
        return transactionUUID;
    }

    public void setTransactionUUID(String transactionUUID) {
        this.transactionUUID = transactionUUID;
    }
}
