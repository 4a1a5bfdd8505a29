package com.solmetro.valnoro.Menu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup window that holds a menu's content view and closes when touched outside.
 */
public class CustomMenuWindow {
    protected final Context mContext;
    protected final PopupWindow mWindow;
    protected final WindowManager mWindowManager;
    private View mContentView;

    public CustomMenuWindow(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
        mWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Readies the window before it is shown: it needs a content view first.
     */
    protected void preShow() {
        if (mContentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setContentView(mContentView);
    }

    public void setContentView(View root) {
        mContentView = root;
        mWindow.setContentView(root);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mWindow.setOnDismissListener(listener);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
