// Replacement for SwitchDateTime's SwitchDateTimeDialogFragment (the library is not served): a
// dialog with a date picker and a time picker that hands the chosen date and time, kept between the
// minimum and the maximum, to its button listener.
package com.kunzisoft.switchdatetime;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

public class SwitchDateTimeDialogFragment extends DialogFragment {

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    private static final String TAG_TITLE = "title";
    private static final String TAG_POSITIVE = "positive";
    private static final String TAG_NEGATIVE = "negative";

    private Date minimumDateTime;
    private Date maximumDateTime;
    private Date defaultDateTime = new Date();
    private boolean is24Hours;
    private OnButtonClickListener onButtonClickListener;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public static SwitchDateTimeDialogFragment newInstance(String title, String positiveButton, String negativeButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(TAG_TITLE, title);
        args.putString(TAG_POSITIVE, positiveButton);
        args.putString(TAG_NEGATIVE, negativeButton);
        fragment.setArguments(args);
        return fragment;
    }

    public void setMinimumDateTime(Date date) {
        minimumDateTime = date;
    }

    public void setMaximumDateTime(Date date) {
        maximumDateTime = date;
    }

    public void setDefaultDateTime(Date date) {
        defaultDateTime = date;
    }

    public void set24HoursMode(boolean is24Hours) {
        this.is24Hours = is24Hours;
    }

    /** The date picker shows first; it always stands above the time picker here. */
    public void startAtCalendarView() {
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(defaultDateTime);
        datePicker = new DatePicker(requireContext());
        if (minimumDateTime != null) datePicker.setMinDate(minimumDateTime.getTime());
        if (maximumDateTime != null) datePicker.setMaxDate(maximumDateTime.getTime());
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(requireContext());
        timePicker.setIs24HourView(is24Hours);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView scrollView = new ScrollView(requireContext());
        scrollView.addView(layout);
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(TAG_TITLE))
                .setView(scrollView)
                .setPositiveButton(args.getString(TAG_POSITIVE), (dialog, which) -> {
                    if (onButtonClickListener != null) onButtonClickListener.onPositiveButtonClick(getSelectedDate());
                })
                .setNegativeButton(args.getString(TAG_NEGATIVE), (dialog, which) -> {
                    if (onButtonClickListener != null) onButtonClickListener.onNegativeButtonClick(getSelectedDate());
                })
                .create();
    }

    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = calendar.getTime();
        if (minimumDateTime != null && date.before(minimumDateTime)) date = minimumDateTime;
        if (maximumDateTime != null && date.after(maximumDateTime)) date = maximumDateTime;
        return date;
    }
}
