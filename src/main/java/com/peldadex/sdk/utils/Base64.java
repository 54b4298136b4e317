package com.peldadex.sdk.utils;

/**
 * Standard Base64 without line breaks, so the text can sit inside JSON, cookies and request bodies.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        // Malformed text throws IllegalArgumentException.
        return android.util.Base64.decode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode2Bytes(String data) {
        return decode(data);
    }
}
