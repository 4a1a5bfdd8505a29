/*
 * Three search sort orders: name, date and relevance.
 */
package com.valnoro.api.sdk.enums;

public enum SearchOrder
{
    NAME, DATE, RELEVANCE
}
