/*
 * Launches the activity that the manifest marks as launcher and waits for its quote layout to
 * show. It then prints the action bar title, the quote, the author and each options-menu title,
 * and renders the whole window into a PNG. Permissions and the billing service are set up before
 * the activity is built, so its setup runs with them in place.
 */
package com.belnetro.dailyquote;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a device would (mvn test -Dtest=Start): the manifest's launcher activity,
 * with the billing stand-in in the store's place. Prints what the screen shows and writes a
 * picture of the window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.grantPermissions();
        Host.installBillingService();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity in this package that answers MAIN plus LAUNCHER; if there is
        // none, get(0) throws IndexOutOfBoundsException.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The class name comes from the manifest; asSubclass throws ClassCastException if that
        // class is not an Activity.
        Class<? extends Activity> launcherClass = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        // The printed values are read only once the quote layout is visible, not straight after
        // setup().
        Host.runUntil(() -> activity.findViewById(R.id.layout_quote).getVisibility() == View.VISIBLE);

        System.out.println("Title:  " + activity.getActionBar().getTitle());
        System.out.println("Quote:  " + ((TextView) activity.findViewById(R.id.tv_quote)).getText());
        System.out.println("Author: " + ((TextView) activity.findViewById(R.id.btn_author)).getText());
        Menu menu = Host.optionsMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu:   " + menu.getItem(i).getTitle());
        }

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out size of the decor view at four bytes per pixel; a zero
        // width or height makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and target must already exist or the
        // stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: target/start.png");
    }
}
