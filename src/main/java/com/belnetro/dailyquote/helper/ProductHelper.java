/*
 * Keeps the remove-ads purchase as a boolean in default shared preferences: one method reads it,
 * defaulting to false, and the other sets it to true, written synchronously with commit.
 */
package com.belnetro.dailyquote.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ProductHelper {

	public static Boolean purchasedProductRemoveAds(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getBoolean("didPurchaseSKU_remove_ads", false);
	}

	public static void provideProductRemoveAds(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("didPurchaseSKU_remove_ads", true);
		editor.commit();
	}
}
