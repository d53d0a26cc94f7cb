/*
 * Runs the outgoing call screen for a voice gateway device, taking the caller from a notification
 * to a live two-way audio session. onCreate reads the call info from the intent and starts
 * ObtainVGKeyTask, which asks the server for a peer-to-peer key. On success it chains into
 * ConnectVoiceGatawayTask, which starts the timer, the player and the capturer. The flags
 * _isOnVGCall and _isCancelCall are shared by the click handler, the back key, both task callbacks
 * and onStop, so that a cancel before connection ends the screen instead of continuing. Audio is
 * torn down in onStop only when the activity is finishing.
 */
package com.yf.qinkeshi.activity.ri;

import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.yf.qinkeshi.util.ImageLoaderDisOptionsUitls;
import com.yf.qinkeshi.util.NotificationUtils;
import com.yf.qinkeshi.util.T;
import com.yf.qinkeshi.view.CircleImage;
import com.yf.qinkeshi.view.CustomDialog;
import com.yf.qinkeshi.view.materialdesign.utils.Utils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_voicegateway)
public class VGCallOutActivity extends BaseActivity {
    private AudioBase _audioCapture;
    private AudioBase _audioPlayer;
    /**
     * Set from ConnectVoiceGatawayTask's result and passed to both audio objects; that task only
     * yields 0 on success.
     */
    private int _sessionId = 0;
    private String _p2pKey;
    private VGCallInfo _vgCallInfo;
    private String _vgId;
    private NotificationUtils _notificationUtils;
    /**
     * True from a successful connect until onStop tears the call down; it decides whether back
     * shows the hang-up dialog and whether onStop stops audio.
     */
    private boolean _isOnVGCall = false;
    /**
     * Set when the user leaves before the call is connected; each task's onPostExecute checks it
     * first and finishes instead of going on.
     */
    private boolean _isCancelCall = false;

    /*--研发新建Widget--*/
    @ViewInject(R.id.tv_cp_name)
    private TextView tv_cp_name;

    @ViewInject(R.id.icon_cp)
    private CircleImage icon_cp;

    @ViewInject(R.id.timer)
    private Chronometer timer;

    @ViewInject(R.id.btn_no_listen)
    private TextView btn_no_listen;

