/*
 * Stores the call server IP and port in shared preferences under "cs_ip" and "cs_port", where
 * StartCsWsRunnable reads them.
 */
package com.yf.qinkeshi.common.callSystemIntranet;

import android.content.Context;

import com.yf.qinkeshi.util.SharedPreUtil;

public class SaveCsConfigRunnable implements Runnable {
    private String csIp;
    private int csPort;
    private Context context;

    public SaveCsConfigRunnable(String csIp, int csPort, Context context) {
        this.csIp = csIp;
        this.csPort = csPort;
        this.context = context;
    }

    @Override
    public void run() {
        //将服务器的ip和port存到sp
        SharedPreUtil.getInstance(context).putString("cs_ip", csIp);
        SharedPreUtil.getInstance(context).putInt("cs_port", csPort);
    }
}
