package com.yf.qinkeshi.util;

import android.content.Context;
import android.os.Vibrator;

import com.yf.qinkeshi.common.MyApp;

/**
 * The vibration of call and message alerts.
 */
public class VibratorUtils {

    private static Vibrator getVibrator() {
        return (Vibrator) MyApp.app.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Vibrates by pattern (off/on durations in ms, starting with a pause); with repeat the
     * pattern loops until stopVibrate, otherwise it runs once.
     */
    public static void startVibrate(long[] pattern, boolean repeat) {
        Vibrator vibrator = getVibrator();
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(pattern, repeat ? 0 : -1);
        }
    }

    public static void stopVibrate() {
        Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
