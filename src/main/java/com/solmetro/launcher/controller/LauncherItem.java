package com.solmetro.launcher.controller;

/**
 * Something the launch pad may show; a policy controlled item shows only while the policy
 * "scope.name" allows it.
 */
public interface LauncherItem {
    String getPackageName();

    String getPolicyScope();

    String getPolicyName();

    boolean isPolicyControlled();
}
