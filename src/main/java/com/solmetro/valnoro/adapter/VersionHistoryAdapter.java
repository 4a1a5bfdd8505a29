/*
 * Shows a document's versions as rows with a radio button each. The row flagged as the current
 * version starts out checked, and a tap on a row moves the check and redraws the list. Each time
 * the checked row is drawn, the dialog is told whether that version is current, so its buttons
 * follow the choice. getSelectedPosition gives the caller the chosen index.
 */
package com.solmetro.valnoro.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solmetro.valnoro.R;
import com.solmetro.valnoro.dialog.VersionHistoryDialog;
import com.valnoro.api.sdk.json.DocumentVersionJson;

import java.util.Date;
import java.util.List;

/**
 *
 * An adapter for the document version list.
 *
 */
public class VersionHistoryAdapter extends BaseAdapter {
    /**
     * Index of the checked row; starts at 0 and the constructor moves it to the first current
     * version, so it stays 0 if none is flagged.
     */
    private int mSelectedPosition = 0;
    /**
     * Set by the first tap; from then on getView no longer pulls the check back to the current
     * version.
     */
    private boolean mUserSelected = false;
    private LayoutInflater msInflater;
    private AppCompatActivity mActivity;
    private List<DocumentVersionJson> mVersionList;
    private VersionHistoryDialog mDialog;

    public VersionHistoryAdapter(AppCompatActivity activity,VersionHistoryDialog dialog, List<DocumentVersionJson> versionList, String docEtag) {

        mActivity = activity;
        mDialog = dialog;
        mVersionList = versionList;
        // The break keeps the first flagged entry when more than one is marked current.
        for (int i = 0; i < versionList.size(); i++) {
            if (versionList.get(i).isIsCurrentVersion()) {
                mSelectedPosition = i;
                break;
            }
        }
        msInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mVersionList.size();
    }

    @Override
    public Object getItem(int i) {
        return mVersionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // View holder design-pattern
        if (convertView == null) {
            convertView = msInflater.inflate(R.layout.version_history_row_layout, parent, false);
            RadioButton radiobutton = (RadioButton) convertView.findViewById(R.id.radio_version);
            TextView versionNum = (TextView) convertView.findViewById(R.id.version_number);
            TextView versionDetails = (TextView) convertView.findViewById(R.id.version_details);

            holder = new ViewHolder(radiobutton, versionNum, versionDetails);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag(); // retrieve


        final DocumentVersionJson dv = mVersionList.get(position);

        // On item click
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured per bind and the listener is replaced on every getView, so
                // a recycled row always reports its latest position.
                mSelectedPosition = position;
                mUserSelected = true;
                // Redraws the rows so each one rechecks its radio button against the new index.
                notifyDataSetChanged();
            }
        });


        // With the radio button not clickable, taps reach the row listener, and the check changes
        // only through mSelectedPosition.
        holder.radioButton.setClickable(false);

        boolean isCurrent = dv.isIsCurrentVersion();
        // Select the current version
        if (!mUserSelected) {
            // Until the user taps, binding the current row re-pins the selection to it, even if
            // the list changed since construction.
            if (isCurrent)
                mSelectedPosition = position;
        }
        // Check the selected row and update the dialog buttons for it
        if (position == mSelectedPosition) {
            holder.radioButton.setChecked(true);
            // Runs on every bind of the checked row, so the dialog buttons are updated again
            // whenever that row is redrawn.
            mDialog.updateDialogButtons(isCurrent);
        } else
            holder.radioButton.setChecked(false);

        // Numbers count down from the list size: with 5 versions, position 0 reads "Version 5" and
        // position 4 reads "Version 1".
        String txt=mActivity.getString(R.string.version)+" "+(getCount()-position);
        if(dv.isIsCurrentVersion()){
            txt+=(" - "+mActivity.getString(R.string.version_current));
        }
        holder.versionNumber.setText(txt);

        Date creationDate = dv.getCreationDate();
        // Date and time are formatted with the device's locale and 12/24-hour settings.
        String date = DateFormat.getMediumDateFormat(mActivity).format(creationDate);
        String time = DateFormat.getTimeFormat(mActivity).format(creationDate.getTime());
        String creatorAddress = dv.getVersionCreatorAddress();
        holder.versionDetails.setText(date+" "+time+" | "+creatorAddress);
        return convertView;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }



    // View holder for faster list scrolling
    private static class ViewHolder {
        final RadioButton radioButton;
        final TextView versionNumber;
        final TextView versionDetails;

        public ViewHolder(RadioButton radioButton, TextView versionNumber, TextView versionDetails) {
            this.radioButton = radioButton;
            this.versionNumber = versionNumber;
            this.versionDetails = versionDetails;

        }
    }


}
