/*
 * Fetches invitation messages from the server on a background thread and passes each returned
 * message-info item to a callback on the main thread. The context is held weakly; if it is gone,
 * or no account is active, the fetch is skipped and nothing is reported.
 */
package com.solmetro.valnoro.watchdoxtask;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.utils.ValnoRoComponentManager;
import com.solmetro.valnoro.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.json.InvitationMessagesInfoJson;
import com.valnoro.api.sdk.json.InvitationMessagesJson;
import com.valnoro.connectors.common.BaseJson;

import java.lang.ref.WeakReference;

public class GetInviteMessagesTask extends AsyncTask<Void, Void, ItemListJson> {
    final public static String EXTRA_JSON_INFO = "extra_json_info";
    /**
     * Weak, so that the pending task does not keep the context reachable.
     */
    final private WeakReference<Context> mWeakAct;
    final private InvitationMessagesJson mInvitationMessagesJson;
    final private GetInviteMessagesCallbackInterface mCallback;

    public interface GetInviteMessagesCallbackInterface{
        void onGetInviteMessagesFinished(Context activityContext, InvitationMessagesInfoJson mInvitationMessagesInfoJson);
    }

    public GetInviteMessagesTask(Context activityContext, InvitationMessagesJson invitationMessagesJson, GetInviteMessagesCallbackInterface callback) {
        mWeakAct = new WeakReference<>(activityContext);
        mInvitationMessagesJson = invitationMessagesJson;
        mCallback = callback;
    }

    @Override
    protected ItemListJson doInBackground(Void... params) {
        final Context context = mWeakAct.get();
        if(context==null)
            return null;
        final Account account = ValnoRoAccountManager.getActiveAccount(context);
        if(account==null)
            return null;
        final ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        ItemListJson invitationMessagesInfoJson = null;
        // An SDK failure is logged and becomes a null result, which onPostExecute treats as
        // nothing to report.
        try {
            invitationMessagesInfoJson = valnoRoApiManager.getWebOnlyApiClient().getInviteMessages(mInvitationMessagesJson);
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return invitationMessagesInfoJson;
    }

    @Override
    protected void onPostExecute(ItemListJson invitationMessagesJson) {
        if(invitationMessagesJson==null)
            return;

        // Items of other JSON types are skipped; the callback runs once for each message-info
        // item.
        for (BaseJson json : invitationMessagesJson.getItems()) {
            if(json instanceof InvitationMessagesInfoJson ) {
                sendNotificationCallback((InvitationMessagesInfoJson)json);
            }
        }

    }

    private void sendNotificationCallback(InvitationMessagesInfoJson json) {
        // The context is read again because it may have been collected between the background work
        // and this callback.
        final Context context =  mWeakAct.get();
        if (context==null)
            return;
        mCallback.onGetInviteMessagesFinished(context,json);
    }
}
