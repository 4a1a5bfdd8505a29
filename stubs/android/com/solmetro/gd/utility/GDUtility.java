// Stand-in of the container SDK (closed, not served): the container's sign-in token. The stand-in
// signs in no one; it issues "standin." + Base64url("<userId>\n<challenge>\n<server>") (userId from
// the settings' config, may be empty), which a replacement server may accept. An app that is not
// yet authorized gets a failure. A caller on the main thread gets the answer there; one off it gets
// it on a thread of its own, as it may wait for it while the main thread waits on that caller.
package com.solmetro.gd.utility;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.solmetro.gd.GDAndroid;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public class GDUtility {
    public void getGDAuthToken(String challenge, String serverName, final GDAuthTokenCallback callback) {
        GDAndroid container = GDAndroid.getInstance();
        Executor answer = Looper.myLooper() == Looper.getMainLooper() ? new Handler(Looper.getMainLooper())::post : r -> new Thread(r).start();
        if (!container.isAuthorized()) {
            answer.execute(() -> callback.onGDAuthTokenFailure(-1, "container not authorized"));
            return;
        }
        Object userId = container.getApplicationConfig().get("userId");
        String claim = (userId == null ? "" : userId) + "\n" + challenge + "\n" + serverName;
        final String token = "standin." + Base64.encodeToString(claim.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        answer.execute(() -> callback.onGDAuthTokenSuccess(token));
    }
}
