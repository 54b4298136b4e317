package com.peldadex.sdk.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding. Keys come as Base64 text: the public key X.509 DER, the private key PKCS#8
 * DER. Text longer than one block is encrypted in segments of (key bytes - 11) and the cipher blocks
 * are joined before Base64; decryption walks the decoded bytes in blocks of the key size.
 * Both methods return null on any failure, which callers treat as "no result".
 */
public class RSAEncHelper {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encryptByPublicKey(String data, String publicKey) {
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey)));
            // This is the key size in bytes, rounding bits up. A 2048-bit modulus gives 256.
            int keyBytes = (key.getModulus().bitLength() + 7) / 8;
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] plain = data.getBytes("UTF-8");
            // PKCS#1 padding takes 11 bytes per block, so a 2048-bit key fits 245 plain bytes per
            // block. 500 bytes make 3 blocks, which is 768 cipher bytes.
            return Base64.encode(doBlocks(cipher, plain, keyBytes - 11));
        } catch (Exception e) {
            Log.d("PeldaDexSDK", "rsa encrypt failed: " + e);
            return null;
        }
    }

    public static String decryptByPrivateKey(String data, String privateKey) {
        try {
            RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey)));
            int keyBytes = (key.getModulus().bitLength() + 7) / 8;
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            // The decoded data must be a whole number of key-size blocks. A partial last block
            // makes doFinal throw, and the method returns null.
            return new String(doBlocks(cipher, Base64.decode(data), keyBytes), "UTF-8");
        } catch (Exception e) {
            Log.d("PeldaDexSDK", "rsa decrypt failed: " + e);
            return null;
        }
    }

    /**
     * Empty input processes no block and gives empty output, so encrypting "" yields "".
     */
    private static byte[] doBlocks(Cipher cipher, byte[] input, int blockSize) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // doFinal resets the cipher to its initialized state, so one init serves every block.
        for (int offset = 0; offset < input.length; offset += blockSize) {
            out.write(cipher.doFinal(input, offset, Math.min(blockSize, input.length - offset)));
        }
        return out.toByteArray();
    }
}
