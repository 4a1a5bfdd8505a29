/*
 * Reports a transaction's state: its UUID string, a status enum value and a result held as a
 * String. Each accessor reads or writes one field.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.TransactionStatusEnum;
import com.valnoro.connectors.common.BaseJson;

public class TransactionStatusJson extends BaseJson {

    private String transactionUUID;
    private TransactionStatusEnum status;
    /**
     * Kept as a plain String; nothing in this class parses or checks its contents, whatever the
     * status is.
     */
    private String resultJson;
    public String getResultJson() {
        return resultJson;
    }
    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }
    public String getTransactionUUID() {
        return transactionUUID;
    }
    public void setTransactionUUID(String transactionUUID) {
        this.transactionUUID = transactionUUID;
    }
    public TransactionStatusEnum getStatus() {
        return status;
    }
    public void setStatus(TransactionStatusEnum status) {
        this.status = status;
    }
  
    
    
}
