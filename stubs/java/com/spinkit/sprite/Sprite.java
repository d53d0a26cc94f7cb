// Stand-in for the SpinKit loading-animation library (com.spinkit), which no registry serves:
// a small working replacement written from the app's calls (SpriteFactory.create(Style),
// SpinKitView.setIndeterminateDrawable(Sprite)).
package com.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * A looping loading animation drawn into its bounds. Subclasses draw one frame for a phase
 * 0..1 of the loop; start() and stop() run the loop (a ProgressBar starts it by itself when the
 * sprite is its indeterminate drawable).
 */
public abstract class Sprite extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;
    private int color = 0xFF4CAF50;
    private int alpha = 255;

    protected Sprite() {
        paint.setColor(color);
    }

    /** Length of one loop, ms. */
    protected long getDuration() {
        return 1200;
    }

    /** Draws the frame at phase (0..1) into bounds. */
    protected abstract void drawFrame(Canvas canvas, Rect bounds, float phase);

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    public int getColor() {
        return color;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        paint.setColor(color);
        paint.setAlpha(alpha);
        drawFrame(canvas, bounds, phase);
    }

    @Override
    public void start() {
        if (isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(getDuration());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 0;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        phase = (Float) animation.getAnimatedValue();
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
