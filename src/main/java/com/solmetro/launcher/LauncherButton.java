/*
 * Injects a floating, draggable launcher button into each activity of a host app that passes the
 * configured targeting rules, and opens LaunchPadActivity when the button is clicked. Lifecycle
 * callbacks track the foreground activity, using a weak-reference stack on API 24+ and a direct
 * handoff below that. They call onActivityChanged, which moves the activity's content under a
 * wrapper container, and then onResume, which posts showLauncherButton. Layout changes are
 * debounced by 100 ms into handleLayoutChange, which measures the visible window frame and passes
 * it to a CoachMark position config whose onPlaced callback sets the button margins. EventBus
 * observers subscribed in the constructor route visibility, authorization, customization and
 * launch pad events into the same visibility and icon paths, and a one-time coach mark overlay is
 * laid over the button until it is clicked.
 */
package com.solmetro.launcher;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.solmetro.launcher.analytics.Analytics;
import com.solmetro.launcher.button.LauncherButtonPresenter;
import com.solmetro.launcher.button.LauncherButtonView;
import com.solmetro.launcher.customization.CustomizationIcon;
import com.solmetro.launcher.customization.CustomizationManager;
import com.solmetro.launcher.geometry.Point2;
import com.solmetro.launcher.geometry.Size;
import com.solmetro.launcher.layout.LayoutFactory;
import com.solmetro.launcher.layout.LayoutFactoryProvider;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.server.config.mode.MdmMode;
import com.solmetro.launcher.storage.CoachMarkStorage;
import com.solmetro.launcher.target_activity_verifier.ActivityFilter;
import com.solmetro.launcher.target_activity_verifier.ActivityVerifier;
import com.solmetro.launcher.target_activity_verifier.TargetingRules;
import com.solmetro.launcher.target_activity_verifier.TargetingRulesProvider;
import com.solmetro.launcher.util.DeviceUtils;
import com.solmetro.launcher.util.DisplayUtils;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

/**
 * Only the most recent instance is reachable through getInstance, while packageName, presenter and
 * forcedVisible are static and keep their values when initForApplication replaces that instance.
 */
public class LauncherButton {
    
    /**
     * Determines how the target activity collection is handled.
     *
     * @see #initForApplication(Application, Collection, ActivitiesTargetingMethod)
     */
    public enum ActivitiesTargetingMethod {
        /**
         * Passed unchanged into TargetingRules together with the activity collection, and
         * TargetingRules decides how each value filters activities.
         */
        Exclusive,

        Inclusive
    }

    /**
     * Set from the Application in setPackageName during initForApplication, and null until that
     * call.
     */
    private static String packageName;
    /**
     * Replaced by every initForApplication call that receives a non-null application, and null
     * before the first one.
     */
    private static LauncherButton instance;

    /**
     * Shared by every drag the button starts. Its MIME type is the one subContainerView looks for
     * so that these drags never reach the activity's own views.
     */
    private final static ClipData dragClipData =
            new ClipData("", new String[]{"com.solmetro.launcher/launcher-data"}, new ClipData.Item(""));

    /**
     * Static and shared by all instances. It is re-attached to the current activity after the
     * button is shown, after the coach mark is dismissed, and when the launch pad reports that it
     * is hidden.
     */
    private static LauncherButtonPresenter presenter = new LauncherButtonPresenter();

    /**
     * Starts true and is changed only through the launcher_visibility_change event. While it is
     * false, computeVisibility keeps the button invisible.
     */
    private static boolean forcedVisible = true;

    /**
     * Wrapper view with id launcher_main_container inside the activity's root. Most view methods
     * return early while it is null, which is the case whenever no activity holds the button.
     */
    private ViewGroup containerView;
    private Activity activity;

    /**
     * Holds the activity's original root children once onActivityChanged has moved them out of the
     * root.
     */
    private ViewGroup subContainerView;
    /**
     * Coach mark overlay. It is non-null from the moment showCoachOverlay builds it until it is
     * clicked or removed, and showCoachOverlay returns early while it is set, so at most one
     * overlay is built at a time.
     */
    private ViewGroup coachMarkView;

    /**
     * Set true by startLaunchPadActivity and overwritten by the launchpad visibility event.
     * computeVisibility hides the button while it is true.
     */
    private boolean launchpadShowing;

    /**
     * Built during construction inside initForApplication, so it posts to the looper of the thread
     * that called initForApplication. It is used only for the coach mark delays.
     */
    private Handler handler = new Handler();
    /**
     * Null until the first handleLayoutChange that sees a usable frame. shouldShowLaunchpad
     * returns false and the coach mark runnable keeps waiting until it exists.
     */
    private CoachMark positionConfig;
    /**
     * Holds the queued coach mark runnable so that cancelShowCoachmark can remove it from the
     * handler.
     */
    private Runnable pendingCoachmarkRunnable;

    /**
     * Pixel sizes that setActivity reads from resources for each new activity; they feed the
     * CoachMark builder and setPadding.
     */
    int containerSize;
    int containerPadding;

    /**
     * Alpha given to the button when it is inflated and in setTransparency.
     */
    private float transparency = 0.5f;

    /**
     * Receives launcher_visibility_change values and stores them in the static forcedVisible flag.
     */
    private final EventBus.Observer<Boolean> launcherVisibilityObserver =
            new EventBus.Observer<Boolean>() {
                @Override
                public void notifyObserver(Boolean value) {
                    setForcedVisible(value);
                }
            };

    /**
     * Re-evaluates the button's visibility on every update_launch_button event; the event payload
     * is ignored.
     */
    private final EventBus.Observer<EventBus.Event> updateLaunchButtonObserver =
            new EventBus.Observer<EventBus.Event>() {
                @Override
                public void notifyObserver(EventBus.Event value) {
                    updateVisibility();
                }
            };

    /**
     * Reacts only to true. onResume checks HostingApp authorization again itself, so a false value
     * needs no handling here.
     */
    private final EventBus.Observer<Boolean> authorizedStateObserver =
            new EventBus.Observer<Boolean>() {
                @Override
                public void notifyObserver(Boolean value) {
                    // Analytics starts only once a position config exists and the MDM mode allows
                    // it; onResume then shows the button in the current activity.
                    if (value) {
                        if (shouldShowLaunchpad()) {
                            Analytics.ensureStarted();
                        }
                        onResume();
                    }
                }
            };

