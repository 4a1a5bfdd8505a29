/*
 * Maps each sort option to a fixed column name, then builds a sort string by appending the chosen
 * direction.
 */
package com.valnoro.api.sdk.enums;

public enum SolrSort {
    SCORE("score"),
    FILE_NAME("docnameforsort"),
    NAME("docforsort"),
    LAST_UPDATED("updatedate"),
    SENDER("owner"),
    SIZE("size"),
    TYPE("typeid");

    private final String solrSortCol;

    SolrSort(String solrSortCol) {
        this.solrSortCol = solrSortCol;
    }

    /**
     * For example, SIZE with ascending false yields "size desc".
     */
    public String getSortString(boolean ascending) {
        String order = ascending ? " asc" : " desc";
        return solrSortCol + order;
    }
}
