/*
 * Eight template permission filters, the request names without CONTROLLED_EDIT.
 */
package com.valnoro.api.sdk.enums;

public enum TemplatePermissionsFilter
{
    FULL_ACCESS, ONLINE_VIEW, PRINT, SPOTLIGHT_VIEW, CONTROLLED, CONTROLLED_PRINT, CONTROLLED_PRINT_EDIT, CONTROLLED_FULL
}
