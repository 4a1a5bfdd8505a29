package com.valnoro.api.sdk.enums;

/**
 * A three-way setting: YES, NO or DEFAULT.
 */
public enum YesNoDefault
{
    YES, NO, DEFAULT
}
