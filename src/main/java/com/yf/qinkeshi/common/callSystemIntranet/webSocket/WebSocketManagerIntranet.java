/*
 * Lazily created singleton that owns one OkHttp client and opens a WebSocket to a URL built by
 * CallSystemConfig. Callers must call setWsRequset before connectWs, which otherwise throws
 * WsRequestException. The shared listener tracks the current and previous socket in static fields,
 * closes the previous one on each open, and keeps MyApp's connection flag and WS_STATE up to date.
 * It also turns incoming JSON into EventBus events: heartbeats, identity failures and call
 * messages. A call message is either posted to a visible CallInfoIntranetActivity or used to
 * launch that activity.
 */
package com.yf.qinkeshi.common.callSystemIntranet.webSocket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.yf.qinkeshi.activity.callSystemIntranet.callMsg.CallInfoIntranetActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.common.callSystemIntranet.CallSystemConfig;
import com.yf.qinkeshi.common.callSystemIntranet.exception.WebSocketNullException;
import com.yf.qinkeshi.common.callSystemIntranet.exception.WsRequestException;
import com.yf.qinkeshi.domain.callSystemIntranet.CallMessageIntranet;
import com.yf.qinkeshi.event.AlertorEvent;
import com.yf.qinkeshi.event.CallSystemEvent;
import com.yf.qinkeshi.event.IdentityWsStateEvent;
import com.yf.qinkeshi.event.WebSocketCloseEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.JacksonUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.codehaus.jackson.type.TypeReference;

/**
 * WS连接管理类
 */
public class WebSocketManagerIntranet {

    /**
     * WS连接client
     */
    private static OkHttpClient _wsClient;

    /**
     * WS请求
     */
    private static Request _wsRequest;

    /**
     * 当前WS连接
     */

    private static WebSocket _webSocket;

    /**
     * 上一WS连接
     */

    private static WebSocket _oldWebSocket;

    /**
     * WS管理单例
     */

    private static volatile WebSocketManagerIntranet wsManager;

    /**
     * Holds one of DEFAULT, OPENED, CLOSED or ERROR and starts at 0 (DEFAULT). Only listener
     * callbacks write it. It is volatile because OkHttp calls the listener on its own threads
     * while getWsState reads it from others.
     */
    private static volatile int WS_STATE;

    private WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            Log.i("WebSocket", "Open: WebSocket Open");
            // The order matters: record the new socket, close the previous one with 1001, then
            // make the new one "old" so the next open closes it. Example: open A gives
            // _oldWebSocket=A; open B closes A and gives _oldWebSocket=B.
            _webSocket = webSocket;
            if (_oldWebSocket != null) {
                _oldWebSocket.close(1001, null);
            }
            _oldWebSocket = _webSocket;

            MyApp.setWsConnectState(true);

            // Heartbeat events carry "1000" on open, "1002" on close, and "1001" for server
            // heartbeats.
            EventBus.getDefault().post(new CallSystemEvent.CallSystemHBEvent("1000", webSocket));
            // The state is set last, after the connection flag and the open heartbeat have gone
            // out.
            WS_STATE = OPENED;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            Log.i("WebSocket", "Message: " + text);

            // This first, untyped parse only serves to read retCode; call messages are parsed
            // again below with a typed reference.
            RetTemplate retTemplate = JacksonUtil.json2Obj(text, RetTemplate.class);
            if (retTemplate == null) {
                return;
            }

