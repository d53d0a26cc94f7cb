// Stand-in for the EZVIZ Wi-Fi configuration SDK's smart-config parameters
// (com.ezviz.sdk.configwifi.smartconfig).
package com.ezviz.sdk.configwifi.smartconfig;

public class SmartConfigParam {
    public String deviceSerial;
    public String routerWifiSsid;
    public String routerWifiPwd;
}
