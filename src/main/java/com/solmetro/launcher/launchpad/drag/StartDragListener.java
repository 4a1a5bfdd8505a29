package com.solmetro.launcher.launchpad.drag;

import androidx.recyclerview.widget.RecyclerView;

public interface StartDragListener {
    void onStartDrag(RecyclerView.ViewHolder holder);
}
