// Stand-in of httpclientandroidlib (not served by the registry): a header's name and value.
package ch.boye.httpclientandroidlib;

public interface Header {

    String getName();

    String getValue();
}
