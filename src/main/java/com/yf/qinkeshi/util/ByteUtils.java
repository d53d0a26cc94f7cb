package com.yf.qinkeshi.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Byte helpers for device protocols and stored files. Numbers are big-endian (most significant
 * byte first). MAC forms: bytes2Mac gives "aa:bb:cc:dd:ee:ff", bytes2Len12Mac "aabbccddeeff".
 */
public class ByteUtils {

    public static byte[] int2byte(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int byte2int(byte[] b) {
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
    }

    public static byte[] short2byte(short value) {
        return new byte[]{(byte) (value >>> 8), (byte) value};
    }

    public static short byte2short(byte[] b) {
        return (short) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
    }

    public static long byte2long(byte[] b) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (b[i] & 0xFF);
        }
        return value;
    }

    /**
     * The arrays one after another, e.g. {1,2} and {3} give {1,2,3}.
     */
    public static byte[] getMergeBytes(byte[]... arrays) {
        int len = 0;
        for (byte[] a : arrays) {
            len += a.length;
        }
        byte[] result = new byte[len];
        int pos = 0;
        for (byte[] a : arrays) {
            System.arraycopy(a, 0, result, pos, a.length);
            pos += a.length;
        }
        return result;
    }

    /**
     * The bytes from index start to the end.
     */
    public static byte[] getSubBytes(byte[] data, int start) {
        byte[] result = new byte[data.length - start];
        System.arraycopy(data, start, result, 0, result.length);
        return result;
    }

    /**
     * "AA:BB:CC:DD:EE:FF" (any case) to its 6 bytes.
     */
    public static byte[] mac2Bytes(String mac) {
        return hex2Bytes(mac.replace(":", ""));
    }

    /**
     * "aabbccddeeff" (any case) to its 6 bytes.
     */
    public static byte[] len12Mac2Bytes(String mac) {
        return hex2Bytes(mac);
    }

    /** "aa:bb:cc:dd:ee:ff"; "" for a device without a MAC (the gateway list then shows none). */
    public static String bytes2Mac(byte[] mac) {
        if (mac == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            appendHex(sb, mac[i]);
        }
        return sb.toString();
    }

    /** The MAC as 12 hex digits; null for a device without one (callers then show its id). */
    public static String bytes2Len12Mac(byte[] mac) {
        if (mac == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            appendHex(sb, b);
        }
        return sb.toString();
    }

    /**
     * A caller (alarm device) id as hex text, e.g. "A1B2C3D4", to its bytes.
     */
    public static byte[] callerId2Bytes(String callerId) {
        return hex2Bytes(callerId);
    }

    /**
     * Caller id bytes to upper-case hex text, the inverse of callerId2Bytes.
     */
    public static String bytes2CallDevId(byte[] data) {
        return bytes2Len12Mac(data).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Inflates the first len bytes of a gzip stream. Data that is not gzip, or ends early, gives
     * what could be inflated (empty for no gzip header), so callers then see no reply.
     */
    public static byte[] unGZip(byte[] data, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPInputStream in = null;
        try {
            in = new GZIPInputStream(new ByteArrayInputStream(data, 0, len));
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return out.toByteArray();
    }

    private static byte[] hex2Bytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    private static void appendHex(StringBuilder sb, byte b) {
        sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
        sb.append(Character.forDigit(b & 0x0F, 16));
    }
}
