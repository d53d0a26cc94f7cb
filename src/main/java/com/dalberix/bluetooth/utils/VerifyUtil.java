package com.dalberix.bluetooth.utils;

import java.util.regex.Pattern;

public class VerifyUtil {

    private static final Pattern MAC = Pattern.compile("^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$");

    private VerifyUtil() {
    }

    /**
     * True for a Bluetooth address written as six colon-separated hex pairs, e.g.
     * "AA:BB:CC:DD:EE:FF" (either case).
     */
    public static boolean isMac(String mac) {
        return mac != null && MAC.matcher(mac).matches();
    }
}
