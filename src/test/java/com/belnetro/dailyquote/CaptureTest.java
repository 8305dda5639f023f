/*
 * Robolectric tests, run in native graphics mode so that decoded bitmaps hold drawn pixels. They
 * cover saving a favorite with its background image, sharing the quote as a JPEG, and the
 * favorites screen's remove and share actions. Share checks go through awaitShareChooser, which
 * finds the chooser by its request code and checks the inner SEND intent, and through sharedFile,
 * which expects exactly one file in the external pictures directory. Each share test ends by
 * feeding a result back to the activity and checking that the shared file is gone.
 */
package com.belnetro.dailyquote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetro.dailyquote.activity.FavoritesActivity;
import com.belnetro.dailyquote.activity.MainActivity;
import com.belnetro.dailyquote.helper.StringHelper;
import com.belnetro.dailyquote.model.FavoriteQuote;
import com.belnetro.dailyquote.model.Quote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/** Jobs 4, 5 and 6: the captures of the quote, in native graphics so that pixels are real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

    /** Waits for the chooser that a share opens, and checks the JPEG it hands on. */
    private static ShadowActivity.IntentForResult awaitShareChooser(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // An array, so the lambda can store the intent it finds.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll takes the next intent started for a result, so intents with other request
        // codes are skipped until one with code 999 turns up.
        Host.runUntil(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null
                && started[0].requestCode == 999);
        // The chooser wraps the real intent in EXTRA_INTENT, and the action, type, stream and
        // authority checks run on that inner intent.
        Intent send = started[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.belnetro.fileprovider", uri.getAuthority());
        return started[0];
    }

    private static File sharedFile(Activity activity) {
        File[] files = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        // Null unless exactly one file is present, so a file left over from an earlier share makes
        // the caller fail.
        return files.length == 1 ? files[0] : null;
    }

    @Test
    public void favoriteSavesTheBackgroundBehindTheQuoteFrame() {
        MainActivity main = Host.launchMain().get();
        Quote quote = Quote.find(Quote.class, "status = ?", "0").get(0);
        View frame = main.findViewById(R.id.layout_quote);
        main.findViewById(R.id.fab_favorite).performClick();
        // The favorite is not stored at once by the click, so the test waits until exactly one row
        // exists.
        Host.runUntil(() -> FavoriteQuote.count(FavoriteQuote.class) == 1);

        FavoriteQuote favorite = FavoriteQuote.first(FavoriteQuote.class);
        assertEquals(quote.getId(), favorite.quote.getId());
        File image = new File(favorite.backgroundImagePath);
        // The image must lie in the private directory named favorite_background.
        assertEquals(main.getDir("favorite_background", 0), image.getParentFile());
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
        // The saved image has the same size as the quote frame view.
        assertEquals(frame.getWidth(), bitmap.getWidth());
        assertEquals(frame.getHeight(), bitmap.getHeight());
        // the white quote text is left out: only the photo's colour remains
        int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Red and green below 100 at the centre show that the white text, which would give values
        // near 255, was not drawn into the image.
        assertTrue(Color.red(centre) < 100 && Color.green(centre) < 100);

        // Right after the click the button is GONE, while a newly launched MainActivity on the
        // same day shows it INVISIBLE.
        assertEquals(View.GONE, main.findViewById(R.id.fab_favorite).getVisibility());
        assertEquals(main.getString(R.string.activity_main_toast_favorite), ShadowToast.getTextOfLatestToast());
        ActivityController<MainActivity> next = Host.launchMain();
        assertEquals(View.INVISIBLE, next.get().findViewById(R.id.fab_favorite).getVisibility());

        // the same screen resumed on another day offers the new quote
        PreferenceManager.getDefaultSharedPreferences(main).edit().putLong("date", System.currentTimeMillis() - 86400000L).commit();
        next.pause().resume();
        assertEquals(View.VISIBLE, next.get().findViewById(R.id.fab_favorite).getVisibility());
    }

    @Test
    public void shareHandsOnTheQuoteAsJpegAndDeletesItAfterwards() {
        MainActivity main = Host.launchMain().get();
        main.findViewById(R.id.fab_share).performClick();
        ShadowActivity.IntentForResult chooser = awaitShareChooser(main);

        File shared = sharedFile(main);
        View frame = main.findViewById(R.id.layout_quote);
        assertEquals(frame.getWidth(), BitmapFactory.decodeFile(shared.getPath()).getWidth());
        // The share button must be enabled while the chooser is open.
        assertTrue(main.findViewById(R.id.fab_share).isEnabled());

        // Feeding the chooser's result back must remove the shared file.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertFalse(shared.exists());
    }

    /**
     * Writes a 40x40 dark grey JPEG at quality 90 and stores a favorite for it with the given date
     * in milliseconds, so the test controls the list order through the date.
     */
    private static FavoriteQuote favorite(Quote quote, File image, long date) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        FavoriteQuote favorite = new FavoriteQuote(quote, image.getPath());
        favorite.dateFavorited = new Date(date);
        favorite.save();
        return favorite;
    }

    @Test
    public void favoritesScreenListsRemovesAndShares() throws Exception {
        MainActivity main = Host.launchMain().get();
        Quote older = Quote.find(Quote.class, "identifier = ?", "1").get(0);
        Quote newer = Quote.find(Quote.class, "identifier = ?", "3").get(0);
        File olderImage = new File(main.getFilesDir(), "older.jpg");
        // Dates 1000 and 2000 make the quote with identifier 3 the newer favorite, so it must be
        // the first row.
        favorite(older, olderImage, 1000L);
        favorite(newer, new File(main.getFilesDir(), "newer.jpg"), 2000L);

        shadowOf(main).clickMenuItem(R.id.action_favorites);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The screen is built from the intent that the menu click started.
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
        ListView list = favorites.findViewById(R.id.lv_favorites);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals(StringHelper.formatQuoteText(newer), ((TextView) first.findViewById(R.id.tv_quote)).getText().toString());
        assertEquals(StringHelper.formatAuthorName(newer), ((TextView) first.findViewById(R.id.tv_author)).getText().toString());

        // Row 1 holds the older favorite, and the first item of its popup must be the remove
        // action.
        list.getChildAt(1).findViewById(R.id.btn_more).performClick();
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem remove = popup.getMenu().getItem(0);
        assertEquals(favorites.getString(R.string.activity_favorites_item_remove), remove.getTitle().toString());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(remove);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, FavoriteQuote.count(FavoriteQuote.class));
        // Removing drops the row, the stored favorite and its image file.
        assertFalse(olderImage.exists());

        // Waits for the list to lay out again after the removal before clicking the remaining row.
        Host.runUntil(() -> list.getChildAt(0) != null);
        list.getChildAt(0).findViewById(R.id.btn_share).performClick();
        ShadowActivity.IntentForResult chooser = awaitShareChooser(favorites);
        File shared = sharedFile(favorites);
        assertTrue(shared.exists());
        shadowOf(favorites).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertFalse(shared.exists());
    }
}
