/*
 * Supplies cells for a grid of feedback pictures held as File objects. The cell count is one more
 * than the number of files. Each cell is a recycled item_feedback_pic view whose ImageView is
 * cached in a tagged PicHolder.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.yf.qinkeshi.R;

import java.io.File;
import java.util.ArrayList;

public class FeedbackPicAdapter extends BaseAdapter {
	
	private ArrayList<File> picList = null;
	private Context context = null;

	public FeedbackPicAdapter(ArrayList<File> picList , Context context) {
		this.picList = picList;
		this.context = context;
	}

	@Override
	public int getCount() {
		
		// One cell more than the files: 2 files give 3 cells, and an empty list gives 1. A null
		// list throws here.
		return picList.size()+1;
	}

	@Override
	public Object getItem(int position) {
		
		// The item is the position itself, not the File at that index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		 PicHolder holder=null;
		
		if (convertView == null) {
			
			convertView =LayoutInflater.from(context).inflate(R.layout.item_feedback_pic, null);
			holder = new PicHolder();
			holder.imgV_pic = (ImageView) convertView.findViewById(R.id.imgV_pic);
			convertView.setTag(holder);
		} else {
			holder = (PicHolder) convertView.getTag();
		}
		
		// No per-position content is set here, so the cell is returned exactly as inflated or
		// recycled.
		return convertView;
	}
	
	class PicHolder{
		ImageView imgV_pic;
	}

}
