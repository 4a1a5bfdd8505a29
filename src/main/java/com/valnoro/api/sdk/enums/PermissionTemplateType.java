/*
 * Three template kinds: custom, mixed or predefined.
 */
package com.valnoro.api.sdk.enums;

public enum PermissionTemplateType
{
    CUSTOM, MIXED, PREDEFINED
}
