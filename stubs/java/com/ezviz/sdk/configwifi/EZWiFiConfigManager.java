// Stand-in for the EZVIZ Wi-Fi configuration SDK (com.ezviz.sdk.configwifi.EZWiFiConfigManager),
// which no registry serves. It puts a camera on the router's Wi-Fi by smart config, sound wave or
// the device's own hotspot (AP). The camera and the router are the camera-cloud stand-in's
// (com.videogo.openapi.EZStandInCloud, set by system properties "ezviz.device.<SERIAL>" and
// "ezviz.router.<SSID>"). Callbacks come on the main thread, after the start call returns:
//
// smart config / sound wave:
//   phone not on Wi-Fi (no SSID in WifiManager's connection info) -> onError CAN_NOT_SEND_...;
//   else after 1 s onInfo CONNECTING_SENT_CONFIGURATION_TO_DEVICE; if the device is known and
//   supports that way ("wifi" / "soundwave") and the router takes the Wi-Fi name and password, the
//   device joins after 3 s more: it becomes online in the cloud and onInfo CONNECTED_TO_WIFI, then
//   1 s later CONNECTED_TO_PLATFORM; otherwise onError CONFIG_TIMEOUT 60 s after the start.
// AP:
//   no location permission (ACCESS_FINE_LOCATION) -> onError MAY_LACK_LOCATION_PERMISSION;
//   device unknown, without a hotspot ("ap"), or hotspot name / password not the device's ->
//   after 1 s onError CAN_NOT_SEND_CONFIGURATION_TO_DEVICE; verify code not the device's ->
//   after 1 s onError WRONG_DEVICE_VERIFY_CODE; else after 1 s onInfo
//   CONNECTING_SENT_CONFIGURATION_TO_DEVICE and then, as above, the device joins (or times out).
// stop*Config cancels the callbacks still to come for that way; a device that already got the
// configuration joins the network all the same.
package com.ezviz.sdk.configwifi;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ezviz.sdk.configwifi.ap.ApConfigParam;
import com.ezviz.sdk.configwifi.common.EZConfigWifiCallback;
import com.ezviz.sdk.configwifi.smartconfig.SmartConfigParam;
import com.ezviz.sdk.configwifi.soundwave.SoundWaveConfigParam;
import com.videogo.openapi.EZStandInCloud;

import java.util.ArrayList;
import java.util.List;

public class EZWiFiConfigManager {

    private static final String TAG = "EZWiFiConfigManager";
    static final long STEP_MS = 1000;
    static final long JOIN_MS = 3000;
    static final long TIMEOUT_MS = 60000;

    private static final Handler main = new Handler(Looper.getMainLooper());
    private static Session smart;
    private static Session soundWave;
    private static Session ap;
    private static volatile boolean showLog;

    /** The callbacks still to come for one configuration. */
    private static final class Session {
        final EZConfigWifiCallback callback;
        final List<Runnable> pending = new ArrayList<Runnable>();

        Session(EZConfigWifiCallback callback) {
            this.callback = callback;
        }

        void info(final EZConfigWifiInfoEnum info, long delayMs) {
            later(new Runnable() {
                @Override
                public void run() {
                    log("info " + info);
                    callback.onInfo(info.code, info.description);
                }
            }, delayMs);
        }

        void error(final EZConfigWifiErrorEnum error, long delayMs) {
            later(new Runnable() {
                @Override
                public void run() {
                    log("error " + error);
                    callback.onError(error.code, error.description);
                }
            }, delayMs);
        }

        void later(final Runnable r, long delayMs) {
            Runnable once = new Runnable() {
                @Override
                public void run() {
                    synchronized (Session.this) {
                        if (!pending.remove(this)) {
                            return;
                        }
                    }
                    r.run();
                }
            };
            synchronized (this) {
                pending.add(once);
            }
            main.postDelayed(once, delayMs);
        }

        void cancel() {
            synchronized (this) {
                for (Runnable r : pending) {
                    main.removeCallbacks(r);
                }
                pending.clear();
            }
        }
    }

    private EZWiFiConfigManager() {
    }

    public static void showLog(boolean show) {
        showLog = show;
    }

    public static synchronized void startSmartConfig(Application app, SmartConfigParam param, EZConfigWifiCallback callback) {
        stopSmartConfig();
        smart = new Session(callback);
        EZStandInCloud.Device device = EZStandInCloud.device(param.deviceSerial);
        broadcast(app, smart, device, device != null && device.smartConfig, param.routerWifiSsid, param.routerWifiPwd);
    }

