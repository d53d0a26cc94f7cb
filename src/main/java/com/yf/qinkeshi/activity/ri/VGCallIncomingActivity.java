/*
 * Shows an incoming voice-gateway call over the lock screen and runs it from answer to hang-up.
 * onCreate reads the call info from the launching intent, posts a call notification and starts
 * ObtainVGKeyTask, which fetches the p2p key for the device using the login session id. The answer
 * button passes that key to ConnectVoiceGatawayTask, which on success starts the timer and the
 * audio player and capturer on one session id. The shared flag _isOnVGCall blocks a second answer,
 * makes the back key ask for confirmation, and tells onPause whether there is audio to stop once
 * the activity finishes.
 */
package com.yf.qinkeshi.activity.ri;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yf.qinkeshi.R;
import com.yf.qinkeshi.activity.BaseActivity;
import com.yf.qinkeshi.activity.um.LoginActivity;
import com.yf.qinkeshi.common.CpManager;
import com.yf.qinkeshi.common.ECSService;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.audio.AudioBase;
import com.yf.qinkeshi.common.audio.audioManager.AudioCapturer;
import com.yf.qinkeshi.common.audio.audioManager.AudioPlayer;
import com.yf.qinkeshi.domain.VGCallInfo;
import com.yf.qinkeshi.event.VGEvent;
import com.yf.qinkeshi.iaparam.BgsRetCode;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.DrawableUtils;
import com.yf.qinkeshi.util.EcsStringUtils;
import com.yf.qinkeshi.util.FindView;
import com.yf.qinkeshi.util.ImageLoaderDisOptionsUitls;
import com.yf.qinkeshi.util.NotificationUtils;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.CircleImage;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.materialdesign.utils.Utils;

/**
 * Every path that ends the call (hang-up button, confirm dialog, failed key or connect, gateway
 * disconnect event) goes through finish(), so the audio teardown sits in onPause alone.
 */
public class VGCallIncomingActivity extends BaseActivity implements View.OnClickListener {

    @FindView(R.id.icon_cp)
    private CircleImage icon_cp;
    @FindView(R.id.tv_cp_name)
    private TextView tv_cp_name;
    @FindView(R.id.btn_listen)
    private TextView btn_listen;
    @FindView(R.id.btn_no_listen)
    private TextView btn_no_listen;
    @FindView(R.id.ll_calling)
    private LinearLayout ll_calling;
    @FindView(R.id.tv_mute)
    private TextView tv_mute ;
    @FindView(R.id.imgv_mute)
    private ImageView imgv_mute ;
    @FindView(R.id.ll_mute)
    private LinearLayout ll_mute;
    @FindView(R.id.vg_call_request_hint)
    private TextView vg_call_request_hint;
    @FindView(R.id.tv_volume)
    private TextView tv_volume ;
    @FindView(R.id.imgv_volume)
    private ImageView imgv_volume ;
    @FindView(R.id.ll_volume)
    private LinearLayout ll_volume;

    @FindView(R.id.timer)
    private Chronometer timer;

    private VGCallInfo _vgCallInfo;
    /**
     * Null until ObtainVGKeyTask returns "success"; if answer is tapped before then, the connect
     * task gets a null key, returns -1 and the screen closes.
     */
    private String _p2pKey;
    private String _vgId;
    private int _sessionId = 0;
    private AudioBase _audioPlayer ;
    private AudioBase _audioCapture ;
    private NotificationUtils _notificationUtils;
    private PowerManager.WakeLock _wakeLock;

    /**
     * Set true only after a successful connect and cleared on failure or teardown; onClick,
     * onKeyDown and onPause all branch on it.
     */
    private boolean _isOnVGCall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the screen light up and show above the keyguard, so the call can be
        // answered without unlocking first.
        getWindow().addFlags(
                // 在屏幕锁定的时候这屏幕表面可见
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        // 当这个窗口的视图被填充的时候，整个窗口认为是“醒着的”
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        // 解除非安全锁屏
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        // 窗口显示时点亮屏幕
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.screen_lock_call);
        setVolumeControlStream(1);

