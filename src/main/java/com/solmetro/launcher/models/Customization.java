package com.solmetro.launcher.models;

import java.util.List;

/**
 * The launcher button customization set by the administrator.
 */
public class Customization {
    private final boolean enabled;
    private final String serverVersion;
    private final List<CustomIcon> icons;

    public Customization(boolean enabled, String serverVersion, List<CustomIcon> icons) {
        this.enabled = enabled;
        this.serverVersion = serverVersion;
        this.icons = icons;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public List<CustomIcon> getIcons() {
        return icons;
    }
}
