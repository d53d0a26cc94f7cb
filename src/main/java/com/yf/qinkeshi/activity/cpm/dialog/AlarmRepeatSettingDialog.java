/*
 * Builds a bottom-anchored picker dialog for a repeat count (0 to 10) and a repeat interval in
 * whole minutes (0 to 60). It takes the interval in seconds and reports it in minutes. The
 * constructor converts the interval and calls initDialog, which inflates the layout, sizes the
 * window, wires the buttons and seeds the pickers. The count and interval fields are written by
 * picker scrolls and read by the confirm button when it is clicked. The dialog closes only on an
 * outside tap or when the caller invokes dismiss.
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

public class AlarmRepeatSettingDialog {
    
    private Activity mActivity;
    
    private Dialog mDialog;
    
    private TextView tvCancel;
    
    private TextView tvComfirm;
    
    private TextView tvTitle;
    
    private NumberPicker alarmRepeatInterval;
    
    private NumberPicker alarmRepeatCount;
    
    private int count;
    
    private int interval;
    
    private OnCancelClickListener mCancelListener;
    
    private onComfirmClickListener mComfirmListener;
    
    public AlarmRepeatSettingDialog(Activity activity,int count,int interval1){
        this.mActivity=activity;
        
        this.count=count;
        // Truncating division to minutes: 300 seconds becomes 5, and 90 seconds becomes 1, which
        // is then what an unscrolled confirm reports.
        this.interval=interval1/60;
        // Called after both fields are set, because initDialog passes them to the pickers'
        // setValue.
        initDialog();
    }
    
    private void initDialog(){
        mDialog=new Dialog(mActivity,R.style.dialog_normal);
        mDialog.setContentView(mActivity.getLayoutInflater().inflate(R.layout.dialog_alarm_repeat_setting, null));
        
        Display display=mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm=new DisplayMetrics();
        display.getMetrics(dm);
        WindowManager.LayoutParams p=mDialog.getWindow().getAttributes();
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        // The height is 40 percent of the display, for example 768 pixels on a 1920-pixel display,
        // and the width is the full display width.
        p.height=(int)(dm.heightPixels*0.4);
        p.width=dm.widthPixels;
        mDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // Closing by an outside tap does not reach mCancelListener. Only the Cancel view calls it.
        mDialog.setCanceledOnTouchOutside(true);
        
        tvCancel=(TextView)mDialog.findViewById(R.id.tvCancel);
        tvComfirm=(TextView)mDialog.findViewById(R.id.tvConfirm);
        tvTitle=(TextView)mDialog.findViewById(R.id.tvTitle);
        
        // Requires tvComfirm and tvCancel, so it must come after their lookups.
        setListener();
        
        alarmRepeatCount=(NumberPicker)mDialog.findViewById(R.id.dialog_repeat_count);
        alarmRepeatInterval=(NumberPicker)mDialog.findViewById(R.id.dialog_repeat_interval);
        
        alarmRepeatCount.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                count=newVal;
            }
        });
        alarmRepeatCount.setMaxValue(10);
        alarmRepeatCount.setMinValue(0); 
        // Comes after setMaxValue and setMinValue, since NumberPicker limits the value to its
        // current range, which starts at 0 to 0.
        alarmRepeatCount.setValue(count);
        
        alarmRepeatInterval.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                interval=newVal;
            }
        });
        alarmRepeatInterval.setMaxValue(60);
        alarmRepeatInterval.setMinValue(0);
        alarmRepeatInterval.setValue(interval);
    }
    
    private void setListener(){
        tvComfirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mComfirmListener!=null){
                    // Reports the count and the interval in minutes. The dialog is left open for
                    // the listener to dismiss.
                    mComfirmListener.onClick(count,interval);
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
            // Uses Dialog.cancel, which both cancels and closes the dialog.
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
        void onClick(int count,int time);
    }
    
    public interface OnCancelClickListener{
        public void onClick();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        // Changes the reported value without moving the picker, until the user next scrolls it.
        this.interval = interval;
    }

}
