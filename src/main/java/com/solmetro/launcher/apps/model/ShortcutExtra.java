package com.solmetro.launcher.apps.model;

public class ShortcutExtra {
    private final String url;
    private final int launchWithGa;
    private final String appToLaunch;
    private final int showInLauncher;

    public ShortcutExtra(String url, int launchWithGa, String appToLaunch, int showInLauncher) {
        this.url = url;
        this.launchWithGa = launchWithGa;
        this.appToLaunch = appToLaunch;
        this.showInLauncher = showInLauncher;
    }

    public String getUrl() {
        return url;
    }

    public int getLaunchWithGa() {
        return launchWithGa;
    }

    public String getAppToLaunch() {
        return appToLaunch;
    }

    public int getShowInLauncher() {
        return showInLauncher;
    }
}
