package com.solmetro.launcher.launchpad.drag;

import android.view.DragEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.launcher.launchpad.adapter.LaunchpadAdapter;
import com.solmetro.launcher.launchpad.model.LaunchpadItem;

import java.util.List;

/**
 * Takes an item dragged between the favourites row and the apps grid. A drop on the favourites
 * makes the item a favourite while there is room (getMaxItems); a drop on the apps makes it a plain
 * app again.
 */
public abstract class DropTargetDragListener implements View.OnDragListener {

    private final EmptyStateListener emptyStateListener;
    private final OrderListener orderListener;

    protected DropTargetDragListener(EmptyStateListener emptyStateListener, OrderListener orderListener) {
        this.emptyStateListener = emptyStateListener;
        this.orderListener = orderListener;
    }

    public abstract int getMaxItems();

    public abstract List<Integer> getFavoritesViewIds();

    public abstract RecyclerView getFavoritesList();

    public abstract List<Integer> getSectionsViewIds();

    public abstract RecyclerView getSectionsList();

    @Override
    public boolean onDrag(View view, DragEvent event) {
        if (!(event.getLocalState() instanceof LaunchpadItem)) {
            return false;
        }
        if (event.getAction() != DragEvent.ACTION_DROP) {
            return true;
        }
        return drop((LaunchpadItem) event.getLocalState(), view.getId());
    }

    /**
     * Moves the item to the list that the view with this id belongs to.
     */
    public boolean drop(LaunchpadItem item, int targetViewId) {
        LaunchpadAdapter favorites = (LaunchpadAdapter) getFavoritesList().getAdapter();
        LaunchpadAdapter sections = (LaunchpadAdapter) getSectionsList().getAdapter();
        if (getFavoritesViewIds().contains(targetViewId)) {
            if (item.isFavorite() || favorites.getItemCount() >= getMaxItems()) {
                return false;
            }
            item.setFavorite(true);
        } else if (getSectionsViewIds().contains(targetViewId)) {
            if (!item.isFavorite()) {
                return false;
            }
            item.setFavorite(false);
        } else {
            return false;
        }
        favorites.refresh();
        sections.refresh();
        emptyStateListener.setFavoritesEmpty(favorites.getItems().isEmpty());
        emptyStateListener.setSectionsEmpty(sections.getItems().isEmpty());
        orderListener.onOrderChanged();
        return true;
    }
}
