/*
 * parseLazyJson returns null for every input string and class.
 */
package com.solmetro.valnoro.utils;

public class ValnoRoJsonParser {
    public static <T> T parseLazyJson(String json, Class<T> clazz) {
        return null;
    }
}
