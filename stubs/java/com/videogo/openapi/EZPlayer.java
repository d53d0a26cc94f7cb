// Stand-in for the EZVIZ SDK's EZPlayer (com.videogo.openapi.EZPlayer): live view and talk-back
// of one camera. There is no video; the player works out from the camera cloud (EZStandInCloud)
// whether the stream can be played and reports through the Handler it was given, after the call
// returns, as the real player does:
//   startRealPlay -> MSG_REALPLAY_PLAY_SUCCESS, then MSG_VIDEO_SIZE_CHANGED ("width:height", when
//                    the device's video size is set), or MSG_REALPLAY_PLAY_FAIL with an ErrorInfo
//                    (no access token, unknown device or camera, device offline, wrong verify code
//                    for an encrypted device);
//   startVoiceTalk -> MSG_REALPLAY_VOICETALK_SUCCESS while playing, else MSG_REALPLAY_VOICETALK_FAIL.
package com.videogo.openapi;

import android.os.Handler;
import android.view.SurfaceHolder;

import com.videogo.errorlayer.ErrorInfo;

public class EZPlayer {

    public static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    public static final int MSG_REALPLAY_PLAY_FAIL = 103;
    public static final int MSG_REALPLAY_VOICETALK_SUCCESS = 113;
    public static final int MSG_REALPLAY_VOICETALK_FAIL = 114;
    public static final int MSG_VIDEO_SIZE_CHANGED = 134;

    /** ErrorInfo codes. */
    public static final int ERROR_NO_ACCESS_TOKEN = EZOpenSDK.ERROR_NO_ACCESS_TOKEN;
    public static final int ERROR_DEVICE_NOT_EXIST = EZOpenSDK.ERROR_DEVICE_NOT_EXIST;
    public static final int ERROR_DEVICE_OFFLINE = 380121;
    public static final int ERROR_VERIFY_CODE = 380045;
    public static final int ERROR_NOT_PLAYING = 380000;
    public static final int ERROR_RELEASED = 380001;

    private final EZOpenSDK sdk;
    private final String deviceSerial;
    private final int cameraNo;
    private volatile Handler handler;
    private SurfaceHolder surfaceHolder;
    private String verifyCode;
    private volatile boolean playing;
    private volatile boolean talking;
    private volatile boolean released;

    EZPlayer(EZOpenSDK sdk, String deviceSerial, int cameraNo) {
        this.sdk = sdk;
        this.deviceSerial = deviceSerial;
        this.cameraNo = cameraNo;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSurfaceHold(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public boolean startRealPlay() {
        ErrorInfo error = playError();
        if (error != null) {
            playing = false;
            send(MSG_REALPLAY_PLAY_FAIL, error);
            return true;
        }
        playing = true;
        send(MSG_REALPLAY_PLAY_SUCCESS, null);
        EZStandInCloud.Device d = EZStandInCloud.device(deviceSerial);
        if (d.videoSize != null) {
            send(MSG_VIDEO_SIZE_CHANGED, d.videoSize);
        }
        return true;
    }

    public boolean stopRealPlay() {
        playing = false;
        talking = false;
        return true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean startVoiceTalk() {
        if (playing && !released) {
            talking = true;
            send(MSG_REALPLAY_VOICETALK_SUCCESS, null);
        } else {
            send(MSG_REALPLAY_VOICETALK_FAIL, new ErrorInfo(ERROR_NOT_PLAYING, "talk",
                    "talk-back needs a playing stream", "start the live view first"));
        }
        return true;
    }

    public boolean isTalking() {
        return talking;
    }

    public boolean release() {
        playing = false;
        talking = false;
        released = true;
        surfaceHolder = null;
        return true;
    }

    private ErrorInfo playError() {
        if (released) {
            return new ErrorInfo(ERROR_RELEASED, "play", "the player was released", "create a new player");
        }
        String token = sdk.getAccessToken();
        if (token == null || token.length() == 0) {
            return new ErrorInfo(ERROR_NO_ACCESS_TOKEN, "play", "no access token", "sign in again");
        }
        EZStandInCloud.Device d = EZStandInCloud.device(deviceSerial);
        if (d == null || cameraNo < 1 || cameraNo > d.cameras) {
            return new ErrorInfo(ERROR_DEVICE_NOT_EXIST, "play", "no such device or camera", "check the serial");
        }
        if (!d.online) {
            return new ErrorInfo(ERROR_DEVICE_OFFLINE, "play", "the device is offline", "check the device's network");
        }
        if (d.verifyCode != null && !d.verifyCode.equals(verifyCode)) {
            return new ErrorInfo(ERROR_VERIFY_CODE, "play", "wrong verify code", "enter the code on the device label");
        }
        return null;
    }

    private void send(int what, Object obj) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(h.obtainMessage(what, obj));
        }
    }
}
