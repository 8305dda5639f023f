/*
 * Favorite linking a Quote row to a background image path and a favorited time, which stays at the
 * epoch unless the two-argument constructor sets it to now.
 */
package com.belnetro.dailyquote.model;

import com.orm.SugarRecord;

import java.util.Date;

public class FavoriteQuote extends SugarRecord implements Comparable<FavoriteQuote> {

    public Quote quote;
    public Date dateFavorited = new Date(0);
    public String backgroundImagePath;

    public FavoriteQuote() {

    }

    public FavoriteQuote(Quote quote, String backgroundImagePath) {
        this();

        this.quote = quote;
        this.backgroundImagePath = backgroundImagePath;
        this.dateFavorited = new Date();
    }

    @Override
    public int compareTo(FavoriteQuote favoriteQuote) {
        // Sorts by the quote's status, highest first; both quotes must be non-null.
        return favoriteQuote.quote.status - this.quote.status;
    }

}
