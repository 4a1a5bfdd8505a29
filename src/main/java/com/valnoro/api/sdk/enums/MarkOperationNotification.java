/*
 * READ is the only constant, so its ordinal is 0.
 */
package com.valnoro.api.sdk.enums;

public enum MarkOperationNotification {
	//0
	READ;
}
