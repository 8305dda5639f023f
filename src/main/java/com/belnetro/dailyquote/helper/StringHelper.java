/*
 * Formats quote text wrapped in double quotes and the author as "~ name", giving an empty string
 * for a null quote or author.
 */
package com.belnetro.dailyquote.helper;

import com.belnetro.dailyquote.model.Quote;

public class StringHelper {

    public static String formatQuoteText(Quote quote) {
        if (quote == null) return "";

        return "\"" + quote.text + "\"";
    }

    public static String formatAuthorName(Quote quote) {
        if (quote == null || quote.author == null) return "";

        return "~ " + quote.author.displayName;
    }

}
