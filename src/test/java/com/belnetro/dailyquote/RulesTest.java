/*
 * Checks the rules under the screens one by one: deduplicating quotes and authors, splitting shown
 * quotes into segments, choosing a bitmap sample size, scheduling weekday alarms, copying and
 * moving files, and importing quotes. DeduplicationTask and DataImportTask run on a Bundle and are
 * awaited with Host.runUntil, which turns the main looper so their results get delivered;
 * SegmentTask is awaited by blocking on get(). Rows are saved as they are built, so each task
 * reads exactly what the test set up.
 */
package com.belnetro.dailyquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belnetro.dailyquote.activity.PhotoActivity;
import com.belnetro.dailyquote.helper.AlarmHelper;
import com.belnetro.dailyquote.helper.FileHelper;
import com.belnetro.dailyquote.model.Author;
import com.belnetro.dailyquote.model.FavoriteQuote;
import com.belnetro.dailyquote.model.Quote;
import com.belnetro.dailyquote.task.DataImportTask;
import com.belnetro.dailyquote.task.DeduplicationTask;
import com.belnetro.dailyquote.task.SegmentTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds and saves a quote whose text names its identifier and revision, as "Quote 5.2"; the
     * status is set before save so it is stored.
     */
    private static Quote quote(int identifier, int revision, int status, Author author) {
        Quote quote = new Quote(identifier, revision, "Quote " + identifier + "." + revision, author);
        quote.status = status;
        quote.save();
        return quote;
    }

    /**
     * Asserts that exactly one row is left for the identifier and returns it.
     */
    private static Quote survivor(int identifier) {
        List<Quote> rows = Quote.find(Quote.class, "identifier = ?", Integer.toString(identifier));
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /**
     * Pairs with equal identifier and revision keep SHOWN over NEW_QUOTE, a segment over NEW_QUOTE
     * and SHOWN over SEGMENT1. For identifier 5, revision 2 wins although only revision 1 was
     * shown, and the favourite on revision 1 must move to it. Of three author rows with identifier
     * 9, only the revision 2 row may remain.
     */
    @Test
    public void deduplicationKeepsTheHigherRevisionThenShownThenSegmentsThenNew() {
        Author oldAuthor = new Author(9, 1, "Old", "", "", "", "", "https://example.com/old");
        oldAuthor.save();
        new Author(9, 1, "Old", "", "", "", "", "https://example.com/old").save();
        Author newAuthor = new Author(9, 2, "New", "", "", "", "", "https://example.com/new");
        newAuthor.save();
        quote(1, 1, Quote.Status.NEW_QUOTE.value, newAuthor);
        quote(1, 1, Quote.Status.SHOWN.value, newAuthor);
        quote(2, 1, Quote.Status.SEGMENT2.value, newAuthor);
        quote(2, 1, Quote.Status.NEW_QUOTE.value, newAuthor);
        quote(3, 1, Quote.Status.NEW_QUOTE.value, newAuthor);
        quote(3, 1, Quote.Status.SEGMENT3.value, newAuthor);
        quote(4, 1, Quote.Status.SHOWN.value, newAuthor);
        quote(4, 1, Quote.Status.SEGMENT1.value, newAuthor);
        Quote oldRevision = quote(5, 1, Quote.Status.SHOWN.value, oldAuthor);
        quote(5, 2, Quote.Status.NEW_QUOTE.value, newAuthor);
        Quote six = quote(6, 1, Quote.Status.NEW_QUOTE.value, oldAuthor);
        new FavoriteQuote(oldRevision, "/favorite.jpg").save();

        // A one-element array lets the lambda set the flag.
        boolean[] done = new boolean[1];
        DeduplicationTask task = new DeduplicationTask();
        task.handler = () -> done[0] = true;
        // runUntil below turns the main looper, where the handler is called once the background
        // work is done.
        task.execute(new Bundle());
        Host.runUntil(() -> done[0]);

        assertEquals(Quote.Status.SHOWN.value, survivor(1).status);
        assertEquals(Quote.Status.SEGMENT2.value, survivor(2).status);
        assertEquals(Quote.Status.SEGMENT3.value, survivor(3).status);
        assertEquals(Quote.Status.SHOWN.value, survivor(4).status);
        Quote five = survivor(5);
        assertEquals(2, five.revision);
        // The favourite now points at the surviving revision 2 row.
        assertEquals(five.getId(), FavoriteQuote.first(FavoriteQuote.class).quote.getId());
        // the author's older rows are gone and their quotes point to the newer one
        assertEquals(1, Author.count(Author.class));
        assertEquals(newAuthor.getId(), Quote.findById(Quote.class, five.getId()).author.getId());
        assertEquals(newAuthor.getId(), Quote.findById(Quote.class, six.getId()).author.getId());
    }

    /** The statuses after segmenting shown quotes 1 to n, each shown a day after the one before. */
    private static String segmented(int n) throws Exception {
        // Empties the table so every call starts from just its own n quotes.
        Quote.deleteAll(Quote.class);
        for (int identifier = 1; identifier <= n; identifier++) {
            Quote quote = quote(identifier, 1, Quote.Status.SHOWN.value, null);
            // Quote k was shown k days after the epoch, so a higher identifier means shown later.
            quote.dateShown = new Date(identifier * 86400000L);
            quote.save();
        }
        // get() blocks until the task is done and rethrows any failure from it.
        new SegmentTask().execute(new Bundle()).get();
        StringBuilder statuses = new StringBuilder();
        // Ordered by identifier, so character k of the result is the status of quote k + 1.
        for (Quote quote : Quote.listAll(Quote.class, "identifier")) {
            statuses.append(quote.status);
        }
        return statuses.toString();
    }

    @Test
    public void segmentationSplitsShownQuotesIntoFourSegmentsLatestShownFirst() throws Exception {
        // Each digit is a stored status in identifier order: of ten, quotes 1 to 4 end with 4, 5
        // and 6 with 3, 7 and 8 with 2, 9 and 10 with 1; all three of three end with 1.
        assertEquals("4444332211", segmented(10));
        assertEquals("111", segmented(3));
    }

    /**
     * A 4000x3000 image: for 600 by 800 a factor of 4 gives 1000x750, under 800, so 2 is expected;
     * for 100 by 100, 32 gives 125x93, so 16; for its own size 1. Unknown sizes of -1 give 1.
     */
    @Test
    public void sampleSizeIsThePowerOfTwoThatKeepsTheImageAboveTheView() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        assertEquals(2, PhotoActivity.calculateInSampleSize(options, 600, 800));
        assertEquals(16, PhotoActivity.calculateInSampleSize(options, 100, 100));
        assertEquals(1, PhotoActivity.calculateInSampleSize(options, 4000, 3000));
        options.outWidth = -1;
        options.outHeight = -1;
        assertEquals(1, PhotoActivity.calculateInSampleSize(options, 600, 800));
    }

    /** Days from today to the first alarm of the given weekday at the given time. */
    private static long daysAhead(int dayOfWeek, Calendar time) {
        // Schedules one weekday at the given time, reads the next scheduled alarm, and cancels
        // every scheduled alarm so the next call sees only its own. The trigger must keep the hour
        // and minute, and the gap is rounded to whole days, so 23 hours gives 23/24 = 0.96, which
        // rounds to 1.
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setAlarms takes a list of Calendar weekday numbers and the time of day as a Date.
        AlarmHelper.setAlarms(context, new ArrayList<>(Arrays.asList(dayOfWeek)), time.getTime());
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime);
        shadowOf(alarmManager).getScheduledAlarms().forEach(alarm -> alarmManager.cancel(alarm.operation));
        assertEquals(time.get(Calendar.HOUR_OF_DAY), trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(time.get(Calendar.MINUTE), trigger.get(Calendar.MINUTE));
        Calendar today = Calendar.getInstance();
        return Math.round((trigger.getTimeInMillis() - today.getTimeInMillis()) / 86400000.0);
    }

    /**
     * Two minutes later today is 0 days ahead and two minutes earlier is 7; that pair is skipped
     * when either time falls on another day. Noon yesterday's weekday is 6 days ahead and
     * tomorrow's is 1, and rounding holds for any current hour: at 23:00, tomorrow noon is 13
     * hours away, 0.54, which rounds to 1.
     */
    @Test
    public void alarmsGoToTheNextOccurrenceOfTheirWeekday() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_WEEK);
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.MINUTE, 2);
        Calendar earlier = (Calendar) now.clone();
        earlier.add(Calendar.MINUTE, -2);
        if (later.get(Calendar.DAY_OF_WEEK) == today && earlier.get(Calendar.DAY_OF_WEEK) == today) {
            assertEquals(0, daysAhead(today, later));
            assertEquals(7, daysAhead(today, earlier));
        }
        // Calendar.SUNDAY is 1 and SATURDAY 7, so the week wraps by hand.
        int yesterday = today == Calendar.SUNDAY ? Calendar.SATURDAY : today - 1;
        int tomorrow = today == Calendar.SATURDAY ? Calendar.SUNDAY : today + 1;
        Calendar noon = (Calendar) now.clone();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        assertEquals(6, daysAhead(yesterday, noon));
        assertEquals(1, daysAhead(tomorrow, noon));

        // east of UTC, a minute after local midnight while UTC is still on the day before
        TimeZone zone = TimeZone.getDefault();
        // 86460000 is one day plus one minute; with t ms since UTC midnight, the offset is
        // (86460000 - t) mod 86400000, which puts local time at 00:01. At 10:00 UTC the offset is
        // 14:01, east, already the next local day.
        TimeZone.setDefault(new SimpleTimeZone((int) ((86460000L - System.currentTimeMillis() % 86400000L) % 86400000L), "East"));
        try {
            // Hour 23 with the minute left at about 01 sets an alarm for later the same local day,
            // about 23 hours ahead.
            Calendar lateToday = Calendar.getInstance();
            lateToday.set(Calendar.HOUR_OF_DAY, 23);
            // 23 hours ahead, not a week
            assertEquals(1, daysAhead(lateToday.get(Calendar.DAY_OF_WEEK), lateToday));
        } finally {
            // Restored in finally so the default zone is set back even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Copying a file onto itself keeps its three bytes; copying from a missing source leaves no
     * destination and the source untouched. A move into a missing folder or onto itself keeps the
     * source, and a move to copy.jpg removes the source and leaves three bytes at the target.
     */
    @Test
    public void copyAndMoveLeaveAFileCopiedOntoItselfAndAMissingSourceCopiesNothing() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File file = new File(dir, "photo.jpg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        FileHelper.copyFile(file.getPath(), file.getPath());
        assertEquals(3, file.length());

        File copy = new File(dir, "copy.jpg");
        FileHelper.copyFile(file.getPath(), copy.getPath());
        assertEquals(3, copy.length());
        // copy.jpg held three bytes before this call and must be gone after it.
        FileHelper.copyFile(new File(dir, "missing.jpg").getPath(), copy.getPath());
        assertFalse(copy.exists());
        assertTrue(file.exists());

        // a move whose copy fails keeps its source
        FileHelper.moveFile(file.getPath(), new File(dir, "no/such/folder/photo.jpg").getPath());
        // Both failed or self moves must leave file as it was, checked on the next line.
        FileHelper.moveFile(file.getPath(), file.getPath());
        assertEquals(3, file.length());
        FileHelper.moveFile(file.getPath(), copy.getPath());
        assertFalse(file.exists());
        assertEquals(3, copy.length());
    }

    /**
     * The second entry has only "id" and "rev". The whole import must then save no quote, count 0,
     * keep the source file and never call the handler.
     */
    @Test
    public void importOfAFileWithABadEntrySavesNothingKeepsTheFileAndDoesNotComplete() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "quotes.json");
        Files.write(file.toPath(), ("[{\"id\": 1, \"rev\": 1, \"quote\": \"Q\", \"author_id\": 1,"
                + " \"author_displayname\": \"A\", \"author_title\": \"\", \"author_firstname\": \"A\","
                + " \"author_middle\": \"\", \"author_lastname\": \"\", \"author_url\": \"https://example.com\"},"
                + " {\"id\": 2, \"rev\": 1}]").getBytes("UTF-8"));
        boolean[] completed = new boolean[1];
        DataImportTask task = new DataImportTask();
        task.handler = () -> completed[0] = true;
        Bundle bundle = new Bundle();
        bundle.putString(DataImportTask.Key.FILE_PATH, file.getPath());
        task.execute(bundle);
        // Waits on the task status rather than the handler, since the handler must not run.
        Host.runUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);

        // get() returns the task's result Bundle, already finished here.
        assertEquals(0, task.get().getInt(DataImportTask.Key.RESULT_COUNT));
        assertEquals(0, Quote.count(Quote.class));
        assertTrue(file.exists());
        assertFalse(completed[0]);
    }
}
