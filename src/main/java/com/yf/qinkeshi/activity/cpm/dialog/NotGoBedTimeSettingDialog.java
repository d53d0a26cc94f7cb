/*
 * Shows a bottom-anchored dialog with hour (0 to 23) and minute (0 to 59) pickers for a clock time
 * stored as an HHMM integer. The constructor splits the integer into an HMTime, and initDialog
 * seeds the pickers from it. The pickers then write each scroll straight into that one HMTime
 * object. The confirm button hands the same object to the listener, which can turn it back into an
 * integer or an "H:MM" string. Closing is left to the caller through dismiss, apart from an
 * outside tap.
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

//不起床警告
public class NotGoBedTimeSettingDialog {
    
    private Activity mActivity;
    
    private Dialog mDialog;
    
    private TextView tvCancel;
    
    private TextView tvComfirm;
    
    private TextView tvTitle;
    
    private NumberPicker hourPicker;
    
    private NumberPicker minutePicker;
    
    private HMTime hmTime;
    
    private OnCancelClickListener mCancelListener;
    
    private onComfirmClickListener mComfirmListener;
    
    public NotGoBedTimeSettingDialog(Activity activity,int time){
        this.mActivity=activity;
        
        // For example, 730 becomes hour 7 and minute 30, and 45 becomes hour 0 and minute 45.
        this.hmTime=HMTime.parseTimeInt(time);
        
        initDialog();
    }
    
    private void initDialog(){
        mDialog=new Dialog(mActivity,R.style.dialog_normal);
        mDialog.setContentView(mActivity.getLayoutInflater().inflate(R.layout.dialog_not_go_bed_setting, null));
        
        Display display=mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm=new DisplayMetrics();
        display.getMetrics(dm);
        WindowManager.LayoutParams p=mDialog.getWindow().getAttributes();
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        // 40 percent of the display height, for example 768 pixels on a 1920-pixel display, and
        // the full display width.
        p.height=(int)(dm.heightPixels*0.4);
        p.width=dm.widthPixels;
        mDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        // Closing by an outside tap does not call mCancelListener.
        mDialog.setCanceledOnTouchOutside(true);
        
        tvCancel=(TextView)mDialog.findViewById(R.id.tvCancel);
        tvComfirm=(TextView)mDialog.findViewById(R.id.tvConfirm);
        tvTitle=(TextView)mDialog.findViewById(R.id.tvTitle);
        
        // Needs tvComfirm and tvCancel, which are found just above.
        setListener();
        
        // The hour picker reuses the layout's dialog_repeat_count view and the minute picker its
        // dialog_repeat_interval view.
        hourPicker=(NumberPicker)mDialog.findViewById(R.id.dialog_repeat_count);
        minutePicker=(NumberPicker)mDialog.findViewById(R.id.dialog_repeat_interval);
        
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Writes into the hmTime object itself, so anyone already holding it from a
                // confirm sees the change.
                hmTime.hour=newVal;
            }
        });
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0); 
        // The range is set first, since NumberPicker limits a value to its current range.
        hourPicker.setValue(hmTime.hour);
        
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                hmTime.minute=newVal;
            }
        });
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setValue(hmTime.minute);
    }
    
    private void setListener(){
        tvComfirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mComfirmListener!=null){
                    // Passes the live hmTime rather than a copy. Later scrolls change the object
                    // the listener received.
                    mComfirmListener.onClick(hmTime);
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
        void onClick(HMTime hmTime);
    }
    
    public interface OnCancelClickListener{
        public void onClick();
    }

    public HMTime getHmTime() {
        return hmTime;
    }

    public void setHmTime(HMTime hmTime) {
        // Replaces the object the pickers write into without moving the pickers. An unscrolled
        // picker's part of the time then comes from the new object.
        this.hmTime = hmTime;
    }
    
    /**
     * Hour and minute of a clock time, converted to and from an integer whose last two digits are
     * the minutes.
     */
    public static class HMTime{
        public int hour;
        public int minute;
        
        public static HMTime parseTimeInt(int time){
            HMTime hmTime=new HMTime();
            // For any time from 0 to 99, time/100 is 0 and time%100 is time. This branch therefore
            // gives the same result as the else branch in that range.
            if(time<100){
                hmTime.hour=0;
                hmTime.minute=time;
            }else{
                hmTime.hour=time/100;
                hmTime.minute=time%100;
            }
            return hmTime;
        }
        
        public Integer generateTime(){
            String sHour = String.valueOf(hour);
            // The minute is zero-padded to two digits so it fills the last two decimal places,
            // while the hour is not padded.
            String sMinute = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
            // Hour 7 and minute 5 give "705", which becomes 705. Hour 0 and minute 5 give "005",
            // which becomes 5, the same integer parseTimeInt reads back as 0:05.
            return Integer.parseInt(sHour + sMinute);
        }
        
        public String generateTimeStr(){
            String sHour = String.valueOf(hour) + ":";
            String sMinute = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
            // Hour 7 and minute 5 give "7:05". Hour 0 gives "0:05", since the hour is never
            // padded.
            return sHour + sMinute;
        }
    }

}
