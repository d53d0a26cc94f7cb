/*
 * Thrown by connectWs when no request is set; err() logs an address-parse error.
 */
package com.yf.qinkeshi.common.callSystemIntranet.exception;

import android.util.Log;

/**
 * 无对应Ws请求
 */
public class WsRequestException extends BaseException{

    @Override
    public void err() {
        Log.e("WebSocket","WebScoket请求地址解析异常");
    }
}
