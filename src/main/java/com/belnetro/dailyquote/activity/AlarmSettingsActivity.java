/*
 * Lets the user pick the daily notification time and the weekdays it fires on, and stores both in
 * the default SharedPreferences. onCreate loads the stored hour, minute and seven day flags, shows
 * them, and fills buttonIds with the checked day toggles; listeners then keep buttonIds and the
 * every-day checkbox in step with the toggles. A time chosen in TimePickerFragment comes back
 * through onTimeSet, which stores it and reschedules at once, while day choices are stored and
 * rescheduled in onPause. Both paths pass AlarmHelper.setAlarms the Calendar weekdays from
 * buttonIds and a Date rebuilt from the stored time.
 */
package com.belnetro.dailyquote.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belnetro.dailyquote.Constants;
import com.belnetro.dailyquote.R;
import com.belnetro.dailyquote.fragment.TimePickerFragment;
import com.belnetro.dailyquote.helper.AlarmHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

public class AlarmSettingsActivity extends Activity implements TimePickerFragment.OnTimeSetListener {
    private static final String TAG = AlarmSettingsActivity.class.getSimpleName();
    /**
     * Ids of the day toggles that are currently checked. A TreeSet ignores a repeated add, so its
     * size counts distinct days and 7 means every day; iteration follows numeric id order, not the
     * order of the week.
     */
    private TreeSet<Integer> buttonIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_settings);
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getResources().getString(R.string.activity_alarm_settings_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults are 9:00 with all seven days on.
        int hourOfDay = settings.getInt(Constants.SharedPreferences.Key.Alarm.HOUR_OF_DAY, Constants.Default.Alarm.hourOfDay);
        int minute = settings.getInt(Constants.SharedPreferences.Key.Alarm.MINUTE, Constants.Default.Alarm.minute);
        boolean didScheduleSunday = settings.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.SUN, true);
        boolean didScheduleMonday = settings.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.MON, true);
        boolean didScheduleTuesday = settings.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.TUE, true);
        boolean didScheduleWednesday = settings.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.WED, true);
        boolean didScheduleThursday = settings.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.THU, true);
        boolean didScheduleFriday = settings.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.FRI, true);
        boolean didScheduleSaturday = settings.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.SAT, true);
        // Created before the loop below, which adds each initially checked toggle to it.
        buttonIds = new TreeSet<>();
        // Uses the device's 12- or 24-hour setting for the first display.
        updateTimeDisplay(hourOfDay, minute, DateFormat.is24HourFormat(this));
        TextView toggleTimePicker = findViewById(R.id.tv_time);
        toggleTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDialog(view);
            }
        });
        final CheckBox everyday = findViewById(R.id.checkbox_everyday);
        final ToggleButton sunday = findViewById(R.id.btn_sun);
        final ToggleButton monday = findViewById(R.id.btn_mon);
        final ToggleButton tuesday = findViewById(R.id.btn_tue);
        final ToggleButton wednesday = findViewById(R.id.btn_wed);
        final ToggleButton thursday = findViewById(R.id.btn_thu);
        final ToggleButton friday = findViewById(R.id.btn_fri);
        final ToggleButton saturday = findViewById(R.id.btn_sat);
        // Each toggle gets its stored state before its listener is attached, so these setChecked
        // calls fire no listener and the checked ids must be added to buttonIds by hand.
        for (ToggleButton toggleButton : new ArrayList<ToggleButton>(Arrays.asList(sunday, monday, tuesday, wednesday, thursday, friday, saturday))) {
            if (toggleButton.getId() == R.id.btn_sun) {
                toggleButton.setChecked(didScheduleSunday);
            }
            if (toggleButton.getId() == R.id.btn_mon) {
                toggleButton.setChecked(didScheduleMonday);
            }
            if (toggleButton.getId() == R.id.btn_tue) {
                toggleButton.setChecked(didScheduleTuesday);
            }
            if (toggleButton.getId() == R.id.btn_wed) {
                toggleButton.setChecked(didScheduleWednesday);
            }
            if (toggleButton.getId() == R.id.btn_thu) {
                toggleButton.setChecked(didScheduleThursday);
            }
            if (toggleButton.getId() == R.id.btn_fri) {
                toggleButton.setChecked(didScheduleFriday);
            }
            if (toggleButton.getId() == R.id.btn_sat) {
                toggleButton.setChecked(didScheduleSaturday);
            }
            if (toggleButton.isChecked()) {
                addButtonId(toggleButton.getId());
            }
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        addButtonId(buttonView.getId());
                    } else {
                        removeButtonId(buttonView.getId());
                    }
                    // Unchecking one of seven days drops the size to 6 and unchecks the box;
                    // turning on the last missing day checks it.
                    everyday.setChecked(buttonIds.size() == 7);
                }
            });
        }
        // Set before the checkbox's listener exists, so this first state does not toggle the days.
        everyday.setChecked(buttonIds.size() == 7);
        everyday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                if (isChecked) {
                    // Each day that was off fires its own listener, which may briefly uncheck this
                    // checkbox; that call arrives with fewer than seven ids and changes nothing,
                    // and the seventh day checks the box again. For example, starting from three
                    // days on, Sunday makes four and unchecks the box, and Saturday makes seven
                    // and rechecks it.
                    sunday.setChecked(true);
                    monday.setChecked(true);
                    tuesday.setChecked(true);
                    wednesday.setChecked(true);
                    thursday.setChecked(true);
                    friday.setChecked(true);
                    saturday.setChecked(true);
                    return;
                }
                // Only clear all days when the user unchecks "every day" itself,
                // not when a single day was turned off.
                if (buttonIds.size() == 7) {
                    // Unchecking the first day drops the size to 6, but the checkbox is already
                    // off, so no listener fires again and the rest are cleared in turn.
                    sunday.setChecked(false);
                    monday.setChecked(false);
                    tuesday.setChecked(false);
                    wednesday.setChecked(false);
                    thursday.setChecked(false);
                    friday.setChecked(false);
                    saturday.setChecked(false);
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Day choices are written and alarms rescheduled every time the screen leaves the
        // foreground, before the superclass pause runs.
        saveSettings();
        super.onPause();
    }

    private void addButtonId(int buttonId) {
        buttonIds.add(buttonId);
    }

    private void removeButtonId(int buttonId) {
        buttonIds.remove(buttonId);
    }

    // Maps the checked buttons to Calendar day-of-week values.
    private ArrayList<Integer> weekDaysForButtonIds() {
        ArrayList<Integer> weekDays = new ArrayList<>();
        // An empty set gives an empty list; the list follows id order, so it need not start at
        // Sunday.
        Iterator<Integer> iterator = buttonIds.iterator();
        while (iterator.hasNext()) {
            int buttonId = iterator.next();
            switch (buttonId) {
                case R.id.btn_sun:
                    weekDays.add(Calendar.SUNDAY);
                    break;
                case R.id.btn_mon:
                    weekDays.add(Calendar.MONDAY);
                    break;
                case R.id.btn_tue:
                    weekDays.add(Calendar.TUESDAY);
                    break;
                case R.id.btn_wed:
                    weekDays.add(Calendar.WEDNESDAY);
                    break;
                case R.id.btn_thu:
                    weekDays.add(Calendar.THURSDAY);
                    break;
                case R.id.btn_fri:
                    weekDays.add(Calendar.FRIDAY);
                    break;
                case R.id.btn_sat:
                    weekDays.add(Calendar.SATURDAY);
                    break;
            }
        }
        return weekDays;
    }

    /**
     * Writes the seven day flags from the toggles themselves; the listeners keep buttonIds
     * matching them, so the weekdays passed on below agree with what is stored.
     */
    private void saveSettings() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ToggleButton toggleButtonSunday = findViewById(R.id.btn_sun);
        ToggleButton toggleButtonMonday = findViewById(R.id.btn_mon);
        ToggleButton toggleButtonTuesday = findViewById(R.id.btn_tue);
        ToggleButton toggleButtonWednesday = findViewById(R.id.btn_wed);
        ToggleButton toggleButtonThursday = findViewById(R.id.btn_thu);
        ToggleButton toggleButtonFriday = findViewById(R.id.btn_fri);
        ToggleButton toggleButtonSaturday = findViewById(R.id.btn_sat);
        editor.putBoolean(Constants.SharedPreferences.Key.Alarm.Day.SUN, toggleButtonSunday.isChecked());
        editor.putBoolean(Constants.SharedPreferences.Key.Alarm.Day.MON, toggleButtonMonday.isChecked());
        editor.putBoolean(Constants.SharedPreferences.Key.Alarm.Day.TUE, toggleButtonTuesday.isChecked());
        editor.putBoolean(Constants.SharedPreferences.Key.Alarm.Day.WED, toggleButtonWednesday.isChecked());
        editor.putBoolean(Constants.SharedPreferences.Key.Alarm.Day.THU, toggleButtonThursday.isChecked());
        editor.putBoolean(Constants.SharedPreferences.Key.Alarm.Day.FRI, toggleButtonFriday.isChecked());
        editor.putBoolean(Constants.SharedPreferences.Key.Alarm.Day.SAT, toggleButtonSaturday.isChecked());
        // commit writes synchronously, so the flags are stored before the alarms are reset.
        editor.commit();
        // The time comes from preferences, not from the screen, so the last picked time or the
        // 9:00 default is used.
        AlarmHelper.setAlarms(getApplicationContext(), weekDaysForButtonIds(), getTime());
    }

    private Date getTime() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        int hourOfDay = settings.getInt(Constants.SharedPreferences.Key.Alarm.HOUR_OF_DAY, Constants.Default.Alarm.hourOfDay);
        int minute = settings.getInt(Constants.SharedPreferences.Key.Alarm.MINUTE, Constants.Default.Alarm.minute);
        Calendar time = Calendar.getInstance();
        // The date and milliseconds stay those of now, e.g. 9:00:00 today.
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        return time.getTime();
    }

    /**
     * For 12-hour display, 0 becomes 12 and 13 to 23 drop by 12, so 0:05 shows 12:05 and 13:30
     * shows 1:30. In 24-hour mode only the minute is padded, so hour 9 and minute 5 give 9:05.
     */
    private static String formatTimeText(int hourOfDay, int minute, boolean is24Hour) {
        int hour;
        if (is24Hour) {
            return hourOfDay + ":" + pad(minute);
        }
        if (hourOfDay == 0) {
            hour = 12;
        } else {
            hour = hourOfDay > 12 ? hourOfDay - 12 : hourOfDay;
        }
        return hour + ":" + pad(minute);
    }

    /**
     * Values below 10 get one leading zero, so 7 gives 07 and 42 stays 42.
     */
    private static String pad(int plainInt) {
        return plainInt >= 10 ? String.valueOf(plainInt) : "0" + String.valueOf(plainInt);
    }

    private static String formatMeridiemText(int hourOfDay, int minute, boolean is24Hour) {
        // Hours 0 to 11 are AM and 12 to 23 are PM, so noon (12) is PM and midnight (0) is AM; in
        // 24-hour mode the label is empty.
        return is24Hour ? "" : hourOfDay < 12 ? "AM" : "PM";
    }

    private void showTimePickerDialog(View v) {
        TimePickerFragment timeFragment = new TimePickerFragment();
        timeFragment.show(getFragmentManager(), TimePickerFragment.TAG);
        // The picker is seeded through its argument Bundle with the stored time, or 9:00 when none
        // is stored.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        int hourOfDay = settings.getInt(Constants.SharedPreferences.Key.Alarm.HOUR_OF_DAY, Constants.Default.Alarm.hourOfDay);
        int minute = settings.getInt(Constants.SharedPreferences.Key.Alarm.MINUTE, Constants.Default.Alarm.minute);
        Bundle args = new Bundle();
        args.putInt(Constants.Bundle.Key.Alarm.hourOfDay, hourOfDay);
        args.putInt(Constants.Bundle.Key.Alarm.minute, minute);
        timeFragment.setArguments(args);
    }

    private void updateTimeDisplay(int hourOfDay, int minute, boolean is24Hour) {
        TextView time = findViewById(R.id.tv_time);
        time.setText(formatTimeText(hourOfDay, minute, is24Hour));
        TextView meridiem = findViewById(R.id.tv_meridiem);
        meridiem.setText(formatMeridiemText(hourOfDay, minute, is24Hour));
    }

    @Override
    public void onTimeSet(int hour, int minute, boolean is24Hour) {
        Log.d(TAG, "onTimeSet() here, hour=" + Integer.toString(hour) + " minute= " + Integer.toString(minute));
        // The display follows the picker's 24-hour flag, while onCreate used the device setting.
        updateTimeDisplay(hour, minute, is24Hour);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(Constants.SharedPreferences.Key.Alarm.HOUR_OF_DAY, hour);
        editor.putInt(Constants.SharedPreferences.Key.Alarm.MINUTE, minute);
        // Committed synchronously, so getTime below reads the time just picked.
        editor.commit();
        // The days come from the toggles' current state, even though their flags are written only
        // in onPause.
        AlarmHelper.setAlarms(getApplicationContext(), weekDaysForButtonIds(), getTime());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the action bar's Up item is handled here; all other items go to the superclass.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        Intent upIntent = new Intent(this, MainActivity.class);
        // Activities above an existing MainActivity are closed.
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(upIntent);
        return true;
    }
}
