package com.xiaomi.mgp.sdk.utils;

/**
 * 与 com.peldadex.sdk.utils.Base64 相同 (encode / decode2Bytes)
 */
public class Base64 extends com.peldadex.sdk.utils.Base64 {
}
