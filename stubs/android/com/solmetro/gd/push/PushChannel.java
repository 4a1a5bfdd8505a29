// Stand-in of the container SDK (closed, not served): a push channel of the container. The stand-in
// has no push server: connecting opens the channel at once with a token of its own (the app hands it
// to its servers), and no message ever arrives on it.
package com.solmetro.gd.push;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solmetro.gd.GDAndroid;

import java.util.UUID;

public class PushChannel {
    public enum PushChannelEventType { None, Open, Close, Error, Message, PingFail }

    private static final String ACTION = "com.solmetro.gd.push.EVENT";
    private final String appId;

    public PushChannel(String appId) {
        this.appId = appId;
    }

    public IntentFilter prepareIntentFilter() {
        return new IntentFilter(ACTION + "." + appId);
    }

    public void connect() {
        Context context = GDAndroid.getInstance().getContext();
        context.sendBroadcast(new Intent(ACTION + "." + appId).setPackage(context.getPackageName())
                .putExtra("type", PushChannelEventType.Open.name()).putExtra("token", appId + "." + UUID.randomUUID()));
    }

    public void disconnect() {
    }

    public static PushChannelEventType getEventType(Intent intent) {
        String type = intent.getStringExtra("type");
        return type == null ? PushChannelEventType.None : PushChannelEventType.valueOf(type);
    }

    public static String getToken(Intent intent) {
        return intent.getStringExtra("token");
    }

    public static int getErrorCode(Intent intent, int defaultValue) {
        return intent.getIntExtra("error", defaultValue);
    }

    public static String getMessage(Intent intent) {
        return intent.getStringExtra("message");
    }

    public static int getPingFailCode(Intent intent, int defaultValue) {
        return intent.getIntExtra("pingFail", defaultValue);
    }
}
