// Stand-in of httpclientandroidlib (not served by the registry): builds a multipart/form-data
// body, handing the work on to Apache HttpMime's MultipartEntityBuilder.
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MultipartEntityBuilder {

    private final org.apache.http.entity.mime.MultipartEntityBuilder mBuilder = org.apache.http.entity.mime.MultipartEntityBuilder.create();

    public static MultipartEntityBuilder create() {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder setMode(HttpMultipartMode mode) {
        mBuilder.setMode(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()));
        return this;
    }

    public MultipartEntityBuilder addTextBody(String name, String text) {
        mBuilder.addTextBody(name, text);
        return this;
    }

    public MultipartEntityBuilder addBinaryBody(String name, byte[] data) {
        mBuilder.addBinaryBody(name, data);
        return this;
    }

    public MultipartEntityBuilder addBinaryBody(String name, InputStream stream, ContentType contentType, String fileName) {
        mBuilder.addBinaryBody(name, stream, contentType.toApache(), fileName);
        return this;
    }

    public HttpEntity build() {
        final org.apache.http.HttpEntity entity = mBuilder.build();
        return new HttpEntity() {
            @Override
            public Header getContentType() {
                final org.apache.http.Header header = entity.getContentType();
                return new Header() {
                    @Override
                    public String getName() {
                        return header.getName();
                    }

                    @Override
                    public String getValue() {
                        return header.getValue();
                    }
                };
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                entity.writeTo(out);
            }
        };
    }
}
