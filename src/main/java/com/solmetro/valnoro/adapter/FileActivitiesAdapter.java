/*
 * Builds one list row per activity log record, showing the user's email and a localized action
 * description followed by the record's date. Tapping a row opens a detail screen with the document
 * name and that record. The description comes from a string resource named after the record's
 * action type, and falls back to the record's own activity text. Rows whose description is the
 * acknowledged-reading phrase start a background lookup of the document's current version. When it
 * answers, the text is rewritten to tell whether the acknowledged version is the current one or an
 * older one.
 */
package com.solmetro.valnoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.activity.FileActivitiesActivity;
import com.solmetro.valnoro.activity.FileOneActivityActivity;
import com.solmetro.valnoro.async.DocumentCurrentVersionTask;
import com.valnoro.api.sdk.json.ActivityLogRecordJson;

import java.util.List;

public class FileActivitiesAdapter extends BaseAdapter {

    private List<ActivityLogRecordJson> mRecordsList;
    private FileActivitiesActivity mActivity;
    private static LayoutInflater inflater = null;
    private String mDocName;

    public FileActivitiesAdapter(FileActivitiesActivity activity, List<ActivityLogRecordJson> activityList, String docName){
        mRecordsList = activityList;
        mActivity = activity;
        mDocName = docName;

        // The inflater is static, so each new adapter replaces the one that every instance of this
        // class uses.
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return mRecordsList.size();
    }

    public Object getItem(int position) {
        return mRecordsList.get(position);
    }

    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the position and not the record when the
        // list changes.
        return position;
    }

    public class Holder
    {
        TextView tvEmail;
        TextView tvDesc;
    }

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ActivityLogRecordJson record = mRecordsList.get(position);
        final String email = record.getEmail();
        String desc = record.getActivity();

        try {
            // For an action type of "READ" the name looked up is file_activity_info_activity_read.
            // getIdentifier returns 0 when no such string exists, and getString(0) then throws, so
            // the catch keeps desc as record.getActivity().
            int descripRes = mActivity.getResources().getIdentifier("file_activity_info_activity_"+record.getActionType().toLowerCase(), "string", mActivity.getPackageName());
            desc = mActivity.getString(descripRes);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        // Only the date part is shown, in the device locale's medium style.
        java.text.DateFormat timeFormat = DateFormat.getMediumDateFormat(mActivity);
        String time = timeFormat.format(record.getTime());

        desc = desc + " | " + time;

		Holder holder=new Holder();
		View rowView = inflater.inflate(R.layout.file_activities_row_layout, null);

		holder.tvEmail = (TextView) rowView.findViewById(R.id.user_email);
		holder.tvDesc = (TextView) rowView.findViewById(R.id.action_desc);

		holder.tvEmail.setText(email);
		holder.tvDesc.setText(desc);

        // The whole built text is compared, so this matches only when the resolved description is
        // exactly this phrase, with the same separator and date appended above.
        if (desc.equals("has read and acknowledged | " + time)) {
            // The server is asked off the thread that binds the row, and the row's text changes
            // when it answers. On any failure the row keeps the matched text.
            new DocumentCurrentVersionTask(mActivity, record.getDocumentUuid()) {
                @Override
                protected void onPostExecute(String currentVersionUuid) {
                    // compare the acknowledged version with the document's current version
                    if (currentVersionUuid != null)
                        holder.tvDesc.setText(mActivity.getString(currentVersionUuid.equals(record.getVersionUuid())
                                ? R.string.log_ack_reading : R.string.log_ack_reading_older_version) + " | " + time);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
		
		rowView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
                // The record is read again from the list at click time, using the position this
                // row was bound with.
                ActivityLogRecordJson currentRecord = mRecordsList.get(position);
                // start the FileOneActivityActivity
				Intent intent = new Intent(mActivity, FileOneActivityActivity.class);
                intent.putExtra("document-name", mDocName);
				intent.putExtra("documentActivityInfo", currentRecord);
				mActivity.startActivity(intent);
			}
		});
		
		return rowView;
	}
}
