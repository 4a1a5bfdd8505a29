/*
 * Holds the current ordering snapshot, loaded from CoachMarkStorage on construction, and replaces
 * the whole snapshot on each change. A non-null local marker means a saved or received ordering is
 * in use; null means the default ordering. setSyncMarker always persists, save persists only when
 * asked, and reset clears both memory and storage.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.storage.CoachMarkStorage;

import java.util.Collections;
import java.util.List;

public class OrderingState {
    private OrderingSnapshot state;

    public OrderingState() {
        this.state = CoachMarkStorage.load();
    }

    void setSyncMarker(String syncMarker) {
        state = new OrderingSnapshot(state.localMarker, syncMarker, state.items);
        persist();
    }

    void persist() {
        CoachMarkStorage.save(state);
    }

    String getLocalMarker() {
        return state.localMarker;
    }

    public List<OrderingItem> getItems() {
        return state.items;
    }

    String getSyncMarker() {
        return state.syncMarker;
    }

    boolean isDefault() {
        return state.localMarker == null;
    }

    /**
     * With persistent false, the new snapshot lives only in memory until a later persist or
     * setSyncMarker writes it out.
     */
    void save(List<OrderingItem> items, String marker, String syncMarker, boolean persistent) {
        state = new OrderingSnapshot(marker, syncMarker, items);
        if (persistent) {
            persist();
        }
    }

    void reset() {
        state = new OrderingSnapshot(null, null, Collections.<OrderingItem>emptyList());
        CoachMarkStorage.clear();
    }

    public static class OrderingSnapshot {
        public final String localMarker;
        public final String syncMarker;
        public final List<OrderingItem> items;

        public OrderingSnapshot(String localMarker, String syncMarker, List<OrderingItem> items) {
            this.localMarker = localMarker;
            this.syncMarker = syncMarker;
            // This is a read-only view, so the caller's list still backs it and later changes to
            // that list show through.
            this.items = Collections.unmodifiableList(items);
        }
    }
}
