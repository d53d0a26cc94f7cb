/*
 * setErr stores a code string and a number together. getTutkErr joins them after a fixed prefix,
 * so before any call to setErr the result ends in "null : 0".
 */
package com.yf.qinkeshi.event;

public class TutkErrEvent {
	
	private  int tutkErr = 0;
	private String errCode =null;
	public void setErr(String errCode ,int tutkErr){
		this.tutkErr = tutkErr;
		this.errCode = errCode;
	}
	
	public String getTutkErr(){
		return "错误信息："+errCode+" : "+tutkErr;
	}

}
