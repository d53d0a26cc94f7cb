// Stand-in for the EZVIZ Wi-Fi configuration SDK's device-hotspot (AP) parameters
// (com.ezviz.sdk.configwifi.ap).
package com.ezviz.sdk.configwifi.ap;

public class ApConfigParam {
    public String deviceSerial;
    public String deviceVerifyCode;
    public String routerWifiSsid;
    public String routerWifiPwd;
    /** The device's hotspot; when unset, "EZVIZ_<serial>" / "EZVIZ_<verify code>". */
    public String deviceHotspotSsid;
    public String deviceHotspotPwd;
    /** Whether the phone joins the device's hotspot by itself (else the user is sent to the Wi-Fi settings). */
    public boolean autoConnect = true;
}
