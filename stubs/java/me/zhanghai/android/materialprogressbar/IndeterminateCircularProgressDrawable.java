// Stand-in for me.zhanghai.android.materialprogressbar (not served); see BaseProgressDrawable.
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/** Spinning arc of the indeterminate round progress bar. */
public class IndeterminateCircularProgressDrawable extends BaseProgressDrawable {

    private final RectF oval = new RectF();

    public IndeterminateCircularProgressDrawable(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(4 * density);
    }

    @Override
    protected long loopDuration() {
        return 1333;
    }

    @Override
    protected void draw(Canvas canvas, Rect bounds, float phase) {
        float inset = paint.getStrokeWidth();
        float size = Math.min(bounds.width(), bounds.height()) - 2 * inset;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        float sweep = 30 + 240 * (float) Math.abs(Math.sin(Math.PI * phase));
        canvas.drawArc(oval, 360 * phase * 2 - 90, sweep, false, paint);
    }
}
