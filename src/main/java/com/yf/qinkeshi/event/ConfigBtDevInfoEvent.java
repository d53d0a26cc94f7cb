/*
 * Carries one error string, which stays null unless setConfigErr is called.
 */
package com.yf.qinkeshi.event;

/**
 * 配置蓝牙信息事件
 */

public class ConfigBtDevInfoEvent {
    private String configErr = null;

    public String getConfigErr() {
        return configErr;
    }

    public void setConfigErr(String configErr) {
        this.configErr = configErr;
    }
}
