/*
 * Author row stored through SugarRecord; identifier and revision come from import data and let
 * DeduplicationTask find and rank duplicates, apart from the row id that quotes reference.
 */
package com.belnetro.dailyquote.model;

import com.orm.SugarRecord;

public class Author extends SugarRecord {

    public int identifier;
    public int revision;
    public String displayName;
    public String title;
    public String firstName;
    public String middleName;
    public String lastName;
    public String urlString;

    /**
     * Empty constructor the ORM needs to build rows from the database.
     */
    public Author() {

    }

    public Author(int identifier, int revision, String displayName, String title, String firstName, String middleName, String lastName, String urlString) {
        this.identifier = identifier;
        this.revision = revision;
        this.displayName = displayName;
        this.title = title;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.urlString = urlString;
    }

}
