package com.belnetro.dailyquote.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belnetro.dailyquote.Constants;
import com.belnetro.dailyquote.model.Quote;
import com.belnetro.dailyquote.task.SegmentTask;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class QuoteHelper {

    private static final String TAG = QuoteHelper.class.getSimpleName();

    /**
     * Returns today's quote. If a quote was already picked on the same day, that
     * cached quote is returned. Otherwise a new random pick is marked SHOWN, stamped, saved and
     * cached, so later calls that day return it.
     */
    public static Quote quoteOfTheDay(Context context) {
        Date today = new Date();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Quote quoteOfTheDay;

        if (haveValidCachedQuote(today, preferences, context)) {
            quoteOfTheDay = getCachedQuote(today, preferences, context);
        } else {
            quoteOfTheDay = getRandomQuote();
            quoteOfTheDay.status = Quote.Status.SHOWN.value;
            quoteOfTheDay.dateShown = new Date();
            quoteOfTheDay.save();

            saveToCache(quoteOfTheDay, preferences, context);
        }

        return quoteOfTheDay;
    }

    //  Get Cached Quote
    private static Quote getCachedQuote(Date date, SharedPreferences preferences, Context context) {
        Log.d(TAG, "getCachedQuote()");

        // Returns null when the cache is stale.
        if (!haveValidCachedQuote(date, preferences, context)) {
            return null;
        }

        // A stored quote with the cached identifier must exist, because next() throws on an empty
        // result.
        int quoteId = preferences.getInt(Constants.SharedPreferences.Key.QOTD.identifier, 1);
        List<Quote> quotes = Quote.find(Quote.class, "identifier = ?", Integer.toString(quoteId));
        return quotes.iterator().next();
    }

    //  Save Cached Quote
    private static void saveToCache(Quote quoteOfTheDay, SharedPreferences preferences, Context context) {
        Log.d(TAG, "saveToCache()");

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(Constants.SharedPreferences.Key.QOTD.identifier, quoteOfTheDay.identifier);
        // The timestamp is the save time, not the quote's dateShown, and only its year and day of
        // year are compared later.
        editor.putLong(Constants.SharedPreferences.Key.QOTD.date, Calendar.getInstance().getTimeInMillis());

        editor.apply();
    }

    /**
     * Check if we have Valid Cached Quote
     * Criteria:
     * - Preference Key Exists
     * - Date Exists && Date == Current Date
     */
    private static boolean haveValidCachedQuote(Date date, SharedPreferences preferences, Context context) {
        if (!preferences.contains(Constants.SharedPreferences.Key.QOTD.identifier))
            return false;

        if (!preferences.contains(Constants.SharedPreferences.Key.QOTD.date))
            return false;

        long cachedDateMillis = preferences.getLong(Constants.SharedPreferences.Key.QOTD.date, 0);
        Calendar cachedDate = Calendar.getInstance();
        cachedDate.setTimeInMillis(cachedDateMillis);

        Calendar currentDate = Calendar.getInstance();

        Log.d(TAG, "lastUpdate= " + Integer.toString(cachedDate.get(Calendar.DAY_OF_YEAR)));
        Log.d(TAG, "now= " + Integer.toString(currentDate.get(Calendar.DAY_OF_YEAR)));
        Log.d(TAG, "lastUpdate (millis)= " + Long.toString(cachedDateMillis));
        Log.d(TAG, "now (millis)= " + Long.toString(currentDate.getTimeInMillis()));

        // Only the year and day of year in the default time zone are compared. A quote cached at
        // 23:59 on day 45 is replaced at 00:01 on day 46.
        if (cachedDate.get(Calendar.DAY_OF_YEAR) != currentDate.get(Calendar.DAY_OF_YEAR)
                || cachedDate.get(Calendar.YEAR) != currentDate.get(Calendar.YEAR)) {
            return false;
        }

        Log.d(TAG, "haveValidCachedQuote() = " + Boolean.toString(true));

        return true;
    }

    //  Get Random Quote
    private static Quote getRandomQuote() {
        Log.d(TAG, "getRandomQuote()");

        // Higher status ranks first. NEW_QUOTE (5) quotes are picked before SEGMENT4 to SEGMENT1,
        // and SHOWN (0) quotes only when nothing else is left.
        int topStatus = getTopStatus();

        //  Segment Quotes if all have been shown
        if (topStatus == Quote.Status.SHOWN.value) {
            try {
                 // get() blocks until SegmentTask finishes, so the status read again below
                 // reflects it. On any failure topStatus stays SHOWN and the pick is made among
                 // shown quotes.
                 new SegmentTask().execute(new Bundle()).get();
                 topStatus = getTopStatus();
            } catch (Exception e) {}

            Log.d(TAG, "Segmented Quotes");
        }

        List<Quote> quotes = Quote.find(Quote.class, "status = ?", Integer.toString(topStatus));

        int minimum = 0;
        int maximum = quotes.size() - 1;
        int random = 0;

        // Picks an index in [0, size-1]. With 4 quotes, nextInt(4) gives 0 to 3. A single quote
        // keeps index 0 without calling Random.
        if (minimum != maximum) {
            random = new Random().nextInt((maximum - minimum) + 1) + minimum;
        }

        Quote quote = quotes.get(random);

        return quote;
    }

    //  Get Top Status
    private static int getTopStatus() {
        //  Get Quote with Highest Status
        Iterator<Quote> iterator = Quote.findWithQueryAsIterator(Quote.class, "SELECT * FROM Quote ORDER BY status DESC LIMIT 1");
        // Needs at least one Quote row, because next() throws on an empty table.
        Quote topQuote = iterator.next();

        return topQuote.status;
    }
}
