/*
 * Wheel adapter that labels each entry of a list of SmbEnvModel with its showText and writes the
 * chosen entry back to objects the caller owns. The public constructor keeps an SmbEnvModel and a
 * TextView; setCurClickTextViewText copies the entry at an index into that model and puts its text
 * on the view, so the caller reads the selection from its own model.
 */
package com.yf.qinkeshi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.view.wheelview.AbstractWheelTextAdapter;

import java.util.List;

public class SmbEnvTextAdapter extends AbstractWheelTextAdapter  {
	
	private List<SmbEnvModel> list;
	private SmbEnvModel smbEnvModel;
	private TextView curClickTextView;
	
    /**
     * Constructor
     */
    public SmbEnvTextAdapter(Context context, List<SmbEnvModel> list,int currentIndex,SmbEnvModel smbEnvModel,TextView curClickTextView) {
        // The two sizes are converted from dp with the application's resources, not the context
        // passed in.
        super(context, R.layout.item_wv_select_smb_env, 0,currentIndex,dpToPx(6.0F, MyApp.app.getResources()),dpToPx(5.0F, MyApp.app.getResources()));
        this.currentIndex = currentIndex;
        this.list = list;
        setItemTextResource(R.id.tempValue);
        this.smbEnvModel = smbEnvModel;
        this.curClickTextView = curClickTextView;
    }
    
	protected SmbEnvTextAdapter(Context context, List<SmbEnvModel> list,int currentIndex, int itemResource, int itemTextResource) {
        super(context, R.layout.item_wv_select_smb_env, 0,currentIndex,itemResource,itemTextResource);
        this.list = list;
        setItemTextResource(R.id.tempValue);
    }


    @Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = super.getItem(index, cachedView, parent);
        return view;
    }
    
    public void currentSelectMode(int index){
    	// Copies type, value and showText one by one instead of swapping the reference, so the
    	// caller's object changes in place; the index must lie within the list.
    	smbEnvModel.setShowText(list.get(index).getShowText());
    	smbEnvModel.setType(list.get(index).getType());
    	smbEnvModel.setValue(list.get(index).getValue());
    }
    
    public void setCurClickTextViewText(int index){

    	currentSelectMode(index);
    	
    	// Runs after currentSelectMode so the view shows the entry just copied.
    	curClickTextView.setText(smbEnvModel.getShowText());
    }

    
	@Override
	public int getItemsCount() {
		return list.size();
	}
	@Override
	protected CharSequence getItemText(int index) {
		String text = list.get(index).getShowText();
		// A null showText becomes an empty string, so the wheel never gets a null label.
		return text == null?"":text;
	}


	public List<SmbEnvModel> getList() {
		return list;
	}

	public void setList(List<SmbEnvModel> list) {
		// Replacing the list changes getItemsCount and getItemText together; nothing here redraws
		// the wheel.
		this.list = list;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	
	public static class SmbEnvModel{
		private String type;
		private int value;
		private String showText;
				
		public SmbEnvModel(String type,int value,String showText){
			this.type = type;
			this.value = value;
			this.showText = showText;
		}
		
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public int getValue() {
			return value;
		}
		public void setValue(int value) {
			this.value = value;
		}
		public String getShowText() {
			return showText;
		}
		public void setShowText(String showText) {
			this.showText = showText;
		}
		
	}

}
