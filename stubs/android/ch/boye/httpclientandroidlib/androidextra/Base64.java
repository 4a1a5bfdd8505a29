// Stand-in of httpclientandroidlib (not served by the registry): its Base64 copy, handed on to
// Android's android.util.Base64 whose flags it shares.
package ch.boye.httpclientandroidlib.androidextra;

public class Base64 {

    public static final int DEFAULT = android.util.Base64.DEFAULT;

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }
}
