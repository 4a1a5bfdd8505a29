// Stand-in of httpclientandroidlib (Apache HttpClient 4.3 repackaged for Android; not served by
// the registry): the closeable client type that the SDK closes after a request.
package ch.boye.httpclientandroidlib.impl.client;

import java.io.Closeable;

public abstract class CloseableHttpClient implements Closeable {
}
