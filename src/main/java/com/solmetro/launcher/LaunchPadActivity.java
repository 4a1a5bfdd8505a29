/*
 * Runs the launchpad screen: a grid of sections, a single row of favorites, a settings tab, a New
 * tab that opens quick actions, a search box, two edit modes and a security shield. Two pieces of
 * state drive it. The movement mode in launchMode is pushed into both adapters by setMode and
 * turned into view visibility by applyMode. The tab mode in currentMode is toggled by
 * QuickActionTab.setActive. Item order from both adapters is written to the controller's order
 * manager on drag changes, on state save and, with saving, when editing is done. The activity
 * finishes on back, on leaving the app, or when authorization is lost.
 */
package com.solmetro.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetro.gd.GDAndroid;
import com.solmetro.launcher.bis.model.SecurityStatus;
import com.solmetro.launcher.bis.security_screen.view.SecurityStatusActivity;
import com.solmetro.launcher.bis.view.BisShieldView;
import com.solmetro.launcher.button.LauncherButtonView;
import com.solmetro.launcher.controller.ItemAction;
import com.solmetro.launcher.controller.LauncherController;
import com.solmetro.launcher.customization.CustomizationIcon;
import com.solmetro.launcher.customization.CustomizationManager;
import com.solmetro.launcher.launchpad.MovementMode;
import com.solmetro.launcher.launchpad.adapter.LaunchpadAdapter;
import com.solmetro.launcher.launchpad.drag.DropTargetDragListener;
import com.solmetro.launcher.launchpad.drag.EmptyStateListener;
import com.solmetro.launcher.launchpad.drag.OrderListener;
import com.solmetro.launcher.launchpad.drag.StartDragListener;
import com.solmetro.launcher.launchpad.filter.ItemType;
import com.solmetro.launcher.launchpad.filter.QueryFilter;
import com.solmetro.launcher.launchpad.filter.TypeFilter;
import com.solmetro.launcher.launchpad.fragment.ProfileFragment;
import com.solmetro.launcher.launchpad.fragment.QuickActionsFragment;
import com.solmetro.launcher.launchpad.model.LaunchpadItem;
import com.solmetro.launcher.launchpad.touch.ReorderTouchCallback;
import com.solmetro.launcher.launchpad.util.LayoutUtils;
import com.solmetro.launcher.model.SectionsModel;
import com.solmetro.launcher.service.bis.BisControllerProvider;
import com.solmetro.launcher.service.bis.BisStatusController;
import com.solmetro.launcher.ui.view.AppsSearchView;
import com.solmetro.launcher.ui.view.HorizontalSpacingDecoration;
import com.solmetro.launcher.ui.view.RightPaneLayout;
import com.solmetro.launcher.util.DeviceUtils;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Launchpad action tabs, ie, Settings, New, Apps etc.
 */
public class LaunchPadActivity extends AppCompatActivity implements View.OnClickListener, EmptyStateListener, OrderListener, View.OnLongClickListener {

    /**
     * Bundle key for whether the New tab was open; written in onSaveInstanceState and read in
     * restoreQuickActionState.
     */
    private static final String QUICK_ACTIONS_MODE_KEY = "QUICK_ACTIONS_MODE_KEY";
    /**
     * Tab mode strings compared against currentMode and QuickActionTab.mode; APPS means no quick
     * action panel is showing.
     */
    private static final String APPS_MODE = "APPS"; // the default mode
    private static final String NEW_MODE = "NEW";
    /**
     * Bundle key for the serialized launchMode, restored at the start of onCreate before any view
     * is set up.
     */
    private static final String MOVEMENT_MODE_EXTRA_KEY = "MOVEMENT_MODE_EXTRA_KEY";

    /**
     * Set just before the security status screen is opened and cleared in onStart, so onStop and
     * onUserLeaveHint can tell that screen apart from the user really leaving.
     */
    private boolean securityLaunched;
    /**
     * Built at the end of onCreate and unbound in onDestroy; it stays null when onCreate finishes
     * early for an unauthorized user, hence the null check there.
     */
    private ShieldSlot shieldPresenter;

    @Override
    public void onClick(View view) {
        // The launcher button closes with the exit animation, settings sets result code 100, asks
        // the hosting app to open settings and closes, and any other view is treated as a tab.
        int viewId = view.getId();
        if (viewId == R.id.launchpadButton) {
            exitWithAnimation = true;
            finish();
        } else if (viewId == R.id.launchpad_tab_settings) {
            setResult(100);
            HostingApp.getInstance().dispatchSettingsCommand();
            finish();
        } else {
            if (viewId == R.id.launchpad_tab_new) {
                boolean isSelected = false;
                // Reads the activated state before the tabs are toggled below. An activated New
                // tab is about to close, so it gets the open label; an inactive one is about to
                // open, so it gets the close label.
                for (int i : view.getDrawableState()) {
                    if (i == android.R.attr.state_activated) {
                        isSelected = true;
                        break;
                    }
                }
                String contentDescription = (isSelected) ?
                        view.getResources().getString(R.string.accessibility_launchpad_tab_new) :
                        view.getResources().getString(R.string.launchpad_quick_actions_close);
                // The accessibility event is sent before the description changes. On dual pane the
                // same label is also shown as the panel title.
                view.sendAccessibilityEvent(AccessibilityEvent.TYPE_TOUCH_EXPLORATION_GESTURE_END);
                view.setContentDescription(contentDescription);
                if (DeviceUtils.isDualPane(this)) { //Dual pane launchpad
                    TextView actionTitle = findViewById(R.id.create_new_action);
                    actionTitle.setText(contentDescription);
                }
            }
            // Each tab whose view was clicked gets setActive(true), which toggles it, and every
            // other tab is deactivated.
            for (QuickActionTab tab : tabs) {
                tab.setActive(tab.viewId == viewId);
            }
        }
    }

