/*
 * Six template names: five controlled variants plus full access.
 */
package com.valnoro.api.sdk.enums;

public enum ProtectAnywhereTemplateName {
    CONTROLLED, CONTROLLED_EDIT, CONTROLLED_PRINT, CONTROLLED_PRINT_EDIT, CONTROLLED_FULL, FULL_ACCESS
}
