// Stand-in of httpclientandroidlib (Apache HttpClient 4.3 repackaged for Android; not served by
// the registry): how multipart headers are written.
package ch.boye.httpclientandroidlib.entity.mime;

public enum HttpMultipartMode {
    STRICT, BROWSER_COMPATIBLE, RFC6532
}
