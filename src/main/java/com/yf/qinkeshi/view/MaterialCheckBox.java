/*
 * Replaces the platform check mark with a box drawn in onDraw: an 18dp square 1dp from the left
 * edge, vertically centred. It is outlined when unchecked and filled, with a two-stroke white
 * tick, when checked. The left padding is widened so the inherited text starts after the box.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

/**
 * Check box drawn as a flat square: an outlined box when unchecked, a filled box with a white tick
 * when checked, followed by the box's text. A tap toggles it.
 */
public class MaterialCheckBox extends CheckBox {

    private static final int BOX_COLOR = 0xFF1E88E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public MaterialCheckBox(Context context) {
        this(context, null);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Removes the default check mark, so only the box drawn in onDraw shows.
        setButtonDrawable(null);
        int size = boxSize();
        // Adds the box width plus an 8dp gap to the existing left padding, which moves the text to
        // the right of the box.
        setPadding(size + dp(8) + getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        // Keeps the view at least as tall as the box.
        setMinHeight(size);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private int boxSize() {
        return dp(18);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Redraws so the box follows every change of state.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = boxSize();
        float top = (getHeight() - size) / 2f;
        box.set(dp(1), top, dp(1) + size, top + size);
        paint.setColor(BOX_COLOR);
        // The same 2dp stroke is used for both the outline and the tick lines.
        paint.setStrokeWidth(dp(2));
        if (isChecked()) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(box, dp(2), dp(2), paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            // The tick's points are fractions of the box side. With an 18dp box the strokes run
            // from (3.6, 9) to (7.56, 12.96) to (14.4, 5.04) dp inside the box.
            canvas.drawLine(box.left + size * 0.2f, box.top + size * 0.5f,
                    box.left + size * 0.42f, box.top + size * 0.72f, paint);
            canvas.drawLine(box.left + size * 0.42f, box.top + size * 0.72f,
                    box.left + size * 0.8f, box.top + size * 0.28f, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(box, dp(2), dp(2), paint);
        }
    }
}
