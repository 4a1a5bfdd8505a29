package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.TransactionStatusEnum;
import com.valnoro.connectors.common.BaseJson;

public class ExternalTransactionStatusJson extends BaseJson {

    private TransactionStatusEnum status;

    public TransactionStatusEnum getStatus() {
        return status;
    }

    public void setStatus(TransactionStatusEnum status) {
        this.status = status;
    }
}
