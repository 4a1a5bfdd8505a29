package com.solmetro.launcher.launchpad.touch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.launcher.launchpad.MovementMode;
import com.solmetro.launcher.launchpad.adapter.LaunchpadAdapter;
import com.solmetro.launcher.launchpad.drag.OrderListener;

/**
 * Moves items within one list while the launch pad is in reordering mode.
 */
public class ReorderTouchCallback extends ItemTouchHelper.Callback {

    private final LaunchpadAdapter adapter;
    private final OrderListener orderListener;

    public ReorderTouchCallback(LaunchpadAdapter adapter, OrderListener orderListener) {
        this.adapter = adapter;
        this.orderListener = orderListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (adapter.getMode() != MovementMode.REORDERING) {
            return 0;
        }
        int directions = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(directions, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        orderListener.onOrderChanged();
    }
}
