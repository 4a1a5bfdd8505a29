/*
 * Three room search fields: room name, admin name and admin address.
 */
package com.valnoro.api.sdk.enums;

public enum RoomSearchType {
    ROOM_NAME, ROOM_ADMIN_NAME, ROOM_ADMIN_ADDRESS
}