    /*音量-静音 切换*/
    @ViewInject(R.id.imgv_mute)
    private ImageView imgv_mute;
    @ViewInject(R.id.imgv_volume)
    private ImageView imgv_volume;
    @ViewInject(R.id.ll_mute)
    private LinearLayout ll_mute;
    @ViewInject(R.id.ll_volume)
    private LinearLayout ll_volume;
    @ViewInject(R.id.tv_mute)
    private TextView tv_mute;
    @ViewInject(R.id.tv_volume)
    private TextView tv_volume;
    /*END*/

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Returns false for every action, so touches reaching this listener are never consumed.
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                default:
                    return false;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before initWidget touches them, so this call comes first.
        x.view().inject(this);
        // Volume keys on this screen adjust the system stream.
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);

        initVariable();
        initWidget();
        widgetEvent();
    }

    private void initVariable() {
        _audioCapture = new AudioCapturer();
        _audioPlayer = new AudioPlayer();

        // Expects a bundle under "vgcall" holding a parcelable under "vg_call_info"; the device id
        // from it is what the key request below is sent for.
        Bundle bunde = getIntent().getBundleExtra("vgcall");
        _vgCallInfo = bunde.getParcelable("vg_call_info");

        _vgId = _vgCallInfo.getDevId();

        _notificationUtils = new NotificationUtils(this);
        // A failure to show the notification is only logged, so the call attempt still goes ahead.
        try {
            _notificationUtils.createVGCallNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started last because it needs _vgId; params are the login session id, then the device
        // id.
        new ObtainVGKeyTask().execute(LoginActivity.getSessionId(), _vgId);
    }

    private void initWidget() {

        // Uses the head portrait URL when present; otherwise falls back to a bundled icon chosen
        // by the contact's age and gender.
        if (!TextUtils.isEmpty(_vgCallInfo.getHeadPortrait())) {
            ImageLoader.getInstance().displayImage(_vgCallInfo.getHeadPortrait(), icon_cp, ImageLoaderDisOptionsUitls.getUserIconDisOptions(R.drawable.account_icon));
        } else {
            icon_cp.setImageResource(CpManager.getCpAgeIcon(_vgCallInfo.getAge(), _vgCallInfo.getGender()));
        }

        tv_cp_name.setText(_vgCallInfo.getCpName());

        // The hang-up image is sized to an 80dp square and uses the same drawable for both states.
        // The label reads Cancel until a connection changes it to close_answer.
        int btnWH2 = Utils.dpToPx(80.0F, getResources());
        StateListDrawable drawableHangup = DrawableUtils.setBgStatus(this, R.drawable.hangup, R.drawable.hangup);
        drawableHangup.setBounds(0, 0, btnWH2, btnWH2);
        btn_no_listen.setCompoundDrawables(null, drawableHangup, null, null);
        btn_no_listen.setVisibility(View.VISIBLE);
        btn_no_listen.setText(R.string.Cancel);

    }//initWidget() end

    private void widgetEvent() {

    }

    class ObtainVGKeyTask extends AsyncTask<String, Void, BgsRetCode> {

        @Override
        protected BgsRetCode doInBackground(String... params) {
            // 0: no network available
            if (getNetState(MyApp.app) == 0) {
                // A null result is read in onPostExecute as a connection failure and shows the
                // network message.
                return null;
            }

            String json_VGKey = ECSService.getVGP2pKey(params[0], params[1]);

            BgsRetCode bgsRetCode = BgsRetCode.toBgsRetCode(json_VGKey);
            return bgsRetCode;
        }

        @Override
        protected void onPostExecute(BgsRetCode result) {
            // Checked before anything else so a cancelled call never starts the connect step.
            if (_isCancelCall == true) {
                finish();
                return;
            }

            if (result == null) {
                T.showShort(getApplicationContext(), getString(R.string.conn_server_failed_please_check_net));
                finish();
            } else {
                String retCode = result.getRetCode();
                String retValue = result.getRetValue();

                // Each known failure value picks its own message, any other value gets the generic
                // one, and every failure ends the screen. A retCode that is neither "fail" nor
                // "success" leaves the screen open with nothing started.
                if ("fail".equals(retCode)) {
                    //此方法在UI线程执行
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
                    // On success the retValue field carries the key itself rather than an error
                    // name.
                    _p2pKey = result.getRetValue();

                    new ConnectVoiceGatawayTask().execute(_p2pKey);
                }
            }

        }

    }//ObtainVGKeyTask end

    class ConnectVoiceGatawayTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Yields -1 for a blank key and 0 otherwise; onPostExecute treats any value of 0 or
            // more as connected and uses it as the session id.
            int ret = -1;
            if (EcsStringUtils.isNullorWhiteSpace(params[0])) {
                return ret;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (_isCancelCall == true) {
                finish();
                return;
            }

            try {
                // The notification is cleared whether the connect succeeded or failed.
                _notificationUtils.clearNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result >= 0) {
                _sessionId = result;
                _isOnVGCall = true;

                btn_no_listen.setVisibility(View.VISIBLE);
                btn_no_listen.setText(R.string.close_answer);

                T.showShort(getApplicationContext(), getString(R.string.conn_vg_success));

                timer.setVisibility(View.VISIBLE);
                startTimer();
                /*START ==默认扬声器播放*/
                AppUtils.defaultVlume(VGCallOutActivity.this);
                /*END*/

                _audioPlayer.startAudioCapturer(_sessionId);
                _audioCapture.startAudioCapturer(_sessionId);
            } else {
                _isOnVGCall = false;
                T.showShort(MyApp.app, R.string.fail_connect);

                finish();
            }

        }
    }//ConnectVoiceGatawayTask end

    @Event(value = {R.id.btn_listen, R.id.btn_no_listen, R.id.ll_mute, R.id.ll_volume})
    private void onClickListener(View v) {
        switch (v.getId()) {

            case R.id.btn_listen:
                // Ignored while a call is up, so a second tap cannot open another session.
                if (_isOnVGCall)
                    return;
                new ConnectVoiceGatawayTask().execute(_p2pKey);
                break;
            case R.id.btn_no_listen:
                // Only a cancel before connection sets the flag; during a call finish alone leads
                // to onStop stopping the audio.
                if (_isOnVGCall == false) {
                    _isCancelCall = true;
                }
                finish();
                break;
            case R.id.ll_mute:
                // The label's text colour doubles as the toggle state: green means muted. A tap
                // flips the colour and icon and sets the microphone mute to match.
                if (tv_mute.getCurrentTextColor() == (getResources().getColor(R.color.green_qinkeshi))) {
                    tv_mute.setTextColor(getResources().getColor(R.color.black_text_qinkeshi));
                    imgv_mute.setBackgroundResource(R.drawable.mute_off);
                    _audioCapture.setMicMute(false);
                } else {
                    tv_mute.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                    imgv_mute.setBackgroundResource(R.drawable.mute_on);
                    _audioCapture.setMicMute(true);
                }
                break;
            case R.id.ll_volume:
                // The same colour test is used here, with green meaning loudspeaker on; a tap
                // switches the route between earpiece and speaker.
                if (tv_volume.getCurrentTextColor() == (getResources().getColor(R.color.green_qinkeshi))) {
                    tv_volume.setTextColor(getResources().getColor(R.color.black_text_qinkeshi));
                    imgv_volume.setBackgroundResource(R.drawable.volume_off);
                    AppUtils.switchEarpieceSpeaker(VGCallOutActivity.this, false);
                } else {
                    tv_volume.setTextColor(getResources().getColor(R.color.green_qinkeshi));
                    imgv_volume.setBackgroundResource(R.drawable.volume_on);
                    //开启扬声器
                    AppUtils.switchEarpieceSpeaker(VGCallOutActivity.this, true);
                }
                break;
        }
    }//onClickListener() end

    @Override
    protected void onStop() {
        // Teardown runs only when finishing, so simply leaving the screen in the background keeps
        // the call and audio running.
        super.onStop();
        //判断当前activity是否正在结束
        if (this.isFinishing()) {
            //关闭通知栏，恢复正常状态
            try {
                // The notification is cleared before the in-call check so it also goes away when
                // the screen closes without a connection.
                _notificationUtils.clearNotification();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Before a connect there is no timer or audio to stop.
            if (_isOnVGCall == false)
                return;

            stopTimer();
            btn_no_listen.setVisibility(View.GONE);

            _audioPlayer.stopAudioCapturer();
            _audioCapture.stopAudioCapturer();

            _isOnVGCall = false;
        }
    }

    /**
     * 监听back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While connected, back opens a confirmation instead of closing the screen; before
        // connection it marks the call cancelled and falls through to the default back handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && _isOnVGCall) {
            showHangUpDialog();
            return true;// return true;拦截事件传递,从而屏蔽back键。
        }
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            _isCancelCall = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示挂断dialog
     */
    private void showHangUpDialog() {
        // OK ends the activity, which triggers the onStop teardown; Cancel just dismisses, keeping
        // the call alive.
        final CustomDialog isHangUp = new CustomDialog.Builder(VGCallOutActivity.this).getDialog();
        isHangUp.setTitle(getResources().getString(R.string.vg_hang_up_sure));
        isHangUp.setMessage(getResources().getString(R.string.vg_hang_up_hint));
        isHangUp.setPositiveButton(this.getResources().getString(R.string.OK), new View.OnClickListener() {
            public void onClick(View vv) {
                isHangUp.dismiss();
                finish();
            }
        });
        isHangUp.setNegativeButton(this.getResources().getString(R.string.Cancel), new View.OnClickListener() {
            public void onClick(View vv) {
                isHangUp.dismiss();
            }
        });

        isHangUp.show();
    }

    private void startTimer() {
        // The difference is taken right after the base is set, so it is about 0 ms; 0 / 1000 / 60
        // gives 0, the format becomes "00:%s", and the chronometer fills %s with the elapsed time.
        timer.setBase(SystemClock.elapsedRealtime());//计时器清零
        int hour = (int) ((SystemClock.elapsedRealtime() - timer.getBase()) / 1000 / 60);
        timer.setFormat("0" + String.valueOf(hour) + ":%s");
        timer.start();

    }

    /**
     * 停止计时器
     */
    private void stopTimer() {
        timer.stop();
    }

    /**
     * A gateway status event with connection state "0" ends the screen, which then runs the normal
     * finishing teardown in onStop.
     */
    public void onEventMainThread(VGEvent.VGP2pKeyStatusEvent event) {
        if ("0".equals(event.getIsConnected())) {
            finish();
        }
    }
}
