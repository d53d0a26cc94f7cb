/*
 * Plain JUnit checks of EcsEncryptor, run without the app runner. md5_16bytes must return the
 * middle 16 hex digits of an MD5 digest. aesEncrypt must be repeatable under one key, differ under
 * another key, and decrypt back to its input with AES/ECB/PKCS5Padding after Base64 decoding.
 */
package com.yf.qinkeshi.util;

import org.junit.Test;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The credential encoding the log-in and register screens send. */
public class EcsEncryptorTest {

    /**
     * The 32-digit digest splits as 90015098 | 3cd24fb0d6963f7d | 28e17f72, and the expected value
     * is characters 8 to 23.
     */
    @Test
    public void md5IsTheMiddleSixteenHexDigits() {
        // md5("abc") = 900150983cd24fb0d6963f7d28e17f72
        assertEquals("3cd24fb0d6963f7d", EcsEncryptor.md5_16bytes("abc"));
    }

    @Test
    public void aesEncryptionIsKeyedByTheSaltHashAndReversible() throws Exception {
        // The key is built by encryptHashCode from the String hashCode of the name joined to the
        // password.
        byte[] key = EcsEncryptor.encryptHashCode(("alice" + "pw").hashCode());
        String once = EcsEncryptor.aesEncrypt("alice", key);
        assertEquals(once, EcsEncryptor.aesEncrypt("alice", key));
        // A key from a different hash must give different ciphertext for the same input.
        assertNotEquals(once, EcsEncryptor.aesEncrypt("alice", EcsEncryptor.encryptHashCode("other".hashCode())));

        // ECB takes no IV, so equal input and key always produce equal output; the first assertion
        // relies on this.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        // aesEncrypt returns Base64 text, so it is decoded before decryption, and the plain bytes
        // are read as UTF-8.
        assertEquals("alice", new String(cipher.doFinal(java.util.Base64.getDecoder().decode(once)), "UTF-8"));
    }
}
