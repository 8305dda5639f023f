/*
 * Keys naming the analytics trackers that DailyQuoteApp.getTracker accepts.
 */
package com.belnetro.dailyquote;

public enum TrackerName {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER
}
