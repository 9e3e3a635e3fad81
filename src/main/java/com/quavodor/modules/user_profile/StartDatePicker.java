/*
 * Shows a date picker dialog seeded from its arguments and reports the picked date to the hosting
 * activity. getInstance packs year, month and day into the arguments bundle, onCreateDialog reads
 * them back and builds the dialog, and onDateSet converts the result and passes it on through
 * OnDateChangeListener. The host activity must implement that interface, because onAttach and
 * onCreateDialog both throw otherwise.
 */
package com.quavodor.modules.user_profile;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class StartDatePicker extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    /**
     * Current selection, left at 0 until arguments or a pick fill it; startMonth goes to
     * DatePickerDialog unchanged, which counts months from 0, while onDateSet stores it counted
     * from 1.
     */
    int startYear, startMonth, startDay;
    private OnDateChangeListener onDateChangeListener ;

    public interface OnDateChangeListener {
        void updateDOBDisplay(int startYear, int startMonth, int startDay);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDateChangeListener) {
            onDateChangeListener = (OnDateChangeListener) context;
        } else {
            throw new RuntimeException("implement StartDatePicker.OnDateChangeListener in your activity");
        }
    }

    public static StartDatePicker getInstance(int startYear, int startMonth, int startDay) {
        Bundle args = new Bundle();
        args.putInt("startYear", startYear);
        args.putInt("startMonth", startMonth);
        args.putInt("startDay", startDay);
        StartDatePicker mStartDatePicker = new StartDatePicker();
        mStartDatePicker.setArguments(args);
        return mStartDatePicker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = this.getArguments();
        if (null != args) {
            startYear = args.getInt("startYear");
            startMonth = args.getInt("startMonth");
            startDay = args.getInt("startDay");
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, startYear, startMonth, startDay);

        // Covers the case where onAttach(Context) did not run and leave the listener set, by
        // taking the listener straight from the activity.
        if (onDateChangeListener == null) {
            if (getActivity() instanceof OnDateChangeListener) {
                onDateChangeListener = (OnDateChangeListener) getActivity();
            } else {
                throw new RuntimeException("implement StartDatePicker.OnDateChangeListener in your activity");
            }

        }

        // Caps the picker at the current moment, so no future date can be chosen.
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.YEAR, 0);

        datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime().getTime());

        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(false);
        datePickerDialog.show();
        return datePickerDialog;

    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        this.startYear = year;
        // DatePicker months run from 0 to 11 and the listener gets 1 to 12; for example, March
        // arrives as 2 and is sent as 3.
        this.startMonth = month+1;
        this.startDay = day;
        updateStartDateDisplay();
    }

    private void updateStartDateDisplay() {
        // Nothing is reported while the year is still 0 or no listener is set.
        if (startYear != 0 && onDateChangeListener != null) {
            onDateChangeListener.updateDOBDisplay(startYear, startMonth, startDay);
        }
    }

}
