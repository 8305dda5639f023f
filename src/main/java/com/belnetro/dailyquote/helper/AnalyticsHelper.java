/*
 * Sends screen views and exception reports to Google Analytics through a tracker built from the
 * tracking id string resource.
 */
package com.belnetro.dailyquote.helper;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.belnetro.dailyquote.R;

public class AnalyticsHelper {

	private static Tracker getTracker(Context context) {
		// A new tracker is requested on each call, from the application context rather than the
		// caller's.
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());

		return analytics.newTracker(
				context.getString(R.string.analytics_tracking_id)
		);
	}

	public static void trackScreen(String screenName, Context context) {
		Tracker tracker = getTracker(context);
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public static void trackException(String description, Context context) {
		Tracker tracker = getTracker(context);
		tracker.send(new HitBuilders.ExceptionBuilder()
				.setDescription(description)
				.setFatal(false)
				.build()
		);
	}
}
