/*
 * Keeps a presence subscription for one contact alive against an enterprise presence service.
 * updateSubscription opens a push channel; when it opens, the channel token is stored and a
 * subscription is posted. Each channel message, and each timer set from a response's expiry,
 * triggers a GET poll carrying the last sequence number; successful responses feed contacts to
 * PresenceManager, error codes re-subscribe or drop the channel, and failed responses clear
 * presence. shutdown stops polling and schedules the channel to close three minutes later unless a
 * new subscription cancels it.
 */
package com.solmetro.launcher.presence;

import android.os.Build;
import android.os.Handler;

import com.solmetro.launcher.models.APIError;
import com.solmetro.launcher.models.Contact;
import com.solmetro.launcher.models.Presence;
import com.solmetro.launcher.network.client.HttpClient;
import com.solmetro.launcher.network.queue.RequestQueue;
import com.solmetro.launcher.network.queue.RequestQueueBuilder;
import com.solmetro.launcher.network.queue.ResponseFilter;
import com.solmetro.launcher.network.request.ContentType;
import com.solmetro.launcher.network.request.Request;
import com.solmetro.launcher.network.request.RequestBody;
import com.solmetro.launcher.network.response.Response;
import com.solmetro.launcher.network.response.ResponseCallback;
import com.solmetro.launcher.push.PushChannel;
import com.solmetro.launcher.push.PushChannelListener;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.utils.ServiceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages background service for handling requests related to presence.
 * <p/>
 * THIS CLASS SHOULD NOT BE INSTANTIATED DIRECTLY. USE '{@link PresenceManager}' instead.
 */
public class PresenceService implements ResponseCallback, PushChannelListener {
    /**
     * Both constants are in seconds, 60 and 2; scheduleNextPoll multiplies them into its
     * thresholds.
     */
    private static final long ONE_MINUTE_SECONDS = TimeUnit.MINUTES.toSeconds(1);
    private static final long TWO_SECONDS = TimeUnit.SECONDS.toSeconds(2);

    /**
     * Unique identifier for this instance of the app to server as "notify" value in Presence
     * service
     */
    private static String notifyId;

    /**
     * Gates polling: pollPresenceSubscription does nothing while this is false, and shutdown
     * clears it.
     */
    private boolean subscribed;

    /**
     * -1 means no response has set a sequence since the channel was last set up; otherwise it
     * holds the last sequence from a response and is sent with each poll.
     */
    protected long sequence = -1;
    private String contact;
    private String token;

    private PushChannel pushChannel;

    /**
     * A no-argument Handler binds to the constructing thread's Looper, so poll and disconnect
     * timers run on that thread.
     */
    private Handler handler = new Handler();

    PresenceService() {
        this.subscribed = false;
        // notifyId is static, so every instance in the process shares one id, generated by the
        // first.
        if (notifyId == null) {
            generateNotifyId();
        }

        // The filter accepts every response, so all of them reach onResponse.
        requestQueue = RequestQueueBuilder.create().capacity(3).filter(new ResponseFilter<Response>() {
            @Override
            public boolean accept(final Response response) {
                return true;
            }

        }).build();
    }

