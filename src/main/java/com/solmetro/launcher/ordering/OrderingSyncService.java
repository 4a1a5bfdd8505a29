/*
 * Works with a SyncStore record named per device and turns its callbacks into OrderingSyncListener
 * events. sendOrdering and resendOrdering submit an OrderingInfo with the items, the current time
 * and the caller's marker. requestOrdering asks for the stored record, and removeOrdering deletes
 * it. Submit success and failure report the marker of the record involved. A null received record
 * is reported as an empty ordering, and a non-null one is passed on with its marker.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.AppInfo;
import com.solmetro.launcher.customization.model.CustomizationItem;
import com.solmetro.launcher.customization.section.SectionType;
import com.solmetro.launcher.models.OrderingInfo;
import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.sync.SyncStore;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.Logger;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OrderingSyncService implements SyncStore.Callback<OrderingInfo> {

    private OrderingSyncListener listener;
    private final SyncStore<OrderingInfo> syncStore;

    public OrderingSyncService(OrderingSyncListener listener) {

        Logger.info(OrderingSyncService.class, "Personalization Service", "Sync service created for " + DeviceKey.deviceKey);
        this.syncStore = new SyncStore<>(String.format("launchercustomizationinfo_%s", DeviceKey.deviceKey), this);
        this.listener = listener;
    }


    /**
     * Takes items already in stored form, as held by OrderingState, so no conversion step is
     * needed.
     */
    public void resendOrdering(List<OrderingItem> items, String marker) {
        Logger.info(OrderingSyncService.class, "Personalization Service", "Resend cashed ordering to server.");
        syncStore.submit(new OrderingInfo("launchercustomizationinfo", items, new Date(), marker));
    }

    public void sendOrdering(List<CustomizationItem> personalization, String marker) {
        List<OrderingItem> items = CollectionUtils.map(personalization, new OrderingItemConverter());
        Logger.info(OrderingSyncService.class, "Personalization Service", "Send ordering to server.");
        syncStore.submit(new OrderingInfo("launchercustomizationinfo", items, new Date(), marker));
    }

    @Override
    public void onRecordSubmitted(OrderingInfo info) {
        this.listener.onSubmitted(info.marker);
    }

    public void removeOrdering() {
        Logger.info(OrderingSyncService.class, "Personalization Service", "Remove ordering from server.");
        syncStore.remove();
    }

    public void requestOrdering() {
        Logger.info(OrderingSyncService.class, "Personalization Service", "Request ordering from server.");
        syncStore.request(OrderingInfo.class);
    }


    @Override
    public void onRequestFailed(String s) {
        // Reads the persisted local marker from a fresh OrderingState load, not from the
        // controller's in-memory state. A failed request counts as an empty ordering only when no
        // local marker was saved.
        String marker = new OrderingState().getLocalMarker();
        if (marker == null) {
            this.listener.onEmptyOrdering();
        }
    }


    @Override
    public void onRecordSubmitFailed(OrderingInfo info) {
        this.listener.onSubmitFailed(info.marker);
    }


    @Override
    public void onRecordReceived(OrderingInfo info) {
        // A null record is reported as an empty ordering; the controller answers by dropping its
        // marker and returning to the default ordering.
        if (info == null) {
            Logger.info(OrderingSyncService.class, "Personalization Service","We receive empty ordering from server.");
            this.listener.onEmptyOrdering();
        } else {
            String id = info.id;
            String marker = info.marker;
            Logger.info(OrderingSyncService.class, "Personalization Service", "Ordering received from server. Notify listener.");
            this.listener.onOrderingReceived(info.order, marker);
        }
    }


    public interface OrderingSyncListener {
        void onEmptyOrdering();

        void onSubmitted(String marker);

        void onOrderingReceived(List<OrderingItem> data, String marker);

        void onSubmitFailed(String marker);
    }

    /**
     * Converts a customization item into stored form. The third argument is true for app types 1
     * and 3, and the last is true only for items in the favourites section.
     */
    static class OrderingItemConverter implements CollectionUtils.Mapper<CustomizationItem, OrderingItem> {
        @Override
        public OrderingItem map(CustomizationItem customizationItemInfo) {
            AppInfo controllerInfo = customizationItemInfo.getApp();
            return new OrderingItem(
                    OrderingItem.Type.Application,
                    null,
                    controllerInfo.getType() == 1 || controllerInfo.getType() == 3,
                    controllerInfo.getAppId(),
                    Collections.emptyList(),
                    customizationItemInfo.getSection() == SectionType.FAVORITES);
        }
    }
}
