// Stand-in for the EZVIZ SDK's EZProbeDeviceInfo (com.videogo.openapi.bean): the ways a device can
// be put on Wi-Fi. Values as the app compares them: getSupportAP() 2 = device hotspot (AP)
// supported, getSupportWifi() 3 = smart config supported, getSupportSoundWave() 1 = sound wave
// supported; 0 = not supported.
package com.videogo.openapi.bean;

public class EZProbeDeviceInfo {

    private final int supportAP;
    private final int supportWifi;
    private final int supportSoundWave;

    public EZProbeDeviceInfo(int supportAP, int supportWifi, int supportSoundWave) {
        this.supportAP = supportAP;
        this.supportWifi = supportWifi;
        this.supportSoundWave = supportSoundWave;
    }

    public int getSupportAP() {
        return supportAP;
    }

    public int getSupportWifi() {
        return supportWifi;
    }

    public int getSupportSoundWave() {
        return supportSoundWave;
    }
}
