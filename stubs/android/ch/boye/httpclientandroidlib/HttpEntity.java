// Stand-in of httpclientandroidlib (Apache HttpClient 4.3 repackaged for Android; not served by
// the registry): a request body, handing on to httpcore's entity.
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpEntity {
    Header getContentType();

    void writeTo(OutputStream outstream) throws IOException;
}
