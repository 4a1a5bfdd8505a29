/*
 * Places a coach-mark highlight inside a view area and keeps its position as fractions of that
 * area in CoachMarkStorage. show shrinks the anchor by the padding, then either resets or derives
 * a point from the stored scale. Every placement is clamped into the area, turned back into
 * fractions, saved and reported to the listener. update moves the mark the same way.
 */
package com.solmetro.launcher;

import com.solmetro.launcher.geometry.Point2;
import com.solmetro.launcher.geometry.PointF2;
import com.solmetro.launcher.geometry.Size;
import com.solmetro.launcher.storage.CoachMarkStorage;

public class CoachMark {
  public static final PointF2 NO_OFFSET = new PointF2(- 1, - 1);
  public static final Listener NO_LISTENER = new Listener() {
    @Override
    public void onPlaced(Point2 highlightRect, boolean isDismissed) {
    }
  };
  private final Listener listener;
  private Size anchor;
  private Size viewSize;
  private PointF2 scale;
  private Point2 highlightRect;
  /**
   * Contents offset within view coordinate space
   * */
  private Size offset;
  private int margin;
  private int radius;
  private int topInset;

  private void updateAnchor(Size size) {
    this.anchor = size;
    this.scale = CoachMarkStorage.loadScale();
    // A stored scale equal to NO_OFFSET falls back to the point (anchor width, anchor height minus
    // topInset, which the builder always sets to 120); otherwise the saved fractions are projected
    // onto the new view size.
    applyTargetRect(isDismissed() ? computeBounds() : computeOrigin());
  }

  public static Builder builder() {
    return new Builder();
  }

  private Point2 computeBounds(){
    return new Point2(anchor.getWidth(),
      anchor.getHeight() - topInset);
  }

  private void notifyListener() {
    // The second argument is isHidden(), which is true whenever scale differs from NO_OFFSET.
    listener.onPlaced(highlightRect, isHidden());
  }

  private void resetState() {
    // State is cleared only in memory and nothing is saved, so storage keeps the last placement.
    viewSize = anchor = Size.ZERO;
    scale = NO_OFFSET;
    notifyListener();
  }

  private void persistState() {
    CoachMarkStorage.saveScale(scale);
    CoachMarkStorage.saveAnchor(anchor);
    CoachMarkStorage.saveOffset(offset);
  }

  private Point2 computeOrigin() {
    // Example: scale (0.5, 0.25), view 200x400 and offset (10, 20) give the point (110, 120).
    return new Point2(
      Math.round(scale.getX() * viewSize.getWidth()) + offset.getWidth(),
      Math.round(scale.getY() * viewSize.getHeight()) + offset.getHeight()
    );
  }

  public void setPadding(int radius, int margin) {
    this.margin = margin;
    this.radius = radius;
  }

  public boolean isHidden() {
    return !isDismissed();
  }

  private CoachMark(PointF2 scale, int radius, int margin, int bottom, Listener listener) {
    this.scale = scale;
    // Anchor and offset come from storage, but scale starts from the builder value; show reloads
    // the stored scale before placing.
    this.anchor = CoachMarkStorage.loadAnchor();
    this.offset = CoachMarkStorage.loadOffset();
    this.margin = margin;
    this.listener = listener;
    this.topInset = bottom;
    this.radius = radius;
  }

  /**
   *
   * @param point point to be converted
   * @return point that is projected into view bounds
   */
  private Point2 mapToWindow(Point2 point) {
    // Clamps each coordinate into the view rectangle that starts at offset, so toRelative yields
    // fractions between 0 and 1 for a view with positive size.
    return point.clamp(
      offset.getWidth(), offset.getHeight(),
      viewSize.getWidth() + offset.getWidth(), viewSize.getHeight() + offset.getHeight());
  }

  /**
   * @param point in window coordinates
   * @return point that maps to [0...1][0...1] of view bounds
   */
  private PointF2 toRelative(Point2 point) {
    // Inverse of computeOrigin: the point (110, 120) with offset (10, 20) and view 200x400 gives
    // (0.5, 0.25).
    float x = ((float) (point.getX() - offset.getWidth())) / viewSize.getWidth();
    float y = ((float) (point.getY() - offset.getHeight())) / viewSize.getHeight();
    return new PointF2(x, y);
  }

  private void applyTarget(Point2 point) {
    this.scale = toRelative(point);
    // The reported highlight is the clamped point shifted by margin on both axes, while scale
    // keeps the unshifted point.
    highlightRect = point.translate(margin, margin);
    persistState();
    notifyListener();
  }

  public void show(Size anchor, Size offset) {
    Size size = expand(anchor);

    if (size.isValid()){
      viewSize = size;
      this.offset = offset;
      updateAnchor(anchor);
    } else {
      resetState();
    }
  }

  public boolean isDismissed() {
    return scale.equals(NO_OFFSET);
  }

  private void applyTargetRect(Point2 point){
    applyTarget(mapToWindow(point));
  }

  /**
   * @return anchor shifted by the offset
   */
  public Size getAnchorPosition() {
    return new Size(anchor.getWidth() + offset.getWidth(), anchor.getHeight() + offset.getHeight());
  }

  public void update(Point2 position) {
    // A freshly built mark, and one after resetState, has scale NO_OFFSET, so moves are ignored
    // until show places it.
    if (isHidden()) {
      applyTargetRect(position);
    }
  }

  private Size expand(Size size) {
    // Example: radius 20 and margin 10 give a delta of -40 for both dimensions.
    int delta = - (radius + margin * 2);
    return size.offset(delta, delta);
  }

  public static final class Builder {
    private Listener listener;
    private int radius;
    private int topInset, margin;
    private PointF2 scale;

    public Builder withPadding(int margin) {
      this.margin = margin;
      return this;
    }

    public Builder withSize(int radius) {
      this.radius = radius;
      return this;
    }

    private Builder() {
      this.listener = NO_LISTENER;
      this.topInset = 120;
      scale = NO_OFFSET;
    }

    public Builder withListener(Listener listener) {
      this.listener = listener;
      return this;
    }

    public CoachMark build() {
      return new CoachMark(scale, radius, margin, topInset, listener);
    }
  }

  public interface Listener {
    void onPlaced(Point2 highlightRect, boolean isDismissed);
  }
}
