package com.yf.qinkeshi.common.callSystemIntranet;

import com.yf.qinkeshi.util.AppUtils;

public class CallSystemConfig {
	public static String serverAddress(String ip, int port) {
		return "http://" + ip + ":" + String.valueOf(port) + "/call-ws";
	}

	public static String websocketUrl(String ip, int port, String identityId, String account) {
		StringBuilder builder = new StringBuilder();
		builder.append("ws://").append(ip).append(":").append(String.valueOf(port)).append("/call-ws")
				.append("/webSocket").append("?").append("identityId=").append(identityId).append("&")
				.append("serialNum=").append(AppUtils.getUniqueID()).append("&")
				.append("terminalType=").append("PHONE").append("&")
				.append("account=").append(account);
		return builder.toString();
	}
}
