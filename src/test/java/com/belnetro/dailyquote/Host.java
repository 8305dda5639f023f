package com.belnetro.dailyquote;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;


import com.android.vending.billing.InAppBillingService;
import com.belnetro.dailyquote.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** The host's part for the tests: what a device does around the app. */
public final class Host {
    private Host() {
    }

    /**
     * A device grants the manifest's install-time permissions. A new test is a new device: the
     * FileProvider's cached roots of an earlier test's folders are dropped.
     */
    public static void grantPermissions() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** Puts the billing stand-in where the device's store would be. */
    public static void installBillingService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(intent.getAction()));
        IBinder binder = Robolectric.setupService(InAppBillingService.class).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The options menu as the action bar builds it now. */
    public static android.view.Menu optionsMenu(android.app.Activity activity) {
        android.widget.PopupMenu holder = new android.widget.PopupMenu(activity, new android.view.View(activity));
        activity.onCreateOptionsMenu(holder.getMenu());
        return holder.getMenu();
    }

    private static ActivityController<MainActivity> running;

    /**
     * Launches MainActivity as the launcher does, and lets a first import and the billing setup
     * finish. An earlier launch of the test is closed first.
     */
    public static ActivityController<MainActivity> launchMain() {
        if (running != null && !running.get().isDestroyed()
                && running.get().getApplication() == RuntimeEnvironment.getApplication()) {
            running.pause().stop().destroy();
        }
        grantPermissions();
        installBillingService();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        runUntil(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(controller.get())
                .getBoolean("completedFirstImport", false));
        running = controller;
        return controller;
    }
}
