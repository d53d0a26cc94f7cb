/*
 * Static logging helpers that wrap android.util.Log and use the calling thread's name as the tag.
 * Each level method asks getMsgPrefix for the caller's file, line and method and puts that before
 * the message. When no such frame is found, it logs the bare message instead. The Exception
 * overload of e skips the prefix and logs the stack trace instead.
 */
package com.yf.qinkeshi.util;

import android.util.Log;

import java.util.HashMap;

public class EcsLog {
	private static final boolean logFlag = true;
	private static final int logLevel = 2;
	private static HashMap<String, EcsLog> sLoggerTable = new HashMap<String, EcsLog>();

	/** * 获取指定名称的Logger对象 * @param loggerName Logger对象的名称 * @return 相应的 * Logger对象 */
	private static EcsLog getLogger(String loggerName) {
		EcsLog ecsLog = sLoggerTable.get(loggerName);
		if (ecsLog == null) {
			ecsLog = new EcsLog();
			sLoggerTable.put(loggerName, ecsLog);
		}
		return ecsLog;
	}

	/**
	 * Walks the current thread's stack from the top. It skips native frames, frames of Thread
	 * itself such as getStackTrace, and frames of EcsLog. The first frame left is the code that
	 * called a public logging method, formatted as "[ File.java:line method ]". Returns null when
	 * every frame is skipped.
	 */
	private static String getMsgPrefix() {
		StackTraceElement[] traceElements = Thread.currentThread()
				.getStackTrace();

		if (traceElements == null) {
			return null;
		}
		StackTraceElement lastTrace = null;
		for (int i = 0; i < traceElements.length; i++) {
			lastTrace = traceElements[i];
			if ((!lastTrace.isNativeMethod())
					&& (!lastTrace.getClassName().equals(
							Thread.class.getName()))) {
				if (!lastTrace.getClassName().equals(EcsLog.class.getName())) {
					String str = "[ " + lastTrace.getFileName() + ":"
							+ lastTrace.getLineNumber() + " "
							+ lastTrace.getMethodName() + " ]";
					return str;
				}
			}
		}
		return null;
	}

	/** *//** * 打印消息内容 * @param obj 消息对象 */
	public static void i(Object obj) {
		String str = getMsgPrefix();
		// When a prefix exists, obj is joined by string concatenation, so a null obj appears as
		// "null".
		if (str != null)
			Log.i(Thread.currentThread().getName(), str + " - " + obj);
		else
			Log.i(Thread.currentThread().getName(), obj.toString());
	}

	/** *//** * 打印消息内容 * @param obj 消息对象 */
	public static void d(Object obj) {
		String str = getMsgPrefix();
		if (str != null)
			Log.d(Thread.currentThread().getName(), str + " - " + obj);
		else
			Log.d(Thread.currentThread().getName(), obj.toString());
	}

	/** *//** * 打印消息内容 * @param obj 消息对象 */
	public static void v(Object obj) {
		String str = getMsgPrefix();
		if (str != null)
			Log.v(Thread.currentThread().getName(), str + " - " + obj);
		else
			Log.v(Thread.currentThread().getName(), obj.toString());
	}

	/** *//** * 打印消息内容 * @param obj 消息对象 */
	public static void w(Object obj) {
		String str = getMsgPrefix();
		if (str != null)
			Log.w(Thread.currentThread().getName(), str + " - " + obj);
		else
			Log.w(Thread.currentThread().getName(), obj.toString());
	}

	/**
	 * 
	 * @param obj
	 *            消息对象
	 */
	public static void e(Object obj) {
		String str = getMsgPrefix();
		if (str != null)
			Log.e(Thread.currentThread().getName(), str + " - " + obj);
		else
			Log.e(Thread.currentThread().getName(), obj.toString());
	}

	/** *//** * 打印消息内容 * @param exp 异常对象 */
	public static void e(Exception exp) {
		// Adds no location prefix. The three-argument Log.e writes the exception's stack trace
		// under the fixed text "error".
		Log.e(Thread.currentThread().getName(), "error", exp);
	}

	/** *//** * 打印消息内容 * @param obj 消息对象 * @param exp 异常 */
	public static void e(String obj, Throwable exp) {
		String str = getMsgPrefix();
		// The prefix is concatenated without a null check, so when no caller frame is found the
		// text reads "[null:]".
		Log.e(Thread.currentThread().getName(), "[" + str + ":] " + obj + "\n",
				exp);
	}
}
