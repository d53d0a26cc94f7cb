package com.yf.qinkeshi.common;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.ezviz.sdk.configwifi.EZConfigWifiErrorEnum;
import com.ezviz.sdk.configwifi.EZConfigWifiInfoEnum;
import com.ezviz.sdk.configwifi.common.EZConfigWifiCallback;
import com.yf.qinkeshi.AppTestRunner;
import com.yf.qinkeshi.config.EzCameraConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Putting a camera on the home Wi-Fi, as the camera screen fills EzCameraConfig: sound wave and the camera's hotspot. */
@RunWith(AppTestRunner.class)
public class YfEzWifiConfigManagerTest {

    /** What the camera screen's callback hears, in order: "info 101", "error 2", ... */
    static class Heard extends EZConfigWifiCallback {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onInfo(int code, String message) {
            heard.add("info " + code);
        }

        @Override
        public void onError(int code, String description) {
            heard.add("error " + code);
        }
    }

    private static Application phoneOnWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        return app;
    }

    private static EzCameraConfig config(String serial, String code) {
        EzCameraConfig config = new EzCameraConfig();
        config.deviceSerial = serial;
        config.password = code;
        config.routerWifiSsid = "HomeNet5";
        config.routerWifiPwd = "pw-home-5";
        config.hotSpot = "EZVIZ_" + serial;
        config.hotSpotPwd = "EZVIZ_ABC123";
        return config;
    }

    @Test
    public void bySoundWaveTheCameraJoinsTheHomeWifi() {
        System.setProperty("ezviz.device.YFSW0001", "soundwave,code=ABC123");
        System.setProperty("ezviz.router.HomeNet5", "pw-home-5");
        Application app = phoneOnWifi("HomeNet5");
        Heard callback = new Heard();

        YfEzWifiConfigManager.startSoundWaveConfig(app, config("YFSW0001", "ABC123"), callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        assertEquals(Arrays.asList("info " + EZConfigWifiInfoEnum.CONNECTING_SENT_CONFIGURATION_TO_DEVICE.code,
                "info " + EZConfigWifiInfoEnum.CONNECTED_TO_WIFI.code), callback.heard);
    }

    @Test
    public void throughTheHotspotTheVerifyCodeDecides() {
        System.setProperty("ezviz.device.YFAP0001", "ap,code=ABC123");
        System.setProperty("ezviz.router.HomeNet5", "pw-home-5");
        Application app = phoneOnWifi("HomeNet5");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        Heard wrong = new Heard();
        YfEzWifiConfigManager.startHotSpotConfig(app, config("YFAP0001", "XYZ999"), wrong);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("error " + EZConfigWifiErrorEnum.WRONG_DEVICE_VERIFY_CODE.code), wrong.heard);

        Heard right = new Heard();
        YfEzWifiConfigManager.startHotSpotConfig(app, config("YFAP0001", "ABC123"), right);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("info " + EZConfigWifiInfoEnum.CONNECTING_SENT_CONFIGURATION_TO_DEVICE.code), right.heard);
    }
}
