package com.solmetro.launcher.push;

public interface PushChannelListener {
    /**
     * The channel is open; its token can be read.
     */
    void onChannelOpen();

    /**
     * The server pushed a message: there is news to fetch.
     */
    void onChannelMessage();
}
