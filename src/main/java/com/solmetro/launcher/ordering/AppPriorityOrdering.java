/*
 * Orders apps by a fixed priority table and places apps not in the table after it, in their input
 * order. rank gives each app a priority and groups apps by priority in a TreeMap, so the groups
 * iterate in ascending priority. It then flattens them into one list and returns a ranker that
 * reports an app's position in that list. Apps in the table get priorities 1 to 33. Other apps get
 * 500 upward, and apps whose package name starts with webapp: in any letter case get 1000 upward.
 */
package com.solmetro.launcher.ordering;

import com.solmetro.launcher.controller.AppInfo;
import com.solmetro.launcher.controller.AppKey;
import com.solmetro.launcher.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppPriorityOrdering implements OrderingStrategy{
    /**
     * Each unlisted app advances one of these counters, and they are never reset, so a second rank
     * call on the same instance continues the numbering. The 500 and 1000 ranges stay apart only
     * while this instance numbers fewer than 500 other apps.
     */
    private int webAppCounter = 1000;
    private int otherCounter = 500;

    /**
     * Keyed by package name together with app type, so one package can hold different slots for
     * different types.
     */
    public static final Map<AppKey, Integer> priorities = new HashMap<AppKey, Integer>() {{
        put(new AppKey("com.solmetro.gcs",1), 1);
        put(new AppKey("com.garrobex.gd.tasks",1), 2 );
        put(new AppKey("com.garrobex.gd.notes",1), 3);
        put(new AppKey("com.solmetro.gcs",3), 4);
        put(new AppKey("com.solmetro.gcs.g3.enterprise",1), 5);
        put(new AppKey("com.garrobex.gd.tasks.enterprise",1), 6);
        put(new AppKey("com.garrobex.gd.notes.enterprise",1), 7);
        put(new AppKey("com.solmetro.gcs.g3.enterprise",3), 8);
        put(new AppKey("com.solmetro.eagoodconnect",0), 9);
        put(new AppKey("com.solmetro.goodconnect",0), 10);
        put(new AppKey("com.solmetro.goodconnect2.enterprise",0), 11);
        put(new AppKey("com.solmetro.goodaccess.enterprise",1), 12);
        put(new AppKey("com.solmetro.gdgma",1), 13);
        put(new AppKey("com.solmetro.launcher.internal", 6), 14);
        put(new AppKey("com.solmetro.gdgma",3), 15);
        put(new AppKey("com.solmetro.goodaccess.enterprise",3), 16);
        put(new AppKey("com.solmetro.gcs",2), 17);
        put(new AppKey("com.garrobex.gd.tasks",2), 18);
        put(new AppKey("com.garrobex.gd.notes",2), 19);
        put(new AppKey("com.solmetro.gcs.g3.enterprise",2), 20);
        put(new AppKey("com.garrobex.gd.tasks.enterprise",2), 21);
        put(new AppKey("com.garrobex.gd.notes.enterprise",2), 22);
        put(new AppKey("com.solmetro.gdgma",2), 23);
        put(new AppKey("com.solmetro.goodaccess.enterprise",2), 24);
        put(new AppKey("com.solmetro.android.gdagent",0), 25);
        put(new AppKey("com.solmetro.goodshare",0), 26);
        put(new AppKey("com.solmetro.goodshare.enterprise",0), 27);
        put(new AppKey("com.solmetro.valnoro",0), 28);
        put(new AppKey("com.solmetro.valnoro.enterprise",0), 29);
        put(new AppKey("com.rim.mobilefusion.client",1), 30);
        put(new AppKey("com.rim.mobilefusion.client.dev",1), 31);
        put(new AppKey("com.garrobex.protect",1), 32);
        put(new AppKey("com.garrobex.protect.enterprise",1), 33);

    }};


    private Integer priorityOf(AppInfo app) {
        AppKey key = new AppKey(app.getPackageName(), app.getType());
        Integer priority = null;
        if (priorities.containsKey(key)) {
            priority =  priorities.get(key);
        } else if (app.getPackageName().toLowerCase().startsWith("webapp:".toLowerCase())){
            priority = webAppCounter;
            webAppCounter++;
        } else {
            priority = otherCounter;
            otherCounter++;
        }
        return priority;
    }

    private void addToGroup(Map<Integer, List<AppInfo>> groups, AppInfo app) {
        Integer priority = priorityOf(app);
        List<AppInfo> appGroup;
        // Only apps from the table can share a priority, so a group with several apps holds
        // repeats of one table key, in input order.
        if (groups.containsKey(priority)) {
            appGroup = groups.get(priority);
        } else {
            appGroup = new ArrayList<>();
        }

        appGroup.add(app);
        groups.put(priority, appGroup);
    }


    @Override
    public OrderRanker rank(List<AppInfo> apps) {
        Map<Integer, List<AppInfo>> groups = new TreeMap<>();
        for (AppInfo item: apps) {
            addToGroup(groups, item);
        }
        final List<AppInfo> ordered = CollectionUtils.flatten(groups.values(), new ArrayList<AppInfo>());
        return new OrderRanker() {
            @Override
            public Integer rankOf(AppInfo app) {
                // Example: X (not in the table), webapp:mail and a table app with priority 3 get
                // 500, 1000 and 3. ordered is then table app, X, webapp:mail, with ranks 0, 1 and
                // 2. An app not passed to rank gets -1 from indexOf.
                return ordered.indexOf(app);
            }
        };

    }
}
