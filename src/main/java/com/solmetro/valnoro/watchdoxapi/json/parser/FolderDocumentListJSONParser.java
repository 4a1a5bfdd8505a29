/*
 * Declares an empty parser class with no fields or methods.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

public class FolderDocumentListJSONParser {
}
