package com.yf.qinkeshi.view.materialdesign.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Unit conversion for the views.
 */
public class Utils {

    /** dp to whole pixels with the display density of resources, rounded. */
    public static int dpToPx(float dp, Resources resources) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics());
        return Math.round(px);
    }
}