    /**
     * Re-applies the icon when the icons change. findButtonView gives null when no container
     * exists, and applyCustomizationIcon then returns at once.
     */
    private final EventBus.Observer<EventBus.Event> customizationIconObserver =
            new EventBus.Observer<EventBus.Event>() {
                @Override
                public void notifyObserver(EventBus.Event value) {
                    applyCustomizationIcon((LauncherButtonView)findButtonView());
                }
            };

    /**
     * Same icon refresh as the icon observer, triggered instead when customization is switched on
     * or off.
     */
    private final EventBus.Observer<Boolean> customizationStateObserver =
            new EventBus.Observer<Boolean>() {
                @Override
                public void notifyObserver(Boolean value) {
                    applyCustomizationIcon((LauncherButtonView)findButtonView());
                }
            };

    /**
     * Stores the launch pad state before updateVisibility so that computeVisibility reads the new
     * value.
     */
    private final EventBus.Observer<Boolean> launchpadVisibilityObserver =
            new EventBus.Observer<Boolean>() {
                @Override
                public void notifyObserver(Boolean value) {
                    launchpadShowing = value;
                    updateVisibility();
                    // When the launch pad goes away, the shared presenter is bound back to the
                    // activity that holds the button.
                    if (!value && activity != null) {
                        presenter.attachTo(activity);
                    }
                }
            };

    /**
     * Private, so initForApplication is the only place that creates an instance; all six event
     * subscriptions are made here.
     */
    private LauncherButton() {
        EventBus.subscribe(launcherVisibilityObserver, Boolean.class, "launcher_visibility_change");
        EventBus.subscribe(updateLaunchButtonObserver, EventBus.Event.class, "update_launch_button");
        EventBus.subscribe(authorizedStateObserver, Boolean.class, "gd_authorized_state_changed");
        EventBus.subscribe(customizationIconObserver, EventBus.Event.class, "customization_icon_update");
        EventBus.subscribe(customizationStateObserver, Boolean.class, "customization_state_changed");
        EventBus.subscribe(launchpadVisibilityObserver, Boolean.class, "launchpad_activity_visibility_change");
    }

