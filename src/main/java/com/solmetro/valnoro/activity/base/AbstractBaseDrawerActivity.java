package com.solmetro.valnoro.activity.base;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.WhatIsNewActivity;
import com.solmetro.valnoro.adapter.AccountListAdapter;
import com.solmetro.valnoro.adapter.NavigationListAdapter;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.solmetro.valnoro.watchdoxapi.ValnoRoSharedPrefKeys;

/**
 * Base of the screens with the left navigation drawer: the account switcher and the navigation
 * list (home, workspaces, inbox, ... settings). The screen's own content is put into a
 * DrawerLayout by mySetContentView.
 */
public abstract class AbstractBaseDrawerActivity extends GoodAppCompatActivity {

    /**
     * Set by a subclass while the drawer is open to have doOnDrawerClose() run once it closes.
     */
    protected boolean doOnDrawerClose = false;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout mLeftPane;
    private ListView mAccountList;
    private ListView mNavList;
    private AccountListAdapter mAccountListAdapter;
    private NavigationListAdapter mNavListAdapter;

    /**
     * Puts the content view that is set now into a DrawerLayout with the left pane beside it. Without
     * a drawer the left pane stays locked closed. A second call keeps the first drawer.
     */
    protected void mySetContentView(boolean hasDrawer) {
        if (mDrawerLayout == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            View screen = content.getChildAt(0);
            if (screen == null) {
                return;
            }
            content.removeView(screen);
            mDrawerLayout = new DrawerLayout(this);
            mDrawerLayout.addView(screen, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mLeftPane = new LinearLayout(this);
            mLeftPane.setOrientation(LinearLayout.VERTICAL);
            mLeftPane.setBackgroundColor(getResources().getColor(R.color.light_gray));
            mLeftPane.setClickable(true);
            DrawerLayout.LayoutParams paneParams = new DrawerLayout.LayoutParams(
                    (int) (280 * getResources().getDisplayMetrics().density), ViewGroup.LayoutParams.MATCH_PARENT);
            paneParams.gravity = GravityCompat.START;
            mDrawerLayout.addView(mLeftPane, paneParams);
            content.addView(mDrawerLayout);

            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    refreshDrawer();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    if (doOnDrawerClose) {
                        doOnDrawerClose = false;
                        doOnDrawerClose();
                    }
                }
            };
            mDrawerLayout.addDrawerListener(mDrawerToggle);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            mDrawerToggle.syncState();
        }
        leftPaneLock(!hasDrawer);
    }

    /**
     * Fills the left pane: the accounts on top, the navigation list under them.
     */
    protected void addLeftDrawerView() {
        if (mLeftPane == null) {
            mySetContentView(true);
        }
        if (mLeftPane == null || mNavList != null) {
            return;
        }
        mAccountList = new ListView(this);
        mAccountListAdapter = new AccountListAdapter(this, mAccountList);
        mAccountList.setAdapter(mAccountListAdapter);
        mLeftPane.addView(mAccountList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mAccountListAdapter.setListViewHeightBasedOnChildren(mAccountList);

        mNavList = new ListView(this);
        mNavList.setAdapter(getNavListAdapter());
        mLeftPane.addView(mNavList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public NavigationListAdapter getNavListAdapter() {
        if (mNavListAdapter == null) {
            mNavListAdapter = new NavigationListAdapter(this);
        }
        return mNavListAdapter;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Opens the drawer when it is closed and not locked; with onlyAtRoot, only on a root screen.
     * Returns whether it opened the drawer.
     */
    public boolean openDrawerIfClosed(boolean onlyAtRoot) {
        if (mDrawerLayout == null || isDrawerOpen() || (onlyAtRoot && !isRoot())
                || mDrawerLayout.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_UNLOCKED) {
            return false;
        }
        mDrawerLayout.openDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Locks the left pane closed, or unlocks it.
     */
    public void leftPaneLock(boolean lock) {
        if (mDrawerLayout != null) {
            if (lock) {
                closeDrawer();
            }
            mDrawerLayout.setDrawerLockMode(lock ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Shows the left pane's lists again from their adapters.
     */
    public void refreshLeftPane() {
        if (mAccountListAdapter != null) {
            mAccountListAdapter.notifyDataSetChanged();
            mAccountListAdapter.setListViewHeightBasedOnChildren(mAccountList);
        }
        getNavListAdapter().notifyDataSetChanged();
    }

    /**
     * Redraws the left pane's rows (the navigation list calls it once its items are rebuilt).
     */
    public void refreshDrawer() {
        if (mNavList != null) {
            mNavList.invalidateViews();
        }
        if (mAccountList != null) {
            mAccountList.invalidateViews();
        }
    }

    /**
     * True on a screen at the top of the navigation (home, a workspace list).
     */
    public boolean isRoot() {
        return false;
    }

    /**
     * Runs once the drawer has closed when doOnDrawerClose was set.
     */
    protected void doOnDrawerClose() {
    }

    /**
     * Once for each version of the app: shows what is new in it.
     */
    protected void handleWhatsNew() {
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String shownFor = ValnoroSDKUtils.getSharedPreferences(this).getString(ValnoRoSharedPrefKeys.CURRENT_VERSION, null);
            if (version != null && !version.equals(shownFor)) {
                ValnoroSDKUtils.getSharedPreferences(this).edit().putString(ValnoRoSharedPrefKeys.CURRENT_VERSION, version).commit();
                startActivity(new Intent(this, WhatIsNewActivity.class));
            }
        } catch (PackageManager.NameNotFoundException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }
}
