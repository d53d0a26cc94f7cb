// Stand-in for the EZVIZ SDK's probe answer (com.videogo.openapi.bean): no exception when the
// device can be added as it is; otherwise the cloud's error (see EZOpenSDK.probeDeviceInfo) and,
// when the cloud knows the device, how it can be put on Wi-Fi.
package com.videogo.openapi.bean;

import com.videogo.exception.BaseException;

public class EZProbeDeviceInfoResult {

    private final BaseException baseException;
    private final EZProbeDeviceInfo probeDeviceInfo;

    public EZProbeDeviceInfoResult(BaseException baseException, EZProbeDeviceInfo probeDeviceInfo) {
        this.baseException = baseException;
        this.probeDeviceInfo = probeDeviceInfo;
    }

    public BaseException getBaseException() {
        return baseException;
    }

    public EZProbeDeviceInfo getEZProbeDeviceInfo() {
        return probeDeviceInfo;
    }
}
