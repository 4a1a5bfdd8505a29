package com.solmetro.valnoro.async;

import android.os.AsyncTask;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.UserDataJson;

/**
 * Reads the user data from the web client off the UI thread, where a server call may not run, for
 * a screen that refreshes it on resume. onPostExecute gets it, or null when the call failed.
 */
public abstract class WebUserDataTask extends AsyncTask<Void, Void, UserDataJson> {

    @Override
    protected UserDataJson doInBackground(Void... params) {
        try {
            return ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().getUserData();
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }
}
