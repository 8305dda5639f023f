/*
 * Application class built on SugarApp whose getTracker hands out a Google Analytics tracker in
 * dry-run mode, so hits are not sent.
 */
package com.belnetro.dailyquote;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orm.SugarApp;

import java.util.HashMap;

public class DailyQuoteApp extends SugarApp {
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    public synchronized Tracker getTracker(TrackerName trackerName) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // A new tracker is created on every call.
        Tracker t = analytics.newTracker("TBD");
        analytics.setDryRun(true);
        analytics.getLogger().setLogLevel(0);
        return t;
    }
}
