// Stand-in of httpclientandroidlib (Apache HttpClient 4.3 repackaged for Android; not served by
// the registry): a MIME type, handing on to httpcore's ContentType.
package ch.boye.httpclientandroidlib.entity;

public final class ContentType {
    public static final ContentType APPLICATION_OCTET_STREAM =
            new ContentType(org.apache.http.entity.ContentType.APPLICATION_OCTET_STREAM);

    private final org.apache.http.entity.ContentType contentType;

    private ContentType(org.apache.http.entity.ContentType contentType) {
        this.contentType = contentType;
    }

    /** The same type in httpcore's form. */
    public org.apache.http.entity.ContentType toHttpCore() {
        return contentType;
    }

    @Override
    public String toString() {
        return contentType.toString();
    }
}
