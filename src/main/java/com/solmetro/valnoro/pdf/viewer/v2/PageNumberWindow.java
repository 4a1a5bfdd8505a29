/*
 * Shows an "N of M" page label in an overlay window that hides itself 1.5 seconds after the last
 * update. The constructor inflates the label hidden and posts a task that adds it to the
 * WindowManager and sets mReady. showPageNumber acts only after that; on each call it updates the
 * text, shows the label if needed and restarts the hide timer on mHandler. destroy detaches the
 * view and resets the flags, after which showPageNumber does nothing.
 */
package com.solmetro.valnoro.pdf.viewer.v2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;

public class PageNumberWindow {

    private boolean mReady;
    private boolean mShowing;
    private WindowManager.LayoutParams windowlayoutParams;
    private TextView mDialogText;
    private WindowManager mWindowManager;
    private int mPrevPageNumber;

    public PageNumberWindow(final Context context) {
        mWindowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        mDialogText = (TextView)inflater.inflate(R.layout.page_number, null);
        mDialogText.setVisibility(View.INVISIBLE);

        // mHandler is already set here because field initializers run before the constructor body.
        // It is bound to the constructing thread's looper, so that thread needs one.
        // showPageNumber does nothing until this posted task has added the window.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Vertical margin, as a fraction of the screen, used in the upright orientations.
                float cap = 0.15f;
                int width = ViewGroup.LayoutParams.WRAP_CONTENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                int type = WindowManager.LayoutParams.TYPE_APPLICATION;
                // Neither focusable nor touchable, so input goes to the app window underneath.
                int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                int format = PixelFormat.TRANSLUCENT;
                windowlayoutParams = new WindowManager.LayoutParams(width, height, type, flags, format);
                windowlayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int rotation = display.getRotation();
                // Rotations 0 and 2 are the upright and upside-down orientations; the other two
                // get the larger 0.25 margin.
                if (rotation == 0 || rotation == 2) {
                    windowlayoutParams.verticalMargin = cap;
                    windowlayoutParams.horizontalMargin = 0;
                } else {
                    windowlayoutParams.verticalMargin = 0.25f;
                    windowlayoutParams.horizontalMargin = 0;
                }
                if (mWindowManager != null && mDialogText != null && windowlayoutParams != null && context != null) {
                    try {
                        // If adding the view fails, mReady stays false and every later call is a
                        // no-op.
                        mWindowManager.addView(mDialogText, windowlayoutParams);
                        mReady = true;
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }
        });
    }

    /**
     * A single instance, so removeCallbacks can cancel a pending hide before the next one is
     * posted.
     */
    private RemoveWindow mRemoveWindow = new RemoveWindow();
    Handler mHandler = new Handler();

    private final class RemoveWindow implements Runnable {
        public void run() {
            removeWindow();
        }
    }

    /**
     * Only hides the label; the view stays attached to the window for later use.
     */
    private void removeWindow() {
        if (mShowing) {
            mShowing = false;
            mDialogText.setVisibility(View.INVISIBLE);
        }
    }

    void showPageNumber(Context context, int pageNumber, int pageCount, boolean showOnlyIfChanged) {
        if(mReady) {
            // The label is not re-shown when it is already visible, when the page number is 0 or
            // below, or when showOnlyIfChanged is set and the page equals the last one (page 4
            // again after page 4 stays hidden).
            if(!mShowing && !(showOnlyIfChanged && pageNumber == mPrevPageNumber)) {
                if(pageNumber >  0)	{
                    mShowing = true;
                    mDialogText.setVisibility(View.VISIBLE);
                }
            }
            mDialogText.setText(pageNumber + " " + context.getText(R.string.of) + " "+ pageCount);
            // Cancelling and then reposting restarts the 1500 ms countdown on every call.
            mHandler.removeCallbacks(mRemoveWindow);
            mHandler.postDelayed(mRemoveWindow, 1500);
            mPrevPageNumber = pageNumber;
        }
    }

    public void destroy() {
        if(mReady) {
            mWindowManager.removeView(mDialogText);
        }
        mDialogText = null;
        mReady = false;
        mShowing = false;
    }
}
