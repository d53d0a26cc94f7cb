/*
 * Carries a list of the latest device readings. It starts null and is set only through
 * set_ediDataList, which keeps the given list itself.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.iaparam.ECSParam;

import java.util.ArrayList;

/**
 * 环境监测事件
 */
public class EnvironmentDetectingEvent {
	
	private ArrayList<ECSParam.DevLatestData> _ediDataList = null;
	
	public ArrayList<ECSParam.DevLatestData> get_ediDataList() {
		return _ediDataList;
	}

	public void set_ediDataList(ArrayList<ECSParam.DevLatestData> ediDataList) {
		this._ediDataList = ediDataList;
	}
}
