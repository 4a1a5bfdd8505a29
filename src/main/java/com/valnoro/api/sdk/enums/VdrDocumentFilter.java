/*
 * Six document filters, from all documents down to starred or unstarred.
 */
package com.valnoro.api.sdk.enums;

public enum VdrDocumentFilter
{
    ALL, VALID_ONLY, UNREAD, READ, STARRED, UNSTARRED
}
