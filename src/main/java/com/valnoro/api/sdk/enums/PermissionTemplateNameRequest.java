/*
 * Nine permission template names, from full access through the controlled variants.
 */
package com.valnoro.api.sdk.enums;

public enum PermissionTemplateNameRequest
{
    FULL_ACCESS, ONLINE_VIEW, PRINT, SPOTLIGHT_VIEW, CONTROLLED, CONTROLLED_EDIT, CONTROLLED_PRINT, CONTROLLED_PRINT_EDIT, CONTROLLED_FULL
}
