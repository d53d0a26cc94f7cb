// Stand-in for me.zhanghai.android.materialprogressbar (not served); see BaseProgressDrawable.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

/** Indeterminate horizontal bar: a faint track with a segment running across it. */
public class IndeterminateHorizontalProgressDrawable extends BaseProgressDrawable {

    public IndeterminateHorizontalProgressDrawable(Context context) {
        super(context);
    }

    @Override
    protected long loopDuration() {
        return 2000;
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
        float width = bounds.width();
        float left = bounds.left + (width * 1.4f) * phase - width * 0.4f;
        canvas.drawRect(Math.max(bounds.left, left), bounds.top,
                Math.min(bounds.right, left + width * 0.4f), bounds.bottom, paint);
    }
}
