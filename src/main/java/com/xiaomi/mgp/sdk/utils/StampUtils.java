/*
 * Supplies time values for requests: a plain millisecond clock, and a string computed from the
 * clock and the URL. Two calls for the same URL within the same millisecond return the same
 * string.
 */
package com.xiaomi.mgp.sdk.utils;

import com.peldadex.sdk.utils.EncryptUtils;

public class StampUtils {

    /**
     * 当前时间毫秒数
     */
    public static long timestamp() {
        return System.currentTimeMillis();
    }

    /**
     * 请求随机串: 以当前毫秒时间为key, 对 时间+url 做 HmacSHA256
     */
    public static String randstamp(String url) {
        String millis = String.valueOf(System.currentTimeMillis());
        return EncryptUtils.hmac(millis + url, millis);
    }
}
