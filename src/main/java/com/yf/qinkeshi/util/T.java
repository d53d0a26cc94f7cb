package com.yf.qinkeshi.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts. Callers use it from worker threads too, so a toast asked for off the main thread is
 * posted to the main looper.
 */
public class T {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int messageRes) {
        show(context, context.getResources().getText(messageRes), Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void show(final Context context, final CharSequence message, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}
