/*
 * Builds background drawables in code: a pressed/normal selector from two resources, and a
 * rounded, stroked rectangle whose sizes are given in dp and turned into pixels through dpToPx.
 */
package com.yf.qinkeshi.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

/**
 * Drawables built in code and dp conversion.
 */
public class DrawableUtils {

    public static int dpToPx(float dp, Resources resources) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 1.5 px
        // gives 2 and 1.4 px gives 1.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()) + 0.5f);
    }

    /**
     * A selector showing pressedRes while pressed and normalRes otherwise.
     */
    public static StateListDrawable setBgStatus(Context context, int normalRes, int pressedRes) {
        Resources res = context.getResources();
        Drawable normal = res.getDrawable(normalRes);
        Drawable pressed = res.getDrawable(pressedRes);
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry must come before the empty state set, because a StateListDrawable uses
        // the first entry that matches and an empty set matches every state; in the reverse order,
        // pressedRes would never show.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * A rounded rectangle: corner radius and stroke width in dp, stroke and fill colours.
     */
    public static GradientDrawable setShapeBg(Resources resources, float radiusDp, int strokeWidthDp,
                                              int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dpToPx(radiusDp, resources));
        drawable.setStroke(dpToPx(strokeWidthDp, resources), strokeColor);
        drawable.setColor(fillColor);
        return drawable;
    }
}
