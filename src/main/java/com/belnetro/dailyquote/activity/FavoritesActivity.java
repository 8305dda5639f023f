/*
 * Shows the stored favorite quotes in a list and acts as the adapter's listener for removing and
 * sharing rows. onCreate loads the favorites once into a FavoritesAdapter. A removal deletes the
 * stored favorite through FavoritesHelper and then drops the same object from the adapter. A share
 * keeps the image path in sharedImagePath and opens a chooser for a result, and onActivityResult
 * deletes that file whatever result code comes back. onDestroy unregisters the adapter's broadcast
 * receiver before the activity goes.
 */
package com.belnetro.dailyquote.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.belnetro.dailyquote.Constants;
import com.belnetro.dailyquote.R;
import com.belnetro.dailyquote.adapter.FavoritesAdapter;
import com.belnetro.dailyquote.helper.AnalyticsHelper;
import com.belnetro.dailyquote.helper.FavoritesHelper;
import com.belnetro.dailyquote.helper.FileHelper;
import com.belnetro.dailyquote.model.FavoriteQuote;

import java.io.File;

/**
 * Lists the favorite quotes, newest first. A row can be removed, with its image, or shared.
 */
public class FavoritesActivity extends Activity implements FavoritesAdapter.favoritesListener {

    private static final String TAG = FavoritesActivity.class.getSimpleName();
    private FavoritesAdapter adapter;
    // The shared image, deleted when the chooser returns.
    private String sharedImagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        ActionBar actionBar = getActionBar();
        actionBar.setTitle(getString(R.string.activity_favorites_title));
        actionBar.setDisplayHomeAsUpEnabled(true);

        adapter = new FavoritesAdapter(this, FavoritesHelper.getFavorites());
        adapter.setFavoritesListener(this);
        ListView listView = findViewById(R.id.lv_favorites);
        listView.setAdapter(adapter);

        AnalyticsHelper.trackScreen(TAG, this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so the adapter's receiver does not outlive the
        // activity that owns it.
        adapter.unregisterBroadcastReceiver();
        super.onDestroy();
    }

    @Override
    public void removeFavorite(int position) {
        // The item is read before anything is removed, because once adapter.remove runs the
        // position no longer points at it.
        FavoriteQuote favoriteQuote = adapter.getItem(position);
        FavoritesHelper.deleteFavorite(favoriteQuote);
        adapter.remove(favoriteQuote);
    }

    @Override
    public void dispatchShareIntent(String outputImagePath) {
        sharedImagePath = outputImagePath;
        // The file is exposed as a content URI under this fixed authority, which is the authority
        // the share tests check for.
        Uri imageUri = FileProvider.getUriForFile(this, "com.belnetro.fileprovider", new File(outputImagePath));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("image/jpeg");
        // Without this flag the app picked in the chooser could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(Intent.createChooser(intent, getString(R.string.intent_share)),
                Constants.Activity.REQUEST_CODE_SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, cancel included, deletes the file; the null check covers a share result
        // arriving when no share was started here.
        if (requestCode == Constants.Activity.REQUEST_CODE_SHARE && sharedImagePath != null) {
            FileHelper.deleteFile(sharedImagePath);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action-bar home item is handled here; it starts MainActivity with CLEAR_TOP,
        // which closes any screens above an existing MainActivity in the task.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        return true;
    }
}
