package com.solmetro.launcher.button.action;

import com.solmetro.launcher.button.LauncherButtonViewModel;

/**
 * Puts the button in a mode: half transparent over the host's screens, opaque over the launch pad.
 */
public class ButtonModeAction extends LauncherAction {

    public enum Mode {
        DEFAULT,
        OPAQUE
    }

    private final LauncherButtonViewModel viewModel;
    private final Mode mode;

    public ButtonModeAction(LauncherButtonViewModel viewModel, Mode mode) {
        this.viewModel = viewModel;
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public void execute() {
        viewModel.setButtonAlpha(mode == Mode.OPAQUE ? 1.0f : 0.5f);
        complete();
    }

    @Override
    public String toString() {
        return "ButtonModeAction " + mode;
    }
}
