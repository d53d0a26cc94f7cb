/*
 * Shows a bottom-anchored dialog with a grid of share targets built from two index-paired arrays
 * of icons and labels, plus a cancel area. The dialog is visible as soon as it is constructed.
 * Callers attach click handlers afterwards and call dismiss to close it.
 */
package com.yf.qinkeshi.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.yf.qinkeshi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareDialog {
	
	private AlertDialog _shareDialog;
	private GridView _shareGridView;
	private SimpleAdapter _simpleAdapter;
	
	public static final String ITEM_IMAGE = "ItemImage";
	public static final String ITEM_Text = "ItemText";
	
	private RelativeLayout rl_cancel;
	
	private int[] _shareIcon = new int[]{
			R.drawable.ssdk_oks_classic_wechatmoments,
			R.drawable.ssdk_oks_classic_wechat,
			R.drawable.ssdk_oks_classic_sinaweibo,
			R.drawable.ssdk_oks_classic_qq
	};
	
	private String[] _shareText = new String[]{
			"朋友圈",
			"微信好友",
			"新浪微博",
			"QQ"
	};
	
	public ShareDialog(Context context){
		_shareDialog = new AlertDialog.Builder(context).create();  
		// show() comes before setContentView, so the custom layout replaces the default alert
		// content instead of being overwritten when the dialog creates its views.
		_shareDialog.show();  
		
		Window window = _shareDialog.getWindow();  
        // 对话框显示在底部
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.share_dialog);  
        _shareGridView = (GridView) window.findViewById(R.id.share_gridView);  
        rl_cancel = (RelativeLayout) window.findViewById(R.id.share_cancel);
        
        List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();  
              
        // Icons and labels are paired by index and the loop runs over the icon array, so the label
        // array must be at least as long; grid positions 0 to 3 follow this order.
        for(int i = 0; i<_shareIcon.length; i++ ){  
            Map<String, Object> item = new HashMap<String, Object>();  
            item.put(ITEM_IMAGE, _shareIcon[i]);  
            item.put(ITEM_Text, _shareText[i]);  
            data_list.add(item);  
        } 
        
        // Each map's ITEM_IMAGE value goes to imgv_icon and its ITEM_Text value to tv_item_name,
        // pairing the key and ID arrays by position.
        _simpleAdapter = new SimpleAdapter(context, 
        		data_list, R.layout.share_item, 
        		new String[] { ITEM_IMAGE, ITEM_Text },  
                new int[] { R.id.imgv_icon, R.id.tv_item_name });
        
        _shareGridView.setAdapter(_simpleAdapter);
	}
	
	public void setCancelButtonOnClickListener(View.OnClickListener pOnClick){
		rl_cancel.setOnClickListener(pOnClick);
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener pOnItemClickListener){
		_shareGridView.setOnItemClickListener(pOnItemClickListener);
	}
	
	public void dismiss(){
		_shareDialog.dismiss();
	}
}
