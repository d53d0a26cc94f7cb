/*
 * Three holders for the WeChat binding flow: the raw JSON result of an authorisation, a request to
 * report an action with a unionid to the server, and the resulting UserWxBind. Every value is
 * stored as given; nothing here parses or checks it.
 */
package com.yf.qinkeshi.event;

import com.yf.qinkeshi.domain.UserWxBind;

/**
 * 微信授权事件;eventAct为授权结果(服务器应答或本地结果的JSON)
 */
public class WeixinAuthEvent {
	private String eventAct;

	public WeixinAuthEvent(String eventAct) {
		this.eventAct = eventAct;
	}

	public String getEventAct() {
		return eventAct;
	}

	public void setEventAct(String eventAct) {
		this.eventAct = eventAct;
	}

	/**
	 * 后台向服务器提交授权状态:actionEvent为操作,wxUnionid为微信unionid
	 */
	public static class AsyncAuthEvent {
		private String actionEvent;
		/**
		 * The WeChat unionid, passed through unchanged alongside the action.
		 */
		private String wxUnionid;

		public AsyncAuthEvent(String actionEvent, String wxUnionid) {
			this.actionEvent = actionEvent;
			this.wxUnionid = wxUnionid;
		}

		public String getActionEvent() {
			return actionEvent;
		}

		public void setActionEvent(String actionEvent) {
			this.actionEvent = actionEvent;
		}

		public String getWxUnionid() {
			return wxUnionid;
		}

		public void setWxUnionid(String wxUnionid) {
			this.wxUnionid = wxUnionid;
		}
	}

	/**
	 * 授权成功事件,携带新绑定的微信账号
	 */
	public static class WeixinAuthResultEvent {
		/**
		 * Holds the UserWxBind object itself, not a copy.
		 */
		private UserWxBind userWxBind;

		public WeixinAuthResultEvent(UserWxBind userWxBind) {
			this.userWxBind = userWxBind;
		}

		public UserWxBind getUserWxBind() {
			return userWxBind;
		}

		public void setUserWxBind(UserWxBind userWxBind) {
			this.userWxBind = userWxBind;
		}
	}
}
