/*
 * Draws a security badge image over an oval background whose images, scale and alpha follow a
 * bound view model. setModel detaches the previous model's listener, attaches this view, and
 * copies the model's current scale, alpha and status-based drawables. Later model callbacks update
 * only the property that changed. The badge counts as visible only when both scale factors are
 * above zero. A separate visibility listener is told after every layout pass and every scale
 * change, so a host can react, for example by updating accessibility text.
 */
package com.solmetro.launcher.bis.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solmetro.launcher.R;
import com.solmetro.launcher.bis.model.BisSecurityBadgeViewModel;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.util.Logger;

public class BisSecurityBadgeView extends FrameLayout implements BisSecurityBadgeViewModel.BadgeListener {
    /**
     * Found in onFinishInflate and null until then, so binding a model requires an inflated view.
     */
    private ImageView badgeView;
    private ImageView ovalView;
    private BisSecurityBadgeViewModel model;
    /**
     * Holds a single optional listener; a later call to setOnBadgeVisibilityListener replaces it.
     */
    private BadgeVisibilityListener visibilityListener;

    public BisSecurityBadgeView(Context context) {
        super(context);
    }
    public BisSecurityBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BisSecurityBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public BisSecurityBadgeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        badgeView = findViewById(R.id.bisBadgeIV);
        ovalView = findViewById(R.id.bisOvalIV);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout pass can change whether the badge is shown, so the listener is notified after
        // every pass, even when changed is false.
        notifyVisibilityChanged();
    }

    public BisSecurityBadgeViewModel getModel() {
        return model;
    }

    public void setModel(BisSecurityBadgeViewModel model) {
        // Clearing the old model's listener stops a replaced model from still driving this view.
        if (this.model != null) {
            // The cast picks the BadgeListener overload of setListener for a null argument.
            this.model.setListener((BisSecurityBadgeViewModel.BadgeListener) null);
        }
        this.model = model;
        model.setListener((BisSecurityBadgeViewModel.BadgeListener) this);
        // Copies the current state right away, since the callbacks only report later changes.
        bindModel();
    }

    public void setOnBadgeVisibilityListener(BadgeVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public boolean isBadgeVisible() {
        // A scale of zero or less on either axis counts as hidden; for example, scaleX 1.0 with
        // scaleY 0 is not visible.
        return badgeView.getScaleX() > 0 && badgeView.getScaleY() > 0;
    }

    private void bindModel() {
        if (model == null) return;
        badgeView.setScaleX(model.getBadgeScaleX());
        badgeView.setScaleY(model.getBadgeScaleY());
        // Both images are picked from the same status; a status with no mapped drawable gives a
        // null drawable, which clears the image.
        badgeView.setImageDrawable(getBadgeDrawable(getContext(), model.getSecurityStatus()));

        ovalView.setImageDrawable(getOvalDrawable(getContext(), model.getSecurityStatus()));
        ovalView.setAlpha(model.getOvalAlpha());
    }

    private void notifyVisibilityChanged() {
        if (visibilityListener != null) {
            visibilityListener.onBadgeVisibilityChanged();
        }
    }

    /**
     * Returns null when the status has no icon, so the caller's setImageDrawable clears the image.
     */
    private static Drawable getBadgeDrawable(Context context, SecurityStatus status) {
        int iconId = getBadgeIconId(status);
        if (iconId == 0) {
            return null;
        }
        return context.getDrawable(iconId);
    }

    private static Drawable getOvalDrawable(Context context, SecurityStatus status) {
        int iconId = getOvalIconId(status);
        if (iconId == 0) {
            return null;
        }
        return context.getDrawable(iconId);
    }

    /**
     * Only the five listed statuses map to drawables; NONE, which is used elsewhere, has no case
     * here and falls to 0, meaning no image.
     */
    private static int getBadgeIconId(SecurityStatus status) {
        Logger.log("BisSecurityBadgeView", "LAUNCHER_LIB LBIS", "getSecurityIconId , status:" + status);
        switch (status) {
            case LOW: // Green
                return R.drawable.ic_bis_green_badge;
            case MEDIUM: // Yellow
                return R.drawable.ic_bis_yellow_badge;
            case HIGH: // Red
                return R.drawable.ic_bis_red_badge;
            case CRITICAL: // Maroon
                return R.drawable.ic_bis_marron_badge;
            case UNKNOWN: // Gray
                return R.drawable.ic_bis_grey_badge;
            default:
                return 0;
        }
    }

    /**
     * Covers the same statuses as getBadgeIconId and returns the matching oval for each.
     */
    private static int getOvalIconId(SecurityStatus status) {
        Logger.log("BisSecurityBadgeView", "LAUNCHER_LIB LBIS", "getSecurityOvalIconId , status:" + status);
        switch (status) {
            case LOW: // Green
                return R.drawable.bis_green_oval;
            case MEDIUM: // Yellow
                return R.drawable.bis_yellow_oval;
            case HIGH: // Red
                return R.drawable.bis_red_oval;
            case CRITICAL: // Maroon
                return R.drawable.bis_marron_oval;
            case UNKNOWN: // Gray
                return R.drawable.bis_grey_oval;
            default:
                return 0;
        }
    }

    @Override
    public void onSecurityStatusChanged(SecurityStatus status) {
        badgeView.setImageDrawable(getBadgeDrawable(getContext(), status));
        ovalView.setImageDrawable(getOvalDrawable(getContext(), status));
    }

    @Override
    public void onOvalAlphaChanged(float alpha) {
        ovalView.setAlpha(alpha);
    }

    /**
     * A scale change can hide or show the badge, so the visibility listener is told on every
     * change.
     */
    @Override
    public void onBadgeScaleYChanged(float value) {
        badgeView.setScaleY(value);
        notifyVisibilityChanged();
    }

    @Override
    public void onBadgeScaleXChanged(float value) {
        badgeView.setScaleX(value);
        notifyVisibilityChanged();
    }

    /**
     * The callback carries no arguments; receivers call isBadgeVisible to read the new state.
     */
    public interface BadgeVisibilityListener {
        void onBadgeVisibilityChanged();
    }
}
