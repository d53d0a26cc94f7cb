/*
 * Builds and shows a full-width drop-down menu below a given view, sending clicks from its four
 * buttons to one listener supplied by the caller. The window is remembered so closePopWin can
 * dismiss it later, and touches outside it dismiss it too.
 */
package com.yf.qinkeshi.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.yf.qinkeshi.R;

public class PlayerCtrlPopupWinView {
	
	/**
	 * Holds only the most recently shown window; calling showPopupWindow again replaces the
	 * reference without dismissing the older one.
	 */
	private PopupWindow popupWindow;
	
	/**
	 * rootView is the anchor; mListener must tell the buttons apart by id, since all four share
	 * it.
	 */
	public void showPopupWindow(Context mContext,final View.OnClickListener mListener,View rootView) {
		View popupWindowView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow, null);  
		Button btnMdeia= (Button) popupWindowView.findViewById(R.id.btn_media_view); 
		Button btnCardio= (Button) popupWindowView.findViewById(R.id.btn_cardio_view);  
		Button  btnSetting= (Button) popupWindowView.findViewById(R.id.btn_setting_view); 
		Button btnMian= (Button) popupWindowView.findViewById(R.id.btn_main);
		btnMdeia.setOnClickListener(mListener);
		btnCardio.setOnClickListener(mListener);
		btnSetting.setOnClickListener(mListener);
		btnMian.setOnClickListener(mListener);
		
		        // 创建一个PopuWidow对象  
		PopupWindow mPopupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);  
		popupWindow = mPopupWindow;
		mPopupWindow.setTouchable(true);
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
				   @Override
				   public boolean onTouch(View v, MotionEvent event) {
						return false;
					 // 这里如果返回true的话，touch事件将被拦截
					 // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				 }
		 });
		// A non-null, fully transparent background; PopupWindow relies on a background to handle
		// outside touches and the back key on older platform versions.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		  
		mPopupWindow.showAsDropDown(rootView);
		// The constructor's last argument already made the window focusable; outside touches
		// together with the background let a tap beyond the window dismiss it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}
	

	/**
	 * Does nothing if no popup has been shown yet.
	 */
	public void closePopWin(){
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}
}
