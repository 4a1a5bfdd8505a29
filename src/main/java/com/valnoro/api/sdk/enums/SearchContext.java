/*
 * Six search scopes: global, transient, workspace, folder, inbox and sent items.
 */
package com.valnoro.api.sdk.enums;

public enum SearchContext
{
    GLOBAL, TRANSIENT, WORKSPACE, FOLDER, INBOX, SENT_ITEMS
}
