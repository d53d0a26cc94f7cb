/*
 * Wheel adapter that shows a list of integers as text and marks the row at currentIndex with a
 * longer horizontal line. getItem lets the base class build or reuse the row, then sets that line
 * to 12 dp for the current index and 6 dp for the rest; setCurrentIndex moves the long line at the
 * next bind.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.util.DrawableUtils;
import com.yf.qinkeshi.view.wheelview.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class TimeSelectWheelViewAdapter extends AbstractWheelTextAdapter  {
	
	ArrayList<Integer> list;

    /**
     * Constructor
     */
    public TimeSelectWheelViewAdapter(Context context, ArrayList<Integer> list,int currentIndex) {
        super(context, R.layout.item_wv_select_time, 0,currentIndex);
        this.currentIndex = currentIndex;
        this.list = list;
        setItemTextResource(R.id.tempValue);
    }
    
	protected TimeSelectWheelViewAdapter(Context context, ArrayList<Integer> list,int currentIndex, int itemResource, int itemTextResource) {
        super(context, R.layout.item_wv_select_time, 0,currentIndex,itemResource,itemTextResource);
        this.list = list;
        setItemTextResource(R.id.tempValue);
    }


    @Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        //调整线条宽度，选中项更长
        if (index >=0 && index <getItemsCount()) {
			View lineView = getItemView(view, R.id.line_horizontal);
			if (lineView != null) {
				android.view.ViewGroup.LayoutParams layoutParams = lineView.getLayoutParams();
				// Both widths are written on every bind because rows are reused and may still
				// carry the other width.
				if (index == currentIndex) {
					layoutParams.width =  DrawableUtils.dpToPx(12, context.getResources());
				}else {
					layoutParams.width =  DrawableUtils.dpToPx(6, context.getResources());
				}
				lineView.setLayoutParams(layoutParams);
			}
		}
        return view;
    }

	@Override
	public int getItemsCount() {
		return list.size();
	}
	@Override
	public CharSequence getItemText(int index) {
		// Appending "" turns the Integer into its decimal text, so 7 shows as "7".
		return list.get(index) + "";
	}


	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

}
