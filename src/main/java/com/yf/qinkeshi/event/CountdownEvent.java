/*
 * Holds a countdown's remaining seconds and the screen class to open. Both are set together in the
 * constructor and can be changed later through setters.
 */
package com.yf.qinkeshi.event;

/**
 * 倒计时事件
 */
public class CountdownEvent {

	/**
	 * 启动页倒计时:剩余秒数为0时跳转到tClass界面
	 */
	public static class GuideActivityEvent {
		private int second;
		/**
		 * Class<?> accepts any class or null; nothing here checks that it is a screen.
		 */
		private Class<?> tClass;

		public GuideActivityEvent(int second, Class<?> tClass) {
			this.second = second;
			this.tClass = tClass;
		}

		public int getSecond() {
			return second;
		}

		public void setSecond(int second) {
			this.second = second;
		}

		public Class<?> gettClass() {
			return tClass;
		}

		public void settClass(Class<?> tClass) {
			this.tClass = tClass;
		}
	}
}
