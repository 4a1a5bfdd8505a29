/*
 * Six search filter keys: workspace, folder, file, by, from and to.
 */
package com.valnoro.api.sdk.enums;

public enum SearchFilter
{
    WORKSPACE, FOLDER, FILE, BY, FROM, TO
}
