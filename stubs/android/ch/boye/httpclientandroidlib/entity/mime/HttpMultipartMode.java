// Stand-in of httpclientandroidlib (not served by the registry): multipart modes, as Apache
// HttpMime names them.
package ch.boye.httpclientandroidlib.entity.mime;

public enum HttpMultipartMode {
    STRICT,
    BROWSER_COMPATIBLE,
    RFC6532
}
