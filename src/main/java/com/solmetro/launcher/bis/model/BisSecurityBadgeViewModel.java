/*
 * Holds a single shared badge state (security status, X and Y scale, oval alpha) and pushes each
 * change to at most one listener. Every setter stores the value before calling the listener, so a
 * listener that reads the getters sees the new value. Status changes are also logged.
 */
package com.solmetro.launcher.bis.model;

import com.solmetro.launcher.util.Logger;

/**
 * Model class for BisSecurityBadge
 */
public class BisSecurityBadgeViewModel {
  public static final BisSecurityBadgeViewModel INSTANCE = new BisSecurityBadgeViewModel();

  private SecurityStatus status = SecurityStatus.NONE;

  private float badgeScaleX;
  private float badgeScaleY;
  private float ovalAlpha;

  /**
   * Only one listener is kept: setListener replaces it, and null stops notifications.
   */
  private BadgeListener listener;

  public SecurityStatus getSecurityStatus() {
    return status;
  }

  public float getBadgeScaleX() {
    return badgeScaleX;
  }

  public float getBadgeScaleY() {
    return badgeScaleY;
  }

  public float getOvalAlpha() {
    return ovalAlpha;
  }

  public void setBadgeScaleX(float bsx) {
    badgeScaleX = bsx;
    if (listener != null) {
      listener.onBadgeScaleXChanged(bsx);
    }
  }

  public void setBadgeScaleY(float bsy) {
    badgeScaleY = bsy;
    if (listener != null) {
      listener.onBadgeScaleYChanged(bsy);
    }
  }

  public void setOvalAlpha(float alpha) {
    ovalAlpha = alpha;
    if (listener != null) {
      listener.onOvalAlphaChanged(alpha);
    }
  }

  public void setSecurityStatus(SecurityStatus status) {
    Logger.info("BisSecurityBadgeViewModel", "LAUNCHER_LIB LBIS",
        "setSecurityStatus status:" + status);
    this.status = status;
    if (listener != null) {
      listener.onSecurityStatusChanged(status);
    }
  }

  public void setListener(BadgeListener listener) {
    this.listener = listener;
  }

  static {
    // INSTANCE is already created at this point, but no listener is set yet, so these calls only
    // store zero without notifying anyone.
    BisSecurityBadgeViewModel.INSTANCE.setBadgeScaleX(0);
    BisSecurityBadgeViewModel.INSTANCE.setBadgeScaleY(0);
  }

  public interface BadgeListener {
    void onSecurityStatusChanged(SecurityStatus status);

    void onBadgeScaleXChanged(float bsx);

    void onBadgeScaleYChanged(float bsy);

    void onOvalAlphaChanged(float alpha);
  }
}
