/*
 * Hashes platform passwords by delegating to MD5.getMD5.
 */
package com.xiaomi.mgp.sdk.platformsdk.utils;

import com.xiaomi.mgp.sdk.utils.MD5;

/**
 * 平台账号密码在提交前做md5
 */
public class SignUtils {

    /**
     * 小写32位十六进制md5
     */
    public static String md5(String str) {
        return MD5.getMD5(str);
    }
}
