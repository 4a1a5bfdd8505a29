package com.solmetro.launcher.controller;

import android.graphics.drawable.Drawable;

/**
 * An application of the container that the launch pad lists.
 */
public class AppInfo implements LauncherItem {
    private final String appId;
    private final String packageName;
    private final String name;
    private final int type;
    private final Drawable icon;

    public AppInfo(String appId, String packageName, String name, int type, Drawable icon) {
        this.appId = appId;
        this.packageName = packageName;
        this.name = name;
        this.type = type;
        this.icon = icon;
    }

    public String getAppId() {
        return appId;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String getPolicyScope() {
        return packageName;
    }

    @Override
    public String getPolicyName() {
        return appId;
    }

    @Override
    public boolean isPolicyControlled() {
        return false;
    }
}
