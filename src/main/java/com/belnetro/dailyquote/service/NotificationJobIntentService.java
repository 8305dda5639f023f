/*
 * Queued background worker that posts a notification opening MainActivity and plays the default
 * notification sound. Callers use enqueueWork, which queues the intent under JOB_ID; onHandleWork
 * then builds and posts the notification and plays the sound, reporting any failure in the sound
 * step to analytics instead of throwing. The intent's contents are never read.
 */
package com.belnetro.dailyquote.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.analytics.StandardExceptionParser;
import com.belnetro.dailyquote.R;
import com.belnetro.dailyquote.activity.MainActivity;
import com.belnetro.dailyquote.helper.AnalyticsHelper;

/** Called to show notification and play sound. */
public class NotificationJobIntentService extends JobIntentService {
	static final int JOB_ID = 10009;

	// Posts to the thread the service was created on, so toasts can be shown.
	final Handler mHandler = new Handler();

	/**
	 * All work for this service shares JOB_ID, so no other JobIntentService in the app may use the
	 * same id.
	 */
	public static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, NotificationJobIntentService.class, JOB_ID, work);
	}

	@Override
	protected void onHandleWork(Intent i) {
		Context ctx = getApplicationContext();

        NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        //  PendingIntent for Launching Activity
        Intent intent = new Intent(ctx, MainActivity.class);
        // Tapping the notification opens MainActivity through this PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);

        String notificationChannel;

        // Android O and later need a channel registered under this id; earlier versions ignore the
        // channel, so any name works there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = getString(R.string.notification_channel_id);
        } else{
            notificationChannel = "miscellaneous";
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, notificationChannel)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(ctx.getString(R.string.notification_title))
                .setContentText(ctx.getString(R.string.notification_text))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        mBuilder.setContentIntent(pendingIntent);

        // Fixed id 1, so each new notification replaces one still showing instead of adding
        // another.
        notificationManager.notify(1, mBuilder.build());

		//  Play Sound
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(ctx, notification);
			r.play();
		} catch (Exception ex) {
            // Any exception from getting or playing the ringtone, a null Ringtone included, is
            // reported with the thread name and does not end the work.
            AnalyticsHelper.trackException(new StandardExceptionParser(ctx, null)
                    .getDescription(Thread.currentThread().getName() // The name of the thread on which the exception occurred.
                            , ex), // The exception.
                    ctx);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    /**
     * Posts through mHandler so the toast is made on that handler's thread, not the background
     * thread running onHandleWork.
     */
    void toast(final CharSequence text) {
        mHandler.post(new Runnable() {
            @Override public void run() {
                Toast.makeText(NotificationJobIntentService.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
