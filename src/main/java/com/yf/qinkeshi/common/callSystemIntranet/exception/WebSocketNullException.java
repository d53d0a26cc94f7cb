/*
 * A BaseException whose err() logs, under the WebSocket tag, that the socket is null.
 */
package com.yf.qinkeshi.common.callSystemIntranet.exception;

import android.util.Log;

/**
 * WS为Null异常
 */
public class WebSocketNullException extends BaseException {

    @Override
    public void err() {
        Log.e("WebSocket","WebSocket为空");
    }
}
