package com.solmetro.launcher.security;

import android.app.Activity;

import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.button.LauncherButtonActionsExecutor;
import com.solmetro.launcher.button.LauncherButtonView;
import com.solmetro.launcher.button.action.ButtonModeAction;
import com.solmetro.launcher.button.action.LauncherAction;
import com.solmetro.launcher.security.model.SecurityModel;
import com.solmetro.launcher.security.model.SecurityModelFactory;

/**
 * Shows the security status on the launcher button's badge: a status other than NONE shows the
 * badge in its colour, NONE hides it.
 */
public class ButtonStateController implements SecurityModel.StatusListener {

    public interface Host {
        boolean isReady();

        LauncherAction createModeAction(ButtonModeAction.Mode mode);
    }

    private final LauncherButtonActionsExecutor executor;
    private final Host host;
    private final SecurityModel securityModel = SecurityModelFactory.get();
    private final BisSecurityBadgeViewModel badgeModel = BisSecurityBadgeViewModel.INSTANCE;

    public ButtonStateController(LauncherButtonActionsExecutor executor, Host host) {
        this.executor = executor;
        this.host = host;
        securityModel.addListener(this);
        badgeModel.setSecurityStatus(securityModel.getStatus());
    }

    public SecurityModel getSecurityModel() {
        return securityModel;
    }

    public void attach(Activity activity) {
        LauncherButtonView buttonView = LauncherButtonView.find(activity);
        if (buttonView != null && buttonView.getBisBadge().getModel() != badgeModel) {
            buttonView.getBisBadge().setModel(badgeModel);
        }
    }

    @Override
    public void onSecurityStatusChanged(final SecurityStatus status) {
        executor.enqueue(new LauncherAction() {
            @Override
            public void execute() {
                float scale = status == SecurityStatus.NONE ? 0 : 1;
                badgeModel.setSecurityStatus(status);
                badgeModel.setBadgeScaleX(scale);
                badgeModel.setBadgeScaleY(scale);
                badgeModel.setOvalAlpha(scale);
                complete();
            }
        });
    }
}
