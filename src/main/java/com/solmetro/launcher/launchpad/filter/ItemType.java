package com.solmetro.launcher.launchpad.filter;

public enum ItemType {
    SECTIONS,
    FAVORITES
}
