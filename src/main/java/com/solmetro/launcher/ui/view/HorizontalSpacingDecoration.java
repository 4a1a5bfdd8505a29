package com.solmetro.launcher.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space to the left and right of each item of a row.
 */
public class HorizontalSpacingDecoration extends RecyclerView.ItemDecoration {
    private int left;
    private int right;

    public void setSpacing(int left, int right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(left, 0, right, 0);
    }
}
