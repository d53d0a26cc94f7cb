package com.yf.qinkeshi.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing and encryption of account data before it is sent to the server. Every result is
 * deterministic (same input, same output) because the server compares the values it stores.
 */
public class EcsEncryptor {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * The 16-character form of MD5: characters 8 to 23 of the 32-character lower-case hex digest.
     */
    public static String md5_16bytes(String text) {
        return md5Hex(text).substring(8, 24);
    }

    /**
     * Turns a String.hashCode() into a 16-byte AES-128 key: the MD5 of its four big-endian bytes.
     */
    public static byte[] encryptHashCode(int hashCode) {
        byte[] intBytes = new byte[]{(byte) (hashCode >>> 24), (byte) (hashCode >>> 16), (byte) (hashCode >>> 8),
                (byte) hashCode};
        return md5(intBytes);
    }

    /**
     * AES (ECB, PKCS5 padding) of the UTF-8 text with a 16-byte key, as Base64 without line breaks.
     */
    public static String aesEncrypt(String text, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    private static String md5Hex(String text) {
        byte[] digest = md5(text.getBytes(UTF_8));
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
            sb.append(Character.forDigit(b & 0x0F, 16));
        }
        return sb.toString();
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime ships MD5.
            throw new IllegalStateException(e);
        }
    }
}
