package com.peldadex.sdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Lowercase 32-character hex MD5 of the UTF-8 bytes; "" for null, since device fields such as
     * the MAC address may be missing.
     */
    public static String getMD5(String src) {
        if (src == null) {
            return "";
        }
        return md5Hex(src.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The middle 16 characters (8..24) of the 32-character hex MD5.
     */
    public static String getMD5_16(byte[] src) {
        // The end index is exclusive, so this takes characters 8 to 23, which is 16 characters.
        return md5Hex(src).substring(8, 24);
    }

    private static String md5Hex(byte[] src) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src);
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // & 0xff keeps bytes unsigned, so the output is always 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // every Java platform ships MD5
            throw new IllegalStateException(e);
        }
    }
}
