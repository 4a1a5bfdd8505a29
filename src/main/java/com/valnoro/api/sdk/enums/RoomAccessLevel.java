/*
 * Three room access levels: admin, contributor and viewer.
 */
package com.valnoro.api.sdk.enums;

public enum RoomAccessLevel {
    ADMIN, CONTRIBUTOR, VIEWER
}
