package com.yf.qinkeshi.iaparam;

/**
 * 应用与呼叫网关之间的蓝牙指令码.
 * <p>
 * Frames written to the gateway start with a one-byte command code, like the other BLE setting
 * frames of the app (01 name .. 06 port, 08 read parameters, 09..0D sleep-monitor parameters);
 * these four codes follow on from 0x0D.
 */
public class AppConstant {
	/**
	 * 打开433报警器学习模式:{指令码, 网关角色码};角色码(下标1)由调用者在发送前写入
	 */
	public static final byte[] STUDY_MODE_ENABLE = {0x0E, 0x00};

	/**
	 * 关闭学习模式:{指令码, 0}
	 */
	public static final byte[] STUDY_MODE_DISABLE = {0x0F, 0x00};

	/**
	 * 清除已匹配的报警器:指令码后接id长度及id字节
	 */
	public static final byte[] CLEAR_ALARM_DEV = {0x10};

	/**
	 * 学习呼叫器id:指令码后接呼叫器id字节
	 */
	public static final byte[] STUDY_CALLER_ID = {0x11};
}
