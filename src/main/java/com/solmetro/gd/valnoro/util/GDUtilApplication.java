package com.solmetro.gd.valnoro.util;

import android.app.Application;
import android.util.Log;

import com.garrobex.analytics.analyticsengine.GdAnalyticsController;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.LauncherButton;
import com.solmetro.launcher.service.bis.BisControllerProvider;
import com.solmetro.valnoro.good.ValnoRoGDServiceListener;

import java.util.Collections;

/**
 * GDUtilApplication class overrides the onCreate method of the Application object
 * and sets up the application state and service listeners.
 */
public class GDUtilApplication extends Application
{
    /* (non-Javadoc)
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // The model gets its context before it is registered as the state listener, so its
        // callbacks can use it.
        GDUtilModel gdUtilAppModel = GDUtilModel.getInstance();
        gdUtilAppModel.setContext(this);

        // Set up the state lister with Good runtime.
        GDAndroid.getInstance().setGDStateListener(gdUtilAppModel);
        // The analytics engine hears the container's state broadcasts.
        GdAnalyticsController.getInstance().registerAppStateReceiver();
        // The launcher's security status follows the BIS entitlement and status that it reports.
        GdAnalyticsController.getInstance().setStatusListener(BisControllerProvider.get());
        // The launcher library: its button on every screen of the app (none excluded).
        HostingApp.getInstance().initialize(this);
        LauncherButton.initForApplication(this, Collections.<Class>emptyList(),
                LauncherButton.ActivitiesTargetingMethod.Exclusive);

        // Get the service listener and set up IPC service: the app's listener, which hands each
        // call on to the util listener (GDUtilServiceListener), as the container keeps one of each kind.
        ValnoRoGDServiceListener _utilServiceListener = ValnoRoGDServiceListener.getInstance();
        _utilServiceListener.setContext(this);
        Log.e(GDUtilHelpers.LOGTAG, "GDUtilApplication::onCreate() service Listener = " + _utilServiceListener + "\n");

        // One instance serves as both client and service listener. A registration failure is only
        // logged, and the app starts without IPC listeners.
        if (_utilServiceListener != null) {
            try {
                // Set our listener to receive messages.
                GDServiceClient.setServiceClientListener(_utilServiceListener);
                // Set our listener to receive requests.
                GDService.setServiceListener(_utilServiceListener);
            } catch (GDServiceException e) {
                Log.e(GDUtilHelpers.LOGTAG, "GDUtilApplication::onCreate() - error setting GDServiceClientListener: " + e.getMessage() + "\n");
            }
        }
    }
}
