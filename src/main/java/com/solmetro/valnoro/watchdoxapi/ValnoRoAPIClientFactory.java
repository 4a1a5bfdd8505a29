/*
 * Hands out the client and link-handler implementations for a given Context and Account, so
 * callers depend on the ValnoRoAPIClient interface.
 */
package com.solmetro.valnoro.watchdoxapi;

import android.accounts.Account;
import android.content.Context;

import com.solmetro.valnoro.watchdoxapi.impl.DocumentLinkHandler;
import com.solmetro.valnoro.watchdoxapi.impl.ValnoRoAPIClientImpl;

public class ValnoRoAPIClientFactory {
    public static final String DEFAULT_SERVER_URL = "https://www.docserver.example";

    /**
     * Each call builds a new ValnoRoAPIClientImpl, and nothing here caches or shares instances.
     */
    public static ValnoRoAPIClient getValnoRoApiClient(Context context, Account account) {
        return new ValnoRoAPIClientImpl(context, account);
    }

    public static DocumentLinkHandler getValnoRoDocumentLinkHandler(Context appContext, Account account) {
        return new DocumentLinkHandler(appContext, account);
    }

}
