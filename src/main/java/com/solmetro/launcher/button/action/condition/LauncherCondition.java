package com.solmetro.launcher.button.action.condition;

import com.solmetro.launcher.button.action.LauncherAction;

public interface LauncherCondition {
    boolean allows(LauncherAction action);
}
