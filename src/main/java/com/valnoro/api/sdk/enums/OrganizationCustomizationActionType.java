/*
 * Declares the two action kinds on customizations, edit and remove.
 */
package com.valnoro.api.sdk.enums;

public enum OrganizationCustomizationActionType
{
    EDIT_CUSOMIZATIONS, REMOVE_CUSOMIZATIONS
}
