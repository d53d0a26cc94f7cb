/*
 * Carries the server's sync reply as unparsed JSON text for the receiver to decode.
 */
package com.yf.qinkeshi.event;

/**
 * 用户数据同步结果事件;result为服务器的应答(JSON)
 */
public class SyncEvent {
	private String result;

	public SyncEvent(String result) {
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
