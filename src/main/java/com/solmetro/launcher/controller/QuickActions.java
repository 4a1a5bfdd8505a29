package com.solmetro.launcher.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * The "create new" actions that apps offer on the launch pad's New tab.
 */
public class QuickActions {
    private final List<ItemAction> actions = new ArrayList<>();

    public List<ItemAction> getActions() {
        return actions;
    }
}
