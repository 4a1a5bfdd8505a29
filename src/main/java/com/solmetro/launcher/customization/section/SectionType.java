package com.solmetro.launcher.customization.section;

public enum SectionType {
    SECTIONS,
    FAVORITES
}
