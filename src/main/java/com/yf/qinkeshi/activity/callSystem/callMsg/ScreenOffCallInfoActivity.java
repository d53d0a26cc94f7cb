/*
 * Shows incoming call messages over the lock screen and keeps them as a sorted queue of caller
 * names. The first message comes from the launching intent's "vgcall" bundle. Later ones arrive as
 * EventBus events, are checked against queued uids and appended to _callMessageList, after which
 * the list is re-sorted and the caller text rebuilt. Each rebuild is followed by a notification
 * naming the callers, posted only while the keyguard is locked. For new-call events the screen is
 * also woken.
 */
package com.yf.qinkeshi.activity.callSystem.callMsg;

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
import com.yf.qinkeshi.domain.callSystem.CallMessage;
import com.yf.qinkeshi.event.AlertorEvent;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.NotificationUtils;
import com.yf.qinkeshi.util.SortUtils;
import com.yf.qinkeshi.view.CustomTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScreenOffCallInfoActivity extends BaseActivity {

    private static final String TAG = "KeepAlive";

    @FindView(R.id.ll_caller_queue)
    private LinearLayout ll_caller_queue;
    @FindView(R.id.tv_caller_queue_sum)
    private TextView tv_caller_queue_sum;
    @FindView(R.id.tv_caller_queue)
    private CustomTextView tv_caller_queue;

    private NotificationUtils _notificationUtils;

    private SortUtils.CallMessageComparator callMessageComparator = new SortUtils.CallMessageComparator();

    private List<CallMessage> _callMessageList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window show over the keyguard and switch the display on when the
        // activity starts.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_screen_off_call_info);

        // With no bundle or no parcelable the list starts empty and the caller text is blank.
        Bundle bundle = getIntent().getBundleExtra("vgcall");
        if (bundle != null) {
            CallMessage alertorCallMessage = bundle.getParcelable("alertor_call_message");
            if (alertorCallMessage != null) {
                _callMessageList.add(alertorCallMessage);
            }
        }

        _notificationUtils = new NotificationUtils(ScreenOffCallInfoActivity.this);
        String callUserNames = refreshView();
        playMediaAndVibrator(callUserNames);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This only wakes the screen; the new intent's bundle is not read, so later calls reach
        // this screen only through events.
        turnOnScreen();
    }

    private void turnOnScreen() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isOpen = pm.isScreenOn();
        if (!isOpen) {
            // ACQUIRE_CAUSES_WAKEUP turns the display on as the lock is taken; releasing it at
            // once leaves the normal screen timeout in charge.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
            wakeLock.acquire();
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sorts with SortUtils.CallMessageComparator, joins the non-blank device names with "、" and
     * drops the final separator. Example: names "A", " ", "B" build "A、B、" and end as "A、B". The
     * same text is set on tv_caller_queue and returned.
     */
    private String refreshView() {
        int callMessageListSize = _callMessageList.size();
        if (callMessageListSize > 1) {
            Collections.sort(_callMessageList, callMessageComparator);
        }
        int messageNum = _callMessageList.size();
        StringBuilder callUserNames = new StringBuilder();
        if (messageNum > 0) {
            for (int i = 0; i < messageNum; i++) {
                CallMessage callMessage = _callMessageList.get(i);
                String callUserName = callMessage.getCallDevName();
                if (!EcsStringUtils.isNullorWhiteSpace(callUserName)) {
                    callUserNames.append(callUserName).append("、");
                }
            }
            String callUserName = callUserNames.toString();
            // This is true only if at least one name was appended, and then the last character is
            // always the separator added after that name.
            if (callUserName.contains("、")) {
                callUserNames = new StringBuilder(callUserName.substring(0, callUserName.length() - 1));
            }
        }
        tv_caller_queue.setText(callUserNames.toString());
        return callUserNames.toString();
    }

    /**
     * Linear scan by uid, used to ignore repeated events for a message already queued.
     */
    private boolean containsCallMsgId(String uid) {
        if (_callMessageList == null || _callMessageList.size() == 0) {
            return false;
        }
        for (CallMessage callMessage : _callMessageList) {
            String _uid = callMessage.getUid();
            if (_uid.equals(uid)) {
                return true;
            }
        }
        return false;
    }

    private void playMediaAndVibrator(String callUserNames) {
        KeyguardManager km = (KeyguardManager) MyApp.app.getSystemService(Context.KEYGUARD_SERVICE);
        boolean locked;
        // Up to JELLY_BEAN the older inKeyguardRestrictedInputMode call is used; later versions
        // use isKeyguardLocked.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            locked = km.inKeyguardRestrictedInputMode();
        } else {
            locked = km.isKeyguardLocked();
        }
        // With the device unlocked nothing is posted; an exception while building the notification
        // is printed and ignored.
        if (locked) {
            try {
                _notificationUtils.createScreenOffCallMsgNotification(
                    getString(R.string.app_name), callUserNames + getString(R.string.request_call));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收EventBus发送来的事件
     */
    public void onEventMainThread(AlertorEvent.AlertorCallEvent callEvent) {
        // Only type "0" changes state; "1" and "8" match but have empty branches, and any other
        // type is ignored.
        String eventType = callEvent.getEventType();
        CallMessage callMessage = callEvent.getCallMessage();
        if ("0".equals(eventType)) {// 新的呼叫信息
            // A duplicate uid is dropped before it can re-sort, re-notify or wake the screen.
            if (!containsCallMsgId(callMessage.getUid())) {
                _callMessageList.add(callMessage);
                String callUserNames = refreshView();
                playMediaAndVibrator(callUserNames);
                turnOnScreen();
            }
        } else if ("1".equals(eventType)) {
        } else if ("8".equals(eventType)) {

        }
    }
}
