// Stand-in for me.zhanghai.android.materialprogressbar (not served by any registry), limited to
// what material-dialogs 0.9.6.0 uses from it: DialogInit.setupProgressDialog builds one of
// HorizontalProgressDrawable, IndeterminateHorizontalProgressDrawable or
// IndeterminateCircularProgressDrawable with (Context), calls setTint(int), and hands it to a
// ProgressBar as progress and indeterminate drawable.
package me.zhanghai.android.materialprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;

/** Shared part of the progress drawables: a tinted paint and, for the indeterminate ones, a loop. */
abstract class BaseProgressDrawable extends Drawable implements Animatable {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    private ValueAnimator animator;
    private float phase;
    private int alpha = 255;

    BaseProgressDrawable(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        TypedValue value = new TypedValue();
        int color = 0xFF009688;
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            color = value.data;
        }
        paint.setColor(color);
    }

    /** Draws into bounds; phase runs 0..1 over a loop of an indeterminate drawable. */
    protected abstract void draw(Canvas canvas, Rect bounds, float phase);

    /** Loop length in ms; 0 for a drawable that does not animate. */
    protected long loopDuration() {
        return 0;
    }

    @Override
    public void setTint(int tintColor) {
        paint.setColor(tintColor);
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (!bounds.isEmpty()) {
            draw(canvas, bounds, phase);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void start() {
        if (loopDuration() <= 0 || isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(loopDuration());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (48 * density);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (48 * density);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
        invalidateSelf();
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
