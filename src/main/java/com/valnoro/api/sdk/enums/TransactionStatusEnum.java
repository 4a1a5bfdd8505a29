/*
 * Five transaction states, including one for transactions never initiated.
 */
package com.valnoro.api.sdk.enums;

public enum TransactionStatusEnum {
    STARTED, SUCCESS, ERROR, PARTIAL_SUCCESS, NEVER_INITIATED
}
