package com.peldadex.sdk.utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    /**
     * Delegates to MD5.getMD5, which gives lowercase hex, or "" for null.
     */
    public static String md5(String src) {
        return MD5.getMD5(src);
    }

    /**
     * HmacSHA256 of data under key, lowercase hex; "" when it cannot be computed.
     */
    public static String hmac(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // A null key or data throws inside the try and also gives "".
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] result = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(result.length * 2);
            for (byte b : result) {
                // & 0xff stops negative bytes from sign-extending, so -1 becomes "ff". Each byte
                // always gives two digits.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            Log.d("PeldaDexSDK", "hmac failed: " + e);
            return "";
        }
    }
}
