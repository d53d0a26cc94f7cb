/*
 * Shows queued intranet calls over the lock screen, waking the display. It starts from the call
 * message in the intent's "vgcall" bundle. The device names of queued calls are sorted and joined
 * into one label, and a notification is posted when the keyguard is locked. Later call events of
 * type "0" with an unseen uid are appended, and each one refreshes the label, re-posts the
 * notification and wakes the screen. The other event types change nothing.
 */
package com.yf.qinkeshi.activity.callSystemIntranet.callMsg;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.domain.callSystemIntranet.CallMessageIntranet;
import com.yf.qinkeshi.event.AlertorEvent;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.NotificationUtils;
import com.yf.qinkeshi.util.SortUtils;
import com.yf.qinkeshi.view.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScreenOffCallInfoIntranetActivity extends BaseActivity {

    private static final String TAG = "KeepAlive";

    @FindView(R.id.ll_caller_queue)
    private LinearLayout ll_caller_queue;
    @FindView(R.id.tv_caller_queue)
    private CustomTextView tv_caller_queue;
    @FindView(R.id.tv_caller_queue_sum)
    private TextView tv_caller_queue_sum;

    private List<CallMessageIntranet> _callMessageIntranetList = new ArrayList<>();

    private NotificationUtils _notificationUtils;

    private SortUtils.CallMessageIntranetComparator callMessageIntranetComparator = new SortUtils.CallMessageIntranetComparator();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the activity show above the lock screen, turn the screen on and
        // dismiss the keyguard when it starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_screen_off_call_info);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("vgcall");

        // With no bundle or no parcelable, the list starts empty. The label is then "" and the
        // notification text is only the request_call string.
        if (bundle != null){
            CallMessageIntranet callMessageIntranet = bundle.getParcelable("alertor_call_message");
            if(callMessageIntranet!=null)
                _callMessageIntranetList.add(callMessageIntranet);
        }

        _notificationUtils = new NotificationUtils(this);
        String callName = refreshView();
        playMediaAndVibrator(callName);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent only wakes the screen. Any call message it carries is not added to the
        // list.
        turnOnScreen();
    }

    private void turnOnScreen(){
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if (isScreenOn==false){
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time, so the lock can be
            // released right away.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "intrenet:bright");
            wl.acquire();
            wl.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private String refreshView(){
        int _length = _callMessageIntranetList.size();
        if(_length>1){
            Collections.sort(_callMessageIntranetList,callMessageIntranetComparator);
        }

        String callName = null;
        if(_length>0){
            StringBuilder callNameBuilder = new StringBuilder();
            // Blank names are skipped and each kept name gets a "、" after it. Example: "A", " ",
            // "B" becomes "A、B、", and the trailing separator is then removed to give "A、B".
            for (int i = 0; i < _length; i++) {
                String devName = _callMessageIntranetList.get(i).getCallDevName();
                if(EcsStringUtils.isNullorWhiteSpace(devName))
                    continue;
                callNameBuilder.append(devName).append("、");
            }
            callName = callNameBuilder.toString();
            if(callName.contains("、"))
                callName = callName.substring(0,callName.length()-1);
        }

        // callName is still null here only when the list is empty.
        if(callName==null)
            callName = "";
        tv_caller_queue.setText(callName);

        return callName;
    }

    private boolean containsCallMsgId(String uid){
        if(_callMessageIntranetList == null || _callMessageIntranetList.size() == 0)
            return false;
        for (CallMessageIntranet callMessageIntranet : _callMessageIntranetList){
            if(callMessageIntranet.getUid().equals(uid))
                return true;
        }
        return false;
    }

    private void playMediaAndVibrator(String call_dev_name){
        KeyguardManager km = (KeyguardManager) MyApp.app.getSystemService(Context.KEYGUARD_SERVICE);
        int currentapiVersion = Build.VERSION.SDK_INT;
        boolean flag;
        // The keyguard check depends on SDK level: version 16 and below use
        // inKeyguardRestrictedInputMode, and newer versions use isKeyguardLocked.
        if (currentapiVersion <= 16) {
            flag = km.inKeyguardRestrictedInputMode();
        } else {
            flag = km.isKeyguardLocked();
        }
        // The notification is posted only while the keyguard is locked. Failures are printed and
        // swallowed.
        if(flag){
            try {
                _notificationUtils.createScreenOffCallMsgNotification(getString(R.string.app_name), call_dev_name + getString(R.string.request_call));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onEventMainThread(AlertorEvent.AlertorCallEventIntranet event) {
        String eventType = event.getEventType();
        CallMessageIntranet newCallMessageIntranet = event.getcallMessageIntranet();
        if("0".equals(eventType)){
            // A call whose uid is already queued is ignored, so a repeated message neither
            // duplicates the label nor alerts again.
            if(!containsCallMsgId(newCallMessageIntranet.getUid())){
                _callMessageIntranetList.add(newCallMessageIntranet);
                String callName = refreshView();
                playMediaAndVibrator(callName);
                turnOnScreen();
            }
        } else if("1".equals(eventType)){}
        else if("8".equals(eventType)){}
    }
}
