package com.solmetro.launcher.controller;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The container's applications that offer the launcher service, this application left out.
 */
public class AppRegistry {
    static final String LAUNCHER_SERVICE = "com.solmetro.gdservice.launcher";
    static final String LAUNCHER_SERVICE_VERSION = "1.0.0.0";

    private List<AppInfo> apps = Collections.emptyList();

    public Collection<AppInfo> getApps() {
        return apps;
    }

    void load() {
        List<AppInfo> loaded = new ArrayList<>();
        String ownPackage = HostingApp.getInstance().getContext().getPackageName();
        List<GDServiceProvider> providers = GDAndroid.getInstance().getServiceProvidersFor(LAUNCHER_SERVICE,
                LAUNCHER_SERVICE_VERSION, GDServiceType.GD_SERVICE_TYPE_APPLICATION);
        for (GDServiceProvider provider : providers) {
            if (ownPackage.equals(provider.getAddress())) {
                continue;
            }
            Drawable icon = provider.getIcon() == null ? null
                    : new BitmapDrawable(HostingApp.getInstance().getContext().getResources(), provider.getIcon());
            loaded.add(new AppInfo(provider.getAddress(), provider.getAddress(), provider.getName(), 0, icon));
        }
        Logger.info(AppRegistry.class, "LAUNCHER_LIB", "Apps loaded: " + loaded.size());
        apps = loaded;
    }
}
