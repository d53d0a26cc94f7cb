/*
 * Describes one change to a device: which operation, which device (id and type) and, for the two
 * modify operations, the new value. The no-argument constructor leaves every field null until its
 * setter fills it.
 */
package com.yf.qinkeshi.event;

/**
 * 修改或删除设备事件
 */
public class OperDevEvent {
	//删除设备
	public static final String OPER_DELETE = "delete";
	//修改设备名称
	public static final String OPER_MODIFY_NAME = "modify_name";
	//修改设备手机号
	public static final String OPER_MODIFY_MOBILE = "modify_mobile";

	/**
	 * Plain String, so nothing here limits it to the three OPER_ constants above.
	 */
	private String operation;
	private String deviceId;
	private String deviceType;
	/**
	 * The new name for OPER_MODIFY_NAME or the new number for OPER_MODIFY_MOBILE.
	 */
	private String newValue;

	public OperDevEvent() {
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
}
