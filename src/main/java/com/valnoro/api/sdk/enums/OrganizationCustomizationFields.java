/*
 * Lists three customization fields: account switching and two default orders.
 */
package com.valnoro.api.sdk.enums;

public enum OrganizationCustomizationFields
{
    ALLOW_USER_SWITCH_ACCOUNTS, VDR_DEFAULT_ORDER, SIC_DEFAULT_ORDER;
}
