/*
 * Measures this ListView with an unbounded height so it reports the full height of all its rows
 * and can sit inside another scrolling container.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 此ListView主要用于嵌套在组价中显示时调用，否则只显示第一行！！！
 * */
public class EmbeddedListView extends ListView {
	
		public EmbeddedListView(Context context) {
			super(context);
		}
		
		public EmbeddedListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		public EmbeddedListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The top two bits of a MeasureSpec hold the mode, so the largest size that fits is
			// shifted right by two; AT_MOST makes ListView measure every row.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
	
}
