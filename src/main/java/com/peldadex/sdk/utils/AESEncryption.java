package com.peldadex.sdk.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers. The CBC pair is the V3 wire format: AES/CBC/PKCS5Padding, the key bytes are used as
 * given and also serve as the IV, so the key must be 16 bytes. The plain pair (ECB) keeps the local
 * token file.
 */
public class AESEncryption {

    private static final String CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ECB_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * The content is encoded as UTF-8. The result is raw bytes; any Base64 step is the caller's.
     */
    public static byte[] Encrypt_CBC(String content, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(CBC_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(content.getBytes("UTF-8"));
    }

    /**
     * A wrong key or damaged data throws, typically BadPaddingException, rather than returning
     * garbage.
     */
    public static byte[] Decrypt_CBC(byte[] content, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(CBC_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(content);
    }

    /**
     * The key must be 16, 24 or 32 bytes; any other length throws InvalidKeyException.
     */
    public static byte[] Encrypt(byte[] content, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(ECB_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(content);
    }

    public static byte[] Decrypt(byte[] content, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(ECB_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(content);
    }
}
