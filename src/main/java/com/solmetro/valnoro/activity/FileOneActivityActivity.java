/*
 * Shows one activity-log record for a document, using the file name and a serialized log record
 * taken from the launching intent's extras, and closes itself if the intent has no extras. The
 * action label comes from a string resource keyed by the record's action type, or else from the
 * record's own activity text. For acknowledgement records, a background task fetches the
 * document's current version, then relabels the action and hides the details row. The location is
 * shortened to its leading part, and the Up button finishes the activity.
 */
package com.solmetro.valnoro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.solmetro.valnoro.async.DocumentCurrentVersionTask;
import com.solmetro.valnoro.utils.ValnoroUtils;
import com.valnoro.api.sdk.json.ActivityLogRecordJson;

public class FileOneActivityActivity extends AbstractBaseRoboSherlockFragmentActivity {
	private static final String DATE_FORMAT_NOW = "MMM dd, yyyy HH:mm";
	/**
	 * Set once in onCreate from the "documentActivityInfo" extra; the async callback reads it
	 * again later to compare version ids.
	 */
	private ActivityLogRecordJson mLogRecord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, true);

		setContentView(R.layout.file_activity_info_layout);

		Intent activitiesIntent = getIntent();
		// Without extras there is no record to show, and every later step dereferences the record,
		// so the activity ends before any view is filled.
		if (activitiesIntent.getExtras() == null) {
			finish();
			return;
		}
		String fileName = activitiesIntent.getExtras().getString("document-name");
		mLogRecord = (ActivityLogRecordJson) activitiesIntent.getExtras().get("documentActivityInfo");

		setTitle(R.string.file_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		((TextView) findViewById(R.id.file_name)).setText(fileName);

		// For "report.pdf" this gives "/aaa.pdf"; for a name with no dot, an empty string goes to
		// the icon lookup.
		String extension = "";
		if (fileName.lastIndexOf(".") >= 0) {
			extension = "/aaa" + fileName.substring(fileName.lastIndexOf("."));
		}
		((ImageView) findViewById(R.id.file_icon)).setImageResource(ValnoroUtils
																			.getIconResourceIDFromFileName(this, extension,
																					ValnoroUtils.DocumentIconSize.DOCUMENT_ICON_SMALL));

		((TextView) findViewById(R.id.activity_email)).setText(mLogRecord.getEmail());
		TextView activity = ((TextView) findViewById(R.id.activity_activity));
		String activityString = mLogRecord.getActivity();
		// The resource name comes from the lowercased action type, so "VIEW" gives
		// "file_activity_info_activity_view". A missing resource makes getIdentifier return 0 and
		// getString throw, and a null action type throws too. Either way the catch keeps the
		// record's own activity text.
		try {
			activityString = getString(getResources().getIdentifier("file_activity_info_activity_" +
																			mLogRecord.getActionType().toLowerCase(), "string", getPackageName()));
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		}
		activity.setText(activityString);

		((TextView) findViewById(R.id.activity_details)).setText(mLogRecord.getDetails());
		// Find out if the activity is across versions.
		if (mLogRecord.getActivity().equals("has read and acknowledged")) {
			// For acknowledgements, the label depends on whether the logged version is still the
			// document's current one, which the server tells off the UI thread. Any failure keeps
			// the earlier label and leaves the details row shown.
			new DocumentCurrentVersionTask(this, mLogRecord.getDocumentUuid()) {
				@Override
				protected void onPostExecute(String currentVersionUuid) {
					if (currentVersionUuid == null)
						return;
					// A match means the acknowledged version is still the current one; any other
					// id means an older version was acknowledged.
					if (currentVersionUuid.equals(mLogRecord.getVersionUuid())) {
						activity.setText(R.string.log_ack_reading);
					} else {
						activity.setText(R.string.log_ack_reading_older_version);
					}
					findViewById(R.id.activity_details_row).setVisibility(View.GONE);
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		((TextView) findViewById(R.id.activity_activity_date)).setText(DateFormat.getMediumDateFormat(this).format(mLogRecord.getTime()));

		TextView location = ((TextView) findViewById(R.id.activity_activity_location));
		String locationString = mLogRecord.getLocation();
		// Drops the last two comma-separated parts, so "City, Region, Country" becomes "City".
		// "Region, Country" keeps "Region", because the second cut throws after the first
		// succeeded. Text with no comma, or a null location, throws at once and is shown uncut.
		try {
			locationString = locationString.substring(0, locationString.lastIndexOf(","));
			locationString = locationString.substring(0, locationString.lastIndexOf(","));
		} catch (Exception e) {
			Log.i(getClass().getName(), "Couldn't cut location string for " + locationString + ": " + e.getMessage());
		}
		location.setText(locationString);
		((TextView) findViewById(R.id.activity_activity_ip)).setText(mLogRecord.getIp());
		((TextView) findViewById(R.id.activity_activity_device_id)).setText(mLogRecord.getDevice());

	}

	@Override
	public void refreshContent() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up arrow enabled in onCreate arrives as android.R.id.home and just closes this
		// screen.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
