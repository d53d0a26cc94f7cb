/*
 * Carries a finish type as an int, plus five empty nested marker classes. The only outer
 * constructor takes the type, so the default of 0 is always overwritten at creation.
 */
package com.yf.qinkeshi.event;

public class FinishEvent {

	public static int FINISH_ALL = 1;
	public static int FINISH_GO_BACK_HOME = 2;
	
	private int finishType = 0;
	
	public int getFinishType() {
		return finishType;
	}

	public void setFinishType(int finishType) {
		this.finishType = finishType;
	}

	public FinishEvent(int finishType) {
		this.finishType = finishType;
	}
	
	public static class FinishGwellMainActEvent{
		
	}
	
	public static class FinishDevManagerActEvent{
		
	}
	
	public static class FinishEditCpActEvent{
		
	}
	
	public static class FinishWfActEvent{
		
	}
	
	public static class FinishBleActivityEvent{
		
	}
}
