/*
 * Draws a vertical blood-pressure state image scaled to the view, with an arrow whose height marks
 * a grade from 0 to 4. setBpValue stores the two pressures and flags a recalculation. The next
 * onDraw then scales both bitmaps, takes the higher of the two grades to get the arrow's Y, and
 * starts an animator. That animator moves the arrow from the last drawn Y by calling
 * ArrowBitmap.setY, which writes realLocation and redraws. If either pressure is zero, the flag
 * stays set and the arrow Y is 0.
 */
package com.yf.qinkeshi.view;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.yf.qinkeshi.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class HamnatodynamometerStateView extends View{

    private int height;//view的高度

    private int width;//view的宽度

    private int systolic = 100;//收缩压

    private int diastolic = 70;//舒张压

    private Bitmap arrowBitmap;//箭头图

    private Bitmap stateBitmap;//状态图

    /**
     * Cleared only in calculationRealY, and only when both pressures are nonzero.
     */
    private boolean isFrist = true;//是否需要重新计算位置

    private Paint paint;

    /**
     * The arrow's current Y in pixels; calculationRealY and each animation frame write it.
     */
    private int realLocation;

    private int endLocation = 0;//箭头的结束位置

    public HamnatodynamometerStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        arrowBitmap = decodeRaw(getResources(), R.drawable.hamnatodynamometer_arrow);
        stateBitmap = decodeRaw(getResources(), R.drawable.hamnatodynamometer_pillar6);
        paint = new Paint();
    }

    /** Decodes a raw resource unscaled and closes its stream; InfraThermoStateView uses it too. */
    static Bitmap decodeRaw(Resources res, int id){
        InputStream is = res.openRawResource(id);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(isFrist){
            height = getHeight();
            width = getWidth();
            // The state image is stretched to exactly the view's size, and the arrow keeps its own
            // height but takes the view's width.
            WeakReference<Bitmap> stateWeak = new WeakReference<Bitmap>(zoomImage(stateBitmap,height,width));
            stateBitmap = stateWeak.get();
            WeakReference<Bitmap> arrowWeak = new WeakReference<Bitmap>(zoomImage(arrowBitmap, arrowBitmap.getHeight(), width));
            arrowBitmap = arrowWeak.get();
            realLocation = calculationRealY();

            // Animates from endLocation, the Y of the previous draw (0 at first), to the newly
            // computed Y.
            startAnimation();
        }
        if(stateBitmap != null)
            canvas.drawBitmap(stateBitmap, calculationRealX(stateBitmap), 0, paint);
        if(arrowBitmap != null)
            canvas.drawBitmap(arrowBitmap, calculationRealX(stateBitmap), realLocation, paint);
        // Because each animation frame also redraws, this tracks the arrow's latest position for
        // the next animation's start.
        endLocation = realLocation;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startAnimation(){
            // The "Y" property makes the animator call ArrowBitmap's setY on each frame over 2000
            // ms, slowing toward the end.
            ObjectAnimator translation = ObjectAnimator.ofFloat(new ArrowBitmap(), "Y", endLocation, realLocation).setDuration(2000);
            translation.setInterpolator(new DecelerateInterpolator());
            translation.start();
    }

    private int calculationRealX(Bitmap bitmap){

        // Centres the bitmap horizontally; the arrow reuses the state image's X, so both share one
        // column.
        int realX = width/2-bitmap.getWidth()/2;

        return realX;
    }

    private int calculationRealY(){
        int realY = 0;
        // The height is split into five bands, one per grade; height/5 is integer division before
        // the float conversion.
        float gap = height/5;

        if (diastolic != 0 && systolic != 0) {
            isFrist = false;
            int diastolicEvaluation = getDiastolicEvaluation(diastolic);
            int systolicEvaluation = getSystolicEvaluation(systolic);
            // The worse of the two grades decides the band.
            int evaluation = diastolicEvaluation < systolicEvaluation ? systolicEvaluation : diastolicEvaluation;
            // Example: height 500 gives gap 100; 100/70 gives grades 1 and 1, so Y = 500 - (100 +
            // 50) = 350, the middle of the second band from the bottom; grade 4 gives 50.
            realY = (int)(height - (gap*evaluation+gap/2.0f));
        }

        return realY;
    }

    public void setBpValue(int systolic,int diastolic){
        this.diastolic = diastolic;
        this.systolic = systolic;
        isFrist = true;
        // postInvalidate allows this to be called from a non-UI thread.
        postInvalidate();
    }

    public Bitmap zoomImage(Bitmap bitmap, double newHeight, double newWidth) {
        // 获取这个图片的宽和高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算缩放率，新尺寸除原始尺寸
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is on, for smoother scaling.
        Bitmap bitmap3 = Bitmap.createBitmap(bitmap, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap3;
    }

    /**
     * 获取舒张压等级
     * @param diastolic 舒张压
     */
    public int getDiastolicEvaluation(int diastolic) {
        // Values below 40 keep this default grade of 1.
        int evaluation = 1;//评估等级

        if (diastolic >= 40 && diastolic < 60) {
            evaluation = 0;
        } else if (diastolic >= 60 && diastolic < 80) {
            evaluation = 1;
        } else if (diastolic >= 80 && diastolic < 90) {
            evaluation = 2;
        } else if (diastolic >= 90 && diastolic < 100) {
            evaluation = 3;
        } else if (diastolic >= 100) {
            evaluation = 4;
        }

        return evaluation;
    }

    /**
     * 获取收缩压等级
     * @param systolic 收缩压
     */
    public int getSystolicEvaluation(int systolic) {
        // Values below 40 keep this default grade of 1; for example, 130 falls in grade 2.
        int evaluation = 1;//评估等级

        if (systolic >= 40 && systolic < 90) {
            evaluation = 0;
        } else if (systolic >= 90 && systolic < 120) {
            evaluation = 1;
        } else if (systolic >= 120 && systolic < 140) {
            evaluation = 2;
        } else if (systolic >= 140 && systolic < 160) {
            evaluation = 3;
        } else if (systolic >= 160) {
            evaluation = 4;
        }

        return evaluation;
    }

    public class ArrowBitmap{
        private float Y;

        public ArrowBitmap(){

        }

        public float getY(){
            return Y;
        }

        public void setY(float Y){

            // Each frame moves the drawn arrow and requests a redraw.
            realLocation = (int) Y;
            postInvalidate();
        }
    }
}
