/*
 * Only the first child is managed; it is sized to the padded area and moved down by translationY =
 * offset. onInterceptTouchEvent takes the gesture once the finger moves down past the touch slop
 * while the child cannot scroll up. onTouchEvent then maps the finger's travel to offset and, on
 * release, either starts a refresh or animates back. During a refresh, the spin runnable turns the
 * arc drawn in dispatchDraw until the delayed finishRefresh ends it. Detaching cancels both, and
 * reattaching during a refresh restarts them.
 */
package com.yf.qinkeshi.view.PullRefreshLayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh container for one scrolling child. When the child is scrolled to its top, a
 * downward drag pulls it down (at half the finger's speed) and shows a spinner above it. Let go
 * past the trigger distance, the layout holds the child there, calls onRefresh, keeps spinning for
 * the refresh duration, then calls onComplete and slides the child back over the return duration
 * (setDurations). Let go earlier, the child just slides back.
 */
public class PullRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();

        void onComplete();
    }

    /**
     * Each style number only indexes STYLE_COLORS; the drawing uses it for the arc's colour.
     */
    public static final int STYLE_MATERIAL = 0;
    public static final int STYLE_CIRCLES = 1;
    public static final int STYLE_WATER_DROP = 2;
    public static final int STYLE_RING = 3;
    public static final int STYLE_SMARTISAN = 4;

    /** Spinner colour of each style, by style number. */
    private static final int[] STYLE_COLORS = {0xFF2196F3, 0xFFFF9800, 0xFF03A9F4, 0xFF4CAF50, 0xFF9E9E9E};

    private OnRefreshListener listener;
    private int refreshStyle = STYLE_MATERIAL;
    /**
     * Milliseconds between onRefresh and onComplete.
     */
    private int refreshDuration = 1000;
    private int returnDuration = 300;

    private final int touchSlop;
    /**
     * 64dp. An offset at or past this on release starts a refresh, and a drag caps the offset at
     * twice this.
     */
    private final float triggerDistance;
    private final Paint spinnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF spinnerRect = new RectF();

    /**
     * While true, touches are refused and the arc spins.
     */
    private boolean refreshing;
    private boolean beingDragged;
    private float initialY;
    /**
     * The child's current downward shift in pixels; it is 0 at rest.
     */
    private float offset;
    private float spinnerAngle;
    /**
     * Kept so that a new animation can cancel the running one first.
     */
    private ValueAnimator offsetAnimator;

    private final Runnable finishRefresh = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that the spin runnable stops at its next run.
            refreshing = false;
            if (listener != null) {
                listener.onComplete();
            }
            animateOffsetTo(0, returnDuration);
        }
    };

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            if (refreshing) {
                // Turns 12 degrees every 16ms, so one full turn takes 30 ticks (about 0.48s).
                spinnerAngle = (spinnerAngle + 12) % 360;
                invalidate();
                postDelayed(this, 16);
            }
        }
    };

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = dp(64);
        spinnerPaint.setStyle(Paint.Style.STROKE);
        spinnerPaint.setStrokeWidth(dp(3));
        spinnerPaint.setStrokeCap(Paint.Cap.ROUND);
        setWillNotDraw(false);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Picks the spinner's look: STYLE_MATERIAL .. STYLE_SMARTISAN (0..4). */
    public void setRefreshStyle(int style) {
        // Out-of-range styles are ignored, which keeps STYLE_COLORS[refreshStyle] within bounds.
        if (style >= 0 && style < STYLE_COLORS.length) {
            refreshStyle = style;
            invalidate();
        }
    }

    public int getRefreshStyle() {
        return refreshStyle;
    }

    /**
     * refreshMs: how long the refreshing state lasts after onRefresh; returnMs: how long the child
     * takes to slide back afterwards (0 = at once).
     */
    public void setDurations(int refreshMs, int returnMs) {
        // Negative values become 0, and a return duration of 0 jumps back without animating.
        refreshDuration = Math.max(0, refreshMs);
        returnDuration = Math.max(0, returnMs);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private View target() {
        // Only the first child is used; any others are neither measured nor laid out here.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canChildScrollUp() {
        View target = target();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes its own size from the specs; the child then gets exactly the padded area.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View target = target();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(),
                            MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = target();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(), r - l - getPaddingRight(),
                    b - t - getPaddingBottom());
            // Re-applies offset, so a layout pass during a pull or refresh keeps the child where
            // it was.
            target.setTranslationY(offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No interception while refreshing, while the child can still scroll up, or when there is
        // no child, so the child keeps the gesture.
        if (!isEnabled() || refreshing || canChildScrollUp() || target() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the slop counts; upward moves leave the gesture with
                // the child.
                if (ev.getY() - initialY > touchSlop) {
                    beingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The offset is half the finger's travel, clamped to 0..2×trigger. Example with a
                // 64dp trigger: 100dp down gives 50dp (springs back), 160dp gives 80dp
                // (refreshes), and 300dp gives 128dp.
                setOffset(Math.max(0, Math.min(triggerDistance * 2, (event.getY() - initialY) / 2)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                // A cancel never refreshes, even past the trigger.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && offset >= triggerDistance) {
                    startRefresh();
                } else {
                    animateOffsetTo(0, returnDuration);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void startRefresh() {
        // Set first so that touches are refused even during the 150ms settle.
        refreshing = true;
        // Settles the child at exactly the trigger distance over 150ms.
        animateOffsetTo(triggerDistance, 150);
        post(spin);
        if (listener != null) {
            listener.onRefresh();
        }
        // finishRefresh runs after refreshDuration whatever the listener does; onRefresh itself
        // does not end the refresh.
        postDelayed(finishRefresh, refreshDuration);
    }

    private void setOffset(float value) {
        offset = value;
        View target = target();
        if (target != null) {
            target.setTranslationY(value);
        }
        invalidate();
    }

    private void animateOffsetTo(float to, int duration) {
        // Stops a running animation so that two animators never write offset at once.
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        if (duration <= 0) {
            setOffset(to);
            return;
        }
        offsetAnimator = ValueAnimator.ofFloat(offset, to);
        offsetAnimator.setDuration(duration);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame goes through setOffset, which moves the child and redraws the arc.
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        offsetAnimator.start();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The arc is drawn after the children, on top of them.
        super.dispatchDraw(canvas);
        if (offset <= 0) {
            return;
        }
        float size = dp(24);
        float cx = getWidth() / 2f;
        // The arc is centred in the gap above the child, never lower than half the trigger
        // distance.
        float cy = getPaddingTop() + Math.min(offset, triggerDistance) / 2f;
        spinnerRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        spinnerPaint.setColor(STYLE_COLORS[refreshStyle]);
        // While pulling, the arc grows with the pull: an offset at half the trigger gives 150° and
        // one at or past it gives 300°. While refreshing, it is a fixed 270° arc that turns with
        // spinnerAngle.
        float sweep = refreshing ? 270 : 300 * Math.min(1f, offset / triggerDistance);
        float start = refreshing ? spinnerAngle : -90;
        canvas.drawArc(spinnerRect, start, sweep, false, spinnerPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the callbacks removed on detach. The refresh gets a full refreshDuration again,
        // and onRefresh is not called again.
        if (refreshing) {
            setOffset(triggerDistance);
            post(spin);
            postDelayed(finishRefresh, refreshDuration);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending callbacks and stops the animator so none of them run on a detached
        // view.
        removeCallbacks(finishRefresh);
        removeCallbacks(spin);
        if (offsetAnimator != null) {
            offsetAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
