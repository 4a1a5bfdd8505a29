package com.solmetro.launcher.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmetro.launcher.CoachMark;
import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.geometry.PointF2;
import com.solmetro.launcher.geometry.Size;
import com.solmetro.launcher.json.OrderingItemConverter;
import com.solmetro.launcher.models.OrderingItem;
import com.solmetro.launcher.ordering.OrderingState;
import com.solmetro.launcher.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The launcher's persistent state in the host application's private preferences: coach marks and
 * button position, the MDM mode, the app ordering, sync markers and cached policies.
 */
public final class CoachMarkStorage {

    public enum PolicyType {
        INTERNAL,
        EXTERNAL
    }

    private static final String PREFERENCES = "com.solmetro.launcher.storage";
    private static final String SHOWN_MARKS = "shown_marks";
    private static final String SCALE = "scale";
    private static final String ANCHOR = "anchor";
    private static final String OFFSET = "offset";
    private static final String MDM_MODE = "mdm_mode";
    private static final String LOCAL_MARKER = "ordering_local_marker";
    private static final String SYNC_MARKER = "ordering_sync_marker";
    private static final String ORDERING = "ordering_items";
    private static final String MARKERS = "markers";
    private static final String POLICIES = "policies_";

    private CoachMarkStorage() {
    }

    private static SharedPreferences preferences() {
        return HostingApp.getInstance().getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static HashSet<Integer> loadShownMarks() {
        HashSet<Integer> marks = new HashSet<>();
        for (String mark : preferences().getStringSet(SHOWN_MARKS, Collections.<String>emptySet())) {
            marks.add(Integer.valueOf(mark));
        }
        return marks;
    }

    public static boolean saveShownMarks(HashSet<Integer> marks) {
        HashSet<String> values = new HashSet<>();
        for (Integer mark : marks) {
            values.add(String.valueOf(mark));
        }
        return preferences().edit().putStringSet(SHOWN_MARKS, values).commit();
    }

    public static PointF2 loadScale() {
        SharedPreferences preferences = preferences();
        if (!preferences.contains(SCALE + "_x")) {
            return CoachMark.NO_OFFSET;
        }
        return new PointF2(preferences.getFloat(SCALE + "_x", -1), preferences.getFloat(SCALE + "_y", -1));
    }

    public static void saveScale(PointF2 scale) {
        preferences().edit().putFloat(SCALE + "_x", scale.getX()).putFloat(SCALE + "_y", scale.getY()).apply();
    }

    public static Size loadAnchor() {
        return loadSize(ANCHOR);
    }

    public static void saveAnchor(Size anchor) {
        saveSize(ANCHOR, anchor);
    }

    public static Size loadOffset() {
        return loadSize(OFFSET);
    }

    public static void saveOffset(Size offset) {
        saveSize(OFFSET, offset);
    }

    private static Size loadSize(String key) {
        SharedPreferences preferences = preferences();
        return new Size(preferences.getInt(key + "_w", 0), preferences.getInt(key + "_h", 0));
    }

    private static void saveSize(String key, Size size) {
        preferences().edit().putInt(key + "_w", size.getWidth()).putInt(key + "_h", size.getHeight()).apply();
    }

    /**
     * The MDM mode the container runs in, -1 when it was never stored.
     */
    public static int getMdmModeValue() {
        return preferences().getInt(MDM_MODE, -1);
    }

    public static OrderingState.OrderingSnapshot load() {
        SharedPreferences preferences = preferences();
        List<OrderingItem> items = new ArrayList<>();
        OrderingItemConverter converter = new OrderingItemConverter();
        try {
            JSONArray array = new JSONArray(preferences.getString(ORDERING, "[]"));
            for (int i = 0; i < array.length(); ++i) {
                OrderingItem item = converter.deserialize(array.getString(i));
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            Logger.error(CoachMarkStorage.class, "LAUNCHER_LIB", "Stored ordering is unreadable", e);
        }
        return new OrderingState.OrderingSnapshot(preferences.getString(LOCAL_MARKER, null),
                preferences.getString(SYNC_MARKER, null), items);
    }

    public static void save(OrderingState.OrderingSnapshot snapshot) {
        JSONArray array = new JSONArray();
        OrderingItemConverter converter = new OrderingItemConverter();
        for (OrderingItem item : snapshot.items) {
            array.put(converter.serialize(item));
        }
        preferences().edit()
                .putString(LOCAL_MARKER, snapshot.localMarker)
                .putString(SYNC_MARKER, snapshot.syncMarker)
                .putString(ORDERING, array.toString())
                .apply();
    }

    /**
     * Forgets the stored ordering and its markers.
     */
    public static void clear() {
        preferences().edit().remove(LOCAL_MARKER).remove(SYNC_MARKER).remove(ORDERING).apply();
    }

    public static Map<String, String> loadMarkers() {
        String stored = preferences().getString(MARKERS, null);
        if (stored == null) {
            return null;
        }
        Map<String, String> markers = new HashMap<>();
        try {
            JSONObject object = new JSONObject(stored);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                markers.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            Logger.error(CoachMarkStorage.class, "LAUNCHER_LIB", "Stored markers are unreadable", e);
            return null;
        }
        return markers;
    }

    public static void saveMarkers(Map<String, String> markers) {
        preferences().edit().putString(MARKERS, new JSONObject(markers).toString()).apply();
    }

    public static HashMap<String, Boolean> loadPolicies(PolicyType type) {
        String stored = preferences().getString(POLICIES + type.name(), null);
        if (stored == null) {
            return null;
        }
        HashMap<String, Boolean> policies = new HashMap<>();
        try {
            JSONObject object = new JSONObject(stored);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                policies.put(key, object.getBoolean(key));
            }
        } catch (JSONException e) {
            Logger.error(CoachMarkStorage.class, "LAUNCHER_LIB", "Stored policies are unreadable", e);
            return null;
        }
        return policies;
    }

    public static void savePolicies(PolicyType type, Map<String, Boolean> policies) {
        preferences().edit().putString(POLICIES + type.name(), new JSONObject(policies).toString()).apply();
    }
}
