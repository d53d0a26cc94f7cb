package com.yf.qinkeshi.view.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.yf.qinkeshi.view.materialdesign.utils.Utils;

/**
 * Flat button with a rounded coloured rectangle behind white centred text. A background set in
 * the layout or by setBackgroundResource replaces the rectangle.
 */
public class ButtonRectangle extends Button {

    private static final int DEFAULT_COLOR = 0xFF1E88E5;

    public ButtonRectangle(Context context) {
        this(context, null);
    }

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
                "background") == null) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(DEFAULT_COLOR);
            shape.setCornerRadius(Utils.dpToPx(4, getResources()));
            setBackground(shape);
        }
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setAllCaps(false);
    }
}
