package com.solmetro.launcher.launchpad.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.solmetro.launcher.controller.AppInfo;
import com.solmetro.launcher.controller.ItemAction;
import com.solmetro.launcher.util.Router;

/**
 * An app on the launch pad, in the sections grid or in the favourites row.
 */
public class LaunchpadItem {
    private final AppInfo app;
    private boolean favorite;

    public LaunchpadItem(AppInfo app, boolean favorite) {
        this.app = app;
        this.favorite = favorite;
    }

    public AppInfo getApp() {
        return app;
    }

    public String getTitle() {
        return app.getName();
    }

    public Drawable getIcon() {
        return app.getIcon();
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public ItemAction getAction() {
        return new ItemAction() {
            @Override
            public void perform(Activity activity) {
                Router.open(app.getPackageName(), activity);
            }
        };
    }
}
