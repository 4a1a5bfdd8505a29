/*
 * Wraps the launcher image button and its security badge in one container. Click and touch
 * listeners and images go to the inner button rather than to the container. Once a view model is
 * set, the container's alpha follows the model. The button's content description is rebuilt
 * whenever the status or the badge's visibility changes, and it names the status only when the
 * status is not NONE and the badge is actually shown.
 */
package com.solmetro.launcher.button;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.bis.view.BisSecurityBadgeView;

public class LauncherButtonView
        extends FrameLayout
        implements LauncherButtonViewModel.LauncherButtonViewModelListener {

    /**
     * Inflates with attachToRoot set to false, so root only supplies layout params and the caller
     * must add the view itself.
     */
    public static LauncherButtonView inflate(Context context, ViewGroup root) {
        return (LauncherButtonView) LayoutInflater.from(context)
                                                         .inflate(R.layout.launchpad_button, root, false);
    }

    public static LauncherButtonView find(Activity activity) {
        // Returns null when the activity's layout has no button container.
        return activity.findViewById(R.id.launchpadButtonContainer);
    }

    private BisSecurityBadgeView badgeView;
    private ImageButton button;
    private LauncherButtonViewModel viewModel;

    public LauncherButtonView(Context context) {
        super(context);
    }

    public LauncherButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LauncherButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LauncherButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        badgeView = findViewById(R.id.bisBadgeContainer);
        button = findViewById(R.id.launchpadButton);
        // Layout passes and scale changes can hide or show the badge, so the accessibility text is
        // refreshed then too; before a model is set there is no status to describe.
        badgeView.setOnBadgeVisibilityListener(new BisSecurityBadgeView.BadgeVisibilityListener() {
            @Override
            public void onBadgeVisibilityChanged() {
                if (viewModel != null) {
                    setupContentDescription(viewModel.getStatus());
                }
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        button.setOnClickListener(l);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        button.setOnTouchListener(l);
    }

    public void setButtonImageResource(int id) {
        button.setImageResource(id);
    }

    public void setButtonImageDrawable(Drawable drawable) {
        button.setImageDrawable(drawable);
    }

    /**
     * Behaves the same as the Drawable overload; both set the inner button's image.
     */
    public void setButtonImageDrawable(StateListDrawable drawable) {
        button.setImageDrawable(drawable);
    }

    public void setModel(LauncherButtonViewModel model) {
        // Makes this view the model's listener, replacing any earlier one, then copies the current
        // alpha and status.
        this.viewModel = model;
        model.setListener(this);
        refreshState();
    }

    private void refreshState() {
        if (viewModel == null) return;
        // Alpha is applied to the whole container, so the badge fades with the button.
        setAlpha(viewModel.getButtonAlpha());
        setupContentDescription(viewModel.getStatus());
    }


    @Override
    public void onAlphaChanged(float alpha) {
        setAlpha(alpha);
    }

    @Override
    public void onStatusChanged(SecurityStatus status) {
        setupContentDescription(status);
    }

    private void setupContentDescription(SecurityStatus status){
        // For example, status HIGH with the badge at scale 1 gives the status-aware text with
        // HIGH's label, while the same status with the badge at scale 0 gives the plain text.
        if(status != SecurityStatus.NONE && badgeView.isBadgeVisible())
        {
            button.setContentDescription(getContext().getString(R.string.accessibility_launchpad_button_with_security_status,
                    status.getLabel()));
        }
        else
        {
            button.setContentDescription(getContext().getString(R.string.accessibility_launchpad_button));
        }
    }

    /**
     * Exposes the badge so callers can bind its own view model.
     */
    public BisSecurityBadgeView getBisBadge() {
        return badgeView;
    }
}
