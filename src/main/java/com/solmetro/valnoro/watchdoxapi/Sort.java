/*
 * Pairs each sort option with a server field name and an ascending flag. Several fields have two
 * constants that differ only in that flag.
 */
package com.solmetro.valnoro.watchdoxapi;

public enum  Sort {
    BY_NAME("NAME", false),
    BY_NAME_DEC("NAME", true),
    BY_DATE("LAST_UPDATED", true),
    BY_DATE_DEC("LAST_UPDATED", false),
    BY_MODIFIED_DATE("MODIFIED_DATE", true),
    BY_SCORE("SCORE", false),
    BY_STARRED_DATE("STARRED_DATE", true),
    BY_STARRED_DATE_DEC("STARRED_DATE", false);

    final String field;
    final boolean ascending;


    Sort(String value, boolean ascending) {
        this.field = value;
        this.ascending = ascending;
    }


    public String getField() {
        return field;
    }

    /**
     * Returns the flag as the text "true" or "false" rather than as a boolean.
     */
    public String getAscending() {
        return Boolean.toString(ascending);
    }
}
