/*
 * Keeps one process-wide WebSocket to the call server: setWsRequset builds the request and
 * connectWs opens it, and the anonymous listener then takes over. On open, the listener closes the
 * previous socket, publishes the connected state, and restarts a keep-alive thread. That thread
 * sends a request every 10 seconds and counts it, while each keep-alive reply lowers the count.
 * After three unanswered requests it drops the socket and reconnects. Other text messages are
 * parsed as call messages and either posted on the EventBus to an open call screen or used to
 * launch one. setWsRequset must run before connectWs, or connectWs does nothing.
 */
package com.yf.qinkeshi.common.callSystem;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import com.yf.qinkeshi.activity.callSystem.callMsg.CallInfoActivity;
import com.yf.qinkeshi.activity.callSystem.callMsg.ScreenOffCallInfoActivity;
import com.yf.qinkeshi.common.MyApp;
import com.yf.qinkeshi.config.SysConfig;
import com.yf.qinkeshi.domain.Device;
import com.yf.qinkeshi.domain.RetentionData;
import com.yf.qinkeshi.domain.callSystem.CallMessage;
import com.yf.qinkeshi.event.AlertorEvent;
import com.yf.qinkeshi.event.WebSocketStateEvent;
import com.yf.qinkeshi.iaparam.RetTemplate;
import com.yf.qinkeshi.util.AppUtils;
import com.yf.qinkeshi.util.JacksonUtil;

import de.greenrobot.event.EventBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.codehaus.jackson.type.TypeReference;

public class WebSocketManager {
	/**
	 * Socket delivered by the latest onOpen; close and failure callbacks from any other socket are
	 * ignored while this is set.
	 */
	private static WebSocket _webSocket = null;
	/**
	 * Socket to close when the next connection opens; onOpen sets it to the new socket right after
	 * closing the previous one.
	 */
	private static WebSocket _oldWebSocket = null;
	private static Request _wsRequest = null;
	private static OkHttpClient _wsClient = null;
	private static volatile WebSocketManager wsManager;
	private static final String CLIENT_TYPE = "Pro";
	private static final int KEEP_ALIVE_DELAY = 1000 * 10;
	private static final int MAX_RETRY = 3;
	/**
	 * Keep-alive requests sent minus replies received, changed under the manager's monitor;
	 * reaching MAX_RETRY triggers a reconnect.
	 */
	private volatile int keepAliveCounter = 0;
	/**
	 * Current keep-alive loop; onOpen interrupts it before starting a new one.
	 */
	private volatile Thread keepAliveThread = null;

	private WebSocketManager() {
		_wsClient = new OkHttpClient.Builder().build();
	}

	/**
	 * Double-checked locking; the volatile field keeps other threads from seeing a half-built
	 * manager.
	 */
	public static WebSocketManager getWsManager() {
		if (wsManager == null) {
			synchronized (WebSocketManager.class) {
				if (wsManager == null) {
					wsManager = new WebSocketManager();
				}
			}
		}
		return wsManager;
	}

	public void setWsRequset(String params) {
		// params is appended straight to the base URL, ahead of the serialNum and clientType
		// pairs.
		String wsUrl = SysConfig.WEB_SOCKET_URL + params + "&serialNum=" + AppUtils.getUniqueID() + "&clientType=" + CLIENT_TYPE;

		_wsRequest = new Request.Builder()
				.url(wsUrl)
				.build();
	}

	public void connectWs() {
		if (_wsRequest != null) {
			// Returns at once; the new socket only becomes current when onOpen fires.
			_wsClient.newWebSocket(_wsRequest, webSocketListener);
		}
	}

	//WebSocket断开
	public void disconnectWs(WebSocket webSocket) {
		if (null != webSocket) {
			// 1000 is the WebSocket normal-closure code.
			webSocket.close(1000, null);
		}
	}

	//拿到_webSocket
	public WebSocket getWebSocket() {
		return _webSocket;
	}

	//_webSocket赋初值
	public void setWebSocket(WebSocket webSocket) {
		this._webSocket = webSocket;
	}

	public WebSocket getOldWebSocket() {
		return _oldWebSocket;
	}

	public void setOldWebSocket(WebSocket webSocket) {
		this._oldWebSocket = webSocket;
	}

