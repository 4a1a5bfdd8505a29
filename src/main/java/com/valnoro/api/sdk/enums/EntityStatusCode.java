/*
 * Declares two constants, SUCCESS first, with no methods.
 */
package com.valnoro.api.sdk.enums;

public enum EntityStatusCode {
	SUCCESS,
	ERROR
}
