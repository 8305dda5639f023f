// Replacement for the rating-prompt library, written from its caller (MainActivity): counts the
// launches, keeps the date of the first one, and shows the caller's dialog once both minimums are
// reached. Rate opens the app's store page and No asks no more; the neutral button asks later.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRate {
    private static final String PREFERENCES = "apprate_prefs";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String FIRST_LAUNCH = "date_first_launch";
    private static final String DONT_SHOW = "dont_show_again";

    private final Activity activity;
    private final SharedPreferences preferences;
    private AlertDialog.Builder dialogBuilder;
    private long minLaunchesUntilPrompt;
    private long minDaysUntilPrompt;

    public AppRate(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
    }

    public AppRate setCustomDialog(AlertDialog.Builder builder) {
        dialogBuilder = builder;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
        this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
        return this;
    }

    public AppRate setMinDaysUntilPrompt(long minDaysUntilPrompt) {
        this.minDaysUntilPrompt = minDaysUntilPrompt;
        return this;
    }

    /** Counts this launch and shows the dialog when it is due. */
    public void init() {
        if (preferences.getBoolean(DONT_SHOW, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long launches = preferences.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = preferences.getLong(FIRST_LAUNCH, now);
        preferences.edit().putLong(LAUNCH_COUNT, launches).putLong(FIRST_LAUNCH, firstLaunch).apply();

        if (launches >= minLaunchesUntilPrompt && now - firstLaunch >= minDaysUntilPrompt * 24 * 60 * 60 * 1000) {
            showDialog();
        }
    }

    private void showDialog() {
        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            preferences.edit().putBoolean(DONT_SHOW, true).apply();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                // no store on this device
            }
            dialog.dismiss();
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
            preferences.edit().putBoolean(DONT_SHOW, true).apply();
            dialog.dismiss();
        });
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(v -> {
            preferences.edit().putLong(LAUNCH_COUNT, 0).putLong(FIRST_LAUNCH, System.currentTimeMillis()).apply();
            dialog.dismiss();
        });
    }
}