            String retCode = retTemplate.getRetCode();
            if (retCode.equals("1001")) {

                Log.i(new Date().toString() + " WebSocket", "WebSocket心跳");

                MyApp.setWsConnectState(true);

                EventBus.getDefault().post(new CallSystemEvent.CallSystemHBEvent("1001", webSocket));
            } else if ("fail".equals(retCode)) {
                String retValue = null;

                try {
                    // If retValue is not a String, the cast fails and is caught, and null is
                    // posted. The event is sticky, so a subscriber that registers later still
                    // receives it.
                    retValue = (String) retTemplate.getRetValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().postSticky(new IdentityWsStateEvent(retValue));
            } else if ("CallerVo".equals(retCode)) {
                // CallerVo消息不处理
            } else {
                RetTemplate<CallMessageIntranet> retTemplate1 = null;
                try {
                    // The TypeReference makes Jackson build retValue as a CallMessageIntranet
                    // instead of a generic map.
                    retTemplate1 = JacksonUtil.getObjMapperInst().readValue(text, new TypeReference<RetTemplate<CallMessageIntranet>>() {
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (retTemplate1 == null) return;
                if (retTemplate1.getRetValue().getMsgType() == 2) {//多点呼叫源设备修改显示内容
                    // Example: callDevName "A" with content "B" becomes "A 在 B".
                    retTemplate1.getRetValue().setCallDevName(retTemplate1.getRetValue().getCallDevName() + " 在 " + retTemplate1.getRetValue().getContent());
                }
                //如果呼叫详情页面可见，则发送消息，不会重新跳转
                if (CallInfoIntranetActivity.isActivityShowing()) {
                    // A visible call page receives every remaining retCode. When it is not
                    // visible, only "0" opens it, and other codes are dropped.
                    EventBus.getDefault().post(new AlertorEvent.AlertorCallEventIntranet(retCode, retTemplate1.getRetValue()));
                } else if ("0".equals(retCode)) {
                    //接收到呼叫消息之后页面跳转到呼叫界面
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("alertor_call_message", (Parcelable) retTemplate1.getRetValue());
                    Intent i = new Intent(MyApp.app, CallInfoIntranetActivity.class);
                    // Needed because the activity is started from the application context rather
                    // than from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("vgcall", bundle);
                    MyApp.app.startActivity(i);
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            Log.i("WebSocket", "Closing: " + code + " : " + reason);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            Log.i("WebSocket", "Closed: " + code + " : " + reason);
            // A socket already replaced by a newer one (onOpen closes the previous) says nothing of the link.
            if (webSocket != _webSocket) return;

            // The close event is posted first, then the heartbeat with code "1002", and only then
            // are the flag and state cleared.
            EventBus.getDefault().post(new WebSocketCloseEvent());

            EventBus.getDefault().post(new CallSystemEvent.CallSystemHBEvent("1002", webSocket));
            MyApp.setWsConnectState(false);
            WS_STATE = CLOSED;
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable e, Response response) {
            super.onFailure(webSocket, e, response);
            Log.i("WebSocket", "Failure");
            // The failure is ignored only when it comes from a socket other than the current one
            // while the state is OPENED. A failure of the current socket, or any failure while the
            // state is not OPENED, such as a first connect that never opened, sets ERROR.
            if (webSocket != _webSocket && WS_STATE == OPENED) return;
            MyApp.setWsConnectState(false);
            WS_STATE = ERROR;
        }
    };

    private WebSocketManagerIntranet() {
        // _wsClient is static but assigned only here, so the single instance from getWsManager
        // owns the only client.
        _wsClient = new OkHttpClient.Builder().build();
    }

    public static WebSocketManagerIntranet getWsManager() {
        // Double-checked locking: the volatile field lets the unsynchronized first check skip the
        // lock once the instance exists.
        if (wsManager == null) {
            synchronized (WebSocketManagerIntranet.class) {
                if (wsManager == null) {
                    wsManager = new WebSocketManagerIntranet();
                }
            }
        }
        return wsManager;
    }

    /**
     * 获取ws连接状态
     *
     * @return
     */

    public int getWsState() {
        return WS_STATE;
    }

    /**
     * 设置请求地址
     *
     * @param ipAddress
     * @param port
     * @param callId
     * @param sessionId
     */

    public void setWsRequset(String ipAddress, int port, String callId, String sessionId) {
        String wsUrl = CallSystemConfig.websocketUrl(ipAddress, port, callId, sessionId);

        // Stored statically, so every later connectWs reuses this URL until it is replaced.
        _wsRequest = new Request.Builder().url(wsUrl).build();
    }

    /**
     * 与WS连接
     *
     * @throws WsRequestException
     */

    public void connectWs() throws WsRequestException {
        if (_wsRequest == null) {
            throw new WsRequestException();
        } else {
            // Returns at once. _webSocket only points to the new socket once onOpen fires, and
            // opening it closes whichever socket opened before.
            _wsClient.newWebSocket(_wsRequest, webSocketListener);
        }
    }

    /**
     * 取消WS连接
     *
     * @param webSocket
     * @throws WebSocketNullException
     */

    public void disconnectWs(WebSocket webSocket) throws WebSocketNullException {
        if (webSocket != null) {
            // A null socket is ignored. Code 1001 ends up in onClosed, which posts close events
            // only if this is the current socket.
            webSocket.close(1001, null);
        }
    }

    /**
     * 获取当前WS
     *
     * @return
     */

    public WebSocket getWebSocket() {
        return _webSocket;
    }

    /**
     * 设置当前WS
     *
     * @param webSocket
     */

    public void setWebSocket(WebSocket webSocket) {
        // This bypasses the listener's bookkeeping: the next onOpen overwrites it, and it changes
        // which socket onClosed and onFailure treat as current.
        _webSocket = webSocket;
    }

    /**
     * 获取上一ws
     *
     * @return
     */
    public WebSocket getOldWebSocket() {
        return _oldWebSocket;
    }

    /**
     * 设置上一ws
     *
     * @param webSocket
     */

    public void setOldWebSocket(WebSocket webSocket) {
        // The next onOpen closes whatever is stored here, so setting it chooses the socket that
        // gets closed.
        _oldWebSocket = webSocket;
    }

    /**
     * Values of WS_STATE returned by getWsState; the field starts at DEFAULT until a callback sets
     * it.
     */
    public static final int DEFAULT = 0;
    public static final int OPENED = 1;
    public static final int CLOSED = 2;
    public static final int ERROR = 3;
}
