// Stand-in for the EZVIZ Wi-Fi configuration SDK's sound-wave parameters
// (com.ezviz.sdk.configwifi.soundwave).
package com.ezviz.sdk.configwifi.soundwave;

public class SoundWaveConfigParam {
    public String deviceSerial;
    public String routerWifiSsid;
    public String routerWifiPwd;
}
