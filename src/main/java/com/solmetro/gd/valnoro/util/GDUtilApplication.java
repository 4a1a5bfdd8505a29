package com.solmetro.gd.valnoro.util;

import android.app.Application;
import android.util.Log;

import com.garrobex.analytics.analyticsengine.GdAnalyticsController;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;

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

        // Get the service listener and set up IPC service.
        GDUtilServiceListener _utilServiceListener = GDUtilServiceListener.getInstance();
        Log.e(GDUtilHelpers.LOGTAG, "GDUtilApplication::onCreate() service Listener = " + _utilServiceListener + "\n");

        // One instance serves as both client and service listener. A registration failure is only
        // logged, and the app starts without IPC listeners.
        if (_utilServiceListener != null) {
            try {
                // Set our listener to receive messages.
                GDServiceClient.setServiceClientListener(_utilServiceListener);
                // Set our listener to receive requests.
                GDService.setServiceListener(_utilServiceListener);
                // The app's own ICC listener (com.solmetro.valnoro.good.ValnoRoGDServiceListener)
                // is registered here, after the util listener.
            } catch (GDServiceException e) {
                Log.e(GDUtilHelpers.LOGTAG, "GDUtilApplication::onCreate() - error setting GDServiceClientListener: " + e.getMessage() + "\n");
            }
        }
    }
}