	private WebSocketListener webSocketListener = new WebSocketListener() {
		//WebSocket成功建立服务器与客户端之间的套接字连接
		@Override
		public void onOpen(WebSocket webSocket, Response response) {
			super.onOpen(webSocket, response);
			// Order matters: store the new socket, close the old one, then make the new one "old"
			// so the next onOpen closes it.
			WebSocketManager.this._webSocket = webSocket;
			if (null != _oldWebSocket) {
				//断开老的WebSocket
				WebSocket ws = _oldWebSocket;
				ws.close(1000, null);
			}
			WebSocketManager.this._oldWebSocket = WebSocketManager.this._webSocket;
			EventBus.getDefault().post(new WebSocketStateEvent(true));
			//websocket连接状态设置
			MyApp.setWsState(true);
			// The interrupt ends the earlier loop through InterruptedException thrown from its
			// sleep.
			if (null != keepAliveThread) {
				keepAliveThread.interrupt();
			}
			keepAliveThread = new Thread(new KeepAliveRunnable());
			keepAliveThread.start();
		}

		//客户端收到文本消息
		@Override
		public void onMessage(WebSocket webSocket, String text) {
			super.onMessage(webSocket, text);
			// First pass reads only retCode to pick a branch; unparseable text is dropped.
			RetTemplate resultBean = JacksonUtil.json2Obj(text, RetTemplate.class);
			if (resultBean == null) {
				return;
			}
			String callSign = resultBean.getRetCode();
			//保活响应
			if (callSign.equals("noticer_keep_alive")) {
				synchronized (WebSocketManager.this) {
					keepAliveCounter--;
				}
				//websocket连接状态设置。因为有websocket假死状态，tcp套接字却没被检测到，所以每次收到保活响应，就将网络状态设置为true
				MyApp.setWsState(true);
			}
			//服务器响应失败
			else if ("fail".equals(callSign)) {
			}
			else if (Device.RetentionDetection.class.getSimpleName().equals(callSign)) {
				RetTemplate<RetentionData> callBean = null;
				try {
					callBean = JacksonUtil.getObjMapperInst().readValue(text,
							new TypeReference<RetTemplate<RetentionData>>() {
							});
					if (callBean == null) {
						return;
					}
					RetentionData retentionData = callBean.getRetValue();
					System.out.println();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Any other code is treated as a call message and parsed again with the generic
				// type, so that retValue becomes a CallMessage.
				RetTemplate<CallMessage> callBean = null;
				try {
					callBean = JacksonUtil.getObjMapperInst().readValue(text,
							new TypeReference<RetTemplate<CallMessage>>() {
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callBean == null) {
					return;
				}
				//如果界面已开启
				if (CallInfoActivity.isActivityShowing()) {
					EventBus.getDefault().post(new AlertorEvent.AlertorCallEvent(callSign, callBean.getRetValue()));//alertorCallEvent
				}
				//界面未开启
				else {
					if ("0".equals(callSign)) {
						Bundle bundle = new Bundle();
						bundle.putParcelable("alertor_call_message", callBean.getRetValue());
						Intent it = new Intent(MyApp.app, CallInfoActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("vgcall", bundle);
						MyApp.app.startActivity(it);
					}
				}


				//如果设备息屏了
				KeyguardManager keyguardManager = (KeyguardManager) MyApp.app.getSystemService(MyApp.app.KEYGUARD_SERVICE);// 获取解锁
				boolean flag;
				// This lock check runs regardless of the branch above, so a "0" message on a
				// locked device starts both CallInfoActivity and ScreenOffCallInfoActivity.
				if (Build.VERSION.SDK_INT <= 16) {
					flag = keyguardManager.inKeyguardRestrictedInputMode();
				}
				else {
					flag = keyguardManager.isKeyguardLocked();
				}
				if (flag) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("alertor_call_message", callBean.getRetValue());
					Intent it = new Intent(MyApp.app, ScreenOffCallInfoActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("vgcall", bundle);
					MyApp.app.startActivity(it);
				}
			}
		}

		//客户端收到字节消息
		@Override
		public void onMessage(WebSocket webSocket, ByteString bytes) {
			super.onMessage(webSocket, bytes);
		}

		//服务端表示不再处理传入的消息
		@Override
		public void onClosing(WebSocket webSocket, int code, String reason) {
			super.onClosing(webSocket, code, reason);
		}

		//服务端关闭了WebSocket
		@Override
		public void onClosed(WebSocket webSocket, int code, String reason) {
			super.onClosed(webSocket, code, reason);
			// Closing the old socket in onOpen lands here; the identity check keeps that from
			// marking the new connection as down.
			if (null != _webSocket && webSocket != _webSocket) {
				return;
			}
			EventBus.getDefault().post(new WebSocketStateEvent(false));
			//websocket连接状态设置
			MyApp.setWsState(false);

		}

		//发生异常
		@Override
		public void onFailure(WebSocket webSocket, Throwable t, Response response) {
			super.onFailure(webSocket, t, response);
			if (null != _webSocket && webSocket != _webSocket) {
				return;
			}
			EventBus.getDefault().post(new WebSocketStateEvent(false));
			//websocket连接状态设置
			MyApp.setWsState(false);
		}
	};

	/**
	 * Example: with no replies, the count reaches 1, 2 and 3 at about 10, 20 and 30 seconds after
	 * the last reply; the next pass then closes the socket, waits 1 s, and reconnects.
	 */
	private class KeepAliveRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// The loop also ends when closing the current socket sets the state to false
				// through onClosed.
				while (MyApp.isWsState() && !Thread.currentThread().isInterrupted()) {
					if (keepAliveCounter >= MAX_RETRY) {
						synchronized (WebSocketManager.this) {
							keepAliveCounter = 0;
						}
						System.out.println("WebSocket >>> 重连...断开");
						disconnectWs(_webSocket);
						Thread.sleep(1000);
						System.out.println("WebSocket >>> 重连...");
						connectWs();
					}
					else {
						Thread.sleep(KEEP_ALIVE_DELAY);
						synchronized (WebSocketManager.this) {
							keepAliveCounter++;
						}
						// The state is checked again because it may have changed during the
						// 10-second sleep.
						if (MyApp.isWsState()) {
							System.out.println("WebSocket >>> 发送");
							//发送保活询问
							_webSocket.send("Noticer_Keep_Alive_Req");
						}
						else {
							System.out.println("WebSocket >>> 发送取消");
						}
					}
				}
				//wsState = false的情况
				synchronized (WebSocketManager.this) {
					// Resetting the count lets the next thread start from zero.
					keepAliveCounter = 0;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
