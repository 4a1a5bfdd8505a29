/*
 * Three room role constants: member, admin and uploader.
 */
package com.valnoro.api.sdk.enums;

public enum RoomRole {
    MEMBER, ADMIN, UPLOADER
}
