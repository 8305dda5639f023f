/*
 * Checks what MainActivity does on launch and for its buttons and menu items. Each test starts it
 * through Host.launchMain, which closes the earlier launch, installs the billing service and waits
 * for the first import. The test then clicks views or menu items and reads back the quote rows,
 * the default shared preferences, the dialogs or the intents Robolectric recorded. Within one test
 * every launch shares the same database and preferences, so moving the stored "date" back a day
 * makes the next launch behave as on a new day.
 */
package com.belnetro.dailyquote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.belnetro.dailyquote.activity.MainActivity;
import com.belnetro.dailyquote.activity.WebViewActivity;
import com.belnetro.dailyquote.model.Quote;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs 2, 3, 11, 14 and 15: what MainActivity does on its starts and for its buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs after every test, passed or failed, so each test meets the billing service as reset()
     * leaves it, whatever an earlier test marked as purchased.
     */
    @After
    public void resetStore() {
        InAppBillingService.reset();
    }

    /**
     * The text of tv_quote, used to compare what two launches display.
     */
    private static String shownQuote(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_quote)).getText().toString();
    }

    /**
     * Counts Quote rows whose status column equals the given value, passed as a string bind
     * argument; the long count is narrowed to int.
     */
    private static int count(int status) {
        return (int) Quote.count(Quote.class, "status = ?", new String[] {Integer.toString(status)});
    }

    /**
     * Eight quotes in all: the first launch shows one and leaves seven new, a second launch on the
     * same day must keep the same text and identifier, and a launch after moving "date" back
     * 86400000 ms (one day) must pick another one.
     */
    @Test
    public void quoteOfTheDayStaysAllDayAndChangesTheNextDay() {
        MainActivity first = Host.launchMain().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(first);
        // -1 only comes back if the preference is missing, so the comparisons below rely on the
        // first launch having stored it.
        int firstId = preferences.getInt("quoteOfTheDayIdentifier", -1);
        assertEquals(1, count(Quote.Status.SHOWN.value));
        assertEquals(7, count(Quote.Status.NEW_QUOTE.value));

        // The same preferences object sees what this second launch writes, because both launches
        // use the default preferences file.
        assertEquals(shownQuote(first), shownQuote(Host.launchMain().get()));
        assertEquals(firstId, preferences.getInt("quoteOfTheDayIdentifier", -1));

        // another day: a quote that was not shown yet
        preferences.edit().putLong("date", System.currentTimeMillis() - 86400000L).commit();
        Host.launchMain();
        int secondId = preferences.getInt("quoteOfTheDayIdentifier", -1);
        assertNotEquals(firstId, secondId);
        // find returns a list; get(0) takes the first row with that identifier.
        Quote second = Quote.find(Quote.class, "identifier = ?", Integer.toString(secondId)).get(0);
        assertEquals(Quote.Status.SHOWN.value, second.status);
        // dateShown must be set by this launch, within the last 60000 ms (one minute).
        assertTrue(System.currentTimeMillis() - second.dateShown.getTime() < 60000);
        // One more quote left the new state: 7 - 1 = 6.
        assertEquals(6, count(Quote.Status.NEW_QUOTE.value));

        // all shown: they are spread over four segments and the pick comes from the highest
        for (Quote quote : Quote.listAll(Quote.class)) {
            // With every quote SHOWN, no new quote is left for the next launch to pick.
            quote.status = Quote.Status.SHOWN.value;
            quote.save();
        }
        preferences.edit().putLong("date", System.currentTimeMillis() - 86400000L).commit();
        Host.launchMain();
        // The eight rows end as one shown and 2 + 2 + 2 + 1 = 7 spread over SEGMENT1 to SEGMENT4.
        assertEquals(1, count(Quote.Status.SHOWN.value));
        assertEquals(2, count(Quote.Status.SEGMENT1.value));
        assertEquals(2, count(Quote.Status.SEGMENT2.value));
        assertEquals(2, count(Quote.Status.SEGMENT3.value));
        assertEquals(1, count(Quote.Status.SEGMENT4.value));
    }

    /**
     * The author button starts WebViewActivity; that activity, built by hand from the recorded
     * intent, titles its action bar with the author's displayName and loads the author's
     * urlString. Home then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    @Test
    public void authorButtonOpensTheAuthorsPage() {
        MainActivity main = Host.launchMain().get();
        Quote quote = Quote.find(Quote.class, "identifier = ?",
                Integer.toString(PreferenceManager.getDefaultSharedPreferences(main).getInt("quoteOfTheDayIdentifier", -1))).get(0);
        main.findViewById(R.id.btn_author).performClick();

        // Robolectric records started intents instead of launching them, which is why the page is
        // built from this intent on the next lines.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(quote.author.displayName, page.getActionBar().getTitle());
        assertEquals(quote.author.urlString, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        shadowOf(page).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
        // The bitwise AND checks only this flag; other flags may be set as well.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * The menu item starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT, with
     * address and subject from string resources and a body holding the version, the running SDK
     * level and a device line.
     */
    @Test
    public void emailDeveloperSendsTheAppsVersionApiLevelAndDevice() {
        MainActivity main = Host.launchMain().get();
        shadowOf(main).clickMenuItem(R.id.action_email_developer);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {main.getString(R.string.email_developer_address)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.email_developer_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // The whole body is the assertion message, so a failure shows what was sent.
        assertTrue(text, text.contains("Daily Quote v1.0.1, API: " + android.os.Build.VERSION.SDK_INT + "\nDevice: "));
    }

    /**
     * Before the purchase the adView holds a child whose text is "Ad"; after remove_ad is marked
     * purchased, a later launch's adView has no children at all.
     */
    @Test
    public void adPlaceholderShowsUntilRemoveAdsIsBought() {
        ViewGroup ad = Host.launchMain().get().findViewById(R.id.adView);
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText().toString());

        InAppBillingService.markPurchased("com.belnetro.dailyquote.remove_ad");
        // The ad view is checked on the launch after this one, the second since the purchase.
        Host.launchMain();
        assertEquals(0, ((ViewGroup) Host.launchMain().get().findViewById(R.id.adView)).getChildCount());
    }

    /**
     * On a fresh install 14 launches bring no dialog. After clearing "apprate_prefs" and moving
     * date_first_launch 14 days back (14 * 86400000 ms), launches 2 to 13 still bring none and the
     * 14th shows a dialog titled app_rate_title.
     */
    @Test
    public void ratingPromptWaitsForFourteenLaunchesAndFourteenDays() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences rating = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("apprate_prefs", 0);
        for (int launch = 1; launch <= 14; launch++) {
            Host.launchMain();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // installed 14 days ago: the 14th launch since then brings the prompt, not the 13th
        rating.edit().clear().commit();
        // Launch 1 of the new count; the next line overwrites the first-launch date it leaves.
        Host.launchMain();
        rating.edit().putLong("date_first_launch", System.currentTimeMillis() - 14 * 86400000L).commit();
        for (int launch = 2; launch <= 13; launch++) {
            Host.launchMain();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Host.launchMain();
        // getLatestAlertDialog would return null here if no dialog had been built, and the call
        // would throw.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.app_rate_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
