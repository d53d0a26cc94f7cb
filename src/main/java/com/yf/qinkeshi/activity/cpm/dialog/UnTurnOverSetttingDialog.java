/*
 * Shows a bottom-anchored dialog with a single picker for a whole number of hours from 1 to 24.
 * The constructor limits the given hour to that range and calls initDialog, which inflates the
 * layout, sizes the window, wires the buttons and seeds the picker. The hour field is written by
 * picker scrolls and passed to the confirm listener when the button is clicked. Neither button
 * closes the dialog, so the caller must call dismiss.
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

public class UnTurnOverSetttingDialog {
    
    private Activity mActivity;
    
    private Dialog mDialog;
    
    private TextView tvCancel;
    
    private TextView tvComfirm;
    
    private TextView tvTitle;
    
    private NumberPicker time;
    
    private int hour;
    
    private OnCancelClickListener mCancelListener;
    
    private onComfirmClickListener mComfirmListener;
    
    public UnTurnOverSetttingDialog(Activity activity,int hour){
        this.mActivity=activity;
        
        // Already in hours; brought into the picker's 1 to 24, so an untouched picker reports
        // the hour it shows.
        this.hour=Math.max(1, Math.min(24, hour));
        
        // Runs after hour is limited, because initDialog seeds the picker from it.
        initDialog();
    }
    
    private void initDialog(){
        mDialog=new Dialog(mActivity,R.style.dialog_normal);
        mDialog.setContentView(mActivity.getLayoutInflater().inflate(R.layout.dialog_un_turn_over_setting, null));
        
        Display display=mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm=new DisplayMetrics();
        display.getMetrics(dm);
        WindowManager.LayoutParams p=mDialog.getWindow().getAttributes();
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        // 40 percent of the display height, for example (int)(1920*0.4) = 768 pixels, at full
        // display width.
        p.height=(int)(dm.heightPixels*0.4);
        p.width=dm.widthPixels;
        mDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // An outside tap closes the dialog without notifying mCancelListener.
        mDialog.setCanceledOnTouchOutside(true);
        
        tvCancel=(TextView)mDialog.findViewById(R.id.tvCancel);
        tvComfirm=(TextView)mDialog.findViewById(R.id.tvConfirm);
        tvTitle=(TextView)mDialog.findViewById(R.id.tvTitle);
        
        // Depends on tvComfirm and tvCancel having been found.
        setListener();
        
        // The only picker, looked up by the layout's dialog_repeat_count id.
        time=(NumberPicker)mDialog.findViewById(R.id.dialog_repeat_count);
        
        time.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only user scrolls update hour. setValue does not call this listener, so an
                // untouched picker reports the (range-limited) constructor value.
                hour=newVal;
            }
        });
        // The maximum is raised before the minimum moves to 1, so the range never has its minimum
        // above its maximum.
        time.setMaxValue(24);
        time.setMinValue(1); 
        // Set after the range, since NumberPicker pins the value to whatever range it has at that
        // moment.
        time.setValue(hour);
    }
    
    private void setListener(){
        tvComfirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mComfirmListener!=null){
                    // Reports the hour without closing the dialog.
                    mComfirmListener.onClick(hour);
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
        void onClick(int hour);
    }
    
    public interface OnCancelClickListener{
        public void onClick();
    }

}
