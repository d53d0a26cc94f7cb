/*
 * Groups five empty nested marker classes. None of them holds data, so each one is told apart only
 * by its class.
 */
package com.yf.qinkeshi.event;

public class StartActivityEvent {

	

	public static class StartAddCameraGatewayActEvent {

	}

	public static class StartAppEvent{
		
	}
	
	public static class StartAddLightActEvent {
		
	}
	
	public static class StartAddCurtainActEvent {
		
	}
	
	/**启动红外遥控设备事件*/
	public static class StartIRCtrlEvent{
		
	}

}
