/*
 * Shows a sign-in form for the connector named in the launching intent and reports RESULT_OK once
 * the server accepts the credentials. The sign-in button checks that both fields are filled, then
 * starts a background task that shows a spinner, signs in to the workspace and lists its matters.
 * The task then either finishes the activity or shows a toast chosen from the error code and the
 * current network flag. That flag is shared by the click handler and the task's completion step,
 * and the network receiver updates it only between onResume and onPause.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.events.NetworkStateReceiver;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapi.communication.NetworkHelper;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.CreateiManageWorkspaceCredentialsJson;
import com.valnoro.api.sdk.json.ListRoomsByTypeJson;
import com.valnoro.good.EditText;

public class IManageLoginActivity extends AbstractBaseRoboSherlockFragmentActivity implements NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * Set from the intent in init and sent with both the sign-in request and the matters request.
     */
    private String mConnectorGUID;
    private NetworkStateReceiver networkStateReceiver;
    private Context mContext;
    /**
     * Boxed and compared with equals in the network callbacks, so it must be non-null before the
     * receiver is registered; onCreate sets it to true first.
     */
    private Boolean mIsNetworkAvailable;
    private Account mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        mContext = this;
        getSupportActionBar().hide();
        setContentView(R.layout.imanage_login_layout);
        mIsNetworkAvailable = true;
        networkStateReceiver = new NetworkStateReceiver();
        // The listener is attached once here, but callbacks arrive only while the receiver is
        // registered in onResume.
        networkStateReceiver.addListener(this);
        init();
    }

    private void init() {
        // Assumes the intent carries extras; "title", "connector_guid" and "account" are all read
        // from that bundle.
        String connectorName = getIntent().getExtras().getString("title");
        mConnectorGUID = getIntent().getExtras().getString("connector_guid");
        mAccount = (Account) getIntent().getExtras().get("account");
        // finish() does not return from init, so the title and click listener below are still set
        // up before the activity closes.
        if (connectorName == null || mConnectorGUID == null)
            finish();
        TextView title = (TextView) findViewById(R.id.connector_name);
        title.setText(connectorName);
        findViewById(R.id.sign_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = ((EditText) findViewById(R.id.username)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();
                // An empty field sends no request; when the network flag is false the offline
                // message replaces the credentials prompt.
                if (userName.isEmpty() || password.isEmpty()) {
                    if (mIsNetworkAvailable) {
                        Toast.makeText(mContext, R.string.auth_credentials_required, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.so_upload_after_upload_error, Toast.LENGTH_LONG).show();
                    }
                } else {
                    tryToAuthenticate(userName, password);
                }
            }
        });
    }

    private void tryToAuthenticate(final String userName, final String password) {
        // Run on the thread pool executor, so it does not wait behind other tasks on the default
        // serial executor.
        new AsyncTask<Void, Void, Boolean>() {
            private ProgressDialog spinner;
            // Stays 0 unless a ValnoroSDKException is caught. onPostExecute reads it on the UI
            // thread after doInBackground has finished.
            private int errorCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                spinner = new ProgressDialog(mContext);
                spinner.setTitle(null);
                spinner.setMessage(getResources().getString(R.string.authentication_dialog_title));
                // Not cancelable, so the form cannot be used again until onPostExecute dismisses
                // it.
                spinner.setCancelable(false);
                spinner.show();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                ValnoroSDKException exception;
                try {
                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
                    CreateiManageWorkspaceCredentialsJson signInJson = new CreateiManageWorkspaceCredentialsJson();
                    signInJson.setExternalRepositoryUuid(mConnectorGUID);
                    signInJson.setUserName(userName);
                    signInJson.setPassword(password);
                    // Matters are listed only after signInWorkspace returns without throwing. A
                    // ValnoroSDKException from either call ends in failure, and only both
                    // succeeding gives RESULT_OK.
                    valnoRoApiManager.getWebOnlyApiClient().signInWorkspace(signInJson);

                    ListRoomsByTypeJson listRoomsByTypeJson = new ListRoomsByTypeJson();
                    listRoomsByTypeJson.setExternalRepositoryUuid(mConnectorGUID);
                    valnoRoApiManager.getSyncedCacheApiClient().listMatters(listRoomsByTypeJson);

                    return true;
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                    exception = e;
                    // Only ValnoroSDKException is caught here; any other exception is not handled
                    // in this method.
                    errorCode = exception.getErrorCode();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                spinner.dismiss();
                if (success) {
                    IManageLoginActivity.this.setResult(RESULT_OK);
                    IManageLoginActivity.this.finish();
                } else {
                    // The flag is read when the task completes, not when it started.
                    if (mIsNetworkAvailable) {
                        // Error code 10600 selects the server error message; any other caught code
                        // is shown as invalid credentials.
                        if (errorCode == 10600) {
                            Toast.makeText(mContext, R.string.authentication_server_error_message, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(mContext, R.string.invalid_login_credentials, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, R.string.so_upload_after_upload_error, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so broadcasts are received only while the
        // activity is in the foreground.
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void networkAvailable() {
        // NetworkHelper is told only when the state changes; repeated broadcasts with the same
        // state just reassign the flag.
        if (!mIsNetworkAvailable.equals(true))
            NetworkHelper.setServerReachable(this, true);
        mIsNetworkAvailable = true;
    }

    @Override
    public void networkUnavailable() {
        if (!mIsNetworkAvailable.equals(false))
            NetworkHelper.setServerReachable(this, false);
        mIsNetworkAvailable = false;
    }
}
