package com.solmetro.launcher.launchpad.adapter;

import android.content.ClipData;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.launcher.R;
import com.solmetro.launcher.controller.ItemAction;
import com.solmetro.launcher.launchpad.MovementMode;
import com.solmetro.launcher.launchpad.drag.DropTargetDragListener;
import com.solmetro.launcher.launchpad.drag.StartDragListener;
import com.solmetro.launcher.launchpad.filter.ItemFilter;
import com.solmetro.launcher.launchpad.model.LaunchpadItem;
import com.solmetro.launcher.model.SectionsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The apps of one launch pad list (grid or favourites row), as its filter picks them from the
 * sections model. A tap performs the item's action; in reordering mode a touch starts moving the
 * item, in favourites editing mode a long press starts dragging it to the other list.
 */
public class LaunchpadAdapter extends RecyclerView.Adapter<LaunchpadAdapter.ItemHolder>
        implements SectionsModel.Listener {

    private final Context context;
    private final SectionsModel model;
    private final List<LaunchpadItem> items = new ArrayList<>();
    private ItemFilter filter;
    private MovementMode mode = MovementMode.NORMAL;
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private View.OnLongClickListener longClickListener;
    private StartDragListener startDragListener;
    private ItemActionListener itemActionListener;
    private ItemsChangedListener itemsChangedListener;

    public LaunchpadAdapter(Context context, SectionsModel model, DropTargetDragListener dragListener) {
        this.context = context;
        this.model = model;
        model.addListener(this);
    }

    public List<LaunchpadItem> getItems() {
        return items;
    }

    public MovementMode getMode() {
        return mode;
    }

    public void setFilter(ItemFilter filter) {
        this.filter = filter;
        refresh();
    }

    public void setMode(MovementMode mode) {
        this.mode = mode;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setStartDragListener(StartDragListener listener) {
        this.startDragListener = listener;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.itemActionListener = listener;
    }

    public void setItemsChangedListener(ItemsChangedListener listener) {
        this.itemsChangedListener = listener;
    }

    @Override
    public void onSectionsChanged() {
        refresh();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        model.removeListener(this);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Picks the items again from the model.
     */
    public void refresh() {
        items.clear();
        for (LaunchpadItem item : model.getSections()) {
            if (filter == null || filter.accept(item)) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
        if (itemsChangedListener != null) {
            itemsChangedListener.onItemsChanged(mode, items.isEmpty());
        }
    }

    public void moveItem(int from, int to) {
        if (from < to) {
            Collections.rotate(items.subList(from, to + 1), -1);
        } else {
            Collections.rotate(items.subList(to, from + 1), 1);
        }
        notifyItemMoved(from, to);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setMaxLines(2);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final LaunchpadItem item = items.get(position);
        TextView view = (TextView) holder.itemView;
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(item.getTitle());
        view.setCompoundDrawablesWithIntrinsicBounds(null,
                item.getIcon() != null ? item.getIcon() : context.getDrawable(R.drawable.launchpad_app_placeholder),
                null, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemActionListener != null) {
                    itemActionListener.onItemAction(item.getAction());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mode == MovementMode.MOVE_OUTSIDE) {
                    return v.startDragAndDrop(ClipData.newPlainText("", item.getTitle()),
                            new View.DragShadowBuilder(v), item, 0);
                }
                return longClickListener != null && longClickListener.onLongClick(v);
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mode == MovementMode.REORDERING && event.getActionMasked() == MotionEvent.ACTION_DOWN
                        && startDragListener != null) {
                    startDragListener.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemActionListener {
        void onItemAction(ItemAction action);
    }

    public interface ItemsChangedListener {
        void onItemsChanged(MovementMode mode, boolean isEmpty);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
