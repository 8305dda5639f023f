package com.belnetro.dailyquote.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnetro.dailyquote.service.NotificationJobIntentService;

/**
 * Target of the weekly alarms set by AlarmHelper. The notification is shown by
 * NotificationJobIntentService.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationJobIntentService.enqueueWork(context, intent);
    }
}
