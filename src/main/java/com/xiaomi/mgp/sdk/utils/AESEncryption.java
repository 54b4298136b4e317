package com.xiaomi.mgp.sdk.utils;

/**
 * 与 com.peldadex.sdk.utils.AESEncryption 相同 (Encrypt_CBC / Decrypt_CBC)
 */
public class AESEncryption extends com.peldadex.sdk.utils.AESEncryption {
}
