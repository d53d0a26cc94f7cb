/*
 * Draws a red circle that fills the smaller side of the view, with the count text centred in it
 * when the count is above 0. With the bubble on, onTouchEvent moves the view by translation as the
 * finger moves. On release it either hides the view and tells the listener, or resets the
 * translation, and a release within 4dp of the press counts as a tap. setMainMsgCount redraws at
 * once; setBubbleEnable takes effect at the next touch.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Red round badge showing the unread count its caller sets ("99+" above 99), or a plain dot while no
 * count above 0 is set. With the bubble enabled the badge can
 * be dragged: let go far enough from its place it disappears and the listener's onFlagDismiss is
 * called; let go nearer, it springs back. With the bubble disabled it is a plain badge (taps go to
 * its OnClickListener).
 */
public class DraggableFlagView extends View {

    /**
     * Called after the view has already been set to GONE by a far release.
     */
    public interface OnDraggableFlagViewListener {
        void onFlagDismiss(DraggableFlagView view);
    }

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * At 0 or below only the circle is drawn, since onDraw asks countText for text only when the
     * count is positive.
     */
    private int count;
    private boolean bubbleEnable = true;
    private OnDraggableFlagViewListener listener;

    /**
     * Screen (raw) coordinates of the press, so the finger's offset stays right while the view
     * itself moves by translation.
     */
    private float downRawX;
    private float downRawY;
    /**
     * Set by ACTION_DOWN and cleared on release, so a MOVE or UP with no DOWN before it is
     * ignored.
     */
    private boolean dragging;

    public DraggableFlagView(Context context) {
        this(context, null);
    }

    public DraggableFlagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableFlagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setColor(0xFFF44336);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dp(10));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void setMainMsgCount(int count) {
        this.count = count;
        invalidate();
    }

    public int getMainMsgCount() {
        return count;
    }

    public void setBubbleEnable(boolean bubbleEnable) {
        this.bubbleEnable = bubbleEnable;
    }

    public boolean isBubbleEnable() {
        return bubbleEnable;
    }

    public void setOnDraggableFlagViewListener(OnDraggableFlagViewListener listener) {
        this.listener = listener;
    }

    private String countText() {
        // For example, 5 gives "5" and 100 gives "99+".
        return count > 99 ? "99+" : String.valueOf(Math.max(count, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view wants 18dp each way; resolveSize lets an exact or smaller parent spec win.
        int size = (int) dp(18);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the smaller side, so a non-square view still shows a round badge.
        canvas.drawCircle(cx, cy, Math.min(cx, cy), circlePaint);
        if (count > 0) {
            // Moving the baseline by half of (descent + ascent), where ascent is negative, centres
            // the glyphs vertically on cy.
            canvas.drawText(countText(), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!bubbleEnable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dragging = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    setTranslationX(event.getRawX() - downRawX);
                    setTranslationY(event.getRawY() - downRawY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return true;
                }
                dragging = false;
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // A cancel never dismisses. Example: a drag of 50dp right and 40dp down gives a
                // hypot of about 64dp, which is over 60dp, so an UP dismisses; 30dp and 20dp
                // (about 36dp) springs back.
                boolean far = event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.hypot(dx, dy) > dp(60);
                // The translation is reset in both cases, so a dismissed view is back in its place
                // if it is made visible again.
                setTranslationX(0);
                setTranslationY(0);
                if (far) {
                    setVisibility(GONE);
                    if (listener != null) {
                        listener.onFlagDismiss(this);
                    }
                } else if (Math.hypot(dx, dy) < dp(4)) {
                    // A total move under 4dp is treated as a tap and goes to the OnClickListener.
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
