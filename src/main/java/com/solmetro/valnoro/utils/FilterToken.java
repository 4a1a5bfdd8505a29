package com.solmetro.valnoro.utils;

/**
 * One "filter: value" part of a search text: the filter's name as typed (lower case) and its
 * value without quotes.
 */
public class FilterToken {

    public final String tokenMatchString;
    public final String valueMatchString;

    public FilterToken(String tokenMatchString, String valueMatchString) {
        this.tokenMatchString = tokenMatchString;
        this.valueMatchString = valueMatchString;
    }
}