    /**
     * Creates the {@link CoachMark} position config with its placement callback.
     */
    private void initPositionConfig() {
        // containerPadding and containerSize must already have been read by setActivity, so this
        // runs only from handleLayoutChange once an activity is set.
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "initConfiguration");
        positionConfig = CoachMark.builder()
                .withPadding(containerPadding)
                .withSize(containerSize)
                .withListener(new CoachMark.Listener() {
                    @Override
                    public void onPlaced(Point2 pos, boolean visible) {
                        // Only a placement reported as visible moves the button, but visibility is
                        // re-evaluated in both cases.
                        if (visible) {
                            setButtonMargins(pos.getX(), pos.getY());
                        }
                        updateVisibility();
                        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "onPositionUpdated pos: " + pos + ", valid: " + visible);
                    }
                })
                .build();

        // shouldShowLaunchpad returns false while positionConfig is null, so this check must
        // follow the assignment above.
        if (shouldShowLaunchpad()) {

            Analytics.ensureStarted();
        }
    }

    public static void initForApplication(Application application, Collection<Class> targetingCollection,
                                          ActivitiesTargetingMethod targetingMethod) {
        // Shorthand that passes false as the presence flag.
        initForApplication(application, targetingCollection, targetingMethod, false);
    }

    /**
     * Initializes button for all activities inside provided application.
     *
     * @param application To register activity observer, this application
     * @param activities  Collection of activities to apply targeting to.
     * @param method      Defines how the target collection should be handled.
     * @param isPresence  Flag passed to the presence manager
     */
    public static void initForApplication(Application application, Collection<Class> activities,
                                          ActivitiesTargetingMethod method, boolean isPresence) {
        // A null application returns without creating an instance or registering callbacks, so
        // getInstance keeps its previous value.
        if (application == null) {

            return;
        }

        // HostingApp is initialized first because onResume and the layout listener consult its
        // authorization state.
        HostingApp.getInstance().initialize(application);
        PresenceManager.getInstance().setEnabled(isPresence);

        // Each call builds a new instance with its own EventBus subscriptions and lifecycle
        // callbacks.
        LauncherButton button = new LauncherButton();
        instance = button;
        button.setPackageName(application);

        TargetingRules rules = new TargetingRules(activities, method);
        ActivityFilter verifier = new ActivityFilter(rules, TargetingRulesProvider.getInstance());
        // API 24 (Nougat) and later use the stack-based callbacks, which handle multi-window
        // orientation changes; older versions use the simpler legacy callbacks.
        Application.ActivityLifecycleCallbacks callbacks = (Build.VERSION.SDK_INT >= 24)
                ? new StackLifecycleCallbacks(button, verifier)
                : new LegacyLifecycleCallbacks(button, verifier);
        // From here on the callbacks drive onActivityChanged and onResume for every activity that
        // is not skipped.
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    private LayoutFactory getContainerFactory() {
        // The factory is chosen from the current activity, so the container type follows whichever
        // activity is set at the time of the call.
        return LayoutFactoryProvider.getFactory(activity);
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Null until initForApplication has run with a non-null application.
     */
    public static LauncherButton getInstance() {
        return instance;
    }

    /**
     * Binds the button that a launcher screen shows itself (the launch pad's) to the button's state.
     */
    public void register(Activity activity) {
        // The presenter is static, so binding it here also rebinds it away from whatever activity
        // it was bound to before.
        presenter.attachTo(activity);
    }

    /**
     * Updates the launcher button visibility from the current state.
     */
    private void updateVisibility() {
        // With false, setButtonVisible applies whatever computeVisibility returns to the button,
        // if the button exists.
        setButtonVisible(false);
    }

    /**
     * Recomputes the button's placement from the visible window frame, and reschedules itself
     * every 100 ms while the frame looks unusable or full-screen video mode is detected.
     */
    private void handleLayoutChange() {
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "handleLayoutChange");
        if (containerView == null) {
            Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "handleLayoutChange mContainer == null");

            return;
        }

        // Fills rect with the visible area of the window in screen coordinates.
        Rect rect = new Rect();
        containerView.getWindowVisibleDisplayFrame(rect);

        // On Samsung freeform windows, the frame's bottom is replaced by top plus the container's
        // height.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")
                && isFreeformMultiWindow()) {
            rect.bottom = rect.top + containerView.getHeight();
        }

        // The frame counts as usable when it is non-empty and its bottom reaches at least 80% of
        // the container height. For a 2000 px container, a bottom of 1500 fails because 1500 <
        // 1600, and the method retries in 100 ms.
        if (((rect.width() != 0) || (rect.height() != 0)) && (rect.bottom >= containerView.getHeight() * 0.8)) {
            if (isInFullScreenVideoMode()) {
                scheduleLayoutChange();
                Logger.debug(getClass(), "LAUNCHER_LIB", "handleLayoutChange inFullScreenVideoMode");
                return;
            }

            // The first usable pass builds the config; later passes only push the current size and
            // padding into it.
            if (positionConfig == null) {
                initPositionConfig();
            } else {
                positionConfig.setPadding(containerSize, containerPadding);
            }

            // show receives the frame size and the frame offset from computeButtonPosition; the
            // placement comes back through the onPlaced listener.
            positionConfig.show(new Size(rect.width(), rect.height()), computeButtonPosition(rect));

            // Keeps the overlay sized to the config's anchor position after each placement.
            if (coachMarkView != null) {
                coachMarkView.setLayoutParams(createCoachLayoutParams());
            }

            // A new listener is set on every usable pass, replacing the previous one. When system
            // UI visibility flags return to 0, the button is placed again.
            View navBar = activity.getWindow().getDecorView().
                    findViewById(android.R.id.navigationBarBackground);

            if (navBar != null) {
                navBar.setOnSystemUiVisibilityChangeListener(
                        new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                if (visibility == 0) {
                                    scheduleLayoutChange();
                                }
                            }
                        });
            }

            return;
        }

        // Frame not usable yet; try again after the debounce delay.
        scheduleLayoutChange();
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "handleLayoutChange return");
    }

    /**
     * True only outside multi-window mode, when both the navigation bar and status bar background
     * views exist and measure 0 px high.
     */
    private boolean isInFullScreenVideoMode() {
        if (activity == null) {
            return false;
        }

        // Multi-window mode on API 24+ always reports false, so the button is placed even when the
        // bars are absent.
        if (Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode()) {
            Logger.debug(getClass(), "LAUNCHER_LIB",
                    "Launcher doesn't support FullScreenVideoMode in multiwindow/popup mode.");
            return false;
        }

        // A missing bar view makes the method return false, because both views must exist and both
        // must have a height of 0.
        View decorView = activity.getWindow().getDecorView();
        View navBar = decorView.findViewById(android.R.id.navigationBarBackground);
        View statusBar = decorView.findViewById(android.R.id.statusBarBackground);

        return (navBar != null) && (navBar.getMeasuredHeight() == 0) && (statusBar != null) && (statusBar.getMeasuredHeight() == 0);
    }

    @Deprecated
    public ViewGroup addButtonToView(View view) {
        // The container becomes the field but is not attached anywhere here, so the caller must
        // put the returned group into the window.
        return containerView = wrapView(view);
    }

    /**
     * Builds a factory container that holds the view at full size and repositions the button
     * whenever the container's bounds change.
     */
    private ViewGroup wrapView(View view) {
        ViewGroup.LayoutParams matchParentLayout = getContainerFactory().createLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final ViewGroup container = getContainerFactory().createContainer(activity);

        container.addView(view, matchParentLayout);

        container.addOnLayoutChangeListener(layoutChangeListener);

        return container;
    }

    /**
     * Updates the launcher button for the current activity.
     */
    public void onResume() {
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "onResume");
        // Nothing, not even visibility, changes until the hosting app is authorized.
        if (!HostingApp.getInstance().isAuthorized()) {

            Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "Launcher Button: " +
                    "hosting app is not authorized to show launcher button");
            return;
        }

        updateVisibility();

        // Visibility has already been updated by this point, so only the showing step is skipped
        // when there is no container.
        if (containerView == null) {

            Logger.error(LauncherButton.class, "LAUNCHER_LIB", "Launcher Button: onResume: views container is not ready");
            return;
        }

        // Posting defers showLauncherButton until the container's queued work runs; the same
        // Runnable object is reused every time.
        containerView.post(showButtonRunnable);
    }

    /**
     * Runs on the container's thread after onResume posts it.
     */
    private final Runnable showButtonRunnable = new Runnable() {
        @Override
        public void run() {

            Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "run");
            showLauncherButton();
        }
    };

    /**
     * A single shared instance, which lets scheduleLayoutChange cancel the pending run by
     * identity.
     */
    private final Runnable layoutChangeRunnable = new Runnable() {
        @Override
        public void run() {
            handleLayoutChange();
        }
    };

    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Bounds that do not change, such as a pure re-layout, are ignored, so the button is
            // placed only on real size or position changes.
            boolean updateButtonPosition = (left != oldLeft) || (right != oldRight)
                    || (top != oldTop) || (bottom != oldBottom);

            if (updateButtonPosition) {
                // Layout changes are ignored while the hosting app is not authorized.
                if (HostingApp.getInstance().isAuthorized()) {
                    scheduleLayoutChange();
                }
            }
        }
    };

    /**
     * Debounces layout work. With three calls 30 ms apart, each removes the previous post, so
     * handleLayoutChange runs once, 100 ms after the last call. Nothing is posted without a
     * container.
     */
    private void scheduleLayoutChange() {
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "requestLayoutChangeHandler");

        if (containerView != null) {
            containerView.removeCallbacks(layoutChangeRunnable);
            containerView.postDelayed(layoutChangeRunnable, 100);
        }
    }

    /**
     * Sets FLAG_NOT_TOUCHABLE, so the window ignores touches for 300 ms after the launch pad is
     * started. The delayed clear holds only a weak reference, so the posted runnable does not keep
     * a finished activity alive.
     */
    private void applyTemporaryWindowFlag(Activity activity) {
        final int flag = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        activity.getWindow().setFlags(flag, flag);

        // clear the flag again after 300 ms
        WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityWeakReference.get();
                if (activity != null) {
                    // On API 28+, updateButton may already have cleared this flag when the same
                    // activity resumed; clearing it again has no effect.
                    activity.getWindow().clearFlags(flag);
                }
            }
        }, 300);
    }

    @Deprecated
    public void setContentView(int layoutResId) {
        // Inflating with a null parent drops the root's XML layout parameters, but wrapView adds
        // the view with MATCH_PARENT anyway.
        View innerView = LayoutInflater.from(activity).inflate(layoutResId, null);
        ViewGroup outerView = wrapView(innerView);
        containerView = outerView;
        // Replaces the activity's content with the wrapper, so the button container is the direct
        // content view.
        activity.setContentView(outerView);
    }

    @Deprecated
    public void setContentView(View view) {
        // Same as the resource overload, but with an already built view.
        containerView = wrapView(view);
        activity.setContentView(containerView);
    }

    private View inflateButton() {
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "inflateButton");
        // The customization key must be set before applyCustomizationIcon below asks for icons
        // with that key.
        CustomizationManager.getInstance().setCustomizationKey(DeviceUtils.getCustomizationKey(activity));

        LauncherButtonView v = LauncherButtonView.inflate(activity, containerView);
        v.setAlpha(transparency);
        // The button starts invisible with the stored alpha, and updateVisibility later decides
        // whether it is shown.
        v.setVisibility(View.INVISIBLE);
        applyCustomizationIcon(v);
        containerView.addView(v);

        // One listener handles touches on the button and drag events on the container, sharing the
        // dragging flag and dragLock between both roles.
        DragTouchListener touchListener = new DragTouchListener(v);
        v.setOnTouchListener(touchListener);
        containerView.setOnDragListener(touchListener);

        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "launcher button onClick");
                // Analytics is reported only when shouldShowLaunchpad allows it, but the launch
                // pad opens in every case.
                if (shouldShowLaunchpad()) {
                    Analytics.ensureStarted();
                    Analytics.getInstance().onLauncherButtonClicked();
                }
                startLaunchPadActivity(v);
            }
        });

        return v;
    }

    /**
     * Turns a press held and moved on the button into a system drag, then tracks the drag location
     * over the container to move the button.
     */
    private class DragTouchListener implements View.OnTouchListener, View.OnDragListener {

        private final View touchedView;
        /**
         * Passed as the drag's local state. Below API 28, onDrag uses its identity to tell this
         * listener's drags from other drags.
         */
        private final Object dragLock = new Object();
        private float downX;
        private float downY;
        /**
         * Set when a drag starts from onTouch and cleared on ACTION_DRAG_ENDED. On API 28+ it is
         * the only gate for drag events.
         */
        private boolean dragging;

        public DragTouchListener(View touchedView) {
            this.touchedView = touchedView;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Returns false so that the click listener still receives a plain tap.
                case MotionEvent.ACTION_DOWN:
                    Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "onTouch ACTION_DOWN");
                    downX = event.getX();
                    downY = event.getY();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "onTouch ACTION_MOVE");
                    float dX = Math.abs(event.getX() - downX);
                    float dY = Math.abs(event.getY() - downY);

                    // A move of more than 25 dp on either axis from the down point turns the press
                    // into a drag; smaller movements are left for the click handling.
                    if (dX > DisplayUtils.dpToPx(25.0f, activity) || dY > DisplayUtils.dpToPx(25.0f, activity)) {
                        dragging = true;

                        // On API 28+, the shadow is a 2x2 px box touched at its center, so the
                        // moving button itself is what the user sees rather than a copy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            v.startDragAndDrop(dragClipData,
                                    new View.DragShadowBuilder(v) {
                                        @Override
                                        public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                                            shadowSize.set(2, 2);
                                            shadowTouchPoint.set(1, 1);
                                        }
                                    },
                                    dragLock,
                                    0);
                        } else {
                            // Below API 28, the shadow builder is created without a view.
                            v.startDrag(dragClipData,
                                    new View.DragShadowBuilder(),
                                    dragLock,
                                    0);
                        }
                        // Consuming the move prevents the same gesture from also counting as a
                        // click.
                        return true;
                    }
                    return false;
            }
            return false;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Drag events from other sources return false and are not handled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!dragging) {
                    return false;
                }
            } else {
                if (event.getLocalState() != dragLock) {
                    return false;
                }
            }

            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "onDrag ACTION_DRAG_STARTED");
                    return true;
                // Centers the button under the pointer. With the pointer at (300, 500) and a
                // 120x120 px button, the config receives (240, 440), and its listener then moves
                // the margins.
                case DragEvent.ACTION_DRAG_LOCATION:
                    positionConfig.update(new Point2(
                            ((int) event.getX() - touchedView.getWidth() / 2),
                            ((int) event.getY() - touchedView.getHeight() / 2)));
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "onDrag ACTION_DRAG_ENDED");
                    // Returning false still lets the flag reset, so the next press must cross the
                    // threshold again.
                    dragging = false;
                    return false;
            }

            return false;
        }
    }

    /**
     * Starts the launch pad from the button's own activity and marks it as showing before the
     * visibility event arrives.
     */
    private void startLaunchPadActivity(View view) {
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "showLauncherActivity");

        // The button's context has to be an activity for startActivityForResult; any other context
        // only logs an error.
        Activity hostingActivity = (view.getContext() instanceof Activity)
                ? (Activity) view.getContext()
                : null;

        if (hostingActivity == null) {
            Logger.error(LauncherButton.class, "LAUNCHER_LIB", "hostingActivity is null");
            return;
        }

        // Only hides the keyboard when some view has focus.
        if (hostingActivity.getCurrentFocus() != null) {
            DeviceUtils.hideKeyboard(hostingActivity, hostingActivity.getCurrentFocus());
        }

        Intent intent = new Intent(hostingActivity, LaunchPadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Uses the hosting app's request code, so the host receives the launch pad's result in
        // onActivityResult.
        hostingActivity.startActivityForResult(intent, HostingApp.getInstance().getHostingAppRequestCode());
        launchpadShowing = true;

        // Touches on the host are blocked for 300 ms while the launch pad starts.
        applyTemporaryWindowFlag(hostingActivity);
    }

    public float getTransparency() {
        return transparency;
    }

    /**
     * The stored value is replaced by 0.5 only when it is 0 and a button exists; with no button, 0
     * is kept and applied at the next inflate.
     */
    public void setTransparency(float alpha) {
        transparency = alpha;
        View buttonView = findButtonView();
        if (buttonView != null) {
            if (transparency == 0) {
                transparency = 0.5f;
            }

            buttonView.setAlpha(transparency);
        }
    }

    /**
     * Schedules showing of the coachmark with a delay of 200 ms.
     */
    private void scheduleShowCoachmark() {
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "scheduleShowCoachmark");
        // A still-queued runnable is cancelled first, so only the newest schedule can add the
        // overlay.
        cancelShowCoachmark();

        pendingCoachmarkRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "run start");
                // Until positionConfig exists, the runnable re-posts itself every 200 ms and stays
                // in the pending field, so cancelShowCoachmark can still stop it.
                if (positionConfig == null) {
                    handler.postDelayed(this, 200);
                    return;
                }

                // Cleared before the overlay is added; from here on only removeCoachmark can take
                // the overlay out.
                pendingCoachmarkRunnable = null;
                if (containerView == null) {
                    return;
                }

                // Animates only this add; the one-shot transition removes itself from the
                // container when the add finishes.
                containerView.setLayoutTransition(new OneShotLayoutTransition());
                // Adding a view that already has a parent throws IllegalStateException, so the
                // overlay is detached from any earlier container first.
                if (coachMarkView.getParent() != null) {
                    ((ViewGroup) coachMarkView.getParent()).removeView(coachMarkView);
                }
                containerView.addView(coachMarkView, createCoachLayoutParams());
                Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "run end");
            }
        };

        handler.postDelayed(pendingCoachmarkRunnable, 200);
    }

    /**
     * Cancel showing the coachmark after {@link #scheduleShowCoachmark()}
     */
    private void cancelShowCoachmark() {
        if (pendingCoachmarkRunnable == null) {
            return;
        }

        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "cancelShowCoachmark");

        handler.removeCallbacks(pendingCoachmarkRunnable);
        pendingCoachmarkRunnable = null;
    }

    /**
     * Shows the coachmark overlay; clicking it marks the coachmark as shown and removes it.
     */
    private void showCoachOverlay() {
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "showCoachOverlay");
        // Only one overlay can exist; a second call while one is pending or shown returns here.
        if (coachMarkView != null) {
            return;
        }
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "showCoachOverlay activity:" + activity);

        coachMarkView = new RelativeLayout(activity);
        coachMarkView.setId(R.id.launcher_coachmark_container);
        final View coachContent = LayoutInflater.from(activity).inflate(R.layout.launchpad_coachmark, null);
        coachContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "coachmark onClick");
                // Guards against a click that comes after removeCoachmark has already cleared the
                // field.
                if (coachMarkView == null) {
                    return;
                }

                // Marks coach mark 1 as seen, so isUnseen(1) no longer hides the button in
                // computeVisibility and showLauncherButton stops building overlays.
                CoachMarks.markShown(1);
                coachMarkView.setLayoutTransition(new OneShotLayoutTransition());
                coachMarkView.removeView(coachContent);
                containerView.removeView(coachMarkView);
                coachMarkView = null;
                updateVisibility();

                // The presenter is bound again once the overlay is gone.
                presenter.attachTo(activity);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        coachMarkView.addView(coachContent, params);

        // The overlay is built now but added only after the delay, once positionConfig exists.
        scheduleShowCoachmark();
    }

    /**
     * Distance between the visible frame's top and the container's top on screen. A frame top of
     * 80 px with the container at y = 80 gives 0.
     */
    private int getWindowTopOffset(Rect visibleRect) {
        int[] location = new int[2];
        containerView.getLocationOnScreen(location);
        // Uses the container's location on screen, so it is only meaningful once the container is
        // attached.
        return visibleRect.top - location[1];
    }

    private int getWindowLeftOffset(Rect visibleRect) {
        int[] location = new int[2];
        containerView.getLocationOnScreen(location);
        return visibleRect.left - location[0];
    }

    /**
     * Returns the frame offset as a Size with left as width and top as height, for CoachMark.show.
     */
    private Size computeButtonPosition(Rect visibleRect) {
        int left = getWindowLeftOffset(visibleRect);
        // Only ChromeOS uses the top relative to the container; other devices pass the frame's
        // absolute top.
        int top = DeviceUtils.isChromeOs(activity) ? getWindowTopOffset(visibleRect) : visibleRect.top;

        // offsets larger than 50dp are reset to 0
        if (left > DisplayUtils.dpToPx(50.0f, activity)) {
            left = 0;
        }

        if (top > DisplayUtils.dpToPx(50.0f, activity)) {
            top = 0;
        }

        return new Size(left, top);
    }

    private void showLauncherButton() {
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "showLauncherButton START");
        // The posted runnable can run after removeButtonFromActivity has cleared the activity; it
        // then does nothing.
        if (activity == null) {
            return;
        }

        View button = findButtonView();

        // The button is inflated once per container; later shows reuse the view found by id.
        if (button == null) {
            inflateButton();
        } else {
            // A button still under an older container is moved into the current one with its
            // layout parameters, which keep the last margins.
            ViewGroup oldContainer = (ViewGroup) button.getParent();
            if (oldContainer != containerView) {
                oldContainer.removeView(button);
                Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "showLauncherButton add button view");
                containerView.addView(button, button.getLayoutParams());
            } else {
                Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "Bring button view to top");
                // Keeps the button above content that the activity added after it.
                button.bringToFront();
            }
        }

        // Placement runs synchronously here, which builds positionConfig on the first usable
        // frame.
        handleLayoutChange();

        // The overlay is scheduled on each show until coach mark 1 has been marked as shown.
        if (CoachMarks.isUnseen(1)) {
            showCoachOverlay();
        }

        presenter.attachTo(activity);
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "showLauncherButton END");
    }

    private ViewGroup.LayoutParams createCoachLayoutParams() {
        // The anchor position's width and height become the overlay's layout width and height.
        Size size = positionConfig.getAnchorPosition();
        return getContainerFactory().createLayoutParams(size.getWidth(), size.getHeight());
    }

    private View findButtonView() {
        if (containerView == null) {
            return null;
        }

        // Searches only inside the current container, so a button left in another activity's
        // wrapper is not found.
        return containerView.findViewById(R.id.launchpadButtonContainer);
    }

    private void setActivity(Activity activity) {
        // The field is assigned before the null check, so a null argument clears it and leaves the
        // old pixel sizes in place.
        this.activity = activity;

        if (activity == null) {
            Logger.error(LauncherButton.class, "LAUNCHER_LIB", "mActivity is null");

            return;
        }

        Resources resources = activity.getResources();
        containerSize = resources.getDimensionPixelSize(R.dimen.launcher_button_container_size);
        containerPadding = resources.getDimensionPixelSize(R.dimen.launcher_button_padding);
    }

    private void setPackageName(Application application) {
        // Logger.init also runs here, so logging is set up as soon as the instance exists.
        packageName = application.getPackageName();

        Logger.init(application);
    }

    private void onActivityChanged(Activity activity) {
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "Activity changed to " + activity);

        // When a previous activity exists, setButtonVisible(true) applies INVISIBLE to its button
        // before the fields switch to the new activity.
        boolean visible = this.activity != null;
        setButtonVisible(visible);

        setActivity(activity);
        ViewGroup contentRoot = getRootView();
        // A wrapper found by id means this activity was wrapped earlier, so its containers are
        // reused instead of moving the children again.
        containerView = contentRoot.findViewById(R.id.launcher_main_container);

        if (containerView != null) {
            Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "Activity already wrapped. Reusing containers.");
            subContainerView = contentRoot.findViewById(R.id.launcher_main_sub_container);
            coachMarkView = contentRoot.findViewById(R.id.launcher_coachmark_container);

            // Only repositions when a config already exists; otherwise onResume's posted show does
            // the first placement.
            if (positionConfig != null) {
                handleLayoutChange();
            }

            return;
        }

        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "Wrapping activity view hierarchy.");
        List<View> childViews = new ArrayList<>();

        // Counting caption children only applies on ChromeOS and Samsung when the root is a
        // DecorCaptionView.
        boolean isDecorCaptionView = isDecorCaptionView(contentRoot);
        int decorCaptionViewCount = 0;
        int i = 0;
        // moved children are removed from the root, so the index only advances for kept ones
        while (i < contentRoot.getChildCount()) {
            View child = contentRoot.getChildAt(i);
            if (DeviceUtils.isChromeOs(activity) || android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                if (isDecorCaptionView) {
                    Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "DecorCaptionView child:" + decorCaptionViewCount);
                    decorCaptionViewCount++;
                }
            }
            // Bar background views stay in the root. On a caption root, the child examined second
            // reaches a count of 2 and also stays, while every other child is moved.
            if (child.getId() == (android.R.id.navigationBarBackground) ||
                    child.getId() == (android.R.id.statusBarBackground) || decorCaptionViewCount == 2) {

                i++;
                continue;
            }

            childViews.add(child);
            contentRoot.removeView(child);
        }

        // Created after the children are removed, so the wrapper ends up as the root's last child.
        containerView = getContainerFactory().createContainer(activity);
        containerView.setId(R.id.launcher_main_container);

        // On Samsung API 24+, the root's private mContentRoot field is pointed at the new wrapper
        // through reflection. If the field is missing or inaccessible, this is only logged and
        // wrapping continues.
        if (Build.VERSION.SDK_INT >= 24 && Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            try {
                Logger.debug(LauncherButton.class, "LAUNCHER_LIB",
                        "Launcher Button: Applying workaround for multiwindow mode " +
                                "by fixing value of DecoreView.mContentRoot field");
                Field contentRootField = contentRoot.getClass().getDeclaredField("mContentRoot");
                contentRootField.setAccessible(true);
                contentRootField.set(contentRoot, containerView);
            } catch (NoSuchFieldException e) {
                Logger.debug(LauncherButton.class, "LAUNCHER_LIB",
                        "Launcher Button: Applying workaround for multiwindow mode failed " + e);
            } catch (IllegalAccessException e) {
                Logger.debug(LauncherButton.class, "LAUNCHER_LIB",
                        "Launcher Button: Applying workaround for multiwindow mode failed " + e);
            }
        }

        contentRoot.addView(containerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Launcher drags are not dispatched into the activity's views, while containerView's own
        // drag listener still receives them.
        subContainerView = new FrameLayout(activity) {
            @Override
            public boolean dispatchDragEvent(DragEvent event) {
                boolean drop = event.getClipDescription() != null &&
                        event.getClipDescription().hasMimeType("com.solmetro.launcher/launcher-data");

                // A drag carrying the launcher MIME type returns false without being dispatched to
                // the children.
                return !drop && super.dispatchDragEvent(event);
            }
        };
        subContainerView.setId(R.id.launcher_main_sub_container);
        containerView.addView(subContainerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Moved children keep their original order and their own layout parameters inside the
        // sub-container.
        for (int j = 0; j < childViews.size(); j++) {
            View view = childViews.get(j);
            subContainerView.addView(view, view.getLayoutParams());
        }

        // Registered only when a new wrapper is built, so reused wrappers do not collect duplicate
        // listeners.
        containerView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * On ChromeOS and Samsung devices, the first DecorCaptionView child of the decor view is used
     * as the root if one exists; otherwise the decor view itself is used.
     */
    private ViewGroup getRootView() {
        ViewGroup decorView = ((ViewGroup) activity.getWindow().getDecorView());
        if ((DeviceUtils.isChromeOs(activity)) || (Build.MANUFACTURER.equalsIgnoreCase("Samsung"))) {
            Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "ChomeOS=true");
            for (int i = 0; i < decorView.getChildCount(); i++) {
                View view = decorView.getChildAt(i);

                Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "child view:" + view.getClass().getSimpleName());
                if (isDecorCaptionView(view)) {
                    Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "Using DecorCaptionView as a root view");

                    return (ViewGroup) view;
                }
            }
        }
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "Using DecorView as a root view");

        return decorView;
    }

    /**
     * Detaches the button and forgets the views. The wrapper stays in the activity, so
     * onActivityChanged finds it again by id and reuses it.
     */
    private void removeButtonFromActivity() {
        if (activity == null) {
            return;
        }

        // A missing window also returns early, leaving all fields set.
        if (activity.getWindow() == null) {
            return;
        }

        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "Remove Launcher button from activity " + activity);
        View button = findButtonView();
        if (button != null) {
            containerView.removeView(button);
        }
        coachMarkView = null;

        subContainerView = null;
        containerView = null;
        // Clearing the activity makes showLauncherButton and updateButton's activity comparison
        // treat the next activity as new.
        setActivity(null);
    }

    private void removeCoachmark() {
        // Cancelling first stops a pending runnable from adding the overlay after this removal.
        cancelShowCoachmark();

        if (coachMarkView == null) {
            return;
        }

        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "Remove coach mark");
        coachMarkView.setLayoutTransition(new LauncherButton.OneShotLayoutTransition());
        if (coachMarkView.getParent() != null) {
            ((ViewGroup) coachMarkView.getParent()).removeView(coachMarkView);
        }
        // Runs after the parent detach above, so it is a no-op when the parent was this container.
        containerView.removeView(coachMarkView);
        coachMarkView = null;
    }

    /**
     * Does nothing when the button has not been inflated yet, and only calls setVisibility when
     * the value actually changes.
     */
    private void setButtonVisible(boolean visible) {
        View buttonView = findButtonView();

        if (buttonView == null) {
            return;
        }

        // true applies INVISIBLE directly; false uses computeVisibility.
        int visibilityValue = visible ? View.INVISIBLE : computeVisibility();

        if (buttonView.getVisibility() != visibilityValue) {
            Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "Launcher Button: set visible to " + (visibilityValue == View.VISIBLE));
            buttonView.setVisibility(visibilityValue);
        }
    }

    /**
     * Returns true if the position config exists and the mode is ACCESS, UEM or MISSING.
     */
    private boolean shouldShowLaunchpad() {
        // Returns false until the first placement has built the config, so analytics and click
        // reporting stay off before that.
        if (positionConfig == null) {
            return false;
        }

        MdmMode mdmMode = MdmMode.fromValue(CoachMarkStorage.getMdmModeValue());
        return (mdmMode == MdmMode.ACCESS)
                || (mdmMode == MdmMode.UEM)
                || (mdmMode == MdmMode.MISSING);
    }

    /**
     * Updates button position by setting its margins.
     */
    private void setButtonMargins(int left, int top) {
        final View buttonView = findButtonView();
        if (buttonView == null) {
            return;
        }

        // The cast requires that the container factory's layout parameters extend
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buttonView.getLayoutParams();

        // In right-to-left layouts, the left position becomes a right margin. With a 1080 px
        // container, left 40 and a 120 px button, the right margin is 1080 - 40 - 120 = 920.
        if (DeviceUtils.isRtl(containerView)) {
            params.setMargins(0, top, containerView.getWidth() - left - buttonView.getWidth(), 0);
        } else {
            params.setMargins(left, top, 0, 0);
        }

        // Resets any vertical translation so that the margins alone decide the position.
        buttonView.setTranslationY(0);

        buttonView.setLayoutParams(params);
    }

    private void setForcedVisible(boolean visible) {
        Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "Launcher button visibility forced to " + visible);
        // The value is static, so it carries over to instances created by later initForApplication
        // calls.
        forcedVisible = visible;

        updateVisibility();
    }

    /**
     * Visible only when coach mark 1 has been seen, positionConfig exists and its isHidden returns
     * true, forcedVisible is true, and the launch pad is not showing; any other combination gives
     * INVISIBLE.
     */
    private int computeVisibility() {
        boolean hide = CoachMarks.isUnseen(1);
        hide = hide || !((positionConfig != null) && positionConfig.isHidden());
        hide = hide || !forcedVisible;
        hide = hide || launchpadShowing;

        return hide ? View.INVISIBLE : View.VISIBLE;
    }

    /**
     * True on API 24+ in multi-window mode when the root contains neither bar background view;
     * ChromeOS always gives false.
     */
    private boolean isFreeformMultiWindow() {
        if (DeviceUtils.isChromeOs(activity)) {
            return false;
        }

        ViewGroup contentRoot = getRootView();
        if (Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode() &&
                contentRoot.findViewById(android.R.id.statusBarBackground) == null &&
                contentRoot.findViewById(android.R.id.navigationBarBackground) == null) {
            Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "device is in freeform multiwindow mode");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses customized icons only when customization is enabled and both the idle and pressed icons
     * load; every other case falls back to the bundled selector.
     */
    public void applyCustomizationIcon(LauncherButtonView buttonView) {
        if (buttonView == null) {


            return;
        }

        boolean isIconSet = false;
        if (CustomizationManager.getInstance().isEnabled()) {
            DeviceUtils.CustomizationKey customizationKey = DeviceUtils.getCustomizationKey(activity);
            Drawable pressedIcon = CustomizationManager.getInstance().getIcon(customizationKey, CustomizationIcon.IconState.ACTIVE);
            Drawable regularIcon = CustomizationManager.getInstance().getIcon(customizationKey, CustomizationIcon.IconState.IDLE);

            if (pressedIcon != null && regularIcon != null) {
                Logger.debug(this, "Customization Service", "Customization icon applied successfully");
                // The pressed state is added first, because a StateListDrawable uses the first
                // matching entry and the empty state set matches everything.
                StateListDrawable buttonStates = new StateListDrawable();
                buttonStates.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
                buttonStates.addState(new int[]{}, regularIcon);

                buttonView.setButtonImageDrawable(buttonStates);
                isIconSet = true;
            } else {
                Logger.error(this, "Customization Service",
                        "Failed to apply customization : load icons for " + customizationKey + " failed");
            }
        }

        if (!isIconSet) {
            buttonView.setButtonImageResource(R.drawable.launchpad_icon_selector);
        }
    }

    private static boolean isDecorCaptionView(View v) {
        // Matches by the platform's internal class name, because that class cannot be referenced
        // directly.
        return "com.android.internal.widget.DecorCaptionView".equalsIgnoreCase(v.getClass().getCanonicalName());
    }

    /**
     * Exposes the shared static presenter, the same one attached in register and
     * showLauncherButton.
     */
    public static LauncherButtonPresenter getLaunchpadState() {
        return presenter;
    }

    /**
     * Animates one add or remove and then clears itself from the container at the end of the
     * transition, so later changes to that container happen without animation.
     */
    private class OneShotLayoutTransition extends LayoutTransition {

        public OneShotLayoutTransition() {
            addTransitionListener(new TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {

                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    container.setLayoutTransition(null);
                }
            });
        }
    }

    /**
     * Keeps a stack of weak references to the non-skipped activities currently shown, and moves
     * the button to whichever activity is on top.
     */
    private static class StackLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        /**
         * Last known orientation, restored across recreation through the screen_rotation bundle
         * entry and compared on pause in multi-window mode.
         */
        private int orientation;
        /**
         * Holds at most one entry per activity, because pushActivity removes an existing entry
         * before pushing.
         */
        private Stack<WeakReference<Activity>> activityStack = new Stack<>();
        private ActivityVerifier verifier;
        private LauncherButton button;

        StackLifecycleCallbacks(LauncherButton button, ActivityVerifier verifier) {
            this.button = button;
            this.verifier = verifier;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // An orientation saved in the bundle overrides the value read from the display.
            saveOrientation(activity, savedInstanceState);
            Logger.debug(StackLifecycleCallbacks.class, "LAUNCHER_LIB", "onActivityCreated activity:" + activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

            Logger.debug(StackLifecycleCallbacks.class, "LAUNCHER_LIB", "onActivityStarted activity:" + activity);
            // Both started and resumed push the activity; the second push moves the same entry
            // back to the top instead of adding a duplicate.
            onActivityShown(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.debug(StackLifecycleCallbacks.class, "LAUNCHER_LIB", "onActivityResumed activity:" + activity);
            onActivityShown(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.debug(StackLifecycleCallbacks.class, "LAUNCHER_LIB", "onActivityPaused activity:" + activity);
            if (shouldSkipActivity(activity)) {
                return;
            }

            int newOrientation = activity.getResources().getConfiguration().orientation;

            // With a single tracked activity, the orientation is only recorded.
            if (activityStack.size() == 1) {
                orientation = newOrientation;
            } else {
                // In multi-window mode, an orientation change on the activity holding the button
                // removes that activity, updates the button from the remaining stack, then pushes
                // it back on top.
                if (orientationChanged(activity, newOrientation)) {
                    orientation = newOrientation;
                    onActivityHidden(activity);
                    pushActivity(activity);
                }
            }

            // The overlay is removed on every non-skipped pause.
            button.removeCoachmark();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Logger.debug(StackLifecycleCallbacks.class, "LAUNCHER_LIB", "onActivityStopped activity:" + activity);
            onActivityHidden(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Only activities that do not hold the button save their current orientation;
            // saveOrientation reads the key and removes it when they are recreated.
            if (button.activity != activity) {
                outState.putInt("screen_rotation", currentOrientation(activity));
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.debug(StackLifecycleCallbacks.class, "LAUNCHER_LIB", "onActivityDestroyed activity:" + activity);
        }

        void onActivityShown(Activity activity) {
            if (shouldSkipActivity(activity)) {
                return;
            }

            // Moves the activity to the top and refreshes the button for whatever is on top.
            pushActivity(activity);
            updateButton();
        }

        void onActivityHidden(Activity activity) {
            if (shouldSkipActivity(activity)) {
                return;
            }

            // Removes the overlay before the activity leaves the stack, then lets updateButton
            // pick the new top or detach the button.
            button.removeCoachmark();
            removeActivity(activity);
            updateButton();
        }

        private boolean shouldSkipActivity(Activity activity) {
            // Floating windows, such as dialog-themed activities, are always skipped before the
            // targeting rules are consulted.
            if (activity.getWindow().isFloating()) {
                Logger.debug(LauncherButton.class, "LAUNCHER_LIB",
                        "Launcher doesn't support floating activities. Skipping.");
                return true;
            }
            return this.verifier.shouldSkip(activity);
        }

        private boolean orientationChanged(Activity activity, int newOrientation) {
            // Always false below API 24 or outside multi-window mode.
            if (Build.VERSION.SDK_INT < 24 || !activity.isInMultiWindowMode()) {
                return false;
            }

            return orientation != newOrientation && button.activity == activity;
        }

        private int currentOrientation(Activity activity) {
            int screenRotation = activity.getWindowManager().getDefaultDisplay().getOrientation();

            // ROTATION_0 and ROTATION_180 map to portrait, and ROTATION_90 and ROTATION_270 map to
            // landscape.
            return (screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_180) ?
                    Configuration.ORIENTATION_PORTRAIT :
                    Configuration.ORIENTATION_LANDSCAPE;
        }

        private void updateButton() {
            Activity activity = topActivity();

            // An empty stack means no tracked activity is visible, so the button is detached.
            if (activity == null) {
                button.removeButtonFromActivity();
                return;
            }

            if (button.activity != activity) {
                button.onActivityChanged(activity);
            } else {
                // On API 28+, resuming the same activity clears FLAG_NOT_TOUCHABLE, which
                // applyTemporaryWindowFlag may have set, before its 300 ms timer runs.
                if (Build.VERSION.SDK_INT >= 28) {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                }
            }

            // onResume runs in both branches, so the button is shown or refreshed after every
            // stack change that leaves an activity on top.
            button.onResume();
        }

        private Activity topActivity() {
            // Pruning first drops references to collected activities, so a dead entry is not
            // returned as the top.
            pruneStack();
            return activityStack.empty() ? null
                    : activityStack.peek().get();
        }

        private void saveOrientation(Activity activity, Bundle savedInstanceState) {
            orientation = currentOrientation(activity);

            if (savedInstanceState != null) {
                // A saved value wins over the display reading and is removed so that a later
                // creation from the same bundle does not reuse it.
                orientation = savedInstanceState.getInt("screen_rotation", orientation);
                savedInstanceState.remove("screen_rotation");
            }
        }

        private void pushActivity(Activity activity) {
            // Removing before pushing moves an existing entry to the top. With [A, B], pushing A
            // gives [B, A].
            removeActivity(activity);
            activityStack.push(new WeakReference<>(activity));
        }

        private void removeActivity(Activity activity) {
            for (Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
                 iterator.hasNext(); ) {
                WeakReference<Activity> reference = iterator.next();
                // Stops at the first match, which is enough because pushActivity keeps one entry
                // per activity.
                if (Objects.equals(activity, reference.get())) {
                    iterator.remove();
                    break;
                }
            }
        }

        private void pruneStack() {
            Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> reference = iterator.next();
                // Only references whose activity has been collected are removed.
                if (reference.get() == null) {
                    iterator.remove();
                }
            }
        }

    }

    /**
     * Without a stack, a start or resume moves the button to that activity, and stopping the
     * activity that holds the button detaches it.
     */
    private static class LegacyLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        private final ActivityVerifier verifier;
        private final LauncherButton button;

        public LegacyLifecycleCallbacks(LauncherButton button, ActivityVerifier verifier) {
            this.verifier = verifier;
            this.button = button;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "onActivityDestroyed activity:" + activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

            Logger.debug(LegacyLifecycleCallbacks.class, "LAUNCHER_LIB", "onActivityStarted activity:" + activity);
            onActivityShown(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.debug(LegacyLifecycleCallbacks.class, "LAUNCHER_LIB", "onActivityResumed activity:" + activity);
            onActivityShown(activity);
        }

        @Override
        public void onActivityStopped(final Activity activity) {
            Logger.debug(LegacyLifecycleCallbacks.class, "LAUNCHER_LIB", "onActivityStopped activity:" + activity);
            if (shouldSkipActivity(activity)) {

                return;
            }

            // Only the activity that holds the button detaches it, so a late stop of the previous
            // activity does not remove the button from the new one.
            if (button.activity == activity) {
                button.removeCoachmark();
                button.removeButtonFromActivity();

            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Logger.debug(LegacyLifecycleCallbacks.class, "LAUNCHER_LIB", "onActivityPaused activity:" + activity);
            if (shouldSkipActivity(activity)) {

                return;
            }

            // Any non-skipped pause removes the overlay, even when the activity keeps the button.
            button.removeCoachmark();
        }

        private void onActivityShown(Activity activity) {
            if (shouldSkipActivity(activity)) {

                return;
            }

            // Switches the containers only when the activity differs, then always refreshes
            // through onResume.
            if (button.activity != activity) {
                button.onActivityChanged(activity);
            }

            button.onResume();
        }

        private boolean shouldSkipActivity(Activity activity) {
            // The same skip rules as the stack callbacks: floating windows first, then the
            // verifier.
            if (activity.getWindow().isFloating()) {

                Logger.debug(LauncherButton.class, "LAUNCHER_LIB", "Launcher doesn't support floating activities. Skipping.");
                return true;
            }
            return this.verifier.shouldSkip(activity);
        }
    }
}
