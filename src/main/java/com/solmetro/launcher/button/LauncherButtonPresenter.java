/*
 * Connects the launcher button view, its view model, the action executor and the security state
 * controller. Construction copies the security model's status into the view model and keeps it
 * updated through a listener. attachTo binds the activity's button view, which opens the executor
 * gate. It then sets the opaque condition and queues a mode action depending on whether the
 * activity is the launchpad, and finally hands the activity to the state controller.
 */
package com.solmetro.launcher.button;

import android.app.Activity;
import android.view.View;

import com.solmetro.launcher.LaunchPadActivity;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.button.action.ButtonModeAction;
import com.solmetro.launcher.button.action.LauncherAction;
import com.solmetro.launcher.button.action.condition.LauncherCondition;
import com.solmetro.launcher.button.action.condition.ModeCondition;
import com.solmetro.launcher.security.ButtonStateController;
import com.solmetro.launcher.security.model.SecurityModel;

import java.util.function.Predicate;

public class LauncherButtonPresenter implements LauncherButtonActionsExecutor.ExecutionGate,
                                                ButtonStateController.Host
{
    /**
     * One shared condition instance, so adding and removing it always target the same set entry.
     */
    private static final LauncherCondition opaqueCondition = new ModeCondition(ButtonModeAction.Mode.OPAQUE);

    /**
     * Must stay declared above stateController, whose initializer receives it; field initializers
     * run in order, so placing it later would pass null.
     */
    private final LauncherButtonActionsExecutor actionsExecutor = new LauncherButtonActionsExecutor(this);
    private final LauncherButtonViewModel viewModel = new LauncherButtonViewModel();
    private final ButtonStateController stateController = new ButtonStateController(actionsExecutor, this);

    private LauncherButtonView buttonView;

    public LauncherButtonPresenter()
    {
        bindViewModel();
    }

    private void bindViewModel()
    {
        SecurityModel model = stateController.getSecurityModel();
        viewModel.setStatus(model.getStatus());
        // Registered once at construction; status updates keep flowing into the view model whether
        // or not a view is bound.
        model.addListener(new SecurityModel.StatusListener() {
            @Override
            public void onSecurityStatusChanged(SecurityStatus status) {
                viewModel.setStatus(status);
            }
        });
    }

    public void attachTo(Activity activity) {

        LauncherButtonView buttonView = LauncherButtonView.find(activity);
        // An activity whose button exists but is not visible is skipped entirely, leaving the
        // previous binding and conditions as they were; a missing button (null) still proceeds and
        // unbinds the view.
        if (buttonView != null && buttonView.getVisibility() != View.VISIBLE) {
            return;
        }
        bindView(buttonView);
        // Only the launchpad activity counts as opaque; any other activity gets the default mode.
        boolean launchpadIsOpaque = activity instanceof LaunchPadActivity;
        updateOpaqueCondition(launchpadIsOpaque);
        updateBadgeAction(launchpadIsOpaque);
        stateController.attach(activity);
    }

    private void updateOpaqueCondition(boolean isOpaque) {
        if (isOpaque) {
            // The opaque condition is registered only while attached to the launchpad, so only
            // then is it checked against each dequeued action.
            actionsExecutor.addCondition(opaqueCondition);
        } else {
            actionsExecutor.removeCondition(opaqueCondition);
        }
    }

    private void updateBadgeAction(boolean isOpaque) {
        ButtonModeAction.Mode requiredMode;
        if (isOpaque) {
            requiredMode = ButtonModeAction.Mode.OPAQUE;
        } else {
            requiredMode = ButtonModeAction.Mode.DEFAULT;
        }
        LauncherAction lastAction = actionsExecutor.findLastMatching(new Predicate<LauncherAction>() {
            @Override
            public boolean test(LauncherAction action) {
                return action instanceof ButtonModeAction;
            }
        });
        // Queues a mode action only when no mode action is pending or the newest pending one
        // differs. For example, pending [OPAQUE] with DEFAULT required queues DEFAULT, while
        // pending [DEFAULT] adds nothing; the running action is not compared.
        if (lastAction == null || !((ButtonModeAction) lastAction).getMode().equals(requiredMode)) {
            actionsExecutor.enqueue(new ButtonModeAction(viewModel, requiredMode));
        }
    }


    private void bindView(LauncherButtonView buttonView) {
        // Binding the same view again does nothing, so repeated attachTo calls neither reset the
        // model nor rerun the queue.
        if (this.buttonView == buttonView) return;
        this.buttonView = buttonView;
        if (buttonView != null) {
            buttonView.setModel(viewModel);
            // The gate has just opened, so any queued actions are started now.
            actionsExecutor.executePendingActions();
        }
    }

    @Override
    public boolean isReady() {
        // Also false after attachTo found no button and unbound the view.
        return buttonView != null;
    }

    @Override
    public LauncherAction createModeAction(ButtonModeAction.Mode mode) {
        return new ButtonModeAction(viewModel, mode);
    }
}
