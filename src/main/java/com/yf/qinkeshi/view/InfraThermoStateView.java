/*
 * Draws a temperature indicator: a pillar image stretched to the view's height and content width,
 * two fixed threshold labels right-aligned against the left padding at one and two thirds of the
 * height, and an arrow image whose top edge marks one of three bands. The first draw after
 * construction or after setInfraThermoValue rescales both images, works out the target Y from the
 * reading and starts an animator. The animator's ArrowBitmap target writes each frame into
 * realLocation and requests a redraw, and each draw stores the drawn Y in endLocation as the next
 * animation's start.
 */
package com.yf.qinkeshi.view;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.yf.qinkeshi.R;

import java.lang.ref.WeakReference;

public class InfraThermoStateView extends View {
	private Bitmap stateBitmap;
	private Bitmap arrowBitmap;
	private TextPaint textPaint;
	private Paint paint;
	private float temperature=36.8f;
	private int width, height;
	/**
	 * Set on construction and by setInfraThermoValue, and cleared by calculationRealY unless the
	 * reading is 0; it gates the rescale-and-animate pass in onDraw.
	 */
	private boolean isFrist = true;
	/**
	 * Arrow top Y in pixels: the animation target when set by calculationRealY, then the per-frame
	 * value written by ArrowBitmap.
	 */
	private int realLocation;

	private int endLocation = 0;


	public InfraThermoStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void init() {
		arrowBitmap = HamnatodynamometerStateView.decodeRaw(getResources(), R.drawable.hamnatodynamometer_arrow);
		stateBitmap = HamnatodynamometerStateView.decodeRaw(getResources(), R.drawable.infra_thermo_pillar);
		paint = new Paint();
		textPaint = new TextPaint();
		textPaint.setColor(getResources().getColor(R.color.black_text_qinkeshi));
		textPaint.setTextSize(sp2px(getContext(), 12));
		textPaint.setAntiAlias(true);
	}

	@TargetApi(19)
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float leftOrRightY = 0;
		if (isFrist) {
			height = getHeight();
			width = getWidth();
			double stateWidth = width - getPaddingLeft()- getPaddingRight()  ;
			double arrowWidth = width - getPaddingLeft()- getPaddingRight()  ;
			// Each pass rescales from the current bitmaps, so a later pass starts from the already
			// scaled copies.
			stateBitmap = new WeakReference<>(zoomImage(stateBitmap, height, stateWidth)).get();
			arrowBitmap=new WeakReference<>(zoomImage(arrowBitmap, arrowBitmap.getHeight(), arrowWidth)).get();
			realLocation = calculationRealY();
			startAnimation();
		}
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		String topOrBottom = String.valueOf(37.8);
		String leftOrRight = String.valueOf(35.8);
		float fontAscent = Math.abs(fontMetrics.ascent);
		float leftWidth = textPaint.measureText(topOrBottom);
		// Despite its name this is an x coordinate: padding left minus the text width ends the
		// label at the padding edge, and adding half the ascent to the one-third line puts the
		// text's middle near that line.
		leftOrRightY = getPaddingLeft() - leftWidth;
		canvas.drawText(topOrBottom, leftOrRightY, (height/3) + fontAscent / 2, textPaint);

		float rightWidth = textPaint.measureText(leftOrRight);
		canvas.drawText(leftOrRight, getPaddingLeft() - rightWidth, (height*2/3) + (fontAscent / 2), textPaint);

		if (stateBitmap != null) {
			canvas.drawBitmap(stateBitmap, calculationRealX(stateBitmap), 0, paint);
		}

		if (arrowBitmap != null) {
			// Centred using the pillar's width; both images were scaled to the same content width,
			// so the arrow lines up with the pillar.
			canvas.drawBitmap(arrowBitmap, calculationRealX(stateBitmap), realLocation, paint);
		}
		endLocation = realLocation;

	}

	@TargetApi(11)
	public void startAnimation() {
		// Runs from the last drawn Y to the new target over two seconds; the "Y" property resolves
		// to ArrowBitmap.setY, which moves realLocation each frame.
		ObjectAnimator anim = ObjectAnimator.ofFloat(new ArrowBitmap(), "Y",  endLocation, realLocation).setDuration(2000);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.start();
	}

	private int calculationRealX(Bitmap bitmap) {
		int realX = (width - getPaddingLeft() - getPaddingRight()) / 2 - bitmap.getWidth() / 2 + getPaddingLeft();
		return realX;
	}

	private int calculationRealY() {
		float totalSec = height / 3;
		if(temperature == 0){
			return 0;
		}
		isFrist = false;
		int locationFlag =  getTemperatureEvaluation(temperature);
		// With height 300, totalSec is 100 (integer division happens before widening). 36.8 gives
		// flag 0, realY 150, result 150; 38 gives flag 1, realY 250, result 50; 35 gives realY 50,
		// result 250. Higher readings therefore sit higher.
		float realY =  (locationFlag+1)*totalSec + (totalSec)/2;
		return (int) (height - realY);
	}

	public void setInfraThermoValue(float value) {
		temperature = value;
		isFrist = true;
		postInvalidate();
	}

	public Bitmap zoomImage(Bitmap bgimage, double newHeight, double newWidth) {
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		// Scale factors are target over source per axis, e.g. 100x200 to width 50 and height 400
		// gives 0.5 and 2.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
		return bitmap;
	}

	public static int sp2px(Context context, float sp) {
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 rounds to nearest: 12sp at scaledDensity 1.3 gives 16.1, so 16, where
		// truncation alone would give 15.
		return (int) (sp * scale + 0.5f);
	}
	
	/**
	 * Maps a reading to -1 below 35.8, 0 inside the range and 1 above it; calculationRealY turns
	 * that into a band.
	 */
	public static int getTemperatureEvaluation(float value) {
		// Both limits count as normal: the bounds are float literals, as the readings are.
		if (value >= 35.8f && value <= 37.8f) {
			return 0; 
		} else if (value < 35.8f ) {
			return -1;  
		}
		else if (value > 37.8f){
			return 1;
		}
		return 0;
	}

	public class ArrowBitmap {  
		private float Y;  
	  
	    public float getY() {  
	        return Y;  
	    }  
	  
	    public void setY(float y) {  
	        // Stores the animated value as the drawing position rather than in the Y field, then
	        // asks for a redraw from any thread.
	        realLocation = (int) y;  
	        postInvalidate();
	    }  
	}

}
