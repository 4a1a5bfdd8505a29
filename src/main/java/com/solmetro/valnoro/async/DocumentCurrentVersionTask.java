package com.solmetro.valnoro.async;

import android.content.Context;
import android.os.AsyncTask;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;

/**
 * Reads a document's current version uuid from the web client off the UI thread, so that the
 * screen does not wait for the server. onPostExecute gets it, or null when the call failed.
 */
public abstract class DocumentCurrentVersionTask extends AsyncTask<Void, Void, String> {
    private final Context mContext;
    private final String mDocumentUuid;

    public DocumentCurrentVersionTask(Context context, String documentUuid) {
        mContext = context;
        mDocumentUuid = documentUuid;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            return ValnoRoComponentManager.getValnoRoApiManager(mContext, ValnoRoAccountManager.getActiveAccount(mContext))
                    .getWebOnlyApiClient().getDocumentInfo(mDocumentUuid).getDocumentCurrentVersion().getCurrentVersionUuid();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }
}
