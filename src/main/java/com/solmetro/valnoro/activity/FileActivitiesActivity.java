/*
 * Loads a document's activity log from the server on a background task and shows it as a list,
 * shows an empty view, or closes the screen. The document name, workspace, guid and account come
 * from the starting Intent's extras, and with no extras the screen finishes at once. JSONParse
 * shows a non-cancelable spinner, retries the request until it gets a result, and onPostExecute
 * picks the outcome. onDestroy cancels a load that is still running.
 */
package com.solmetro.valnoro.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.adapter.FileActivitiesAdapter;
import com.solmetro.valnoro.storage.contentprovider.ServerDependentValues;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.json.GetDocumentActivityLogRequestJson;

import java.util.List;

/**
 * Implement the view for activities of file
 */
public class FileActivitiesActivity
        extends AbstractBaseRoboSherlockFragmentActivity
{
    /**
     * A failed attempt is followed by a wait, including the tenth, so ten failures spend up to 50
     * seconds waiting on top of request time.
     */
    private static final int MAX_ATTEMPTS = 10;
    private static final long WAIT_BETWEEN_ATTEMPTS = 5 * 1000; //in milliseconds - 5 sec.
    private String mGuid;
    private String mDocName;
    private String mWorkspace;
    private Account mAccount;
    private Context mContext;
    private FileActivitiesAdapter mFileActivitiesAdapter;
    /**
     * Kept so onDestroy can cancel it and dismiss its spinner.
     */
    private JSONParse mLoadTask;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, true);
        mContext = this;

        setContentView(R.layout.file_activities_layout);

        Intent intent = getIntent();
        mWorkspace = "";
        mGuid = "";
		if (intent.getExtras() == null) {
			finish();
			return;
		}
        // A missing key leaves the field null.
        mDocName = intent.getExtras().getString("document-name");
        mWorkspace = intent.getExtras().getString("workspace");
        mGuid = intent.getExtras().getString("guid");
        mAccount = (Account) intent.getExtras().get("account");

        setTitle(R.string.file_activities);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The load starts on every creation of the activity, so a recreated screen loads again.
        mLoadTask = new JSONParse();
        mLoadTask.execute();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // A load still running when the screen goes (a rotation starts its own) is cancelled and its
        // spinner goes with the screen's window.
        if (mLoadTask != null && mLoadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mLoadTask.cancel(true);
            // The outer class may read the inner task's private spinner directly.
            mLoadTask.mSpinner.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action bar's up arrow just closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refreshContent()
    {}

    private class JSONParse
            extends AsyncTask<String, String, PagingItemListJson>
    {
        private ProgressDialog mSpinner;
        private ValnoroSDKException mException = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mSpinner = new ProgressDialog(mContext);
            Resources res = mContext.getResources();
            String messageTitle = res.getString(R.string.loading_file_activities);
            mSpinner.setTitle(messageTitle);
            mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
            mSpinner.setIndeterminate(true);
            // The spinner blocks the screen until onPostExecute dismisses it.
            mSpinner.setCancelable(false);
            mSpinner.show();
        }

        @Override
        protected PagingItemListJson doInBackground(final String... params)
        {
            ValnoRoApiManager wdApiMgr = ValnoRoComponentManager.getValnoRoApiManager(FileActivitiesActivity.this,
                                                                                         mAccount);
            PagingItemListJson jObject = null;
            int currentAttempt = 0;
            // Loops until a result exists, the attempts are used up or the load is cancelled. Errors
            // other than the two handled codes are retried.
            while (currentAttempt++ < MAX_ATTEMPTS && jObject == null && !isCancelled())
            {

	            try {
		            // For server dependent request //
					if(mWorkspace.compareTo("0")==0 &&"ANDROID_APP".compareTo(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME))!=0) {
						GetDocumentActivityLogRequestJson getDocumentActivityLogRequestJson = new GetDocumentActivityLogRequestJson();
						getDocumentActivityLogRequestJson.setDocumentGuid(mGuid);
						getDocumentActivityLogRequestJson.setLastActionPerUser(false);
						getDocumentActivityLogRequestJson.setPageSize(-1);
						getDocumentActivityLogRequestJson.setPageNumber(-1);
						jObject = wdApiMgr.getWebOnlyApiClient().getActivityLog(getDocumentActivityLogRequestJson);
					}
					else {
						jObject = wdApiMgr.getWebOnlyApiClient().getActivityLog(mGuid, mWorkspace, false, null, null);
					}
	            } catch(ValnoroSDKException e){
		            // Codes 106 and 300 store an empty result, which ends the loop, and keep the
		            // exception for onPostExecute; any other code leaves the result null and the
		            // request is retried.
		            if (e.getErrorCode()==106 ||
                        e.getErrorCode()==300){
                        jObject= new PagingItemListJson();
		                mException = e;
                    }
                    WDLog.getLog().printStackTrace(e);
                }

                // Waits only when nothing was obtained. An interrupted wait (a cancelled load) is
                // logged and the loop ends.
                if (jObject == null)
                {
                    try
                    {
                        Thread.sleep(WAIT_BETWEEN_ATTEMPTS);
                    }
                    catch (final InterruptedException e)
                    {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }
            // Null means every attempt failed or the load was cancelled; a cancelled task does not
            // reach onPostExecute.
            return jObject;
        }

        @Override
        protected void onPostExecute(final PagingItemListJson jObject)
        {
	        // No result closes the screen; code 300 shows a not-found toast and closes; a total of
	        // zero shows the empty view; anything else fills the list with the log items and the
	        // document name.
	        mSpinner.dismiss();
            if (jObject == null)
            {
                FileActivitiesActivity.this.finish();
            }
            else
                if (mException != null && mException.getErrorCode() == 300)
                {
                    Toast.makeText(FileActivitiesActivity.this, R.string.document_not_found, Toast.LENGTH_LONG).show();
                    FileActivitiesActivity.this.finish();
                }
                else if(jObject.getTotal() == 0){

                    FileActivitiesActivity.this.findViewById(R.id.activities_list).setVisibility(View.GONE);
                    FileActivitiesActivity.this.findViewById(R.id.lay_empty).setVisibility(View.VISIBLE);

                }
                else
            {
                ListView activitiesList = (ListView) findViewById(R.id.activities_list);
                List items = jObject.getItems();
                mFileActivitiesAdapter = new FileActivitiesAdapter(FileActivitiesActivity.this, items, mDocName);
                activitiesList.setAdapter(mFileActivitiesAdapter);
            }
        }
    }
}
