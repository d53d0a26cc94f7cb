/*
 * Builds a bottom-anchored dialog with two pickers: an upper heart-rate limit from 90 to 150 and a
 * lower limit from 0 to 60. The constructor limits both values to those ranges, then initDialog
 * inflates the layout, sizes the window, wires the buttons and seeds the pickers. The max and min
 * fields are shared state: scrolls write them, and the confirm button passes them out as (max,
 * min) at click time. The buttons only notify listeners, so closing the dialog is left to the
 * caller through dismiss.
 */
package com.yf.qinkeshi.activity.cpm.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.yf.qinkeshi.R;

public class HeartRateSettingDialog {
    
    private Activity mActivity;
    
    private Dialog mDialog;
    
    private TextView tvCancel;
    
    private TextView tvComfirm;
    
    private TextView tvTitle;
    
    private NumberPicker maxHeartRate;
    
    private NumberPicker minHeartRate;
    
    private int max;
    
    private int min;
    
    private OnCancelClickListener mCancelListener;
    
    private onComfirmClickListener mComfirmListener;
    
    public HeartRateSettingDialog(Activity activity,int maxHeart,int minHeart){
        this.mActivity=activity;
        
        // Brought into the pickers' ranges, so an untouched picker reports the value it shows.
        this.max=Math.max(90, Math.min(150, maxHeart));
        // Worked values: a minHeart of -5 becomes 0 and 75 becomes 60. The line above turns a
        // maxHeart of 200 into 150 and 40 into 90.
        this.min=Math.max(0, Math.min(60, minHeart));
        
        initDialog();
    }
    
    private void initDialog(){
        mDialog=new Dialog(mActivity,R.style.dialog_normal);
        mDialog.setContentView(mActivity.getLayoutInflater().inflate(R.layout.dialog_heart_rate_setting, null));
        
        Display display=mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm=new DisplayMetrics();
        display.getMetrics(dm);
        WindowManager.LayoutParams p=mDialog.getWindow().getAttributes();
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        // 40 percent of the display height in pixels, for example (int)(2000*0.4) = 800, at full
        // display width.
        p.height=(int)(dm.heightPixels*0.4);
        p.width=dm.widthPixels;
        mDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // An outside tap closes the dialog without calling mCancelListener.
        mDialog.setCanceledOnTouchOutside(true);
        
        tvCancel=(TextView)mDialog.findViewById(R.id.tvCancel);
        tvComfirm=(TextView)mDialog.findViewById(R.id.tvConfirm);
        tvTitle=(TextView)mDialog.findViewById(R.id.tvTitle);
        
        // Needs tvComfirm and tvCancel already found, since it attaches their click handlers.
        setListener();
        
        // The max picker is the layout's dialog_repeat_count view and the min picker its
        // dialog_repeat_interval view.
        maxHeartRate=(NumberPicker)mDialog.findViewById(R.id.dialog_repeat_count);
        minHeartRate=(NumberPicker)mDialog.findViewById(R.id.dialog_repeat_interval);
        
        maxHeartRate.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Fires only on user scrolls, not on the setValue below. An unscrolled picker
                // therefore reports the (range-limited) constructor value.
                max=newVal;
            }
        });
        // Max is raised to 150 before min is raised to 90, so the range never has its minimum
        // above its maximum.
        maxHeartRate.setMaxValue(150);
        maxHeartRate.setMinValue(90); 
        // Set after the range, since NumberPicker pins the value to the range it has at that
        // moment.
        maxHeartRate.setValue(max);
        
        minHeartRate.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                min=newVal;
            }
        });
        minHeartRate.setMaxValue(60);
        minHeartRate.setMinValue(0);
        minHeartRate.setValue(min);
    }
    
    private void setListener(){
        tvComfirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mComfirmListener!=null){
                    // Upper limit first, then lower, matching the parameter order of
                    // onComfirmClickListener.
                    mComfirmListener.onClick(max,min);
                }
            }
        });
        
        tvCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mCancelListener!=null){
                    mCancelListener.onClick();
                }
            }
        });
    }
    
    public void show(){
        if(mDialog!=null){
            mDialog.show();
        }
    }
    
    public void dismiss(){
        if(mDialog!=null){
            // Closes through Dialog.cancel.
            mDialog.cancel();
        }
    }
    
    public void setOnCancelListener(OnCancelClickListener mCancelListener) {
        this.mCancelListener = mCancelListener;
    }

    public void setOnComfirmListener(onComfirmClickListener mComfirmListener) {
        this.mComfirmListener = mComfirmListener;
    }
    
    public void setTitle(String title){
        tvTitle.setText(title);
    }
    
    public interface onComfirmClickListener{
        void onClick(int max,int min);
    }
    
    public interface OnCancelClickListener{
        public void onClick();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Bypasses the constructor's range limits and leaves the picker as it is. A later confirm
        // without a scroll can therefore report a value outside 90 to 150.
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        // Same as setMax: the value is not limited to 0 to 60 and the picker is not updated.
        this.min = min;
    }

}
