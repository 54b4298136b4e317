package com.xiaomi.mgp.sdk.utils;

/**
 * 与 com.peldadex.sdk.utils.MD5 相同 (getMD5 / getMD5_16)
 */
public class MD5 extends com.peldadex.sdk.utils.MD5 {
}
