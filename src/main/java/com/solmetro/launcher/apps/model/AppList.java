package com.solmetro.launcher.apps.model;

import java.util.List;

/**
 * The web app shortcuts published for the user, as the app store sends them.
 */
public class AppList {
    private final String appStore;
    private final String chKey;
    private final List<Shortcut> apps;
    private final int unseenApps;

    public AppList(String appStore, String chKey, List<Shortcut> apps, int unseenApps) {
        this.appStore = appStore;
        this.chKey = chKey;
        this.apps = apps;
        this.unseenApps = unseenApps;
    }

    public String getAppStore() {
        return appStore;
    }

    public String getChKey() {
        return chKey;
    }

    public List<Shortcut> getApps() {
        return apps;
    }

    public int getUnseenApps() {
        return unseenApps;
    }
}
