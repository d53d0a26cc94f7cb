/*
 * Holds a target string, an IPCDevBind value and a byte array named inputMac. Both constructors
 * require the target and the array, while the bind value is optional.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.IPCDevBind;

public class IpcBindDevEvent {
	private String targetAct;
	private IPCDevBind ipcDevBind;
	/**
	 * The array is kept by reference, so bytes the caller changes after construction show up in
	 * getInputMac.
	 */
	private byte inputMac[];

	/**
	 * With this constructor, ipcDevBind stays null.
	 */
	public IpcBindDevEvent(String targetAct, byte[] inputMac) {
		this.targetAct = targetAct;
		this.inputMac = inputMac;
	}

	public IpcBindDevEvent(String targetAct, IPCDevBind ipcDevBind, byte[] inputMac) {
		this.targetAct = targetAct;
		this.ipcDevBind = ipcDevBind;
		this.inputMac = inputMac;
	}

	public String getTargetAct() {
		return targetAct;
	}

	public void setTargetAct(String targetAct) {
		this.targetAct = targetAct;
	}

	public IPCDevBind getIpcDevBind() {
		return ipcDevBind;
	}

	public void setIpcDevBind(IPCDevBind ipcDevBind) {
		this.ipcDevBind = ipcDevBind;
	}

	public byte[] getInputMac() {
		return inputMac;
	}

	public void setInputMac(byte[] inputMac) {
		this.inputMac = inputMac;
	}
}
