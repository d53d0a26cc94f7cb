/*
 * Carries a DeviceInfo with an optional target string. Its nested class carries a set of string
 * ids with an optional camera name.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.DeviceInfo;

import java.util.HashSet;

public class ReturnGatewayEvent {

	/**
	 * Null unless the two-arg constructor or setTargetAct sets it.
	 */
	private String targetAct;
	private DeviceInfo devInfo;

	public ReturnGatewayEvent() {
	}

	public ReturnGatewayEvent(DeviceInfo devInfo) {
		this.devInfo = devInfo;
	}

	public ReturnGatewayEvent(String targetAct, DeviceInfo devInfo) {
		this.targetAct = targetAct;
		this.devInfo = devInfo;
	}

	public String getTargetAct() {
		return targetAct;
	}

	public void setTargetAct(String targetAct) {
		this.targetAct = targetAct;
	}

	public DeviceInfo getDevInfo() {
		return devInfo;
	}

	public void setDevInfo(DeviceInfo devInfo) {
		this.devInfo = devInfo;
	}

	/**
	 * Because stbIdSet is a HashSet, an id added twice is stored only once, and the set gives no
	 * fixed iteration order.
	 */
	public static class ReturnSTBIdSetEvent {
		private HashSet<String> stbIdSet;
		private String pushCameraName;

		public ReturnSTBIdSetEvent() {
		}

		/**
		 * With this constructor, pushCameraName stays null.
		 */
		public ReturnSTBIdSetEvent(HashSet<String> stbIdSet) {
			this.stbIdSet = stbIdSet;
		}
		
		public ReturnSTBIdSetEvent(HashSet<String> stbIdSet,String pushCameraName) {
			this.stbIdSet = stbIdSet;
			this.pushCameraName = pushCameraName;
		}

		public HashSet<String> getStbIdSet() {
			return stbIdSet;
		}

		public void setStbIdSet(HashSet<String> stbIdSet) {
			this.stbIdSet = stbIdSet;
		}

		public String getPushCameraName() {
			return pushCameraName;
		}

		public void setPushCameraName(String pushCameraName) {
			this.pushCameraName = pushCameraName;
		}
	}
}
