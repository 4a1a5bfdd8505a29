/*
 * A single ordering constant for this listing, by permitted entity address.
 */
package com.valnoro.api.sdk.enums;

public enum OrganizationToDeniedPermittedEntitiesOrderEnum {
    PERMITTED_ENTITY_ADDRESS
}
