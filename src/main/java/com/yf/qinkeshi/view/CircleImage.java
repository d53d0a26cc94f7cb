/*
 * Clips the normal ImageView drawing to a circle. On each draw, one reused path is rebuilt as a
 * circle centred in the view, with a radius of half the shorter side. The canvas is clipped to
 * that path between save and restore, and then the image is drawn inside it.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its picture cut to the largest circle centred in the view (head
 * portraits).
 */
public class CircleImage extends ImageView {

    /**
     * Reused on every draw so that onDraw does not allocate; it is reset before each use.
     */
    private final Path clipPath = new Path();

    public CircleImage(Context context) {
        super(context);
    }

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        clipPath.reset();
        // A 100 x 60 view gives centre (50, 30) and radius 30, so the circle touches the top and
        // bottom edges and leaves the sides empty.
        clipPath.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring drops the clip, so later drawing on the same canvas is not cut to the circle.
        canvas.restore();
    }
}
