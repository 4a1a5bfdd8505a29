package com.solmetro.launcher.button.action.condition;

import com.solmetro.launcher.button.action.ButtonModeAction;
import com.solmetro.launcher.button.action.LauncherAction;

/**
 * Lets through only the mode actions of one mode; other actions pass.
 */
public class ModeCondition implements LauncherCondition {

    private final ButtonModeAction.Mode mode;

    public ModeCondition(ButtonModeAction.Mode mode) {
        this.mode = mode;
    }

    @Override
    public boolean allows(LauncherAction action) {
        return !(action instanceof ButtonModeAction) || ((ButtonModeAction) action).getMode() == mode;
    }
}
