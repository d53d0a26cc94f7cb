// Stand-in for the SpinKit loading-animation library (com.spinkit), which no registry serves;
// see com.spinkit.sprite.Sprite.
package com.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate progress bar showing a Sprite (a CIRCLE until setIndeterminateDrawable gives
 * another). ProgressBar runs the sprite's animation while the bar is visible.
 */
public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
        setIndeterminateDrawable(SpriteFactory.create(Style.CIRCLE));
    }
}
