/*
 * Holds one int step, set in the constructor and changeable later; no range is checked.
 */
package com.yf.qinkeshi.event;

/**
 * 添加设备进度动画事件;step为当前进度步骤
 */
public class AddDevAnimEvent {
	private int step;

	public AddDevAnimEvent(int step) {
		this.step = step;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}
}
