/*
 * Declares four plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum DeviceState {
	ENABLED,
	DISABLED,
	DISABLED_TYPE,
	WIPED
}
