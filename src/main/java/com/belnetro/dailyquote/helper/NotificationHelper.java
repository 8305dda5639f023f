/*
 * Clears every notification this app has posted, using the system notification service.
 */
package com.belnetro.dailyquote.helper;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

	public static void clearNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
}
