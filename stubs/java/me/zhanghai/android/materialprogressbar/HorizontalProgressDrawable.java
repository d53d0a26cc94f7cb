// Stand-in for me.zhanghai.android.materialprogressbar (not served); see BaseProgressDrawable.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

/** Determinate horizontal bar: a faint track filled from the left by the drawable's level (0..10000). */
public class HorizontalProgressDrawable extends BaseProgressDrawable {

    public HorizontalProgressDrawable(Context context) {
        super(context);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (4 * density);
    }

    @Override
    protected void draw(Canvas canvas, Rect bounds, float phase) {
        int alpha = paint.getAlpha();
        paint.setAlpha(alpha / 4);
        canvas.drawRect(bounds, paint);
        paint.setAlpha(alpha);
        float right = bounds.left + bounds.width() * getLevel() / 10000f;
        canvas.drawRect(bounds.left, bounds.top, right, bounds.bottom, paint);
    }
}
