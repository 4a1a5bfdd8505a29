/*
 * Shows each active account as a list row with its mail address and server, marks the current one
 * and switches the active account after the user confirms. getView builds rows from the account
 * array loaded once in the constructor, while getCount reloads the active account name on each
 * call, so notifyDataSetChanged after a switch moves the check mark. A switch runs in an AsyncTask
 * that closes the app's other tasks, clears uploads and cached components and sets the new
 * account, then relaunches LaunchActivity with it and finishes the current activity.
 * setListViewHeightBasedOnChildren sets the list's height to the sum of all rows and dividers.
 */
package com.solmetro.valnoro.adapter;

import android.accounts.Account;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.LaunchActivity;
import com.solmetro.valnoro.activity.base.AbstractBaseListActivity;
import com.solmetro.valnoro.activity.base.ValnoRoActivityListener;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.common.ResultCode;
import com.solmetro.valnoro.model.ValnoroNotificationManager;
import com.solmetro.valnoro.service.download.BackgroundUpdateManager;
import com.solmetro.valnoro.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.solmetro.valnoro.upload.UploadManager;
import com.solmetro.valnoro.utils.CommonExceptionHandler;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseAdapter {

	private AppCompatActivity mActivity;
	/**
	 * Name of the active account, reloaded by getCount; it stays empty when no account is active.
	 */
	private String mActiveAccountName = "";
	/**
	 * Per adapter, so each adapter inflates rows with its own activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Loaded once, so accounts added or removed later don't appear until a new adapter is made.
	 */
	private Account[] mAccountList;
	private Account mActiveAccount = null;
	private ListView mListView;
	/**
	 * Reset to SUCCESS before each switch and read afterwards to choose between showing the error
	 * and relaunching.
	 */
	private ResultCode lastResult = ResultCode.SUCCESS;

	public AccountListAdapter(AppCompatActivity activity, ListView listView) {
		mActivity = activity;		
		mAccountList = ValnoRoAccountManager.getActiveAccountList(mActivity);
		mListView = listView;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mActiveAccount = ValnoRoAccountManager
				.getActiveAccount(mActivity);
		if (mActiveAccount != null)
			mActiveAccountName = mActiveAccount.name;
	}

	/**
	 * Reloads the active account on each call so the check marks follow a switch; the count still
	 * comes from the fixed array.
	 */
	@Override
	public int getCount() {
		mActiveAccount = ValnoRoAccountManager
				.getActiveAccount(mActivity);
		if (mActiveAccount != null)
			mActiveAccountName = mActiveAccount.name;

		return mAccountList.length;
	}

	@Override
	public Object getItem(int position) {
		return mAccountList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		View rowView;
		final Account account = mAccountList[position];
		// Each call inflates a fresh row; convertview is not reused.
		rowView = inflater.inflate(R.layout.account_row_layout, null);
		TextView account_user_text = (TextView) rowView
				.findViewById(R.id.account_user_email);
		TextView server_text = (TextView) rowView
				.findViewById(R.id.account_server);
		final CheckBox imageAccount_V = (CheckBox) rowView
				.findViewById(R.id.current_account_v);

		String accountName = account.name;
		String mail = ValnoRoAccountManager
				.getMailFromAccountName(mActivity, accountName);
		String server = ValnoRoAccountManager
				.getServerFromAccountName(mActivity, accountName);
		account_user_text.setText(mail);
		server_text.setText(server);
		
		// The mark appears only with at least two accounts; with one, the box is hidden below
		// anyway.
		boolean selected = (accountName.compareTo(mActiveAccountName) == 0 && mAccountList.length > 1);
		imageAccount_V.setChecked(selected);
		
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmSwitchUser(account);
			}
		});

		imageAccount_V.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The click has already flipped the box, so flipping it back keeps the mark on the
				// active account until a switch really happens.
				imageAccount_V.setChecked(!imageAccount_V.isChecked());
				confirmSwitchUser(account);
			}
		});

		if (mAccountList.length < 2)
			imageAccount_V.setVisibility(View.GONE);

		return rowView;
	}

	/**
	 * Example: three rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304; every row is
	 * inflated again through getView to be measured.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		int totalHeight = 0;
		for (int i = 0; i < getCount(); i++) {
			View view = getView(i, null, listView);
			view.measure(0, 0);
			totalHeight += view.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Nothing happens for the active account. The message is a format string filled with the
	 * target's mail and server, with notes added on API 21 and above when the app has more than
	 * one task or annotations still await sync.
	 */
	public void confirmSwitchUser(final Account accountToSwitch) {
		final Context context = mActivity;

		if (accountToSwitch.name.compareTo(mActiveAccountName) == 0)
			return;

		AlertDialog dlg = new AlertDialog.Builder(context).create();
		String baseDlgMessage = context.getResources().getString(
				R.string.switch_account_confirm_message);

		// ActivityManager.getAppTasks exists only from API 21.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am.getAppTasks().size() > 1 ) {
				baseDlgMessage = baseDlgMessage + "\n\n" + context.getResources().getString(R.string.switch_account_warning_open_files_message);
			}
			ArrayList<String> pendingAnnotations = DocumentAnnotationsDataHelper.getDocumentGuidList(context);
			if(!(pendingAnnotations == null || pendingAnnotations.isEmpty())) {
				baseDlgMessage = baseDlgMessage+ "\n\n" + context.getResources().getString(R.string.permission_full_access_only_note) + " " + context.getResources().getString(R.string.annotation_synnc_pending_sign_out_message);
			}
		}


		String msg = baseDlgMessage;
		msg = String.format(
				msg,
				ValnoRoAccountManager.getMailFromAccountName(context, accountToSwitch.name),
				ValnoRoAccountManager.getServerFromAccountName(context, accountToSwitch.name));

		// The upload note is added after formatting, so its text is used as it is.
		if(UploadManager.getUploadManager(context).hasUploadTasks()) {
			msg += context.getResources().getString(R.string.switch_upload_note);
		}

		dlg.setMessage(msg);
		dlg.setCanceledOnTouchOutside(false);
		// Confirming dismisses the dialog and starts the switch; cancelling only dismisses it.
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.sign_in),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switchUser(accountToSwitch);
					}
				});
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		dlg.show();

	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the background account change.
	 */
	private void switchUser(final Account accountToSwitch) {
		new AsyncTask<Account, Void, Boolean>() {
			Account account;
			private ProgressDialog mProgressDialog;

			@Override
			protected void onPreExecute() {
				lastResult = ResultCode.SUCCESS;
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setMessage(mActivity
						.getString(R.string.switching_accounts));
				mProgressDialog.show();
			}

			@Override
			protected Boolean doInBackground(Account... params) {
				account = params[0];
				try {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
						ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
						List<ActivityManager.AppTask> tasks = am.getAppTasks();
						// Every app task except the one hosting this activity is finished and
						// removed.
						if(tasks.size() > 1) {
							for (ActivityManager.AppTask task: tasks) {
								if(task.getTaskInfo().id != mActivity.getTaskId()) {
									task.finishAndRemoveTask();
								}
							}
						}
					}
					// Uploads and notification registration are cleared before the active account
					// changes; the component cache and caching for the new account are stopped
					// after.
					UploadManager.getUploadManager(mActivity).clearAll();
					ValnoroNotificationManager.getInstance(mActivity).unRegisterAccount();
					ValnoRoAccountManager.setActiveAccount(account, mActivity);
					ValnoRoComponentManager.clear();
					BackgroundUpdateManager.getBackgroundUpdateManager(mActivity, account, null).stopCaching();
				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean succeeded) {
				mProgressDialog.hide();
				// Makes getCount reload the new active account so the check mark moves.
				notifyDataSetChanged();
				if (mActivity instanceof AbstractBaseListActivity) {
					NavigationListAdapter.clearSelections();
				}

				// Uses the same "activeAccount" extra key as
				// ValnoRoActivityProxyImpl.addIntentParams.
				Intent loginIntent = new Intent(mActivity, LaunchActivity.class);
				loginIntent.putExtra("activeAccount", account);
				mProgressDialog.dismiss();

				// The host activity must implement ValnoRoActivityListener for this cast; the
				// error is shown instead of relaunching.
				if (lastResult == ResultCode.INVALID_OAUTH_GRANT) {
					CommonExceptionHandler.handleError(mActivity,
							ResultCode.INVALID_OAUTH_GRANT,
							(ValnoRoActivityListener)mActivity);
					return;
				}

				// Finishing after the launch keeps the back key from returning to the old
				// account's screen.
				mActivity.startActivity(loginIntent);
				mActivity.finish();
			}
		}.execute(accountToSwitch);
	}
	
}
