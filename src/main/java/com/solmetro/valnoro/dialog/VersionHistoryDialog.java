/*
 * Shows a dialog listing earlier versions of one file and lets the user view a selected version or
 * make it the current one. Calling show() does not display the dialog right away. It starts
 * VersionHistoryTask, which fetches the version list off the main thread behind a spinner. Its
 * onPostExecute then fills in the list or an error message, attaches the buttons, and only after
 * that calls the superclass show through showDialog. Both action buttons share one listener, which
 * reads the adapter's selected position. Setting a version as current runs
 * SetAsCurrentVersionTask, which asks the activity to refresh when the server reports full
 * success.
 */
package com.solmetro.valnoro.dialog;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.FolderAndDocumentListActivity;
import com.solmetro.valnoro.adapter.VersionHistoryAdapter;
import com.solmetro.valnoro.model.WDFile;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.json.DocumentVersionJson;

import java.util.List;

public class VersionHistoryDialog extends AlertDialog
{
    private WDFile mFile;
    private FolderAndDocumentListActivity mActivity;
    private View mContentView;
    private VersionHistoryClickListener mButtonListener;
    /**
     * These alias AlertDialog's negative and positive button slots, so onClick tells the two
     * actions apart by the which value the dialog passes in.
     */
    private static int BUTTON_VIEW = BUTTON_NEGATIVE;
    private static int BUTTON_SET_AS_CURRENT = BUTTON_POSITIVE;

    private VersionHistoryAdapter mVersionHistoryAdapter;

	private Account mAccount;

    public VersionHistoryDialog(FolderAndDocumentListActivity activity, WDFile file, Account account)
    {
        super(activity);
        mActivity = activity;
        mFile = file;
		mAccount = account;

        LayoutInflater factory;
        factory = activity.getLayoutInflater();
        mContentView = factory.inflate(R.layout.version_history_dialog, null);
        this.setView(mContentView);
        setTitle(mActivity.getString(R.string.previous_versions));

        ImageView imageView = (ImageView) mContentView.findViewById(R.id.file_icon);
        imageView.setImageResource(ValnoroUtils.getIconResourceIDFromFileName(getContext(), mFile.getFilename(),
                ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));

		TextView textView = (TextView) mContentView.findViewById(R.id.file_name);
		textView.setText(mFile.getFilename());
		
		textView = (TextView) mContentView.findViewById(R.id.file_updated_date);
		textView.setText(DateFormat.getMediumDateFormat(mActivity).format(mFile.getLastUpdateDate())+"  |  ");
		
		textView = (TextView) mContentView.findViewById(R.id.file_last_updater);
		String lastUpdatedBy = mFile.getLastVersionUploaderUserAddress();
		// Falls back to the sender when the file has no last-version uploader address.
		lastUpdatedBy = (lastUpdatedBy != null) ? lastUpdatedBy : mFile.getSender();
		textView.setText(lastUpdatedBy);

		// The listener is created here but attached to buttons only after the version list has
		// loaded.
		mButtonListener = new VersionHistoryClickListener();
    }

    public void updateDialogButtons(boolean currentVersion) {
        if (currentVersion) {
            this.getButton(BUTTON_SET_AS_CURRENT).setEnabled(false);
        } else {
            this.getButton(BUTTON_SET_AS_CURRENT).setEnabled(true);
        }
    }

