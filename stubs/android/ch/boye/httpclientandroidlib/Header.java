// Stand-in of httpclientandroidlib (Apache HttpClient 4.3 repackaged for Android; not served by
// the registry): a header name and value.
package ch.boye.httpclientandroidlib;

public interface Header {
    String getName();

    String getValue();
}
