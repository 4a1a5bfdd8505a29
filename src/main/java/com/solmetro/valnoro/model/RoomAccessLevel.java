/*
 * Lists the three room access levels, with ADMIN at ordinal 0, VIEWER at 1 and CONTRIBUTOR at 2.
 */
package com.solmetro.valnoro.model;

public enum RoomAccessLevel {
    ADMIN,
    VIEWER,
    CONTRIBUTOR
}