        // Order matters: initWidget reads _vgCallInfo, which initVariable loads, and widgetEvent
        // needs the views already set up.
        initVariable();
        initWidget();
        widgetEvent();
    }

    private void initVariable() {
        _audioCapture = new AudioCapturer() ;
        _audioPlayer = new AudioPlayer() ;
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("vgcall");
        // The intent must carry a bundle under "vgcall" holding the parcelable "vg_call_info"; if
        // either is missing, the next line throws and onCreate fails.
        _vgCallInfo = bundle.getParcelable("vg_call_info");
        _vgId = _vgCallInfo.getDevId();
        _notificationUtils = new NotificationUtils(this);
        // A failure to post the notification is only logged, so the call screen still opens.
        try {
            _notificationUtils.createVGCallNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 启动任务获取p2p密码
        new ObtainVGKeyTask().execute(new String[] { LoginActivity.getSessionId(), _vgId });

    }


    private void initWidget() {

        // A non-empty portrait URL is loaded asynchronously; with no URL a bundled icon is picked
        // from the caller's age and gender.
        if (!TextUtils.isEmpty(_vgCallInfo.getHeadPortrait())) {
            ImageLoader.getInstance().displayImage(_vgCallInfo.getHeadPortrait(), icon_cp,
                    ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
        } else {
            icon_cp.setImageResource(CpManager.getCpAgeIcon(_vgCallInfo.getAge(), _vgCallInfo.getGender()));
        }

        ll_mute = (LinearLayout)findViewById(R.id.ll_mute);
        ll_volume = (LinearLayout)findViewById(R.id.ll_volume);
        tv_cp_name.setText(_vgCallInfo.getCpName());
        // 80 dp converted to pixels is used as both width and height, because setCompoundDrawables
        // draws nothing unless the drawable bounds are set first.
        int ans_end = Utils.dpToPx(80, getResources());
        StateListDrawable checkedQiu = DrawableUtils.setBgStatus(this, R.drawable.answer, R.drawable.answer);
        checkedQiu.setBounds(0, 0, ans_end, ans_end);
        btn_listen.setCompoundDrawables(null, checkedQiu, null, null);
        StateListDrawable hang_up_end = DrawableUtils.setBgStatus(this, R.drawable.hangup, R.drawable.hangup);
        hang_up_end.setBounds(0, 0, ans_end, ans_end);
        btn_no_listen.setCompoundDrawables(null, hang_up_end, null, null);
        btn_no_listen.setVisibility(View.VISIBLE);
        btn_listen.setVisibility(View.VISIBLE);
        btn_listen.setText(R.string.open_answer);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void acquireWakeLock() {
        if (_wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            _wakeLock = pm.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK,
                    this.getClass().getCanonicalName());
            _wakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Teardown runs only when the activity is really closing, not on a short pause such as the
        // screen turning off during the call.
        if (isFinishing()) {
            try {
                _notificationUtils.clearNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The notification is cleared even for a call that was never answered; timer and audio
            // are touched only when a call is live.
            if (!_isOnVGCall) {
                return;
            }
            stopTimer();
            btn_no_listen.setVisibility(View.GONE);
            btn_listen.setVisibility(View.VISIBLE);
            _audioPlayer.stopAudioCapturer();
            _audioCapture.stopAudioCapturer();
            _isOnVGCall = false;
        }
    }

    /**
     * Method to release wake lock
     */
    private void releaseWakeLock() {
        if (_wakeLock != null && _wakeLock.isHeld()) {
            _wakeLock.release();
            _wakeLock = null;
        }
    }


    private void widgetEvent() {
        btn_listen.setOnClickListener(this);
        btn_no_listen.setOnClickListener(this);
        ll_mute.setOnClickListener(this) ;
        ll_volume.setOnClickListener(this) ;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId() ;
        switch (id) {
            case R.id.btn_listen:
                // Guards against a second tap starting another connect task while one call is
                // already live.
                if (_isOnVGCall) {
                    return;
                }
                ll_calling.setVisibility(View.VISIBLE);
                btn_listen.setVisibility(View.GONE);
                ll_mute.setVisibility(View.VISIBLE);
                ll_volume.setVisibility(View.VISIBLE);
                // The mute and speaker rows become visible now, before the connect result is
                // known; a failure closes the whole screen anyway.
                new ConnectVoiceGatawayTask().execute(new String[] { _p2pKey });
                break;
            case R.id.btn_no_listen:
                finish();
                break;
            case R.id.ll_mute:
                // The label colour stores the toggle state: green means mute is on, so a tap while
                // green unmutes the microphone and turns the label black.
                if(tv_mute.getCurrentTextColor()==getResources().getColor(R.color.green_qinkeshi)){
                    tv_mute.setTextColor(getResources().getColor(R.color.black_text_qinkeshi));
                    imgv_mute.setBackgroundResource(R.drawable.mute_off);
                    _audioCapture.setMicMute(false) ;
                } else {
                    tv_mute.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                    imgv_mute.setBackgroundResource(R.drawable.mute_on);
                    _audioCapture.setMicMute(true) ;
                }
                break;
            case R.id.ll_volume:
                // Same colour-as-state scheme: green means the speaker is on, so a tap while green
                // routes audio back to the earpiece.
                if (tv_volume.getCurrentTextColor() == getResources().getColor(R.color.green_qinkeshi)) {
                    tv_volume.setTextColor(getResources().getColor(R.color.black_text_qinkeshi));
                    imgv_volume.setBackgroundResource(R.drawable.volume_off);
                    AppUtils.switchEarpieceSpeaker(this, false);
                } else {
                    tv_volume.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                    imgv_volume.setBackgroundResource(R.drawable.volume_on);
                    AppUtils.switchEarpieceSpeaker(this, true);
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during a live call asks for confirmation; before answering it falls through to the
        // default handling, which closes the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (_isOnVGCall) {
                showHangUpDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showHangUpDialog() {
        final CustomDialog isHangUp =new CustomDialog.Builder(this).getDialog();
        isHangUp.setTitle(getResources().getString(R.string.vg_hang_up_sure));
        isHangUp.setMessage(getResources().getString(R.string.vg_hang_up_hint));
        // Confirming calls finish(), which triggers the audio and timer teardown in onPause.
        isHangUp.setPositiveButton(getResources().getString(R.string.OK),new android.view.View.OnClickListener() {
            public void onClick(View v) {
                isHangUp.dismiss();
                finish();
            }
        });
        isHangUp.setNegativeButton(getResources().getString(R.string.Cancel),new android.view.View.OnClickListener() {
            public void onClick(View v) {
                isHangUp.dismiss();
            }
        });
        isHangUp.show();
    }


    private void startTimer() {
        // Right after setBase the elapsed difference is about 0 ms, so hour is 0 and the format
        // becomes "00:%s"; the chronometer fills %s with its own MM:SS text, e.g. "00:01:05" after
        // 65 seconds. The prefix is computed once and never updated.
        timer.setBase(SystemClock.elapsedRealtime()); //计时器归零
        int hour = (int)((SystemClock.elapsedRealtime() - timer.getBase()) / 1000 / 60);
        timer.setFormat("0" + String.valueOf(hour) + ":%s");
        timer.start();
    }

    private void stopTimer() {
        timer.stop();
    }

    /**
     * 用于处理语音网关事件
     */
    public void onEventMainThread(VGEvent.VGP2pKeyStatusEvent event) {
        // An isConnected value of "0" closes the screen, whether or not the call had been
        // answered.
        if ("0".equals(event.getIsConnected())) {
            finish();
        }
    }

    class ObtainVGKeyTask extends AsyncTask<String, Void, BgsRetCode> {

        @Override
        protected BgsRetCode doInBackground(String... params) {
            // With no network (state 0) null is returned, so onPostExecute shows the connection
            // error without contacting the server.
            if (getNetState(MyApp.app) == 0) {
                return null;
            } else {
                // params are the login session id and the device id, in that order, as passed from
                // initVariable.
                return BgsRetCode.toBgsRetCode(ECSService.getVGP2pKey(params[0], params[1]));
            }
        }

        @Override
        protected void onPostExecute(BgsRetCode resultData) {
            // A null result only shows a toast; the screen stays open with no key, so a later
            // answer tap fails in the connect task.
            if (null == resultData) {
                T.showShort(getApplicationContext(), getString(R.string.conn_server_failed_please_check_net));
                return;
            }
            String retCode = resultData.getRetCode();
            String retValue = resultData.getRetValue();
            // On "fail" the value is a reason code mapped to a specific message, any unknown
            // reason gets the generic message, and the screen closes in every fail case.
            if ("fail".equals(retCode)) {
                if ("vg_in_calling".equals(retValue)) {
                    T.showShort(getApplicationContext(), getString(R.string.dev_busy_hint));
                } else if ("vg_off_line".equals(retValue)) {
                    T.showShort(getApplicationContext(), getString(R.string.stb_offline));
                } else if ("vg_p2p_prepare".equals(retValue)) {
                    T.showShort(getApplicationContext(), getString(R.string.vg_initialization_not_complete));
                } else if ("unknown_device".equals(retValue)) {
                    T.showShort(getApplicationContext(), getString(R.string.unknown_device));
                } else {
                    T.showShort(getApplicationContext(), getString(R.string.fail_connect));
                }
                finish();
            } else if ("success".equals(retCode)) {
                _p2pKey = resultData.getRetValue();
            }
        }
    }

    class ConnectVoiceGatawayTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            String p2pKey = params[0];
            // A null, empty or whitespace key yields -1, which onPostExecute treats as a failed
            // connect.
            if (EcsStringUtils.isNullorWhiteSpace(p2pKey)) {
                return -1;
            }
            // A present key always yields session id 0, which passes the non-negative success
            // check.
            int sessionId = 0;
            return sessionId;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // The incoming-call notification is removed whatever the outcome, since the call
                // is now either answered or ending.
                _notificationUtils.clearNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result >= 0) {
                _sessionId = result;
                // The flag is set before audio starts, so a finish from here on makes onPause stop
                // the timer and both audio streams.
                _isOnVGCall = true;
                vg_call_request_hint.setVisibility(View.GONE);
                btn_no_listen.setVisibility(View.VISIBLE);
                btn_no_listen.setText(R.string.close_answer);
                btn_listen.setVisibility(View.GONE);
                T.showShort(getApplicationContext(), getString(R.string.conn_vg_success));

                timer.setVisibility(View.VISIBLE);
                startTimer();

                AppUtils.defaultVlume(VGCallIncomingActivity.this);
                // Player and capturer are started on the same session id, so playback and
                // microphone capture belong to one session.
                _audioPlayer.startAudioCapturer(_sessionId);
                _audioCapture.startAudioCapturer(_sessionId);

            } else {
                // Any negative result closes the screen after a generic failure toast, and onPause
                // skips the audio teardown because the flag is false.
                _isOnVGCall = false;
                T.showShort(MyApp.app, R.string.fail_connect);
                finish();
            }
        }
    }


}
