/*
 * Robolectric tests for removing ads through in-app billing. Each test is judged by the remove-ads
 * preference, the ad view's child count and whether the menu offers the remove-ads item. The
 * billing service state is reset after each test so that a product marked as bought does not carry
 * over into the next test.
 */
package com.belnetro.dailyquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.belnetro.dailyquote.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 13: Remove ads, through the store's billing service. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @After
    public void resetStore() {
        InAppBillingService.reset();
    }

    /**
     * Reads the flag stored under the remove-ads SKU key; an absent key reads as false.
     */
    private static boolean adsRemoved(MainActivity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("didPurchaseSKU_remove_ads", false);
    }

    @Test
    public void purchaseAnswersUnpaidUntilTheStoreReportsTheProductOwned() {
        MainActivity main = Host.launchMain().get();
        assertNotNull(Host.optionsMenu(main).findItem(R.id.action_remove_ads));
        // Clicking the item with nothing bought must leave the flag false, the ad view with its
        // one child, and the item still in the menu.
        shadowOf(main).clickMenuItem(R.id.action_remove_ads);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(adsRemoved(main));
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
        assertNotNull(Host.optionsMenu(main).findItem(R.id.action_remove_ads));

        // Once the product is marked as bought, a fresh MainActivity has to learn of it, and the
        // answer comes later, so the test waits on the flag before checking the ad view, the toast
        // and the menu.
        InAppBillingService.markPurchased("com.belnetro.dailyquote.remove_ad");
        MainActivity next = Host.launchMain().get();
        Host.runUntil(() -> adsRemoved(next));
        assertEquals(0, ((ViewGroup) next.findViewById(R.id.adView)).getChildCount());
        assertEquals(next.getString(R.string.toast_ads_removed), ShadowToast.getTextOfLatestToast());
        assertNull(Host.optionsMenu(next).findItem(R.id.action_remove_ads));
    }

    @Test
    public void withoutABillingServiceTheItemIsHiddenAndAdsStay() {
        // Host.installBillingService is not called here, unlike in the first-start tests. Setup
        // therefore fails, and the menu holds five items with the remove-ads item hidden.
        Host.grantPermissions();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.runUntil(() -> main.findViewById(R.id.layout_quote).getVisibility() == View.VISIBLE);
        assertNull(Host.optionsMenu(main).findItem(R.id.action_remove_ads));
        assertEquals(5, Host.optionsMenu(main).size());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
        assertFalse(adsRemoved(main));
    }
}
