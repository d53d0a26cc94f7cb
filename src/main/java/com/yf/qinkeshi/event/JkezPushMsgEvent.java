/*
 * Carries the push extra as raw JSON text; it is parsed only where it is received.
 */
package com.yf.qinkeshi.event;

/**
 * 定位器(JKEZ)推送消息事件;data为推送消息的extra(JSON)
 */
public class JkezPushMsgEvent {
	private String data;

	public JkezPushMsgEvent(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
