/*
 * Three value holders around the startup screen's server check: a list of ad image URLs, one
 * parsed ECSParam.ADUrlInfo, and the reason an API support check did not pass. Nothing is parsed
 * or validated here.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.iaparam.ECSParam;

import java.util.ArrayList;

/**
 * 启动页广告图片url列表事件
 */
public class SendADUrlListEvent {
	/**
	 * Keeps the sender's ArrayList itself, not a copy, so later changes to that list show through.
	 */
	private ArrayList<String> urlList;

	public SendADUrlListEvent(ArrayList<String> urlList) {
		this.urlList = urlList;
	}

	public ArrayList<String> getUrlList() {
		return urlList;
	}

	public void setUrlList(ArrayList<String> urlList) {
		this.urlList = urlList;
	}

	/**
	 * 单个广告信息事件
	 */
	public static class SendADUrlEvent {
		private ECSParam.ADUrlInfo adUrlInfo;

		public SendADUrlEvent(ECSParam.ADUrlInfo adUrlInfo) {
			this.adUrlInfo = adUrlInfo;
		}

		public ECSParam.ADUrlInfo getAdUrlInfo() {
			return adUrlInfo;
		}

		public void setAdUrlInfo(ECSParam.ADUrlInfo adUrlInfo) {
			this.adUrlInfo = adUrlInfo;
		}
	}

	/**
	 * 接口支持检查未通过事件;retValue为服务器给出的原因,检查失败时为null
	 */
	public static class UnSupportAPIEvent {
		private String retValue;

		/**
		 * Use this form when no reason came back; retValue then stays null.
		 */
		public UnSupportAPIEvent() {
		}

		public UnSupportAPIEvent(String retValue) {
			this.retValue = retValue;
		}

		public String getRetValue() {
			return retValue;
		}

		public void setRetValue(String retValue) {
			this.retValue = retValue;
		}
	}
}
