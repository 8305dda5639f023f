/*
 * Binds favorite quotes to list rows and lets each row be shared as an image or removed. A share
 * click snapshots the row's drawing cache, registers a broadcast receiver and starts a
 * ScreenshotTask with the bitmap, a crop rectangle and a new image path. When that broadcast
 * arrives, the receiver passes the saved path to the listener's dispatchShareIntent. The more
 * button opens a popup whose remove entry calls removeFavorite. A listener must be set before
 * either click, and the owner can call unregisterBroadcastReceiver to drop a pending receiver.
 */
package com.belnetro.dailyquote.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.StandardExceptionParser;
import com.belnetro.dailyquote.Constants;
import com.belnetro.dailyquote.R;
import com.belnetro.dailyquote.helper.AnalyticsHelper;
import com.belnetro.dailyquote.helper.FileHelper;
import com.belnetro.dailyquote.helper.StringHelper;
import com.belnetro.dailyquote.model.FavoriteQuote;
import com.belnetro.dailyquote.task.ScreenshotTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesAdapter extends ArrayAdapter<FavoriteQuote> {

	/**
	 * Menu item id that the popup's click handler checks to recognise the remove entry.
	 */
	private static final int ITEM_REMOVE = 100;
	private Context context;
	/**
	 * True from a share click until the receiver handles the result or file creation fails; while
	 * true, both buttons ignore clicks, so only one capture runs at a time.
	 */
	private boolean creatingScreenshot = false;
	/**
	 * Row whose share button started the running capture; the receiver has no row of its own, so
	 * it hides this row's progress bar.
	 */
	private View clickedView;
	/**
	 * Null when no receiver is registered; set by registerBroadcastReceiver and cleared by
	 * unregisterBroadcastReceiver.
	 */
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Overwritten on every getView call, so these hold the buttons of the last row bound, not of
	 * any particular row.
	 */
	private ImageButton btnShare;
	private ImageButton btnMore;
	private favoritesListener listener;

	public FavoritesAdapter(Context context, ArrayList<FavoriteQuote> favorites) {
		super(context, 0, favorites);
		this.context = context;
	}

	public void setFavoritesListener(favoritesListener handler) {
		this.listener = handler;
	}
	public interface favoritesListener {
		void removeFavorite(int position);
		void dispatchShareIntent(String outputImagePath);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a reused row, which is why the text, image and both click
		// listeners below are all set again.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_favorites, parent, false);

		final View itemView = convertView;

		TextView tvQuote = itemView.findViewById(R.id.tv_quote);
		TextView tvAuthor = itemView.findViewById(R.id.tv_author);
		ImageView ivFavoriteBackground = convertView.findViewById(R.id.iv_favorite_background);
		this.btnShare = convertView.findViewById(R.id.btn_share);
		this.btnMore = convertView.findViewById(R.id.btn_more);

		FavoriteQuote quote = getItem(position);

		tvQuote.setText(StringHelper.formatQuoteText(quote.quote));
		tvAuthor.setText(StringHelper.formatAuthorName(quote.quote));

		File backgroundFile = new File(quote.backgroundImagePath);

		// If the file is missing, the image view is cleared, so a recycled row shows no other
		// favorite's image.
		if (backgroundFile.exists())
			ivFavoriteBackground.setImageBitmap(BitmapFactory.decodeFile(backgroundFile.getAbsolutePath()));
		else
			ivFavoriteBackground.setImageBitmap(null);

		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (creatingScreenshot)
					return;

				itemView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
				clickedView = itemView;
				creatingScreenshot = true;
				takeScreenshotForSharing(itemView);
			}
		});

		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (creatingScreenshot)
					return;

				PopupMenu popupMenu = new PopupMenu(context, itemView.findViewById(R.id.btn_more));
				popupMenu.getMenu().add(0, ITEM_REMOVE, 0, R.string.activity_favorites_item_remove);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == ITEM_REMOVE) {
							// The position is the one this row was bound with, captured when
							// getView ran.
							listener.removeFavorite(position);
						}

						return false;
					}
				});

				popupMenu.show();
			}
		});

		return convertView;
	}

	//region ShareIntent

	private void takeScreenshotForSharing(View view) {
		// The receiver is registered before the task starts, so the finished-capture broadcast
		// already has a listener when it is sent.
		registerBroadcastReceiver();

		/* Screenshot */
		view.setDrawingCacheEnabled(true);

		// The spinner is hidden while the drawing cache is read, so it is left out of the captured
		// bitmap, then shown again.
		ProgressBar progressBar = view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.INVISIBLE);

		Bitmap bitmap = view.getDrawingCache();

		progressBar.setVisibility(View.VISIBLE);

		View mainLayout = view.findViewById(R.id.layout_favorite_item);

		// Bounds of the item layout in its parent's coordinates, passed as the crop rectangle for
		// the full-row bitmap.
		Rect cropRect = new Rect(
				mainLayout.getLeft(),
				mainLayout.getTop(),
				mainLayout.getRight(),
				mainLayout.getBottom()
		);

		HashMap<String, Object> mapBitmapTask = new HashMap<>();
		mapBitmapTask.put(ScreenshotTask.Key.CONTEXT, context);
		mapBitmapTask.put(ScreenshotTask.Key.BITMAP, bitmap);
		mapBitmapTask.put(ScreenshotTask.Key.RECT, cropRect);
		mapBitmapTask.put(ScreenshotTask.Key.BROADCAST_ACTION, Constants.IntentFilter.BROADCAST_FAVORITE_SHARE);

		// If the file cannot be created, no task runs and the row can be shared again.
		try {
			mapBitmapTask.put(ScreenshotTask.Key.OUTPUT_PATH, FileHelper.createImageFile(context).getAbsolutePath());
		} catch (IOException e) {
			String description = new StandardExceptionParser(context, null).getDescription(Thread.currentThread().getName(), e);
			AnalyticsHelper.trackException(description, context);
			progressBar.setVisibility(View.INVISIBLE);
			creatingScreenshot = false;
			unregisterBroadcastReceiver();
			return;
		}

		new ScreenshotTask().execute(mapBitmapTask);
	}

	private void registerBroadcastReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Runs once per capture: it hides the clicked row's spinner, hands the saved image
				// path to the listener, clears the busy flag and unregisters itself, so the next
				// share registers a fresh receiver.
				View progressBar = clickedView.findViewById(R.id.progressBar);
				progressBar.setVisibility(View.INVISIBLE);

				String outputImagePath = intent.getStringExtra(ScreenshotTask.Key.OUTPUT_PATH);

				listener.dispatchShareIntent(outputImagePath);

				creatingScreenshot = false;

				unregisterBroadcastReceiver();
			}
		};

		IntentFilter intentFilter = new IntentFilter(Constants.IntentFilter.BROADCAST_FAVORITE_SHARE);
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
		ContextCompat.registerReceiver(context, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Also called when the activity is destroyed while a share is still being captured.
	 */
	public void unregisterBroadcastReceiver() {
		// The null check and reset make repeated calls harmless: only the first call after
		// registering unregisters anything.
		if (broadcastReceiver != null)
			context.unregisterReceiver(broadcastReceiver);
		broadcastReceiver = null;
	}

	//endregion

}
