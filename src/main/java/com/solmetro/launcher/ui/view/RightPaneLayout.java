package com.solmetro.launcher.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The right pane of the dual pane launch pad; it asks how many quick actions there are when it lays out.
 */
public class RightPaneLayout extends LinearLayout {

    private QuickActionCountGetter countGetter;

    public RightPaneLayout(Context context) {
        super(context);
    }

    public RightPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQuickActionCountGetter(QuickActionCountGetter getter) {
        this.countGetter = getter;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setWeightSum(countGetter == null || countGetter.getQuickActionCount() == 0 ? 1 : 2);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface QuickActionCountGetter {
        int getQuickActionCount();
    }
}
