/*
 * Builds a bottom-anchored picker dialog for a repeat count (0 to 24) and a repeat interval in
 * whole hours (0 to 12). It takes the interval in seconds and hands it back in hours. The
 * constructor converts the interval, then initDialog inflates the layout, sizes the window, wires
 * the buttons and seeds both pickers. The count and interval fields are the shared state: scrolls
 * overwrite them, and the confirm button reads them at click time. Neither button closes the
 * dialog, so the caller's listeners must call dismiss.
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

public class AlarmRepeatHourSettingDialog {
    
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
    
    public AlarmRepeatHourSettingDialog(Activity activity,int count,int interval1){
        this.mActivity=activity;
        
        this.count=count;
        // Integer division truncates to whole hours. 7200 seconds becomes 2, and 5400 becomes 1,
        // so confirming without a scroll reports 1 rather than the 5400 passed in.
        this.interval=interval1/3600;
        // Runs last because the pickers are seeded from count and interval, so both fields must
        // already hold their values.
        initDialog();
    }
    
    private void initDialog(){
        mDialog=new Dialog(mActivity,R.style.dialog_normal);
        mDialog.setContentView(mActivity.getLayoutInflater().inflate(R.layout.dialog_alarm_repeat_hour_setting, null));
        
        Display display=mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm=new DisplayMetrics();
        display.getMetrics(dm);
        WindowManager.LayoutParams p=mDialog.getWindow().getAttributes();
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        // The window spans the full display width and 40 percent of its height. On a
        // 1920-pixel-tall display that is (int)(1920*0.4) = 768 pixels.
        p.height=(int)(dm.heightPixels*0.4);
        p.width=dm.widthPixels;
        mDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // A tap outside closes the dialog without calling mCancelListener, which is reached only
        // through the Cancel text view.
        mDialog.setCanceledOnTouchOutside(true);
        
        tvCancel=(TextView)mDialog.findViewById(R.id.tvCancel);
        tvComfirm=(TextView)mDialog.findViewById(R.id.tvConfirm);
        tvTitle=(TextView)mDialog.findViewById(R.id.tvTitle);
        
        // Must follow the three findViewById calls, since it attaches click handlers to tvComfirm
        // and tvCancel.
        setListener();
        
        alarmRepeatCount=(NumberPicker)mDialog.findViewById(R.id.dialog_repeat_count);
        alarmRepeatInterval=(NumberPicker)mDialog.findViewById(R.id.dialog_repeat_interval);
        
        alarmRepeatCount.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                count=newVal;
            }
        });
        alarmRepeatCount.setMaxValue(24);
        alarmRepeatCount.setMinValue(0); 
        // The range is set first because NumberPicker pins a value to its current range, and the
        // default range would turn count into 0.
        alarmRepeatCount.setValue(count);
        
        alarmRepeatInterval.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                interval=newVal;
            }
        });
        alarmRepeatInterval.setMaxValue(12);
        alarmRepeatInterval.setMinValue(0);
        alarmRepeatInterval.setValue(interval);
    }
    
    private void setListener(){
        tvComfirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With no listener registered, the click does nothing and the dialog stays open.
                if(mComfirmListener!=null){
                    // Passes the interval in hours as shown on the picker, not in the seconds the
                    // constructor received.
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
            // Goes through Dialog.cancel, so closing takes the dialog's cancel path instead of a
            // plain dismiss.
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
        // Updates only the field, not the picker. A confirm without a scroll then reports this
        // value while the picker still shows the old one.
        this.count = count;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

}
