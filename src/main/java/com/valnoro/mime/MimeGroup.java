/*
 * Categories MimeMapper assigns; DEFAULT is returned for unmatched types.
 */
package com.valnoro.mime;

public enum MimeGroup {
    DEFAULT, //default empty value
    DOCUMENT,
    SPREADSHEET,
    PRESENTATION,
    AUDIO,
    ARCHIVE,
    IMAGE,
    VIDEO,
    PDF,
    TEXT
}
