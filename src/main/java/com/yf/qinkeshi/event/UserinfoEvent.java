/*
 * The outer class only groups events; the nested one carries a new portrait URL, the kind
 * UserDetail.headPortrait holds.
 */
package com.yf.qinkeshi.event;

/**
 * 用户信息事件
 */
public class UserinfoEvent {

	/**
	 * 用户头像更新事件;headPortrait为新头像的url
	 */
	public static class UserIconEvent {
		private String headPortrait;

		public UserIconEvent(String headPortrait) {
			this.headPortrait = headPortrait;
		}

		public String getHeadPortrait() {
			return headPortrait;
		}

		public void setHeadPortrait(String headPortrait) {
			this.headPortrait = headPortrait;
		}
	}
}
