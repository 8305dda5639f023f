/*
 * Quote row stored through SugarRecord whose status drives daily selection: imports set NEW_QUOTE,
 * and QuoteHelper picks randomly among the highest status present and marks the pick SHOWN. Dates
 * start at the epoch instead of null.
 */
package com.belnetro.dailyquote.model;

import com.orm.SugarRecord;

import java.util.Date;

public class Quote extends SugarRecord implements Comparable<Quote> {

    public int identifier;
    public int revision;
    public String text;
    public Author author;

    public int status;
    public Date dateAdded = new Date(0);
    public Date dateModified = new Date(0);
    public Date dateShown = new Date(0);

    public Date dateSpecific = new Date(0);

    //  Quote Status Constants
    public enum Status {
        SHOWN(0),
        SEGMENT1(1),
        SEGMENT2(2),
        SEGMENT3(3),
        SEGMENT4(4),
        NEW_QUOTE(5);

        public int value;

        Status(int value) {
            this.value = value;
        }
    }

    public Quote() {

    }

    public Quote(int identifier, int revision, String text, Author author) {
        this();

        this.identifier = identifier;
        this.revision = revision;
        this.text = text;
        this.author = author;
    }

    @Override
    public int compareTo(Quote quote) {
        // Sorts higher status first: a status-5 quote compared with a status-0 one gives 0 - 5 =
        // -5, so it comes before.
        return quote.status - this.status;
    }
}
