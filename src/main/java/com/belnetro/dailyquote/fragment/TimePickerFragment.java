package com.belnetro.dailyquote.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.belnetro.dailyquote.Constants;

/**
 * Time picker dialog that starts from the "hourOfDay" and "minute" arguments and reports the
 * chosen time, with the device's 24-hour setting, to the activity that shows it.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    public static final String TAG = TimePickerFragment.class.getSimpleName();

    public interface OnTimeSetListener {
        void onTimeSet(int hour, int minute, boolean is24Hour);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int hourOfDay = args.getInt(Constants.Bundle.Key.Alarm.hourOfDay, Constants.Default.Alarm.hourOfDay);
        int minute = args.getInt(Constants.Bundle.Key.Alarm.minute, Constants.Default.Alarm.minute);
        return new TimePickerDialog(getActivity(), this, hourOfDay, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        ((OnTimeSetListener) getActivity()).onTimeSet(hourOfDay, minute, DateFormat.is24HourFormat(getActivity()));
    }
}
