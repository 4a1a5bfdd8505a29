/*
 * Two sort keys for the rooms report: name and creation date.
 */
package com.valnoro.api.sdk.enums;

public enum RoomsReportOrder
{
    NAME, CREATION_DATE
}
