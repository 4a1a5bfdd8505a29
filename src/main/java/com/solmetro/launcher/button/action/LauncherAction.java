package com.solmetro.launcher.button.action;

/**
 * A change of the launcher button run by LauncherButtonActionsExecutor, one at a time: prepare,
 * then execute, which must end by calling complete().
 */
public abstract class LauncherAction {

    private Runnable onCompleted;

    public void prepare() {
    }

    public abstract void execute();

    public void setOnCompletedCallback(Runnable onCompleted) {
        this.onCompleted = onCompleted;
    }

    protected void complete() {
        if (onCompleted != null) {
            onCompleted.run();
        }
    }
}
