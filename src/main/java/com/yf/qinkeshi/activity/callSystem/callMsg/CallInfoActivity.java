/*
 * Shows a queue of incoming device call and alarm messages and lets the user claim, confirm or
 * ignore the message at the head of the queue. Messages come in through intent extras at creation
 * and later through onEventMainThread. Each change edits _callMessageList, and refreshView then
 * re-sorts it and redraws the head message, the names of the queued devices and two count badges.
 * Claiming and confirming call the server through markCallMsgState on an IO thread and apply the
 * reply on the main thread, and claim, confirm and ignore actions also send a record through
 * callMsgHandleRecord. The static _isActivityShowing flag lets other code ask whether this screen
 * is up, and the activity finishes itself once its list is empty.
 */
package com.yf.qinkeshi.activity.callSystem.callMsg;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.adapter.SimpleTextAdapter;
import com.yf.qinkeshi.common.ECSService2;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.domain.AlertorCallMsgNumber;
import com.yf.qinkeshi.domain.User;
import com.yf.qinkeshi.domain.callSystem.CallMessage;
import com.yf.qinkeshi.event.AlertorEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.CollectionUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.NotificationUtils;
import com.yf.qinkeshi.util.SharedPreUtil;
import com.yf.qinkeshi.util.SortUtils;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.util.TitleBuilderUtil;
import com.yf.qinkeshi.view.CustomTextView;
import com.yf.qinkeshi.view.DraggableFlagView;
import com.yf.qinkeshi.view.NormalDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Also listens for a badge being dragged away, which resets the shared message counts in
 * onFlagDismiss.
 */
public class CallInfoActivity extends BaseActivity implements DraggableFlagView.OnDraggableFlagViewListener {

    private static final String INTENT_KEY_CALLMSG_LIST = "call_msg_list";

    /**
     * Operator codes passed as operatorId to createCallMsgHandleRecord. Ignore actions use 1 for a
     * head in state 0 or 3, 3 for state 8 and 5 for state 1, while handleCallMsg uses 2 to claim
     * from state 0 or 3 and 4 to confirm from state 8.
     */
    public static final byte OPERATOR_UN_CLAIM_IGNORE = 1;
    public static final byte OPERATOR_RESPONSE = 2;
    public static final byte OPERATOR_SUSPEND = 3;
    //警情处理
    public static final byte OPERATOR_HANDLED = 4;
    public static final byte OPERATOR_CLAIM_IGNORE = 5;

    /**
     * Activity是否处于显示状态,提供外部待用来判断页面是否创建
     */
    private static boolean _isActivityShowing = false;

    /**
     * The instance that ran onCreate most recently. onDestroy clears the static flag only while
     * this still points at itself, so an old instance destroyed after onEventMainThread has
     * relaunched a new one leaves the new instance's flag alone.
     */
    private static CallInfoActivity _showingInstance;

    /**
     * 当亮屏时用来区分此Activity是否需要finish()
     */
    private int _isFinishView = 0;

    @FindView(R.id.ll_receive_hint)
    private LinearLayout ll_receive_hint;
    @FindView(R.id.ll_caller_queue)
    private LinearLayout ll_caller_queue;
    @FindView(R.id.tv_caller)
    private CustomTextView tv_caller;//呼叫者信息
    @FindView(R.id.tv_handle_hint)
    private TextView tv_handle_hint;
    @FindView(R.id.tv_nursers)
    private CustomTextView tv_nursers;
    @FindView(R.id.tv_caller_queue)
    private CustomTextView tv_caller_queue;
    @FindView(R.id.btn_ignore)
    private Button btn_ignore;//忽略 取消
    @FindView(R.id.btn_handle)
    private Button btn_handle;//处理请求、认领
    @FindView(R.id.btn_call_phone)
    private Button btn_call_phone;//拨打电话
    private NormalDialog _loadingDialog;

    private NotificationUtils _notificationUtils;

    /**
     * 传递过来的“吸顶图标”的vg警情提示的数目
     */
    private AlertorCallMsgNumber _alertorCallMsgNumber;

