/*
 * Checks the alarm settings screen, the notification that a fired alarm posts, and the
 * rescheduling after a boot broadcast, using Robolectric shadows of the alarm and notification
 * managers. alarmDays reduces the scheduled alarms to Calendar weekdays at one hour and minute, so
 * tests compare against sets such as {1, ..., 7}. openAlarmSettings reaches the screen through
 * MainActivity's menu, as a user would. Tests read and write default SharedPreferences keys such
 * as notificationHourOfDay, notificationMinutes and notificationMon.
 */
package com.belnetro.dailyquote.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belnetro.dailyquote.Host;
import com.belnetro.dailyquote.R;
import com.belnetro.dailyquote.activity.AlarmSettingsActivity;
import com.belnetro.dailyquote.activity.MainActivity;
import com.belnetro.dailyquote.receiver.BootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Jobs 8, 9 and 10: the alarm settings, the daily notification and the alarms after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * One week in milliseconds, 7 × 24 × 60 × 60 × 1000 = 604,800,000, which is the repeat
     * interval every alarm must have.
     */
    private static final long WEEK = 7 * 24 * 60 * 60 * 1000L;

    private static AlarmManager alarmManager() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    /** The weekdays of the scheduled weekly RTC_WAKEUP alarms at the given time. */
    private static Set<Integer> alarmDays(int hourOfDay, int minute) {
        Set<Integer> days = new TreeSet<>();
        // The type and interval checks cover every scheduled alarm, not only those at the
        // requested time, so any alarm that is not weekly or not RTC_WAKEUP fails the calling
        // test.
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(WEEK, alarm.getIntervalMs());
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(alarm.getTriggerAtMs());
            if (time.get(Calendar.HOUR_OF_DAY) == hourOfDay && time.get(Calendar.MINUTE) == minute) {
                // Calendar counts Sunday as 1 through Saturday as 7, so every day is {1, ..., 7}
                // and every day but Monday is {1, 3, 4, 5, 6, 7}.
                days.add(time.get(Calendar.DAY_OF_WEEK));
            }
        }
        return days;
    }

    private static ActivityController<AlarmSettingsActivity> openAlarmSettings() {
        MainActivity main = Host.launchMain().get();
        shadowOf(main).clickMenuItem(R.id.action_alarm_settings);
        // Building from the intent that MainActivity started gives the settings activity the same
        // extras a real launch would; setup() runs it to resumed.
        return Robolectric.buildActivity(AlarmSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String shownTime(AlarmSettingsActivity activity) {
        // In the 24-hour form the meridiem view is empty, which leaves the trailing space seen in
        // "13:05 ".
        return ((TextView) activity.findViewById(R.id.tv_time)).getText() + " "
                + ((TextView) activity.findViewById(R.id.tv_meridiem)).getText();
    }

    @Test
    public void alarmSettingsStoreTheTimeAndDaysAndScheduleTheAlarms() {
        ActivityController<AlarmSettingsActivity> controller = openAlarmSettings();
        AlarmSettingsActivity activity = controller.get();
        // With nothing stored, the screen shows 9:00 AM and an alarm is already scheduled for each
        // of the seven days.
        assertEquals("9:00 AM", shownTime(activity));
        assertEquals(Set.of(1, 2, 3, 4, 5, 6, 7), alarmDays(9, 0));
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_everyday)).isChecked());

        activity.findViewById(R.id.btn_mon).performClick();
        activity.findViewById(R.id.tv_time).performClick();
        // Idling the main looper runs the work queued by the click before the latest dialog is
        // fetched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes a 24-hour value; 18:30 appears as 6:30 PM because the default clock
        // form is 12-hour.
        picker.updateTime(18, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("6:30 PM", shownTime(activity));

        // Preferences and alarms are checked only after pause, the point at which the test expects
        // the new settings to be saved and rescheduled.
        controller.pause();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals(18, preferences.getInt("notificationHourOfDay", 0));
        assertEquals(30, preferences.getInt("notificationMinutes", 0));
        // Each default is the opposite of the expected value, so a missing key fails instead of
        // passing by accident.
        assertFalse(preferences.getBoolean("notificationMon", true));
        assertTrue(preferences.getBoolean("notificationTue", false));
        // Monday, day 2, is the only weekday missing at the new time.
        assertEquals(Set.of(1, 3, 4, 5, 6, 7), alarmDays(18, 30));
    }

    @Test
    public void everyDayChecksAllDaysAndOneDayOffClearsOnlyEveryDay() {
        AlarmSettingsActivity activity = openAlarmSettings().get();
        CheckBox everyday = activity.findViewById(R.id.checkbox_everyday);
        ToggleButton friday = activity.findViewById(R.id.btn_fri);
        ToggleButton sunday = activity.findViewById(R.id.btn_sun);

        // Turning one day off clears the every-day box but leaves the other days on.
        friday.performClick();
        assertFalse(everyday.isChecked());
        assertTrue(sunday.isChecked());
        everyday.performClick();
        assertTrue(friday.isChecked());
        // Unchecking every day turns all seven days off, and turning one day back on does not
        // recheck the box.
        everyday.performClick();
        assertFalse(friday.isChecked());
        assertFalse(sunday.isChecked());
        sunday.performClick();
        assertFalse(everyday.isChecked());
    }

    @Test
    public void timeShowsInTheDevicesClockForm() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("notificationHourOfDay", 0).putInt("notificationMinutes", 5).commit();
        // Hour 0 shows as 12 in the 12-hour form, so 0:05 becomes 12:05 AM.
        assertEquals("12:05 AM", shownTime(openAlarmSettings().get()));

        // Switching the system setting to 24 hours changes the form; the minutes stay 5 from the
        // earlier commit, so hour 13 shows as 13:05.
        Settings.System.putString(context.getContentResolver(), Settings.System.TIME_12_24, "24");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("notificationHourOfDay", 13).commit();
        assertEquals("13:05 ", shownTime(openAlarmSettings().get()));
    }

    @Test
    public void firedAlarmPostsTheDailyNotificationWhichMainActivityClears() throws Exception {
        Host.launchMain();
        Context context = RuntimeEnvironment.getApplication();
        // Relies on the launch of MainActivity having scheduled alarms; sending the first alarm's
        // pending intent acts as that alarm going off.
        ScheduledAlarm alarm = shadowOf(alarmManager()).getNextScheduledAlarm();
        alarm.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // the system runs the queued job
        Intent work = shadowOf(alarm.operation).getSavedIntent();
        NotificationJobIntentService service = Robolectric.setupService(NotificationJobIntentService.class);
        service.onHandleWork(work);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be posted, with the title, text, channel, small icon and
        // tap target the app defines.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(context.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.notification_text), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(context.getString(R.string.notification_channel_id), notification.getChannelId());
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Launching MainActivity again must clear the posted notification.
        Host.launchMain();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void bootRestoresTheStoredAlarms() {
        Context context = Host.launchMain().get();
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        // The boot receiver must be enabled once the app has run, or the boot broadcast would not
        // reach it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(receiver));
        // a reboot clears the alarms; the stored settings stay
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            alarmManager().cancel(alarm.operation);
        }
        // Monday off at 7:15 stands for settings saved before the reboot, so the restored alarms
        // can be told apart from the defaults.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("notificationMon", false).putInt("notificationHourOfDay", 7).putInt("notificationMinutes", 15).commit();

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started;
        do { // past the services that billing and analytics started
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(BootService.class.getName()));
        // The found service is run by hand: create, then startCommand with flags 0 and start ID 1.
        Robolectric.buildService(BootService.class, started).create().startCommand(0, 1);

        assertEquals(Set.of(1, 3, 4, 5, 6, 7), alarmDays(7, 15));
        // Six alarms in all means one per remaining weekday and none left at the default time.
        assertEquals(6, shadowOf(alarmManager()).getScheduledAlarms().size());
    }
}
