package com.yf.qinkeshi.domain;

import com.yf.qinkeshi.common.ObjPools;

/**
 * The latest app release the server's getApkLatestInfo names: versionCode is the build number
 * as text (compared with the installed version code), versionName the name shown to the user.
 */
public class ApkInfo {
    private String versionCode;
    private String versionName;

    public ApkInfo() {
    }

    /**
     * Reads the JSON text of the reply's retValue, {"versionCode":"..","versionName":".."}.
     * Malformed text throws, and UpdataApk treats that as a server error.
     */
    public static ApkInfo parse(String json) {
        return ObjPools.getGson().fromJson(json, ApkInfo.class);
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
