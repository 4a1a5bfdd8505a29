package com.solmetro.launcher.controller;

import java.util.Objects;

/**
 * Identifies an app by package name and type.
 */
public class AppKey {
    private final String packageName;
    private final int type;

    public AppKey(String packageName, int type) {
        this.packageName = packageName;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppKey)) {
            return false;
        }
        AppKey other = (AppKey) o;
        return type == other.type && Objects.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(packageName, type);
    }
}
