// Stand-in for the maker's juno library (not served by any registry): written from its callers.
package juno.util;

public final class Base64 {
    private Base64() {}

    public static java.util.Base64.Encoder getEncoder() {
        return java.util.Base64.getEncoder();
    }

    public static java.util.Base64.Decoder getDecoder() {
        return java.util.Base64.getDecoder();
    }

    public static String encode(byte[] data) {
        return getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return getDecoder().decode(text);
    }
}
