/*
 * Declares two plain constants with no fields or methods.
 */
package com.valnoro.api.sdk.enums;

public enum ActiveDirectoryGroupActionType {
	CREATE_GROUP,
    DELETE_GROUP
}