    private void generateNotifyId() {
        // The random number, device model and manufacturer are URL-encoded because the id becomes
        // a path segment of the poll URL; if UTF-8 were unsupported, a fresh random number alone
        // is used.
        String baseId = UUID.randomUUID().getMostSignificantBits() + "_" + Build.MODEL + "_" + Build.MANUFACTURER;
        try {
            notifyId = URLEncoder.encode(baseId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            notifyId = String.valueOf(UUID.randomUUID().getMostSignificantBits());
        }
    }

    private final RequestQueue<Response> requestQueue;

    /**
     * Poll the presence subscription for updates when responding to a channel event
     */
    private void pollPresenceSubscription() {
        if (!subscribed) {
            return;
        }
        Logger.info(this, "Presence Service", "pollPresenceSubscription");

        Request.Headers httpHeaders = buildHeaders();

        Logger.info(this, "Presence Service", "pollPresenceSubscription notifyId:" + notifyId);
        // With sequence 42 the path ends in ?sequence=42; a poll made before any response has set
        // the sequence sends -1.
        Request request = Request.get("com.solmetro.gdservice.enterprise.presence", String.format("/presence/subscriptions/%s?sequence=%d", notifyId, sequence), httpHeaders);
        HttpClient.getInstance().send(request, requestQueue, this);

    }


    /**
     * Issue API request to presence service to create a subscription.
     */
    private void requestPresenceSubscription() {
        Logger.info(this, "Presence Service", "requestPresenceSubscription");
        JSONObject contentJson = new JSONObject();
        JSONArray contactJsonArray = new JSONArray();
        try {
            contentJson.put("userid", ServiceUtils.getUserId());
            contentJson.put("notify", notifyId);
            // The body names the user, this app instance's notify id and the single current
            // contact; a JSON failure is only logged and the partly filled body is still posted.
            contactJsonArray.put(contact);
            contentJson.put("contacts", contactJsonArray);
        } catch (JSONException e) {
            Logger.info(this, "Presence Service", "JSONException occured when updating presence subscription.");
        }

        Request.Headers httpHeaders = buildHeaders();
        RequestBody requestContent = new RequestBody(ContentType.JSON, contentJson);
        Request request = Request.post("com.solmetro.gdservice.enterprise.presence", "/presence/subscriptions", httpHeaders, requestContent);
        HttpClient.getInstance().send(request, requestQueue, this);

    }


    /**
     * Schedule the push channel to be disconnected after three minutes.
     */
    private void scheduleDisconnect() {
        Logger.info(this, "Presence Service", "schedule push channel disconnect timer  ..");
        // Removing first means repeated shutdowns do not stack; the disconnect runs three minutes
        // after the latest call.
        handler.removeCallbacks(disconnectRunnable);
        handler.postDelayed(disconnectRunnable, TimeUnit.MINUTES.toMillis(3));


    }

    final Runnable disconnectRunnable = new Runnable() {
        @Override
        public void run() {
            disconnectPushChannel();
        }
    };

    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            pollPresenceSubscription();
        }
    };

    private Request.Headers buildHeaders() {
        Request.Headers httpHeaders = new Request.Headers();
        new Request.Headers();
        // Without a token the request still goes out, just lacking the token header; the token is
        // set in onChannelOpen.
        if (token != null) {
            // adds token in the header
            httpHeaders.add("X-Good-GNP-Token", token);
        } else {
            Logger.info(this, "Presence Service", "Token is missing");
        }

        httpHeaders.add("x-good-presence-version", "1.0.0");
        return httpHeaders;
    }

    private void setupPushChannel() {
        Logger.info(this, "Presence Service", "setPresencePushChannel");
        // A new channel starts a new subscription, so the token and sequence from the old one are
        // discarded before connecting.
        token = null;
        sequence = -1;
        pushChannel = new PushChannel("com.garrobex.launcher.pushchannel.presence", this);

        pushChannel.connect();
    }

    private void disconnectPushChannel() {
        if (pushChannel != null) {
            Logger.info(this, "Presence Service", "Disconnecting Pushchannel ..");
            pushChannel.disconnect();
            // Nulling the field makes onChannelMessage and onChannelOpen ignore later callbacks,
            // and makes the next updateSubscription build a new channel.
            pushChannel = null;
        }

    }

    /**
     * Request the shutdown of presence updates.
     */
    void shutdown() {
        Logger.info(this, "Presence Service", "shutdown Presence update");
        // Polls already scheduled still fire but return at once because subscribed is false.
        subscribed = false;
        scheduleDisconnect();
    }

    @Override
    public void onResponse(Response response, Request request) {
        Logger.info(this, "Presence Service", "onResponse");
        // A failed response clears presence for every listener, whether it answered a poll or a
        // subscription post.
        if (!response.isSuccessful()) {
            Logger.info(this, "Presence Service", "Fail response. Clearing presence data..");
            PresenceManager.getInstance().clearPresence();
        } else {
            // An error body is checked first; only when it does not parse as APIError is the body
            // read as Presence.
            APIError apiError = response.parse(APIError.class);
            if (apiError != null) {
                processPresenceError(apiError.getErrorCode());
            } else {
                Presence presence = response.parse(Presence.class);
                if (presence != null) {
                    processPresenceResponse(presence);
                }
            }
        }
    }

    private void scheduleNextPoll(long time) {
        Logger.info(this, "Presence Service", "schedulePollPresenceAfter time:" + time);

        // The delay is shortened so the poll lands before expiry: 300 becomes 240 (minus 60 from
        // 120 up), 60 becomes 50 (minus 10 from 30 up), and 20 is left as it is.
        if (time >= ONE_MINUTE_SECONDS * 2) {
            time -= ONE_MINUTE_SECONDS;
        } else if (time >= TWO_SECONDS * 15){
            time -= TWO_SECONDS * 5;
        }


        Logger.info(this, "Presence Service", "schedule update (in seconds) after  " + time);

        // Clears any pending poll, leaving a scheduled disconnect in place, so at
        // most one poll is pending.
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, TimeUnit.SECONDS.toMillis(time));

    }

    @Override
    public void onChannelMessage() {
        // Messages arriving after the channel was disconnected are dropped.
        if (pushChannel == null) {
            Logger.warn(this, "Presence Service", "onChannelMessage: mPresencePushChannel = null");
            return;
        }

        Logger.info(this, "Presence Service", "onChannelMessage");
        pollPresenceSubscription();

    }

    @Override
    public void onChannelOpen() {
        if (pushChannel == null) {
            Logger.warn(this, "Presence Service", "onChannelOpen: mPresencePushChannel = null");
            return;
        }
        Logger.info(this, "Presence Service", "onChannelOpen");
        // The token must be stored before requestPresenceSubscription, since buildHeaders reads
        // it.
        token = pushChannel.getToken();

        requestPresenceSubscription();
    }

    /**
     * Subscribes to presence updates for the given contact, creating the push channel
     * if needed.
     *
     * @param contactEmail Contact whose presence is subscribed to.
     */
    void updateSubscription(String contactEmail) {
        Logger.info(this, "Presence Service", "updateSubscription for " + Logger.mask(contactEmail));
        // new contact
        contact = contactEmail;
        subscribed = true;
        // A disconnect still pending from an earlier shutdown would drop the channel in use.
        handler.removeCallbacks(disconnectRunnable);
        // Without a channel, the channel-open callback will post the subscription; with a channel
        // but no sequence it is posted now; with a known sequence the existing subscription is
        // polled at once. setupPushChannel resets the sequence to -1, so the last check fails on
        // that path.
        if (pushChannel == null) {
            setupPushChannel();
        } else if (sequence == -1) {
            requestPresenceSubscription();
        }

        if (sequence != -1) {
            pollPresenceSubscription();
        }
    }

    private void processPresenceError(int errorCode) {
        Logger.info(this, "Presence Service", "processPresenceError");
        switch (errorCode) {
            case 3002:
                Logger.info(this, "Presence Service", "Error presence server gnp token failure, disconnect push channel");
                // Token failure: a poll in 50 seconds (60 shortened by scheduleNextPoll) is set
                // before the channel is dropped, and that poll runs only if still subscribed.
                scheduleNextPoll(ONE_MINUTE_SECONDS);
                disconnectPushChannel();
                break;
            case 2001:
                Logger.info(this, "Presence Service", "Error presence server subscription not found, request presence subscription");
                // Subscription not found: a new one is posted; other codes are ignored.
                requestPresenceSubscription();
                break;
        }
    }

    private void processPresenceResponse(Presence presence) {
        Logger.info(this, "Presence Service", "processPresenceResponse");
        // The saved sequence goes into the next poll, and the expiry, in seconds, sets when that
        // poll runs.
        sequence = presence.getSequence();

        scheduleNextPoll(presence.getExpiry());
        List<Contact> contactList = presence.getContactList();
        processContacts(contactList);
    }

    private void processContacts(List<Contact> contactList) {
        Iterator<Contact> iterator = contactList.iterator();
        while (iterator.hasNext()) {
            Contact c = iterator.next();
            // Contacts for which isNullError is true go to PresenceManager; the others are removed
            // from the response's own list.
            if (c.isNullError()) {
                PresenceManager.getInstance().updatePresence(c);
            } else {
                iterator.remove();
            }
        }
    }
}
