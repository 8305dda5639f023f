/*
 * Reads, checks and deletes stored favorite quotes; deleting a favorite also removes its
 * background image file.
 */
package com.belnetro.dailyquote.helper;

import com.belnetro.dailyquote.model.FavoriteQuote;
import com.belnetro.dailyquote.model.Quote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoritesHelper {

	private static final String TAG = FavoritesHelper.class.getSimpleName();

	public static ArrayList<FavoriteQuote> getFavorites() {
		ArrayList<FavoriteQuote> quotes = new ArrayList<>(FavoriteQuote.listAll(FavoriteQuote.class));

		Collections.sort(quotes, new Comparator<FavoriteQuote>() {
			@Override
			public int compare(FavoriteQuote fq1, FavoriteQuote fq2) {
				// The arguments are reversed, so the newest dateFavorited comes first.
				return fq2.dateFavorited.compareTo(fq1.dateFavorited);
			}
		});

		return quotes;
	}

	public static Boolean haveFavoriteForQuote(Quote quote) {
		if (quote == null)
			return false;

		// Matches favorites whose quote column holds this quote's id; a null quote is answered
		// false without a query.
		List<FavoriteQuote> favoriteQuotes = FavoriteQuote.find(FavoriteQuote.class, "quote == ?",
				Long.toString(quote.getId()));

		if (favoriteQuotes.size() > 0)
			return true;
		else
			return false;
	}

	public static void deleteFavorite(FavoriteQuote favoriteQuote) {
		// The image file is removed before the record; a missing file does not stop the record's
		// deletion.
		FileHelper.deleteFile(favoriteQuote.backgroundImagePath);
		favoriteQuote.delete();
	}
}
