// Stand-in of the container SDK (closed, not served): the HTTP client through the container's secure
// channel, here Apache HttpClient 4.5 straight to the network.
package com.solmetro.gd.net;

import com.solmetro.gd.apache.http.impl.client.AbstractHttpClient;

public class GDHttpClient extends AbstractHttpClient {
}
