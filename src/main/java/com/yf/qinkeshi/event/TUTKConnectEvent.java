/*
 * The no-argument constructor leaves result at 0 until setResult is called.
 */
package com.yf.qinkeshi.event;

/**
 * 远程设备(TUTK)连接结果事件;result为结果码
 */
public class TUTKConnectEvent {
	private int result;

	public TUTKConnectEvent() {
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