    /**
     * Chooses whether the New tab is shown, based on how many quick actions the controller has.
     */
    private abstract class QuickActionsLayout {
        /**
         * When visible, implementations register a New QuickActionTab in tabs. Call this once per
         * activity, because each visible call appends another tab.
         */
        protected abstract void setTabsVisible(boolean visible);

        /**
         * Shows or hides the New tab depending on the quick action count of the controller
         */
        public void refreshTabs() {
            setTabsVisible(controller.getQuickActionCount() != 0);
        }

        /**
         * Each call returns a new fragment instance, so every registered tab owns its own
         * fragment.
         */
        Fragment createFragment() {
            return new QuickActionsFragment();
        }
    }

    /**
     * Layout used when the launchpad is not dual pane
     */
    private class PhoneLayout extends QuickActionsLayout {
        @Override
        protected void setTabsVisible(boolean visible) {
            // INVISIBLE rather than GONE keeps the tab's space in the layout when there are no
            // quick actions.
            View newTab = findViewById(R.id.launchpad_tab_new);
            if (visible) {
                newTab.setVisibility(View.VISIBLE);
                newTab.setOnClickListener(LaunchPadActivity.this);
                tabs.add(new QuickActionTab(createFragment(), NEW_MODE, newTab));
            } else {
                newTab.setVisibility(View.INVISIBLE);
                newTab.setOnClickListener(null);
            }
        }
    }

    /**
     * Layout used for the dual pane launchpad
     */
    private class TabletLayout extends QuickActionsLayout {
        @Override
        protected void setTabsVisible(boolean visible) {
            // Same visibility and tab registration as the phone layout; dual pane differences are
            // handled later, in showFragment and QuickActionTab.setActive.
            View newTab = findViewById(R.id.launchpad_tab_new);
            if (visible) {
                newTab.setVisibility(View.VISIBLE);
                newTab.setOnClickListener(LaunchPadActivity.this);

                tabs.add(new QuickActionTab(createFragment(), NEW_MODE, newTab));
            } else {
                newTab.setVisibility(View.INVISIBLE);
                newTab.setOnClickListener(null);
            }
        }
    }

    /**
     * Filled only by QuickActionsLayout.setTabsVisible, so it holds either one New tab or nothing;
     * every activation loop iterates over it.
     */
    private final LinkedList<QuickActionTab> tabs = new LinkedList<QuickActionTab>();

    /**
     * Tab mode, APPS_MODE or NEW_MODE. It is null only until onCreate sets it to APPS_MODE, before
     * setupQuickActionTabs compares against it.
     */
    private String currentMode;
    private AppsSearchView searchView;
    private RecyclerView appsRecyclerView;
    private RecyclerView favoritesRecyclerView;
    private TextView sectionsEmptyView;
    private TextView favoritesEmptyView;
    /**
     * One QueryFilter instance is reused for every non-empty query; onQueryTextChange updates its
     * query before handing it to the sections adapter.
     */
    private final QueryFilter sectionFilter = new QueryFilter();
    /**
     * Unfiltered sections view, used when the search text becomes empty.
     */
    private final TypeFilter allSections = new TypeFilter(ItemType.SECTIONS);
    /**
     * Added once to the favorites list; updateFavoritesLayout only changes its spacing values, so
     * decorations do not pile up.
     */
    private final HorizontalSpacingDecoration favoritesSpacing = new HorizontalSpacingDecoration();
    private LaunchpadAdapter sectionsAdapter;
    private LaunchpadAdapter favoritesAdapter;
    private View quickActionsContainer;
    private LauncherController controller;
    /**
     * Chooses the exit transition in finish(): true for back and the launcher button, false when
     * the user leaves the app.
     */
    private boolean exitWithAnimation;
    /**
     * Shared by both adapters. It runs an item's action only while launchMode is NORMAL or SEARCH,
     * so taps during edit modes do nothing.
     */
    private LaunchpadAdapter.ItemActionListener modeDragListener;

