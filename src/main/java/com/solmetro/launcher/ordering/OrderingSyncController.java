/*
 * Keeps the app ordering in step between local OrderingState, a server-side ordering record and a
 * per-device marker. The marker service calls deliver with the server's marker. deliver compares
 * it with the local and applied sync markers, then resets, resends, requests the record or does
 * nothing. OrderingSyncService reports received records, empty records and submit results back
 * here. User edits come in through saveOrdering, which stamps a new local marker, and
 * saveIfChanged uploads them. SyncResetListener is told after resets, received orderings and user
 * saves.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.AppInfo;
import com.solmetro.launcher.controller.LauncherController;
import com.solmetro.launcher.customization.model.CustomizationItem;
import com.solmetro.launcher.customization.model.CustomizationItemFactory;
import com.solmetro.launcher.customization.section.SectionType;
import com.solmetro.launcher.marker.MarkerListener;
import com.solmetro.launcher.marker.MarkerServiceFactory;
import com.solmetro.launcher.marker.MarkerSync;
import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.models.Policies;
import com.solmetro.launcher.policy.PolicyInterceptor;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OrderingSyncController implements
        OrderingConsumer<AppInfo>,
        OrderingSyncService.OrderingSyncListener,
        MarkerListener,
        CustomizationItemFactory<CustomizationItem, AppInfo> {

    private OrderingState state;
    private SyncResetListener listener;

    /**
     * Priority-based ranker built in accept. isDefaultOrdering compares the saved items against it
     * and treats null as not default.
     */
    private OrderRanker ranker;

    private OrderingStrategy strategy;

    private OrderingSyncService syncService;
    private MarkerSync marker;

    public OrderingSyncController(OrderingState state, MarkerServiceFactory factory, SyncResetListener listener) {
        this.state = state;
        this.syncService = new OrderingSyncService(this);
        // Uses the same key format that MarkerPolicyListener.apply reads from policies, so the two
        // strings must stay identical.
        this.marker = factory.createService(String.format("launchercustomizationsyncmarker_%s", DeviceKey.deviceKey), this);
        this.listener = listener;
        // A saved local marker selects the saved ordering; otherwise apps use the fixed priority
        // table.
        strategy = state.isDefault() ? new AppPriorityOrdering() : new LocalOrderingStrategy(state);
    }

    private OrderRanker buildRanker(List<AppInfo> apps) {
        return getStrategy().rank(apps);
    }

    private void resetToDefault() {
        Logger.info(OrderingSyncController.class, "Personalization Service", "Clear local state. Rollback to default ordering.");
        state.reset();
        strategy = new AppPriorityOrdering();
    }

    private OrderingStrategy getStrategy() {
        return strategy;
    }

    private void notifyReset() {
        listener.onReset();
    }


    @Override
    public void onSubmitted(String submittedMarker) {
        Logger.info(OrderingSyncController.class, "Personalization Service", "Ordering submitted successfully with marker : " + submittedMarker);
        // Writes the submitted marker into the marker store under this device's key.
        marker.update(submittedMarker);
    }


    /**
     * Decision table, with local marker L and applied sync marker S. A null remote with S set
     * resets to default. A null remote with no S but L set resends L. A remote with no L is
     * recorded as S and the record is requested. A remote equal to L does nothing. A remote equal
     * to S means the server still holds the marker this ordering was based on, so L is resent. Any
     * other remote is recorded and the record is requested. Example: with L=a and S=b, remote b
     * resends a, and remote c stores c and requests.
     */
    @Override
    public void deliver(String remoteMarker) {
        String appliedSyncMarker = state.getSyncMarker();
        String localMarker = state.getLocalMarker();
        List<OrderingItem> items = state.getItems();
        Logger.info(OrderingSyncController.class, "Personalization Service", "Marker received : " + remoteMarker);

        if (remoteMarker == null) {
            if (appliedSyncMarker != null) {
                Logger.info(OrderingSyncController.class, "Personalization Service", "Marker has been removed from server. Reset to default ordering.");
                resetToDefault();
                notifyReset();
            } else if (localMarker != null) {
                Logger.info(OrderingSyncController.class, "Personalization Service", "Local ordering was never uploaded. Resend ordering");
                syncService.resendOrdering(items, localMarker);
            }

            return;
        }

        if (localMarker == null) {
            Logger.info(OrderingSyncController.class, "Personalization Service", "Request ordering. Set sync marker to "+remoteMarker);
            state.setSyncMarker(remoteMarker);
            syncService.requestOrdering();
            return;
        }

        if (remoteMarker.equals(localMarker)) {
            Logger.info(OrderingSyncController.class, "Personalization Service", "No updates required. ordering is up to date.");
            return;
        }

        if (remoteMarker.equals(appliedSyncMarker)) {
            Logger.info(OrderingSyncController.class, "Personalization Service", "Local ordering is newer than latest on server. Resend ordering");
            syncService.resendOrdering(items, localMarker);
            return;
        }
        Logger.info(OrderingSyncController.class, "Personalization Service", "Request ordering. Set sync marker to "+remoteMarker);
        state.setSyncMarker(remoteMarker);
        syncService.requestOrdering();
    }

    @Override
    public void onSubmitFailed(String submittedMarker) {
        Logger.info(OrderingSyncController.class, "Personalization Service", "Ordering submit failure with marker : " + submittedMarker);
        // Writes the last applied sync marker back under this device's key, in place of the failed
        // marker.
        marker.update(state.getSyncMarker());
    }


    /**
     * Returns true when no local ordering exists, or when the saved items equal the registry's
     * apps sorted by the priority ranker with no favourites. Returns false if accept has not yet
     * built that ranker.
     */
    public boolean isDefaultOrdering() {
        if (state.isDefault()) {
            return true;
        } else {
            if (ranker == null) {
                return false;
            }
            List<AppInfo> all = new ArrayList<>(LauncherController.getInstance().getAppRegistry().getApps());
            Collections.sort(all, new OrderingComparator(ranker));
            List<CustomizationItem> current = new ArrayList<>();
            for (AppInfo info : all) {
                // Every item goes into the plain section, so any saved favourite makes the
                // comparison come out false.
                current.add(new CustomizationItem(info, SectionType.SECTIONS));
            }
            List<OrderingItem> items = CollectionUtils.map(current, new OrderingSyncService.OrderingItemConverter());
            return (state.getItems().equals(items));
        }
    }


    @Override
    public void onOrderingReceived(List<OrderingItem> data, String receivedMarker) {
        Logger.info(OrderingSyncController.class, "Personalization Service", "Ordering received : " + receivedMarker);
        // A received marker equal to the local marker means this record is already what is saved
        // locally.
        if (receivedMarker.equals(state.getLocalMarker())) {
            Logger.info(OrderingSyncController.class, "Personalization Service", "We have the latest changes. skip.");
            return;
        }
        // A mismatch is only logged; the record is still saved.
        if (!receivedMarker.equals(state.getSyncMarker())) {
            Logger.info(OrderingSyncController.class, "Personalization Service", "Received ordering is out of sync with marker service : " + receivedMarker + " != " + state.getSyncMarker());
        }
        if (state.isDefault()) {
            Logger.info(OrderingSyncController.class, "Personalization Service", "We have used default ordering. Switch to settings based ordering.");
            strategy = new LocalOrderingStrategy(state);
        }
        Logger.info(OrderingSyncController.class, "Personalization Service", "Save received ordering to settings.");
        // Stores the received marker as both the local and the sync marker, so saveIfChanged sees
        // them as equal and does not upload the record back.
        state.save(data, receivedMarker, receivedMarker, true);
        notifyReset();
    }

    @Override
    public void accept(List<AppInfo> ordered) {
        Logger.info(OrderingSyncController.class, "Personalization Service", "ApplyOrder get called.");
        // Built over the list before it is sorted; a fresh AppPriorityOrdering starts its counters
        // at 500 and 1000 on each call.
        ranker= new AppPriorityOrdering().rank(ordered);
        OrderRanker ranker = buildRanker(ordered);
        // Sorts the caller's list in place by the current strategy's ranks.
        Collections.sort(ordered, new OrderingComparator(ranker));
    }

    public void saveIfChanged(List<CustomizationItem> personalization) {
        String localMarker = state.getLocalMarker();
        String syncMarker = state.getSyncMarker();
        // Uploads only when a local ordering exists and differs from the applied sync marker. For
        // example, local a with sync null or b sends, while local a with sync a only logs.
        if (localMarker != null && (syncMarker == null || !localMarker.equals(syncMarker))) {
            syncService.sendOrdering(personalization, state.getLocalMarker());
        } else {
            Logger.info(OrderingSyncController.class, "Personalization Service", "User exit edit mode without modifying order.");
        }
    }

    public MarkerPolicyListener createComparator() {
        return new MarkerPolicyListener(state);
    }

    @Override
    public void onEmptyOrdering() {
        Logger.info(OrderingSyncController.class, "Personalization Service", "Ordering record has been removed from server. Clear marker info.");
        // Drops the marker before clearing local state. A later deliver with a null marker then
        // finds neither marker and does nothing.
        marker.remove();
        resetToDefault();
        notifyReset();
    }

    @Override
    public List<CustomizationItem> createItems(Collection<AppInfo> controllerInfos) {
        List<CustomizationItem> personalization = new ArrayList<>();

        Map<String, OrderingItem> existing = CollectionUtils.toMap(state.getItems(),
                new CollectionUtils.KeySelector<String, OrderingItem>() {
                    @Override
                    public String keyOf(OrderingItem orderingItem) {
                        return orderingItem.appId;
                    }
                });

        for (AppInfo info : controllerInfos) {
            String id = info.getAppId();
            SectionType section = SectionType.SECTIONS;
            // Apps absent from the saved ordering go into the plain section.
            if (existing.containsKey(id)) {
                section = existing.get(id).isFavorite ? SectionType.FAVORITES : SectionType.SECTIONS;
            }
            personalization.add(new CustomizationItem(info, section));
        }

        return personalization;
    }

    public void clearCustomOrdering() {
        Logger.info(OrderingSyncController.class, "Personalization Service", "Clear custom ordering.");
        syncService.removeOrdering();
        // Read before resetToDefault clears it, then restored, so the applied sync marker survives
        // the reset and is persisted again.
        String syncMarker = state.getSyncMarker();
        resetToDefault();
        state.setSyncMarker(syncMarker);
        notifyReset();
    }


    public void saveOrdering(List<CustomizationItem> personalization) {

        List<OrderingItem> items = CollectionUtils.map(personalization, new OrderingSyncService.OrderingItemConverter());

        // List equality here uses OrderingItem.equals; an unchanged list returns before any new
        // marker is made.
        if (state.getItems().equals(items)) {
            // Not modification occurred. Skip.
            return;
        }

        Logger.info(OrderingSyncController.class, "Personalization Service", "Ordering has been updated by the user. Save ordering.");

        // LocalOrderingStrategy reads the state's items at each rank call, so it sees the items
        // saved below.
        if (state.isDefault()) {
            strategy = new LocalOrderingStrategy(state);
        }

        // A new random local marker differs from the kept sync marker, which is what makes
        // saveIfChanged upload this ordering later.
        String marker = UUID.randomUUID().toString();
        String syncMarker = state.getSyncMarker();
        Logger.info(OrderingSyncController.class, "Personalization Service", "Generated new local marker : "+ marker + " ; sync marker : " +syncMarker);
        state.save(items, marker, syncMarker, true);
        notifyReset();
    }

    public static class MarkerPolicyListener implements PolicyInterceptor {

        private OrderingState state;

        MarkerPolicyListener(OrderingState state) {
            this.state = state;
        }

        @Override
        public void apply(Policies policies) {

            // Only policies without an id are read for the marker.
            if (policies.getId() != null) {
                return;
            }

            String appliedMarkerKey = String.format("launchercustomizationsyncmarker_%s", DeviceKey.deviceKey);
            String markerValue = policies.getMarkers().get(appliedMarkerKey);
            // A missing entry leaves the current sync marker unchanged.
            if (markerValue != null) {
                state.setSyncMarker(markerValue);
            }
        }
    }

    public interface SyncResetListener{
        void onReset();
    }


}
