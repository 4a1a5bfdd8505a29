/*
 * Four product constants, SDS, VDR, SIC and SYNC, with no attached data.
 */
package com.valnoro.api.sdk.enums;

public enum OrganizationProduct {
    SDS, VDR, SIC, SYNC
}