    @Override
    public void finish() {
        // With exitWithAnimation the launchpad slides out with the dock exit animation. Otherwise,
        // on API levels above O_MR1, the transition is turned off, and on older levels the default
        // is kept.
        super.finish();
        if (exitWithAnimation) {
            overridePendingTransition(0, R.anim.dock_bottom_exit);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation = true;
        finish();
    }

    private void registerLauncherButton() {
        LauncherButton.getInstance().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops before setContentView, so an unauthorized session never builds any views or
        // adapters.
        if (!HostingApp.getInstance().isAuthorized()) {
            finish();
            return;
        }
        setContentView(R.layout.launchpad_activity);
        modeDragListener = new LaunchpadAdapter.ItemActionListener() {
            @Override
            public void onItemAction(ItemAction activityListener) {
                //only in NORMAL or SEARCH mode
                if (activityListener == null || (launchMode != MovementMode.NORMAL && launchMode != MovementMode.SEARCH)) {
                    return;
                }
                activityListener.perform(LaunchPadActivity.this);
            }
        };

        initGoodDynamics();
        initController();
        EventBus.post(new EventBus.Event("launcher_opened"));
        // Registered here and unregistered in onDestroy; gdAuthObserver closes the screen when
        // authorization is lost.
        EventBus.register(gdAuthObserver, Boolean.class, "gd_authorized_state_changed");

        // A non-null bundle means recreation. The restoring flag makes the first setActive pass
        // activate the current tab instead of toggling it, and setupQuickActionTabs clears it.
        restoring = savedInstanceState != null;
        if (restoring) {
            launchMode = (MovementMode) savedInstanceState.getSerializable(MOVEMENT_MODE_EXTRA_KEY);
        }
        if (currentMode == null) {
            currentMode = APPS_MODE;
        }
        replaceFragment(new ProfileFragment(), R.id.profile_row);
        findViewById(R.id.launchpad_tab_settings).setOnClickListener(this);
        // refreshTabs must run before setupQuickActionTabs, because it fills tabs, which that
        // method then activates.
        QuickActionsLayout layout = DeviceUtils.isDualPane(this) ?
                new TabletLayout() :
                new PhoneLayout();
        layout.refreshTabs();
        setupQuickActionTabs();
        //Edit mode view
        setupMoreOptions();
        if (!DeviceUtils.isDualPane(this)) {
            quickActionsContainer = findViewById(R.id.quickActionsContainer);
        }

        // bindViews creates both adapters, so it must come before setupSearch's listeners and
        // before applyMode, which reads favoritesAdapter.
        bindViews();
        setupSearch();
        applyMode(launchMode);
        // Runs last so a restored New tab overrides the default APPS panel that
        // setupQuickActionTabs has just shown.
        restoreQuickActionState(savedInstanceState);

        BisStatusController shieldController = BisControllerProvider.get();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                securityLaunched = true;
                SecurityStatusActivity.start(LaunchPadActivity.this);
            }
        };
        // The shield view differs by layout. The dual pane slot uses a container in the right pane
        // and the phone slot uses the shield view found in the activity; both share the same click
        // handler.
        shieldPresenter = DeviceUtils.isDualPane(this) ? new TabletShieldSlot(shieldController, clickListener) : new PhoneShieldSlot(shieldController, clickListener);
        shieldPresenter.updateShieldVisibility();
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(gdAuthObserver);
        if (null != shieldPresenter) {
            shieldPresenter.unbindShield();
        }
        super.onDestroy();
    }

    private final EventBus.Observer<Boolean> gdAuthObserver = new EventBus.Observer<Boolean>() {
        @Override
        public void notifyObserver(Boolean authState) {
            // Only a false state acts; a renewed authorization leaves the screen as it is.
            if (!authState) {
                finish();
            }
        }
    };

    /**
     * Forwards touch events to the search view while its edit text has focus.
     *
     * @param event motion event
     * @return true if the event was handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is redirected, and only while the search edit text holds focus; every
        // other event goes to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null && currentFocus.getId() == R.id.search_edit_text) {
                return searchView.dispatchTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    private void setupMoreOptions() {
        findViewById(R.id.edit_mode_more_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context wrapperContext = new ContextThemeWrapper(v.getContext(), R.style.LaunchpadPopUpStyle);
                // The popup is anchored to a separate origin view and themed through a wrapper
                // context. Each click inflates a fresh menu, so the item visibility below reflects
                // the current state.
                PopupMenu popupMenu = new PopupMenu(wrapperContext, findViewById(R.id.editModeOptionsOriginPoint));
                popupMenu.inflate(R.menu.edit_mode_menu);
                // Restore order is offered only when the order differs from the default. Each edit
                // entry is hidden while its own mode is already active.
                boolean defaultOrder = controller.getOrderManager().isDefaultOrder();
                popupMenu.getMenu().findItem(R.id.restore_order).setVisible(!defaultOrder);
                popupMenu.getMenu().findItem(R.id.enableReordering).setVisible(launchMode != MovementMode.REORDERING);
                popupMenu.getMenu().findItem(R.id.enableEditFavorites).setVisible(launchMode != MovementMode.MOVE_OUTSIDE);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.enableReordering) {
                            // Both edit entries follow the same order: adjust the surrounding UI,
                            // set the mode on the adapters, apply the visibility for it, then set
                            // the edit titles. Restore and reload act on the controller and leave
                            // the mode as it is.
                            hideQuickActions();
                            setMode(MovementMode.REORDERING);
                            applyMode(launchMode);
                            updateEditTitles(MovementMode.REORDERING);
                        } else if (item.getItemId() == R.id.enableEditFavorites) {
                            enterFavoritesEditMode();
                            setMode(MovementMode.MOVE_OUTSIDE);
                            applyMode(launchMode);
                            updateEditTitles(MovementMode.MOVE_OUTSIDE);
                        } else if (item.getItemId() == R.id.restore_order) {
                            controller.getOrderManager().restoreDefaultOrder();
                        } else if (item.getItemId() == R.id.reload) {
                            controller.reload(true);
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    private void setupFavorites() {
        // Favorites capacity comes from a resource integer; the drag listener reports it as the
        // maximum number of items the favorites list may take.
        final int favoritesCount = getResources().getInteger(R.integer.favorites_count);
        final LaunchpadDragListener adapterListener = new LaunchpadDragListener(this, this) {
            @Override
            public int getMaxItems() {
                return favoritesCount;
            }
        };
        favoritesAdapter = new LaunchpadAdapter(this, controller.getSectionsModel(), adapterListener);
        favoritesAdapter.setFilter(new TypeFilter(ItemType.FAVORITES));
        favoritesAdapter.setMode(launchMode);
        favoritesAdapter.setOnItemLongClickListener(this);
        favoritesRecyclerView.setAdapter(favoritesAdapter);
        // The empty view, the list and the container all accept drops, so items can be dropped
        // into favorites even when the list is empty and hidden.
        favoritesEmptyView.setOnDragListener(adapterListener);
        favoritesRecyclerView.setOnDragListener(adapterListener);
        favoritesRecyclerView.addItemDecoration(favoritesSpacing);
        findViewById(R.id.favoritesContainer).setOnDragListener(adapterListener);

        // ItemTouchHelper handles reordering inside the row. The adapter starts a drag through the
        // StartDragListener below instead of relying on the helper's own long press detection.
        final ItemTouchHelper touchHelper = new ItemTouchHelper(new ReorderTouchCallback(favoritesAdapter, this));
        touchHelper.attachToRecyclerView(favoritesRecyclerView);

        favoritesAdapter.setStartDragListener(new StartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                touchHelper.startDrag(holder);
            }
        });
        favoritesAdapter.setItemActionListener(modeDragListener);
        favoritesAdapter.setItemsChangedListener(new LaunchpadAdapter.ItemsChangedListener() {
            @Override
            public void onItemsChanged(MovementMode newMode, boolean isEmpty) {
                setFavoritesEmpty(isEmpty);
                // An empty row stays visible only in MOVE_OUTSIDE, where its empty view serves as
                // a drop target, and the row is always hidden in SEARCH. For example, empty in
                // NORMAL hides it, while empty in MOVE_OUTSIDE shows the empty view.
                boolean hideFavorites = isEmpty && launchMode != MovementMode.MOVE_OUTSIDE;
                setFavoritesVisible(!hideFavorites && launchMode != MovementMode.SEARCH);
                updateFavoritesLayout();
            }
        });

        // Sets the initial state directly, because the items-changed listener only fires on later
        // changes.
        setFavoritesVisible(!favoritesAdapter.getItems().isEmpty() && launchMode != MovementMode.SEARCH);
        setFavoritesEmpty(favoritesAdapter.getItems().isEmpty());
        updateFavoritesLayout();
    }

    private void setupQuickActionTabs() {
        // In APPS mode the section landing, or on dual pane the option container, is shown in
        // place of any quick action panel.
        if (currentMode.equals(APPS_MODE)) {
            if (DeviceUtils.isDualPane(this)) {
                findViewById(R.id.option_container).setVisibility(View.VISIBLE);
                findViewById(R.id.quick_action_container).setVisibility(View.GONE);
            } else {
                showSectionLanding();
            }
        }

        // At this point restoring may still be true, so a tab whose mode equals currentMode is
        // activated rather than toggled off.
        for (QuickActionTab tab : tabs) {
            tab.setActive(tab.mode.equals(currentMode));
        }

        // Both flags are cleared only after the first activation pass; from now on setActive(true)
        // on the current tab closes it.
        restoring = false;
        paused = false;
        LauncherButtonView buttonView = LauncherButtonView.find(this);

        if (CustomizationManager.getInstance().isEnabled()) {
            //apply customization
            DeviceUtils.CustomizationKey key = DeviceUtils.getCustomizationKey(this);
            // The customized icon is used only when the manager is enabled and returns a drawable;
            // otherwise the error is logged and the default image is kept.
            Drawable button = CustomizationManager.getInstance().getIcon(key, CustomizationIcon.IconState.ACTIVE);

            if (button != null) {
                buttonView.setButtonImageDrawable(button);
            } else
                Logger.error(this, "Customization Service", "Failed to apply customization : load icon for " + key + " failed");
        }
        // The launcher button view is wired to this activity's onClick, which closes the launchpad
        // with the exit animation.
        buttonView.setOnClickListener(this);
    }

    private void initGoodDynamics() {
        GDAndroid.getInstance().activityInit(this);
    }

    private void initController() {
        controller = LauncherController.getInstance();
    }

    private void setupSearch() {
        // A separate search button exists only on single pane layouts that use one. It switches
        // straight into SEARCH and applies the matching visibility.
        if (!DeviceUtils.isDualPane(this)) {
            if (DeviceUtils.usesSearchButton(this)) {
                View searchButton = findViewById(R.id.searchButton);
                searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setMode(MovementMode.SEARCH);
                        applyMode(launchMode);
                    }
                });
            }
        }
        searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new AppsSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is lowercased with the default locale before it is stored in the
                // filter. An empty query goes back to the shared all-sections filter instead of
                // filtering with "".
                String query = newText.toLowerCase(Locale.getDefault());
                if (TextUtils.isEmpty(query)) {
                    sectionsAdapter.setFilter(allSections);
                } else {
                    sectionFilter.setQuery(query);
                    sectionsAdapter.setFilter(sectionFilter);
                }
                // While a query is active the favorites row is hidden, so results get the space.
                updateSearchEmpty(!TextUtils.isEmpty(query));
                return false;
            }
        });
        searchView.setOnCloseListener(new AppsSearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                setMode(MovementMode.NORMAL);
                applyMode(launchMode);
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mode changes here, and no visibility is applied, unlike the search
                // button and the close handler.
                setMode(MovementMode.SEARCH);
            }
        });
    }

    private void setupSections() {
        // The column count comes from LayoutUtils; updateFavoritesLayout reuses it as the number
        // of favorites that fit in one row.
        final int itemsPerRow = LayoutUtils.getColumnCount(this);
        appsRecyclerView.setLayoutManager(new GridLayoutManager(this, itemsPerRow));
        final SectionsModel sections = controller.getSectionsModel();
        final LaunchpadDragListener adapterListener = new LaunchpadDragListener(this, this) {
            @Override
            public int getMaxItems() {
                // Reports the current number of sections as the maximum the sections list may
                // take.
                return sections.getSections().size() + 0;
            }
        };
        sectionsAdapter = new LaunchpadAdapter(this, sections, adapterListener);
        sectionsAdapter.setMode(launchMode);
        sectionsAdapter.setFilter(new TypeFilter(ItemType.SECTIONS));
        sectionsAdapter.setOnItemLongClickListener(this);
        appsRecyclerView.setAdapter(sectionsAdapter);
        sectionsEmptyView.setOnDragListener(adapterListener);
        appsRecyclerView.setOnDragListener(adapterListener);

        final ItemTouchHelper touchHelper = new ItemTouchHelper(new ReorderTouchCallback(sectionsAdapter, this));
        touchHelper.attachToRecyclerView(appsRecyclerView);

        sectionsAdapter.setStartDragListener(new StartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder holder) {
                touchHelper.startDrag(holder);
            }
        });
        sectionsAdapter.setItemActionListener(modeDragListener);
        sectionsAdapter.setItemsChangedListener(new LaunchpadAdapter.ItemsChangedListener() {
            @Override
            public void onItemsChanged(MovementMode newMode, boolean isEmpty) {
                // Toggles between the empty text and the grid; unlike favorites, the sections area
                // itself is never hidden here.
                setSectionsEmpty(isEmpty);
            }
        });

        setSectionsEmpty(sectionsAdapter.getItems().isEmpty());
    }

    /**
     * Both flags force QuickActionTab.setActive to activate rather than toggle. restoring is set
     * in onCreate on recreation, paused in onPause.
     */
    private boolean restoring;
    private boolean paused;

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // The available width changes in multi-window mode, so favorites spacing and scrolling are
        // worked out again.
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // lay out the favorites again for the new available width
        updateFavoritesLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerLauncherButton();
        // After a pause the current tab is activated again without being closed, because paused
        // makes setActive take its activate path.
        if (paused) {
            for (QuickActionTab tab : tabs) {
                tab.setActive(tab.mode.equals(currentMode));
            }
        }
        paused = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //store the current order in the model
        persistOrder(false);

        //Save the tab state
        boolean wasNewActive = NEW_MODE.equals(currentMode);
        outState.putBoolean(QUICK_ACTIONS_MODE_KEY, wasNewActive);
        outState.putSerializable(MOVEMENT_MODE_EXTRA_KEY, launchMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        securityLaunched = false;
        // Visibility is announced on each start and, in onStop, hidden only when the user did not
        // go to the security screen, so listeners treat that screen as part of the launchpad.
        EventBus.publish(true, "launchpad_activity_visibility_change");
    }

    @Override
    protected void onStop() {
        if (!securityLaunched) {
            EventBus.publish(false, "launchpad_activity_visibility_change");
        }
        super.onStop();
    }

    /**
     * Close the launchpad when the user leaves it, unless the security status screen was opened
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving closes the launchpad without the exit animation. When the security screen is
        // what is leaving, an open search box is collapsed.
        if (!securityLaunched) {
            exitWithAnimation = false;
            finish();
        } else if (launchMode == MovementMode.SEARCH) {
            searchView.collapse();
        }
    }

    /**
     * Tells the base drop target listener which views belong to favorites and which to sections,
     * so a drop can be matched to its target list. Subclasses supply only the capacity.
     */
    private abstract class LaunchpadDragListener extends DropTargetDragListener {
        LaunchpadDragListener(EmptyStateListener emptyStateListener, OrderListener orderListener) {
            super(emptyStateListener, orderListener);
        }

        @Override
        public List<Integer> getFavoritesViewIds() {
            // These ids are the same three views that setupFavorites registers this listener on.
            return Arrays.asList(R.id.tvEmptyFavorites, R.id.favoritesRecyclerView, R.id.favoritesContainer);
        }

        @Override
        public RecyclerView getFavoritesList() {
            return favoritesRecyclerView;
        }

        @Override
        public List<Integer> getSectionsViewIds() {
            return Arrays.asList(R.id.tvSectionsEmpty, R.id.appsRecyclerView);
        }

        @Override
        public RecyclerView getSectionsList() {
            return appsRecyclerView;
        }
    }

    private void bindViews() {
        // The views must be bound before setupSections and setupFavorites, which attach adapters
        // and drag listeners to them.
        appsRecyclerView = findViewById(R.id.appsRecyclerView);
        favoritesRecyclerView = findViewById(R.id.favoritesRecyclerView);
        sectionsEmptyView = findViewById(R.id.tvSectionsEmpty);
        favoritesEmptyView = findViewById(R.id.tvEmptyFavorites);
        setupSections();
        setupFavorites();
        findViewById(R.id.edit_mode_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done returns to NORMAL, shows the quick actions and applies normal visibility,
                // then calls persistOrder with saving, which is the only place here where the
                // order is saved.
                setMode(MovementMode.NORMAL);
                setFavoritesVisible(!favoritesAdapter.getItems().isEmpty());
                restoreQuickActions();
                persistOrder(true);
                updateEditTitles(MovementMode.NORMAL);
            }
        });
        // When launchMode was restored into an edit mode, the matching edit UI is rebuilt;
        // applyMode in onCreate then shows the edit header.
        if (launchMode == MovementMode.REORDERING) {
            hideQuickActions();
        } else if (launchMode == MovementMode.MOVE_OUTSIDE) {
            enterFavoritesEditMode();
        }
    }

    /**
     * Hide the section details, and show the section landing (list of section names)
     */
    private void showSectionLanding() {
        // INVISIBLE rather than GONE keeps the details area's space, so swapping back and forth
        // with showFragment does not shift the layout.
        findViewById(R.id.section_landing).setVisibility(View.VISIBLE);
        findViewById(R.id.section_details).setVisibility(View.INVISIBLE);
    }

    /**
     * Movement mode read by menus, click handlers and drag callbacks. It changes only through
     * setMode, or on restore in onCreate, so the adapters stay in sync.
     */
    private MovementMode launchMode = MovementMode.NORMAL;

    private void showEditMode() {
        // The edit header takes the place of the search bar. On single pane the quick actions are
        // removed, and the profile row too when a search button is used.
        findViewById(R.id.search_container).setVisibility(View.GONE);
        findViewById(R.id.edit_mode_container).setVisibility(View.VISIBLE);
        if (!DeviceUtils.isDualPane(this)) {
            findViewById(R.id.quickActionsContainer).setVisibility(View.GONE);
            if (DeviceUtils.usesSearchButton(this)) {
                findViewById(R.id.profile_container).setVisibility(View.GONE);
            }
        }
        // In MOVE_OUTSIDE favorites stay visible even when empty, so items can be dropped into
        // them.
        setFavoritesVisible(launchMode == MovementMode.MOVE_OUTSIDE || !favoritesAdapter.getItems().isEmpty());
        updateEditTitles(launchMode);
    }

    private void showNormalMode() {
        findViewById(R.id.edit_mode_container).setVisibility(View.GONE);
        // Dual pane always shows the search bar. Single pane shows either the profile row with a
        // search button, or the inline search bar.
        if (DeviceUtils.isDualPane(this)) {
            findViewById(R.id.search_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.quickActionsContainer).setVisibility(View.VISIBLE);
            if (DeviceUtils.usesSearchButton(this)) {
                findViewById(R.id.profile_container).setVisibility(View.VISIBLE);
                findViewById(R.id.search_container).setVisibility(View.GONE);
            } else {
                findViewById(R.id.search_container).setVisibility(View.VISIBLE);
            }
        }
        setFavoritesVisible(!favoritesAdapter.getItems().isEmpty());
    }

    private void showSearchMode() {
        findViewById(R.id.search_container).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_mode_container).setVisibility(View.GONE);
        // Only the search button layout hides the profile row and expands the search view
        // programmatically; elsewhere the search bar is already inline.
        if (!DeviceUtils.isDualPane(this) && DeviceUtils.usesSearchButton(this)) {
            findViewById(R.id.profile_container).setVisibility(View.GONE);
            searchView.expand();
        }
    }

    private void updateFavoritesLayout() {
        //favorites form a single horizontal row, spaced by how many of them fit
        final Resources resources = getResources();
        final int limit = LayoutUtils.getColumnCount(this);
        // An empty adapter counts as one item, so the division below never divides by zero as long
        // as limit is at least one.
        final int count = Integer.max(favoritesAdapter.getItemCount(), 1);
        ViewGroup.LayoutParams layoutParams = favoritesRecyclerView.getLayoutParams();
        // Fewer favorites than columns are packed together with fixed spacing. Otherwise the row
        // fills the width and each item gets an equal share of it.
        if (count < limit) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int side = resources.getDimensionPixelOffset(R.dimen.launchpad_apps_grid_item_horizontal_spacing);
            favoritesSpacing.setSpacing(side, side);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            int appWidth = resources.getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_width);
            // Example: 1000px available, 4 columns, 5 favorites and 200px items give 1000/4 - 200
            // = 50, so 25px on each side, and scrolling is on because 5 > 4.
            int space = (LayoutUtils.getAvailableWidth(this) / Integer.min(limit, count)) - appWidth;
            favoritesSpacing.setSpacing(space / 2, space / 2);
        }
        favoritesRecyclerView.setLayoutParams(layoutParams);
        favoritesAdapter.setItemWidth(resources.getDimensionPixelSize(R.dimen.launchpad_apps_grid_item_width));
        // A new layout manager is set on each call, because canScrollHorizontally captures count
        // and limit as they are at this moment.
        favoritesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return count > limit;
            }
        });
    }

    private void restoreQuickActions() {
        // quickActionsContainer is assigned only on single pane, so both show and hide check the
        // layout first.
        if (!DeviceUtils.isDualPane(this)) {
            quickActionsContainer.setVisibility(View.VISIBLE);
        }
        applyMode(launchMode);
    }

    private void updateSearchEmpty(boolean hasFilter) {
        final boolean isFavoritesEmpty = favoritesAdapter.getItems().isEmpty();
        // hasFilter is true while a search query is present; favorites return only when the query
        // is cleared and the row has items.
        setFavoritesVisible(!hasFilter && !isFavoritesEmpty);
    }

    private void hideQuickActions() {
        if (!DeviceUtils.isDualPane(this)) {
            quickActionsContainer.setVisibility(View.GONE);
        }
    }

    private void applyMode(MovementMode newMode) {
        // Any mode other than NORMAL and SEARCH, such as REORDERING or MOVE_OUTSIDE, gets the edit
        // UI. Spacing is always recomputed because favorites visibility may have changed.
        if (newMode == MovementMode.NORMAL) {
            showNormalMode();
        } else if (newMode == MovementMode.SEARCH) {
            showSearchMode();
        } else {
            showEditMode();
        }
        updateFavoritesLayout();
    }

    private void updateEditTitles(MovementMode newMode) {
        TextView title = findViewById(R.id.edit_mode_title);
        // MOVE_OUTSIDE shows the favorites texts; every other mode shows the reorder texts.
        title.setText(newMode == MovementMode.MOVE_OUTSIDE ? R.string.menu_edit_favorites : R.string.drag_mode_top_view_title);
        TextView tooltip = findViewById(R.id.edit_mode_tooltip);
        tooltip.setText(newMode == MovementMode.MOVE_OUTSIDE ? R.string.edit_favorite_mode_top_view_description : R.string.drag_mode_top_view_description);
    }

    @Override
    public void setSectionsEmpty(boolean isEmpty) {
        sectionsEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        appsRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void setMode(MovementMode newMode) {
        // Must run after both adapters exist, because it pushes the mode into them at once.
        launchMode = newMode;
        sectionsAdapter.setMode(newMode);
        favoritesAdapter.setMode(newMode);
    }

    @Override
    public boolean onLongClick(View v) {
        // Long press is ignored during search. Elsewhere it enters REORDERING and returns true to
        // consume the event.
        if (launchMode == MovementMode.SEARCH) {
            return false;
        }
        setMode(MovementMode.REORDERING);
        applyMode(this.launchMode);
        hideQuickActions();
        return true;
    }

    private void setFavoritesVisible(final boolean isVisible) {
        findViewById(R.id.favoritesContainer).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        findViewById(R.id.favoritesTopDivider).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // This divider is looked up by id and may be absent in some layouts, hence the null check.
        View topDividerUnderRightPane = findViewById(R.id.favoritesTopDividerUnderRightPanel);
        if (topDividerUnderRightPane != null) {
            topDividerUnderRightPane.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void enterFavoritesEditMode() {
        hideQuickActions();
        // Favorites are forced visible so that the empty view can accept drops while editing.
        setFavoritesEmpty(favoritesAdapter.getItems().isEmpty());
        setFavoritesVisible(true);
    }

    @Override
    public void setFavoritesEmpty(boolean isEmpty) {
        favoritesEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        favoritesRecyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    private void persistOrder(boolean persistToCMS) {
        // Sections come first, then favorites, and the combined list is given to the order
        // manager.
        List<LaunchpadItem> order = new ArrayList<>();
        order.addAll(sectionsAdapter.getItems());
        order.addAll(favoritesAdapter.getItems());
        controller.getOrderManager().setOrder(order);
        // Without the flag only the in-memory order is updated. Drag changes and state saves pass
        // false; the Done button passes true and also calls saveOrder.
        if (persistToCMS) {
            controller.getOrderManager().saveOrder(order);
        }
    }

    @Override
    public void onOrderChanged() {
        // Called by the drag and reorder listeners after each move, so the in-memory order follows
        // the adapters.
        persistOrder(false);
    }

    private class QuickActionTab {
        private final String mode;
        private final Fragment fragment;
        final View view;
        final int viewId;

        private QuickActionTab(Fragment fragment, String mode, View view) {
            this.fragment = fragment;
            this.mode = mode;
            this.view = view;
            this.viewId = view.getId();
        }

        /**
         * setActive(true) toggles. It activates when this tab is not the current mode, or when
         * restoring or paused is set; otherwise it deactivates and falls back to APPS, which is
         * how a second tap closes the New panel.
         */
        void setActive(boolean active) {
            if (active) {
                //Check mode to determine what to turn on/off
                if (!mode.equals(currentMode) || restoring || paused) {
                    //Activate
                    view.setActivated(true);
                    // Only the New tab owns a panel fragment; its activation switches currentMode
                    // to NEW_MODE.
                    if (mode.equals(NEW_MODE)) {
                        showFragment(fragment);
                    }
                    currentMode = mode;
                } else {
                    //Deactivate
                    view.setActivated(false);
                    // Closing restores the option container on dual pane, or the section landing
                    // on single pane, mirroring showFragment.
                    if (DeviceUtils.isDualPane(LaunchPadActivity.this)) {
                        findViewById(R.id.option_container).setVisibility(View.VISIBLE);
                        findViewById(R.id.quick_action_container).setVisibility(View.GONE);
                    } else {
                        showSectionLanding();
                    }
                    currentMode = APPS_MODE;
                }
            } else {
                view.setActivated(false);
            }
        }
    }


    private void showFragment(Fragment f) {
        int id;
        if (DeviceUtils.isDualPane(this)) {
            // Dual pane swaps the option container for the quick action container. The right pane
            // gets a getter that reads the quick action count from the current controller each
            // time it is asked.
            findViewById(R.id.option_container).setVisibility(View.GONE);
            findViewById(R.id.quick_action_container).setVisibility(View.VISIBLE);
            id = R.id.quick_action_container;
            RightPaneLayout paneLayout = findViewById(R.id.right_pane_container);
            paneLayout.setQuickActionCountGetter(new RightPaneLayout.QuickActionCountGetter() {
                @Override
                public int getQuickActionCount() {
                    return LauncherController.getCurrent().getQuickActions().getActions().size();
                }
            });
        } else {
            // Single pane shows the fragment in the section details area, in place of the section
            // landing.
            findViewById(R.id.section_landing).setVisibility(View.INVISIBLE);
            findViewById(R.id.section_details).setVisibility(View.VISIBLE);
            id = R.id.section_details;
        }
        replaceFragment(f, id);
    }

    private void replaceFragment(Fragment fragment, int containerId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is replaced only when this instance is not already in the container; the
        // transaction is committed asynchronously.
        if (fragmentManager.findFragmentById(containerId) != fragment) {
            fragmentManager.beginTransaction()
                    .replace(containerId, fragment)
                    .commit();
        }
    }

    private void restoreQuickActionState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            // Puts back the open New panel: shows a quick actions fragment, sets currentMode,
            // marks the tab activated, and uses the close label as on a live tap.
            boolean wasNewActive = savedInstanceState.getBoolean(QUICK_ACTIONS_MODE_KEY);

            if (wasNewActive) {
                showFragment(new QuickActionsFragment());
                //Set the state
                currentMode = NEW_MODE;
                findViewById(R.id.launchpad_tab_new).setActivated(true);
                String contentDescription = this.getResources().getString(R.string.launchpad_quick_actions_close);
                findViewById(R.id.launchpad_tab_new).setContentDescription(contentDescription);
                if (DeviceUtils.isDualPane(this)) { //Dual pane launchpad
                    TextView actionTitle = findViewById(R.id.create_new_action);
                    actionTitle.setText(contentDescription);
                }
            }
        }
   }


    /**
     * Keeps the shield's description and visibility in step with security status. It registers as
     * a listener when built and must be unbound when the activity is destroyed.
     */
    private abstract class ShieldSlot implements BisStatusController.StatusListener {
        private final BisStatusController statusController;

        /**
         * getShieldView is called during construction, so implementations must not depend on
         * subclass state that is not yet initialized.
         */
        ShieldSlot(BisStatusController statusController, View.OnClickListener onClickListener) {
            this.statusController = statusController;
            setClickListener(onClickListener);
            bindShield();
        }

        private CharSequence shieldDescription(SecurityStatus s) {
            // The content description is built from a formatted string resource with the status
            // label filled in.
            return getString(R.string.accessibility_launcher_bis_status_shield_content_description, s.getLabel());
        }

        private void bindShield() {
            getShieldView().setContentDescription(shieldDescription(statusController.getStatus()));
            statusController.addListener(this);
        }

        protected abstract View getShieldView();

        void setClickListener(View.OnClickListener onClickListener) {
            getShieldView().setOnClickListener(onClickListener);
        }

        void unbindShield() {
            statusController.removeListener(this);
        }

        public void updateShieldVisibility() {
            // The shield is shown only when the controller is enabled and the status enum comes
            // after NONE in declaration order.
            boolean showShield = getShieldController().isEnabled()
                    && getShieldController().getStatus().ordinal() > SecurityStatus.NONE.ordinal();
            Logger.debug(this, "LAUNCHER_LIB LBIS", "show shield:" + showShield);
            getShieldView().setVisibility(showShield ? View.VISIBLE : View.GONE);
        }

        BisStatusController getShieldController() {
            return statusController;
        }

        @Override
        public void onStatusChanged(SecurityStatus s) {
            getShieldView().setContentDescription(shieldDescription(s));
            updateShieldVisibility();
        }
    }

    private class TabletShieldSlot extends ShieldSlot {

        TabletShieldSlot(BisStatusController statusController, View.OnClickListener onClickListener) {
            super(statusController, onClickListener);
        }

        @Override
        protected View getShieldView() {
            // On dual pane the shield is the status option container in the right pane.
            return findViewById(R.id.bis_status_option_container);
        }

    }

    private class PhoneShieldSlot extends ShieldSlot {
        PhoneShieldSlot(BisStatusController statusController, View.OnClickListener onClickListener) {
            super(statusController, onClickListener);
        }

        @Override
        protected View getShieldView() {
            // On single pane the shield view is located through the activity.
            return BisShieldView.find(LaunchPadActivity.this);
        }

    }

}
