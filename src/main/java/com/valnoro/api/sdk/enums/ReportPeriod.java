/*
 * Four report period lengths, declared from week up to year.
 */
package com.valnoro.api.sdk.enums;

public enum ReportPeriod
{
    WEEK, MONTH, QUARTER,  YEAR
}