    public static synchronized void stopSmartConfig() {
        if (smart != null) {
            smart.cancel();
            smart = null;
        }
    }

    public static synchronized void startSoundWaveConfig(Application app, SoundWaveConfigParam param, EZConfigWifiCallback callback) {
        stopSoundWaveConfig();
        soundWave = new Session(callback);
        EZStandInCloud.Device device = EZStandInCloud.device(param.deviceSerial);
        broadcast(app, soundWave, device, device != null && device.soundWave, param.routerWifiSsid, param.routerWifiPwd);
    }

    public static synchronized void stopSoundWaveConfig() {
        if (soundWave != null) {
            soundWave.cancel();
            soundWave = null;
        }
    }

    public static synchronized void startAPConfig(Application app, ApConfigParam param, EZConfigWifiCallback callback) {
        stopAPConfig();
        ap = new Session(callback);
        if (app.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, android.os.Process.myPid(),
                android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            ap.error(EZConfigWifiErrorEnum.MAY_LACK_LOCATION_PERMISSION, 0);
            return;
        }
        EZStandInCloud.Device device = EZStandInCloud.device(param.deviceSerial);
        String hotspotSsid = param.deviceHotspotSsid != null ? param.deviceHotspotSsid : "EZVIZ_" + param.deviceSerial;
        String hotspotPwd = param.deviceHotspotPwd != null ? param.deviceHotspotPwd : "EZVIZ_" + param.deviceVerifyCode;
        if (device == null || !device.ap || !hotspotSsid.equals("EZVIZ_" + device.serial)
                || (device.verifyCode != null && !hotspotPwd.equals("EZVIZ_" + device.verifyCode))) {
            ap.error(EZConfigWifiErrorEnum.CAN_NOT_SEND_CONFIGURATION_TO_DEVICE, STEP_MS);
            return;
        }
        if (device.verifyCode != null && !device.verifyCode.equals(param.deviceVerifyCode)) {
            ap.error(EZConfigWifiErrorEnum.WRONG_DEVICE_VERIFY_CODE, STEP_MS);
            return;
        }
        ap.info(EZConfigWifiInfoEnum.CONNECTING_SENT_CONFIGURATION_TO_DEVICE, STEP_MS);
        join(ap, device, param.routerWifiSsid, param.routerWifiPwd);
    }

    public static synchronized void stopAPConfig() {
        if (ap != null) {
            ap.cancel();
            ap = null;
        }
    }

    /** Smart config and sound wave: the phone sends the Wi-Fi name and password for the device to hear. */
    private static void broadcast(Context context, Session session, EZStandInCloud.Device device, boolean hears,
                                  String ssid, String password) {
        if (!phoneOnWifi(context)) {
            session.error(EZConfigWifiErrorEnum.CAN_NOT_SEND_CONFIGURATION_TO_DEVICE, 0);
            return;
        }
        session.info(EZConfigWifiInfoEnum.CONNECTING_SENT_CONFIGURATION_TO_DEVICE, STEP_MS);
        if (hears) {
            join(session, device, ssid, password);
        } else {
            session.error(EZConfigWifiErrorEnum.CONFIG_TIMEOUT, TIMEOUT_MS);
        }
    }

    /** The device, having the configuration, joins the network (or never does). */
    private static void join(Session session, final EZStandInCloud.Device device, String ssid, String password) {
        if (!EZStandInCloud.routerAccepts(ssid, password)) {
            session.error(EZConfigWifiErrorEnum.CONFIG_TIMEOUT, TIMEOUT_MS);
            return;
        }
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                device.online = true;
            }
        }, STEP_MS + JOIN_MS);
        session.info(EZConfigWifiInfoEnum.CONNECTED_TO_WIFI, STEP_MS + JOIN_MS);
        session.info(EZConfigWifiInfoEnum.CONNECTED_TO_PLATFORM, STEP_MS + JOIN_MS + STEP_MS);
    }

    private static boolean phoneOnWifi(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        return ssid != null && ssid.length() > 0 && !WifiManager.UNKNOWN_SSID.equals(ssid);
    }

    private static void log(String msg) {
        if (showLog) {
            Log.d(TAG, msg);
        }
    }
}
