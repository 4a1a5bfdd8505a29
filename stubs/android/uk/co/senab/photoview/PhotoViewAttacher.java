// Replacement for PhotoView's PhotoViewAttacher (the library is not served): zoom (pinch, double
// tap through medium and maximum scale), pan and tap on an ImageView, through its image matrix.
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        /** x and y are the tap's place on the drawable, as fractions of its width and height. */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    private OnPhotoTapListener mTapListener;
    private float mMinScale = 1f, mMidScale = 1.75f, mMaxScale = 3f;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        float target = Math.max(mMinScale, Math.min(mMaxScale, getScale() * d.getScaleFactor()));
                        zoomTo(target, d.getFocusX(), d.getFocusY());
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                mSuppMatrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mTapListener == null) return false;
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    mTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                } else {
                    mTapListener.onOutsidePhotoTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                float target = scale < mMidScale ? mMidScale : scale < mMaxScale ? mMaxScale : mMinScale;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }
        });
        updateBaseMatrix();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mTapListener = listener;
    }

    public void setMinimumScale(float scale) {
        checkZoomLevels(scale, mMidScale, mMaxScale);
        mMinScale = scale;
    }

    public void setMediumScale(float scale) {
        checkZoomLevels(mMinScale, scale, mMaxScale);
        mMidScale = scale;
    }

    public void setMaximumScale(float scale) {
        checkZoomLevels(mMinScale, mMidScale, scale);
        mMaxScale = scale;
    }

    public float getScale() {
        float[] v = new float[9];
        mSuppMatrix.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /** The drawable's bounds on the view, or null without a drawable. */
    public RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) return null;
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getDrawMatrix().mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = mScaleDetector.onTouchEvent(event);
        return mGestureDetector.onTouchEvent(event) || handled;
    }

    @Override
    public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        if (l != ol || t != ot || r != or || b != ob) updateBaseMatrix();
    }

    private static void checkZoomLevels(float min, float mid, float max) {
        if (min >= mid) throw new IllegalArgumentException("Minimum zoom has to be less than Medium zoom");
        if (mid >= max) throw new IllegalArgumentException("Medium zoom has to be less than Maximum zoom");
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }

    /** Fits the drawable in the view, centred; the user's zoom and pan start over. */
    private void updateBaseMatrix() {
        Drawable d = mImageView.getDrawable();
        int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        mBaseMatrix.reset();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        mSuppMatrix.reset();
        apply();
    }

    /** Keeps the zoomed drawable over the view (centred where smaller) and shows the matrix. */
    private void apply() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float vw = mImageView.getWidth(), vh = mImageView.getHeight();
            float dx = rect.width() <= vw ? (vw - rect.width()) / 2 - rect.left
                    : rect.left > 0 ? -rect.left : rect.right < vw ? vw - rect.right : 0;
            float dy = rect.height() <= vh ? (vh - rect.height()) / 2 - rect.top
                    : rect.top > 0 ? -rect.top : rect.bottom < vh ? vh - rect.bottom : 0;
            mSuppMatrix.postTranslate(dx, dy);
        }
        mImageView.setImageMatrix(getDrawMatrix());
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }
}
