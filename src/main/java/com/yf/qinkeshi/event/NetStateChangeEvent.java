package com.yf.qinkeshi.event;

/**
 * 网络状态改变事件
 */
public class NetStateChangeEvent {
	
	// TUTK初始化事件
	public static class InitTUTKEvent{}

}
