/*
 * Shows a queue of intranet call messages and lets the user answer, complete or ignore the call at
 * the head of the queue. Messages come from the launch intent or from AlertorCallEventIntranet
 * events, and refreshView sorts them so index 0 is the device being handled. Answering changes the
 * message state on the server on an io thread. Each answer or ignore also uploads an operator
 * record, and a record whose upload fails is kept in the local database for the next attempt. The
 * static flag and instance fields track whether a call screen is showing, so a relaunched copy is
 * not cleared by the copy it replaced.
 */
package com.yf.qinkeshi.activity.callSystemIntranet.callMsg;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.callSystemIntranet.CallEcsService;
import com.yf.qinkeshi.domain.AlertorCallMsgNumber;
import com.yf.qinkeshi.domain.callSystemIntranet.CallMessageIntranet;
import com.yf.qinkeshi.domain.callSystemIntranet.CallMsgOperatorRecordIntranet;
import com.yf.qinkeshi.domain.callSystemIntranet.Identity;
import com.yf.qinkeshi.event.AlertorEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.CollectionUtils;
import com.yf.qinkeshi.util.DBManagerUtil;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.JacksonUtil;
import com.yf.qinkeshi.util.NotificationUtils;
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
import org.xutils.ex.DbException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CallInfoIntranetActivity extends BaseActivity implements
        DraggableFlagView.OnDraggableFlagViewListener {

    /**
     * Operator codes sent with each handle record and stored in CallMsgOperatorRecordIntranet
     * rows; the server receives them through CallEcsService.createCallMsgHandleRecord.
     */
    public static final byte OPERATOR_UN_CLAIM_IGNORE = 1;//未认领忽略
    public static final byte OPERATOR_RESPONSE = 2;//接听
    public static final byte OPERATOR_SUSPEND = 3;//暂不处理
    public static final byte OPERATOR_HANDLED = 4;//处理完成
    public static final byte OPERATOR_CLAIM_IGNORE = 5;//认领忽略

    /**
     * Intent extra that carries the whole message list when onEventMainThread relaunches this
     * activity; initWidget reads it back.
     */
    private final static String INTENT_KEY_CALLMSG_LIST = "call_msg_list";

    @FindView(R.id.btn_handle)
    private Button btn_handle;

    @FindView(R.id.btn_ignore)
    private Button btn_ignore;

    @FindView(R.id.tv_caller)
    private TextView tv_caller;

    @FindView(R.id.tv_call_type)//呼叫类型
    private TextView call_type;

    @FindView(R.id.tv_nursers)
    private CustomTextView tv_nursers;

    @FindView(R.id.tv_caller_queue)
    private CustomTextView tv_caller_queue;// 呼叫者序列

    @FindView(R.id.tv_handle_hint)
    private TextView tv_handle_hint;

    @FindView(R.id.ll_caller_queue)
    private LinearLayout ll_caller_queue;//呼叫者序列外层布局

    @FindView(R.id.ll_receive_hint)
    private LinearLayout ll_receive_hint;

    @FindView(R.id.dfv_first_dev_call_msg_count)
    private DraggableFlagView dfv_first_dev_call_msg_count;

    @FindView(R.id.dfv_total_call_msg_count)
    private DraggableFlagView dfv_total_call_msg_count;

    private NotificationUtils _notificationUtils;

    private NormalDialog _loadingDialog;

    private AlertorCallMsgNumber _alertorCallMsgNumber;

    private Identity _identity;

    /**
     * Lifecycle marker: 0 before the first resume, 1 after onResume, 2 after an onPause that is
     * not part of finishing. onEventMainThread relaunches the activity with the full list when it
     * sees 2.
     */
    private int _isFinishView = 0;

    private static boolean _isActivityShowing;

    /**
     * Latest created instance, so onDestroy clears the showing flag only when the destroyed
     * instance is still the current one; an old instance destroyed after a relaunch leaves the new
     * instance's flag set.
     */
    private static CallInfoIntranetActivity _showingInstance;

    /**
     * Returns the static flag, which onCreate sets and which back navigation, finishing paths and
     * onDestroy clear.
     */
    public static boolean isActivityShowing() {
        return _isActivityShowing;
    }

    /**
     * Pending messages; after refreshView sorts them, index 0 is the message shown as the current
     * caller, and all entries with its call device id form the first-device group.
     */
    private ArrayList<CallMessageIntranet> _callMessageIntranetList = new ArrayList<>();

    private SortUtils.CallMessageIntranetComparator callMessageComparator = new SortUtils.CallMessageIntranetComparator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_caller_handle);

        // Set before initWidget and refreshView, so events arriving after creation already see
        // this instance as showing.
        _isActivityShowing = true;
        _showingInstance = this;

        initWidget();

        _notificationUtils = new NotificationUtils(CallInfoIntranetActivity.this);

        // refreshView sorts the list, so the screen-off activity below gets the last element in
        // sorted order, not the last one added.
        refreshView();

        if (_callMessageIntranetList.size() > 0) {
            startScreenOffAct(_callMessageIntranetList.get(_callMessageIntranetList.size() - 1));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        _isFinishView = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause caused by finishing leaves the marker unchanged, so only a real move to the
        // background triggers a relaunch on new messages.
        if (!isFinishing()) _isFinishView = 2;

    }

    @Override
    protected void onStop() {
        super.onStop();
        isFinishing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_showingInstance == this) {
            _isActivityShowing = false;
            _showingInstance = null;
        }
    }


    private void initWidget() {

        // Present only when onEventMainThread relaunched the activity; a direct launch may carry a
        // single message in the "vgcall" bundle instead, and both sources are added if both exist.
        final ArrayList<CallMessageIntranet> list = getIntent().getParcelableArrayListExtra(INTENT_KEY_CALLMSG_LIST);

        if (list != null) _callMessageIntranetList.addAll(list);

        // Uses the same "vgcall" and "alertor_call_message" keys that startScreenOffAct writes, so
        // a message bundle built there is read here.
        Bundle bundle = getIntent().getBundleExtra("vgcall");
        if (bundle != null) {
            CallMessageIntranet alertorMessage = bundle.getParcelable("alertor_call_message");
            if (alertorMessage != null) {
                _callMessageIntranetList.add(alertorMessage);
            }
        }

        _loadingDialog = new NormalDialog(this);
        _alertorCallMsgNumber = AlertorCallMsgNumber.getAlertorCallMsgNumber();

        dfv_total_call_msg_count.setBubbleEnable(false);
        dfv_first_dev_call_msg_count.setBubbleEnable(false);

        new TitleBuilderUtil(this, R.id.add_device_title_bar)
                .setLeftImageView(R.drawable.b_left)
                .setMidTitle(getResources().getString(R.string.call))
                .setTitleColor(Color.BLACK)
                .setTitleRes(R.color.actionbar_res_color)
                .setLeftOnclickListener(clickListener)
                .setRightText(getResources().getString(R.string.record))
                .setRightOnclickListener(clickListener);

        // Hidden until refreshView finds a responder name for a first message in state 8 or 1.
        tv_nursers.setVisibility(View.GONE);

        btn_ignore.setOnClickListener(clickListener);
        btn_handle.setOnClickListener(clickListener);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The handle button goes through _isOnHandleCallMsg so a second tap cannot start
            // another server call before the reply arrives. The ignore button has no such lock.
            int id = v.getId();
            if (id == R.id.btn_handle) {
                if (_isOnHandleCallMsg) return;

                _isOnHandleCallMsg = true;
                _loadingDialog.showLoadingDialog2();
                handleCallMsg();

            } else if (id == R.id.btn_ignore) {
                _loadingDialog.showLoadingDialog2();
                ignoreOrCancelHandleMsg();
            } else if (id == R.id.tv_right) {
                Intent intent = new Intent(CallInfoIntranetActivity.this, CallRecordsIntranetActivity.class);
                startActivity(intent);
            } else if (id == R.id.iv_left) {
                // The back arrow clears the static flag before finishing, without waiting for
                // onDestroy.
                _isActivityShowing = false;
                CallInfoIntranetActivity.this.finish();
            }
        }
    };

    /**
     * Loads the first Identity row once and caches it. Any exception, including a missing row that
     * makes getUid throw, returns null and leaves the cache empty, so the next call queries the
     * database again.
     */
    private String getIdentityId() {
        if (_identity == null) {
            try {
                _identity = DBManagerUtil.getDBInstance().findFirst(Identity.class);
                return _identity.getUid();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return _identity.getUid();
    }

    /**
     * Handles the ignore button, which also acts as cancel and close depending on the first
     * message's state. State 0 or 3 records OPERATOR_UN_CLAIM_IGNORE, state 8 records
     * OPERATOR_SUSPEND, and state 1 records OPERATOR_CLAIM_IGNORE. It then drops that device's
     * messages or finishes. It sends no state change to the server; only the operator record is
     * uploaded.
     */
    private void ignoreOrCancelHandleMsg() {

        int size = _callMessageIntranetList.size();
        // With an empty list there is nothing to ignore, so the screen closes.
        if (size == 0) {
            _isActivityShowing = false;
            finish();
            return;
        }

        CallMessageIntranet firstDevCallMsg = _callMessageIntranetList.get(0);//第一个设备消息

        //未认领忽略或暂不处理
        if (firstDevCallMsg.getState() == 0 || (3 == firstDevCallMsg.getState())) {
            callMsgHandleRecord(OPERATOR_UN_CLAIM_IGNORE, _callMessageIntranetList);

            // When more than one message remains but all belong to the first device,
            // removeHandledMsg empties the list and finishes, and refreshView then runs on the
            // empty list.
            if (size == 1) {
                _isActivityShowing = false;
                finish();
            } else {
                removeHandledMsg(firstDevCallMsg.getCallDevId(), true);
                btn_handle.setVisibility(View.VISIBLE);
                refreshView();
            }

        } else if (8 == firstDevCallMsg.getState()) {//取消处理

            callMsgHandleRecord(OPERATOR_SUSPEND, _callMessageIntranetList);

            if (size == 1) {
                _isActivityShowing = false;
                finish();
            } else {
                removeHandledMsg(firstDevCallMsg.getCallDevId(), true);
                btn_ignore.setText(getString(R.string.ignore));
                btn_handle.setVisibility(View.VISIBLE);
                btn_handle.setText(getString(R.string.receive_call_msg));
                refreshView();
            }
        } else if (1 == firstDevCallMsg.getState()) {//已认领,忽略该未处理报警
            callMsgHandleRecord(OPERATOR_CLAIM_IGNORE, _callMessageIntranetList);

            if (size == 1) {
                _isActivityShowing = false;
                finish();
            } else {
                removeHandledMsg(firstDevCallMsg.getCallDevId(), true);
                btn_ignore.setText(getString(R.string.ignore));
                btn_handle.setVisibility(View.VISIBLE);
                btn_handle.setText(getString(R.string.receive_call_msg));
                refreshView();
            }
        }

        // Runs after every branch, including a first message in any other state, which leaves only
        // the dialog dismissed.
        if (_loadingDialog != null && _loadingDialog.isShowing()) {
            _loadingDialog.dismiss();
        }
    }

    //更新界面
    private void refreshView() {

        // Rebuilds the caller name, the queue text, the hint, the button label and both count
        // badges from the sorted list; the later steps rely on index 0 being the first device
        // after the sort.
        int size = _callMessageIntranetList.size();

        if (size > 1) {    //有多个报警信息时需要排序
            Collections.sort(_callMessageIntranetList, callMessageComparator);
        }

        String callerName = null, callerQueue = null, firstDevResponderIdentityName = null;
        int firstDevCallMsgCount = 0, totalCallMsgCount = 0, state = -1;


        if (size > 0) {
            callerName = _callMessageIntranetList.get(0).getCallDevName();
            state = _callMessageIntranetList.get(0).getState();
            firstDevResponderIdentityName = _callMessageIntranetList.get(0).getResponderIdentityName();

            String firstDevId = _callMessageIntranetList.get(0).getCallDevId();

            // The first message counts itself. The loop below starts at 1, so totalCallMsgCount
            // ends at size - 1 and excludes the shown message.
            firstDevCallMsgCount = 1;

            StringBuilder sb = new StringBuilder();

            // Example: sorted list [A1, A2, B1] with A1 first gives firstDevCallMsgCount 2,
            // totalCallMsgCount 2, and the queue lists the names of A2 and B1, so same-device
            // messages also appear in the queue.
            for (int i = 1; i < size; i++) {
                CallMessageIntranet callMessage = _callMessageIntranetList.get(i);
                String callerName_ = callMessage.getCallDevName();

                if (!EcsStringUtils.isNullorWhiteSpace(callerName_)) {
                    sb.append(callerName_).append("、");
                }

                totalCallMsgCount++;

                if (callMessage.getCallDevId().equals(firstDevId)) {
                    firstDevCallMsgCount++;
                }
            }

            callerQueue = sb.toString();

            //去掉最后的呼叫者顿号
            if (callerQueue.contains("、")) {
                callerQueue = callerQueue.substring(0, callerQueue.length() - 1);
            }
        }

        // With an empty list all values stay at their defaults, so the labels are blanked, state
        // -1 hides the hint and both badges get 0.
        callerName = callerName == null ? "" : callerName;
        callerQueue = callerQueue == null ? "" : callerQueue;

        tv_caller.setText(callerName);
        tv_caller_queue.setText(callerQueue);


        if (size > 1) {
            ll_caller_queue.setVisibility(View.VISIBLE);
        } else {
            ll_caller_queue.setVisibility(View.GONE);
        }

        // State 8 means someone has answered and state 1 means handled, so only these show the
        // responder name and hint.
        if ((state == 8) || (state == 1)) {
            ll_receive_hint.setVisibility(View.VISIBLE);
            tv_handle_hint.setVisibility(View.VISIBLE);

            if (!EcsStringUtils.isNullorWhiteSpace(firstDevResponderIdentityName)) {
                tv_nursers.setVisibility(View.VISIBLE);
                tv_nursers.setText(firstDevResponderIdentityName);
            } else {
                tv_nursers.setVisibility(View.GONE);
            }

            if (8 == state) {
                tv_handle_hint.setText(getString(R.string.handle_now));
            } else if (1 == state) {
                tv_handle_hint.setText(getString(R.string.call_msg_handled));

                // Holds when every message belongs to the first device, because the first device's
                // count includes the first message and the total does not. Example: [A1, A2] gives
                // 2 == 1 + 1, so ignore becomes close; a single message gives 1 == 0 + 1.
                if (firstDevCallMsgCount == totalCallMsgCount + 1) {//剩下的消息都属于第一个设备
                    btn_ignore.setText(getString(R.string.close));
                    ll_caller_queue.setVisibility(View.GONE);
                }
            }

        } else {
            ll_receive_hint.setVisibility(View.GONE);
        }

        {
            // The counts are written into the shared AlertorCallMsgNumber object before the badges
            // read them back. onFlagDismiss zeroes that object.
            _alertorCallMsgNumber.setTotalCallMsgCount(totalCallMsgCount);
            _alertorCallMsgNumber.setFirstCallMsgCount(firstDevCallMsgCount);

            if (_alertorCallMsgNumber.getTotalCallMsgCount() == 0) {
                dfv_total_call_msg_count.setVisibility(View.GONE);
            } else {
                dfv_total_call_msg_count.setVisibility(View.VISIBLE);
                dfv_total_call_msg_count.setMainMsgCount(_alertorCallMsgNumber.getTotalCallMsgCount());
            }

            // The first-device badge appears only for two or more messages, since a single one is
            // already the caller shown.
            if (_alertorCallMsgNumber.getFirstCallMsgCount() > 1) {
                dfv_first_dev_call_msg_count.setVisibility(View.VISIBLE);
                dfv_first_dev_call_msg_count.setMainMsgCount(_alertorCallMsgNumber.getFirstCallMsgCount());
            } else {
                dfv_first_dev_call_msg_count.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Notification failures are logged and swallowed so the incoming-call flow continues without
     * sound or vibration.
     */
    private void playMediaAndVibrator() {
        try {
            _notificationUtils.createScreenOnCallMsgNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the first message one step on the server: 0 and 3 go to 8 (answered) and 8 goes to
     * 1 (handled). Any other state shows an error toast and releases the tap lock. The operator
     * record is sent before the state change.
     */
    private void handleCallMsg() {
        int size = _callMessageIntranetList.size();
        if (size > 0) {

            CallMessageIntranet firstDevCallMsg = _callMessageIntranetList.get(0);
            String needHandleCallMsgId = firstDevCallMsg.getUid();
            String needHandleCallDevId = firstDevCallMsg.getCallDevId();
            int needHandlePresentState = firstDevCallMsg.getState();

            // The chosen id ends as the uid of the last same-device message, in list order, whose
            // timestamp is greater than the first message's. Example: first at 100 and a
            // same-device message at 200 gives the 200 message's uid; with none later, the first
            // uid stays.
            if (size > 1) {
                for (int i = 1; i < size; i++) {
                    if (firstDevCallMsg.getCallDevId().equals(_callMessageIntranetList.get(i).getCallDevId())) {
                        if (firstDevCallMsg.getTimestamp() < _callMessageIntranetList.get(i).getTimestamp()) {
                            needHandleCallMsgId = _callMessageIntranetList.get(i).getUid();
                        }
                    }
                }
            }

            int needHandleCallMsgNextState;

            if (needHandlePresentState == 0) {
                //接听即待处理
                needHandleCallMsgNextState = 8;
                //未认领接听
                callMsgHandleRecord(OPERATOR_RESPONSE, _callMessageIntranetList);

            } else if (8 == needHandlePresentState) {
                //待处理->已处理
                needHandleCallMsgNextState = 1;
                //处理完成
                callMsgHandleRecord(OPERATOR_HANDLED, _callMessageIntranetList);
            } else if (3 == needHandlePresentState) {
                //暂不处理->待处理
                needHandleCallMsgNextState = 8;
                callMsgHandleRecord(OPERATOR_RESPONSE, _callMessageIntranetList);
            } else {
                // Releases the lock taken in the click listener, because no server call follows to
                // release it.
                _isOnHandleCallMsg = false;
                T.showShort(getApplicationContext(), "错误的消息状态");
                if (_loadingDialog != null && _loadingDialog.isShowing()) {
                    _loadingDialog.dismiss();
                }
                return;
            }
            // The server call takes both the device id and the chosen message id; the list itself
            // changes only when the reply arrives.
            markCallMsgState(needHandleCallDevId, needHandleCallMsgId, needHandleCallMsgNextState);

        } else {//关闭Activity
            if (_loadingDialog != null && _loadingDialog.isShowing()) {
                _loadingDialog.dismiss();
            }
            _isActivityShowing = false;
            finish();
        }
    }

    /**
     * Sends the state change on an io thread and handles the reply on the main thread. With no
     * stored identity the map returns null instead of calling the server.
     */
    private void markCallMsgState(final String needHandleCallDevId, final String needHandleCallMsgId, final int needHandleCallMsgNextState) {

        Observable.just("")
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        String uid = getIdentityId();
                        if (uid == null) {
                            return null;
                        }
                        return CallEcsService.markCallMessageState(uid, needHandleCallDevId, needHandleCallMsgId, needHandleCallMsgNextState, null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String response) {

                        // Released first so that every reply, including one that fails to parse,
                        // lets the user tap handle again.
                        _isOnHandleCallMsg = false;

                        if (_loadingDialog != null && _loadingDialog.isShowing()) {
                            _loadingDialog.dismiss();
                        }


                        RetTemplate ret = RetTemplate.jacksonToRetTemplate(response);
                        if (ret == null) return;

                        // A "fail" reply with "call msg not handled" shows a toast; other failure
                        // values are dropped without feedback.
                        if ("fail".equals(ret.getRetCode())) {
                            if ("call msg not handled".equals(ret.getRetValue())) {
                                T.showShort(getApplicationContext(), "请先“取消报警灯”");
                            }
                        } else if ("success".equals(ret.getRetCode())) {
                            // The reply is parsed a second time with a typed reference because the
                            // first parse does not give RetTemplate a CallMessageIntranet value.
                            RetTemplate<CallMessageIntranet> retCallMsg = null;
                            try {
                                retCallMsg = JacksonUtil.getObjMapperInst()
                                        .readValue(response, new TypeReference<RetTemplate<CallMessageIntranet>>() {
                                        });

                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (retCallMsg == null || retCallMsg.getRetValue() == null) {
                                return;
                            }

                            CallMessageIntranet callMessage = retCallMsg.getRetValue();
                            // State 8 copies the server state and responder id to every entry of
                            // that device, so the next handle tap moves it to 1. The buttons
                            // switch to cancel and confirm labels without a full refresh.
                            if (callMessage.getState() == 8) {
                                for (CallMessageIntranet callMessage_ : _callMessageIntranetList) {
                                    if (callMessage_.getCallDevId().equals(callMessage.getCallDevId())) {
                                        callMessage_.setState(callMessage.getState());
                                        callMessage_.setResponderIdentityId(callMessage.getResponderIdentityId());
                                    }
                                }
                                tv_nursers.setText("");
                                btn_ignore.setText(getString(R.string.cancel_handle));
                                btn_handle.setText(getString(R.string.sure_handle));

                            } else if (callMessage.getState() == 1) {
                                removeHandledMsg(callMessage.getCallDevId(), true);
                                btn_ignore.setText(getString(R.string.ignore));
                                btn_handle.setText(getString(R.string.receive_call_msg));
                                refreshView();
                            }
                        }
                    }
                });
    }

    /**
     * Tap lock for the handle button. The click sets it, and it is cleared by a server reply, an
     * invalid state, or a state 3 event for the current device.
     */
    private boolean _isOnHandleCallMsg = false;


    /**
     * Removes every message of the device through the iterator, since removing inside a for-each
     * loop over the same list would throw ConcurrentModificationException. onEventMainThread
     * passes false because a new message is added right after.
     */
    private void removeHandledMsg(String callDevId, boolean isFinishActivityIfMsgListIsEmpty) {
        Iterator<CallMessageIntranet> iterator = _callMessageIntranetList.iterator();
        while (iterator.hasNext()) {
            CallMessageIntranet callMessage = iterator.next();
            if (callMessage.getCallDevId().equals(callDevId)) {
                iterator.remove();
            }
        }

        if (_callMessageIntranetList.size() == 0 && isFinishActivityIfMsgListIsEmpty) {
            _isActivityShowing = false;
            finish();
        }
    }

    /**
     * Copies state, responder id and responder name onto every entry of the same device, so the
     * whole group moves together when it is sorted and shown.
     */
    private void updateCallDevMsgState(CallMessageIntranet newCallMsg) {
        if (_callMessageIntranetList.size() == 0) {
            return;
        }
        for (CallMessageIntranet callMessage : _callMessageIntranetList) {
            if (callMessage.getCallDevId().equals(newCallMsg.getCallDevId())) {
                callMessage.setState(newCallMsg.getState());
                callMessage.setResponderIdentityId(newCallMsg.getResponderIdentityId());
                callMessage.setResponderIdentityName(newCallMsg.getResponderIdentityName());
            }
        }
    }

    /**
     * Uploads an operator record for the first device's messages and keeps it locally when the
     * upload does not succeed. The ids are collected here on the calling thread, so later list
     * changes do not alter which messages the record covers.
     */
    private void callMsgHandleRecord(final byte operator, final List<CallMessageIntranet> callMessageList) {

        if (callMessageList == null || callMessageList.size() == 0) {
            return;
        }
        //先上传本地
        uploadLocal();

        final CallMessageIntranet firstCallMessage = callMessageList.get(0);
        final List<String> callMsgIds = CollectionUtils.convertList(
                callMessageList,
                new CollectionUtils.Convert<CallMessageIntranet, String>() {
                    @Override
                    public String convert(CallMessageIntranet callMessage) {
                        // Messages from other devices map to null; only ids sharing the first
                        // message's call device id are meant for the record.
                        if (callMessage != null) {
                            if (firstCallMessage.getCallDevId().equals(callMessage.getCallDevId())) {
                                return callMessage.getUid();
                            }//只保存同一设备的消息
                        }
                        return null;
                    }
                });

        //上传
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {

                        // The empty array only gives toArray its String[] element type.
                        String[] str = {};
                        return CallEcsService.createCallMsgHandleRecord(getIdentityId(), operator, callMsgIds.toArray(str));
                    }

                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {

                        // A blank reply, an unparsable reply, or a blank or "fail" ret code all
                        // keep the record. The ids are joined with "-" so uploadLocal can split
                        // them back apart.
                        if (EcsStringUtils.isNullorWhiteSpace(s)) {

                            saveToLocal(operator, CollectionUtils.join(callMsgIds.toArray(), "-"));

                        } else {

                            RetTemplate retTemplate = JacksonUtil.json2Obj(s, RetTemplate.class);
                            if (retTemplate == null) {
                                saveToLocal(operator, CollectionUtils.join(callMsgIds.toArray(), "-"));

                            } else if (EcsStringUtils.isNullorWhiteSpace(retTemplate.getRetCode()) ||
                                    retTemplate.getRetCode().equals("fail")) {

                                saveToLocal(operator, CollectionUtils.join(callMsgIds.toArray(), "-"));

                            }

                        }
                    }
                });
    }

    /**
     * 上传消息操作记录到服务器
     */
    public void uploadLocal() {
        try {
            List<CallMsgOperatorRecordIntranet> operatorRecordList = DBManagerUtil.getDBInstance()
                    .findAll(CallMsgOperatorRecordIntranet.class);

            // With nothing stored no request is made.
            if (operatorRecordList == null || operatorRecordList.size() == 0) {

                return;
            }

            // Each stored record is sent as its own request. A "success" reply deletes only the
            // record it belongs to, and failed replies leave it stored. The database read above
            // runs on the calling thread.
            Observable.from(operatorRecordList)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<CallMsgOperatorRecordIntranet, Pair<CallMsgOperatorRecordIntranet, String>>() {
                        @Override
                        public Pair<CallMsgOperatorRecordIntranet, String> call(CallMsgOperatorRecordIntranet callMsgOperatorRecord) {

                            // Reverses the "-" join used when callMsgHandleRecord saved the
                            // record, giving back the original message ids.
                            String[] callMsgIds = callMsgOperatorRecord.getCallMsgIds().split("-");
                            return new Pair<>(callMsgOperatorRecord, CallEcsService.createCallMsgHandleRecord(getIdentityId(), callMsgOperatorRecord.getOperator(), callMsgIds));
                        }

                    })
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<Pair<CallMsgOperatorRecordIntranet, String>>() {
                        @Override
                        public void call(Pair<CallMsgOperatorRecordIntranet, String> result) {
                            String s = result.second;

                            if (EcsStringUtils.isNullorWhiteSpace(s)) {
                                return;
                            }

                            RetTemplate retTemplate = JacksonUtil.json2Obj(s, RetTemplate.class);
                            if (retTemplate == null) {
                                return;
                            }
                            if (!EcsStringUtils.isNullorWhiteSpace(retTemplate.getRetCode()) &&
                                    retTemplate.getRetCode().equals("success")) {
                                try {
                                    DBManagerUtil.getDBInstance().delete(result.first);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

        } catch (DbException e) {
            // A failed database read is logged and the upload is skipped, so records stay until a
            // later call.
            e.printStackTrace();
        }

    }

    /**
     * 保存消息操作记录到SqlLite
     *
     * @param operator   消息处理记录类型
     * @param callMsgIds 消息id
     */
    public void saveToLocal(byte operator, String callMsgIds) {
        // Each saved record gets a fresh id from getUID32, so identical operations saved twice are
        // stored as two rows. A failed save is only logged and that record is lost.
        CallMsgOperatorRecordIntranet callMsgOperatorRecord = new CallMsgOperatorRecordIntranet();
        callMsgOperatorRecord.setOperator(operator);
        callMsgOperatorRecord.setUid(EcsStringUtils.getUID32());
        callMsgOperatorRecord.setCallMsgIds(callMsgIds);

        try {
            DBManagerUtil.getDBInstance().save(callMsgOperatorRecord);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by onEventMainThread to skip events whose message uid is already queued, so repeated
     * delivery does not add duplicates.
     */
    private boolean containsCallMsgId(String callMsgId) {
        if (_callMessageIntranetList == null || _callMessageIntranetList.size() == 0) return false;
        for (CallMessageIntranet callMsg : _callMessageIntranetList) {
            if (callMsg.getUid().equals(callMsgId)) return true;
        }
        return false;
    }

    /**
     * Applies state changes reported by events. For the user's own responses, only state 1 is
     * applied and the device's messages are removed. For other users, the current device is
     * updated in place and other devices are removed.
     */
    private void msgHandledWsNotification(CallMessageIntranet callMessageIntranet) {

        /**
         * 处理列表第一项的时候才刷新Activity
         * 非第一项的删除就行
         */

        String callDevId = callMessageIntranet.getCallDevId();
        //是自己处理的信息,只需要删除或改变状态
        if (callMessageIntranet.getResponderIdentityId() != null &&
                callMessageIntranet.getResponderIdentityId().equals(getIdentityId())) {

            // For this user's own responses, any state other than 1 leaves the list unchanged.
            if (1 == callMessageIntranet.getState()) {
                removeHandledMsg(callDevId, true);
                refreshView();//刷新界面
            }

        } else {

            int size = _callMessageIntranetList.size();
            if (size == 0) {
                _isActivityShowing = false;
                finish();
                return;
            }

            //是当前操作的，需及时刷新
            if (callDevId.equals(_callMessageIntranetList.get(0).getCallDevId())) {
                // Another user postponed the current call, so this user may answer again. The
                // device's entries are set to 3 and the controls reset without calling
                // refreshView.
                if (3 == callMessageIntranet.getState()) {//暂不处理
                    _isOnHandleCallMsg = false;

                    ll_receive_hint.setVisibility(View.GONE);
                    btn_handle.setVisibility(View.VISIBLE);
                    btn_ignore.setText(getString(R.string.ignore));

                    for (int i = 0; i < _callMessageIntranetList.size(); i++) {
                        if (_callMessageIntranetList.get(i).getCallDevId().equals(callDevId)) {
                            _callMessageIntranetList.get(i).setState(3);
                        }
                    }
                } else {
                    // Another user answered or finished the current call. The responder data is
                    // copied so refreshView can show their name, and the handle button is hidden
                    // because this user can no longer advance it.
                    updateCallDevMsgState(callMessageIntranet);
                    btn_handle.setVisibility(View.GONE);
                    btn_ignore.setText(getString(R.string.ignore));
                    refreshView();
                }
                //不是当前操作移除同设备信息
            } else {
                // Messages of any other device are removed whatever the reported state, which can
                // finish the activity before refreshView runs.
                removeHandledMsg(callDevId, true);
                refreshView();
            }
        }
    }

    /**
     * 接收呼叫消息事件
     *
     * @param event
     */
    public void onEventMainThread(AlertorEvent.AlertorCallEventIntranet event) {
        String eventType = event.getEventType();
        final CallMessageIntranet callMessageIntranet = event.getcallMessageIntranet();

        // Event type "0" is a new message. Types "1", "8" and "3" are state changes handled by
        // msgHandledWsNotification, and other types are ignored.
        if ("0".equals(eventType)) {//新消息

            if (_callMessageIntranetList.size() > 0) {

                // When the head message is already handled, its group is dropped so the new
                // message can take the head. false keeps the activity open even if the list
                // becomes empty.
                if (_callMessageIntranetList.get(0).getState() == 1) {
                    removeHandledMsg(_callMessageIntranetList.get(0).getCallDevId(), false);
                    btn_ignore.setText(getString(R.string.ignore));
                    btn_handle.setText(getString(R.string.receive_call_msg));
                    btn_handle.setVisibility(View.VISIBLE);
                    ll_caller_queue.setVisibility(View.VISIBLE);
                    tv_handle_hint.setVisibility(View.GONE);
                }
                // 配置呼叫类型
                if (callMessageIntranet.getMsgType() == 1) {//呼叫
                    call_type.setText(R.string.call);
                } else if (callMessageIntranet.getMsgType() == 2) {//位置报警
                    call_type.setText(R.string.location_alarm);
                }
            }

            if (!containsCallMsgId(callMessageIntranet.getUid())) {
                _callMessageIntranetList.add(callMessageIntranet);

                // In the background the activity restarts itself with the full list, and the new
                // instance's onCreate refreshes and starts the screen-off activity for the last
                // sorted message.
                if (_isFinishView == 2) {
                    CallInfoIntranetActivity.this.finish();
                    Intent intent = new Intent(CallInfoIntranetActivity.this, CallInfoIntranetActivity.class);
                    intent.putParcelableArrayListExtra(INTENT_KEY_CALLMSG_LIST, _callMessageIntranetList);
                    startActivity(intent);

                } else {
                    // In the foreground the list is refreshed in place, and only the new message
                    // triggers the locked-screen activity or the notification.
                    refreshView();
                    startScreenOffAct(callMessageIntranet);
                }
            }

        } else if ("1".equals(eventType)) {//信息处理完成
            msgHandledWsNotification(callMessageIntranet);

        } else if ("8".equals(eventType)) {//接收信息
            msgHandledWsNotification(callMessageIntranet);

        } else if ("3".equals(eventType)) {//暂不处理
            msgHandledWsNotification(callMessageIntranet);

        }
    }

    /**
     * 熄屏状况下启动熄屏Activty
     *
     * @param callMessageIntranet
     */
    private void startScreenOffAct(CallMessageIntranet callMessageIntranet) {
        // The old-API branch uses inKeyguardRestrictedInputMode, and later versions use
        // isKeyguardLocked.
        final KeyguardManager mKeyguardLock = (KeyguardManager) MyApp.app.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isKeyguardLocked;
        if (Build.VERSION.SDK_INT <= 16) {
            isKeyguardLocked = mKeyguardLock.inKeyguardRestrictedInputMode();
        } else {
            isKeyguardLocked = mKeyguardLock.isKeyguardLocked();
        }

        //当前是锁屏状态,需要打开自定义的activty
        if (isKeyguardLocked) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("alertor_call_message", callMessageIntranet);
            // It starts from the application context, which requires FLAG_ACTIVITY_NEW_TASK. The
            // message travels under the same bundle keys that initWidget reads.
            Intent intent = new Intent(MyApp.app, ScreenOffCallInfoIntranetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("vgcall", bundle);
            MyApp.app.startActivity(intent);

        }
        //当前不是锁屏状态
        else {
            // With the screen unlocked the user is alerted by notification sound and vibration
            // instead of a separate activity.
            playMediaAndVibrator();
        }
    }

    /**
     * 清空未读消息数量
     *
     * @param dfv
     */
    @Override
    public void onFlagDismiss(DraggableFlagView dfv) {
        // Only the shared counters are zeroed; the badges keep their visibility until the next
        // refreshView.
        _alertorCallMsgNumber.setFirstCallMsgCount(0);
        _alertorCallMsgNumber.setTotalCallMsgCount(0);
    }


    //返回键或者点击返回将_isActivityShowing  设置为false
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clears the flag before the default handling, which finishes the activity, so the flag is
        // false before onDestroy.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            _isActivityShowing = false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
