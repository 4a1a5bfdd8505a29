package com.valnoro.api.sdk.enums;

/**
 * Ordering tags list by:
 * <ul>
 * <li>NAME -> tag name</li>
 * </ul>
 */
public enum TagsOrder
{
    /**
     * The only tag sort key; values() has length one.
     */
    NAME
}
