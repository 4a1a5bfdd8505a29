// Stand-in of httpclientandroidlib (Apache HttpClient 4.3 repackaged for Android; not served by
// the registry): a multipart/form-data body builder, handing on to httpmime's builder.
package ch.boye.httpclientandroidlib.entity.mime;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.ContentType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MultipartEntityBuilder {
    private final org.apache.http.entity.mime.MultipartEntityBuilder builder =
            org.apache.http.entity.mime.MultipartEntityBuilder.create();

    public static MultipartEntityBuilder create() {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder setMode(HttpMultipartMode mode) {
        builder.setMode(org.apache.http.entity.mime.HttpMultipartMode.valueOf(mode.name()));
        return this;
    }

    public MultipartEntityBuilder addTextBody(String name, String text) {
        builder.addTextBody(name, text);
        return this;
    }

    public MultipartEntityBuilder addBinaryBody(String name, byte[] b) {
        builder.addBinaryBody(name, b);
        return this;
    }

    public MultipartEntityBuilder addBinaryBody(String name, InputStream stream, ContentType contentType, String filename) {
        builder.addBinaryBody(name, stream, contentType.toHttpCore(), filename);
        return this;
    }

    public HttpEntity build() {
        final org.apache.http.HttpEntity entity = builder.build();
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
            public void writeTo(OutputStream outstream) throws IOException {
                entity.writeTo(outstream);
            }
        };
    }
}
