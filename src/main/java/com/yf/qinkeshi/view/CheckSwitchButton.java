package com.yf.qinkeshi.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The on/off switch of settings rows; it looks and behaves like UISwitchButton (a tap toggles it
 * and tells the CompoundButton.OnCheckedChangeListener).
 */
public class CheckSwitchButton extends UISwitchButton {

    public CheckSwitchButton(Context context) {
        super(context);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
