/*
 * Builds the intranet call server's HTTP base address and its WebSocket URL from an IP and port.
 */
package com.yf.qinkeshi.common.callSystemIntranet;

import android.net.Uri;

import com.yf.qinkeshi.util.AppUtils;

public class CallSystemConfig {
	public static String serverAddress(String ip, int port) {
		return "http://" + ip + ":" + String.valueOf(port) + "/call-ws";
	}

	public static String websocketUrl(String ip, int port, String identityId, String account) {
		StringBuilder builder = new StringBuilder();
		// Only identityId, the device serial and the account are URI-encoded; terminalType is
		// fixed to PHONE.
		builder.append("ws://").append(ip).append(":").append(String.valueOf(port)).append("/call-ws")
				.append("/webSocket").append("?").append("identityId=").append(Uri.encode(identityId)).append("&")
				.append("serialNum=").append(Uri.encode(AppUtils.getUniqueID())).append("&")
				.append("terminalType=").append("PHONE").append("&")
				.append("account=").append(Uri.encode(account));
		return builder.toString();
	}
}
