// Stand-in of httpclientandroidlib (not served by the registry): the content types the app names,
// handed on to Apache HttpCore's ContentType.
package ch.boye.httpclientandroidlib.entity;

public final class ContentType {

    public static final ContentType APPLICATION_OCTET_STREAM = new ContentType(org.apache.http.entity.ContentType.APPLICATION_OCTET_STREAM);

    final org.apache.http.entity.ContentType mType;

    private ContentType(org.apache.http.entity.ContentType type) {
        mType = type;
    }

    public org.apache.http.entity.ContentType toApache() {
        return mType;
    }

    @Override
    public String toString() {
        return mType.toString();
    }
}
