/*
 * Ranks apps by the ordering saved in OrderingState, reading the saved items at each rank call
 * rather than when the strategy is constructed.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.AppInfo;
import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalOrderingStrategy implements OrderingStrategy {

    private final OrderingState ordering;

    public LocalOrderingStrategy(OrderingState ordering) {
        this.ordering = ordering;
    }

    private class AppIdExtractor implements CollectionUtils.Mapper<OrderingItem, String> {
        @Override
        public String map(OrderingItem item) {
            return item.appId;
        }
    }

    @Override
    public OrderRanker rank(List<AppInfo> apps) {
        final List<String> controllerIds = CollectionUtils.map(apps,
                new CollectionUtils.Mapper<AppInfo, String>() {
                    @Override
                    public String map(AppInfo controllerInfo) {
                        return controllerInfo.getAppId();
                    }
                });
        // appIds starts as the saved order of app ids. It is then handed to retainAll and
        // appendMissing together with the ids of the apps being ranked. rankOf reports an app id's
        // position in the result, or -1 when the id is absent.
        final List<String> appIds = new ArrayList<>(CollectionUtils.map(ordering.getItems(), new AppIdExtractor()));
        CollectionUtils.retainAll(appIds, controllerIds);
        CollectionUtils.appendMissing(appIds, controllerIds);
        return new OrderRanker() {
            @Override
            public Integer rankOf(AppInfo app) {
                return appIds.indexOf(app.getAppId());
            }
        };
    }
}