    @FindView(R.id.dfv_total_call_msg_count)
    private DraggableFlagView dfv_total_call_msg_count;        //所有vg警情显示 吸顶图标
    @FindView(R.id.dfv_first_dev_call_msg_count)
    private DraggableFlagView dfv_first_dev_call_msg_count;//第一个设备的vg警情

    /**
     * After refreshView sorts it with callMessageComparator, index 0 is the head message that the
     * buttons, the caller text and the phone dialog act on. The list can hold several messages
     * from the same device, and those are counted, recorded and removed together.
     */
    private ArrayList<CallMessage> _callMessageList = new ArrayList<CallMessage>();
    private SortUtils.CallMessageComparator callMessageComparator = new SortUtils.CallMessageComparator();

    /**
     * Set when the handle button is tapped, so repeated taps do not start parallel server calls.
     * It is cleared in the markCallMsgState subscriber, on the invalid-state path of handleCallMsg
     * and when a state-3 notification arrives for the head device.
     */
    private boolean _isOnHandleCallMsg = false;//是否正在处理警情


    private User _user = null;

    /**
     * Holds the numbers shown in the bottom dialog, so itemClickListener can turn a clicked
     * position back into a number.
     */
    private List<String> _dialogPhoneNumList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caller_handle);
        // Set before initWidget and refreshView so that code that checks isActivityShowing during
        // creation already sees this screen as up.
        _isActivityShowing = true;
        _showingInstance = this;
        initWidget();
        _notificationUtils = new NotificationUtils(this);
        // refreshView sorts the list, so the message passed to startScreenOffAct is the last one
        // in sorted order. It either opens the lock-screen activity or plays the alert.
        refreshView();
        if (_callMessageList.size() > 0) {
            startScreenOffAct(_callMessageList.get(_callMessageList.size() - 1));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // _isFinishView is 1 while resumed and becomes 2 in onPause unless the activity is
        // finishing. onEventMainThread relies on the value 2 to relaunch a fresh instance instead
        // of updating a paused one.
        _isFinishView = 1;
        _isActivityShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing()) {
            _isFinishView = 2;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance recorded in _showingInstance may clear the static state, as explained
        // at that field.
        if (_showingInstance == this) {
            _isActivityShowing = false;
            _showingInstance = null;
        }
    }

    /**
     * Static, so other code can check whether a call screen exists without holding a reference to
     * it.
     */
    public static boolean isActivityShowing() {
        return _isActivityShowing;
    }

    private void initWidget() {
        _user = SharedPreUtil.getInstance(getApplicationContext()).getUser();
        // Same key that onEventMainThread uses when it relaunches this activity with the full
        // list.
        ArrayList<CallMessage> _callMessageList0 = this.getIntent().getParcelableArrayListExtra("call_msg_list");
        if (_callMessageList0 != null) {
            _callMessageList.addAll(_callMessageList0);
        }
        // Bundle and key written by startScreenOffAct. A single message passed this way is
        // appended after any list extra.
        Bundle bundle = getIntent().getBundleExtra("vgcall");
        if (bundle != null) {
            CallMessage msg = bundle.getParcelable("alertor_call_message");
            if (msg != null) {
                _callMessageList.add(msg);
            }
        }
        _loadingDialog = new NormalDialog(this);
        // Shared counter object obtained from a static getter. refreshView writes both counts into
        // it and onFlagDismiss zeroes them.
        _alertorCallMsgNumber = AlertorCallMsgNumber.getAlertorCallMsgNumber();

        //设置 "吸顶图标" 出来时 不做隐藏功能
        dfv_total_call_msg_count.setBubbleEnable(false);
        dfv_first_dev_call_msg_count.setBubbleEnable(false);

        // The title bar's left image and right text reach clickListener as iv_left and tv_right.
        new TitleBuilderUtil(this, R.id.add_device_title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.call))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(clickListener)
                .setRightText(getResources().getString(R.string.record))
                .setRightOnclickListener(clickListener);
        tv_nursers.setVisibility(View.GONE);
        btn_ignore.setOnClickListener(clickListener);
        btn_handle.setOnClickListener(clickListener);
        btn_call_phone.setOnClickListener(clickListener);

    }

    /**
     * Routes the title bar's close and history taps and the three buttons. Close and history clear
     * the static showing flag before leaving this screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left://页面关闭
                    _isActivityShowing = false;
                    finish();
                    break;
                case R.id.tv_right://历史记录
                    _isActivityShowing = false;
                    Intent intent = new Intent(CallInfoActivity.this, CallRecordsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.btn_handle://认领或者处理
                    // Guards against a double submit. The loading dialog is dismissed by whichever
                    // path of handleCallMsg or markCallMsgState finishes the action.
                    if (_isOnHandleCallMsg) return;
                    _isOnHandleCallMsg = true;
                    _loadingDialog.showLoadingDialog2();
                    handleCallMsg();
                    break;
                case R.id.btn_ignore://忽略或放弃处理
                    // This path has no busy guard. ignoreOrCancelHandleMsg dismisses the loading
                    // dialog itself at its end.
                    _loadingDialog.showLoadingDialog2();
                    ignoreOrCancelHandleMsg();
                    break;
                case R.id.btn_call_phone://呼叫电话   btn_call_phone
                    // Uses the head message's phone list. One number dials at once, several open
                    // the bottom picker, an empty phone list does nothing, and an empty message
                    // list shows an error toast.
                    if (_callMessageList.size() > 0) {
                        if (_callMessageList.get(0).getPhoneNumList().size() == 1) {
                            AppUtils.callPhone(CallInfoActivity.this, _callMessageList.get(0).getPhoneNumList().get(0).trim());
                        } else if (_callMessageList.get(0).getPhoneNumList().size() > 1) {
                            setDialog(_callMessageList.get(0).getPhoneNumList());
                        }
                    } else {
                        T.showShort(getApplicationContext(), getResources().getString(R.string.err_no_phone_number));
                    }
                    break;
            }

        }
    };

    /**
     * 从屏幕底部弹出电话号码选择对话框
     *
     * @param datas
     */
    private void setDialog(final List<String> datas) {
        // Builds a full-width dialog pinned to the bottom of the screen that lists the numbers,
        // and each tap on a number dials it.
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        _dialogPhoneNumList = datas;
        LinearLayout content = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.dialog_bottom_listview, null);

        ListView lv_phone_number = (ListView) content.findViewById(R.id.lv_phone_number);
        SimpleTextAdapter adapter = new SimpleTextAdapter(this, datas);
        lv_phone_number.setAdapter(adapter);
        lv_phone_number.setOnItemClickListener(itemClickListener);

        //将布局设置给Dialog
        dialog.setContentView(content);
        //获得dialog的window窗口
        Window window = dialog.getWindow();
        //设置dialog在屏幕底部
        window.setGravity(Gravity.BOTTOM);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.x = 0;
        lp.y = 0;
        // Width is the full screen width in pixels, and x and y at 0 keep the dialog flush with
        // the bottom edge.
        lp.width = CallInfoActivity.this.getResources().getDisplayMetrics().widthPixels;
        //设置窗口高度为包裹内容
        content.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the content's natural
        // height and the window wraps it.
        lp.height = content.getMeasuredHeight();
        //设置窗口透明度
        lp.alpha = 9f;
        //将属性设置给窗口
        window.setAttributes(lp);
        dialog.show();//显示对话框
    }

    /**
     * 电话号码列表点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes the phone list that was handed to the adapter when the dialog
            // was opened.
            AppUtils.callPhone(CallInfoActivity.this, _dialogPhoneNumList.get(position).trim());
        }
    };

    /**
     * 忽略或放弃处理当前警情
     */
    private void ignoreOrCancelHandleMsg() {

        // With nothing queued there is nothing to ignore, so the screen closes.
        int size = _callMessageList.size();
        if (size == 0) {
            _isActivityShowing = false;
            finish();
            return;
        }
        CallMessage callMessage = _callMessageList.get(0);
        // Head state decides the operator code: 0 or 3 is an unclaimed message, 8 is the user's
        // own claim being given up, and 1 is a handled message being closed. A head in any other
        // state sends no record and only dismisses the dialog. For a list [A1, A2, B1] with A1 in
        // state 0, the record goes out for A1 and A2, both are removed and refreshView shows B1.
        if ((0 == callMessage.getState()) || (3 == callMessage.getState())) {
            callMsgHandleRecord(OPERATOR_UN_CLAIM_IGNORE, _callMessageList);
            // With one message left the activity finishes. Otherwise removeHandledMsg drops every
            // message of the head's device and finishes by itself if that empties the list.
            if (size == 1) {
                _isActivityShowing = false;
                finish();
            } else {
                removeHandledMsg(callMessage.getCallDevId());
                btn_handle.setVisibility(View.VISIBLE);
                refreshView();
            }
        } else if (8 == callMessage.getState()) {
            callMsgHandleRecord(OPERATOR_SUSPEND, _callMessageList);
            if (size == 1) {
                _isActivityShowing = false;
                finish();
            } else {
                removeHandledMsg(callMessage.getCallDevId());
                // Button labels are reset to their unclaimed texts because the next head may be
                // unclaimed.
                btn_ignore.setText(getString(R.string.ignore));
                btn_handle.setVisibility(View.VISIBLE);
                btn_handle.setText(getString(R.string.receive_call_msg));
                refreshView();
            }
        } else if (1 == callMessage.getState()) {
            callMsgHandleRecord(OPERATOR_CLAIM_IGNORE, _callMessageList);
            if (size == 1) {
                _isActivityShowing = false;
                finish();
            } else {
                removeHandledMsg(callMessage.getCallDevId());
                btn_ignore.setText(getString(R.string.ignore));
                btn_handle.setVisibility(View.VISIBLE);
                btn_handle.setText(getString(R.string.receive_call_msg));
                refreshView();
            }
        }

        if (_loadingDialog != null && _loadingDialog.isShowing()) {
            _loadingDialog.dismiss();
        }
    }

    /**
     * 页面刷新
     */
    private void refreshView() {
        // Counts every message after index 0, whatever its device. firstDevMsgCount counts the
        // messages that share the head's device id, the head included.
        int allOtherDevMsgQueueSize = 0;//除第一个客户外,所有其它vg的警情总数
        int firstDevMsgCount = 0;//第一个客户的vg警情数目
        int size = _callMessageList.size();
        if (size > 1) {
            // Sorting puts the message to display at index 0, and every index-based step below and
            // in the action methods depends on it.
            Collections.sort(_callMessageList, callMessageComparator);
        }
        int firstDevCallState = -1;
        String callResponseNurseName = null;
        String firstDevCallDevId = null;
        String queueCallDevNames = null;
        String firstDevCallDevName = null;
        int firstDevCallDevType = -1;
        if (size > 0) {
            CallMessage firstCallMessage = _callMessageList.get(0);
            firstDevCallDevName = firstCallMessage.getCallDevName();
            firstDevCallState = firstCallMessage.getState();
            callResponseNurseName = firstCallMessage.getResponderIdentityName();
            firstDevCallDevId = firstCallMessage.getCallDevId();
            StringBuilder queueCallDevNameSb = new StringBuilder();
            for (int i = 1; i < size; i++) {
                CallMessage callMsgItem = _callMessageList.get(i);
                String callDevName = callMsgItem.getCallDevName();
                if (!EcsStringUtils.isNullorWhiteSpace(callDevName)) {
                    queueCallDevNameSb.append(callDevName);
                    queueCallDevNameSb.append("、");
                }
                allOtherDevMsgQueueSize = allOtherDevMsgQueueSize + 1;
                if (callMsgItem.getCallDevId().equals(firstDevCallDevId)) {
                    firstDevMsgCount = firstDevMsgCount + 1;
                }
            }
            firstDevMsgCount = firstDevMsgCount + 1;

            queueCallDevNames = queueCallDevNameSb.toString();
            // Every name appended is followed by a separator, so a non-empty result always ends
            // with one, and dropping the last character trims it.
            if (queueCallDevNames.contains("、")) {
                queueCallDevNames = queueCallDevNames.substring(0, queueCallDevNames.length() - 1);
            }
            firstDevCallDevType = firstCallMessage.getCallDevType();
            // Device types 1 to 7 each pick a suffix for the caller text. Any other type leaves
            // tv_caller showing its previous text.
            switch (firstDevCallDevType) {
                case 1:
                    tv_caller.setText(String.format("%s%s", firstDevCallDevName, getResources().getString(R.string.request_call)));
                    break;
                case 2:
                    tv_caller.setText(String.format("%s%s", firstDevCallDevName, getResources().getString(R.string.alarm_smoke)));
                    break;
                case 3:
                    tv_caller.setText(String.format("%s%s", firstDevCallDevName, getResources().getString(R.string.alarm_gas_detecttion)));
                    break;
                case 4:
                    tv_caller.setText(String.format("%s%s", firstDevCallDevName, getResources().getString(R.string.alarm_magnetometer)));
                    break;
                case 5:
                    tv_caller.setText(String.format("%s%s", firstDevCallDevName, getResources().getString(R.string.alarm_activity_detection)));
                    break;
                case 6:
                    tv_caller.setText(String.format("%s%s", firstDevCallDevName, getResources().getString(R.string.alarm_retention_detection)));
                    break;
                case 7:
                    tv_caller.setText(String.format("%s%s", firstDevCallDevName, getResources().getString(R.string.alarm_water_leakage_detection)));
                    break;
            }
        }

        // An empty list leaves the names null, the state at -1 and both counts at 0, so the hint
        // and both badges end up hidden.
        if (queueCallDevNames == null)
            queueCallDevNames = "";
        tv_caller_queue.setText(queueCallDevNames);

        if (size > 1) {
            ll_caller_queue.setVisibility(View.VISIBLE);
        } else {
            ll_caller_queue.setVisibility(View.GONE);
        }
        // State 8 (claimed) or 1 (handled) shows the responder hint with the responder's name if
        // one is present.
        if ((firstDevCallState == 8) || (firstDevCallState == 1)) {
            ll_receive_hint.setVisibility(View.VISIBLE);
            if (!EcsStringUtils.isNullorWhiteSpace(callResponseNurseName)) {
                tv_nursers.setVisibility(View.VISIBLE);
                tv_nursers.setText(callResponseNurseName);
            } else {
                tv_nursers.setVisibility(View.GONE);
            }
            if (8 == firstDevCallState) {
                tv_handle_hint.setText(getString(R.string.handle_now));
            } else {
                tv_handle_hint.setText(getString(R.string.call_msg_handled));
                // True only when every queued message is from the head's device. For [A, A] the
                // result is 2 - 1 = 1, so the button reads close and the queue is hidden. For [A,
                // A, B] the result is 2 - 2 = 0, so nothing changes.
                if ((firstDevMsgCount - allOtherDevMsgQueueSize) == 1) {
                    btn_ignore.setText(getString(R.string.close));
                    ll_caller_queue.setVisibility(View.GONE);
                }
            }
        } else {
            ll_receive_hint.setVisibility(View.GONE);
        }

        // The total badge shows how many messages are queued behind the head. The first-device
        // badge appears only when the head's device has more than one message.
        _alertorCallMsgNumber.setTotalCallMsgCount(allOtherDevMsgQueueSize);
        _alertorCallMsgNumber.setFirstCallMsgCount(firstDevMsgCount);

        if (_alertorCallMsgNumber.getTotalCallMsgCount() == 0) {
            dfv_total_call_msg_count.setVisibility(View.GONE);
        } else {
            dfv_total_call_msg_count.setVisibility(View.VISIBLE);
            dfv_total_call_msg_count.setMainMsgCount(_alertorCallMsgNumber.getTotalCallMsgCount());
        }
        if (_alertorCallMsgNumber.getFirstCallMsgCount() > 1) {
            dfv_first_dev_call_msg_count.setVisibility(View.VISIBLE);
            dfv_first_dev_call_msg_count.setMainMsgCount(_alertorCallMsgNumber.getFirstCallMsgCount());
        } else {
            dfv_first_dev_call_msg_count.setVisibility(View.GONE);
        }
    }

    /**
     * Any failure while raising the notification is printed and swallowed, so the alert never
     * stops the screen from updating.
     */
    private void playMediaAndVibrator() {
        try {
            _notificationUtils.createScreenOnCallMsgNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on the head's device. It sends the uid of a later same-device message whose timestamp
     * is greater than the head's, and the last such message in list order wins. For head A at t=5,
     * then B, then A at t=9, it sends the uid of the t=9 message.
     */
    private void handleCallMsg() {
        int size = _callMessageList.size();
        if (size > 0) {
            CallMessage callMessage = _callMessageList.get(0);
            String needHandleCallMsgId = callMessage.getUid();
            String needHandleCallDevId = callMessage.getCallDevId();
            int tmpCallMsgState = callMessage.getState();
            if (size > 1) {
                for (int i = 1; i < size; i++) {
                    if (callMessage.getCallDevId().equals(_callMessageList.get(i).getCallDevId())) {
                        if (callMessage.getTimestamp() < _callMessageList.get(i).getTimestamp()) {
                            needHandleCallMsgId = _callMessageList.get(i).getUid();
                        }
                    }
                }
            }
            // States 0 and 3 ask the server for state 8 (claimed) with operator 2, and state 8
            // asks for state 1 (handled) with operator 4. Any other state is rejected locally, and
            // the busy flag and dialog are reset because no server call will follow.
            int state = 8;
            if (tmpCallMsgState == 0) {
                callMsgHandleRecord(OPERATOR_RESPONSE, _callMessageList);
            } else if (8 == tmpCallMsgState) {
                state = 1;
                callMsgHandleRecord(OPERATOR_HANDLED, _callMessageList);
            } else if (3 == tmpCallMsgState) {
                callMsgHandleRecord(OPERATOR_RESPONSE, _callMessageList);
            } else {
                _isOnHandleCallMsg = false;
                T.showShort(getApplicationContext(), "错误的消息状态");
                if (_loadingDialog != null && _loadingDialog.isShowing()) {
                    _loadingDialog.dismiss();
                }
                return;
            }
            this.markCallMsgState(needHandleCallDevId, needHandleCallMsgId, state);
        } else {
            if (_loadingDialog != null && _loadingDialog.isShowing()) {
                _loadingDialog.dismiss();
            }
            _isActivityShowing = false;
            finish();
        }
    }

    /**
     * Runs the server call on an IO scheduler through map, then switches to the main thread to
     * change views and the list.
     */
    private void markCallMsgState(final String needHandleCallDevId, final String needHandleCallMsgId, final int state) {

        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        return ECSService2.markCallMessageState(_user.getUserName(), needHandleCallDevId, needHandleCallMsgId, state);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String ret) {
                        // Cleared before the reply is parsed, so even an unparsable reply
                        // re-enables the handle button.
                        _isOnHandleCallMsg = false;
                        if (_loadingDialog != null && _loadingDialog.isShowing()) {
                            _loadingDialog.dismiss();
                        }
                        // The first parse only reads the return code. A failure reply shows a
                        // toast only for the value "call msg not handled", and other failure
                        // values are dropped silently.
                        RetTemplate retT = RetTemplate.jacksonToRetTemplate(ret);
                        if (retT == null) return;
                        if ("fail".equals(retT.getRetCode())) {
                            Object errMsg = retT.getRetValue();
                            if ("call msg not handled".equals(errMsg)) {
                                T.showShort(getApplicationContext(), "请先“取消报警灯”");
                            }
                        } else if ("success".equals(retT.getRetCode())) {
                            try {
                                // Parsed a second time with a typed reference so that the return
                                // value comes back as a CallMessage.
                                retT = JacksonUtil.getObjMapperInst().readValue(ret, new TypeReference<RetTemplate<CallMessage>>() {
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (retT == null || retT.getRetValue() == null) return;
                            CallMessage callMessage = (CallMessage) retT.getRetValue();
                            // The server's state decides the result. State 8 marks every message
                            // of that device as claimed by the responder and relabels the buttons
                            // to cancel and confirm without calling refreshView. State 1 removes
                            // the device's messages and redraws.
                            if (callMessage.getState() == 8) {
                                for (CallMessage callMessageTmp : _callMessageList) {
                                    if (callMessageTmp.getCallDevId().equals(callMessage.getCallDevId())) {
                                        callMessageTmp.setState(callMessage.getState());
                                        callMessageTmp.setResponderIdentityId(callMessage.getResponderIdentityId());
                                    }
                                }
                                tv_nursers.setText("");
                                btn_ignore.setText(getString(R.string.cancel_handle));
                                btn_handle.setText(getString(R.string.sure_handle));
                            } else if (callMessage.getState() == 1) {
                                removeHandledMsg(callMessage.getCallDevId());
                                btn_ignore.setText(getString(R.string.ignore));
                                btn_handle.setText(getString(R.string.receive_call_msg));
                                refreshView();
                            }
                        }
                    }
                });

    }

    /**
     * Removes every message of the given device through the iterator, which is the only safe way
     * to remove items from an ArrayList while iterating it. If the list is then empty the activity
     * finishes, and the refreshView calls made after it handle the empty list.
     */
    private void removeHandledMsg(String callDevId) {
        Iterator<CallMessage> iterator = _callMessageList.iterator();
        while (iterator.hasNext()) {
            CallMessage callMessageItem = iterator.next();
            if (callMessageItem.getCallDevId().equals(callDevId)) {
                iterator.remove();
            }
        }
        if (_callMessageList.size() == 0) {
            _isActivityShowing = false;
            finish();
        }
    }

    /**
     * Copies the state, responder id and responder name onto every queued message of that device.
     */
    private void updateCallDevMsgState(CallMessage callMessage) {
        if (_callMessageList.size() == 0) return;
        for (CallMessage callMessageTmp : _callMessageList) {
            if (callMessageTmp.getCallDevId().equals(callMessage.getCallDevId())) {
                callMessageTmp.setState(callMessage.getState());
                callMessageTmp.setResponderIdentityId(callMessage.getResponderIdentityId());
                callMessageTmp.setResponderIdentityName(callMessage.getResponderIdentityName());
            }
        }
    }

    /**
     * The parameter hides the field of the same name. Uids are taken only from messages on the
     * head's device, and every other message maps to null. The server call runs on an IO thread
     * and its reply is ignored.
     */
    private void callMsgHandleRecord(final byte operatorId, final List<CallMessage> _callMessageList) {
        if (_callMessageList == null || _callMessageList.size() == 0) return;

        final CallMessage firstCallMessage = _callMessageList.get(0);

        final List<String> callMsgIds = CollectionUtils.convertList(_callMessageList, new CollectionUtils.Convert<CallMessage, String>() {
            @Override
            public String convert(CallMessage from) {
                if (from == null) return null;
                if (firstCallMessage.getCallDevId().equals(from.getCallDevId())) {
                    return from.getUid();
                } else {
                    return null;
                }
            }
        });

        Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, String>() {
            @Override
            public String call(String _String) {
                // A zero-length array makes toArray allocate a String array sized to the list.
                String[] callMsgIdArray = new String[0];
                return ECSService2.createCallMsgHandleRecord(_user.getUserName(), operatorId, callMsgIds.toArray(callMsgIdArray));
            }
        }).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String ret) {
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clears the static flag before the default back handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            _isActivityShowing = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used by onEventMainThread to drop a new-message event whose uid is already queued.
     */
    private boolean containsCallMsgId(String callMsgId) {
        if (_callMessageList == null || _callMessageList.size() == 0) return false;
        for (CallMessage callMessage : _callMessageList) {
            if (callMessage.getUid().equals(callMsgId)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Applies a state change that arrives from outside. If the responder is the current user, only
     * state 1 matters, and it drops that device's messages. For another responder, a change on the
     * head's device either returns it to unclaimed (state 3) or records the other responder and
     * hides the handle button. A change on any other device drops that device's messages.
     */
    private void msgHandledWsNotification(CallMessage callMessage) {
        String paramCallDevId = callMessage.getCallDevId();
        if ((callMessage.getResponderIdentityId() != null) && callMessage.getResponderIdentityId().equals(_user.getUserName())) {
            if (1 == callMessage.getState()) {
                removeHandledMsg(paramCallDevId);
                refreshView();
            }
        } else {
            int size = _callMessageList.size();
            if (size == 0) {
                _isActivityShowing = false;
                finish();
                return;
            } else {
                String firstDevId = _callMessageList.get(0).getCallDevId();
                if (paramCallDevId.equals(firstDevId)) {
                    // State 3 returns the head device to unclaimed. The busy flag is cleared, the
                    // handle button is shown again, and each of the device's messages is set to 3
                    // without a redraw.
                    if (3 == callMessage.getState()) {
                        _isOnHandleCallMsg = false;
                        ll_receive_hint.setVisibility(View.GONE);
                        btn_handle.setVisibility(View.VISIBLE);
                        btn_ignore.setText(getString(R.string.ignore));
                        for (int i = 0; i < _callMessageList.size(); i++) {
                            if (_callMessageList.get(i).getCallDevId().equals(paramCallDevId)) {
                                _callMessageList.get(i).setState(3);
                            }
                        }
                    } else {
                        updateCallDevMsgState(callMessage);
                        btn_handle.setVisibility(View.GONE);
                        btn_ignore.setText(getString(R.string.ignore));
                        refreshView();
                    }
                } else {
                    removeHandledMsg(paramCallDevId);
                    refreshView();
                }
            }
        }
    }


    /**
     * 后台接收到通知
     *
     * @param callEvent
     */
    public void onEventMainThread(AlertorEvent.AlertorCallEvent callEvent) {

        // Handles events by type. Type "0" is a new message, types "1", "8" and "3" are state
        // changes, and any other type is ignored.
        String notifyType = callEvent.getEventType();
        CallMessage callMessage = callEvent.getCallMessage();
        if ("0".equals(notifyType)) {//新警
            if (!containsCallMsgId(callMessage.getUid())) {
                _callMessageList.add(callMessage);
                // A paused instance is finished and replaced by a fresh one that receives the
                // whole list, including the new message, through the intent. A resumed instance
                // redraws in place and then alerts.
                if (_isFinishView == 2) {
                    this.finish();
                    Intent intent = new Intent(this, CallInfoActivity.class);
                    intent.putParcelableArrayListExtra("call_msg_list", _callMessageList);
                    startActivity(intent);
                } else {
                    refreshView();
                    startScreenOffAct(callMessage);//判断手机是否在锁屏
                }
            } else {
                return;
            }
        } else if ("1".equals(notifyType)) {
            msgHandledWsNotification(callMessage);
        } else if ("8".equals(notifyType)) {
            msgHandledWsNotification(callMessage);
        } else if ("3".equals(notifyType)) {
            msgHandledWsNotification(callMessage);
            return;
        }
    }

    /**
     * Checks the keyguard through inKeyguardRestrictedInputMode on API 16 and below, and through
     * isKeyguardLocked above that. A locked device gets the lock-screen activity, and an unlocked
     * one gets the sound and vibration alert.
     */
    private void startScreenOffAct(CallMessage callMessage) {

        KeyguardManager km = (KeyguardManager) MyApp.app
                .getSystemService(Context.KEYGUARD_SERVICE);
        boolean flag = false;
        if (Build.VERSION.SDK_INT <= 16) {
            flag = km.inKeyguardRestrictedInputMode();
        } else {
            flag = km.isKeyguardLocked();
        }
        if (flag) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("alertor_call_message", callMessage);
            // The activity starts from the application context, which requires
            // FLAG_ACTIVITY_NEW_TASK. The bundle keys match the ones initWidget reads.
            Intent intent = new Intent(MyApp.app,
                    ScreenOffCallInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("vgcall", bundle);
            MyApp.app.startActivity(intent);
        } else {
            playMediaAndVibrator();
        }
    }

    /**
     * Zeroes only the shared counts and leaves the badge views as they are. The next refreshView
     * recomputes both counts from the list.
     */
    @Override
    public void onFlagDismiss(DraggableFlagView droppedFlagView) {
        _alertorCallMsgNumber.setFirstCallMsgCount(0);
        _alertorCallMsgNumber.setTotalCallMsgCount(0);
    }
}
