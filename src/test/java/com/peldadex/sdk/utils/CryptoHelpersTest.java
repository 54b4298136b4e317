/*
 * Checks the SDK's crypto helpers against JDK behaviour: AES/CBC round trip and byte equality with
 * a JDK cipher, RSA encryption of text longer than one block, request signing with
 * SignUtils.encStr, and the MD5 hex forms. Each test builds its own keys and inputs.
 */
package com.peldadex.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CryptoHelpersTest {
    /**
     * 16 bytes, so AES-128. The same bytes also serve as the IV in the reference cipher below.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

    @Test
    public void aesCbcRoundTripsAndUsesKeyAsIv() throws Exception {
        // Multi-byte UTF-8 characters and a length over 16 bytes exercise padding and chaining
        // across several blocks.
        String text = "{\"userID\":\"42\",\"fileData\":\"存档数据 longer than one AES block\"}";
        byte[] encrypted = AESEncryption.Encrypt_CBC(text, KEY);

        assertEquals(text, new String(AESEncryption.Decrypt_CBC(encrypted, KEY), StandardCharsets.UTF_8));
        // wire convention shared with the server: AES/CBC/PKCS5Padding, IV = key
        Cipher reference = Cipher.getInstance("AES/CBC/PKCS5Padding");
        reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(KEY));
        // Byte equality with the JDK cipher pins the mode, the padding and the IV, not just the
        // round trip.
        assertArrayEquals(reference.doFinal(text.getBytes(StandardCharsets.UTF_8)), encrypted);

        byte[] wrongKey = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);
        // A wrong key may either throw or return other text; both outcomes pass, and only a
        // correct decryption fails the test.
        try {
            byte[] garbage = AESEncryption.Decrypt_CBC(encrypted, wrongKey);
            assertFalse(text.equals(new String(garbage, StandardCharsets.UTF_8)));
        } catch (Exception expected) {
            // bad padding is the usual outcome
        }
    }

    @Test
    public void rsaRoundTripsPayloadLongerThanOneBlock() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit key gives 256-byte cipher blocks and at most 245 plain bytes per block under
        // PKCS#1 v1.5. 600 bytes split as 245 + 245 + 110, so ceil(600/245) = 3 blocks.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64.encode(pair.getPublic().getEncoded());
        String privateKey = Base64.encode(pair.getPrivate().getEncoded());
        StringBuilder payload = new StringBuilder();
        // The text is built past 600 characters and cut to exactly 600; it is ASCII, so that is
        // also 600 bytes.
        while (payload.length() < 600) {
            payload.append("appID=1001&clientAesKey=0123456789abcdef&");
        }
        String data = payload.substring(0, 600);

        String encrypted = RSAEncHelper.encryptByPublicKey(data, publicKey);

        // 600 bytes in segments of 245 -> three 256-byte cipher blocks
        assertEquals(3 * 256, Base64.decode(encrypted).length);
        assertEquals(data, RSAEncHelper.decryptByPrivateKey(encrypted, privateKey));
    }

    @Test
    public void signSkipsSignAndEmptyValuesAndIgnoresOrder() {
        // The first map holds a sign entry, an empty value and unsorted keys; the second holds
        // only the two keys that remain.
        Map<String, String> first = new LinkedHashMap<>();
        first.put("b", "2");
        first.put("sign", "old");
        first.put("empty", "");
        first.put("a", "x y");
        Map<String, String> second = new HashMap<>();
        second.put("a", "x y");
        second.put("b", "2");

        String sign = SignUtils.encStr(first, "secret");

        // Expected input: the keys sorted, joined as a=x y&b=2 with the space left unencoded, then
        // the secret appended with no separator; sign and empty are dropped.
        assertEquals(MD5.getMD5("a=x y&b=2secret"), sign);
        assertEquals(sign, SignUtils.encStr(second, "secret"));
    }

    @Test
    public void md5HelpersGiveLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
        String md5_16 = MD5.getMD5_16("abc".getBytes(StandardCharsets.UTF_8));
        assertEquals(16, md5_16.length());
        // The 16-character form is characters 8 to 23 of the 32-character hex:
        // 90015098|3cd24fb0d6963f7d|28e17f72.
        assertEquals("3cd24fb0d6963f7d", md5_16);
    }
}
