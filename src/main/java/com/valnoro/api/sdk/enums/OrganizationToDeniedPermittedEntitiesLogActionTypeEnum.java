/*
 * Two log action constants telling whether an entity was added or removed.
 */
package com.valnoro.api.sdk.enums;

public enum OrganizationToDeniedPermittedEntitiesLogActionTypeEnum {
    ADDED_ENTITY, REMOVED_ENTITY
}
