package com.yf.smblib.utils;

import android.content.Context;

/**
 * Toast helper of the sleep-belt library. The app's {@link com.yf.qinkeshi.util.T} does the showing,
 * so both names give the same toast.
 */
public class T {

    /** Shows {@code message} as a short Toast. */
    public static void showShort(Context context, String message) {
        com.yf.qinkeshi.util.T.showShort(context, message);
    }
}
