package com.yf.qinkeshi.event;

/**
 * 蓝牙流程消息事件
 */
public class BleMsgEvent {

	/**
	 * 蓝牙流程返回,上一级界面随之关闭
	 */
	public static class BtBackEvent {

	}

	/**
	 * 蓝牙流程结束,关闭蓝牙相关界面
	 */
	public static class BtCloseEvent {

	}
}
