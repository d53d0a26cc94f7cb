/*
 * Pairs a short uid with an iotc key; shortUid is public, so it can be written directly as well as
 * through its setter.
 */
package com.yf.qinkeshi.domain;

public class PlayerTutkKeyBindInfo {

	public String shortUid;

	private String iotcKey;

	public PlayerTutkKeyBindInfo() {
	}

	public PlayerTutkKeyBindInfo(String shortUid, String iotcKey) {
		this.shortUid = shortUid;
		this.iotcKey = iotcKey;
	}

	public String getShortUid() {
		return shortUid;
	}

	public void setShortUid(String shortUid) {
		this.shortUid = shortUid;
	}

	public String getIotcKey() {
		return iotcKey;
	}

	public void setIotcKey(String iotcKey) {
		this.iotcKey = iotcKey;
	}
}
