/*
 * Draws a clear button over the EditText and catches taps on it. The constructor widens the right
 * padding so text never runs under the button. onDraw paints the button after the normal text, and
 * onTouchEvent consumes touches in the button's strip and clears the text on release. Drawing and
 * hit testing both use buttonLeft, so they stay in line.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * Edit text with a clear button: while it is enabled and holds text, a grey round "x" shows at its
 * right end, and a tap on it empties the field.
 */
public class CustomEdittext extends EditText {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int buttonSize;
    private final int basePaddingRight;

    public CustomEdittext(Context context) {
        this(context, null);
    }

    public CustomEdittext(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform EditText look when no style is given.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public CustomEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                getResources().getDisplayMetrics());
        basePaddingRight = getPaddingRight();
        // The extra 1.5 button widths hold a quarter-width gap, the button and another
        // quarter-width gap, matching buttonLeft's 1.25 offset.
        setPadding(getPaddingLeft(), getPaddingTop(), basePaddingRight + buttonSize * 3 / 2,
                getPaddingBottom());
        paint.setStrokeWidth(buttonSize / 9f);
    }

    private boolean showsClearButton() {
        // Requiring focusable hides the button on read-only fields as well as disabled ones.
        return isEnabled() && isFocusable() && getText() != null && getText().length() > 0;
    }

    /** Left edge of the clear button, in view coordinates. */
    private float buttonLeft() {
        return getWidth() - basePaddingRight - buttonSize * 1.25f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showsClearButton()) {
            return;
        }
        float r = buttonSize / 2f;
        // The canvas is in scrolled content coordinates, so the scroll offsets keep the button
        // fixed while long text scrolls.
        float cx = getScrollX() + buttonLeft() + r;
        float cy = getScrollY() + getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFBBBBBB);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.WHITE);
        float d = r * 0.4f;
        canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
        canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch right of buttonLeft, over the full height, is consumed, so DOWN and MOVE
        // there never move the cursor; only UP clears the text.
        if (showsClearButton() && event.getX() >= buttonLeft()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
