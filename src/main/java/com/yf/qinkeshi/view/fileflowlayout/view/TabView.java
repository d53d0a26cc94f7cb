/*
 * A single-line, vertically centred text label filled with the tab background colour, with a small
 * right-pointing chevron drawn near its right edge in the line colour. FlowLayout uses it for each
 * tab.
 */
package com.yf.qinkeshi.view.fileflowlayout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.yf.qinkeshi.R;

public class TabView extends TextView {

	private Paint mPaint;
	private int mBgColor;
	private Path mPath;
	private int mLineColor;

	public TabView(Context context) {
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// First strokes the path left from the previous draw in the background colour, then
		// rebuilds the chevron and strokes it in the line colour.
		mPaint.setColor(mBgColor);
		canvas.drawPath(mPath, mPaint);
		mPaint.setColor(mLineColor);
		mPath.reset();
		// The chevron is computed with integer division. Example: with width 200 and height 60,
		// the points are (170,15), (180,30) and (170,45).
		mPath.moveTo(getWidth() - 20 - getHeight() / 6, getHeight() / 4);
		mPath.lineTo(getWidth() - 20, getHeight() / 2);
		mPath.lineTo(getWidth() - 20 - getHeight() / 6, getHeight() * 3 / 4);
		canvas.drawPath(mPath, mPaint);
	}

	/**
	 * 设置tab名字
	 */
	public void setTab(String text) {
		setText(text);
	}

	private void init() {
		setGravity(Gravity.CENTER_VERTICAL);
		setMaxLines(1);
		mBgColor = getContext().getResources().getColor(
				R.color.TabBackGroundColor);
		mLineColor = getContext().getResources().getColor(
				R.color.TabLineColor);
		setBackgroundColor(mBgColor);
		mPath = new Path();
		mPaint = new Paint();
		// STROKE style makes the path draw as 2 px lines rather than a filled shape.
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.STROKE);
	}

}
