/*
 * Schedules weekly repeating wake-up alarms that fire AlarmReceiver, one per chosen weekday, at a
 * chosen time of day. restoreAlarms rebuilds the weekday list and the time from default shared
 * preferences and passes them to setAlarms. configureAlarms runs that only while a stored flag is
 * unset. Each weekday gets its own PendingIntent, keyed by its Calendar day number, so setting a
 * day again replaces that day's alarm.
 */
package com.belnetro.dailyquote.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belnetro.dailyquote.Constants;
import com.belnetro.dailyquote.receiver.AlarmReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AlarmHelper {

	private static final String TAG = AlarmHelper.class.getSimpleName();
	/**
	 * Equals 86,400,000 ms; the modulo by this value below keeps only the time within a day.
	 */
	private static final long MILLIS_PER_DAY = 24*60*60*1000L;

	public static void setAlarms(Context context, ArrayList<Integer> daysOfWeek, Date timeOfDay) {

		Calendar calendar = Calendar.getInstance();
		// Milliseconds since local midnight; 09:30 gives 34,200,000. It is only compared with
		// alarmTimeOfDay, which is taken the same way.
		long currentTimeOfDay = (calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) % MILLIS_PER_DAY;
		int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		// Same reduction for the chosen time, using the zone offset in force at that instant.
		long alarmTimeOfDay = (timeOfDay.getTime() + calendar.getTimeZone().getOffset(timeOfDay.getTime())) % MILLIS_PER_DAY;

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		for (int day : daysOfWeek) {

			// Counts days until the next alarm, with Calendar days running Sunday=1 to Saturday=7.
			// Today at a time not yet passed gives 0, and today at a passed time gives 7. A later
			// day gives the difference, e.g. Friday(6) from Tuesday(3) is 3. An earlier day wraps,
			// e.g. Monday(2) from Thursday(5) is 7-3=4.
			int increaseDay = 0;

			if (day == currentDayOfWeek && currentTimeOfDay > alarmTimeOfDay)
				increaseDay = 7;

			if (day > currentDayOfWeek)
				increaseDay = day - currentDayOfWeek;

			if (day < currentDayOfWeek)
				increaseDay = 7 - (currentDayOfWeek - day);

			/* Calendar */
			Calendar calendarInstance = Calendar.getInstance();
			calendarInstance.add(Calendar.DAY_OF_MONTH, increaseDay);

			Calendar timeCalendar = Calendar.getInstance();
			timeCalendar.setTime(timeOfDay);
			// Only hour and minute are taken from timeOfDay and its date is ignored; seconds are
			// set to zero.
			calendarInstance.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
			calendarInstance.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
			calendarInstance.set(Calendar.SECOND, 0);

			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Log.d(TAG, dateFormat.format(calendarInstance.getTime()));

			long startTime = calendarInstance.getTimeInMillis();

			/* PendingIntent */
			Intent alarmIntent = new Intent(context, AlarmReceiver.class);
			// Using day as the request code gives each weekday a distinct PendingIntent; the same
			// day reuses the same one, and setRepeating then replaces its earlier alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, day, alarmIntent, 0);

			/* Repeat */
			final long repeat = 1000 * 60 * 60 * 24 * 7;  // 1000 * 60 * 60 * 24 * 7 = 1 Week

			/* Alarm */
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime, repeat, pendingIntent);
		}
	}

	public static void restoreAlarms(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// A day with no stored value counts as enabled, so with nothing saved all seven days get
		// alarms.
		boolean notificationSun = sharedPreferences.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.SUN, true);
		boolean notificationMon = sharedPreferences.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.MON, true);
		boolean notificationTue = sharedPreferences.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.TUE, true);
		boolean notificationWed = sharedPreferences.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.WED, true);
		boolean notificationThu = sharedPreferences.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.THU, true);
		boolean notificationFri = sharedPreferences.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.FRI, true);
		boolean notificationSat = sharedPreferences.getBoolean(Constants.SharedPreferences.Key.Alarm.Day.SAT, true);

		ArrayList<Integer> daysOfWeek = new ArrayList<>();

		if (notificationSun)
			daysOfWeek.add(Calendar.SUNDAY);

		if (notificationMon)
			daysOfWeek.add(Calendar.MONDAY);

		if (notificationTue)
			daysOfWeek.add(Calendar.TUESDAY);

		if (notificationWed)
			daysOfWeek.add(Calendar.WEDNESDAY);

		if (notificationThu)
			daysOfWeek.add(Calendar.THURSDAY);

		if (notificationFri)
			daysOfWeek.add(Calendar.FRIDAY);

		if (notificationSat)
			daysOfWeek.add(Calendar.SATURDAY);

		int hourOfDay = sharedPreferences.getInt(Constants.SharedPreferences.Key.Alarm.HOUR_OF_DAY, Constants.Default.Alarm.hourOfDay);
		int minutes = sharedPreferences.getInt(Constants.SharedPreferences.Key.Alarm.MINUTE, Constants.Default.Alarm.minute);

		// Today's date with the stored hour and minute; setAlarms uses only the time part.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, 0);

		Date timeOfDay = calendar.getTime();

		setAlarms(context, daysOfWeek, timeOfDay);
	}

	/**
	 * Calls restoreAlarms only the first time; later calls return while configuredAlarms is
	 * true.
	 */
	public static void configureAlarms(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		/* Configure Alarms One-time */
		boolean configuredAlarms = sharedPreferences.getBoolean(Constants.SharedPreferences.Key.Alarm.configuredAlarms, false);

		if (configuredAlarms)
			return;

		// The flag is stored only after the alarms are set; apply writes it in the background.
		restoreAlarms(context);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(Constants.SharedPreferences.Key.Alarm.configuredAlarms, true);
		editor.apply();
	}
}
