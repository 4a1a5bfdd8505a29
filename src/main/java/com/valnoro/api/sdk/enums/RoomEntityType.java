/*
 * Five room entity kinds: group, domain, everyone, user and ACTIVE_DIRECTORY_GROUP.
 */
package com.valnoro.api.sdk.enums;

public enum RoomEntityType
{
    GROUP, DOMAIN, EVERYONE, USER, ACTIVE_DIRECTORY_GROUP
}
