package com.solmetro.launcher.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solmetro.gd.GDAndroid;
import com.solmetro.launcher.util.Logger;

/**
 * A container push channel by name, with its events told to a listener.
 */
public class PushChannel {

    private final String name;
    private final PushChannelListener listener;
    private com.solmetro.gd.push.PushChannel channel;
    private String token;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (com.solmetro.gd.push.PushChannel.getEventType(intent)) {
                case Open:
                    token = com.solmetro.gd.push.PushChannel.getToken(intent);
                    listener.onChannelOpen();
                    break;
                case Message:
                    listener.onChannelMessage();
                    break;
                case Error:
                    Logger.warn(PushChannel.class, "LAUNCHER_LIB", name + " error "
                            + com.solmetro.gd.push.PushChannel.getErrorCode(intent, 0));
                    break;
                default:
                    Logger.info(PushChannel.class, "LAUNCHER_LIB", name + " event "
                            + com.solmetro.gd.push.PushChannel.getEventType(intent));
                    break;
            }
        }
    };

    public PushChannel(String name, PushChannelListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void connect() {
        if (channel != null) {
            return;
        }
        channel = new com.solmetro.gd.push.PushChannel(name);
        GDAndroid.getInstance().registerReceiver(receiver, channel.prepareIntentFilter());
        channel.connect();
    }

    public void disconnect() {
        if (channel == null) {
            return;
        }
        channel.disconnect();
        GDAndroid.getInstance().unregisterReceiver(receiver);
        channel = null;
        token = null;
    }

    public String getToken() {
        return token;
    }
}
