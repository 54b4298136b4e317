package com.xiaomi.mgp.sdk.utils;

/**
 * 与 com.peldadex.sdk.utils.RSAEncHelper 相同 (encryptByPublicKey / decryptByPrivateKey)
 */
public class RSAHelper extends com.peldadex.sdk.utils.RSAEncHelper {
}
