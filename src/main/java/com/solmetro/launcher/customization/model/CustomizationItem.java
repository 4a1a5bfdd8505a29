package com.solmetro.launcher.customization.model;

import com.solmetro.launcher.controller.AppInfo;
import com.solmetro.launcher.customization.section.SectionType;

/**
 * An app with the launch pad section the user put it in.
 */
public class CustomizationItem {
    private final AppInfo app;
    private final SectionType section;

    public CustomizationItem(AppInfo app, SectionType section) {
        this.app = app;
        this.section = section;
    }

    public AppInfo getApp() {
        return app;
    }

    public SectionType getSection() {
        return section;
    }
}
