/*
 * Replacement for the flip-view-transition library's AnimationFactory (not served by the
 * registry): flips a ViewFlipper to its next child, the current one turning away about the
 * vertical axis and the next one turning in, each for half of the duration.
 */
package com.lorrobex.oss.android.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

public class AnimationFactory {

    public enum FlipDirection {
        LEFT_RIGHT,
        RIGHT_LEFT;

        float startDegreeForFirstView() {
            return 0;
        }

        float endDegreeForFirstView() {
            return this == LEFT_RIGHT ? 90 : -90;
        }

        float startDegreeForSecondView() {
            return this == LEFT_RIGHT ? -90 : 90;
        }

        float endDegreeForSecondView() {
            return 0;
        }
    }

    private AnimationFactory() {
    }

    /**
     * Shows the flipper's next child (the first after the last) with a flip that lasts duration ms.
     */
    public static void flipTransition(ViewFlipper viewAnimator, FlipDirection dir, long duration) {
        long half = duration / 2;
        Animation out = new FlipAnimation(dir.startDegreeForFirstView(), dir.endDegreeForFirstView(), half);
        out.setInterpolator(new AccelerateInterpolator());
        Animation in = new FlipAnimation(dir.startDegreeForSecondView(), dir.endDegreeForSecondView(), half);
        in.setInterpolator(new DecelerateInterpolator());
        in.setStartOffset(half);
        viewAnimator.setOutAnimation(out);
        viewAnimator.setInAnimation(in);
        if (viewAnimator.getDisplayedChild() >= viewAnimator.getChildCount() - 1) {
            viewAnimator.setDisplayedChild(0);
        } else {
            viewAnimator.showNext();
        }
    }

    /**
     * Turns a view about its vertical centre line from one angle to another.
     */
    static class FlipAnimation extends Animation {
        private final float mFromDegrees;
        private final float mToDegrees;
        private Camera mCamera;
        private float mCenterX;
        private float mCenterY;

        FlipAnimation(float fromDegrees, float toDegrees, long duration) {
            mFromDegrees = fromDegrees;
            mToDegrees = toDegrees;
            setDuration(duration);
            setFillAfter(false);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCenterX = width / 2f;
            mCenterY = height / 2f;
            mCamera = new Camera();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
            Matrix matrix = t.getMatrix();
            mCamera.save();
            mCamera.rotateY(degrees);
            mCamera.getMatrix(matrix);
            mCamera.restore();
            matrix.preTranslate(-mCenterX, -mCenterY);
            matrix.postTranslate(mCenterX, mCenterY);
        }
    }
}
