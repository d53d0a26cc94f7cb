// Stand-in for the EZVIZ open SDK's entry point (com.videogo.openapi.EZOpenSDK), which no
// registry serves. The camera cloud is a plain stand-in (EZStandInCloud, set by system
// properties); the calls that ask the cloud need an access token (setAccessToken), which the app
// gets from its own server. Calls are answered on the caller's thread, as the app makes them on
// worker threads; the player reports through its Handler.
//
// probeDeviceInfo answers, from the device's state in the cloud:
//   no exception                      online, not added to any account (can be added as it is);
//   120020 / 120022                   online, already added to this / another account;
//   120029 / 120024                   offline, added to this / another account;
//   120023                            offline, not added (needs Wi-Fi configuration);
//   120002                            the cloud does not know the device;
//   ERROR_NO_ACCESS_TOKEN             no access token.
// With 120023, 120029 and 120024 the answer also says how the device can be put on Wi-Fi.
package com.videogo.openapi;

import android.app.Application;
import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfo;
import com.videogo.openapi.bean.EZProbeDeviceInfoResult;

import java.util.ArrayList;
import java.util.List;

public class EZOpenSDK {

    /** No access token has been set. */
    public static final int ERROR_NO_ACCESS_TOKEN = 110001;
    public static final int ERROR_DEVICE_NOT_EXIST = 120002;
    public static final int ERROR_DEVICE_ONLINE_ADDED_BY_YOU = 120020;
    public static final int ERROR_DEVICE_ONLINE_ADDED_BY_OTHERS = 120022;
    public static final int ERROR_DEVICE_OFFLINE_NOT_ADDED = 120023;
    public static final int ERROR_DEVICE_OFFLINE_ADDED_BY_OTHERS = 120024;
    public static final int ERROR_DEVICE_OFFLINE_ADDED_BY_YOU = 120029;
    /** The device is not one of the account's devices. */
    public static final int ERROR_DEVICE_NOT_ADDED = 120018;

    private static final String TAG = "EZOpenSDK";
    private static EZOpenSDK instance;
    private static boolean p2pEnabled = true;

    private final String appKey;
    private volatile String accessToken;

    private EZOpenSDK(String appKey) {
        this.appKey = appKey;
    }

    public static synchronized boolean initLib(Application application, String appKey) {
        instance = new EZOpenSDK(appKey);
        return true;
    }

    public static synchronized EZOpenSDK getInstance() {
        return instance;
    }

    /** Direct (P2P) streaming; the stand-in player always streams through the cloud. */
    public static synchronized void enableP2P(boolean enable) {
        p2pEnabled = enable;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The cloud's own sign-in page. The stand-in has none: with an access token set the account
     * is already signed in; without one nothing happens (the app gets its token from its server).
     */
    public void openLoginPage() {
        Log.d(TAG, accessToken == null ? "no sign-in page in the stand-in" : "signed in with the access token");
    }

    public void logout() {
        accessToken = null;
    }

    public EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        checkToken();
        EZStandInCloud.Device d = EZStandInCloud.device(deviceSerial);
        if (d == null) {
            throw new BaseException("device does not exist", ERROR_DEVICE_NOT_EXIST);
        }
        if (!d.added) {
            throw new BaseException("device is not added to this account", ERROR_DEVICE_NOT_ADDED);
        }
        List<EZCameraInfo> cameras = new ArrayList<EZCameraInfo>();
        for (int no = 1; no <= d.cameras; no++) {
            cameras.add(new EZCameraInfo(d.serial, no));
        }
        return new EZDeviceInfo(d.serial, d.name,
                d.online ? EZDeviceInfo.STATUS_ONLINE : EZDeviceInfo.STATUS_OFFLINE, cameras);
    }

    public EZProbeDeviceInfoResult probeDeviceInfo(String deviceSerial, String deviceType) {
        if (accessToken == null || accessToken.length() == 0) {
            return new EZProbeDeviceInfoResult(new BaseException("no access token", ERROR_NO_ACCESS_TOKEN), null);
        }
        EZStandInCloud.Device d = EZStandInCloud.device(deviceSerial);
        if (d == null) {
            return new EZProbeDeviceInfoResult(new BaseException("device does not exist", ERROR_DEVICE_NOT_EXIST), null);
        }
        if (d.online) {
            if (d.added) {
                return new EZProbeDeviceInfoResult(new BaseException("device is online, added by you",
                        ERROR_DEVICE_ONLINE_ADDED_BY_YOU), null);
            }
            if (d.addedByOthers) {
                return new EZProbeDeviceInfoResult(new BaseException("device is online, added by others",
                        ERROR_DEVICE_ONLINE_ADDED_BY_OTHERS), null);
            }
            return new EZProbeDeviceInfoResult(null, null);
        }
        EZProbeDeviceInfo ways = new EZProbeDeviceInfo(d.ap ? 2 : 0, d.smartConfig ? 3 : 0, d.soundWave ? 1 : 0);
        if (d.added) {
            return new EZProbeDeviceInfoResult(new BaseException("device is offline, added by you",
                    ERROR_DEVICE_OFFLINE_ADDED_BY_YOU), ways);
        }
        if (d.addedByOthers) {
            return new EZProbeDeviceInfoResult(new BaseException("device is offline, added by others",
                    ERROR_DEVICE_OFFLINE_ADDED_BY_OTHERS), ways);
        }
        return new EZProbeDeviceInfoResult(new BaseException("device is offline, not added",
                ERROR_DEVICE_OFFLINE_NOT_ADDED), ways);
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(this, deviceSerial, cameraNo);
    }

    private void checkToken() throws BaseException {
        if (accessToken == null || accessToken.length() == 0) {
            throw new BaseException("no access token", ERROR_NO_ACCESS_TOKEN);
        }
    }
}
