/*
 * Walks the user through a fixed run of nine swipeable pages: an intro page, then pages of quotes
 * and reading suggestions built from hard-coded text. A ViewPager2 takes its pages from the inner
 * adapter, a TabLayoutMediator mirrors each page as a tab indicator, and a page-change callback
 * reconfigures the tab strip and both buttons whenever a page is selected. The next button
 * advances one page at a time until the last page, where it closes the activity, and Back steps
 * one page back until the first page, where it leaves.
 */
package com.belnetro.dailyquote.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.belnetro.dailyquote.R;
import com.belnetro.dailyquote.fragment.SpeakUpIntroFragment;
import com.belnetro.dailyquote.fragment.SpeakUpPageFragment;

public class SpeakUpViewPagerActivity extends FragmentActivity {

    private static final String TAG = SpeakUpViewPagerActivity.class.getSimpleName();
    /**
     * Page count shared by getItemCount and the last-page check in configureNextButton;
     * createFragment has a case for each position from 0 to 8, so changing this means changing
     * those cases too.
     */
    private static final int NUM_PAGES = 9;
    private ViewPager2 viewPager;
    private FragmentStateAdapter pagerAdapter;
    private TabLayout tabLayout;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_speak_up_view_pager);

        viewPager = findViewById(R.id.view_pager);
        // The adapter takes the activity so the pager's fragments are managed by its fragment
        // manager and follow its lifecycle.
        pagerAdapter = new ScreenSlidePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tab_layout);
        // The mediator creates one tab per adapter page; the strategy gives tabs no text, so the
        // strip only marks the position. attach needs the adapter already set on the pager, which
        // is why it comes after setAdapter.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(TabLayout.Tab tab, int position) {
                        // No implementation required.
                    }
                });
        tabLayoutMediator.attach();

        button = findViewById(R.id.button_next);
        // Initial handler so the next button works before any page-selected callback;
        // configureNextButton replaces it on each page change.
        button.setOnClickListener(v -> {
            // Show next view.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Runs on every selection, whether by swipe, by the next button or by Back, so the
                // controls always match the page shown.
                configurePreviousButton(position);
                configureTabLayout(position);
                configureNextButton(position);
            }
        });
    }

    /**
     * The intro page at position 0 hides the indicator strip; INVISIBLE rather than GONE keeps its
     * space in the layout.
     */
    private void configureTabLayout(int position) {
        // Sets the visibility of the tab indicators.
        if (position == 0) {
            tabLayout.setVisibility(View.INVISIBLE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On every position the previous button is left with no text, no click handler and dark gray
     * text, so tapping it does nothing.
     */
    private void configurePreviousButton(int position) {
        Button button = findViewById(R.id.button_previous);
        if (position == 0) {
            button.setText(null);
            button.setOnClickListener(null);
            button.setTextColor(getResources().getColor(R.color.gray_dark));
        } else {
            button.setText(null);
            button.setOnClickListener(null);
            button.setTextColor(getResources().getColor(R.color.gray_dark));
        }
    }

    /**
     * With NUM_PAGES at 9, position 0 shows the accent-coloured intro label, position 8 shows a
     * label that finishes the activity, and positions 1 to 7 advance one page.
     */
    private void configureNextButton(int position) {
        Button button = findViewById(R.id.button_next);
        if (position == 0) {
            button.setText("Read More");
            button.setBackgroundColor(getResources().getColor(R.color.accent_light));
            button.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true));
        } else if (position == NUM_PAGES - 1)  {
            button.setText("Done");
            button.setBackgroundColor(getResources().getColor(R.color.transparent_black));
            button.setOnClickListener(v -> finish());
        } else {
            button.setText("Continue");
            button.setBackgroundColor(getResources().getColor(R.color.transparent_black));
            button.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true));
        }
    }

    /**
     * Back walks the pages in reverse; from page 3 it selects page 2, and only at page 0 does it
     * close the activity.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * FragmentStateAdapter may destroy and recreate fragments as the user swipes, so
     * createFragment must build a new fragment for each call rather than reuse one.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {

        public ScreenSlidePagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = new SpeakUpPageFragment();

            Bundle bundle = new Bundle();
            // Position 0 returns the intro fragment and skips the bundle; positions 1 to 8 fill a
            // page fragment's arguments under the keys title, body and button, where only
            // positions 4, 6 and 8 add a button label and position 2 sets no title.
            switch (position) {
                case 0:
                    return new SpeakUpIntroFragment();
                case 1:
                    bundle.putString("title",
                            "My humanity is bound up in yours, for we can only be human together.");
                    bundle.putString("body", "Desmond Tutu");
                    break;
                case 2:
                    bundle.putString("body",
                            "Following are some materials that resonated with me personally.");
                    break;
                case 3:
                    bundle.putString("title",
                            "Americans of all colors think about African American identity in " +
                                    "either/or terms: you are black, or you are not.");
                    bundle.putString("body", "David A. Hollinger");
                    break;
                case 4:
                    bundle.putString("title", "");
                    bundle.putString("body",
                            "Journal of the American Academy of Arts & Sciences (Winter 2005). " +
                                    "The one drop rule & the one hate rule. " +
                                    " https://www.amacad.org/publication/one-drop-one-hate");
                    bundle.putString("button", "Read Essay");
                    break;
                case 5:
                    bundle.putString("title",
                            "For any black veteran, there is the added complication of " +
                                    "squaring your military service for your country with " +
                                    "how many of your fellow citizens perceive your blackness.");
                    bundle.putString("body", "James Jeffrey");
                    break;
                case 6:
                    bundle.putString("title", "");
                    bundle.putString("body",
                            "BBC News (27 May 2019). Memorial Day: America’s strained salute " +
                                    "to its black veterans. " +
                                    "https://www.bbc.com/news/world-us-canada-48218830");
                    bundle.putString("button", "Read Article");
                    break;
                case 7:
                    bundle.putString("title", "Freedom is never really won, you earn it and " +
                            "win it in every generation.");
                    bundle.putString("body", "Coretta Scott King");
                    break;
                case 8:
                    bundle.putString("title", "");
                    bundle.putString("body", "I encourage everyone to look for local organizations" +
                            " in their communities, and to provide ongoing support.\n" +
                            "\nAn organization that I have provided my time to and continue to " +
                                    "support is:");
                    bundle.putString("button", "Code In the Schools");
                    break;
            }

            // Arguments set here are kept by the framework, so a recreated page fragment still
            // gets its text.
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getItemCount() {
            return NUM_PAGES;
        }

    }

}
