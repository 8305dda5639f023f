/*
 * Started service that restores the app's alarms through AlarmHelper and then stops itself.
 */
package com.belnetro.dailyquote.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnetro.dailyquote.helper.AlarmHelper;

/**
 * Used to reset alarms after reboot.
 */
public class BootService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //  Resume Daily Notifications
        AlarmHelper.restoreAlarms(this.getApplicationContext());

        // Stops once the restore call returns; the service keeps no work of its own.
        stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }

}
