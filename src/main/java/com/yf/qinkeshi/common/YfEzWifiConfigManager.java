/*
 * Static helpers that start camera Wi-Fi provisioning through the camera SDK in three modes: smart
 * config, sound wave and device hotspot. Each copies the fields it needs from an EzCameraConfig
 * into the SDK's parameter object and passes the caller's callback through for results.
 */
package com.yf.qinkeshi.common;

import android.app.Application;

import com.ezviz.sdk.configwifi.EZWiFiConfigManager;
import com.ezviz.sdk.configwifi.ap.ApConfigParam;
import com.ezviz.sdk.configwifi.common.EZConfigWifiCallback;
import com.ezviz.sdk.configwifi.smartconfig.SmartConfigParam;
import com.ezviz.sdk.configwifi.soundwave.SoundWaveConfigParam;
import com.yf.qinkeshi.config.EzCameraConfig;

public class YfEzWifiConfigManager {
  //开启Wi-Fi配置
    public static void startSmartConfig(Application app, EzCameraConfig params,EZConfigWifiCallback listener) {

        SmartConfigParam smartParams=new SmartConfigParam();
        // Only the device serial and the router SSID and password are passed; this also holds for
        // sound-wave mode.
        smartParams.deviceSerial=params.deviceSerial;
        smartParams.routerWifiPwd=params.routerWifiPwd;
        smartParams.routerWifiSsid=params.routerWifiSsid;

        EZWiFiConfigManager.startSmartConfig(app,smartParams,listener);
    }

    public static void startSoundWaveConfig(Application app, EzCameraConfig params,EZConfigWifiCallback listener){
        SoundWaveConfigParam smartParams=new SoundWaveConfigParam();
        smartParams.deviceSerial=params.deviceSerial;
        smartParams.routerWifiPwd=params.routerWifiPwd;
        smartParams.routerWifiSsid=params.routerWifiSsid;
        EZWiFiConfigManager.startSoundWaveConfig(app,smartParams,listener);

    }


    //开启热点配置
    public static void startHotSpotConfig(Application app, EzCameraConfig params,EZConfigWifiCallback listener) {

        EZWiFiConfigManager.showLog(true);//调试用的，要记得关闭

        ApConfigParam apParams=new ApConfigParam();
        apParams.deviceSerial=params.deviceSerial;
        apParams.routerWifiPwd=params.routerWifiPwd;
        apParams.routerWifiSsid=params.routerWifiSsid;
        // Hotspot mode also sends the config's password field as the device verification code.
        apParams.deviceVerifyCode=params.password;

        //下面是热点参数(默认可不传，由SDK给予默认参数配置)
        apParams.deviceHotspotSsid=params.hotSpot;
        apParams.deviceHotspotPwd=params.hotSpotPwd;

        apParams.autoConnect=true;//是否需要弹出连接系统WiFi设置页面（true 弹出 false不弹出）可不传，默认true

        EZWiFiConfigManager.startAPConfig(app,apParams,listener);
    }

}
