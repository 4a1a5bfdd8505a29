package com.solmetro.launcher.controller;

import com.solmetro.launcher.customization.model.CustomizationItem;
import com.solmetro.launcher.customization.section.SectionType;
import com.solmetro.launcher.launchpad.model.LaunchpadItem;
import com.solmetro.launcher.marker.MarkerService;
import com.solmetro.launcher.model.SectionsModel;
import com.solmetro.launcher.ordering.OrderingState;
import com.solmetro.launcher.ordering.OrderingSyncController;
import com.solmetro.launcher.policy.PackagePolicyFilter;
import com.solmetro.launcher.policy.PolicyChangeListener;
import com.solmetro.launcher.policy.PolicyManager;
import com.solmetro.launcher.policy.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the launch pad to its data: the container's apps, the policies that filter them, the
 * synced ordering and favourites, and the quick actions.
 */
public class LauncherController implements OrderingSyncController.SyncResetListener, PolicyChangeListener {

    private static LauncherController instance;

    private final AppRegistry appRegistry = new AppRegistry();
    private final QuickActions quickActions = new QuickActions();
    private final SectionsModel sectionsModel = new SectionsModel();
    private final OrderManager orderManager = new OrderManager();
    private final PackagePolicyFilter packageFilter;
    private final MarkerService markerService;
    private final OrderingSyncController orderingSync;
    /** The filter holds its listener weakly; the controller keeps it. */
    private final PolicyChangeListener filterListener;

    public static synchronized LauncherController getInstance() {
        if (instance == null) {
            instance = new LauncherController();
            instance.reload(false);
        }
        return instance;
    }

    public static LauncherController getCurrent() {
        return getInstance();
    }

    private LauncherController() {
        final PolicyManager policyManager = PolicyManager.getInstance();
        markerService = new MarkerService(new MarkerService.MarkerStore() {
            @Override
            public void removeMarker(String id) {
                policyManager.deletePolicy(id);
            }

            @Override
            public void setMarker(String id, String marker) {
                policyManager.uploadMarker(id, marker);
            }

            @Override
            public String getMarker(String id) {
                return policyManager.getMarker(id);
            }
        });
        orderingSync = new OrderingSyncController(new OrderingState(), markerService, this);
        policyManager.setInterceptor(orderingSync.createComparator());
        policyManager.setListener(this);
        // the marker that arrived before the launcher opened (with the policies fetched at authorization)
        markerService.notifyUpdated();
        packageFilter = new PackagePolicyFilter(SessionManager.getInstance());
        packageFilter.setListener(filterListener = new PolicyChangeListener() {
            @Override
            public void onPoliciesChanged() {
                rebuildSections();
            }
        });
    }

    @Override
    public void onPoliciesChanged() {
        markerService.notifyUpdated();
        SessionManager.getInstance().onPoliciesChanged();
    }

    @Override
    public void onReset() {
        rebuildSections();
    }

    public AppRegistry getAppRegistry() {
        return appRegistry;
    }

    public QuickActions getQuickActions() {
        return quickActions;
    }

    public int getQuickActionCount() {
        return quickActions.getActions().size();
    }

    public SectionsModel getSectionsModel() {
        return sectionsModel;
    }

    public OrderManager getOrderManager() {
        return orderManager;
    }

    /**
     * Reads the container's apps again; with force the policies are fetched from the server too.
     */
    public void reload(boolean force) {
        appRegistry.load();
        if (force) {
            packageFilter.refresh();
        }
        rebuildSections();
    }

    private void rebuildSections() {
        List<AppInfo> apps = new ArrayList<>();
        for (AppInfo app : appRegistry.getApps()) {
            if (packageFilter.isAllowed(app) && PolicyManager.getInstance().isAllowed(app)) {
                apps.add(app);
            }
        }
        orderingSync.accept(apps);
        List<LaunchpadItem> items = new ArrayList<>();
        for (CustomizationItem item : orderingSync.createItems(apps)) {
            items.add(new LaunchpadItem(item.getApp(), item.getSection() == SectionType.FAVORITES));
        }
        sectionsModel.setSections(items);
    }

    /**
     * The user's order and favourites of the launch pad.
     */
    public class OrderManager {

        public boolean isDefaultOrder() {
            return orderingSync.isDefaultOrdering();
        }

        public void restoreDefaultOrder() {
            orderingSync.clearCustomOrdering();
        }

        /**
         * Takes the order that the launch pad shows, without saving it.
         */
        public void setOrder(List<LaunchpadItem> order) {
            List<LaunchpadItem> sections = sectionsModel.getSections();
            List<LaunchpadItem> rest = new ArrayList<>(sections);
            rest.removeAll(order);
            sections.clear();
            sections.addAll(order);
            sections.addAll(rest);
        }

        /**
         * Stores the order as the user's and uploads it.
         */
        public void saveOrder(List<LaunchpadItem> order) {
            List<CustomizationItem> personalization = new ArrayList<>();
            for (LaunchpadItem item : order) {
                personalization.add(new CustomizationItem(item.getApp(),
                        item.isFavorite() ? SectionType.FAVORITES : SectionType.SECTIONS));
            }
            orderingSync.saveOrdering(personalization);
            orderingSync.saveIfChanged(personalization);
        }
    }
}