    private class VersionHistoryClickListener implements OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The buttons that use this listener are added only in the branch that also creates
			// mVersionHistoryAdapter, so the adapter is already set whenever this runs.
			int position = mVersionHistoryAdapter.getSelectedPosition();
            DocumentVersionJson versionJson = (DocumentVersionJson) mVersionHistoryAdapter.getItem(position);
			if ( which == BUTTON_VIEW ) {
                // The current version can always be viewed. An older version needs download
                // permission on the file; without it, a permission request dialog opens for the
                // file's guid and account.
                if (versionJson.isIsCurrentVersion() || mFile.getPermissionsJson().getDownload()) {
                    mActivity.handleViewDocumentFromVersionHistoryDialog(mFile, versionJson);
                } else {
                    CommonExceptionHandler.showRequestPermissionDialog(mActivity, null, true, mFile.getGuid(), null, null, mAccount);
                }
			} else {
                if ( which == BUTTON_SET_AS_CURRENT ) {
                    // A new task is made on each click because an AsyncTask instance can be
                    // executed only once.
                    new SetAsCurrentVersionTask(versionJson).execute();
                }
            }
			return;
		}
	}
	
	private class SetAsCurrentVersionTask extends AsyncTask<Void, Void, Boolean>
	{
		private DocumentVersionJson mVersionJson = null;

		SetAsCurrentVersionTask (DocumentVersionJson versionJson)
		{
			mVersionJson = versionJson;
		}

		@Override
		protected Boolean doInBackground(Void... arg0)
		{
			Boolean result = Boolean.FALSE;
			ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(mActivity, mAccount);
			try
			{
				// The result is true only when the server reports full success. An SDK exception
				// is logged and leaves FALSE, so the activity is not refreshed.
				result = apiManager.getWebOnlyApiClient().setDocumentCurrentVersion(mFile.getGuid(), mVersionJson.getVersionUuid()).isFullSuccess();
			}
			catch (ValnoroSDKException e)
			{
				WDLog.getLog().printStackTrace(e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				mActivity.OnAsyncRefresh();
			}
		}
	}

	private class VersionHistoryTask extends AsyncTask<String, String, ItemListJson>
	{
		private ProgressDialog mSpinner;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			Resources res = mActivity.getResources();
            mSpinner = new ProgressDialog(mActivity);
			mSpinner.setTitle(res.getString(R.string.loading_previous_versions));
			mSpinner.setMessage(res.getString(R.string.composer_spinner_body_text));
			mSpinner.setIndeterminate(true);
			// The user cannot dismiss the spinner; onPostExecute dismisses it on every outcome.
			mSpinner.setCancelable(false);
			mSpinner.show();
		}

        @Override
        protected ItemListJson doInBackground(String... strings) {
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(mActivity, mAccount);

            ItemListJson historyList = null;
            try {
                historyList = apiManager.getWebOnlyApiClient().getDocumentVersionInfo(mFile.getGuid());
            } catch (ValnoroSDKException e) {
                // error code 106: no previous versions, show an empty list
                if (e.getErrorCode() == 106)
                {
                    historyList = new PagingItemListJson();
                }
                WDLog.getLog().printStackTrace(e);
            }

            // Any SDK error other than 106 leaves this null, and onPostExecute turns null into the
            // error message view.
            return historyList;
        }

		@Override
		protected void onPostExecute(ItemListJson historyList)
		{

			mSpinner.dismiss();

            ListView lv = (ListView) mContentView.findViewById(R.id.version_history_list);

            // For null, the list is hidden, the error text is shown, and the only button is an OK
            // with no listener, which just closes the dialog.
            if (historyList == null) {
                ((TextView)mContentView.findViewById(R.id.error_message)).setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
                setButton(BUTTON_POSITIVE, mActivity.getString(R.string.ok), (OnClickListener) null);
            } else {

            	List list = historyList.getItems();
                mVersionHistoryAdapter = new VersionHistoryAdapter(mActivity, VersionHistoryDialog.this, list, mFile.getGuid());
                lv.setAdapter(mVersionHistoryAdapter);
                // Cancel has no listener, so it only closes the dialog.
                setButton(BUTTON_NEUTRAL, mActivity.getString(R.string.cancel), (OnClickListener) null);
                setButton(BUTTON_VIEW, mActivity.getString(R.string.view), mButtonListener);
                setButton(BUTTON_SET_AS_CURRENT, mActivity.getString(R.string.version_set_as_current), mButtonListener);
            }
            // The dialog is shown in both branches, either with the list or with the error.
            showDialog();
		}
		
	}

    @Override
    public void show() {
        // Starts the load instead of showing the dialog; the dialog appears later from the task's
        // onPostExecute.
        new VersionHistoryTask().execute();
    }

    /**
     * Calls AlertDialog's own show and bypasses the override above, which would otherwise start
     * another load.
     */
    private void showDialog() {
        super.show();
    }
}
