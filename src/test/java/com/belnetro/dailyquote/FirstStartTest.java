/*
 * Robolectric tests of the first launch, when the bundled quotes are imported before any quote is
 * shown. The first test checks the screen during loading and after the import: texts, title date,
 * progress bar, menu size, the copied background photo and the de-duplicated quote data. The
 * second test holds the import task until the activity has stopped, then runs it, and checks that
 * returning to the screen shows the finished view.
 */
package com.belnetro.dailyquote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.belnetro.dailyquote.activity.MainActivity;
import com.belnetro.dailyquote.helper.StringHelper;
import com.belnetro.dailyquote.model.Quote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Job 1: the first start imports the bundled quotes, then shows the quote of the day. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartImportsThenShowsTheQuoteOfTheDay() throws Exception {
        Host.grantPermissions();
        // With billing installed, the loaded menu has six items, one more than the five seen
        // without billing.
        Host.installBillingService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_quote).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_fab).getVisibility());
        Menu menu = Host.optionsMenu(activity);
        // The options menu stays empty until the import finishes.
        assertEquals(0, menu.size());

        controller.start().resume().visible();
        Host.runUntil(() -> activity.findViewById(R.id.layout_quote).getVisibility() == View.VISIBLE);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("completedFirstImport", false));
        Quote shown = Quote.find(Quote.class, "status = ?", "0").get(0);
        assertEquals(StringHelper.formatQuoteText(shown), ((TextView) activity.findViewById(R.id.tv_quote)).getText().toString());
        assertEquals("~ " + shown.author.displayName, ((TextView) activity.findViewById(R.id.btn_author)).getText().toString());
        // The action bar title is the current date formatted with the pattern EEEE, MMMM d in the
        // default locale.
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(new Date()), activity.getActionBar().getTitle());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(6, Host.optionsMenu(activity).size());

        // The bundled background drawable must be copied byte for byte to background_photo.jpg in
        // the private files directory.
        File background = new File(activity.getFilesDir(), "background_photo.jpg");
        try (InputStream bundled = activity.getResources().openRawResource(R.drawable.background_image)) {
            assertArrayEquals(readAll(bundled), Files.readAllBytes(background.toPath()));
        }
        assertNotNull(shadowOf(((android.widget.ImageView) activity.findViewById(R.id.iv_background)).getDrawable()));

        // quote 6 comes twice in the data: only its second revision stays
        List<Quote> sixes = Quote.find(Quote.class, "identifier = ?", "6");
        assertEquals(1, sixes.size());
        assertEquals(2, sixes.get(0).revision);
        // The import must leave exactly eight quotes.
        assertEquals(8, Quote.count(Quote.class));
    }

    @Test
    public void leavingDuringTheFirstImportStillShowsTheQuoteOnReturn() {
        Host.grantPermissions();
        Host.installBillingService();
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is collected in held instead of running, so the import cannot finish
        // before the activity is paused and stopped.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        controller.pause().stop();
        // the import runs while the screen is stopped
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Later tasks now run at once, and the held ones run while the activity stays stopped.
        held.forEach(Runnable::run);
        Host.runUntil(() -> PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("completedFirstImport", false));

        // After the import, restarting and resuming must show the finished screen with no further
        // waiting.
        controller.restart().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_quote).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_fab).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(6, Host.optionsMenu(activity).size());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
