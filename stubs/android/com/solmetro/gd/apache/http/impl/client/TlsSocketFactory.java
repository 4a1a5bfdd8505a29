// Stand-in of the container SDK (closed, not served): TLS sockets for the container's HTTP client,
// from the JVM's (the device's) default TLS context, with the host name checked by the TLS engine.
// Written on javax.net.ssl alone: Robolectric's android-all carries an older
// org.apache.http.conn.ssl.SSLSocketFactory that HttpClient 4.5's connection code can't use.
package com.solmetro.gd.apache.http.impl.client;

import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class TlsSocketFactory implements SchemeLayeredSocketFactory {

    private static final int CONNECT_TIMEOUT_MS = 30000;

    @Override
    public Socket createSocket(HttpParams params) throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket socket, InetSocketAddress remote, InetSocketAddress local, HttpParams params)
            throws IOException {
        Socket plain = socket != null ? socket : new Socket();
        if (local != null) {
            plain.bind(local);
        }
        plain.connect(remote, CONNECT_TIMEOUT_MS);
        return createLayeredSocket(plain, remote.getHostName(), remote.getPort(), params);
    }

    @Override
    public Socket createLayeredSocket(Socket socket, String host, int port, HttpParams params) throws IOException {
        SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, host, port, true);
        SSLParameters parameters = tls.getSSLParameters();
        parameters.setEndpointIdentificationAlgorithm("HTTPS");
        tls.setSSLParameters(parameters);
        tls.startHandshake();
        return tls;
    }

    @Override
    public boolean isSecure(Socket socket) {
        return socket instanceof SSLSocket;
    }
}
