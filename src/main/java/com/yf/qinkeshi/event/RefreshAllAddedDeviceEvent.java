/*
 * Carries a list of DeviceInfo items. The list must be given to the only constructor, can be
 * replaced with setDevInfoList, and is kept as the caller's list itself.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.DeviceInfo;

import java.util.ArrayList;

/**
 * 刷新所有已添加的设备
 */
public class RefreshAllAddedDeviceEvent {

	private ArrayList<DeviceInfo> devInfoList;//所有设备集合
	
	public RefreshAllAddedDeviceEvent(ArrayList<DeviceInfo> devInfoList){
		this.devInfoList = devInfoList;
	}

	public ArrayList<DeviceInfo> getDevInfoList() {
		return devInfoList;
	}

	public void setDevInfoList(ArrayList<DeviceInfo> devInfoList) {
		this.devInfoList = devInfoList;
	}
}
