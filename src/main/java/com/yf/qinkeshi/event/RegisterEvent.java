/*
 * Carries raw server replies as unparsed JSON text: the outer class for registration, the nested
 * class for a password change. Each value is set only through its constructor or setter.
 */
package com.yf.qinkeshi.event;

/**
 * 注册结果事件;registerRes为服务器的应答(JSON)
 */
public class RegisterEvent {
	private String registerRes;

	public RegisterEvent(String registerRes) {
		this.registerRes = registerRes;
	}

	public String getRegisterRes() {
		return registerRes;
	}

	public void setRegisterRes(String registerRes) {
		this.registerRes = registerRes;
	}

	/**
	 * 修改密码结果事件;action为服务器的应答(JSON)
	 */
	public static class MotifyPwdEvent {
		private String action;

		public MotifyPwdEvent(String action) {
			this.action = action;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}
	}
}
