package com.solmetro.launcher.launchpad;

/**
 * What the launch pad lets the user do with its items.
 */
public enum MovementMode {
    NORMAL,
    SEARCH,
    REORDERING,
    MOVE_OUTSIDE
}
