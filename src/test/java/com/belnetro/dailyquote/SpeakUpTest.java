/*
 * Opens the Speak Up pages from MainActivity's menu and walks them with the next button, checking
 * its label, the tabs' visibility and the back step. It then jumps to given pages and clicks their
 * link buttons, checking each started ACTION_VIEW intent and its url. Pages are reached through
 * their fragments' tags, "f" plus the position, and each page change is waited on with
 * Host.runUntil, because a scroll settles over several looper turns.
 */
package com.belnetro.dailyquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.belnetro.dailyquote.activity.MainActivity;
import com.belnetro.dailyquote.activity.SpeakUpViewPagerActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12: the Speak Up pages. */
@RunWith(RobolectricTestRunner.class)
public class SpeakUpTest {

    /**
     * Clicks next and waits until the pager is on the expected page and its scroll is idle.
     */
    private static void next(SpeakUpViewPagerActivity activity, int expectedPage) {
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        activity.findViewById(R.id.button_next).performClick();
        Host.runUntil(() -> pager.getCurrentItem() == expectedPage && pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
    }

    private static String nextLabel(SpeakUpViewPagerActivity activity) {
        return ((TextView) activity.findViewById(R.id.button_next)).getText().toString();
    }

    /**
     * The page's fragment must already exist; findFragmentByTag returns null otherwise and
     * getView() then throws. The button's label and the url of the intent its click starts are
     * checked.
     */
    private static void pageButtonOpens(SpeakUpViewPagerActivity activity, int page, String label, String url) {
        Button button = activity.getSupportFragmentManager().findFragmentByTag("f" + page).getView().findViewById(R.id.button);
        assertEquals(label, button.getText().toString());
        button.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * Nine pages: page 0 labels the button "Read More" and hides the tabs, page 1 shows "Continue"
     * and the tabs, back returns to page 0, and on page 8 the button reads "Done" and finishes the
     * activity.
     */
    @Test
    public void nineStepsFromReadMoreToDoneWithTheirLinks() {
        MainActivity main = Host.launchMain().get();
        shadowOf(main).clickMenuItem(R.id.action_speak_up);
        SpeakUpViewPagerActivity activity = Robolectric.buildActivity(SpeakUpViewPagerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        // The label is set only once the first page is shown, so it is waited for.
        Host.runUntil(() -> "Read More".equals(nextLabel(activity)));
        assertEquals(9, tabs.getTabCount());
        assertEquals(View.INVISIBLE, tabs.getVisibility());

        next(activity, 1);
        assertEquals("Continue", nextLabel(activity));
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Back on page 1 moves the pager to page 0 instead of closing the screen.
        activity.onBackPressed();
        Host.runUntil(() -> pager.getCurrentItem() == 0 && pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE);
        assertEquals("Read More", nextLabel(activity));

        for (int page = 1; page <= 8; page++) {
            next(activity, page);
        }
        pageButtonOpens(activity, 8, "Code In the Schools", "https://www.codeintheschools.org/mission");
        assertEquals("Done", nextLabel(activity));
        // false jumps without a scroll animation; the page's fragment is waited for before its
        // button is used.
        pager.setCurrentItem(4, false);
        Host.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("f4") != null);
        pageButtonOpens(activity, 4, "Read Essay", "https://www.amacad.org/publication/one-drop-one-hate");
        pager.setCurrentItem(6, false);
        Host.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("f6") != null);
        pageButtonOpens(activity, 6, "Read Article", "https://www.bbc.com/news/world-us-canada-48218830");

        pager.setCurrentItem(8, false);
        Host.runUntil(() -> "Done".equals(nextLabel(activity)));
        activity.findViewById(R.id.button_next).performClick();
        // isFinishing is true once finish() has been called on the activity.
        assertTrue(activity.isFinishing());
    }
}
