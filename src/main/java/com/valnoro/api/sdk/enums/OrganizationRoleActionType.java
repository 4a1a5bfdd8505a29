/*
 * Four constants for adding, removing, clearing or setting an entity's organization roles.
 */
package com.valnoro.api.sdk.enums;

public enum OrganizationRoleActionType
{
    ADD_ORG_ROLE_TO_ENTITY, REMOVE_ORG_ROLE_FROM_ENTITY, REMOVE_ALL_CAPABILITIES_TO_ENTITY, SET_ORG_ROLES_TO_ENTITY
}
