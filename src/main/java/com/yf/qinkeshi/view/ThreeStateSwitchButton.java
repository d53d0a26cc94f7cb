/*
 * A custom switch view that draws scaled bitmaps: a background whose colour shows the state, and a
 * square knob placed at the off, on or middle position. init decodes and scales the bitmaps and
 * works out the knob positions once, so later calls only swap bitmap references and positions. A
 * quick tap, handled in onTouchEvent, moves the state forward with stateChange, notifies the
 * listener and then runs performClick. setState jumps straight to a state and also notifies the
 * listener. onDraw paints whatever bitmaps and knob offset are current, or a grey disabled look
 * when the custom enable flag is false.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.yf.qinkeshi.R;

public class ThreeStateSwitchButton extends View {
    private Bitmap bmBgGreen;
    private Bitmap bmBgBlue;
    private Bitmap bmBgWhite;
    private Bitmap bmBgGray;
    private Bitmap bmBtnNormal;
    private Bitmap bmBtnPressed;
    private int textSize;
    private boolean showText;

    private Bitmap bmCurBtnPic;
    private Bitmap bmCurBgPic;

    private float bgWidth;
    private float bgHeight;
    private float btnWidth;
    private boolean isThreeState;
    private Paint mPaint;
    private RectF mSaveLayerRectF;
    private final int MAX_ALPHA = 255;
    private float mAnimatedVelocity;
    private boolean mAnimating;
    private float mAnimationPosition;
    private boolean mBroadcasting;
    private float mFirstDownX;
    private float mFirstDownY;
    private int mTouchSlop;
    private int mClickTimeout;
    private PerformClick mPerformClick;
    private boolean mTurningOn;
    private int mAlpha = MAX_ALPHA;

    /**
     * 起始位置
     */
    private float startBtnPos;
    /**
     * 关闭的位置
     */
    private float offBtnPos;
    /**
     * 开启的位置
     */
    private float onBtnPos;
    /**
     * 循环播放的的位置
     */
    private float btnLoopPos;

    /**
     * 实际运动的位置
     */
    private float curBtnPos;

    /**
     * Integer division makes this 16 ms per frame, not 16.67.
     */
    public static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    private static final int MSG_ANIMATE = 1000;

    /**
     * Any other value is drawn as off, because getBtnPos and getBmBgPic fall through to their else
     * branch.
     */
    private int state = 0; // 0:off [default] 1:on 2:loop state
    private final float VELOCITY = 350;
    private float mVelocity;

    private final int COMMON_WIDTH_IN_PIXEL = 80;
    private final int COMMON_HEIGHT_IN_PIXEL = 50;

    private onStateChangeListener onStateChangeListener;

    private Paint paintRule;

    private boolean enable = true;

    public interface onStateChangeListener {
        /**
         * 开关点击状态
         * 0：关闭 1：开启 2：循环
         */
        void onClick(int state);
    }

    public ThreeStateSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    /**
     * The styled attributes are read by index, so 0 to 4 must match the order of the attributes
     * declared in the ThreeStateSwitchButton styleable: three-state flag, show text, text size,
     * background height, background width.
     */
    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint();
        mPaint.setColor(0xFFFFFFFF);

        Resources resources = context.getResources();

        int width = COMMON_WIDTH_IN_PIXEL;
        int height = COMMON_HEIGHT_IN_PIXEL;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThreeStateSwitchButton);
        int bgw = a.getDimensionPixelSize(4, 0);
        int bgh = a.getDimensionPixelSize(3, 0);
        textSize = a.getDimensionPixelSize(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        showText = a.getBoolean(1, false);
        isThreeState = a.getBoolean(0, true);
        a.recycle();
        // A given size is cut down on one side to a 1.6 width/height ratio; for example, 200x100
        // gives r = 2.0 > 1.6, so width becomes (int)(1.6*100) = 160 and height stays 100.
        float ratio = 1.60f; /* keep width/height at 1.6 */
        if (bgw > 0 && bgh > 0) {
            width = bgw;
            height = bgh;
            float r = bgw / (float) bgh;
            if (r > ratio) {
                width = (int) (ratio * bgh);
            } else if (r < ratio) {
                height = (int) (bgw / ratio);
            }
        }

        mClickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        bmBgGreen = BitmapFactory.decodeResource(resources, R.drawable.switch_btn_bg_green);
        bmBgBlue = BitmapFactory.decodeResource(resources, R.drawable.switch_btn_bg_blue);
        bmBgWhite = BitmapFactory.decodeResource(resources, R.drawable.switch_btn_bg_white);
        bmBgGray = BitmapFactory.decodeResource(resources, R.drawable.switch_btn_bg_gray);
        bmBtnNormal = BitmapFactory.decodeResource(resources, R.drawable.switch_btn_normal);
        bmBtnPressed = BitmapFactory.decodeResource(resources, R.drawable.switch_btn_pressed);
        bmBgGreen = Bitmap.createScaledBitmap(bmBgGreen, width, height, true);
        bmBgBlue = Bitmap.createScaledBitmap(bmBgBlue, width, height, true);
        bmBgWhite = Bitmap.createScaledBitmap(bmBgWhite, width, height, true);
        bmBgGray = Bitmap.createScaledBitmap(bmBgGray, width, height, true);
        // The knob is a square as tall as the background, so with a 160x100 background btnWidth is
        // 100.
        bmBtnNormal = Bitmap.createScaledBitmap(bmBtnNormal, height, height, true);
        bmBtnPressed = Bitmap.createScaledBitmap(bmBtnPressed, height, height, true);

        bmCurBtnPic = bmBtnNormal;
        bmCurBgPic = getBmBgPic(state);

        bgWidth = bmBgGreen.getWidth();
        bgHeight = bmBgGreen.getHeight();
        btnWidth = bmBtnNormal.getWidth();

        // Knob x offsets: off is flush left, on is flush right, and loop is centred. For 160 wide
        // with a 100 knob these are 0, 60 and 30.
        offBtnPos = 0f;
        onBtnPos = bgWidth - btnWidth;
        btnLoopPos = bgWidth / 2f - btnWidth / 2f;
        curBtnPos = getBtnPos(state);

        final float density = resources.getDisplayMetrics().density;
        // The speed is scaled to screen density and rounded, e.g. 350 at density 2.0 gives 700.
        mVelocity = (int) (VELOCITY * density + 0.5f);

        // The layer bounds match the bitmap size, so onDraw's alpha layer covers the whole switch.
        mSaveLayerRectF = new RectF(0, 0, bgWidth, bgHeight);
    }

    /**
     * Only the custom flag changes here, not View.setEnabled; touches are ignored and onDraw shows
     * the grey disabled look while it is false.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * No checks or animation: the knob and background snap to the new state, and the listener
     * fires even when the state is unchanged.
     */
    public void setState(int state) {
        this.state = state;
        curBtnPos = getBtnPos(state);
        bmCurBgPic = getBmBgPic(state);
        if (onStateChangeListener != null) {
            onStateChangeListener.onClick(state);
        }
        invalidate();
    }


    public boolean onTouchEvent(MotionEvent event) {
        if (!enable) return false;
        final int action = event.getAction();
        float eventX = event.getX();
        float eventY = event.getY();
        // Distances are measured from the last ACTION_DOWN point; they only mean something for
        // ACTION_UP, because DOWN stores its own point after this.
        float diffX = Math.abs(eventX - mFirstDownX);
        float diffY = Math.abs(eventY - mFirstDownY);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float time = event.getEventTime() - event.getDownTime();

                // Disallow scrolling of parent
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the gesture, so the UP event still
                    // reaches this view.
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                mFirstDownX = eventX;
                mFirstDownY = eventY;

                bmCurBtnPic = bmBtnPressed;
                break;
            }

            case MotionEvent.ACTION_UP: {
                final float time = event.getEventTime() - event.getDownTime();
                bmCurBtnPic = bmBtnNormal;
                // Only counts as a tap if the finger stayed inside the touch slop on both axes and
                // was lifted within tap timeout plus pressed duration; a drag or long press only
                // puts the normal knob back.
                if (diffY < mTouchSlop && diffX < mTouchSlop && time < mClickTimeout) {
                    stateChange();
                    bmCurBtnPic = bmBtnNormal;
                    bmCurBgPic = getBmBgPic(state);
                    curBtnPos = getBtnPos(state);
                    if (mPerformClick == null) {
                        mPerformClick = new PerformClick();
                    }

                    // performClick is posted so it runs after this touch event has been handled;
                    // if posting fails, because the view has no handler yet, it runs right away.
                    if (!post(mPerformClick)) {
                        performClick();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                bmCurBtnPic = bmBtnNormal;
                break;
            }
        }

        invalidate();
        // The result comes from View.isEnabled(), which setEnable does not change, so events keep
        // being used after a tap.
        return isEnabled();
    }


    protected void onDraw(Canvas canvas) {
        // Everything is drawn into a layer at mAlpha, which stays 255 here, so the result is fully
        // opaque.
        canvas.saveLayerAlpha(mSaveLayerRectF, mAlpha, Canvas.ALL_SAVE_FLAG);

        if (paintRule == null) {
            paintRule = new Paint();
        }
        paintRule.setColor(Color.BLACK);
        paintRule.setTextSize(textSize);
        paintRule.setAntiAlias(true);

        if (enable) {
            canvas.drawBitmap(bmCurBgPic, 0, 0, mPaint);
            canvas.drawBitmap(bmCurBtnPic, curBtnPos, 0, mPaint);
        } else {
            canvas.drawBitmap(bmBgGray, 0, 0, mPaint);
            // The disabled look always puts the pressed knob at the off position, whatever the
            // real state is.
            canvas.drawBitmap(bmBtnPressed, offBtnPos, 0, mPaint);
        }

        canvas.restore();
    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view is always the size of the scaled background
        // bitmap.
        setMeasuredDimension((int) bgWidth, (int) bgHeight);
    }

    private Bitmap getBmBgPic(int state) {
        if (state == 2) {
            return bmBgBlue;
        } else if (state == 1) {
            return bmBgGreen;
        } else {
            return bmBgWhite;
        }
    }

    private float getBtnPos(int state) {
        if (state == 2) {
            return btnLoopPos;
        } else if (state == 1) {
            return onBtnPos;
        } else {
            return offBtnPos;
        }
    }


    /**
     * In three-state mode the order is off (0) to loop (2) to on (1) and back to off, so a value
     * outside 0 to 2 does not move. In two-state mode 0 goes to 1 and any other value goes to 0.
     */
    private void stateChange() {

        if (!isThreeState) {
            if (state == 0) {
                state = 1;
            } else {
                state = 0;
            }
        } else {
            if (state == 0) {
                state = 2;
            } else if (state == 2) {
                state = 1;
            } else if (state == 1) {
                state = 0;
            }
        }

        if (onStateChangeListener != null) {
            onStateChangeListener.onClick(state);
        }
    }

    public void setStateChangeListener(ThreeStateSwitchButton.onStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Maps state to a label with the same 2/1/else order as the bitmap and position lookups.
     */
    private String getText(int state) {
        if (state == 2) {
            return "循环";
        } else if (state == 1) {
            return "开启";
        } else {
            return "关闭";
        }
    }

    public ThreeStateSwitchButton(Context context, AttributeSet attrs) {
        // Passes the platform checkbox style attribute as the default style.
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public ThreeStateSwitchButton(Context context) {
        this(context, null);
    }


    private class PerformClick implements Runnable {
        public void run() {
            performClick();
        }
    }


}
