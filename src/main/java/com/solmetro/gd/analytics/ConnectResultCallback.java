/*
 * Wraps a caller's result callback and a connection. A success passes the result string back into
 * the owner's connect along with the original delegate and connection, while a failure is
 * forwarded with its code and message.
 */
package com.solmetro.gd.analytics;

class ConnectResultCallback implements com.solmetro.gd.net.ResultCallback {

    final com.solmetro.gd.net.ResultCallback delegate;
    final com.solmetro.gd.net.Connection connection;
    final AnalyticsManager owner;

    ConnectResultCallback(AnalyticsManager owner, com.solmetro.gd.net.ResultCallback delegate, com.solmetro.gd.net.Connection connection) {
        this.owner = owner;
        this.delegate = delegate;
        this.connection = connection;
    }

    // On success the owner carries on with this callback; a failure goes to the delegate.
    @Override
    public void onResult(boolean z, int i, String s) {
        if (z) {
            owner.connect(s, this.delegate, this, this.connection, false);
        } else if (this.delegate != null) {
            this.delegate.onResult(false, i, s);
        }
    }

}
