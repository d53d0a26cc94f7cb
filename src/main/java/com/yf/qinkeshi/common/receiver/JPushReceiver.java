/*
 * Handles JPush broadcasts by action. A new registration id is saved and, if a session exists,
 * uploaded on a thread. A custom message is parsed into a PushMsgRecord and routed: priority 4
 * becomes a call event, 5 a push-message event, the kickout content an SSO event, and anything
 * else is deduplicated, saved, rebroadcast and announced. Tapping a notification reports the open
 * and then opens GuideActivity or PushMsgActivity, depending on whether a session id exists.
 * parsePushMsgRecord is a standalone helper that maps a JSONObject onto the same record.
 */
package com.yf.qinkeshi.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.yf.qinkeshi.activity.GuideActivity;
import com.yf.qinkeshi.activity.PushMsgActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.PutJPushRegIdThread;
import com.yf.qinkeshi.domain.PushMsgRecord;
import com.yf.qinkeshi.domain.User;
import com.yf.qinkeshi.domain.VGCallInfo;
import com.yf.qinkeshi.event.FmUpgradeEvent;
import com.yf.qinkeshi.event.JPushEvent;
import com.yf.qinkeshi.event.JkezPushMsgEvent;
import com.yf.qinkeshi.event.SSOEvent;
import com.yf.qinkeshi.event.VGEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsEncryptor;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.GsonUtil;
import com.yf.qinkeshi.util.SharedPreUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // printBundle reads the notification id as an int and the connection flag as a boolean;
        // every other extra is read as a string.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: ----" + "->" + printBundle(bundle));
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            // The id is always saved locally; it is only uploaded now when a login session id is
            // present.
            SharedPreUtil.getInstance(context).putJpushId(regId);

            if (!EcsStringUtils.isNullorWhiteSpace(LoginActivity.getSessionId())) {
                new PutJPushRegIdThread().start();
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            PushMsgRecord pushMsgRecord= null;
            try {
                pushMsgRecord = GsonUtil.json2Obj(bundle.getString(JPushInterface.EXTRA_MESSAGE), PushMsgRecord.class);
                if (pushMsgRecord == null) {
                    return;
                }
                // There is no return here, so a priority-3 message also goes on to the checks
                // below and can be saved like any other message.
                if (pushMsgRecord.getPriority() == 3) {
                    EventBus.getDefault().post(new FmUpgradeEvent());
                }

                if (pushMsgRecord.getPriority() == 4) {
                    // Priorities 4 and 5 return right after their handler, so they are never saved
                    // to the database or rebroadcast.
                    handleVGCallMsg(pushMsgRecord);
                    return;
                }
                if (pushMsgRecord.getPriority() == 5) {
                    handleJkezPushMsg(pushMsgRecord);
                    return;
                }
                //0x8005修改密码
                if (pushMsgRecord.getContent().equals(RetTemplate.SSO_KICKOUT_STR)) {
                    // This is matched by content rather than by priority, and it also returns
                    // before saving.
                    handleSSOMsg(context, pushMsgRecord);
                    return;
                }
                Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                processCustomMessage(context, bundle, pushMsgRecord);
            }catch (Exception e){
                // Any exception while parsing or routing, such as a missing field, is only
                // printed, and the message is dropped.
                e.printStackTrace();
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            Log.d(TAG, "Title 标题: " + bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE) +
                    "  Content 内容:" + bundle.getString(JPushInterface.EXTRA_ALERT));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

            // 上报通知已打开
            JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));

            // With no session, GuideActivity opens with jump_to_pushmsg_act set to true; with a
            // session, PushMsgActivity opens directly. Both need NEW_TASK because a receiver's
            // context is not an activity.
            if (EcsStringUtils.isNullorWhiteSpace(LoginActivity.getSessionId())) {
                Intent i = new Intent(context, GuideActivity.class);
                i.putExtra("jump_to_pushmsg_act", true);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);

            } else {
                Intent i = new Intent(context, PushMsgActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.e(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void handleVGCallMsg(PushMsgRecord pushMsgRecordModel) {
        long time = pushMsgRecordModel.getTime();
        // Call pushes older than 30 s are dropped, with time read as epoch milliseconds. Example:
        // sent at t and handled at t+31000 gives 31000 > 30000, so it is dropped.
        if (System.currentTimeMillis() - time > 30 * 1000) {
            return;
        }
        VGCallInfo vgCallInfo = GsonUtil.json2Obj(pushMsgRecordModel.getExtra(), VGCallInfo.class);
        if (vgCallInfo == null) {
            return;
        }

        // The event carries the push content together with the VGCallInfo parsed from the extra
        // field.
        EventBus.getDefault().post(new VGEvent.VGCallEvent(pushMsgRecordModel.getContent(), vgCallInfo));
    }

    private void handleJkezPushMsg(PushMsgRecord pushMsgRecordModel) {
        EventBus.getDefault().post(new JkezPushMsgEvent(pushMsgRecordModel.getExtra()));
    }

    private void handleSSOMsg(Context context, PushMsgRecord pushMsgRecordModel) {
        User u = SharedPreUtil.getInstance(context).getUser();
        if (u == null) {
            return;
        }
        if (TextUtils.isEmpty(u.getUserName())) {
            return;
        }

        // The push's userName is compared with the stored user's name after it is passed through
        // EcsEncryptor.md5_16bytes. The SSO event is sticky so a screen that subscribes later
        // still sees it.
        if (EcsEncryptor.md5_16bytes(u.getUserName()).equals(pushMsgRecordModel.getUserName())) {
            EventBus.getDefault().postSticky(new SSOEvent());
        }
    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Each key is read with the type it is stored under. Using getString on the int or boolean
        // extras would not give their value.
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    //send msg to MainActivity

    private void processCustomMessage(Context context, Bundle bundle, PushMsgRecord pushMsgRecord) {
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);

        try{
            //是否已存在
            PushMsgRecord exist = DBManagerUtil.getDBInstance().selector(PushMsgRecord.class)
                    .where("userName", "=", pushMsgRecord.getUserName())
                    .and("jpushMsgId", "=", pushMsgRecord.getJpushMsgId())
                    .findFirst();

            if (exist != null) {
                return;
            }

            //保存
            DBManagerUtil.getDBInstance().saveOrUpdate(pushMsgRecord);

            Intent msgIntent = new Intent();
            // Local broadcast under the app's custom action, carrying the raw JSON message and its
            // id.
            msgIntent.setAction("com.yf.qinkeshi.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            msgIntent.putExtra("jpushMsgId", pushMsgRecord.getJpushMsgId());
            context.sendBroadcast(msgIntent);

            // Sticky, so a main screen that registers after the message arrived still gets the
            // priority.
            EventBus.getDefault().postSticky(new JPushEvent.MainSmbJpushMsgEvent(pushMsgRecord.getPriority()));

            System.out.println("123");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static PushMsgRecord parsePushMsgRecord(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            PushMsgRecord r = new PushMsgRecord();
            // With org.json, getString, getLong and getInt throw when a key is missing or of the
            // wrong type, so every field here is required and any gap returns null.
            r.setJpushMsgId(json.getString("jpushMsgId"));
            r.setUid(json.getString("uid"));
            r.setDevType(json.getString("devType"));
            r.setDevId(json.getString("devId"));

            r.setContent(json.getString("content"));
            r.setTime(json.getLong("time"));
            r.setPriority(json.getInt("priority"));
            r.setJpushRegId(json.getString("jpushRegId"));
            r.setUserName(json.getString("userName"));

            r.setWayView(json.getInt("wayView"));
            return r;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
